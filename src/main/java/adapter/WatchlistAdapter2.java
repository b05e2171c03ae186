/*
 * Binds a sectioned watchlist with pinned headers: each section is a list of codes, each row looks
 * up its QuoteData in the shared item map and its chart image in the drawable cache, and headers
 * show per-section time and remark strings. The integer listMode puts the list in one of three
 * display groups (trade, price, amount) and, together with PortfolioManager.hkMode, decides which
 * expanded and holding panels appear. Row views are recycled through ItemHolder, which also
 * records the bound code, section and row, so the shared click, chart and long-press listeners
 * know which row was touched. A long press enters edit mode and opens a popup whose delete and pin
 * actions go to the callback set by setmEditCallBack.
 */
package adapter;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.talrotia.centaline.android.R;
import app.model.QuoteData;
import app.marketdata.MarketDataStore;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderAdapter;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import raldelia.HKQuoteHelper;
import watchlist.PortfolioManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WatchlistAdapter2 extends PinnedHeaderAdapter {
	private List<List<String>> sections;
	/**
	 * Set by a long press and cleared by the next row tap or by quitEdit; while it is set, a row
	 * tap only leaves edit mode instead of opening the quote page.
	 */
	private boolean editMode = false;
	/**
	 * Section and row of the last long-pressed item; only the long-press listener writes them.
	 */
	public int selectedSection;
	public int selectedRow;
	private boolean hideHeaders = false;
	private LayoutInflater inflater;
	/**
	 * Quote objects keyed by code; getItemView casts each value to QuoteData.
	 */
	private Map<String, Object> itemData;
	/**
	 * Chart images keyed by code; a code missing here shows a progress bar in place of the chart.
	 */
	private Map<String, Drawable> drawableCache;
	private PortfolioManager.PortfolioItemListener editCallback;
	private PopupWindow popupWindow;
	/**
	 * One of the mode numbers grouped by isTradeMode, isPriceMode and isAmountMode; it also
	 * selects the holding panel and pin behavior.
	 */
	private int listMode;
	private View footerView;
	private String[] times;
	private String[] remarks;
	private View.OnClickListener chartClickListener;
	private View.OnLongClickListener itemLongClickListener;
	private View.OnClickListener itemClickListener;
	private String[] labels;

	public WatchlistAdapter2(List<List<String>> sections, Map<String, Object> itemData, Map<String, Drawable> drawableCache, LayoutInflater inflater, int listMode) {
		super();
		this.sections = sections;
		this.itemData = itemData;
		this.drawableCache = drawableCache;
		this.inflater = inflater;
		this.listMode = listMode;
		// A single listener instance serves every row and finds the row through the ItemHolder
		// stored as the view's tag.
		itemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ItemHolder tag = (ItemHolder) v.getTag();
				if (tag != null) {
					if (editMode) {
						editMode = false;
					} else {
						if (!TextUtils.isEmpty(tag.boundCode)) {
							// The quote data receives the whole code list of the tapped row's
							// section along with the tapped code, then page 1 opens; a row with an
							// empty code does nothing.
							QuoteHelper.InitQuoteData(WatchlistAdapter2.this.sections.get(tag.sectionIndex), tag.boundCode);
							AppUiHelper.startCommonAct(1);
						}
					}
				}

			}
		};
		chartClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is the row's code string, which getItemView sets for rows both with and
				// without a quote.
				String tag = (String) v.getTag();
				AppUtils.isMenuInitialized = true;
				AppUtils.jumpToChartPage(AppUtils.mainActivity, tag, "I5");
			}
		};
		itemLongClickListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Editing is allowed only when hkMode is 1; otherwise the press is still consumed
				// by returning true, so no click follows it.
				if (PortfolioManager.hkMode != 1) {
					return true;
				}
				ItemHolder tag = (ItemHolder) v.getTag();
				if (tag != null) {
					editMode = true;
					selectedSection = tag.sectionIndex;
					selectedRow = tag.rowIndex;
					showEditPopup(tag, listMode);
				}
				return true;
			}
		};
		// The four labels line up with expandValueViews 0 to 3, which bindQuoteInfo fills with
		// turnover, volume, month high and month low.
		labels = new String[]{AppUtils.getString(R.string.com_talrotia_fid_turnover_short), AppUtils.getString(R.string.com_talrotia_fid_volume_short), AppUtils.getString(R.string.com_talrotia_fid_onemthhigh_short), AppUtils.getString(R.string.com_talrotia_fid_onemthlow_short)};
	}

	@Override
	public int getSectionCount() {
		// Each time the list asks for the section count, the footer is shown only if all sections
		// together hold at least one code, e.g. section sizes 0 and 0 hide it, while 0 and 2 show
		// it.
		if (footerView != null) {
			int dataCnt = 0;
			for (List<String> codeArray : sections) {
				dataCnt += codeArray.size();
			}
			PortfolioManager.setShowFooter(footerView, dataCnt > 0 ? true : false);
		}

		return sections.size();
	}

	@Override
	public int getCountForSection(int section) {

		if (section >= sections.size()) {
			return -1;//no count(all header)
		}
		return sections.get(section).size();
	}

	@Override
	public View getItemView(int section, int position, View convertView, ViewGroup parent) {
		ItemHolder holder;

		// Holder setup and listener wiring run only when a new row is inflated; recycled rows
		// reuse them through the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.com_talrotia_watchlist_us_listitem, parent, false);
			holder = new ItemHolder();
			holder.itemView = convertView.findViewById(R.id.item);
			holder.expandView = convertView.findViewById(R.id.expand_view);
			holder.expandView1 = convertView.findViewById(R.id.expand_view1);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
			holder.codeView = (TransTextView) convertView.findViewById(R.id.code);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			AppUtils.setTextSize(holder.nameView, 16);
			holder.nominalView = (TransTextView) convertView.findViewById(R.id.nominal);
			holder.tagView = convertView.findViewById(R.id.tag_view);
			holder.changeView = (TransTextView) convertView.findViewById(R.id.change);
			holder.changePerView = (TransTextView) convertView.findViewById(R.id.change_per);
			holder.mthHighLowLayout = (LinearLayout) convertView.findViewById(R.id.mth_high_low);
			holder.remindView = (TransTextView) convertView.findViewById(R.id.remind);
			holder.suspendView = (TransTextView) convertView.findViewById(R.id.suspend);
			holder.highLowView = (TransTextView) convertView.findViewById(R.id.high_low);
			holder.vcmView = (TransTextView) convertView.findViewById(R.id.vcm);
			holder.finStatusView = (TransTextView) convertView.findViewById(R.id.fin_status);
			holder.arrowImage = (ImageView) convertView.findViewById(R.id.arrow_img);
			holder.normalLayout = convertView.findViewById(R.id.nomal_ly);
			holder.chartView = (ImageView) convertView.findViewById(R.id.chart);

			holder.expandNameViews = new TransTextView[4];
			holder.expandValueViews = new TransTextView[4];
			holder.expandNameViews[0] = (TransTextView) convertView.findViewById(R.id.expand_name1);
			holder.expandNameViews[1] = (TransTextView) convertView.findViewById(R.id.expand_name2);
			holder.expandNameViews[2] = (TransTextView) convertView.findViewById(R.id.expand_name3);
			holder.expandNameViews[3] = (TransTextView) convertView.findViewById(R.id.expand_name4);
			holder.expandValueViews[0] = (TransTextView) convertView.findViewById(R.id.expand_value1);
			holder.expandValueViews[1] = (TransTextView) convertView.findViewById(R.id.expand_value2);
			holder.expandValueViews[2] = (TransTextView) convertView.findViewById(R.id.expand_value3);
			holder.expandValueViews[3] = (TransTextView) convertView.findViewById(R.id.expand_value4);
			// The labels never change, so they are set once at inflation rather than on every
			// bind.
			for (int i = 0, length = holder.expandNameViews.length; i < length; i++) {
				holder.expandNameViews[i].setText(labels[i]);
			}
			holder.expandValue5View = (TransTextView) convertView.findViewById(R.id.expand_value5);
			holder.expandValue6View = (TransTextView) convertView.findViewById(R.id.expand_value6);
			holder.expandValue7View = (TransTextView) convertView.findViewById(R.id.expand_value7);
			holder.expandValue8View = (TransTextView) convertView.findViewById(R.id.expand_value8);
			holder.chgLayout = (LinearLayout) convertView.findViewById(R.id.ly_chg);
			holder.chartView.setOnClickListener(chartClickListener);
			holder.itemView.setOnClickListener(itemClickListener);
			holder.itemView.setOnLongClickListener(itemLongClickListener);
			// The holder is also tagged on the inner item view, because the click and long-press
			// listeners are attached there and read v.getTag().
			holder.itemView.setTag(holder);
			convertView.setTag(holder);

			// Auto-sizing for the name is configured only at inflation, so a row inflated in
			// amount mode keeps a fixed name size.
			if (!isAmountMode()) {
				TextViewCompat.setAutoSizeTextTypeWithDefaults(holder.nameView, 1);
				TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.nameView, 1, 16, 1, 1);
			}
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		// Visibility is reset on every bind because a recycled row may have been hidden; the
		// expand panel is overridden just below, so this call must come first.
		setItemVisibility(true, holder);
		if (isAmountMode()) {
			holder.expandView.setVisibility(View.GONE);
		} else {
			// Outside amount mode the expand panel shows only when hkMode is 2.
			holder.expandView.setVisibility(PortfolioManager.hkMode == 2 ? View.VISIBLE : View.GONE);
		}
		holder.expandView1.setVisibility(View.GONE);
		holder.arrowImage.setVisibility(View.GONE);

		// An empty section, or a section or position out of range, skips binding and returns the
		// row as reset above.
		if (sections != null && sections.size() != 0 && section < sections.size() && sections.get(section).size() != 0 && position < sections.get(section).size()) {
			String code = sections.get(section).get(position);
			// The chart and its progress bar are only updated while the expand panel is showing.
			if (holder.expandView.getVisibility() == View.VISIBLE) {
				if (drawableCache.containsKey(code)) {
					holder.chartView.setVisibility(View.VISIBLE);
					holder.progressBar.setVisibility(View.GONE);
					holder.chartView.setImageDrawable(drawableCache.get(code));
				} else {
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.chartView.setVisibility(View.GONE);
					holder.chartView.setImageDrawable(null);
				}
			}
			QuoteData vo = null;
			if (null != itemData.get(code)) {
				vo = (QuoteData) itemData.get(code);
				// When the row now holds a different code, the change-flash tag is hidden so a
				// flash from the previous code does not carry over.
				if (!vo.getCode().equals(holder.boundCode)) {
					holder.tagView.setVisibility(View.GONE);
				}
				holder.boundCode = vo.getCode();
				holder.chartView.setTag(vo.getCode());
				// Section and row are stored for the listeners, and the code is put on the chart
				// view for the chart listener.
				holder.sectionIndex = section;
				holder.rowIndex = position;
			} else {
				// No quote yet: the row still records its own code, so a tap acts on it.
				if (!code.equals(holder.boundCode)) {
					holder.tagView.setVisibility(View.GONE);
				}
				holder.boundCode = code;
				holder.chartView.setTag(code);
				holder.sectionIndex = section;
				holder.rowIndex = position;
			}
			// Clearing before binding keeps a recycled row from showing the previous code's text;
			// for a row without a quote, the cleared state is what stays visible.
			clearItemViews(holder);
			if (vo != null) {
				// Amount mode shows the code through getUSIBCode; the other modes use
				// formatCodeByRealCode.
				holder.codeView.setText(isAmountMode() ? MarketDataStore.getUSIBCode(vo.getCode()) : QuoteHelper.formatCodeByRealCode(vo.getCode()));
				if (isCodeEnabled(vo.getCode())) {
					bindQuoteInfo(holder, vo);
				} else {
					setItemVisibility(false, holder);
				}
			}
		}
		return convertView;
	}

	private boolean isCodeEnabled(String code) {
		int type = AppUtils.checkCodevalid(code);
		boolean enabled = false;
		if (type == 1 && ConfigurationUtils.isShQuoteTypeSs()) {
			enabled = true;
		} else if (type == 2 && ConfigurationUtils.isSzQuoteTypeSs()) {
			enabled = true;
		} else if (type == 10005 || type == 10006) {
			enabled = true;
		} else {
			enabled = true;
		}
		return enabled;
	}

	/**
	 * Shows or hides the quote value views as a group; expandView is included, so after calling
	 * this with true a caller must set its mode-based visibility again.
	 */
	private void setItemVisibility(boolean visible, ItemHolder holder) {
		int v = visible ? View.VISIBLE : View.GONE;
		holder.nominalView.setVisibility(v);
		holder.highLowView.setVisibility(v);
		holder.changeView.setVisibility(v);
		holder.changePerView.setVisibility(v);
		holder.expandView.setVisibility(v);
		holder.remindView.setVisibility(v);
		holder.mthHighLowLayout.setVisibility(v);
		holder.suspendView.setVisibility(v);
	}

	private class ItemHolder {
		private int sectionIndex;
		private int rowIndex;
		View itemView;
		TextView nameView;
		TransTextView codeView;
		TransTextView nominalView;
		TransTextView finStatusView;
		TransTextView highLowView;
		TransTextView changeView;
		TransTextView changePerView;
		TransTextView remindView;
		TransTextView vcmView;
		TransTextView suspendView;
		ImageView arrowImage;
		View expandView;
		View normalLayout;
		View tagView;
		View expandView1;

		TransTextView expandValue5View;
		TransTextView expandValue6View;
		TransTextView expandValue7View;
		TransTextView expandValue8View;
		LinearLayout mthHighLowLayout;
		LinearLayout chgLayout;
		ProgressBar progressBar;
		ImageView chartView;
		TransTextView[] expandNameViews;
		TransTextView[] expandValueViews;
		private String boundCode;
	}

	/**
	 * Empties every text field, hides the suspend, VCM and financial-status labels and removes the
	 * month high/low children, so bindQuoteInfo starts from a blank row; panel visibility is left
	 * to the caller.
	 */
	private void clearItemViews(ItemHolder holder) {
		holder.nameView.setText("");
		holder.codeView.setText("");
		holder.nominalView.setText("");
		holder.highLowView.setText("");
		holder.remindView.setText("");
		holder.suspendView.setVisibility(View.GONE);
		holder.vcmView.setVisibility(View.GONE);
		holder.finStatusView.setVisibility(View.GONE);
		holder.mthHighLowLayout.removeAllViews();
		holder.changeView.setText("");
		holder.changePerView.setText("");
		for (TransTextView transTextView : holder.expandValueViews) {
			transTextView.setText("");
		}
		holder.arrowImage.setVisibility(View.GONE);
		holder.expandValue5View.setText("");
		holder.expandValue6View.setText("");
		holder.expandValue7View.setText("");
		holder.expandValue8View.setText("");
	}

	private void bindQuoteInfo(ItemHolder holder, QuoteData vo) {
		// A space separates event and name only when checkLan(ENG) holds and the event is not empty.
		// Otherwise the two are joined directly.
		String name = (SettingLibHelper.checkLan(SettingLibHelper.ENG) && !TextUtils.isEmpty(vo.getAshareEvent())) ? vo.getAshareEvent() + " " + vo.getName() : vo.getAshareEvent() + vo.getName();
		holder.nameView.setText(name);
		// The individual label checks come first and checkLabels runs after all of them, since it
		// takes every label view as input.
		AppUiHelper.checkVCM(holder.vcmView, vo.getVcmIndicator(), false);
		AppUiHelper.checkMth52HighLow(vo, holder.mthHighLowLayout, false);
		AppUiHelper.checkSuspend(vo.getSuspend(), holder.suspendView);
		// Trade modes build the reminder from the A-share event; the other modes use getEvent
		// together with getHk_ip_date.
		if (isTradeMode()) {
			AppUiHelper.checkReminder(false, vo.getAshareEvent(), holder.remindView, true);
		} else {
			AppUiHelper.checkReminder(true, QuoteHelper.getEventHK(vo.getEvent(), vo.getHk_ip_date()), holder.remindView, true);
		}

		// The financial-status label is filled only in amount mode; in other modes it stays hidden
		// from clearItemViews.
		if (isAmountMode()) {
			AppUiHelper.checkFinStatus(holder.finStatusView, vo.getFin_status(), false);
		}
		AppUiHelper.checkLabels(holder.suspendView, holder.mthHighLowLayout, holder.remindView, holder.vcmView, holder.finStatusView);
		// Price modes pass the previous close to getNominalText; the other modes show the nominal
		// string as it is.
		String nominal = isPriceMode() ? QuoteHelper.getNominalText(vo.getNominal(), vo.getPrvClose()) : vo.getNominal();
		holder.nominalView.setText(nominal);
		holder.highLowView.setText(AppUtils.getLow_High(vo.getLow(), vo.getHigh()));
		holder.changeView.setText(vo.getChg());
		holder.changePerView.setText(vo.getChgPercent());
		holder.expandValueViews[0].setText(vo.getTurnover());
		holder.expandValueViews[1].setText(vo.getVolume());
		holder.expandValueViews[2].setText(vo.getMthHigh());
		holder.expandValueViews[3].setText(vo.getMthLow());
		// Entries 0, 1, 2 and 4 of the returned array are read as nominal text color, arrow
		// drawable, arrow visibility and change-panel background; a null array leaves these views
		// as they are.
		Object[] colorSource = AppUiHelper.getCurColorSource(vo.getChg());
		if (colorSource != null) {
			holder.nominalView.setTextColor((Integer) colorSource[0]);
			holder.arrowImage.setImageDrawable((Drawable) colorSource[1]);
			holder.arrowImage.setVisibility((Integer) colorSource[2]);
			holder.chgLayout.setBackgroundColor((Integer) colorSource[4]);
			AppUtils.reSizeView(holder.arrowImage, AppUtils.paddingSmall, AppUtils.paddingMedium);
		}
		// Runs after the color step and receives the same arrow image view.
		HKQuoteHelper.checkLimitUpAndDown(vo.getLimitState(), holder.arrowImage);
		// The change flag is cleared when the flash starts, so the animation runs once per update,
		// and only for streaming codes.
		if (vo.isChange() && AppUtils.isStreaming(vo.getCode())) {
			vo.setChange(false);
			PortfolioManager.startAniFIFO(holder.tagView);
			holder.tagView.setVisibility(View.VISIBLE);
		}
		// Holding figures are shown only for quotes with a share holding value.
		if (!TextUtils.isEmpty(vo.getShrHld())) {
			bindHoldingInfo(holder, vo);
		} else {
			holder.expandView1.setVisibility(View.GONE);
		}

	}

	private void bindHoldingInfo(ItemHolder holder, QuoteData vo) {
		// Only modes 10005 and 10006 can show the holding panel, and only when hkMode is 2; every
		// other mode hides it and returns before any number is parsed.
		switch (this.listMode) {
			case 10005:
				holder.expandView1.setVisibility(PortfolioManager.hkMode == 2 ? View.VISIBLE : View.GONE);
				break;
			case 10006:
				holder.expandView1.setVisibility(PortfolioManager.hkMode == 2 ? View.VISIBLE : View.GONE);
				break;
			default:
				holder.expandView1.setVisibility(View.GONE);
				return;
		}
		String plStr = vo.getLpl();
		// The P/L color is taken from the raw P/L string, before it is reformatted below.
		Object[] aColorAndArrow = AppUiHelper.getCurrentColorArrowInt(AppUtils.context, plStr);
		if (aColorAndArrow != null) {
			holder.expandValue5View.setTextColor(((Integer) aColorAndArrow[0]).intValue());
		}

		if (!TextUtils.isEmpty(plStr)) {
			// Parsed only when the text is not empty; Double.valueOf throws NumberFormatException
			// for text that is not a number.
			plStr = StringUtil.formatToKBM(Double.valueOf(plStr), 2, true);
		}
		// This method is only reached after bindQuoteInfo checks that the share holding is not
		// empty, so the text parsed here is never empty.
		String shrStr = StringUtil.formatToKBM(Double.valueOf(vo.getShrHld()), 2);
		// The percentage comes from PortfolioManager's P/L and the cost built from shares and
		// average price, rounded to 2 places with a % suffix.
		String rateStr = StringUtil.formatRoundNumber(PortfolioManager.getPL_Per(PortfolioManager.getPL(vo), PortfolioManager.getCost(vo.getShrHld(), vo.getPriceAvg())), 2, true) + "%";
		String costStr = StringUtil.formatRoundNumber(vo.getPriceAvg(), 3);
		String marketValStr = StringUtil.formatToKBM(Double.valueOf(PortfolioManager.getRealPresentValue(((vo.getNominal())), (vo.getShrHld()))), 2);

		// The P/L line needs both getLpl and getLplPre; otherwise the P/L slot is left empty.
		if (!TextUtils.isEmpty(vo.getLpl()) && !TextUtils.isEmpty(vo.getLplPre())) {
			holder.expandValue5View.setText(plStr + "(" + rateStr + ")");
		} else {
			holder.expandValue5View.setText("");
		}
		holder.expandValue6View.setText(costStr);
		holder.expandValue7View.setText(marketValStr);
		holder.expandValue8View.setText(shrStr);
	}

	private boolean isTradeMode() {
		// The three mode groups share no number; a mode in none of them makes all three checks
		// false.
		if (listMode == 10003 || listMode == 10004 || listMode == 10006) {
			return true;
		}
		return false;
	}

	private boolean isPriceMode() {
		if (listMode == 10001 || listMode == 10002 || listMode == 10005) {
			return true;
		}
		return false;
	}

	private boolean isAmountMode() {
		if (listMode == 10007 || listMode == 10008 || listMode == 10009) {
			return true;
		}
		return false;
	}

	@Override
	public Object getItem(int section, int position) {
		// Rows are addressed by section and position, so no row object is returned.
		return null;
	}

	@Override
	public long getItemId(int section, int position) {
		long item = 0;
		// Counts one id for each header and each row of every earlier section, then adds the
		// position plus one for this section's header. With section sizes 2 and 3, section 1
		// position 0 gives 1+2 = 3, then 3+0+1 = 4, which is its flat index when headers are
		// counted.
		for (int i = 0; i < section; i++) {
			item++;
			for (int j = 0; j < sections.get(i).size(); j++) {
				item++;
			}
		}

		return item + position + 1;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		View headerView = null;
		HeaderHolder holder = null;
		// A new header is inflated on every call; convertView is not reused.
		if (!hideHeaders && sections.size() != 0 && sections.get(section).size() != 0) {
			holder = new HeaderHolder();
			headerView = inflater.inflate(R.layout.com_talrotia_watchlist_title_remark, parent, false);
			holder.remarkView = (TextView) headerView.findViewById(R.id.remark);
			holder.timeView = (TextView) headerView.findViewById(com.talrotia.centaline.android.R.id.time);
			AppUtils.setTextSize(holder.remarkView, AppUtils.resources.getInteger(R.integer.com_talrotia_remark_tv));
			AppUtils.setTextSize(holder.timeView, AppUtils.resources.getInteger(R.integer.com_talrotia_remark_tv));
			if (times != null) {
				// Times are checked against the section count; a missing entry leaves the header's
				// default text.
				if (times.length > section && times[section] != null) {
					holder.timeView.setText(times[section]);
				}
			}
			if (remarks != null) {
				if (remarks[section] != null) {
					holder.remarkView.setText(remarks[section]);
				}
			}
		} else {
			// Hidden headers and empty sections get a zero-width, 1-pixel-high placeholder instead
			// of a null view.
			headerView = new View(AppUtils.context);
			headerView.setLayoutParams(new AbsListView.LayoutParams(0, 1));
		}
		return headerView;
	}

	public boolean isEdit() {
		return editMode;
	}

	/**
	 * Leaves edit mode and closes the edit popup if it is open.
	 */
	public void quitEdit() {
		editMode = false;
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	private class HeaderHolder {
		TextView remarkView;
		TextView timeView;
	}

	public void setFooter(View inflate) {
		footerView = inflate;
	}

	public void setRemarks(String[] remarks) {
		this.remarks = remarks;
	}

	public void setTimes(String[] times) {
		this.times = times;
	}

	@SuppressLint("InflateParams")
	private void showEditPopup(final ItemHolder holder, final int listMode) {
		// A new popup is created on each long press and replaces the field, so quitEdit can only
		// close the most recent one.
		popupWindow = new PopupWindow();
		// A background drawable together with outside-touchable lets a touch outside the popup
		// close it.
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		popupWindow.setOutsideTouchable(true);
		// Width is 70% of the screen's short side, e.g. 1080 gives 756.
		popupWindow.setWidth((int) (AppUtils.screenShortSide * 0.7));
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		View popView = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_watchlist_edit_pop, null);
		TransTextView btnDel = (TransTextView) popView.findViewById(R.id.btn_del);
		btnDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Acts on the holder's bound code at the moment of the tap, and closes the popup
				// even when there is no callback.
				if (editCallback != null) {
					editCallback.delete(holder.boundCode);
				}
				popupWindow.dismiss();
			}
		});

		// Pin is offered only when the callback reports isMyOrder and the mode is one of the six
		// listed; otherwise the popup offers only delete.
		if (editCallback != null && editCallback.isMyOrder()) {
			if (listMode == 10002 || listMode == 10004 || listMode == 10008 || listMode == 10005 || listMode == 10006 || listMode == 10009) {
				TransTextView btnPin = (TransTextView) popView.findViewById(R.id.btn_pin);
				popView.findViewById(R.id.divider_pin).setVisibility(View.VISIBLE);
				btnPin.setVisibility(View.VISIBLE);
				btnPin.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (editCallback != null) {
							editCallback.pin(holder.boundCode);
						}
						popupWindow.dismiss();
					}
				});
			}
		}

		popupWindow.setContentView(popView);
		// Shown centered over the main fragment's view.
		popupWindow.showAtLocation(AppUtils.mainFragment.getView(), Gravity.CENTER, 0, 0);
	}

	public void setList(List<List<String>> wlLists) {
		// The outer list is copied, so later changes to the caller's outer list are not seen, but
		// the inner code lists are still shared.
		this.sections = new ArrayList(wlLists);
		notifyDataSetChanged();
	}

	/**
	 * Receives the popup's delete and pin actions; while it is null, neither action does anything,
	 * but the popup still appears.
	 */
	public void setmEditCallBack(PortfolioManager.PortfolioItemListener itemListener) {
		this.editCallback = itemListener;

	}
}
