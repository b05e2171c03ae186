/*
 * Binds a sectioned watchlist of stock codes to the rows and section headers of a pinned-header
 * list. Each section is a list of codes. Quote data and chart images are looked up by code in two
 * maps passed to the constructor. getItemView builds or reuses a row and shows or hides its expand
 * panel based on listType and PortfolioManager.hkMode. It then fills the row from the matching
 * QuoteData or clears it. A tap on a row opens the quote page. A long press in hkMode 1 sets
 * editMode and shows a delete/pin popup that reports to editCallback. While editMode is set, the
 * next row tap only clears it.
 */
package adapter;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderAdapter;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import app.marketdata.MarketDataStore;
import raldelia.HKQuoteHelper;
import app.model.QuoteData;
import watchlist.PortfolioManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WatchlistAdapter extends PinnedHeaderAdapter {

	/**
	 * Section index and position of the row most recently long-pressed; only the long-press
	 * handler writes them.
	 */
	public int editSection, editItem;
	/**
	 * The outer index is the section and each inner list holds that section's codes; setList
	 * replaces the outer list with a copy but keeps the same inner lists.
	 */
	private List<List<String>> sections;
	private PopupWindow popupWindow;
	private View footer;
	/**
	 * Values are cast to QuoteData in getItemView; a code with no entry gets a cleared row.
	 */
	private Map<String, Object> quoteMap;
	/**
	 * Whether a code has an entry here decides between showing its chart image and showing the
	 * progress bar.
	 */
	private Map<String, Drawable> charts;
	private PortfolioManager.PortfolioItemListener editCallback;
	private LayoutInflater inflater;
	/**
	 * Both arrays are indexed by section number; a null array, a short array or a null element
	 * leaves that header's text as inflated.
	 */
	private String[] remarks, times;
	private boolean hideLable = false;
	private boolean hideHeaders = false;
	private                 OnClickListener itemListener, chartClickListener;
	private OnLongClickListener itemLongListner;
	private String[] expandName;
	/**
	 * Numeric list kind: isAshareType and isUsType test it, and showEditPopup checks it to decide
	 * whether to offer pin.
	 */
	private int listType;

	/**
	 * The lists and maps are kept as references, so changes made by the caller show up on the next
	 * bind.
	 */
	public WatchlistAdapter(List<List<String>> sections, Map<String, Object> quoteMap,
	                        Map<String, Drawable> charts, LayoutInflater inflater, int type) {
		this.sections = sections;
		this.quoteMap = quoteMap;
		this.charts    = charts;
		this.inflater = inflater;
		this.listType = type;
		itemListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The holder comes from the tag set on itemView in getItemView; a view without
				// that tag is ignored.
				ViewHolder holder = (ViewHolder) view.getTag();
				if (holder != null) {
					// A tap while in edit mode is used up to leave edit mode, so the first tap
					// after a long press does not open the quote page.
					if (editMode) {
						editMode = false;
						return;
					}
					String code = holder.code;
					if (!TextUtils.isEmpty(code)) {
						// Passes the holder's whole section list along with the chosen code before
						// starting the common activity with argument 1.
						QuoteHelper.InitQuoteData(sections.get(holder.section), code);
						AppUiHelper.startCommonAct(1);
					}
				}
			}
		};
		itemLongListner = new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Outside hkMode 1 the long press does nothing, but returning true still consumes
				// it, so no click follows.
				if(PortfolioManager.hkMode!= 1){
					return true;
				}
				ViewHolder holder = (ViewHolder) v.getTag();
				if (holder != null) {
						editMode = true;
						editSection = holder.section;
						editItem = holder.item;
						showEditPopup(holder,listType);
				}
				return true;

			}
		};
		chartClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is the code set on chartImage during binding; the jump happens only when
				// checkCodevalid returns 0.
				String code = (String) v.getTag();
				if (AppUtils.checkCodevalid(code) == 0) {
					AppUtils.isMenuInitialized = true;
					AppUtils.jumpToChartPage(AppUtils.mainActivity, code, "I5");
				}
			}
		};
		// The order must match the indices bindItem fills in expandValueViews: turnover, volume,
		// month high, then month low.
		expandName = new String[]{
			AppUtils.getString(R.string.com_talrotia_fid_turnover_short) ,
			AppUtils.getString(R.string.com_talrotia_fid_volume_short),
			AppUtils.getString(R.string.com_talrotia_fid_onemthhigh_short),
			AppUtils.getString(R.string.com_talrotia_fid_onemthlow_short)

		} ;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getCountForSection(int section) {
		// An out-of-range section gives -1 instead of throwing.
		if (section >= sections.size()) {
			return -1;
		}
		return sections.get(section).size();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getItem(int section, int position) {
		// An out-of-range section or position gives null; getItemView then treats the row as empty
		// and clears it.
		if (sections.size() > section && sections.get(section).size() > position) {
			return sections.get(section).get(position);
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View getItemView(int section, int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		QuoteData quote = null;
		// A new row finds its views once and stores the holder on both itemView and the row; the
		// listeners read the tag on itemView.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.com_talrotia_watchlist_us_listitem, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.itemView = convertView.findViewById(R.id.item);
			viewHolder.normalLayout = convertView.findViewById(R.id.nomal_ly);
			viewHolder.expandView = convertView.findViewById(R.id.expand_view);
			viewHolder.codeText = (TransTextView) convertView.findViewById(R.id.code);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.name);
			AppUtils.setTextSize(viewHolder.nameText,16);
			viewHolder.nominalText = (TransTextView) convertView.findViewById(R.id.nominal);
			viewHolder.changeText = (TransTextView) convertView.findViewById(R.id.change);
			viewHolder.changePercentText = (TransTextView) convertView.findViewById(R.id.change_per);
			viewHolder.mthHighLowLayout = (LinearLayout) convertView.findViewById(R.id.mth_high_low);
			viewHolder.remindText = (TransTextView) convertView.findViewById(R.id.remind);
			viewHolder.suspendText = (TransTextView) convertView.findViewById(R.id.suspend);
			viewHolder.highLowText = (TransTextView) convertView.findViewById(R.id.high_low);
			viewHolder.vcmText = (TransTextView) convertView.findViewById(R.id.vcm);
			viewHolder.finStatusText = (TransTextView) convertView.findViewById(R.id.fin_status);
			viewHolder.arrowImage = (ImageView) convertView.findViewById(R.id.arrow_img);
			viewHolder.changeLayout = (LinearLayout) convertView.findViewById(R.id.ly_chg);
			viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
			viewHolder.chartImage = (ImageView) convertView.findViewById(R.id.chart);
			viewHolder.expandNameViews = new TransTextView[]{
					(TransTextView) convertView.findViewById(R.id.expand_name1),
					(TransTextView) convertView.findViewById(R.id.expand_name2),
					(TransTextView) convertView.findViewById(R.id.expand_name3),
					(TransTextView) convertView.findViewById(R.id.expand_name4)
			};
			viewHolder.expandValueViews = new TransTextView[]{
					(TransTextView) convertView.findViewById(R.id.expand_value1),
					(TransTextView) convertView.findViewById(R.id.expand_value2),
					(TransTextView) convertView.findViewById(R.id.expand_value3),
					(TransTextView) convertView.findViewById(R.id.expand_value4)
			};
			// Expand labels are fixed, so they are set only when the row is first inflated.
			for (int i = 0; i < viewHolder.expandNameViews.length; i++) {
				viewHolder.expandNameViews[i].setText(expandName[i]);
			}
			viewHolder.chartImage.setOnClickListener(chartClickListener);
			viewHolder.itemView.setOnClickListener(itemListener);
			viewHolder.itemView.setOnLongClickListener(itemLongListner);
			viewHolder.itemView.setTag(viewHolder);
			convertView.setTag(viewHolder);
			// For non-US lists the name shrinks uniformly to fit, from 16dp down to 1dp in 1dp
			// steps; this is set up only at creation.
			if(!isUsType()){
				TextViewCompat.setAutoSizeTextTypeWithDefaults(viewHolder.nameText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
				TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(viewHolder.nameText, 1,16,1, TypedValue.COMPLEX_UNIT_DIP);
			}
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Visibility is recomputed on every bind because a recycled row may carry the state of
		// another list mode.
		if (isUsType()) {
			viewHolder.expandView.setVisibility(View.GONE);
		}else {
			viewHolder.expandView.setVisibility(PortfolioManager.hkMode == 2 ? View.VISIBLE : View.GONE);
		}

		final String code = (String) getItem(section, position);
		if (code != null) {
			setCodeBackground(convertView, code);
			// Chart and progress-bar state is only touched when the expand panel is visible.
			if(viewHolder.expandView.getVisibility() == View.VISIBLE){
				if(charts.containsKey(code)){
					viewHolder.chartImage.setVisibility(View.VISIBLE);
					viewHolder.progressBar.setVisibility(View.GONE);
					viewHolder.chartImage.setImageDrawable(charts.get(code));
				}else{
					viewHolder.progressBar.setVisibility(View.VISIBLE);
					viewHolder.chartImage.setVisibility(View.GONE);
					viewHolder.chartImage.setImageDrawable(null);
				}
			}

			// The holder's code, section and item are set for every bound code. The click,
			// long-press and chart handlers read these values.
			viewHolder.code = code;
			viewHolder.chartImage.setTag(code);
			viewHolder.section = section;
			viewHolder.item = position;
			// When a quote exists, its own code replaces the list code in the holder and chart
			// tag, so the click handlers use the quote's form of the code.
			if (quoteMap.get(code) != null) {
				quote = (QuoteData) quoteMap.get(code);
				viewHolder.code = quote.getCode();
				viewHolder.chartImage.setTag(quote.getCode());
				viewHolder.section = section;
				viewHolder.item = position;
			}
		}
		// Clearing keeps a recycled row from showing a previous code's values when there is no
		// code or no quote.
		if (quote != null) {
			bindItem(viewHolder, quote);
		} else {
			clearViews(viewHolder);
		}
		return convertView;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getSectionCount() {
		// As a side effect, each section count query flattens all sections and shows the footer
		// only if at least one code exists.
		if(footer != null) {
			List<String>  all = new ArrayList<String>();
			for(List<String> codes : sections){
				all.addAll(codes);
			}
			PortfolioManager.setShowFooter(footer,all.size() > 0);
		}
		return sections.size();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		// A header is inflated fresh on every call and convertView is ignored; hidden headers and
		// empty sections get a zero-width, 1px-high placeholder view.
		if (!hideHeaders && sections.get(section).size() != 0 && sections.get(section).size() != 0) {
			HeaderHolder holder;
			holder = new HeaderHolder();
			convertView = inflater.inflate(R.layout.com_talrotia_watchlist_title_remark, parent, false);
			holder.remarkText = (TextView) convertView.findViewById(R.id.remark);
			holder.timeText = (TextView) convertView.findViewById(R.id.time);
			AppUtils.setTextSize(holder.remarkText, AppUtils.resources.getInteger(R.integer.com_talrotia_remark_tv));
			AppUtils.setTextSize(holder.timeText, AppUtils.resources.getInteger(R.integer.com_talrotia_remark_tv));
			// Time and remark are written only when their arrays cover this section.
			if (times != null && times.length > section && times[section] != null) {
				holder.timeText.setText(times[section]);
			}
			if (remarks != null && remarks.length > section && remarks[section] != null) {
				holder.remarkText.setText(remarks[section]);
			}
		} else {
				convertView = new View(AppUtils.context);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(0, 1);
				convertView.setLayoutParams(params);
		}
		return convertView;
	}

	public boolean isEdit(){
		return editMode;
	}

	public void setFooter(View footer) {
		this.footer = footer;
	}

	/**
	 * @param remarks the remarks to set
	 */
	public void setRemarks(String[] remarks) {
		this.remarks = remarks;
	}

	/**
	 * @param times the times to set
	 */
	public void setTimes(String[] times) {
		this.times = times;
	}

	/**
	 * Clears edit mode and dismisses the popup if it is still showing.
	 */
	public void quitEdit() {
		editMode = false;
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	public void setmEditCallBack(PortfolioManager.PortfolioItemListener editListener) {
		this.editCallback = editListener;
	}

	/**
	 * Holds a row's views, found once at inflation, plus the code, section and position written on
	 * each bind for the listeners.
	 */
	private class ViewHolder {
		private int section, item;
		TransTextView codeText ;
		TextView nameText ;
		TransTextView nominalText ;
		TransTextView changeText ;
		TransTextView changePercentText ;
		LinearLayout mthHighLowLayout ;
		LinearLayout changeLayout ;
		TransTextView remindText ,vcmText,finStatusText,suspendText;
		TransTextView highLowText ;
		TransTextView[] expandNameViews;
		TransTextView[] expandValueViews;

		ImageView arrowImage,chartImage;
		View expandView,normalLayout,itemView;
		String code;
		ProgressBar progressBar;

	}

	private class HeaderHolder {
		TextView remarkText, timeText;
	}

	/**
	 * Shared by the click, long-press, isEdit and quitEdit paths; the delete and pin buttons
	 * dismiss the popup but leave this flag set.
	 */
	private boolean editMode = false;

	@SuppressLint("InflateParams")
	private void showEditPopup(final ViewHolder holder,int listType) {
		// A new popup is built on each long press; the drawable background plus outside-touchable
		// lets a touch outside dismiss it. Its width is 70% of the short screen side, e.g. 1080
		// gives 756.
		popupWindow = new PopupWindow();
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setWidth((int) (AppUtils.screenShortSide * 0.7));
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		View contentView = LayoutInflater.from(AppUtils.mainActivity)
				.inflate(R.layout.com_talrotia_watchlist_edit_pop, null);
		TransTextView delView = (TransTextView) contentView.findViewById(R.id.btn_del);
		delView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (editCallback != null) {
					// holder.code is read when the button is tapped, not when the popup opened.
					editCallback.delete(holder.code);
				}
				popupWindow.dismiss();
			}
		});
		// Pin and its divider appear only when a callback exists, isMyOrder is true and listType
		// is 10002, 10004 or 10008.
		if (editCallback != null && editCallback.isMyOrder() && (
				listType == 10002  ||
					listType == 10004  ||
					listType == 10008 )) {
			TransTextView pin = (TransTextView) contentView.findViewById(R.id.btn_pin);
			contentView.findViewById(R.id.divider_pin).setVisibility(View.VISIBLE);
			pin.setVisibility(View.VISIBLE);
			pin.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (editCallback != null) {
						editCallback.pin(holder.code);
					}
					popupWindow.dismiss();
				}
			});
		}
		popupWindow.setContentView(contentView);
		popupWindow.showAtLocation(AppUtils.mainFragment.getView(), Gravity.CENTER, 0, 0);
	}

	/**
	 * Resets every per-quote text, label, color background and arrow; the expand labels are left
	 * alone since they never change.
	 */
	private void clearViews(ViewHolder viewHolder) {
		viewHolder.codeText.setText("");
		viewHolder.nameText.setText("");
		viewHolder.nominalText.setText("");
		viewHolder.highLowText.setText("");
		viewHolder.remindText.setText("");
		viewHolder.suspendText.setVisibility(View.GONE);
		viewHolder.vcmText.setVisibility(View.GONE);
		viewHolder.finStatusText.setVisibility(View.GONE);
		AppUtils.setBackgroundDrawable(viewHolder.changeLayout, null);
		viewHolder.mthHighLowLayout.removeAllViews();
		viewHolder.changeText.setText("");
		viewHolder.changePercentText.setText("");
		viewHolder.arrowImage.setVisibility(View.GONE);
		viewHolder.arrowImage.setImageDrawable(null);
		for(TransTextView txt : viewHolder.expandValueViews){
			txt.setText("");
		}
	}

	private void bindItem(ViewHolder viewHolder, final QuoteData quote) {
		// Each label check runs first, then checkLabels takes all label views together.
		AppUiHelper.checkVCM(viewHolder.vcmText, quote.getVcmIndicator(), hideLable);
		AppUiHelper.checkMth52HighLow(quote, viewHolder.mthHighLowLayout, hideLable);
		AppUiHelper.checkSuspend(quote.getSuspend(), viewHolder.suspendText);
		// A-share lists pass the raw A-share event with false; others pass the HK event derived
		// from event and IP date with true.
		if (isAshareType()) {
			AppUiHelper.checkReminder(false, quote.getAshareEvent(), viewHolder.remindText, !hideLable);
		} else {
			AppUiHelper.checkReminder(true, QuoteHelper.getEventHK(quote.getEvent(), quote.getHk_ip_date()), viewHolder.remindText, !hideLable);
		}
		if(isUsType()){
			AppUiHelper.checkFinStatus(viewHolder.finStatusText, quote.getFin_status(), hideLable);
		}
		AppUiHelper.checkLabels(viewHolder.suspendText, viewHolder.mthHighLowLayout, viewHolder.remindText, viewHolder.vcmText,viewHolder.finStatusText);
		// US lists show getUSIBCode of the code; the others show formatCodeByRealCode.
		viewHolder.codeText.setText(isUsType()? MarketDataStore.getUSIBCode(quote.getCode()):QuoteHelper.formatCodeByRealCode((quote.getCode())));
		// A space separates event and name only when checkLan(ENG) holds and the event is non-empty.
		// Otherwise the two are joined directly.
		String name = (SettingLibHelper.checkLan(SettingLibHelper.ENG) && !TextUtils.isEmpty(quote.getAshareEvent())) ?
				quote.getAshareEvent() + " " + quote.getName() : quote.getAshareEvent() + quote.getName();
		// A-share lists show the raw nominal; the others format it against the previous close.
		String nominalWith = isAshareType() ? quote.getNominal() : QuoteHelper.getNominalText(quote.getNominal(), quote.getPrvClose()),
				highLow = AppUtils.getLow_High(quote.getLow(), quote.getHigh());
		viewHolder.nameText.setText(name);
		viewHolder.nominalText.setText(nominalWith);
		viewHolder.highLowText.setText(highLow);
		viewHolder.changeText.setText(quote.getChg());
		viewHolder.changePercentText.setText(quote.getChgPercent());

		viewHolder.expandValueViews[0].setText(quote.getTurnover());
		viewHolder.expandValueViews[1].setText(quote.getVolume());
		viewHolder.expandValueViews[2].setText(quote.getMthHigh());
		viewHolder.expandValueViews[3].setText(quote.getMthLow());

		// Reads slot 0 as the nominal color, 1 as the arrow drawable, 2 as arrow visibility and 4
		// as the change background color.
		Object[] chgStyle = AppUiHelper.getCurColorSource(quote.getChg());
		if (chgStyle != null) {
			viewHolder.nominalText.setTextColor((Integer) chgStyle[0]);
			viewHolder.arrowImage.setImageDrawable((Drawable) chgStyle[1]);
			viewHolder.arrowImage.setVisibility((Integer) chgStyle[2]);
			viewHolder.changeLayout.setBackgroundColor((Integer) chgStyle[4]);
			AppUtils.reSizeView(viewHolder.arrowImage, AppUtils.paddingSmall, AppUtils.paddingMedium);
		}
		// Runs after the change style, so the limit-state check gets the last say on the arrow
		// image.
		HKQuoteHelper.checkLimitUpAndDown(quote.getLimitState(), viewHolder.arrowImage);
	}

	private void setCodeBackground(View convertView, String realCode) {
		// A checkCodevalid result of 2 gets a fixed dark background; anything else clears it,
		// which also resets recycled rows.
		if (AppUtils.checkCodevalid(realCode) == 2) {
			convertView.setBackgroundColor(0xFF1A2C36);
		} else {
			AppUtils.setBackgroundDrawable(convertView, null);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long getItemId(int section, int position) {
		// Counts one slot per header and one per item in each earlier section. For sizes [3,2],
		// section 1 position 0 gives 1+3, then 4+0+1 = 5; section 0 position 0 gives 1.
		int sectionIndex = 0;
		for (int i = 0; i < section; i++) {
			sectionIndex++;
			for (int j = 0; j < sections.get(i).size(); j++) {
				sectionIndex++;
			}
		}
		return sectionIndex + position + 1;
	}

	public void setList(List<List<String>> list) {
		// Only the outer list is copied; the inner code lists stay shared with the caller.
		sections = new ArrayList<>(list); // update lists
		notifyDataSetChanged();
	}
	/**
	 * Lists 10003, 10004 and 10006 take the A-share paths for the reminder and the nominal.
	 */
	private boolean isAshareType(){
		return  listType == 10003 ||
				listType == 10004 ||
				listType == 10006;
	}
	/**
	 * Lists 10007, 10008 and 10009 take the US paths: no expand panel, no name autosize, US code
	 * format and fin-status label.
	 */
	private boolean isUsType(){
		return  listType == 10007 ||
				listType == 10008 ||
				listType == 10009;
	}
}
