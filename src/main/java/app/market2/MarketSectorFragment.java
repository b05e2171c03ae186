/*
 * Shows a sortable quote list for one of three market types, "AH", "ADR" or "DTDC", taken from the
 * "type" argument. structList fills the inherited codes list and resultMap with one QuoteData per
 * code, and adds a row to stockList for each H or ADR code. sendSortRequest sorts the per-column
 * code lists and stockList. For AH and DTDC it then requests "RMB"; setReturnData stores that rate
 * and only then asks for quotes of the rows near the screen, while ADR asks at once. Quote
 * callbacks fill QuoteData through setReturnData and post message 2, whose handler recomputes
 * premiums with the stored rate and hands resultMap and stockList to the adapter.
 */
package app.market2;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseQuoteFragment;
import com.talrotia.library.mq.basefragments.BaseSortableFragment;
import com.talrotia.library.mq.basefragments.SortableTitleFragment;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import adapter.PremiumListAdapter;
import app.marketdata.MarketDataStore;
import app.model.QuoteData;
import app.request.RequestApi;
import sorting.ListSorter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Relies on state inherited from SortableTitleFragment (codes, resultMap, sortField, sortOrder,
 * mHandler, listView, swipe, pendingUpdate), which every request callback below reads and writes.
 */
public class MarketSectorFragment extends SortableTitleFragment {

	private View rootView;
	/**
	 * Stays "" when no arguments exist; for any value other than the three types, every switch
	 * falls to default, so no codes are built and nothing is requested.
	 */
	private String marketType = "";
	/**
	 * Trimmed H codes of the DTDC pairs; sendSortRequest reorders this list so requestQuotes picks
	 * the codes near the screen in row order.
	 */
	private List<String> dtdcCodes = new ArrayList<String>();
	private List<String> ahCodes = new ArrayList<String>();
	/**
	 * Holds one QuoteData per displayed row; paired A-share quotes and "RMB" live only in
	 * resultMap.
	 */
	private List<QuoteData> stockList = new ArrayList<QuoteData>();
	private PremiumListAdapter listAdapter;
	/**
	 * Getter name handed to ListSorter.sort; starting at "getCode" makes the first load sort by
	 * code and makes UIREADY pick the first sort name.
	 */
	private String sortMethod = "getCode";
	/**
	 * Rate parsed from the "RMB" quote and used by both premium formulas; it is 0 until the first
	 * such quote arrives.
	 */
	private double rmbRate;
	/**
	 * A codes of the AH or DTDC pairs, sorted when the A column is the sort field.
	 */
	private List<String> aShareCodes = new ArrayList<String>();

	/**
	 * Puts the type in the arguments bundle rather than a field, so onCreate can read it again
	 * when the fragment is recreated.
	 */
	public static final MarketSectorFragment newInstance(String type) {

		MarketSectorFragment fragment = new MarketSectorFragment();
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arg = getArguments();
		if (arg != null) {
			marketType = arg.getString("type");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.com_talrotia_market_sector_main, null);
		// code108 is inherited; each type sets its own single value and the default case leaves it
		// unchanged.
		switch (marketType) {
		case "AH":
			code108 = new String[] { "4" };
			break;
		case "ADR":
			code108 = new String[] { "9" };
			break;
		case "DTDC":
			code108 = new String[] { "40" };
			break;
		default:
			break;
		}
		hasLoaded = false;
		initView(rootView);
		// UIREADY goes through the handler, so the header reset in _refreshUI runs after initView
		// has set up the list and sort titles.
		mHandler.sendEmptyMessage(UIREADY);
		return createView(rootView);
	}

