/*
 * Lists ETF, REIT or LIP quotes, chosen by the "type" argument set in newInstance, in an order
 * kept by a server-side sort subscription. onCreate reads the type, and onCreateView sets the sort
 * parameters and builds the list. sendRequest opens the sort request with the "6" argument, and
 * per-code quote subscriptions go through sendCurQuoteRequestTcp and removeCurQuoteRequestTcp.
 * Updates reach the list through message 2 and handleUI, and removeRequest drops both the sort and
 * the ETF code subscriptions.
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
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.mq.basefragments.IndexedSortableTitleFragment;

import adapter.WatchlistListAdapter;
import app.model.QuoteData;
import app.request.UsIndustryRequests;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RealtimeEtfFragment extends IndexedSortableTitleFragment {
    private String type;
    private String sortCode;
    private View rootView;

    private void setupParams() {
        // type must be non-null here, since equals is called on it. Each known type starts sorted
        // descending on field "235" and differs only in sortCode; any other type leaves sortCode
        // null.
        if (type.equals("ETF")) {
            sortCode = "4";
            sortField = "235";
            sortOrder = "D";
        } else if (type.equals("REIT")) {
            sortCode = "15";
            sortField = "235";
            sortOrder = "D";
        } else if (type.equals("LIP")) {
            sortCode = "16";
            sortField = "235";
            sortOrder = "D";
        }
        requestGroup = RequestCommand.groupIdParam + "=rt";
    }

    private void initViews(View view) {
        titleViewIds = new int[]{R.id.code, R.id.name, R.id.nominal, R.id.change, R.id.changePer};
        // REITs get column keys ending in "43" and "55" plus the title sort background; ETF and
        // LIP end in "55" and "289" instead.
        if ("REIT".equals(type)) {
            sortNames = new String[]{"1", "2", "34", "40", "36", "37", "38", "43", "55"};
            AppUiHelper.setTitleSortBG(view);
        } else {
            sortNames = new String[]{"1", "2", "34", "40", "36", "37", "38", "55", "289"};
        }
        findTitleAndSetClick(view);
        quoteListView = (MyListViewItemNoMove) view.findViewById(R.id.list);
        listAdapter = new WatchlistListAdapter(codes, resultMap, chartMap);
        // list type: 0 for REITs, 4 for ETF and LIP
        if ("REIT".equals(type)) {
            ((WatchlistListAdapter) listAdapter).setType(0);
        } else {
            ((WatchlistListAdapter) listAdapter).setType(4);
        }
        quoteListView.setAdapter(listAdapter);
        initPullToRefresh(view);
        // The pull-to-refresh is attached to the list only when initPullToRefresh left it
        // pullable.
        if (swipe.getPullable()) {
            setSwipeToListView(swipe);
        }
        quoteListView.setOnScrollListener(this);
    }

    public static final RealtimeEtfFragment newInstance(String type) {
        RealtimeEtfFragment fragment = new RealtimeEtfFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void _refreshUI(Message msg) {
        // The base class handles every message first; this only adds the redraw for message 2.
        super._refreshUI(msg);
        switch (msg.what) {
            case 2: // quote data ready, refresh the list
                listAdapter.notifyDataSetChanged();
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args!=null) {
            type = args.getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_market_etf_main, null);
        setupParams();
        initViews(rootView);
        return createView(rootView);
    }

    @Override
    public void removeRequest() {
        // The id is reset so the next sendRequest does not try to remove a sort that is already
        // gone, and etfCodes is emptied after its subscriptions are dropped.
        RequestCommand.removeSortRequestTcp("6", sortRequestId, sortField);
        sortRequestId = -1;
        UsIndustryRequests.removeMarketETF(etfCodes);
        etfCodes.clear();
    }

    @Override
    public void sendRequest(boolean isRefresh) {
        // An id other than -1 means a sort subscription is live; it is removed, keyed by
        // previousSortField, before a new one is sent.
        if (sortRequestId != -1) {
            RequestCommand.removeSortRequestTcp("6", sortRequestId, previousSortField);
        }
        sendSortRequest("6", sortCode, sortField, sortOrder, 0,500,"", "","");
    }

    @Override
    public void setReturnData(String code, QuoteData qData, Map<String, Object> fieldValueMap) {
        BarLayoutHelper.setReturnCodeData(code, qData, fieldValueMap);
        // REITs take the HK fields and ETF and LIP take the ETF fields, in both cases after the
        // general fields.
        if ("REIT".equals(type))
            BarLayoutHelper.setReturnCodeDataHK(code, qData, fieldValueMap);
        else {
            BarLayoutHelper.setReturnCodeDataETF(code, qData, fieldValueMap);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Any other type reports no screen name.
            if("ETF".equals(type))
                AppUiHelper.setGAscreen("HKStock_Sector_ETF");
            else if("REIT".equals(type))
                AppUiHelper.setGAscreen("HKStock_Sector_Reits");
            else if("LIP".equals(type))
                AppUiHelper.setGAscreen("HKStock_Sector_LIP");
        }
    }

    @Override
    public void handleUI(HashMap<String, Object> map) {
        // The update map is not read here; any update triggers a full redraw.
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void removeCurQuoteRequestTcp(List<String> sCodes) {
        UsIndustryRequests.removeMarketETF(sCodes);
    }

    @Override
    public void sendCurQuoteRequestTcp(List<String> sCodes) {
        UsIndustryRequests.requestMarketETF(sCodes);
    }
}
