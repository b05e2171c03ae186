/*
 * Shows one market-sector quote list and keeps quote subscriptions limited to the rows on screen.
 * The "type" argument (AH, DTDC or ADR) picks the sector. structList builds codes, rows and
 * resultMap from MarketDataStore. sendRequest sorts them and, for AH and DTDC, first requests the
 * RMB rate; the reply sets rmbRate and triggers loadSectorCodes, which diffs the visible codes
 * against the last subscription through updateMarketSubscriptions, while ADR updates
 * curVisibleCodes and starts the base class RefreshThread. Incoming fields are written into
 * QuoteData by setReturnData, and handleUI computes premiums and pushes resultMap and quoteItems
 * into the adapter.
 */
package app.market2;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.external.BaseLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.BaseIndexedSortableFragment;
import com.talrotia.library.mq.basefragments.BaseQuoteFragment;
import com.talrotia.library.mq.basefragments.IndexedSortableTitleFragment;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.library.storage.struct.QuoteStruct;

import adapter.PremiumListAdapter;
import app.marketdata.MarketDataStore;
import app.model.QuoteData;
import app.request.UsIndustryRequests;
import refresh.ScreenRefresher;
import sorting.ListSorter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketSectorFragment2 extends IndexedSortableTitleFragment{
	/**
	 * Rate parsed from the RMB quote in setReturnData; it stays 0 until that reply arrives, and
	 * calcAhPremium and calcDtdcPremium multiply the second price by it.
	 */
	private double rmbRate;
	private String sectorType = "";
	/**
	 * Row codes for the DTDC sector, taken trimmed from the keys of MarketDataStore.dtdcCodes;
	 * rebuilt by structList and sorted by sendSortRequest.
	 */
	private List<String> dtdcCodes = new ArrayList<String>();
	/**
	 * Row codes for the AH sector, from the keys of MarketDataStore.ahToAShare; handleUI walks
	 * them to fill in premiums.
	 */
	private List<String> ahCodes = new ArrayList<String>();
	private PremiumListAdapter sectorAdapter;
	private List<QuoteData> quoteItems = new ArrayList<QuoteData>();
	private View rootView;
	/**
	 * Name of the QuoteData getter handed to ListSorter.sort; loadSectorCodes and _refreshUI read
	 * it to tell a code sort ("getCode") from a paired-code sort ("getAStock").
	 */
	private String sortMethod = "getCode";
	/**
	 * Paired codes (map values) for AH and DTDC, used in place of the row codes when sorting by
	 * "getAStock".
	 */
	private List<String> aStockCodes = new ArrayList<String>();
	/**
	 * Holds only "RMB" after structList; requested in sendSortRequest and removed in
	 * removeRequest.
	 */
	private List<String> exchangeRateCodes = new ArrayList<String>();
	private List<String> previousCodes = new ArrayList<String>();
	/**
	 * What updateMarketSubscriptions last requested from its first list; previousCodes and
	 * tempCodes are scratch copies that each call overwrites.
	 */
	private List<String> subscribedCodes = new ArrayList<String>();
	private List<String> tempCodes = new ArrayList<String>();

	/**
	 * The same pair of lists for the second list passed to updateMarketSubscriptions.
	 */
	private List<String> previousAStockCodes = new ArrayList<String>();
	private List<String> subscribedAStockCodes = new ArrayList<String>();
	/**
	 * @see Fragment
	 * @param savedInstanceState current Activity state
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if(bundle != null){
			// When no arguments are set, sectorType stays "" and none of the sector branches
			// elsewhere match.
			sectorType = bundle.getString("type");
		}
	}
	/**
	 * Every request re-sorts and re-subscribes; isRequestInit is not used here.
	 */
	@Override
	public void sendRequest(boolean isRequestInit) {
		sendSortRequest();
	}
	
	
	/**
	 * Stores the "type" argument that onCreate reads into sectorType.
	 */
	public static final MarketSectorFragment2 newInstance(String type)
	{
		MarketSectorFragment2 f = new MarketSectorFragment2();
		Bundle bundle = new Bundle();
		bundle.putString("type",type);
		f.setArguments(bundle);
		return f;
	}
	
	/**
	 * @see Fragment
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.com_talrotia_market_sector_main,null);
		// code108 is chosen per sector before the list is built; any other type leaves it as it
		// was.
		if(sectorType.equals("DTDC")){
			code108 = new String[]{"40"};
		}else if(sectorType.equals("AH")){
			code108 = new String[]{"4"};
		}else if(sectorType.equals("ADR")){
			code108 = new String[]{"9"};
		}
		paused = false;
		initListView(rootView);
		// Message UIREADY is handled in _refreshUI, which hides the header and footer and picks the
		// sort field.
		mHandler.sendEmptyMessage(UIREADY);
		return createView(rootView);
	}
	
	private void initListView(View rootView) {
		listView = (MyListViewItemNoMove)rootView.findViewById(R.id.list);
		sectorAdapter = new PremiumListAdapter(sectorType);
		listView.setAdapter(sectorAdapter);
		initPullToRefresh(rootView);
		if(swipe.getPullable())
			setSwipeToListView(swipe);
		listView.setOnScrollListener(this);
		titleViewIds = new int[]{};
		// Index 0 of sortNames is the code sort and index 1, where present, the paired-code sort;
		// _refreshUI relies on this order.
		switch (sectorType) {
		case "AH":
			sortNames = new String[]{"hcode","a_code"};
			break;
		case "ADR":
			sortNames = new String[]{"hkCode"};
			break;
		case "DTDC":
			sortNames = new String[]{"hkdCode","cnyCode"};
			break;
		}
		findTitleAndSetClick(rootView);
		// Lists start in order "A", which is passed to ListSorter as is.
		sortOrder = "A";
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Flinging or dragging sets AppUtils.isQuoteReady. Only when scrolling stops is it
		// cleared, the screen refreshed and the subscriptions moved to the rows now visible.
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			AppUtils.isQuoteReady = true;
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			AppUtils.isQuoteReady = true;
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			AppUtils.isQuoteReady = false;
			ScreenRefresher.refreshScreen();
			break;
		}
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			loadSectorCodes();
		}
	}
	
	/**
	 * For AH and DTDC, QuoteHelper takes the visible slice of whichever list matches sortMethod,
	 * and each entry is mapped through MarketDataStore.getAHCode or getDTDCCode. For example,
	 * sorting AH by "getAStock" with visible [x, y] calls updateMarketSubscriptions([x, y],
	 * [getAHCode(x), getAHCode(y)]). With "getS_Premium" neither branch runs and subscriptions
	 * stay unchanged.
	 */
	private void loadSectorCodes() {
		List<String> list = new ArrayList<String>();
		List<String> tempList = new ArrayList<String>();
		switch (sectorType) {
		case "AH":
			if (sortMethod.equals("getCode")) {
				tempList = QuoteHelper.getTempListWithCache(listView, ahCodes);
				for (String string : tempList) {
					list.add(MarketDataStore.getAHCode(string));
				}
				updateMarketSubscriptions(list, tempList);
			}else if (sortMethod.equals("getAStock")) {
				tempList = QuoteHelper.getTempListWithCache(listView,aStockCodes);
				for (String string : tempList) {
					list.add(MarketDataStore.getAHCode(string));
				}
				updateMarketSubscriptions(tempList, list);
			}
			break;
			
		case "DTDC":
			if (sortMethod.equals("getCode")) {
				tempList = QuoteHelper.getTempListWithCache(listView,dtdcCodes);
				for (String string : tempList) {
					list.add(MarketDataStore.getDTDCCode(string));
				}
				updateMarketSubscriptions(list, tempList);
			}else if (sortMethod.equals("getAStock")) {
				tempList = QuoteHelper.getTempListWithCache(listView,aStockCodes);
				for (String string : tempList) {
					list.add(MarketDataStore.getDTDCCode(string));
				}
				updateMarketSubscriptions(tempList, list);
			}
			break;
		case "ADR":
			// The previous visible codes are kept in oldVisibleCodes before curVisibleCodes is
			// replaced, and then the base class RefreshThread is started.
			oldVisibleCodes.addAll(curVisibleCodes);
			curVisibleCodes.clear();
			curVisibleCodes = QuoteHelper.getTempListWithCache(listView, codes);
			new BaseIndexedSortableFragment.RefreshThread().start();
	}
	}
	/**
	 * For AH and DTDC, each row code is paired via MarketDataStore and its premium is computed
	 * from both entries in resultMap. Codes with no pair keep whatever premium setReturnData gave
	 * them. All sectors then hand resultMap and quoteItems to the adapter and redraw.
	 */
	@Override
	public void handleUI(HashMap<String, Object> msg) {
		switch (sectorType) {
			case "AH":
				for (String aCode : ahCodes) {
					String hCode = MarketDataStore.getAShareCode(aCode);
					if (hCode != null) {
						QuoteData ahData = (QuoteData) resultMap.get(aCode);
						QuoteData hData = (QuoteData) resultMap.get(hCode);
						if (ahCodes.contains(aCode)) {
							// The premium is stored on the row's own entry; if either entry lacks
							// a usable price, calcAhPremium returns "".
							ahData.setS_Premium(calcAhPremium(ahData,hData));
						}else {
							hData.setS_Premium(calcAhPremium(hData,ahData));
						}
					}
		}
			sectorAdapter.setData(resultMap);
			sectorAdapter.setList(quoteItems);
			sectorAdapter.notifyDataSetChanged();
			break;
		case "DTDC":
			for (String mianlCode : dtdcCodes) {
				String cndCode = MarketDataStore.getDTDCCode(mianlCode);
				if (cndCode != null) {
					QuoteData mianlData = (QuoteData) resultMap.get(mianlCode);
					QuoteData cndData = (QuoteData) resultMap.get(cndCode);
					if (dtdcCodes.contains(mianlCode)) {
						mianlData.setS_Premium(calcDtdcPremium(mianlData,cndData));
					}else {
						cndData.setS_Premium(calcDtdcPremium(cndData,mianlData));
					}
				}
			}
			sectorAdapter.setData(resultMap);
			sectorAdapter.setList(quoteItems);
			sectorAdapter.notifyDataSetChanged();
			break;
		case "ADR":
			sectorAdapter.setData(resultMap);
			sectorAdapter.setList(quoteItems);
			sectorAdapter.notifyDataSetChanged();
			break;
		}
	
	}
	
	// premium of the second price, converted at the RMB rate, over the first price
	private String calcAhPremium(QuoteData mainData,QuoteData cndData) {
		String aPrem = "";
		if (mainData == null || cndData == null) {
			return aPrem;
		}
		
		double mainPrice = 0;
		double cndPrice = 0;
		// Any exception while parsing prints its stack trace and yields "".
		try {
			if(mainData != null){
				if(mainData.getNominal() != null && !"".equals(mainData.getNominal()))
				mainPrice = StringUtil.parseDouble(mainData.getNominal());
				else 
				mainPrice = 0;
			}
			if(cndData != null){
				if(cndData.getNominal() != null && !"".equals(cndData.getNominal()))
				cndPrice = StringUtil.parseDouble(cndData.getNominal());
				else 
				cndPrice = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return aPrem;
		}
		double hPremium = 0;
		// A zero price, including one from a missing or empty nominal, gives "" instead of
		// dividing by zero.
		if (mainPrice == 0 || cndPrice == 0) {
			return aPrem;
		}else {
			// Example: mainPrice 10, cndPrice 12 and rmbRate 0.9 give (10.8 - 10) / 10 * 100 = 8,
			// shown as "+" plus formatRoundNumber(8, 3) plus "%". A result of exactly 0 leaves "".
			hPremium = (cndPrice * rmbRate- mainPrice) / mainPrice * 100;
		}
		if (hPremium > 0) {
			aPrem = "+"+StringUtil.formatRoundNumber(hPremium, 3)+"%";
		}else if (hPremium < 0) {
			aPrem = StringUtil.formatRoundNumber(hPremium, 3) + "%";
		}
		return aPrem;
	}
	
	/**
	 * Same checks and formula as calcAhPremium, used for DTDC rows.
	 */
	private String calcDtdcPremium(QuoteData mainData,QuoteData cndData) {
		String aPrem = "";
		if (mainData == null || cndData == null) {
			return aPrem;
		}
		
		double mainPrice = 0;
		double cndPrice = 0;
		try {
			if(mainData != null){
				if(mainData.getNominal() != null && !"".equals(mainData.getNominal()))
				mainPrice = StringUtil.parseDouble(mainData.getNominal());
				else 
				mainPrice = 0;
			}
			if(cndData != null){
				if(cndData.getNominal() != null && !"".equals(cndData.getNominal()))
				cndPrice = StringUtil.parseDouble(cndData.getNominal());
				else 
				cndPrice = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return aPrem;
		}
		double hPremium = 0;
		if (mainPrice == 0 || cndPrice == 0) {
			return aPrem;
		}else {
			hPremium = (cndPrice * rmbRate- mainPrice) / mainPrice * 100;
		}
		if (hPremium > 0) {
			aPrem = "+"+StringUtil.formatRoundNumber(hPremium, 3)+"%";
		}else if (hPremium < 0) {
			aPrem = StringUtil.formatRoundNumber(hPremium, 3) + "%";
		}
		return aPrem;
	}
	/**
	 * On UIREADY, sent from onCreateView, this hides the shared header and footer, rebuilds
	 * sortNames and picks sortField from sortMethod: index 0 for "getCode", otherwise index 1 when
	 * present. ADR has a single name, so a non-code sort keeps its previous sortField.
	 */
	@Override
	public void _refreshUI(Message msg) {
		super._refreshUI(msg); 
		switch (msg.what) {
		case UIREADY:
			if(BaseQuoteFragment.headerLayout != null)
			BaseQuoteFragment.headerLayout.setVisibility(View.GONE);
			switch (sectorType) {
			case "AH":
				sortNames = new String[]{"hcode","a_code"};
				break;
			case "ADR":
				sortNames = new String[]{"hkCode"};
				break;
			case "DTDC":
				sortNames = new String[]{"hkdCode","cnyCode"};
				break;
			}
			if (sortMethod.equals("getCode")) {
				sortField = sortNames[0];
			}else if (sortNames.length > 1) {
				sortField = sortNames[1];
			}

			sortPopup.setSortFieldOrder(sortField, sortOrder);
			// The parent's refresh view is hidden only when SettingLibHelper.updateType is
			// non-zero and both the parent and its refresh view exist.
			if (SettingLibHelper.updateType != 0) {
				BaseLibFragment fragment = ((BaseFragment)getParentFragment());
				if (fragment != null) {
					if(((BaseFragment)fragment).refresh != null)
						((BaseFragment)fragment).refresh.setVisibility(View.GONE);
				}
			}
			if(BaseQuoteFragment.footerLayout != null)
			BaseQuoteFragment.footerLayout.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void handleQuoteStruct(QuoteStruct struct, HashMap<String, Object> map) {
		super.handleQuoteStruct(struct, map);
		String code = struct.getCode();
		Map<String, Object> fieldValueMap = struct.getFieldValueMap();
		// Only the RMB quote is handled here. A fresh QuoteData lets setReturnData's RMB branch
		// read the rate, and isNeedRefresh is set.
		if (code != null && !"".equals(code) && code.equals("RMB")) {
			setReturnData(code, new QuoteData("RMB"), fieldValueMap);
			isNeedRefresh = true;
		}
	}
	
	@Override
	public void setReturnData(String code, QuoteData quoteData,Map<String, Object> code_data_map) {
		boolean isCnd = false;
		if(code.equals("RMB")){
			// Field "106" is split at the first "|" and the part before it becomes rmbRate, and
			// then loadSectorCodes re-subscribes the visible rows. A value without "|" leaves
			// rmbRate unchanged.
			if (code_data_map.containsKey("106")) {
				Object obj = code_data_map.get("106");
				if (obj != null && obj.toString().contains("|")) {
					int index = obj.toString().indexOf("|");
					double cnd = StringUtil.parseDouble(new String[] { obj.toString().substring(0, index), obj.toString().substring(index + 1) }[0]);
					if(code.equals("RMB"))
					{	rmbRate = cnd;
						loadSectorCodes();
					}
					if (code.equals("USD")) {
					}
				}
			}
		}
		
		if (sectorType.equals("AH") && code.startsWith("A.")) {//A股价格精确到两位小数
			isCnd = true;
		}
		
		//fields is same for CND & HKD
		if (code_data_map.containsKey("2") || code_data_map.containsKey("3") || code_data_map.containsKey("4"))
			quoteData.setName (AppUtils.processCodeName(code_data_map.get("2"), code_data_map.get("3"), code_data_map.get("4")));
		if (code_data_map.containsKey("49"))
			quoteData.setPrvClose(StringUtil.formatStockNominal(code_data_map.get("49"), 3));
		// Each field is written only when its key is present, so a partial update leaves the other
		// values in quoteData untouched.
		if (code_data_map.containsKey("34"))
			quoteData.setNominal(StringUtil.formatStockNominal(code_data_map.get("34"), isCnd? 2:3));
		if (code_data_map.containsKey("40"))
			quoteData.setChg(StringUtil.formateChg(code_data_map.get("40"), 2, true));
		if (code_data_map.containsKey("36"))
			quoteData.setChgPercent(StringUtil.formatChgPer(code_data_map.get("36"), 2, true));
		
		// A non-null "107" must be a Double. A positive value gets a leading "+", zero or a
		// negative value gets none, and null sets the premium to "".
		if (code_data_map.containsKey("107"))
			quoteData.setS_Premium(code_data_map.get("107") == null? "":((Double)code_data_map.get("107"))> 0 ? "+"+StringUtil.formatRoundNumber(code_data_map.get("107"), 3)+"%" : StringUtil.formatRoundNumber(code_data_map.get("107"), 3)+"%");
		if (code_data_map.containsKey("91"))
			quoteData.setAdrChgPercent(StringUtil.formatChgPer(code_data_map.get("91"), 2, true));
		if (code_data_map.containsKey("90"))
			quoteData.setAdrPrvClose(code_data_map.get("90") !=null? StringUtil.formatRoundNumber(code_data_map.get("90"), 3) :"");
	}

	/**
	 * Both subscription calls go to UsIndustryRequests together with sectorType.
	 */
	@Override 
	public void removeCurQuoteRequestTcp(List<String> codes) {
		UsIndustryRequests.removeMarketSector(codes,sectorType);
	
	}

	@Override
	public void sendCurQuoteRequestTcp(List<String> codes) {
		UsIndustryRequests.requestMarketSector(codes,sectorType);
	
	}

	/**
	 * Clears fieldList, the code lists, quoteItems, resultMap and codes, then rebuilds them from
	 * MarketDataStore. For AH, each map key becomes a row in codes, ahCodes and quoteItems, with
	 * its value attached via setAStock. The value goes into codes, aStockCodes and resultMap but
	 * gets no row. DTDC has the same shape with dtdcCodes, and ADR makes one row per code from
	 * getADRList.
	 */
	@Override
	public void structList() {
		fieldList.clear();
		exchangeRateCodes.clear();
		ahCodes.clear();
		dtdcCodes.clear();
		aStockCodes.clear();
		exchangeRateCodes.add("RMB");
		if (quoteItems != null || quoteItems.size() != 0) {
			quoteItems.clear();
		}
		if (resultMap != null || resultMap.size() != 0) {
			resultMap.clear();
		}
		if (codes != null || codes.size() != 0) {
			codes.clear();
		}
		switch (sectorType) {
		case "AH":
			// Blank keys and blank values are skipped separately, so a pair with an empty value
			// still yields a row with no partner.
			for(Map.Entry<String, String> entry : MarketDataStore.ahToAShare.entrySet()){
				String hCode = entry.getKey().toString().trim();
				String aCode = entry.getValue().toString().trim();
				QuoteData hData,aData;
				if (hCode != null && !"".equals(hCode)) {
					codes.add(hCode);
					ahCodes.add(hCode);
					hData = new QuoteData(hCode);
					quoteItems.add(hData);
					if (aCode != null && !"".equals(aCode)) {
						hData.setAStock(aCode);
					}
					resultMap.put(hCode, hData);
				}
				if (aCode != null && !"".equals(aCode)) {
					codes.add(aCode);
					aStockCodes.add(aCode);
					aData = new QuoteData(aCode);
					resultMap.put(aCode, aData);
				}
			}
			break;
		case "DTDC":
			for(Map.Entry<String, String> entry : MarketDataStore.dtdcCodes.entrySet()){
				String cndCode = entry.getKey().toString();
				String hkCode = entry.getValue().toString();
				QuoteData cndData,hkData;
				if (cndCode != null && !"".equals(cndCode)) {
					dtdcCodes.add(cndCode.trim());
					codes.add(cndCode.trim());
					hkData = new QuoteData(cndCode);
					if (hkCode != null && !"".equals(hkCode)) {
						hkData.setAStock(hkCode);
					}
					quoteItems.add(hkData);
					resultMap.put(cndCode, hkData);
				}
				if (hkCode != null && !"".equals(hkCode)) {
					aStockCodes.add(hkCode.trim());
					codes.add(hkCode.trim());
					cndData = new QuoteData(hkCode);
					resultMap.put(hkCode, cndData);	
				}
			}
			break;
		case "ADR":
			String[] adrList=MarketDataStore.getADRList();
			for(String code:adrList){
				codes.add(code);
				QuoteData adrData = new QuoteData(code);
				quoteItems.add(adrData);
				resultMap.put(code, adrData);
			}
			break;
		}
	}

	/**
	 * Drops the RMB subscription and every code this fragment subscribed. Both the subscribed and
	 * previous lists are cleared, so the next loadSectorCodes requests all visible codes afresh.
	 */
	@Override
	public void removeRequest() {
		super.removeRequest();
		UsIndustryRequests.removeExchangeRate(exchangeRateCodes);
		if (sectorType.equals("ADR")) {
			if (curVisibleCodes.size() > 0) {
				UsIndustryRequests.removeMarketSector(curVisibleCodes,sectorType);
				curVisibleCodes.clear();
				oldVisibleCodes.clear();
			}
		}else {
			if (subscribedCodes.size() > 0) {
				UsIndustryRequests.removeMarketSector(subscribedCodes, sectorType);
				subscribedCodes.clear();
				previousCodes.clear();
			}
			if (subscribedAStockCodes.size() > 0) {
				UsIndustryRequests.removeMarketSector(subscribedAStockCodes, sectorType);
				subscribedAStockCodes.clear();
				previousAStockCodes.clear();
			}
		}
	
	}
	
	// Compares the visible codes with the last request, removes the dropped ones and requests the new ones
	private void updateMarketSubscriptions(List<String> mainList, List<String> cndList) {
		// Example: subscribedCodes [A, B] and mainList [B, C] leave previousCodes [A] to remove
		// and [C] to request, and subscribedCodes becomes [B, C]. The second half does the same
		// for cndList, which removeAll changes in place.
		previousCodes.clear();
		previousCodes.addAll(subscribedCodes);
		previousAStockCodes.clear();
		previousAStockCodes.addAll(subscribedAStockCodes);
		List<String> tempList = new ArrayList<String>(mainList);
		tempCodes = new ArrayList<String>(tempList);
		tempList.removeAll(previousCodes);
		previousCodes.removeAll(this.tempCodes);
		subscribedCodes = new ArrayList<String>(tempList);
		if (previousCodes.size() > 0) {
			UsIndustryRequests.removeMarketSector(previousCodes,sectorType);
		}
		if (subscribedCodes.size() > 0) {
			UsIndustryRequests.requestMarketSector(subscribedCodes,sectorType);
		}
		// The full current list, not just the additions, is kept for the next diff.
		subscribedCodes = new ArrayList<String>(tempCodes);
		
		tempCodes = new ArrayList<String>(cndList);
		cndList.removeAll(previousAStockCodes);
		previousAStockCodes.removeAll(tempCodes);
		subscribedAStockCodes = new ArrayList<String>(cndList);
		if (previousAStockCodes.size() > 0) {
			UsIndustryRequests.removeMarketSector(previousAStockCodes,sectorType);
		}
		if (subscribedAStockCodes.size() > 0) {
			UsIndustryRequests.requestMarketSector(subscribedAStockCodes,sectorType);
		}
		subscribedAStockCodes = new ArrayList<String>(tempCodes);
	}
	
	/**
	 * @see Fragment
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// When the page becomes visible, a per-sector screen name is posted to
			// AppUiHelper.setGAscreen; other types report nothing.
			mHandler.post(new Runnable() {
				public void run() {
					switch (sectorType) {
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
	
	/**
	 * Maps sortField to a getter name in sortMethod; an unlisted field keeps the previous
	 * sortMethod. It then sorts the code list that loadSectorCodes reads, along with quoteItems.
	 * For AH and DTDC it requests the RMB rate, whose reply in setReturnData runs loadSectorCodes;
	 * ADR loads at once.
	 */
	public void sendSortRequest() {
		switch (sortField) {
		case "cnyCode":
			sortMethod = "getAStock";//rmb
			break;
		case "hkCode":
			sortMethod = "getCode";
			break;
		case "adrPrem":
			sortMethod = "getS_Premium";
			break;
		case "ahPrem":
			sortMethod = "getS_Premium";
			break;
		case "cnyPrem":
			sortMethod = "getS_Premium";
			break;
		case "hkdCode":
			sortMethod = "getCode";
			break;
		case "a_code":
			sortMethod = "getAStock";
			break;
		case "hcode":
			sortMethod = "getCode";
			break;
		}
		
		switch (sectorType) {
		case "AH":
			if (sortMethod.equals("getCode")) {
				ListSorter.getInstance().sortList(ahCodes, sortOrder);
			}else if (sortMethod.equals("getAStock")) {
				ListSorter.getInstance().sortList(aStockCodes, sortOrder);
			}
			break;
		case "DTDC":
			if (sortMethod.equals("getCode")) {
				ListSorter.getInstance().sortList(dtdcCodes, sortOrder);
			}else if (sortMethod.equals("getAStock")) {
				ListSorter.getInstance().sortList(aStockCodes, sortOrder);
			}
			break;
		case "ADR":
			ListSorter.getInstance().sortList(codes, sortOrder);
			break;
		}
		// quoteItems, the adapter's row list, is sorted with the getter named in sortMethod.
		ListSorter.getInstance().sort(quoteItems, this.sortMethod, sortOrder);
		if (!sectorType.equals("ADR")) {
			UsIndustryRequests.requestExchangeRate(exchangeRateCodes);
		}else {
			loadSectorCodes();
		}
	}
}
