/*
 * Shows one group of market indexes: local, China or global, picked by the "type" argument.
 * structList loads that group's entries from MarketDataStore and turns them into the shared codes
 * list and one IndexQuote row per code in itemsByCode. It then posts UIREADY, which sets the
 * parent's bars and gives codes to the adapter. sendRequest and sendCurQuoteRequestTcp ask for
 * quotes by streaming or HTTP. handleQuoteStruct writes the arriving fields into the matching row,
 * and message 2 or handleUI redraws the list.
 */
package app.market2;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseIndexedSortableFragment;
import com.talrotia.library.mq.basefragments.ContentHostFragment;
import com.talrotia.library.mq.basefragments.QuoteContainerFragment;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.library.storage.struct.QuoteStruct;
import adapter.IndexListAdapter;
import app.index.model.IndexEntry;
import quote.IndexQuote;
import app.marketdata.MarketDataStore;
import app.market.data.UpDownCount;
import app.model.QuoteData;
import app.request.RequestApi;
import app.request.UsIndustryRequests;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketIndexFragment extends BaseIndexedSortableFragment{
	
	/**
	 * Rows are added only by buildCodeList, and handleQuoteStruct updates only codes that already
	 * have an entry here; the same map is given to the adapter.
	 */
	private HashMap<String,IndexQuote> itemsByCode = new HashMap<String,IndexQuote>(); // 用code来快速获取到走势列表项的值
	/**
	 * Left empty when no arguments were set; then none of the per-type branches below run.
	 */
	private String indexType="";//LocalIndex, ChinaIndex, GlobalIndex
	
	List<IndexEntry> indexJsonList = new ArrayList<IndexEntry>();
	
	/**
	 * Skips null or blank codes and keeps only the first entry of a repeated code, so entries [A,
	 * "", A, B] give [A, B]. A code already in the map gets a fresh IndexQuote, so its old values
	 * are dropped until new quotes arrive.
	 */
	private List<String> buildCodeList(List<IndexEntry> list) {
		// When called from structList, codes has just been cleared, so this copy starts empty.
		List<String> codeList = new ArrayList<String>(codes);
		if (list != null && list.size() > 0) {
			for (IndexEntry json : list) {
				String code = json.getCode();
				if (code != null && !code.trim().equals("") && !codeList.contains(code)) {
					IndexQuote quote = new IndexQuote();
					quote.setCode(code);
					quote.setName(json.getName());

					codeList.add(code);
					itemsByCode.put(code, quote);
				}
			}
		}
		return codeList;
	}
	
	private void initListView(View panelH) {
		//创建列表的adapter
		indexListView = (MyListViewItemNoMove) panelH.findViewById(R.id.list);
		// The adapter reads row values from itemsByCode by code.
		IndexListAdapter adapter = new IndexListAdapter(indexType,listSource,itemsByCode);
		listAdapter = adapter;
		indexListView.setAdapter(adapter);
		initPullToRefresh(panelH) ;
		// The swipe gesture is attached to the list only when the refresh layout is pullable.
		if(swipe.getPullable()) {
			setSwipeToListView(swipe);
		}
		indexListView.setOnScrollListener(this);
	}

	/**
	 * Only keys present in the map are copied, so a partial update leaves the other fields as they
	 * were. A key present with a null value sets nominal, high, low, turnover or close to an empty
	 * string. All values are formatted to 2 decimals.
	 */
	private void fillQuoteFields( IndexQuote iqi, Map<String, Object> quoteMap) {
		if (quoteMap.containsKey("40")) {
			iqi.setChange(StringUtil.formateChg(quoteMap.get("40"), 2, true));
		}
		if (quoteMap.containsKey("36")) {
			iqi.setPerChg(StringUtil.formatChgPer(
					quoteMap.get("36"), 2, true));
		}
		if (quoteMap.containsKey("92")) {
			// The value under "92" must already be an UpDownCount.
			iqi.setPriceUpDownStruct((UpDownCount)quoteMap.get("92"));
		}
		if (quoteMap.containsKey("34")) {
			iqi.setNominal(quoteMap.get("34") == null ? "" : StringUtil.formatRoundNumber(quoteMap.get("34"),
									2, false));
		}
		if (quoteMap.containsKey("41")) {
			iqi.setHigh(quoteMap.get("41") == null ? "" : StringUtil.formatRoundNumber(quoteMap.get("41"),
									2, false));
		}
		if (quoteMap.containsKey("42")) {
			iqi.setLow(quoteMap.get("42")==null?"":StringUtil.formatRoundNumber(quoteMap.get("42"), 2, false));
		}
		if (quoteMap.containsKey("37")) {
			// The turnover value must be a Long for this cast.
			iqi.setTurnover(quoteMap.get("37")==null?"":StringUtil.format2KBMIncludeLan((Long) quoteMap.get("37"), 2));
		}
		if (quoteMap.containsKey("49")) {
			iqi.setClose(quoteMap.get("49")==null?"":StringUtil.formatRoundNumber(quoteMap.get("49"), 2, false));
		}

	}

	/**
	 * Quotes for a blank code or a code with no row are ignored. This only marks isNeedRefresh and
	 * does not redraw the list here.
	 */
	@Override
	public void handleQuoteStruct(QuoteStruct data,
			HashMap<String, Object> returnHashes) {
		String code=data.getCode();
		Map<String,Object> quoteMap=data.getFieldValueMap();
		
		if (code != null && !"".equals(code)) {
			if(itemsByCode.containsKey(code)) {
				IndexQuote iqi = itemsByCode.get(code); 
				if(iqi!=null) {
						fillQuoteFields(iqi, quoteMap);
						isNeedRefresh=true;
				}
			}
		}
	}

    public static final MarketIndexFragment newInstance(String type) {
        MarketIndexFragment fragment = new MarketIndexFragment(); 
        Bundle bundle = new Bundle ();
        // onCreate reads the type back under the same "type" key.
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment ;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();  
        if(bundle !=null){  
        	indexType = bundle.getString("type");
        }  
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View panelH = inflater.inflate(R.layout.com_talrotia_market_index_main, null);
		code108= new String[]{"indexJson"};
		initListView(panelH);
		// Also used as the group parameter of the small-chart requests in sendCurQuoteRequestTcp.
		sortRequestUrl=RequestCommand.groupIdParam + "=rt&type=index";
		return createView(panelH);
    }
	
	@Override
	public void _refreshUI(Message msg) {
		super._refreshUI(msg);
		switch(msg.what) {
		
		case UIREADY:
			// UIREADY is ignored while hidden or when there is no parent fragment.
			if (!isVisible) return;
			ContentHostFragment ContentHostFrag = (ContentHostFragment)getParentFragment();
		     if(ContentHostFrag==null)return;
			QuoteContainerFragment.headerBar.setVisibility(View.GONE);
			// The mode button shows only for the local indexes.
			if(indexType.equals("LocalIndex")) {
				ContentHostFrag.modeButton.setVisibility(View.VISIBLE);
				
			}else if (indexType.equals("ChinaIndex")) {
				ContentHostFrag.modeButton.setVisibility(View.GONE);
			}else if(indexType.equals("GlobalIndex")){
				ContentHostFrag.modeButton.setVisibility(View.GONE);
			}

			listAdapter.setList(codes);
			// Any update type other than 0 hides the parent's refresh control.
			if(SettingLibHelper.updateType != 0){
				if (ContentHostFrag.refresh != null)
					ContentHostFrag.refresh.setVisibility(View.GONE);
			}
			if(QuoteContainerFragment.remarkBar!=null) {
	        	  // The global group shows the trading tip text. The other groups show the bar
	        	  // with the parent's remark view and hide the tip text.
	        	  if(indexType.equals("GlobalIndex")){
	        		  QuoteContainerFragment.remarkBar.setVisibility(View.VISIBLE);
						QuoteContainerFragment.remarkText.setVisibility(View.VISIBLE);
						QuoteContainerFragment.remarkText.setText(AppUtils.getString(R.string.com_talrotia_tip_market_indexes_global_trade));
	        	  }else{
	        		  QuoteContainerFragment.remarkBar.setVisibility(View.VISIBLE); 
	        		  if(ContentHostFrag.remarkView!=null)ContentHostFrag.remarkView.setVisibility(View.VISIBLE);
	        		  if(QuoteContainerFragment.remarkText!=null)QuoteContainerFragment.remarkText.setVisibility(View.GONE);
	        	  }
			}
			if(QuoteContainerFragment.remarkExtra!=null)QuoteContainerFragment.remarkExtra.setVisibility(View.GONE);
			break;
		// Message 2 redraws the rows from their current values.
		case 2:
			listAdapter.notifyDataSetChanged();
			break;
		}
		
		}
	
	/**
	 * Index rows are filled through handleQuoteStruct, not here.
	 */
	public void setReturnData(String code, QuoteData quote, Map<String, Object> returnHashes) {
	}
	
	/*
	 *  向服务器发送Tcp code 列表的请求
	 */
	@Override
	public void sendCurQuoteRequestTcp(List<String> codeList) {
		super.sendCurQuoteRequestTcp(codeList);
		// Only the HK indexes stream; the other indexes, and all of them without streaming, are
		// asked by HTTP, and the reply (handleQuoteData) fills the rows and hides the loading view.
		if (isLocalIndex && ConfigurationUtils.isHkQuoteTypeSs()) {
			UsIndustryRequests.requestMarketIndex( codeList);
		} else {
			RequestApi.requestMarketIndex(quoteListener, QuoteHelper.convertToCsvString(codeList), indexType);
		}
		// In the chart view mode the HK index rows show their small charts, asked in the index group.
		if (isLocalIndex && staticChartEnabled && !AppUtils.isIndex60DLwithNonStreaming()) {
			// One chart request per code, and each listener is bound to its own code.
			for (String code : codeList) {
				RequestCommand.send4StaticChart(new ChartResponseListener(code), new ChartErrorListener(code), chartTag, code, sortRequestUrl, chartOption, chartStyle);
			}
		}
	}
	
	/*
	 *  向服务器请求删除tcpcode 列表
	 */
	@Override
	public void removeCurQuoteRequestTcp(List<String> codeList) {
		super.removeCurQuoteRequestTcp(codeList);
		// The streaming removal goes through the same call for every index type.
		UsIndustryRequests.removeMarketIndex( codeList);
	}

	/*
	 * 取消所有請求
	 */
	@Override
	public void removeRequest() {
		super.removeRequest();
		RequestCommand.removeQuoteRequestTcp(requestedCodes, fieldList);
		// Clearing the list lets a later request start with no codes recorded as requested.
		requestedCodes.clear();

	}
	
	@Override
	public void sendRequest(boolean isAutoUpdate) {
		// isLocalIndex is set again on each request; with an empty type it keeps its previous
		// value.
		if (indexType.equals("LocalIndex")) {
			isLocalIndex=true;
		} else if (indexType.equals("ChinaIndex")) {
			isLocalIndex=false;
        }else if(indexType.equals("GlobalIndex")){
        	isLocalIndex = false;
        }
		// With no codes, only the loading view is hidden; otherwise the on-screen rows are cached
		// and a SortTask starts.
		if(codes.size()==0){
			setLoadingVisibility(false);
		}else{	
			viewCache.clear();
			viewCache=QuoteHelper.getTempListWithCache(indexListView,codes);
			new SortTask().start();
		}
		// Sent in both cases, so the list is redrawn either way.
		mHandler.sendEmptyMessage(2);
	}
	
	@Override
	public void structList() {
		super.structList();
		if ("LocalIndex".equals(indexType)) {
			indexJsonList = MarketDataStore.getLocalIndexJsonList();
		} else if ("ChinaIndex".equals(indexType)) {
			indexJsonList = MarketDataStore.getChinaIndexJsonList();
		} else if ("GlobalIndex".equals(indexType)) {
			indexJsonList = MarketDataStore.getGlobalIndexJsonList();

		}
		// A store that returns null gives an empty list and so no codes.
		if (indexJsonList == null) {
			indexJsonList = new ArrayList<>();
		}
		codes.clear();
		codes.addAll(buildCodeList(indexJsonList));
		// For the global group with index list setting 0, the excluded codes leave codes but keep
		// their rows in itemsByCode.
		if ("GlobalIndex".equals(indexType) && ConfigurationUtils.getCurrentIndexList() == 0) {
			codes.removeAll(Arrays.asList(BarLayoutHelper.excludedGlobalIndexCodes));
		}
		mHandler.sendEmptyMessage(UIREADY);
	}
	
	@Override
	public void handleUI(HashMap<String, Object> returnHashes) {
		listAdapter.notifyDataSetChanged();
		
	}
	

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Posted to the handler, so the screen name is logged after the current message. An
		// unknown type logs nothing.
		if(isVisibleToUser)mHandler.post(new Runnable() {
			@Override
			public void run() {
				if("LocalIndex".equals(indexType)){
					AppUiHelper.setGAscreen("HKStock_Index_Local");
				}else if("ChinaIndex".equals(indexType)){
					AppUiHelper.setGAscreen("HKStock_Index_China");
				}else if("GlobalIndex".equals(indexType)){
					AppUiHelper.setGAscreen("HKStock_Index_Global");
				}
			}
		});
	}
	
}
