/*
 * Shows a market screen built from a header of quota turnover figures, a list of collapsible
 * sections that each hold a nested quote list, and an AH premium list. Requests go out through
 * RequestApi, UsIndustryRequests and RequestCommand. Quote replies reach one of three listeners,
 * which run handleQuoteStruct on every record to fill shared QuoteData maps and collect flag keys,
 * then post a copy of those flags to mHandler for handleCallback; handleUI reads the flags to
 * repaint only the changed parts. Sorted code lists arrive either as handler messages (_refreshUI)
 * or as TCP sort results (handleSortStruct), and they decide which codes each section subscribes
 * to. ConfigurationUtils.isHkQuoteTypeSs() picks between the streamed path and the snapshot path
 * almost everywhere. The static sectionExpanded array controls which sections sendRequest asks
 * data for.
 */
package app.brilerel;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.centaline.android.R;
import com.talrotia.centaline.vioo.AdvertisementHelper;
import com.talrotia.centaline.vioo.ViooWebpageUrlConstants;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseLibFragment;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.RefreshContentSortFragment;
import com.talrotia.library.mq.market.cnapp.ExpandCollapseAnimation;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import adapter.PremiumListAdapter;
import app.market2.BarLayoutHelper;
import app.marketdata.MarketDataStore;
import app.model.QuoteData;
import app.request.RequestApi;
import app.request.UsIndustryRequests;
import sort.SortResult;
import sorting.ListSorter;
import raldelia.HKQuoteHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketConnectFragment extends RefreshContentSortFragment {

	/**
	 * Filled in initViews with two titles, and SectionAdapter's row count is this length, so only
	 * rows for idxSouthSh and idxSouthSz are built.
	 */
	private String[] sectionTitles;
	private View headerView;
	private ImageView ivQuota;
	private View shSouthLayout, szSouthLayout, shNorthLayout, szNorthLayout;
	private TransTextView sdqTurnover, sdlTurnover, hdqTurnover, hdlTurnover, zdqTurnover, zdlTurnover, kdqTurnover, kdlTurnover, sdqPerView, zdqPerView, hdqPerView, kdqPerView, timeRemarkView;
	private TransTextView hCapFlow, kCapFlow, shCapFlow, szCapFlow;
	private View sdqBar, sdlBar, hdqBar, hdlBar, zdqBar, zdlBar, kdqBar, kdlBar;

	private String sortUrl;

	private SectionAdapter sectionAdapter;
	private QuoteListAdapter southShAdapter, southSzAdapter, northShAdapter, northSzAdapter;
	private PremiumListAdapter ahAdapter;

	private MyListViewItemNoMove listView;

	/**
	 * Expand state per section, indexed by the idx constants: 0 means expanded and 1 means
	 * collapsed. It is static, so every instance shares it. sendRequest requests only the entries
	 * at 0, which at first are the two south sections.
	 */
	private static int[] sectionExpanded = { 0, 0, 1, 1, 1 };

	/**
	 * Keys put into the returnValues map by the quote and sort handlers; handleUI tests them to
	 * decide which views to repaint.
	 */
	private final String keyQuota = "quota";
	private final String keyShSouthConnect = "shSouthConnect", keySzSouthConnect = "szSouthConnect", keyShNorthConnect = "shNorthConnect", keySzNorthConnect = "szNorthConnect"; 
	private final String keyAh = "ah";
	private final String keySouthShSort = "southsh_sort", keySouthSzSort = "southsz_sort";

	/**
	 * Used as Message.what for sort replies, so these values must differ from UIREADY and 201, which
	 * _refreshUI also handles.
	 */
	private final int reqSouthShSort = 10001, reqSouthSzSort = 10002, reqNorthShSort = 10003, reqNorthSzSort = 10004;

	/**
	 * Sequence numbers of the TCP sort subscriptions, with -1 meaning none is active.
	 * handleSortStruct matches incoming results against them, and removeSortRequests resets them
	 * to -1.
	 */
	private int southShSeqNo = -1, southSzSeqNo = -1;

	/**
	 * Filled only when the quote type is not SS and requested as a snapshot by sendRequest;
	 * hkQuotaCodes is the SS-mode set that gets subscribed.
	 */
	private final List<String> quotaCodes = new ArrayList<String>();
	/**
	 * Holds the quota codes most recently subscribed; checkCodes diffs against it when updateType
	 * is 1.
	 */
	private final List<String> prevQuotaCodes = new ArrayList<String>();
	private final List<String> hkQuotaCodes = new ArrayList<String>();
	/**
	 * The current code lists of the four sections. Each is the same list object handed to its
	 * QuoteListAdapter, so it is always cleared and refilled and never replaced.
	 */
	private final List<String> southShCodes = new ArrayList<String>();
	private final List<String> southSzCodes = new ArrayList<String>();
	/**
	 * Last subscribed south codes, kept so applySortResult can subscribe only new codes and drop
	 * only vanished ones.
	 */
	private final List<String> prevSouthShCodes = new ArrayList<String>();
	private final List<String> prevSouthSzCodes = new ArrayList<String>();
	private final List<String> northShCodes = new ArrayList<String>();
	private final List<String> northSzCodes = new ArrayList<String>();
	private final List<String> pendingCodes = new ArrayList<String>();
	private final List<String> rmbCodes = new ArrayList<String>();

	private final List<String> ahCodes = new ArrayList<String>();
	private final List<String> aShareCodes = new ArrayList<String>();

	private final List<String> hkSortedCodes = new ArrayList<String>();
	private final List<String> shSortedCodes = new ArrayList<String>();
	private final List<QuoteData> ahItems = new ArrayList<QuoteData>();

	/**
	 * Stays 0 until an RMB quote with field 106 arrives through updateRmbRate; calcPremium
	 * multiplies the paired price by it.
	 */
	private double rmbRate;
	/**
	 * Raw turnover per quota code, read by showTurnoverDiff and BarLayoutHelper. Long.MIN_VALUE
	 * marks a value that has not arrived or came back empty.
	 */
	private HashMap<String, Long> turnoverByCode = new HashMap<String, Long>();

	/**
	 * Keyed by every code in both quotaCodes and hkQuotaCodes, so handleUI can look up the fixed
	 * SDQ/SDL/HDQ/HDL/ZDQ/ZDL/KDQ/KDL entries in either mode.
	 */
	private Map<String, QuoteData> hkQuotaItems = new HashMap<String, QuoteData>();
	private Map<String, QuoteData> southShItems = new HashMap<String, QuoteData>();
	private Map<String, QuoteData> southSzItems = new HashMap<String, QuoteData>();
	private Map<String, QuoteData> northShItems = new HashMap<String, QuoteData>();
	private Map<String, QuoteData> northSzItems = new HashMap<String, QuoteData>();
	/**
	 * Holds the "RMB" entry from initRmbItem plus one QuoteData for each AH code and each paired
	 * code from loadAhCodes; ahAdapter receives the whole map.
	 */
	private Map<String, Object> ahItemMap = new HashMap<String, Object>();

	/**
	 * Section positions in SectionAdapter, which are also the indexes into sectionExpanded;
	 * getItemViewType gives each one its own view type.
	 */
	private final int idxSouthSh = 0;
	private final int idxSouthSz = 1;
	private final int idxNorthSh = 2;
	private final int idxNorthSz = 3;
	private final int idxRmb = 4;

	/**
	 * 清除所有Fragement current list
	 */
	private void clearLists() {
		// Empties only the current code lists and ahItems; the prev lists, the item maps and
		// turnoverByCode keep their contents.
		hkQuotaCodes.clear();
		quotaCodes.clear();
		southShCodes.clear();
		southSzCodes.clear();
		northShCodes.clear();
		northSzCodes.clear();
		rmbCodes.clear();
		ahCodes.clear();
		aShareCodes.clear();
		ahItems.clear();
	}

	private void requestAhQuotes() {
		// Sends two requests, one for the AH codes and one for their paired codes. Both replies go
		// to hkCallback and are matched through ahCodes and aShareCodes in handleQuoteStruct.
		RequestApi.requestMktAH(hkCallback, QuoteHelper.convertToCsvString(ahCodes));
		RequestApi.requestMktAH(hkCallback, QuoteHelper.convertToCsvString(aShareCodes));
	}

	/**
	 * For a section, asks for the top 10 codes sorted descending by field "37" under the given
	 * filter, then sends the result to the section's data path. The RMB section requests the
	 * exchange rate quote instead.
	 */
	private void requestSortSection(int section, boolean isAutoRefresh) {
		switch (section) {
			case idxSouthSh:
				// In SS mode a TCP sort subscription is sent and its sequence number stored for
				// handleSortStruct. An auto refresh sends nothing here, so the subscription from
				// the last manual send stays in place.
				if (ConfigurationUtils.isHkQuoteTypeSs()) {
					if (!isAutoRefresh) {
						southShSeqNo = RequestCommand.sendSortRequestTcp("6",
								southShSeqNo, commandType, "1", "37", "D", 0, 10, "", "319=C","");
					}
				} else {
					// In the other mode the sorted codes come back as a handler message whose what
					// is reqSouthShSort, and _refreshUI routes it to handleSortMessage.
					RequestCommand.send4SortedCodes(mHandler, reqSouthShSort, sortUrl,
							"6", "1", "37", "D", 0, 10, "", "319=C");
				}
				break;
			case idxSouthSz:
				if (ConfigurationUtils.isHkQuoteTypeSs()) {
					if (!isAutoRefresh) {
						southSzSeqNo = RequestCommand.sendSortRequestTcp("6",
								southSzSeqNo, commandType, "1", "37", "D", 0, 10, "", "437=C","");
					}
				} else {
					RequestCommand.send4SortedCodes(mHandler, reqSouthSzSort, sortUrl,
							"6", "1", "37", "D", 0, 10, "", "437=C");
				}
				break;
			case idxNorthSh:
				// The north sections always use the handler message path, whatever the quote type.
				RequestCommand.send4SortedCodes(mHandler, reqNorthShSort, sortUrl,
						"6", "9", "37", "D", 0, 10, "", "319=C");
				break;
			case idxNorthSz:
				RequestCommand.send4SortedCodes(mHandler, reqNorthSzSort, sortUrl,
						"6", "11", "37", "D", 0, 10, "", "319=C");
				break;
			case idxRmb:
                // The reply is handled the same way as by hkCallback: each record passes through
                // handleQuoteStruct, where the "RMB" code updates rmbRate.
                RequestApi.requestMktExchange(new RefreshContentLibFragment.QuoteResponseListener() {
					@Override
					public void handleQuoteData(QuoteQueue recs) {
						if (recs.size() > 0) {
							final HashMap<String, Object> ret = new HashMap<>();
							for (QuoteStruct struct : recs.getQueue()) {
								handleQuoteStruct(struct, ret);
							}
							// Copies the collected flags and posts the copy, so handleCallback
							// runs on mHandler's thread with a map that this callback no longer
							// touches.
							final HashMap<String, Object> tmp = new HashMap<>(ret);
							if (ret.size() > 0) {
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										handleCallback(tmp);
									}
								});
							}
						}
					}

					@Override
					public void handleTime(String[] sessionStr) {
					}

					@Override
					public void errorResponse() {
					}
				}, "RMB");
				break;
		}

	}

	/**
	 * Writes the BT minus ST turnover difference into tv, coloured by its sign. It shows "--" when
	 * both values are still the MIN_VALUE placeholder or when the difference is exactly zero.
	 */
	private void showTurnoverDiff(TransTextView tv, String codeBT, String codeST) {
		if(tv == null) {
			return;
		}
		
		// Both codes must already be keys in turnoverByCode, because get returns null for a
		// missing key and unboxing that null throws.
		if (turnoverByCode.get(codeBT) == Long.MIN_VALUE &&
				turnoverByCode.get(codeST) == Long.MIN_VALUE) {
			tv.setText("--");
			return;
		}
		// For example, BT 5,000 and ST 3,000 give 2,000, which is formatted with
		// StringUtil.format2KBMIncludeLan and coloured as an up move.
		double value = turnoverByCode.get(codeBT) - turnoverByCode.get(codeST);

		if (value != 0) {
			tv.setText(StringUtil.format2KBMIncludeLan(value, 2, true));
			tv.setTextColor(AppUtils.getColorByUpDown(value > 0));
		} else {
			tv.setText("--");
		}
	}

	/**
	 * Copies whichever formatted fields are present in fieldMap onto quoteData and leaves absent
	 * fields as they were; a key that is present with a null value blanks the premium and ADR
	 * texts.
	 */
	private void fillAhItem(String code, Map<String, Object> fieldMap, QuoteData quoteData) {
		// Codes with the "A." prefix get nominal and change formatted to 2 decimals; all other
		// codes use 3.
		boolean isASharePrice = code.startsWith("A.");
		if (fieldMap.containsKey("2") || fieldMap.containsKey("3") || fieldMap.containsKey("4")) {
			String name = AppUtils.processCodeName(fieldMap.get("2"), fieldMap.get("3"), fieldMap.get("4"));
			quoteData.setName(name);
		}

		if (fieldMap.containsKey("49")) {
			String prevClose = StringUtil.formatStockNominal(fieldMap.get("49"), 3);
			quoteData.setPrvClose(prevClose);
		}

		if (fieldMap.containsKey("34")) {
			String nominal = StringUtil.formatStockNominal(fieldMap.get("34"), isASharePrice ? 2 : 3);
			quoteData.setNominal(nominal);
		}

		if (fieldMap.containsKey("40")) {
			String chg = StringUtil.formateChg(fieldMap.get("40"), isASharePrice ? 2 : 3, true);
			quoteData.setChg(chg);
		}
		if (fieldMap.containsKey("36")) {
			String chgPer = StringUtil.formatChgPer(fieldMap.get("36"), 2, true);
			quoteData.setChgPercent(chgPer);
		}
		if (fieldMap.containsKey("107")) {
			// Field 107 is read as a double; a positive value gets a leading "+", and every value
			// gets a trailing "%".
			String premium = (fieldMap.get("107") == null) ? "" : 
				((double) fieldMap.get("107")) > 0 ? "+" + StringUtil.formatRoundNumber(fieldMap.get("107"), 3) + "%" : StringUtil.formatRoundNumber(fieldMap.get("107"), 3) + "%";
			quoteData.setS_Premium(premium);
		}
		if (fieldMap.containsKey("91")) {
			String adrPer = (fieldMap.get("91") == null) ? "" : StringUtil.formatRoundNumber(fieldMap.get("91"), 3, true) + "%";
			quoteData.setAdrChgPercent(adrPer);
		}
		if (fieldMap.containsKey("90")) {
			String adrPre = (fieldMap.get("90") == null) ? "" : StringUtil.formatRoundNumber(fieldMap.get("90"), 3);
			quoteData.setAdrPrvClose(adrPre);
		}
	}
	private void fillTurnoverItem(String code, QuoteData quoteData, Map<String, Object> fieldMap) {
		if (fieldMap.containsKey("37")) {
			// The four DQ codes get their turnover formatted with 2 decimals, and a null value
			// shows " -- " followed by the billion unit. Any other code starts from an empty
			// string.
			String turnover = (code.equals("HSIS.SDQ") || code.equals("GLOBAL.HDQ") || code.equals("HSIS.ZDQ") || code
					.equals("GLOBAL.KDQ")) ? (fieldMap.get("37") == null ? " -- " + AppUtils.getString(R.string.com_talrotia_measurement_billion) :
					StringUtil.formatToKBM(Long.valueOf(StringUtil.parseToLong("" + fieldMap.get("37"))),2)) : "";

			// The four DL codes get 0 decimals. For codes that are neither DQ nor DL, such as the
			// BT/ST ones, the text stays empty and only the raw number below is used.
			turnover = (code.equals("GLOBAL.SDL") || code.equals("GLOBAL.HDL") || code.equals("GLOBAL.ZDL") || code
					.equals("GLOBAL.KDL")) ? (fieldMap.get("37") == null ? " -- " + AppUtils.getString(R.string.com_talrotia_measurement_billion) :
					StringUtil.formatToKBM(Long.valueOf(StringUtil.parseToLong("" + fieldMap.get("37"))),0)) : turnover;
			quoteData.setTurnover(turnover);
		}

		// A quota update that carries field 37 stores a raw long, which showTurnoverDiff and
		// BarLayoutHelper read. Null or empty text is stored as the Long.MIN_VALUE placeholder.
		if (fieldMap.containsKey("37")) {
			long value = (fieldMap.get("37") == null || StringUtil.isEmpty("" + fieldMap.get("37"))) ? Long.MIN_VALUE : StringUtil.parseToLong("" + fieldMap.get("37"));
			turnoverByCode.put(code, value);
		}
	}

	private void updateRmbRate(String code, Map<String, Object> fieldMap) {
		if (fieldMap.containsKey("106"))
		{
			Object value = fieldMap.get("106");
			// Field 106 must hold text with a "|" separator; without one the update is ignored.
			if (value == null || !value.toString().contains("|")) {
				return;
			}

			int pos = value.toString().indexOf("|");
			// Only the part before "|" is parsed; for "a|b" the rate becomes a, and b is split off
			// but not used.
			String rateStrs[] = new String[] { value.toString().substring(0, pos), value.toString().substring(pos + 1) };
			double newRate = StringUtil.parseDouble(rateStrs[0]);
			if (code.equals("RMB")) {
				rmbRate = newRate;
				// After a new rate arrives, the AH quotes are requested again on the shared thread
				// pool, so the premiums in handleUI are recomputed with this rate.
				AppUtils.threadPool.execute(new Runnable() {

					@Override
					public void run() {
						requestAhQuotes();
					}
				});
			}
		}
	}

	private void initRmbItem() {
		// Resets the map to hold only the RMB entry; loadAhCodes adds the AH entries afterwards,
		// so initCodeLists calls this one first.
		if (ahItemMap == null) {
			ahItemMap = new HashMap<String, Object>();
		}
		ahItemMap.clear();
		QuoteData rmbData = new QuoteData("RMB");
		ahItemMap.put("RMB", rmbData);
	}

	private void handleSortMessage(Message msg, List<String> requestCodes, QuoteListAdapter adapter, Map<String, QuoteData> items, String mkt) {
		// msg.obj carries the sorted codes as one comma-separated string, which replaces the
		// section's list.
		String dataReturn = (String) msg.obj;
		requestCodes.clear();
		requestCodes.addAll(QuoteHelper.convertStringToList(dataReturn, ","));

		if (items == null)
			items = new HashMap<String, QuoteData>();
		// Clears and refills the same map the adapter was built with, giving every listed code a
		// fresh empty QuoteData before its quote arrives.
		items.clear();

		for (String code : requestCodes) {
			items.put(code, new QuoteData(code));
		}
		if(adapter != null) {
			adapter.setList(requestCodes);
		}

		// The market tag picks the quote request: "HK" for south sections with hkCallback, and
		// "SH" or "SZ" for the north sections with their own callbacks.
		if (mkt.equals("HK")) {
			RequestApi.requestAShareHKStockCollapse(hkCallback, QuoteHelper.convertToCsvString(requestCodes));
		}
		if (mkt.equals("SH")) {
			RequestApi.requestAStockCollapse(shCallback, QuoteHelper.convertToCsvString(requestCodes));
		}
		if (mkt.equals("SZ")) {
			RequestApi.requestAStockCollapse(szCallback, QuoteHelper.convertToCsvString(requestCodes));
		}

	}

	private String turnoverText(String code) {
		// Returns the balance-of-total label followed by the stored turnover, or "" when that
		// turnover is empty. The code must be a key of hkQuotaItems.
		return StringUtil.isEmpty(hkQuotaItems.get(code).getTurnover()) ? "" :
				AppUtils.getString(R.string.com_talrotia_connect_quota_balance_of_total) + hkQuotaItems.get(code).getTurnover(); 
	}

	private void initQuotaItems() {
		if (hkQuotaItems == null) {
			hkQuotaItems = new HashMap<String, QuoteData>();
		}
		// Builds one empty QuoteData per quota code of either mode; a code listed twice just
		// overwrites its own entry.
		hkQuotaItems.clear();
		for (String code : hkQuotaCodes) {
			QuoteData quoteData = new QuoteData(code);
			hkQuotaItems.put(code, quoteData);
		}
		for (String code : quotaCodes) {
			QuoteData quoteData = new QuoteData(code);
			hkQuotaItems.put(code, quoteData);
		}
		// codes is an inherited field. Each of its entries is seeded with the MIN_VALUE
		// placeholder so showTurnoverDiff and BarLayoutHelper find a key before the first update.
		for (String code : codes) {
			turnoverByCode.put(code, Long.MIN_VALUE);
		}
	}

	/**
	 * expType 0 expands tView while turning the arrow from -90 to 0 degrees and fading the more
	 * icon in; any other value reverses all three. Each part runs for 200 ms.
	 */
	private void animateSection(final View tView, final int expType, final ImageView imageView, final ImageView moreView) {
		Animation a = new ExpandCollapseAnimation(tView, expType);
		a.setDuration(200);
		tView.startAnimation(a);

		ObjectAnimator rotation = null;
		ObjectAnimator alpha = null;
		if (expType == 0) {
			rotation = ObjectAnimator.ofFloat(imageView, "rotation", -90.0f, 0.0f).setDuration(200);
			alpha = ObjectAnimator.ofFloat(moreView, "alpha", 0.0f, 1.0f).setDuration(200);
		} else {
			rotation = ObjectAnimator.ofFloat(imageView, "rotation", 0.0f, -90.0f).setDuration(200);
			alpha = ObjectAnimator.ofFloat(moreView, "alpha", 1.0f, 0.0f).setDuration(200);
		}
		AnimatorSet animSet = new AnimatorSet();
		animSet.play(rotation).with(alpha);
		// AppUtils.isRunning is true from the start of the set until it ends or is cancelled.
		animSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				AppUtils.isRunning = true;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The more icon can be clicked only once an expand has finished, and a finished
				// collapse turns that off again.
				moreView.setClickable(expType == 0);
				AppUtils.isRunning = false;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				AppUtils.isRunning = false;
			}
		});

		animSet.start();
	}

	/**
	 * Computes the premium of the paired price converted by rmbRate over the A price, as a signed
	 * percent text. It returns "" when either item is null, when either nominal is missing or
	 * parses to 0, or when the premium is exactly 0.
	 */
	private String calcPremium(QuoteData aData, QuoteData akData) {
		String result = "";
		if (aData == null || akData == null) {
			return result;
		}
		double a = 0;
		double ak = 0;

		try {
			if (aData.getNominal() != null && !"".equals(aData.getNominal())) {
				a = StringUtil.parseDouble(aData.getNominal());
			}
			if (akData.getNominal() != null && !"".equals(akData.getNominal())) {
				ak = StringUtil.parseDouble(akData.getNominal());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (a == 0 || ak == 0) {
			return result;
		}

		// For example, a = 10, ak = 12 and rmbRate = 0.9 give ((10.8 - 10) / 10) * 100 = 8, shown
		// as "+" plus 8 rounded to 3 places plus "%".
		double premium = ((ak * rmbRate - a) / a) * 100;
		if (premium > 0) {
			result = "+" + StringUtil.formatRoundNumber(premium, 3) + "%";
		} else if (premium < 0) {
			result = StringUtil.formatRoundNumber(premium, 3) + "%";
		}

		return result;
	}

	/**
	 * Builds one row per section title. Each row holds a header that expands or collapses the
	 * row's content, and a nested ListView backed by the section's quote adapter.
	 */
	class SectionAdapter extends BaseAdapter {

		/**
		 * Activity ids started by each row's more icon, indexed by position; they match the ids
		 * used by the south header layouts in initViews.
		 */
		private final int sectionActionIds[] = { 40, 41 };
		private final String sectionTitleList[];

		SectionAdapter(String sectionTitleList[]) {
			this.sectionTitleList = sectionTitleList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder = null;
			// Each position has its own view type and holder subclass, so a recycled view only
			// ever comes back for the same position and the cast to that holder type holds.
			int type = getItemViewType(position);

			switch (type) {
				case 0:
					if (convertView == null) {
						holder = new ItemHolder0();
						convertView = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_cn_market_connect_listview_item, parent, false);
						bindHolder(holder, convertView, position);
						convertView.setTag(holder);
					} else {
						holder = (ItemHolder0) convertView.getTag();
					}
					holder.position = position;
					break;

				case 1:
					if (convertView == null) {
						holder = new ItemHolder1();
						convertView = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_cn_market_connect_listview_item, parent, false);
						bindHolder(holder, convertView, position);
						convertView.setTag(holder);
					} else {
						holder = (ItemHolder1) convertView.getTag();
					}
					holder.position = position;
					break;

				case 2:
					if (convertView == null) {
						holder = new ItemHolder2();
						convertView = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_cn_market_connect_listview_item, parent, false);
                        bindHolder(holder, convertView, position);
                        convertView.setTag(holder);
					} else {
						holder = (ItemHolder2) convertView.getTag();
					}
					holder.position = position;
					break;

				case 3:
					if (convertView == null) {
						holder = new ItemHolder3();
						convertView = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_cn_market_connect_listview_item, parent, false);
						bindHolder(holder, convertView, position);
						convertView.setTag(holder);
					} else {
						holder = (ItemHolder3) convertView.getTag();
					}
					holder.position = position;
					break;

				case 4:
					if (convertView == null) {
						holder = new ItemHolder4();
						convertView = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_cn_market_connect_listview_item, parent, false);
						bindHolder(holder, convertView, position);
						convertView.setTag(holder);
					} else {
						holder = (ItemHolder4) convertView.getTag();
					}
					holder.position = position;
					break;
			}

			// This runs on every bind, not only on inflation, so a row whose stored state is
			// collapsed is forced back to the collapsed look each time it is shown.
			if (sectionExpanded[holder.position] == 1) {
				collapseSectionNoAnim(holder.expandIcon, holder.moreIcon, holder.contentLayout);
			}

			return convertView;
		}

		/**
		 * Runs once per inflated row: it finds the views, sets the title, chooses the nested
		 * adapter for the position and wires the two click handlers.
		 */
		private void bindHolder(final ItemHolder holder, View convertView, final int position) {
			holder.titleView = (TransTextView) convertView.findViewById(com.talrotia.centaline.android.R.id.title);
			holder.headerLayout = convertView.findViewById(R.id.ll_connect_sh);
			holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.ll_connect_sh_content);
			holder.moreIcon = (ImageView) convertView.findViewById(R.id.iv_connect_sh_more);
			holder.expandIcon = (ImageView) convertView.findViewById(R.id.iv_connect_sh);
			holder.sectionListView = (ListView) convertView.findViewById(R.id.list_sh);

			// Turns focusability off after every layout of the nested list, so it stays
			// unfocusable even after the list lays itself out again.
			holder.sectionListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
					v.setFocusable(false);
				}
			});

			holder.titleView.setText(sectionTitles[position]);
			AppUtils.reSizeView(holder.moreIcon, AppUtils.paddingXLarge, 0);
			AppUtils.reSizeView(holder.expandIcon, AppUtils.paddingLarge, AppUtils.paddingLarge);

			// Each section position gets its own adapter instance, so the nested list shows that
			// section's code list and item map.
			switch (position) {
				case idxSouthSh:
					holder.sectionAdapterRef = southShAdapter;
					break;
				case idxSouthSz:
					holder.sectionAdapterRef = southSzAdapter;
					break;
				case idxNorthSh:
					holder.sectionAdapterRef = northShAdapter;
					break;
				case idxNorthSz:
					holder.sectionAdapterRef = northSzAdapter;
					break;
				case idxRmb:
					holder.sectionAdapterRef = ahAdapter;
					break;
			}

			holder.sectionListView.setAdapter(holder.sectionAdapterRef);

			holder.headerLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Expanding marks the section 0 and sends a non-auto sort request at once.
					// Collapsing marks it 1 and, in SS mode, unsubscribes its sort and quote
					// streams.
					if (holder.contentLayout.getVisibility() == View.GONE) {
						animateSection(holder.contentLayout, 0, holder.expandIcon, holder.moreIcon);
						sectionExpanded[holder.position] = 0;
						requestSortSection(holder.position, false);
					} else {
						animateSection(holder.contentLayout, 1, holder.expandIcon, holder.moreIcon);
						sectionExpanded[holder.position] = 1;
						if (ConfigurationUtils.isHkQuoteTypeSs()) {
							// This passes the position captured at binding, while the other calls
							// read holder.position; since a holder is reused only for its own
							// position, both are the same.
							removeSortRequests(position);
						}
					}
				}
			});

			holder.moreIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes "#" from the title before handing it to the launched screen.
					AppUiHelper.pendingTitle = sectionTitleList[holder.position].replace("#", "");
					AppUiHelper.startCommonAct(sectionActionIds[holder.position]);
				}

			});
		}

		@Override
		public int getItemViewType(int position) {
            // Gives positions 0 to 4 the view types 0 to 4, matching getViewTypeCount.
            if(position == idxRmb) return 4;
			if(position == idxNorthSz) return 3;
			if(position == idxNorthSh) return 2;
			if(position == idxSouthSz) return 1;
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 5;
		}

		@Override
		public int getCount() {
			if (sectionTitleList == null) {
				return 0;
			}
			return sectionTitleList.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		class ItemHolder {
			View headerLayout;
			LinearLayout contentLayout;
			ImageView moreIcon;
			ImageView expandIcon;
			TransTextView titleView;
			ListView sectionListView;
			int position;
			BaseAdapter sectionAdapterRef;
		}
		
		private class ItemHolder0 extends ItemHolder {}
		private class ItemHolder1 extends ItemHolder {}
		private class ItemHolder2 extends ItemHolder {}
		private class ItemHolder3 extends ItemHolder {}
		private class ItemHolder4 extends ItemHolder {}

	}

	/**
	 * Replaces codeList with the sorted result. With updateType 1 it subscribes only the codes
	 * added and unsubscribes the codes gone since prevList, adding or removing their QuoteData to
	 * match; otherwise it subscribes the whole list again.
	 */
	private void applySortResult(SortResult result, List<String> codeList, List<String> prevList, Map<String, QuoteData> items) {
		codeList.clear();
		if (result.getList() != null) {
			codeList.addAll(result.getList());
		}
		if (SettingLibHelper.updateType == 1) {
			// The code treats index 0 of the checkCodes result as codes to subscribe and index 1
			// as codes to drop.
			List<String>[] diffSort = checkCodes(codeList, prevList);
			if (diffSort[0].size() > 0) {
				for(String item : diffSort[0]) {
					if(items.get(item) == null) {
						items.put(item, new QuoteData(item));
					}
				}
				UsIndustryRequests.requestMarketConnect(diffSort[0]);
			}
			if (diffSort[1].size() > 0) {
				for(String item : diffSort[1]) {
					if(items.get(item) != null) {
						items.remove(item);
					}
				}
				UsIndustryRequests.removeMarketConnect(diffSort[1]);
			}
			// prevList is updated only in the diff mode, so the next result is compared with this
			// one.
			prevList.clear();
			prevList.addAll(codeList);
		} else {
			if (codeList.size() > 0) {
				for(String item : codeList) {
					if(items.get(item) == null) {
						items.put(item, new QuoteData(item));
					}
				}
				UsIndustryRequests.requestMarketConnect(codeList);
			}
		}
	}

	/**
	 * Shared listener for the quota, south section, AH and RMB replies. It has no handling for
	 * session time or errors.
	 */
	RefreshContentLibFragment.QuoteResponseListener hkCallback = new RefreshContentLibFragment.QuoteResponseListener() {
		@Override
		public void handleQuoteData(QuoteQueue recs) {
			if (recs.size() > 0) {
				final HashMap<String, Object> ret = new HashMap<>();
				for (QuoteStruct struct : recs.getQueue()) {
					handleQuoteStruct(struct, ret);
				}
				final HashMap<String, Object> tmp = new HashMap<>(ret);
				if (ret.size() > 0) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							handleCallback(tmp);
						}
					});
				}
			}
		}

		@Override
		public void handleTime(String[] sessionStr) {
		}

		@Override
		public void errorResponse() {
		}
	};

	/**
	 * Same handling as hkCallback; it is used for the north Shanghai section's quotes.
	 */
	RefreshContentLibFragment.QuoteResponseListener shCallback = new RefreshContentLibFragment.QuoteResponseListener() {
		@Override
		public void handleQuoteData(QuoteQueue recs) {
			if (recs.size() > 0) {
				final HashMap<String, Object> ret = new HashMap<>();
				for (QuoteStruct struct : recs.getQueue()) {
					handleQuoteStruct(struct, ret);
				}
				final HashMap<String, Object> tmp = new HashMap<>(ret);
				if (ret.size() > 0) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							handleCallback(tmp);
						}
					});
				}
			}
		}

		@Override
		public void handleTime(String[] sessionStr) {

		}

		@Override
		public void errorResponse() {
		}
	};

	/**
	 * Same handling as hkCallback; it is used for the north Shenzhen section's quotes.
	 */
	RefreshContentLibFragment.QuoteResponseListener szCallback = new RefreshContentLibFragment.QuoteResponseListener() {
		@Override
		public void handleQuoteData(QuoteQueue recs) {
			if (recs.size() > 0) {
				final HashMap<String, Object> ret = new HashMap<>();
				for (QuoteStruct struct : recs.getQueue()) {
					handleQuoteStruct(struct, ret);
				}
				final HashMap<String, Object> tmp = new HashMap<>(ret);
				if (ret.size() > 0) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							handleCallback(tmp);
						}
					});
				}
			}
		}

		@Override
		public void handleTime(String[] sessionStr) {
		}

		@Override
		public void errorResponse() {
		}
	};
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The header is inflated without a parent because addHeaderView attaches it later; this is
		// what the lint suppression covers.
		View v = inflater.inflate(R.layout.com_talrotia_cn_market_connect_listview_main, container, false);
		headerView = inflater.inflate(R.layout.com_talrotia_cn_market_connect_listview_header_quota, null);
		// Code lists, item maps and sortUrl are filled before initViews builds the adapters around
		// those same list and map objects.
		initCodeLists();
		initViews(inflater, v);
		return createView(v);
	}

	/**
	 * Jumps straight to the collapsed look: the content is hidden, the more icon cannot be
	 * clicked, and zero-length animators set the arrow rotation and the icon alpha to their end
	 * values.
	 */
	private void collapseSectionNoAnim(final ImageView imageView, final ImageView moreView, final LinearLayout tView) {
		moreView.setClickable(false);
		tView.setVisibility(View.GONE);

		ObjectAnimator rotation = ObjectAnimator.ofFloat(imageView, "rotation", 0.0f, -90.0f).setDuration(0);
		ObjectAnimator alpha = ObjectAnimator.ofFloat(moreView, "alpha", 1.0f, 0.0f).setDuration(0);
		AnimatorSet animSet = new AnimatorSet();
		animSet.play(rotation).with(alpha);
		animSet.start();
	}

	/**
	 * Resets the lists, chooses the quota codes for the current quote type, then builds the quota
	 * items, the RMB entry and the AH lists in that order.
	 */
	private void initCodeLists() {
		clearLists();
		code108 = new String[] { "4" };
		sortUrl = AppUtils.getString(R.string.com_talrotia_sort_url, "content_dl");

		// SS mode fills hkQuotaCodes, which are subscribed as a stream, and adds "RMB" to
		// rmbCodes; the other mode fills quotaCodes, which are requested as a snapshot.
		if (ConfigurationUtils.isHkQuoteTypeSs()) {
			hkQuotaCodes.add("GLOBAL.HDL");
			hkQuotaCodes.add("HSIS.SDQ");
			hkQuotaCodes.add("GLOBAL.SDL");
			hkQuotaCodes.add("HSIS.SBT");
			hkQuotaCodes.add("HSIS.SST");
			
			hkQuotaCodes.add("HSIS.ZDQ");
			hkQuotaCodes.add("GLOBAL.ZDL");
			hkQuotaCodes.add("HSIS.ZBT");
			hkQuotaCodes.add("HSIS.ZST");

			hkQuotaCodes.add("GLOBAL.HDL");
			hkQuotaCodes.add("GLOBAL.HDQ");
			hkQuotaCodes.add("HSIS.HBT");
			hkQuotaCodes.add("HSIS.HST");
			
			hkQuotaCodes.add("GLOBAL.KDL");
			hkQuotaCodes.add("GLOBAL.KDQ");
			hkQuotaCodes.add("HSIS.KBT");
			hkQuotaCodes.add("HSIS.KST");
			
			rmbCodes.add("RMB");
		} else {
			quotaCodes.add("HSIS.SDQ");
			quotaCodes.add("GLOBAL.SDL");
			quotaCodes.add("HSIS.SBT");
			quotaCodes.add("HSIS.SST");
			
			quotaCodes.add("HSIS.ZDQ");
			quotaCodes.add("GLOBAL.ZDL");
			quotaCodes.add("HSIS.ZBT");
			quotaCodes.add("HSIS.ZST");

			quotaCodes.add("GLOBAL.HDL");
			quotaCodes.add("GLOBAL.HDQ");
			quotaCodes.add("HSIS.HBT");
			quotaCodes.add("HSIS.HST");
			
			quotaCodes.add("GLOBAL.KDL");
			quotaCodes.add("GLOBAL.KDQ");
			quotaCodes.add("HSIS.KBT");
			quotaCodes.add("HSIS.KST");
		}

		// initQuotaItems has to run after the lists are filled, because it creates one item per
		// listed code.
		initQuotaItems();
		initRmbItem();

		loadAhCodes();
	}

	private void initViews(LayoutInflater inflater, View v) {
		swipe = (PullToRefreshLayout) v.findViewById(R.id.refresh_layout);

		// A pull sets isRefreshing and calls performRequest. In updateType 1 the indicator is
		// closed here after 1000 ms; other update types leave closing it to other code.
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isRefreshing = true;
				performRequest(SettingLibHelper.updateType == 1);
				if (SettingLibHelper.updateType == 1) {
					if (isRefreshing) {
						isRefreshing = false;
						mHandler.postDelayed(new Runnable() {
							public void run() {
								swipe.refreshFinish(0);
							}
						}, 1000);
					}
				}
			}
		});

		// Only two titles are given, so only the two south sections appear as rows.
		sectionTitles = new String[] { AppUtils.getString(R.string.com_talrotia_ashare_hk_sh_title), AppUtils.getString(R.string.com_talrotia_ashare_hk_sz_title) };

		listView = (MyListViewItemNoMove) v.findViewById(R.id.my_listview);
		listView.addHeaderView(headerView);

		sectionAdapter = new SectionAdapter(sectionTitles);
		listView.setAdapter(sectionAdapter);
		if (swipe.getPullable()) {
			listView.setSwipe(swipe);
		}

		ivQuota = (ImageView) headerView.findViewById(R.id.iv_quota_more);
		ImageView imageBtn = (ImageView) headerView.findViewById(R.id.iv_quota);

		shSouthLayout = headerView.findViewById(R.id.sh_hk_south_layout);
		szSouthLayout = headerView.findViewById(R.id.sz_hk_south_layout);
		shNorthLayout = headerView.findViewById(R.id.sh_hk_north_layout);
		szNorthLayout = headerView.findViewById(R.id.sz_hk_north_layout);

		sdqTurnover = (TransTextView) headerView.findViewById(R.id.sh_sdq);
		sdlTurnover = (TransTextView) headerView.findViewById(R.id.sh_sdl);
		sdqBar = headerView.findViewById(R.id.sh_sdq_bar);
		sdlBar = headerView.findViewById(R.id.sh_sdl_bar);
		sdqPerView = (TransTextView) headerView.findViewById(R.id.sh_sdq_per);
		shCapFlow = (TransTextView) headerView.findViewById(R.id.sh_cap_flow);
		
		hdqTurnover = (TransTextView) headerView.findViewById(R.id.hk_hdq);
		hdlTurnover = (TransTextView) headerView.findViewById(R.id.hk_hdl);
		hdqBar = headerView.findViewById(R.id.hk_hdq_bar);
		hdlBar = headerView.findViewById(R.id.hk_hdl_bar);
		hdqPerView = (TransTextView) headerView.findViewById(R.id.hk_hdq_per);
		hCapFlow = (TransTextView) headerView.findViewById(R.id.hk_h_cap_flow);
		
		zdqTurnover = (TransTextView) headerView.findViewById(R.id.sz_zdq);
		zdlTurnover = (TransTextView) headerView.findViewById(R.id.sz_zdl);
		zdqBar = headerView.findViewById(R.id.sz_zdq_bar);
		zdlBar = headerView.findViewById(R.id.sz_zdl_bar);
		zdqPerView = (TransTextView) headerView.findViewById(R.id.sz_zdq_per);
		szCapFlow = (TransTextView) headerView.findViewById(R.id.sz_cap_flow);

		kdqTurnover = (TransTextView) headerView.findViewById(R.id.hk_kdq);
		kdlTurnover = (TransTextView) headerView.findViewById(R.id.hk_kdl);
		kdqBar = headerView.findViewById(R.id.hk_kdq_bar);
		kdlBar = headerView.findViewById(R.id.hk_kdl_bar);
		kdqPerView = (TransTextView) headerView.findViewById(R.id.hk_kdq_per);
		kCapFlow = (TransTextView) headerView.findViewById(R.id.hk_k_cap_flow);

		// Each adapter gets the very list and map fields that handleSortMessage, applySortResult
		// and handleQuoteStruct change in place, which is why those fields are never reassigned.
		southShAdapter = new QuoteListAdapter(southShCodes, southShItems);
		southShAdapter.setType(1);
		southSzAdapter = new QuoteListAdapter(southSzCodes, southSzItems);
		southSzAdapter.setType(2);
		northShAdapter = new QuoteListAdapter(northShCodes, northShItems);
		northShAdapter.setType(0);
		northSzAdapter = new QuoteListAdapter(northSzCodes, northSzItems);
		northSzAdapter.setType(0);
		ahAdapter = new PremiumListAdapter("AH");

		View footer = inflater.inflate(R.layout.com_talrotia_time_remark, null);
		timeRemarkView = (TransTextView) footer.findViewById(com.talrotia.centaline.android.R.id.time);
		// The footer remark text depends on the quote type.
		timeRemarkView.setText(ConfigurationUtils.isHkQuoteTypeSs() ? getString(R.string.remark_provided_by_talrotia) : getString(R.string.remark_number_sign_delayed_by_at_least_15_min_provided_by_talrotia));

		listView.addFooterView(footer);

		AppUtils.reSizeView(ivQuota, AppUtils.paddingXLarge, 0);
		AppUtils.reSizeView(imageBtn, AppUtils.paddingLarge, AppUtils.paddingLarge);

		ivQuota.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each header click sets AppUiHelper.pendingTitle and then starts a common
				// activity by id: 22 for quota, 40 to 43 for the four connect layouts.
				AppUiHelper.pendingTitle = AppUtils.getString(R.string.com_talrotia_ashare_quota_subsection_title);
				AppUiHelper.startCommonAct(22);
			}
		});

		shSouthLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUiHelper.pendingTitle = AppUtils.getString(R.string.com_talrotia_ashare_hk_sh_title);
				AppUiHelper.startCommonAct(40);
			}
		});

		szSouthLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUiHelper.pendingTitle = AppUtils.getString(R.string.com_talrotia_ashare_hk_sz_title);
				AppUiHelper.startCommonAct(41);
			}
		});

		shNorthLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUiHelper.pendingTitle = AppUtils.getString(R.string.com_talrotia_ashare_sh);
				AppUiHelper.startCommonAct(42);
			}
		});

		szNorthLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUiHelper.pendingTitle = AppUtils.getString(R.string.com_talrotia_ashare_sz);
				AppUiHelper.startCommonAct(43);
			}
		});
	}

	@Override
	public void _refreshUI(Message msg) {
		switch (msg.what) {
			case UIREADY:
				// On UIREADY the parent's refresh control is hidden in SS mode when updateType is
				// not 0, and shown in every other case.
				BaseLibFragment par = (BaseFragment) getParentFragment();
				if (par != null && par.refresh != null) {
					if (ConfigurationUtils.isHkQuoteTypeSs() && SettingLibHelper.updateType != 0) {
						par.refresh.setVisibility(View.GONE);
					} else {
						par.refresh.setVisibility(View.VISIBLE);
					}
				}
				break;
			// Sort replies from the handler path; the market tag decides which quote request
			// follows for the codes.
			case reqSouthShSort:
				handleSortMessage(msg, southShCodes, southShAdapter, southShItems, "HK");
				break;
			case reqSouthSzSort:
				handleSortMessage(msg, southSzCodes, southSzAdapter, southSzItems, "HK");
				break;
			case reqNorthShSort:
				handleSortMessage(msg, northShCodes, northShAdapter, northShItems, "SH");
				break;
			case reqNorthSzSort:
				handleSortMessage(msg, northSzCodes, northSzAdapter, northSzItems, "SZ");
				break;
			// Message 201 triggers a fresh non-auto send, but only in SS mode with isStruct108
			// set.
			case 201:
				if (ConfigurationUtils.isHkQuoteTypeSs() && isStruct108) {
					sendRequest(false);
				}
				break;
		}
	}

	/**
	 * Applies a pushed quote to every section list that contains its code.
	 */
	@Override
	public void handleQuoteStruct(QuoteStruct struct, HashMap<String, Object> returnValues) {
		// Records without a code are skipped. A code may appear in several lists and then updates
		// each matching item, and every update that is applied sets isNeedRefresh and adds its
		// flag key.
		String code = struct.getCode();
		Map<String, Object> fieldMap = struct.getFieldValueMap();
		if (code == null || "".equals(code)) {
			return;
		}
		// Quota updates are applied only to codes that already have an item from initQuotaItems.
		if (quotaCodes.contains(code) || hkQuotaCodes.contains(code)) {
			QuoteData quota = hkQuotaItems.get(code);
			if(quota != null) {
				fillTurnoverItem(code, quota, fieldMap);
				isNeedRefresh = true;
				returnValues.put(keyQuota, true);
			}
		}
		if (southShCodes.contains(code)) {
			QuoteData southSh = southShItems.get(code);
			if(southSh != null) {
				HKQuoteHelper.setReturnCodeDataForHK(code, southSh, fieldMap);
				isNeedRefresh = true;
				returnValues.put(keyShSouthConnect, true);
			}
		}
		if (southSzCodes.contains(code)) {
			QuoteData southSz = southSzItems.get(code);
			if(southSz != null) {
				HKQuoteHelper.setReturnCodeDataForHK(code, southSz, fieldMap);
				isNeedRefresh = true;
				returnValues.put(keySzSouthConnect, true);
			}
		}
		if (northShCodes.contains(code)) {
			QuoteData northSh = northShItems.get(code);
			if(northSh != null) {
				HKQuoteHelper.setReturnCodeData(code, northSh, fieldMap);
				isNeedRefresh = true;
				returnValues.put(keyShNorthConnect, true);
			}
		}
		if (northSzCodes.contains(code)) {
			QuoteData northSz = northSzItems.get(code);
			if(northSz != null) {
				HKQuoteHelper.setReturnCodeData(code, northSz, fieldMap);
				isNeedRefresh = true;
				returnValues.put(keySzNorthConnect, true);
			}
		}
		// An RMB record has no item or flag key; it only updates rmbRate, which starts a new AH
		// request.
		if ("RMB".equals(code)) {
			updateRmbRate(code, fieldMap);
			isNeedRefresh = true;
		}
		// AH and paired codes share ahItemMap and the single keyAh flag; the premium is recomputed
		// later in handleUI, not here.
		if (ahCodes.contains(code) || aShareCodes.contains(code)) {
			QuoteData quoteData = (QuoteData) ahItemMap.get(code);
			if(quoteData != null) {
				fillAhItem(code, fieldMap, quoteData);
				isNeedRefresh = true;
				returnValues.put(keyAh, true);
			}
		}
	}

	@Override
	public void handleSortStruct(SortResult sortResult, HashMap<String, Object> returnValues) {
		// The base handling runs first. After that, a result whose sequence number matches neither
		// south subscription changes nothing here.
		super.handleSortStruct(sortResult, returnValues);
		int seqStr = sortResult.getSeqNo();
		if (southShSeqNo == seqStr) {
			applySortResult(sortResult, southShCodes, prevSouthShCodes, southShItems);
			// The flag's value is null; handleUI tests only containsKey, which a HashMap answers
			// true for a null value.
			returnValues.put(keySouthShSort, null);
			isNeedRefresh = true;
		} else if (southSzSeqNo == seqStr) {
			applySortResult(sortResult, southSzCodes, prevSouthSzCodes, southSzItems);
			returnValues.put(keySouthSzSort, null);
			isNeedRefresh = true;
		}
	}

	@Override
	public void handleUI(HashMap<String, Object> temp) {
		// Needs every SDQ/SDL/HDQ/HDL/ZDQ/ZDL/KDQ/KDL code in hkQuotaItems, because get returns
		// null for a missing key and getTurnover would then throw.
		if (temp.containsKey(keyQuota)) {
			sdqTurnover.setText(hkQuotaItems.get("HSIS.SDQ").getTurnover());
			zdqTurnover.setText(hkQuotaItems.get("HSIS.ZDQ").getTurnover());
			hdqTurnover.setText(hkQuotaItems.get("GLOBAL.HDQ").getTurnover());
			kdqTurnover.setText(hkQuotaItems.get("GLOBAL.KDQ").getTurnover());
			
			sdlTurnover.setText(turnoverText("GLOBAL.SDL"));
			zdlTurnover.setText(turnoverText("GLOBAL.ZDL"));
			hdlTurnover.setText(turnoverText("GLOBAL.HDL"));
			kdlTurnover.setText(turnoverText("GLOBAL.KDL"));
			
			showTurnoverDiff(shCapFlow, "HSIS.SBT", "HSIS.SST");
			showTurnoverDiff(szCapFlow, "HSIS.ZBT", "HSIS.ZST");
			showTurnoverDiff(hCapFlow, "HSIS.HBT", "HSIS.HST");
			showTurnoverDiff(kCapFlow, "HSIS.KBT", "HSIS.KST");

			// Passes each DQ/DL pair of raw values, which may be the MIN_VALUE placeholder, to
			// BarLayoutHelper together with the two bar views and the percent view.
			BarLayoutHelper.set(turnoverByCode.get("GLOBAL.HDQ"), turnoverByCode.get("GLOBAL.HDL"), hdqBar, hdlBar, hdqPerView);
			BarLayoutHelper.set(turnoverByCode.get("GLOBAL.KDQ"), turnoverByCode.get("GLOBAL.KDL"), kdqBar, kdlBar, kdqPerView);

			BarLayoutHelper.set(turnoverByCode.get("HSIS.SDQ"), turnoverByCode.get("GLOBAL.SDL"), sdqBar, sdlBar, sdqPerView);
			BarLayoutHelper.set(turnoverByCode.get("HSIS.ZDQ"), turnoverByCode.get("GLOBAL.ZDL"), zdqBar, zdlBar, zdqPerView);
		}
		// After a new sort result the adapter gets the new list, and the matching connect flag is
		// removed so the notify branch below is skipped for that section in this pass.
		if (temp.containsKey(keySouthShSort)) {
			if (southShAdapter != null) {
				southShAdapter.setList(southShCodes);
				if (temp.containsKey(keyShSouthConnect)) {
					temp.remove(keyShSouthConnect);
				}
			}
		}
		if (temp.containsKey(keySouthSzSort)) {
			if (southSzAdapter != null) {
				southSzAdapter.setList(southSzCodes);
				if (temp.containsKey(keySzSouthConnect)) {
					temp.remove(keySzSouthConnect);
				}
			}
		}
		if (temp.containsKey(keyShSouthConnect)) {
			if (southShAdapter != null) {
				southShAdapter.notifyDataSetChanged();
			}
		}
		if (temp.containsKey(keySzSouthConnect)) {
			if (southSzAdapter != null) {
				southSzAdapter.notifyDataSetChanged();
			}
		}
		if (temp.containsKey(keyShNorthConnect)) {
			if (northShAdapter != null) {
				northShAdapter.notifyDataSetChanged();
			}
		}
		if (temp.containsKey(keySzNorthConnect)) {
			if (northSzAdapter != null) {
				northSzAdapter.notifyDataSetChanged();
			}
		}
		// Recomputes each AH code's premium from its own item and its paired item, using the
		// current rmbRate, before handing the map and list to ahAdapter.
		if (temp.containsKey(keyAh)) {
			for (String aCode : ahCodes) {
				String akCode = MarketDataStore.getAShareCode(aCode);
				if (akCode != null) {
					QuoteData aData, akData;
					aData = (QuoteData) ahItemMap.get(aCode);
					akData = (QuoteData) ahItemMap.get(akCode);
					// ahCodes is the list being iterated, so this test always holds and each
					// premium is written to the AH item.
					if (ahCodes.contains(aCode)) {
						String premium = calcPremium(aData, akData);
						if(aData != null) {
							aData.setS_Premium(premium);
						}
					} else {
						String premium = calcPremium(akData, aData);
						if(akData != null) {
							akData.setS_Premium(premium);
						}
					}
				}
			}
			ahAdapter.setData(ahItemMap);
			ahAdapter.setList(ahItems);
			ahAdapter.notifyDataSetChanged();
		}
		// Clears the flags once all are handled, so a flag cannot trigger a repaint twice.
		temp.clear();
	}

	@Override
	public boolean refreshChildAndScrollTop() {
		// Scrolls the section list back to the top; only when the list does not exist yet does the
		// base class handle the call.
		if (listView != null) {
			listView.setSelection(0);
			return true;
		} else {
			return super.refreshChildAndScrollTop();
		}
	}

	/**
	 * Rebuilds the AH lists from the keys of MarketDataStore.ahToAShare, skipping blank keys.
	 * Entries are added to ahItemMap but the map is never cleared here, so items for earlier codes
	 * remain in it.
	 */
	private void loadAhCodes() {
		ahItems.clear();
		ahCodes.clear();
		aShareCodes.clear();
		for (Map.Entry<String, String> entry : MarketDataStore.ahToAShare.entrySet()) {
			String aCode = entry.getKey().toString().trim();
			if (!TextUtils.isEmpty(aCode)) {
				ahCodes.add(aCode);
			}
		}
		// Sorts with the "A" key and keeps only the first 10; for example, 25 keys become the 10
		// that sort first.
		ListSorter.getInstance().sortList(ahCodes, "A");
		if (ahCodes.size() > 10) {
			List<String> tempList = new ArrayList<String>(ahCodes.subList(0, 10));
			ahCodes.clear();
			ahCodes.addAll(tempList);
		}
		// Every kept code becomes a list row. Its paired code, when there is one, is stored on the
		// row, added to aShareCodes and given its own item, so both quotes can be requested and
		// matched.
		for (String aCode : ahCodes) {
			String akCode = MarketDataStore.getAHCode(aCode);
			QuoteData aData = new QuoteData(aCode);
			ahItems.add(aData);
			if (!TextUtils.isEmpty(akCode)) {
				aData.setAStock(akCode);
				aShareCodes.add(akCode);
				ahItemMap.put(akCode, new QuoteData(akCode));
			}
			ahItemMap.put(aCode, aData);
		}
	}

	/**
	 * Unsubscribes the SS quota stream and forgets the last subscribed set, so the next diff in
	 * sendRequest treats every quota code as new.
	 */
	private void removeQuotaRequests() {
		if (hkQuotaCodes.size() > 0) {
			UsIndustryRequests.removeMarketConnectQuota(hkQuotaCodes);
			prevQuotaCodes.clear();
		}
	}

	/**
	 * Only the south sections hold TCP sort and quote subscriptions. For them this drops both,
	 * resets the sequence number and empties the current and previous code lists; the north cases
	 * do nothing.
	 */
	private void removeSortRequests(int section) {
		switch (section) {
			case idxSouthSh:
				if (southShSeqNo != -1) {
					RequestCommand.removeSortRequestTcp("6", southShSeqNo, "37");
					southShSeqNo = -1;
				}
				if (southShCodes.size() > 0) {
					UsIndustryRequests.removeMarketConnect(southShCodes);
					southShCodes.clear();
					prevSouthShCodes.clear();
				}
				break;
			case idxSouthSz:
				if (southSzSeqNo != -1) {
					RequestCommand.removeSortRequestTcp("6", southSzSeqNo, "37");
					southSzSeqNo = -1;
				}
				if (southSzCodes.size() > 0) {
					UsIndustryRequests.removeMarketConnect(southSzCodes);
					southSzCodes.clear();
					prevSouthSzCodes.clear();
				}
				break;
			case idxNorthSh:
			case idxNorthSz:
				break;
		}
	}

	@Override
	public void removeRequest() {
		super.removeRequest();

		// Subscriptions are dropped only in a dynamic session with updateType 1. The loop covers
		// all five indexes, but only the south ones change anything.
		if (AppUtils.isDynamicSession && SettingLibHelper.updateType == 1) {
			removeQuotaRequests();
			for (int i = 0; i < sectionExpanded.length; i++) {
				removeSortRequests(i);
			}
		}
	}

	@Override
	public void startMyTimer(boolean isTimerStart) {
		// In a dynamic session the base timer drives the refreshes; otherwise the data is
		// requested once, as a non-auto send.
		if (AppUtils.isDynamicSession) {
			super.startMyTimer(isTimerStart);
		} else {
			sendRequest(false);
		}
	}

	@Override
	public void sendRequest(boolean isAutoRefresh) {
		// The snapshot quota request goes out on every send, auto or not.
		if (quotaCodes.size() > 0) {
			RequestApi.requestQuota(hkCallback, QuoteHelper.convertToCsvString(quotaCodes));
		}

		if (hkQuotaCodes.size() > 0) {
			// The SS quota stream is managed only on non-auto sends. With updateType 1 only the
			// diff is sent; prevQuotaCodes is updated only when new codes were added, and a
			// removal alone leaves it unchanged.
			if (!isAutoRefresh) {
				if (SettingLibHelper.updateType == 1) {
					List<String> []diffQuotas = checkCodes(hkQuotaCodes, prevQuotaCodes);
					if(diffQuotas[0].size() > 0) {
						UsIndustryRequests.requestMarketConnectQuota(diffQuotas[0]);
						prevQuotaCodes.clear();
						prevQuotaCodes.addAll(hkQuotaCodes);
					}
					if(diffQuotas[1].size() > 0) {
						UsIndustryRequests.removeMarketConnectQuota(diffQuotas[1]);
					}
				} else {
					UsIndustryRequests.requestMarketConnectQuota(hkQuotaCodes);
				}
			}
		}

		// The AH lists are rebuilt on every send, before the section requests go out.
		loadAhCodes();

		// Requests data only for the sections whose expand state is 0; an auto refresh passes its
		// flag on, so in SS mode the south TCP sorts are not sent again.
		for (int i = 0; i < sectionExpanded.length; i++) {
			if (sectionExpanded[i] == 0) {
				requestSortSection(i, isAutoRefresh);
			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Each time the page becomes visible the refresh control is shown and the quotes-screen
		// banner check runs.
		if (isVisibleToUser) {
			setRefreshVisibility(true);
			AdvertisementHelper.checkIsAdvertisementRequired(ViooWebpageUrlConstants.Query.Type.BANNER,
					ViooWebpageUrlConstants.Query.Screen.QUOTES, AppUtils.getMenuChangedCallback()::updateAD);
		}
	}
}
