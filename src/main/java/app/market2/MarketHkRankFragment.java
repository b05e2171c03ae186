/*
 * Shows a ranked list of quotes for one of three instrument kinds chosen by the "type" argument,
 * ordered by a field chosen by the "index" argument. onCreate maps the type to a market code,
 * onCreateView builds the list and picks the sort field, direction and filter, and sendRequest
 * uses these to ask for the top 20 rows. Per-row quote subscriptions and incoming data are routed
 * to type-specific helpers, with stock index 4 taking its own short-sell path throughout. Updates
 * refresh the adapter through _refreshUI and handleUI.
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
import com.talrotia.library.mq.basefragments.BaseIndexedSortableFragment;

import adapter.WatchlistListAdapter;
import app.model.QuoteData;
import app.request.UsIndustryRequests;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketHkRankFragment extends BaseIndexedSortableFragment {
    private int rankType;
    private int rankIndex;
    private String marketType = "1";
    private View rootView;
    /**
     * Single-letter direction codes passed as sortDirection to the sort request, ascending and
     * descending.
     */
    private final String sortAsc = "A", sortDesc = "D";
    /**
     * Empty means no filter; only indexes 0 and 1 set one, restricting rows to positive or
     * negative values of field "36".
     */
    private String filterExpression = "";

    /**
     * Resets the filter and then sets field, direction and filter by index; for example index 1
     * gives field "36", ascending, filter "36<0". An index outside 0 to 6 leaves sortField and
     * sortDirection at their current values.
     */
    private void configureSortParams(int index) {
        requestGroupParam = RequestCommand.groupIdParam + "=" + "rt";
        filterExpression = "";
        
        switch (index) {
            case 0:
                sortField = "36";
                sortDirection = sortDesc;
                filterExpression = "36>0";
                break;
            case 1:
                sortField = "36";
                sortDirection = sortAsc;
                filterExpression = "36<0";
                break;
            case 2:
                sortField = "235";
                sortDirection = sortDesc;
                break;
            case 3:
                sortField = "38";
                sortDirection = sortDesc;
                break;
            case 4:
                sortField = "78";
                sortDirection = sortDesc;
                break;
            case 5:
                sortField = "95";
                sortDirection = sortDesc;
                break;
            case 6:
                sortField = "96";
                sortDirection = sortDesc;
                break;
            default:
                break;
        }
    }

    private void initViews() {
        initPullToRefresh(rootView);
        // 设置标题
        AppUiHelper.initHeaderTitle(rootView);
        listView = (MyListViewItemNoMove) rootView.findViewById(R.id.list);

        // The adapter reads the same codes, resultMap and adapterParams that the base class fills,
        // so notifyDataSetChanged is enough to show new data.
        adapter = new WatchlistListAdapter(codes, resultMap, adapterParams);
        listView.setAdapter(adapter);
        // Swipe handling is only attached when the pull view allows pulling.
        if (swipe.getPullable()) {
            setSwipeToListView(swipe);
        }
        listView.setOnScrollListener(this);
        // Runs from onCreateView, so rankIndex must already have been read from the arguments in
        // onCreate.
        configureSortParams(rankIndex);
    }

    /**
     * Type and index go into the arguments bundle rather than fields, so onCreate can read them
     * back when the fragment is recreated.
     */
    public static final MarketHkRankFragment newInstance(int type, int index) {
        MarketHkRankFragment f = new MarketHkRankFragment();

        Bundle bdl = new Bundle();
        bdl.putInt("type", type);
        bdl.putInt("index", index);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public void _refreshUI(final Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            // Message 2 refreshes the list after the base class has handled the message.
            case 2:
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bdl = getArguments();
        if (bdl != null) {
            rankType = bdl.getInt("type");
            rankIndex = bdl.getInt("index");
            // Type 0 maps to market "1", 1 to "3", 2 to "2"; any other type keeps the default "1".
            switch (rankType) {
                case 0://股票
                    marketType = "1";

                    break;
                case 1://warrant
                    marketType = "3";
                    break;
                case 2://CBBC
                    marketType = "2";
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_market_rank, null);
        initViews();
        return createView(rootView);
    }

    @Override
    public void removeCurQuoteRequestTcp(List<String> _codes) {
        removeMarketHKRank(_codes);
    }

    /**
     * Mirrors requestMarketHKRank so each subscription is removed through the matching helper; an
     * unknown type removes nothing.
     */
    public void removeMarketHKRank(List<String> _codes) {
        switch (rankType) {
            case 0://股票
                if (rankIndex != 4) {
                    UsIndustryRequests.removeMarketHKRankStock(_codes);
                } else {
                    UsIndustryRequests.removeMarketHKRankShortSell(_codes);
                }
                break;
            case 1://warrant
                UsIndustryRequests.removeMarketHKRankShortWar(_codes);
                break;
            case 2://CBBC
                UsIndustryRequests.removeMarketHKRankShortCbbc(_codes);
                break;
        }
    }

    @Override
    public void removeRequest() {
        // Drops the sort subscription under the same "6" id and current sortField used to send it,
        // marks it gone with -1, then unsubscribes the quotes of the codes already requested.
        RequestCommand.removeSortRequestTcp("6", sortRequestId, sortField);
        sortRequestId = -1;
        removeMarketHKRank(requestedCodes);
    }

    @Override
    public void sendCurQuoteRequestTcp(List<String> _codes) {
        requestMarketHKRank(_codes);
    }

    /**
     * Stock ranks use the stock request except index 4, which uses the short-sell request;
     * warrants and CBBC each have their own.
     */
    public void requestMarketHKRank(List<String> _codes) {
        switch (rankType) {
            case 0://股票
                if (rankIndex != 4) {
                    UsIndustryRequests.requestMarketHKRankStock(_codes);
                } else {
                    UsIndustryRequests.requestMarketHKRankShortSell(_codes);
                }
                break;
            case 1://warrant
                UsIndustryRequests.requestMarketHKRankWar(_codes);
                break;
            case 2://CBBC
                UsIndustryRequests.requestMarketHKRankCbbc(_codes);
                break;
        }
    }

    @Override
    public void sendRequest(boolean isFirst) {
        ((WatchlistListAdapter) adapter).setType(rankType);

        // Overrides the type just set so the adapter shows stock index 4 in mode 3, matching the
        // short-sell requests and data handling.
        if (rankType == 0 && rankIndex == 4) {
            ((WatchlistListAdapter) adapter).setType(3);
        }

        // The first call only configures the adapter; later calls request rows 0 to 20 sorted and
        // filtered as chosen in configureSortParams.
        if (!isFirst) {
            sendSortRequest("6", marketType, sortField, sortDirection, 0, 20,
                "", filterExpression, "");
        }
    }

    /**
     * These defaults, descending by "235", remain in effect when configureSortParams receives an
     * index it does not handle.
     */
    public String sortDirection = sortDesc;
    public String sortField = "235";

    @Override
    public void setReturnData(String return_code, QuoteData curData, Map<String, Object> map) {
        // Common fields are filled for every type first, then the type-specific helper adds its
        // own fields to the same map.
        BarLayoutHelper.setReturnCodeData(return_code, curData, map);
        switch (rankType) {
            case 0://股票
                if (rankIndex != 4) {
                    BarLayoutHelper.setReturnCodeDataHK(return_code, curData, map);
                } else {
                    BarLayoutHelper.setReturnCodeDataShortSell(return_code, curData, map);
                }
                break;
            case 1://warrant
                BarLayoutHelper.setReturnCodeDataWarrant(return_code, curData, map);
                break;
            case 2://CBBC
                BarLayoutHelper.setReturnCodeDataCbbc(return_code, curData, map);
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Posting defers the screen report to the handler's queue instead of running it inside
            // the visibility callback; types other than 0 to 2 report nothing.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (rankType == 0) {
                        AppUiHelper.setGAscreen("HKStock_Ranking_Stock");
                    } else if (rankType == 1) {
                        AppUiHelper.setGAscreen("HKStock_Ranking_Warrant");
                    } else if (rankType == 2) {
                        AppUiHelper.setGAscreen("HKStock_Ranking_CBBC");
                    }
                }
            });
        }
    }

    @Override
    public void handleUI(HashMap<String, Object> returnMap) {
        // The return map is not read; the adapter already holds the shared data and only needs
        // redrawing.
        adapter.notifyDataSetChanged();
    }
}
