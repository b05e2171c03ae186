/*
 * Backs a list of stock codes whose rows show a market tag, the formatted code, a name once one
 * has arrived, and an add-to-watchlist control. Codes come in through setCodes and names through
 * updateStockInfo, which stores quotes by code so getView can look them up at bind time; both
 * trigger a redraw. A row click passes the row's code to the OnCodeChangeListener, and the add
 * icon puts the code into the watchlist that AppUtils.checkCodevalid selects. While
 * TradeLoginManager.bindCheckPending is set, one digit test both dims rows and blocks these
 * actions.
 */
package app.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.QuoteData;
import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.component.TalrotiaCustomToast;
import com.talrotia.library.components.TransTextView;

import watchlist.PortfolioManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class SearchCodeAdapter extends BaseAdapter {

	public interface OnCodeChangeListener {
		void handleChangeCode(String code);
	}

	private final ArrayList<String> codes = new ArrayList<>();
	/**
	 * Quotes are keyed by code, and a later quote replaces an earlier one for the same code.
	 * setCodes does not clear this map, so names stay available when the list changes.
	 */
	private final HashMap<String, QuoteData> stockInfoMap = new HashMap<>();
	private final Context context;
	private final OnCodeChangeListener listener;
	private final View.OnClickListener itemClickListener;
	private final View.OnTouchListener itemTouchListener;
	int tagWidth;
	/**
	 * addToWatchList sets listTitle and listSuffix just before it builds its toast text from them.
	 */
	String listTitle;
	String listSuffix;

	@SuppressLint("ClickableViewAccessibility")
	public SearchCodeAdapter(final Context context, final OnCodeChangeListener listener, final int tagWidth) {
		this.context = context;
		this.listener = listener;
		this.tagWidth = tagWidth;
		// Reads the themed highlight colour for pressed rows, falling back to white when the theme
		// lacks it; the array is recycled straight after the read.
		TypedArray a = context.obtainStyledAttributes(new int[] {R.attr.com_talrotia_keypad_listselect_bg});
		final int color = a.getColor(0, Color.WHITE);
		a.recycle();
		// Built once and shared by every row; the click handler finds the row's code through the
		// view tag.
		itemClickListener = (v) -> {
			onRecentItemClick(listener, v);
		};

		itemTouchListener = (v, e) -> {
			return onItemTouch(color, v, e);
		};
	}

	private boolean addToWatchList(String code) {
		List<String> list = new ArrayList<>();
		int limit = 0;
		// The checkCodevalid result picks the target list: -1 rejects the code, 1 and 2 go to the
		// A-share list, 0 to HK and 3 to US, each capped at 50 codes.
		switch (AppUtils.checkCodevalid(code)) {
		case -1:
			new TalrotiaCustomToast(AppUtils.mainActivity)
					.setText(AppUtils.getString(R.string.com_talrotia_keyboard_can_not_add_code))
					.setDrawable(AppUtils.getDrawable(R.drawable.com_talrotia_error_sign))
					.setTint(Color.WHITE).show();
			return false;
		case 1:
		case 2:
			listTitle = AppUtils.getString(R.string.com_talrotia_title_edit_watchlsit_a);
			listSuffix = "";
			list = PortfolioManager.getAWatchListCode();
			limit = 50;
			break;
		case 0:
			listTitle = AppUtils.getString(R.string.com_talrotia_hk_watchlist);
			listSuffix = "";
			list = PortfolioManager.getHKWatchListCode();
			limit = 50;
			break;
		case 3:
			listTitle = AppUtils.getString(R.string.com_talrotia_title_edit_watchlsit_us);
			listSuffix = "";
			list = PortfolioManager.getUSWatchListCode();
			limit = 50;
			break;
		default:
			break;
		}

		// When the chosen list already holds 50 codes it counts as full, so the toast reports this
		// and nothing is added.
		if (list.size() >= limit) {
			new TalrotiaCustomToast(AppUtils.mainActivity)
					.setText(listTitle + listSuffix + AppUtils.getString(R.string.com_talrotia_portfolio_full))
					.setDrawable(AppUtils.getDrawable(R.drawable.com_talrotia_error_sign))
					.setTint(Color.WHITE).show();
			return false;
		} else {
			PortfolioManager.addWatchList(code);
			new TalrotiaCustomToast(AppUtils.mainActivity)
					.setText(AppUtils.getString(R.string.com_talrotia_suc2, listTitle + listSuffix))
					.setDrawable(AppUtils.getDrawable(R.drawable.com_talrotia_success_sign))
					.setTint(Color.WHITE).show();
			return true;
		}
	}

	private boolean isInWatchList(String code) {
		return PortfolioManager.getHKWatchListCode().contains(code)
				|| PortfolioManager.getAWatchListCode().contains(code)
				|| PortfolioManager.getUSWatchListCode().contains(code);
	}

	private void onAddClicked(String code, SearchItemHolder holder, View v) {

		// While a bind check is pending, only codes that are all digits once dots are removed and
		// are not six characters long get through. For example, "00700" proceeds, while "600000"
		// and "US.ABC" are ignored; getView dims the rows that fail this same test.
		if (TradeLoginManager.bindCheckPending && !TextUtils.isEmpty(code) && !(TextUtils.isDigitsOnly(code.replace(".", "")) && code.length() != 6)) {
			return;
		}

		// The labels change only when the add succeeds; getView rebuilds them from the watchlists
		// on the next bind.
		if (addToWatchList(code)) {
			holder.addedLabel.setVisibility(View.VISIBLE);
			holder.addIcon.setVisibility(View.INVISIBLE);
		}
	}

	private static void onRecentItemClick(OnCodeChangeListener listener, View v) {
		AppUiHelper.setGAevent("Quote", "Search_Option_RecentSearchShortcut");
		SearchItemHolder holder = (SearchItemHolder) v.getTag();
		if (holder != null && !TextUtils.isEmpty(holder.code)) {
			// The empty-code case is already excluded above, so this repeats only the digit and
			// length part of the pending-bind test.
			if (TradeLoginManager.bindCheckPending && !(TextUtils.isDigitsOnly(holder.code.replace(".", "")) && holder.code.length() != 6)) {
				return;
			}
			listener.handleChangeCode(holder.code);
		}
	}

	private static boolean onItemTouch(int color, View v, MotionEvent e) {
		// Highlights the row on down and move and clears it on any other action. Returning false
		// leaves the event unconsumed, so the click listener still fires.
		if (e.getAction() == MotionEvent.ACTION_DOWN || e.getAction() == MotionEvent.ACTION_MOVE)
			AppUtils.setBackgroundDrawable(v, new ColorDrawable(color));
		else
			AppUtils.setBackgroundDrawable(v, new ColorDrawable());
		return false;
	}

	void updateStockInfo(List<QuoteData> infoList) {
		// A null result is ignored and leaves the map and the list unchanged.
		if (infoList == null) {
			return;
		}

		for (QuoteData info : infoList) {
			stockInfoMap.put(info.getCode(), info);
		}

		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchItemHolder holder;
		View v;
		// A new row is inflated and sized, gets the shared listeners and stores its holder as its
		// tag; a recycled row reuses the holder from its tag.
		if (convertView == null) {
			holder = new SearchItemHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			v = inflater.inflate(R.layout.com_talrotia_search_listview_item, null);

			holder.codeTag = v.findViewById(R.id.code_tag);
			holder.codeText = v.findViewById(R.id.keypad_code);
			holder.nameText = v.findViewById(R.id.keypad_name);
			AppUtils.setTextSize(holder.codeText, 12);
			AppUtils.setTextSize(holder.nameText, 14);
			holder.nameText.setMaxWidth((int) (250 * AppUtils.getResize() * AppUtils.density));
			holder.addIcon = v.findViewById(R.id.add_icon);
			holder.addedLabel = v.findViewById(R.id.added_tv);
			AppUtils.reSizeView(holder.addIcon, 0, 35);
			AppUtils.reSizeView(holder.codeTag,tagWidth,0);
			// The cast applies before the multiply, so a scale of 2.75 gives 5 × 2 = 10 px rather
			// than 13.
			int padding = 5 * (int) (AppUtils.getResize() * AppUtils.density);
			v.setPadding(0, padding, padding, padding);
			holder.root = v;

			v.setOnClickListener(itemClickListener);
			holder.root.setOnTouchListener(itemTouchListener);

			v.setTag(holder);
		} else {
			v = convertView;
			holder = (SearchItemHolder) convertView.getTag();
		}

		final String code = codes.get(position);
		QuoteData stockInfo = stockInfoMap.get(code);

		// Set on every bind because the shared click listener reads the code from this holder.
		holder.code = code;

		if (TradeLoginManager.bindCheckPending && !TextUtils.isEmpty(code) && !(TextUtils.isDigitsOnly(code.replace(".", "")) && code.length() != 6)) {
			v.setAlpha(0.3f);
		} else {
			v.setAlpha(1.0f);
		}

		// Only results 2 and 1 show a tag image. INVISIBLE keeps the tag's space, so code text
		// stays aligned across rows.
		switch (AppUtils.checkCodevalid(holder.code)) {
		case 2:
			holder.codeTag.setVisibility(View.VISIBLE);
			holder.codeTag.setImageResource(R.drawable.com_talrotia_label_sz);
			break;

		case 1:
			holder.codeTag.setVisibility(View.VISIBLE);
			holder.codeTag.setImageResource(R.drawable.com_talrotia_label_sh);
			break;
		default:
			holder.codeTag.setVisibility(View.INVISIBLE);
			break;
		}
		holder.codeText.setText(StringUtil.formatCodeByRealCode(code));
		// Until a quote for this code has arrived, the name view is GONE.
		if (stockInfo != null) {
			holder.nameText.setVisibility(View.VISIBLE);
			holder.nameText.setText(!StringUtil.isEmpty(stockInfo.getName()) ? stockInfo.getName() : "");
		} else {
			holder.nameText.setVisibility(View.GONE);
			holder.nameText.setText("");
		}

		if (isInWatchList(code)) {
			holder.addedLabel.setVisibility(View.VISIBLE);
			holder.addIcon.setVisibility(View.INVISIBLE);
		} else {
			holder.addedLabel.setVisibility(View.INVISIBLE);
			holder.addIcon.setVisibility(View.VISIBLE);
		}

		// Replaced on every bind, so the click uses this row's current code and holder rather than
		// those from an earlier binding of the recycled view.
		holder.addIcon.setOnClickListener(v1 -> {
			onAddClicked(code, holder, v1);
		});

		return v;
	}

	/**
	 * Copies the entries, so later changes to the caller's list do not reach the adapter until
	 * setCodes is called again.
	 */
	public void setCodes(List<String> codes) {
		this.codes.clear();
		this.codes.addAll(codes);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return codes.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Stored as each row's tag so views are found once per row and the code can be read in click
	 * handlers.
	 */
	private static class SearchItemHolder {
		String code;
		ImageView codeTag;
		TextView codeText;
		TextView nameText;
		ImageView addIcon;
		TransTextView addedLabel;
		View root;
	}

}