	private void initView(View rootView) {
		listView = (MyListViewItemNoMove) rootView.findViewById(R.id.list);
		listAdapter = new PremiumListAdapter(marketType);
		listView.setAdapter(listAdapter);
		swipe = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_layout);
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// isRefreshing tells the message 2 handler to call refreshFinish on the swipe
				// layout once data or an error arrives.
				isRefreshing = true;
				performRequest(SettingLibHelper.updateType == 1);

			}
		});
		setSwipeToListView(swipe);
		// The fragment itself listens, so scrolling reaches onScrollStateChanged below.
		listView.setOnScrollListener(this);

		titleViewIds = new int[] {};
		// These sort names must match the cases in sendSortRequest; the first entry of each array
		// is the code column that UIREADY selects when sorting by "getCode".
		switch (marketType) {
		case "AH":
			sortNames = new String[] { "hcode", "a_code" };
			break;
		case "ADR":
			sortNames = new String[] { "hkCode" };
			break;
		case "DTDC":
			sortNames = new String[] { "hkdCode", "cnyCode" };
			break;
		default:
			break;
		}
		findTitleAndSetClick(rootView);
		sortOrder = "A";

	}

	@Override
	public void structList() {
		// The parent's structList runs first, then the type-specific entries are appended to codes
		// and resultMap.
		super.structList();
		switch (marketType) {
		case "AH":
			// Each AH entry yields an H row that carries its A code, plus a separate A-share
			// QuoteData that lives only in resultMap; entries whose key trims to "" add no row.
			for (Map.Entry entry : MarketDataStore.ahToAShare.entrySet()) {
				String code = entry.getKey().toString().trim();
				String aShare = entry.getValue().toString().trim();
				if (code != null && !"".equals(code)) {
					codes.add(code);
					ahCodes.add(code);
					QuoteData quoteData = new QuoteData(code);
					stockList.add(quoteData);
					if (aShare != null && !"".equals(aShare)) {
						quoteData.setAStock(aShare);
					}
					resultMap.put(code, quoteData);
				}
				if (aShare != null && !"".equals(aShare)) {
					codes.add(aShare);
					aShareCodes.add(aShare);
					QuoteData quoteAShareData = new QuoteData(aShare);
					resultMap.put(aShare, quoteAShareData);
				}
			}
			// "RMB" joins codes and resultMap so its quote passes the codes.contains and resultMap
			// checks in the callbacks and reaches setReturnData.
			codes.add("RMB");
			resultMap.put("RMB", new QuoteData("RMB"));
			break;
		case "ADR":
			for (String code : MarketDataStore.getADRList()) {
				codes.add(code);
				QuoteData sectorQuoteData = new QuoteData(code);
				stockList.add(sectorQuoteData);
				resultMap.put(code, sectorQuoteData);
			}
			break;
		case "DTDC":
			// Same pairing as AH, but the keys are trimmed only for dtdcCodes, aShareCodes and
			// codes; the QuoteData and resultMap keys use the strings as read.
			for (Map.Entry entry : MarketDataStore.dtdcCodes.entrySet()) {
				String hCode = entry.getKey().toString();
				String aCode = entry.getValue().toString();
				if (hCode != null && !"".equals(hCode)) {
					dtdcCodes.add(hCode.trim());
					codes.add(hCode.trim());

					QuoteData hCodeSectorQuoteData = new QuoteData(hCode);
					if (aCode != null && !"".equals(aCode)) {
						hCodeSectorQuoteData.setAStock(aCode);
					}
					stockList.add(hCodeSectorQuoteData);
					resultMap.put(hCode, hCodeSectorQuoteData);
				}
				if (aCode != null && !"".equals(aCode)) {
					aShareCodes.add(aCode.trim());
					codes.add(aCode.trim());
					QuoteData quoteData = new QuoteData(aCode);
					resultMap.put(aCode, quoteData);
				}
			}
			codes.add("RMB");
			resultMap.put("RMB", new QuoteData("RMB"));
			break;
		default:
			break;
		}

	}

	public void sendSortRequest() {
		// Premium columns map to getS_Premium; an unknown sortField keeps the previous sortMethod.
		switch (sortField) {
		case "hcode":
			sortMethod = "getCode";
			break;
		case "a_code":
			sortMethod = "getAStock";
			break;
		case "ahPrem":
			sortMethod = "getS_Premium";

			break;
		case "hkCode":
			sortMethod = "getCode";
			break;
		case "adrPrem":
			sortMethod = "getS_Premium";
			break;
		case "hkdCode":
			sortMethod = "getCode";
			break;
		case "cnyCode":
			sortMethod = "getAStock";
			break;
		case "cnyPrem":
			sortMethod = "getS_Premium";
			break;
		default:
			break;
		}

		// Only a code or A-code sort reorders a code list. A premium sort leaves the lists as they
		// were and reorders stockList alone. ADR sorts the whole codes list.
		switch (marketType) {
		case "AH":
			if (sortMethod.equals("getCode")) {
				ListSorter.getInstance().sortList(ahCodes, sortOrder);
			} else if (sortMethod.equals("getAStock")) {
				ListSorter.getInstance().sortList(aShareCodes, sortOrder);
			}
			break;
		case "ADR":
			ListSorter.getInstance().sortList(codes, sortOrder);
			break;
		case "DTDC":
			if (sortMethod.equals("getCode")) {
				ListSorter.getInstance().sortList(dtdcCodes, sortOrder);
			} else if (sortMethod.equals("getAStock")) {
				ListSorter.getInstance().sortList(aShareCodes, sortOrder);
			}
			break;
		default:
			break;
		}
		ListSorter.getInstance().sort(stockList, sortMethod, sortOrder);
		if (!marketType.equals("ADR")) {
			// AH and DTDC first fetch "RMB": its quote goes through setReturnData, which stores
			// rmbRate and then calls requestQuotes, so the row quotes are requested after the rate
			// is known.
			RequestApi.requestMktExchange(new RefreshContentLibFragment.QuoteResponseListener() {

				@Override
				public void errorResponse() {
					// Posting message 2 on error still hides the loading view and ends a
					// pull-to-refresh.
					mHandler.sendEmptyMessage(2);
				}

				@Override
				public void handleQuoteData(QuoteQueue queue) {
					int length = queue.size();
					if (length > 0) {
						for (QuoteStruct quote : queue.getQueue()) {
							String code = quote.getCode();
							Map<String, Object> map = quote.getFieldValueMap();
							// Quotes for codes outside this fragment's lists or resultMap are
							// dropped; message 2 is posted only if at least one model was updated.
							if (!TextUtils.isEmpty(code) && codes.contains(code)) {
								QuoteData model = (QuoteData) resultMap.get(code);
								if (model != null) {
									setReturnData(code, model, map);
									pendingUpdate = true;
								}
							}
						}
					}
					if (pendingUpdate) {
						pendingUpdate = false;
						mHandler.sendEmptyMessage(2);
					}
				}

				@Override
				public void handleTime(String[] time) {
					// Message 7859631 carries the time array to the tip-text branch of _refreshUI.
					mHandler.sendMessage(Message.obtain(mHandler, 7859631, time));
				}
			}, "RMB");
		} else {
			requestQuotes();
		}

	}

	@Override
	public void sendRequest(boolean isPullDwonRefresh) {
		// The pull-down flag is not used: every request re-sorts and re-fetches through
		// sendSortRequest.
		sendSortRequest();

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Refetches only when scrolling stops more than 10 rows away from the last refresh point,
		// e.g. lastFirstVisible 0 and now 15 refetches, now 8 does nothing.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& Math.abs(view.getFirstVisiblePosition() - lastFirstVisible) > 10) {
			lastFirstVisible = view.getFirstVisiblePosition();

			if (!marketType.equals("ADR")) {
				RequestApi.requestMktExchange(new RefreshContentLibFragment.QuoteResponseListener() {

					// Unlike sendSortRequest, an error here posts no message.
					@Override
					public void errorResponse() {

					}

					@Override
					public void handleQuoteData(QuoteQueue queue) {
						int length = queue.size();
						if (length > 0) {
							for (QuoteStruct quote : queue.getQueue()) {
								String code = quote.getCode();
								Map<String, Object> map = quote.getFieldValueMap();
								if (!TextUtils.isEmpty(code) && codes.contains(code)) {
									QuoteData model = (QuoteData) resultMap.get(code);
									if (model != null) {
										setReturnData(code, model, map);
										pendingUpdate = true;
									}
								}
							}
						}
						if (pendingUpdate) {
							pendingUpdate = false;
							mHandler.sendEmptyMessage(2);
						}
					}

					@Override
					public void handleTime(String[] time) {
						mHandler.sendMessage(Message.obtain(mHandler, 7859631, time));
					}
				}, "RMB");
			} else {
				requestQuotes();
			}

		}
	}

	@Override
	public void sendCurCodesData(final List<String> curCodes) {
		// The current codes are joined into one CSV string and sent together with marketType;
		// responses follow the same update path as above.
		String codeTest = QuoteHelper.convertToCsvString(curCodes);
		RequestApi.requestMarketSectorCurCodeList(new RefreshContentLibFragment.QuoteResponseListener() {

			@Override
			public void errorResponse() {
				mHandler.sendEmptyMessage(2);
			}

			@Override
			public void handleQuoteData(QuoteQueue queue) {
				int length = queue.size();
				if (length > 0) {
					for (QuoteStruct quote : queue.getQueue()) {
						String code = quote.getCode();
						Map<String, Object> map = quote.getFieldValueMap();
						if (!TextUtils.isEmpty(code) && codes.contains(code)) {
							QuoteData model = (QuoteData) resultMap.get(code);
							if (model != null) {
								setReturnData(code, model, map);
								pendingUpdate = true;
							}
						}
					}
				}
				if (pendingUpdate) {
					pendingUpdate = false;
					mHandler.sendEmptyMessage(2);
				}
			}

			@Override
			public void handleTime(String[] time) {
				mHandler.sendMessage(Message.obtain(mHandler, 7859631, time));
			}

		}, codeTest, marketType);

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// Posted on the handler, so the screen name for the current type is reported after the
			// visibility change returns.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					switch (marketType) {
					case "AH":
						AppUiHelper.setGAscreen("HKStock_Sector_AH");
						break;
					case "ADR":
						AppUiHelper.setGAscreen("HKStock_Sector_ADR");
						break;
					case "DTDC":
						AppUiHelper.setGAscreen("HKStock_Sector_DTDC");
						break;
					default:
						break;
					}
				}
			});
		}
	}

	@Override
	public void _refreshUI(Message msg) {
		switch (msg.what) {
		case UIREADY:
			// Message UIREADY resets the shared header views and restores the sort title before any
			// data arrives.
			BaseQuoteFragment.noDataView.setVisibility(View.VISIBLE);
			if (BaseQuoteFragment.layoutA != null) {
				BaseQuoteFragment.layoutA.setVisibility(View.GONE);
			}
			if (BaseQuoteFragment.layoutB != null) {
				BaseQuoteFragment.layoutB.setVisibility(View.GONE);
			}
			if (BaseQuoteFragment.layoutC != null) {
				BaseQuoteFragment.layoutC.setVisibility(View.GONE);
			}
			switch (marketType) {
			case "AH":
				sortNames = new String[] { "hcode", "a_code" };
				break;
			case "ADR":
				sortNames = new String[] { "hkCode" };
				break;
			case "DTDC":
				sortNames = new String[] { "hkdCode", "cnyCode" };
				break;
			default:
				break;
			}
			// Any sortMethod other than "getCode" selects the second sort name.
			if (sortMethod.equals("getCode")) {
				sortField = sortNames[0];
			} else {
				sortField = sortNames[1];
			}
			sortPopup.setSortFieldOrder(sortField, sortOrder);
			break;
		case 2:

			// Message 2 hides the loading view and ends a pull-to-refresh before rebuilding
			// premiums.
			setLoadingVisibility(false);
			if (isRefreshing) {
				isRefreshing = false;
				swipe.refreshFinish(0);
			}
			switch (marketType) {
			case "AH":
				// Each AH premium is recomputed from the H and A nominals and overwrites any
				// premium that setReturnData took from key 107.
				for (String hCode : ahCodes) {
					String aCode = MarketDataStore.getAShareCode(hCode);
					if (aCode != null) {
						QuoteData hQuoteData = (QuoteData) resultMap.get(hCode);
						QuoteData aQuoteData = (QuoteData) resultMap.get(aCode);
						if (ahCodes.contains(hCode)) {
							String premium = calcAhPremium(hQuoteData, aQuoteData);
							hQuoteData.setS_Premium(premium);
						} else {
							String premium = calcAhPremium(aQuoteData, hQuoteData);
							aQuoteData.setS_Premium(premium);
						}
					}
				}
				// The adapter gets both the map and the row list each time, so the order of rows
				// follows the latest sort of stockList.
				listAdapter.setData(resultMap);
				listAdapter.setList(stockList);
				listAdapter.notifyDataSetChanged();
				break;
			case "ADR":
				listAdapter.setData(resultMap);
				listAdapter.setList(stockList);
				listAdapter.notifyDataSetChanged();
				break;
			case "DTDC":
				// DTDC pairs come from getDTDCCode and use calcDtdcPremium; ADR rows keep the
				// premium set in setReturnData.
				for (String hCode : dtdcCodes) {
					String aCode = MarketDataStore.getDTDCCode(hCode);
					if (aCode != null) {
						QuoteData hQuoteData = (QuoteData) resultMap.get(hCode);
						QuoteData aQuoteData = (QuoteData) resultMap.get(aCode);
						if (dtdcCodes.contains(hCode)) {
							String premium = calcDtdcPremium(hQuoteData, aQuoteData);
							hQuoteData.setS_Premium(premium);
						} else {
							String premium = calcDtdcPremium(aQuoteData, hQuoteData);
							aQuoteData.setS_Premium(premium);
						}
					}
				}
				listAdapter.setData(resultMap);
				listAdapter.setList(stockList);
				listAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}

			break;
		case 7859631:
			String[] array = (String[]) msg.obj;
			// tipText is a shared static view and may be null, so it is checked before use.
			if (BaseQuoteFragment.tipText != null) {
				BaseQuoteFragment.tipText.setVisibility(View.VISIBLE);
				switch (marketType) {
				case "AH":
					// AH shows the latest refresh time from the array; ADR and DTDC show all
					// refresh times. Each text is a tip string, the time, a comma and a provider
					// remark.
					BaseQuoteFragment.tipText.setText(AppUtils.resources.getString(R.string.com_talrotia_tip_dl15)
							+ QuoteHelper.getLatestRefreshTime(array, "HK") + AppUtils.getComma()
							+ AppUtils.getString(R.string.remark_provided_by_talrotia));
					break;
				case "ADR":
				case "DTDC":
					BaseQuoteFragment.tipText.setText(AppUtils.resources.getString(R.string.com_talrotia_tip_dl15)
							+ QuoteHelper.getAllRefreshTime(array, "HK") + AppUtils.getComma()
							+ AppUtils.getString(R.string.remark_provided_by_talrotia));
					break;
				default:
					break;
				}
			}
			break;
		default:
			break;
		}
	}

	// requests the visible codes of the sorted list together with their paired listings
	private void requestQuotes() {
		// getTempListWithScreenCache picks codes near the visible rows from the sorted list.
		// otherCodes holds the paired code for each one, in the same order, and the two lists
		// start separate CodeRequestThreads.
		List<String> tempCodes = new ArrayList<String>();
		List<String> otherCodes = new ArrayList<String>();
		switch (marketType) {
		case "AH":
			if (sortMethod.equals("getCode")) {
				tempCodes = QuoteHelper.getTempListWithScreenCache(listView, ahCodes);
				for (String code : tempCodes) {
					otherCodes.add(MarketDataStore.getAHCode(code));
				}
				new BaseSortableFragment.CodeRequestThread(tempCodes).start();
				new BaseSortableFragment.CodeRequestThread(otherCodes).start();
			} else if (sortMethod.equals("getAStock")) {
				tempCodes = QuoteHelper.getTempListWithScreenCache(listView, aShareCodes);
				for (String code : tempCodes) {
					otherCodes.add(MarketDataStore.getAHCode(code));
				}
				new BaseSortableFragment.CodeRequestThread(tempCodes).start();
				new BaseSortableFragment.CodeRequestThread(otherCodes).start();
			}

			break;
		case "ADR":
			// ADR has no pairs, so only the codes near the screen are requested.
			tempCodes = QuoteHelper.getTempListWithScreenCache(listView, this.codes);
			new BaseSortableFragment.CodeRequestThread(tempCodes).start();
			break;
		case "DTDC":
			if (sortMethod.equals("getCode")) {
				tempCodes = QuoteHelper.getTempListWithScreenCache(listView, dtdcCodes);
				for (String code : tempCodes) {
					otherCodes.add(MarketDataStore.getDTDCCode(code));
				}
				new BaseSortableFragment.CodeRequestThread(tempCodes).start();
				new BaseSortableFragment.CodeRequestThread(otherCodes).start();
			} else if (sortMethod.equals("getAStock")) {
				tempCodes = QuoteHelper.getTempListWithScreenCache(listView, aShareCodes);
				for (String code : tempCodes) {
					otherCodes.add(MarketDataStore.getDTDCCode(code));
				}
				new BaseSortableFragment.CodeRequestThread(tempCodes).start();
				new BaseSortableFragment.CodeRequestThread(otherCodes).start();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void setReturnData(String symbol, QuoteData model, Map<String, Object> map) {
		// For "RMB", key 106 must hold a "|"; the text before the first "|" is parsed as the rate,
		// e.g. "0.9|x" gives 0.9. The visible quotes are then re-requested, so each rate update
		// refreshes the rows.
		if (symbol.equals("RMB") && map.containsKey("106") && map.get("106") != null
				&& map.get("106").toString().contains("|")) {
			double nominal = 0.0d;

			String value = map.get("106").toString();

			int timeIndex = value.indexOf("|");
			String[] sPackage = new String[] { value.substring(0, timeIndex), value.substring(timeIndex + 1) };
			nominal = StringUtil.parseDouble(sPackage[0]);
			if (symbol.equals("RMB")) {
				rmbRate = nominal;
				requestQuotes();
			}

		}
		boolean isAShare = false;
		// In AH, codes starting with "A." are formatted with 2 decimals for nominal and change,
		// and every other code with 3; previous close uses 3 in every case.
		if (marketType.equals("AH") && symbol.startsWith("A.")) {
			isAShare = true;
		}
		// The name is built from keys 2, 3 and 4 whenever any one of them is present.
		if (map.containsKey("2") || map.containsKey("3") || map.containsKey("4")) {
			String name = AppUtils.processCodeName(map.get("2"), map.get("3"), map.get("4"));
			model.setName(name);
		}

		int digit = 3;
		if (isAShare) {
			digit = 2;
		}

		if (map.containsKey("49")) {
			model.setPrvClose(StringUtil.formatStockNominal(map.get("49"), 3));
		}

		if (map.containsKey("34")) {
			model.setNominal(StringUtil.formatStockNominal(map.get("34"), digit));
		}

		if (map.containsKey("40")) {
			model.setChg(StringUtil.formateChg(map.get("40"), digit, true));
		}
		if (map.containsKey("36")) {
			model.setChgPercent(StringUtil.formatChgPer(map.get("36"), 2, true));
		}
		// Key 107 is cast to Double; a positive value gets a "+" prefix, and a null value stores
		// "".
		if (map.containsKey("107")) {
			String returnString = "";
			if (map.get("107") != null) {
				Double premNumber = (Double) map.get("107");
				if (premNumber > 0) {
					returnString = "+" + StringUtil.formatRoundNumber(map.get("107"), 3) + "%";
				} else {
					returnString = StringUtil.formatRoundNumber(map.get("107"), 3) + "%";
				}
			}
			model.setS_Premium(returnString);
		}
		if (map.containsKey("91")) {
			model.setAdrChgPercent(StringUtil.formatChgPer(map.get("91"), 3, true));
		}

		// Key 90 becomes the ADR previous close rounded to 3 places, or "" when null.
		if (map.containsKey("90")) {
			String returnString = "";
			if (map.get("90") != null) {
				returnString = StringUtil.formatRoundNumber(map.get("90"), 3);
			}

			model.setAdrPrvClose(returnString);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Returns "" if either quote is null, either nominal is empty, unparsed or zero, or the result
	 * is exactly zero. Example: H 8, A 10, rmbRate 0.9 gives (9 - 8) / 8 * 100 = 12.5, shown with
	 * "+" and rounded to 3 places.
	 */
	private String calcAhPremium(QuoteData hQuoteData, QuoteData aQuoteData) {
		String premium = "";
		if (hQuoteData != null && aQuoteData != null) {
			double hPrice = 0.0;
			double aPrice = 0.0;
			try {
				if (hQuoteData.getNominal() != null && !"".equals(hQuoteData.getNominal())) {
					hPrice = StringUtil.parseDouble(hQuoteData.getNominal());
				}
				if (aQuoteData.getNominal() != null && !"".equals(aQuoteData.getNominal())) {
					aPrice = StringUtil.parseDouble(aQuoteData.getNominal());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (hPrice != 0 && aPrice != 0d) {
				double rs = (aPrice * rmbRate - hPrice) / hPrice * 100;
				if (rs > 0) {
					premium = "+" + StringUtil.formatRoundNumber(rs, 3) + "%";
				} else if (rs < 0) {
					premium = StringUtil.formatRoundNumber(rs, 3) + "%";
				}
			}
		}
		return premium;
	}
	
	/**
	 * Uses the same formula and the same empty-string cases as calcAhPremium; the second argument
	 * is the A-side quote from the DTDC pair.
	 */
	private String calcDtdcPremium(QuoteData hQuoteData, QuoteData aQuoteData) {
		String premium = "";
		if (hQuoteData != null && aQuoteData != null) {
			double hPrice = 0.0;
			double aPrice = 0.0;
			try {
				if (hQuoteData.getNominal() != null && !"".equals(hQuoteData.getNominal())) {
					hPrice = StringUtil.parseDouble(hQuoteData.getNominal());
				}
				if (aQuoteData.getNominal() != null && !"".equals(aQuoteData.getNominal())) {
					aPrice = StringUtil.parseDouble(aQuoteData.getNominal());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (hPrice != 0 && aPrice != 0d) {
				double rs = (aPrice * rmbRate - hPrice) / hPrice * 100;
				if (rs > 0) {
					premium = "+" + StringUtil.formatRoundNumber(rs, 3) + "%";
				} else if (rs < 0) {
					premium = StringUtil.formatRoundNumber(rs, 3) + "%";
				}
			}
		}
		return premium;
	}
}
