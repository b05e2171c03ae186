/*
 * Shows the stocks of one category, given through newInstance, as a sortable list that starts
 * sorted by field 36. Requests take one of two paths: with streaming, a TCP sort subscription of
 * up to 5000 rows plus trade status and per-code quote subscriptions; without it, a sorted-codes
 * request and polled quotes for the visible codes. Results return as mHandler messages, and a
 * code-list message fills codes and sends the first visible batch.
 */
package app.market2;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.mq.basefragments.MultiFieldSortableTitleFragment;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;

import adapter.UsStockListAdapter;
import app.model.QuoteData;
import app.request.RequestApi;
import app.request.UrlConstants;
import app.request.UsIndustryRequests;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketConstituentFragment extends MultiFieldSortableTitleFragment{
	
	private View rootView;
	private String category = "";
	private int pageSize = 5000;
	private String requestContent;
	
	private void initViews(){
		// The header ids and sort codes are parallel five-entry arrays; sortNames holds eight
		// codes, starting with those five.
		titleViewIds = new int[]{R.id.code,R.id.name,R.id.nominal,R.id.change,R.id.changePer};
		sortFieldCodes = new String[]{"1","4","34","40","36"};
		sortNames = new String[]{"1","4","34","40","36","37","38","43"};
		findTitleAndSetClick(rootView,"36",true);
		// Chosen once from the HK quote type, so a change to that type needs a new view to take
		// effect.
		requestContent = String.format(UrlConstants.usCommonSort,ConfigurationUtils.isHkQuoteTypeRT()?"content":"content_dl");
		initPullToRefresh(rootView);
		listView = (MyListViewItemNoMove) rootView.findViewById(R.id.list);
		listAdapter = new UsStockListAdapter(codes,resultMap);
		listView.setAdapter(listAdapter);
		listView.setSwipe(swipe);
		listView.setOnScrollListener(this);
	}
	
	/**
	 * The category reaches onCreate through the arguments; without arguments it stays an empty
	 * string.
	 */
	public static final MarketConstituentFragment newInstance(String category){
		MarketConstituentFragment fragment = new MarketConstituentFragment();
		Bundle bundle = new Bundle();
		bundle.putString("category", category);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void _refreshUI(Message msg) {
		super._refreshUI(msg);
		switch(msg.what){
		case 2:
			setLoadingVisibility(false);
			if(isRefreshing){
				isRefreshing = false;
				swipe.refreshFinish(0);
			}
			listAdapter.setList(codes);
			break;
		// Moves the arrows from the old headers to those of the current sortField and syncs the
		// sort popup.
		case UIREADY:
			resetArrow();
			previousIndexes = selectedIndexes;
			selectedIndexes = indexesByField.get(sortField);
			changeArrow(selectedIndexes,previousIndexes);
			sortPopup.setSortFieldOrder(sortField, sortOrder);
			break;
		// An empty list only hides the loading view; otherwise the sort data is built before the
		// first batch of visible codes is requested.
		case 8575494:
			String content = (String) msg.obj;
			codes.clear();
			codes.addAll(QuoteHelper.convertStringToList(content, ","));
			listAdapter.setList(codes);
			if(codes.size() == 0){
				setLoadingVisibility(false);
			}else{
				structureDataForSort(codes);
				sendFirstListData();
			}
			break;
		case 11113:
			UsQuoteUtils.handUSRemark(isStreaming);
			break;
		}
	}
	
	
	/**
	 * Does the same as message 2, rebinding the list after quote data arrives.
	 */
	@Override
	public void handleUI(HashMap<String, Object> map) {
		setLoadingVisibility(false);
		if(isRefreshing){
			isRefreshing = false;
			swipe.refreshFinish(0);
		}
		listAdapter.setList(codes);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if(bundle != null){
			category = bundle.getString("category");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.com_talrotia_market_constituent,null);
		initRight(ConfigurationUtils.isUSQuoteTypeSs());
    	// Cleared before the views are built.
    	paused = false;
    	initViews();
		return createView(rootView);
	}

	@Override
	public void sendRequest(boolean isPressed) {
		if(isStreaming){
			// A pressed call sends nothing; otherwise the old subscription under previousSortField
			// is cancelled and the new id is stored so the next change or removeRequest can cancel
			// it.
			if(!isPressed){
				UsIndustryRequests.requestUSTradeStatus();
				if(sortRequestId != -1){
					RequestCommand.removeSortRequestTcp("20", sortRequestId, previousSortField,true);
				}
				sortRequestId = RequestCommand.sendSortRequestTcp("20", sortRequestId, commandType, category, sortField, sortOrder, 0, 5000, "", UsQuoteUtils.getFilters(), "",true);
			}
		}else{
			RequestCommand.send4SortedCodes(mHandler,requestContent, "20",category, sortField, sortOrder, 0, pageSize, "", UsQuoteUtils.getFilters());
		}
	}
	
	@Override
	public void removeRequest() {
		// Cancels trade status, the visible codes' quotes and the sort subscription, and -1 marks
		// that none is open.
		if(isStreaming){
			UsIndustryRequests.removeUSTradeStatus();
			UsIndustryRequests.removeUSListStockCodeData(visibleCodes);
			RequestCommand.removeSortRequestTcp("20", sortRequestId, sortField,true);
			sortRequestId = -1;
		}
	}
	
	@Override
	public void sendCurQuoteRequestTcp(List<String> curQuoteCodes) {
		// Polling sends the trade-status request through mHandler, then asks for the quotes of the
		// codes as one CSV string.
		if (!isStreaming) {
			UsQuoteUtils.sendTradeStatus(mHandler);
			RequestApi.requestUSStock(quoteCallback,QuoteHelper.convertToCsvString(curQuoteCodes) );
		} else{
			UsIndustryRequests.requestUSListStockCodeData(curQuoteCodes);
		}
	}
	
	@Override
	public void removeCurQuoteRequestTcp(List<String> curQuoteCodes) {
		super.removeCurQuoteRequestTcp(curQuoteCodes);
		if(isStreaming){
			UsIndustryRequests.removeUSListStockCodeData(curQuoteCodes);
		}
	}

	@Override
	public void setReturnData(String key,QuoteData quoteData,Map<String, Object> map) {
		UsQuoteUtils.setReturnCodeData(key, quoteData, map);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	
}
