/*
 * Shows a ranked list of US stocks for one category: first a sorted code list, then quotes for
 * those codes. The index passed to newInstance picks the sort field, order and filters in
 * applyIndexSettings, which initViews runs after onCreate has read the arguments. With
 * isStreaming, the sort, quotes and trade status are TCP subscriptions that removeRequest cancels.
 * Otherwise the sort goes through an HTTP URL and replies reach _refreshUI through mHandler.
 */
package app.market2;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.talrotia.android.iq.components.QuoteRemarksBar;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.mq.basefragments.BaseMultiSortableFragment;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adapter.UsStockListAdapter;
import app.model.QuoteData;
import app.request.RequestApi;
import app.request.UrlConstants;
import app.request.UsIndustryRequests;

public class USRankFragment extends BaseMultiSortableFragment {
	private QuoteRemarksBar remarksBar;
	private String category= "";
	private LinearLayout noDataView;
	private View rootView;
	private String filters= "";
	private String tipText;
	private int initialIndex;
	private String sortRequestUrl;
	private final String ascOrder = "A";
	private final String descOrder = "D";
	/**
	 * Used by both request paths; indices 0 to 2 overwrite these defaults, and any other index
	 * keeps them.
	 */
	public String sortOrder = descOrder;
	public String sortField = "235";
	/**
	 * filters is cleared first, so an index outside 0 to 2 sends no extra filter. Example: index 1
	 * sorts field 36 ascending with filters (451=NYSE|...|451=IEX|36<0). The real-time setting
	 * picks the URL path segment, groupId and tip text.
	 */
	private void applyIndexSettings(int i){
		filters = "";
		boolean isRealTime = ConfigurationUtils.isUSQuoteTypeRT();
		switch (i){
			case 0:
				sortField = "36";
				sortOrder = descOrder;
				filters = UsQuoteUtils.getFilters("36>0");
				break;
			case 1:
				sortField = "36";
				sortOrder = ascOrder;
				filters = UsQuoteUtils.getFilters("36<0");
				break;

			case 2:
				sortField = "38";
				sortOrder = descOrder;
				filters = UsQuoteUtils.getFilters();
				break;

		}
		String sortType;
		if(isRealTime) {
			sortType = "content";
			groupId = RequestCommand.groupIdParam + "=" + "rt";
			tipText = AppUtils.getString(R.string.com_talrotia_tip_realtime);
		}else {
			sortType = "content_dl";
			groupId = RequestCommand.groupIdParam + "=" + "dl";
			tipText = AppUtils.getString(R.string.com_talrotia_tip_dl15);
		}
		sortRequestUrl = String.format(UrlConstants.usCommonSort,sortType);
	}

	private void initViews() {
		AppUiHelper.initHeaderTitle(rootView);
		noDataView = rootView.findViewById(R.id.nodata);
		initPullToRefresh(rootView);
		listView = rootView.findViewById(R.id.list);
		listAdapter = new UsStockListAdapter(codes, resultMap);
		remarksBar = rootView.findViewById(R.id.remarks_view);
		listView.setAdapter(listAdapter);
		setSwipeToListView(swipe);
		listView.setOnScrollListener(this);
		// Runs last, once the views exist and onCreate has read the index.
		applyIndexSettings(initialIndex);
	}

	public static final USRankFragment newInstance(String category,int index){
		USRankFragment fragment = new USRankFragment();
		Bundle args = new Bundle();
		args.putString("category",category);
		args.putInt("index",index);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void handleUI(HashMap<String, Object> map) {
		setLoadingVisibility(false);
		// isRefreshing makes refreshFinish run once per pull-to-refresh.
		if (isRefreshing) {
			isRefreshing = false;
			swipe.refreshFinish(0);
		}
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void _refreshUI(Message msg) {
		switch (msg.what) {
			// sorted code list received
			case 8575494:
				String resultString = (String) msg.obj;
				// The list is replaced, not merged. An empty result only hides the loading view;
				// otherwise the codes are prepared for sorting and the first batch of quotes is
				// requested.
				codes.clear();
				List<String> resCodes = QuoteHelper.convertStringToList(resultString, ",");
				codes.addAll(resCodes);
				listAdapter.setList(codes);
				if (codes.size() == 0) {
					setLoadingVisibility(false);
				} else {
					structureDataForSort(codes);
					sendFirstListData();
				}
				break;
			case 2:
				setLoadingVisibility(false);
				if (isRefreshing) {
					isRefreshing = false;
					swipe.refreshFinish(0);
				}
				listAdapter.setList(codes);
				break;
			// US trade status updated
			case 11113:
				remarksBar.setText(UsQuoteUtils.createQuoteRemarksString(isStreaming, true));
				remarksBar.setVisibility(View.VISIBLE);
				break;
		}

	}
	@Override
	public void removeRequest() {
		// Only streaming mode holds subscriptions; after the reset, the next sendRequest passes -1
		// instead of the cancelled id.
		if (isStreaming) {
			UsIndustryRequests.removeUSTradeStatus();
			UsIndustryRequests.removeUSListStockCodeData(requestedCodes);
			RequestCommand.removeSortRequestTcp("22", sortRequestId, sortField, true);
			sortRequestId = -1;
		}
	}

	@Override
	public void removeCurQuoteRequestTcp(List<String> containStockCodes) {
		if (isStreaming)
			UsIndustryRequests.removeUSListStockCodeData(containStockCodes);
	}

	@Override
	public void sendRequest(boolean isFromRefresh) {
		// In streaming mode a refresh sends nothing. The first call subscribes to the sort and the
		// trade status and keeps the returned id; the HTTP path requests again on every call.
		if (isStreaming) {
			if (!isFromRefresh) {
				sortRequestId = RequestCommand.sendSortRequestTcp("22", sortRequestId, commandType, category, sortField, sortOrder, 0, 20, "", filters, "", true);
				UsIndustryRequests.requestUSTradeStatus();
			}
		} else {
			RequestCommand.send4SortedCodes(mHandler, sortRequestUrl, "22", category, sortField, sortOrder, 0, 20, "", filters);
		}
	}

	@Override
	public void sendCurQuoteRequestTcp(List<String> curCodes) {
		if (isStreaming) {
			UsIndustryRequests.requestUSListStockCodeData(curCodes);
		} else {
			// Each batch also asks for the trade status, which comes back as message 11113; the
			// codes are sent as one comma-separated string.
			UsQuoteUtils.sendTradeStatus(mHandler);
			String codeList = QuoteHelper.convertToCsvString(curCodes);
			RequestApi.requestUSStock(quoteResponseListener, codeList);
		}
	}

	@Override
	public void setReturnData(String code, QuoteData stock, Map<String, Object> map) {
		// Only keys present in map overwrite fields of stock.
		UsQuoteUtils.setReturnCodeData(code,stock,map);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			category = bundle.getString("category");
			initialIndex = bundle.getInt("index");
		}
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		initRight(ConfigurationUtils.isUSQuoteTypeSs());
		rootView = inflater.inflate(R.layout.com_talrotia_market_rank, null);
		initViews();
		return createView(rootView);
	}
}
