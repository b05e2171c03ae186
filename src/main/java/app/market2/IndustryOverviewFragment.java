/*
 * Shows one industry's constituent quotes in a sortable list, with an industry spinner and an
 * up/down count bar for the chosen industry. structList builds the spinner names from
 * industryCodes and resolves selectedCode to selectedIndex, also taking a one-shot pending choice
 * from QuoteHelper. Picking a spinner item drops the current subscriptions and then requests the
 * new industry. sendRequest asks for the bar data and a sorted page of up to pageSize rows. Pushed
 * quotes for selectedCode that carry key "160" refresh the bar through handler message 1003.
 */
package app.market2;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.QuoteADUIBar;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.IndexedSortableTitleFragment;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.library.storage.struct.QuoteStruct;
import app.model.QuoteData;
import app.market.data.UpDownCount;
import app.marketdata.MarketDataStore;
import app.request.UsIndustryRequests;
import adapter.WatchlistListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndustryOverviewFragment extends IndexedSortableTitleFragment{
	/**
	 * Set to the fragment whose view was created most recently, so other screens can reach it
	 * statically.
	 */
	public static IndustryOverviewFragment instance;
    private View rootView;
	private QuoteADUIBar aduiBar;
	private CustomSpinner industrySpinner;
    private UpDownCount aduiData;
	private List<String> spinnerNames = new ArrayList<>();
	private List<String> industryCodes = new ArrayList<>();
	private String selectedCode;
	private int selectedIndex;
	/**
	 * Row count for the single sorted page asked for in sendRequest, starting at offset 0.
	 */
	private int pageSize = 2000;

	@Override
	public void _refreshUI(Message msg) {
		super._refreshUI(msg);
		switch(msg.what) {
		case 1003://刷新ADUI
			// The bar stays hidden until a quote for the selected industry has delivered data.
			if (aduiData!=null){
				aduiBar.setVisibility(View.VISIBLE);
				aduiBar.update(aduiData);
			}
			break;
        case 2:
			adapter.notifyDataSetChanged();
			break;
		// Recomputes the arrow position from sortField, falling back to column 0 when the field
		// has no index, then syncs the sort popup with the same field and order.
		case UIREADY://列表排序刷新UI
			resetArrow();
			previousSortIndex = currentSortIndex;
			if (indexByField.get(sortField) != null) {
				currentSortIndex = indexByField.get(sortField);
			} else {
				currentSortIndex = 0;
			}
			changeArrow(currentSortIndex, previousSortIndex);
			sortPopup.setSortFieldOrder(sortField, sortOrder);
			break;
		}
	}
 
	@Override
	public void handleQuoteStruct(QuoteStruct quote, HashMap<String, Object> map) {
		super.handleQuoteStruct(quote,map);
       String code = quote.getCode();
       if (TextUtils.isEmpty(code))return;
       Map<String, Object> quoteValMap = quote.getFieldValueMap();
       // Only the selected industry's pushed values feed the bar; other codes are handled by the
       // base class alone.
       if(code.equals(selectedCode)) {
               if (quoteValMap.containsKey("160")) {//ADUI
				   aduiData = (UpDownCount) quoteValMap.get("160");
				   mHandler.sendEmptyMessage(1003);
			   }
       }
	}
	@Override
	public void sendCurQuoteRequestTcp(List<String> list) {
			UsIndustryRequests.requestIndustryOverviewListCodes(list);
	}

    /**
     * Setting selectedCode before rebuilding lets structList find its index and select it in the
     * spinner.
     */
    public void jumpFromUpDownIndustry(String code) {
        this.selectedCode = code;
        structList();
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	rootView = inflater.inflate(R.layout.com_talrotia_market_industryoverview, null);
	code108 = new String[] {"77"};
	initViews();
	mHandler.sendEmptyMessage(UIREADY);
	// Assigned on every view creation, so it always points at the newest instance.
	instance = this;
	return createView(rootView);
	}

	private void initViews() {
       //构造详细行情请求
		requestType = RequestCommand.groupIdParam + "=rt";
		titleViewIds = new int[] {R.id.code, R.id.name, R.id.nominal, R.id.change, R.id.changePer};
		sortNames = new String[] {"1", "2", "34","40","36","37","38","43","55"};
		AppUiHelper.setTitleSortBG(rootView);
		findTitleAndSetClick(rootView);
		//pull to refresh
		initPullToRefresh(rootView);
		listView = (MyListViewItemNoMove) rootView.findViewById(R.id.list);
		WatchlistListAdapter listAdapter = new WatchlistListAdapter(codes, resultMap, chartMap);
		adapter = listAdapter;
		listView.setAdapter(listAdapter);
		if (swipe.getPullable()) {
			setSwipeToListView(swipe);
		}
		listView.setOnScrollListener(this);
        industrySpinner = (CustomSpinner) rootView.findViewById(R.id.spinner);
        industrySpinner.setPopupWidth(AppUtils.screenShortSide);
        industrySpinner.setListViewPadding(CustomSpinner.listPadding, CustomSpinner.listPadding, CustomSpinner.listPadding, CustomSpinner.listPadding);
        // removeRequest runs before selectedCode changes, so the unsubscribe targets the old
        // industry; the new code is then set on the bar, requested, and the list scrolls back to
        // the top.
        industrySpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                selectedIndex = position;
                removeRequest();
                selectedCode = industryCodes.get(position);
                aduiBar.setCode(selectedCode);
                performRequest(false);
                listView.setSelection(0);
            }
        });
        aduiBar = (QuoteADUIBar) rootView.findViewById(R.id.bar_ll);
    }

	// Takes over an industry code handed over through QuoteHelper, once
	private boolean consumePendingIndustry() {
        if (QuoteHelper.needRtAlert) {
            QuoteHelper.needRtAlert = false;
            for (int i = 0; i < industryCodes.size(); i++) {
                String industryCode = industryCodes.get(i);
                if (industryCode.equals(QuoteHelper.lastSearchCode)) {
                    selectedCode = industryCode;
                    selectedIndex = i;
                    return true;
                }
            }

        }
		return false;
	}

	@Override
	public void removeRequest() {
		// Uses the current selectedCode, so callers must run this before replacing it.
		UsIndustryRequests.removeADUI(selectedCode);
		RequestCommand.removeSortRequestTcp("2",sortRequestId,sortField);
		sortRequestId = -1;
		UsIndustryRequests.removeIndustryOverviewListCodes(subscribedCodes);
		subscribedCodes.clear();
	}
	
	@Override
	public void sendRequest(boolean isFirst) {
		// A held sort id was registered under the previous field, so it is removed with
		// previousSortField rather than sortField.
		if (sortRequestId!=-1){
			RequestCommand.removeSortRequestTcp("2",sortRequestId, previousSortField);
		}
        // With no industry chosen, nothing is requested and the loading indicator is hidden
        // instead.
        if (TextUtils.isEmpty(selectedCode)){
            setLoadingVisibility(false);
            return;
        }
		UsIndustryRequests.requestADUI(selectedCode);
		sendSortRequest("2", selectedCode, sortField, sortOrder, 0, pageSize, "", "", "");
	}

	@Override
	public void setReturnData(String code, QuoteData data, Map<String, Object> map) {
		BarLayoutHelper.setReturnCodeData(code,data,map);
        BarLayoutHelper.setReturnCodeDataHK(code,data,map);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		 if (isVisibleToUser){
        	 AppUiHelper.setGAscreen("HKStock_Industry");
        	// The pending choice is applied before the base class sees the visibility change, and
        	// the spinner only moves when a match was found.
        	if (consumePendingIndustry()){
        		industrySpinner.setSelection(selectedIndex);
        	}
		}
		 super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void handleUI(HashMap<String, Object> map) {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	public void structList() {
		super.structList();
		// BarLayoutHelper is handed industryCodes before the names are built, and the loop reads
		// the list afterwards.
		BarLayoutHelper.getIndustryOrderByEnName(industryCodes,0);
		spinnerNames.clear();
		// Reset first so an unmatched selectedCode falls back to the first industry.
		selectedIndex=0;
		for (int i = 0; i < industryCodes.size(); i++) {
			String industryCode = industryCodes.get(i);
			String name = MarketDataStore.getIndustryName(0, industryCode, SettingLibHelper.globalLan);
			spinnerNames.add(name);
			if (industryCode.equals(selectedCode)){
				selectedIndex=i;
			}
		}
		// A pending QuoteHelper choice overrides the match found in the loop.
		consumePendingIndustry();
		// Index 0 means no match or a match on the first item; either way selectedCode becomes the
		// first code, for example "" replaced by industryCodes.get(0) on first load, and an empty
		// list leaves it as is.
		if (selectedIndex==0){
			if (industryCodes.size()>selectedIndex){
				selectedCode = industryCodes.get(selectedIndex);
			}
		}
		// Posted to the handler so the spinner's adapter and selection are changed from the
		// handler's thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				industrySpinner.setAdapter(new CustomSpinner.TextSpinnerAdapter(spinnerNames));
				industrySpinner.setSelection(selectedIndex);
			}
		});
	}
}
