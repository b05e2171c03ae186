/*
 * Shows a ranked list of Shanghai or Shenzhen A-share stocks, chosen by the market type and tab
 * index passed to newInstance. sendRequest asks the sort server for the ranked codes, sorted by
 * the field, order and filter that applySortType and onCreate set. _refreshUI puts the returned
 * comma-separated codes into the shared codes list and starts a CodeRequestThread.
 * sendCurCodesData requests quotes for a list of codes, and quoteListener writes each reply into
 * resultMap. It then posts message 2 to redraw the adapter, and message 7859631 to show the data's
 * refresh time in the list footer.
 */
package raldelia;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.BaseRemarkFragment;
import com.talrotia.library.mq.basefragments.BaseSortableFragment;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.List;
import java.util.Map;

import adapter.WatchlistListAdapter;
import app.market2.BarLayoutHelper;
import app.model.QuoteData;
import app.request.RequestApi;

public class AShareRankFragment extends BaseSortableFragment {
    private View rootView;
    private View timeRemarkView;
    private TransTextView remarkText, hintText;
    private LinearLayout ashareHintLayout, szHintLayout;
    private int marketType, tankIndex;
    private String marketCode;
    /**
     * Ascending and descending flags sent as the sort order.
     */
    private final String ascOrder = "A";
    private final String descOrder = "D";
    public String sortOrder = descOrder;
    /**
     * Field 37 descending is only the starting value; initViews overwrites it through
     * applySortType(tankIndex).
     */
    public String sortField = "37";
    /**
     * The default "1" is replaced by "9" for Shanghai or "11" for Shenzhen in onCreate. With any
     * other market type, sortType keeps "1" and sortUrl stays null.
     */
    private String sortUrl, sortType = "1";
    /**
     * An empty filterExpression sends no filter. remarkPrefix is placed in front of the
     * refresh-time text in the footer.
     */
    private String filterExpression = "", remarkPrefix = "";

    private WatchlistListAdapter adapter;
    @Override
    public void sendCurCodesData(List<String> codes) {
        // View mode 0 requests the rank columns and any other mode requests the expanded columns;
        // both requests take the codes as one CSV string.
        if (BarLayoutHelper.viewMode==0){
            RequestApi.requestMarketAShareRank(quoteListener, QuoteHelper.convertToCsvString(codes));}else {
            RequestApi.requestAStockExpand(quoteListener, QuoteHelper.convertToCsvString(codes));
        }
    }
    RefreshContentLibFragment.QuoteResponseListener quoteListener = new RefreshContentLibFragment.QuoteResponseListener() {
        @Override
        public void handleQuoteData(QuoteQueue queue) {

            // Only codes still in the current list that already have an entry in resultMap are
            // updated, so rows for codes a newer sort has dropped are ignored.
            if (queue.size() > 0) {
                for (QuoteStruct quote : queue.getQueue()) {
                    String code = quote.getCode();
                    Map<String, Object> data = quote.getFieldValueMap();
                    if (!TextUtils.isEmpty(code) && codes.contains(code)) {
                        QuoteData quoteData = (QuoteData) resultMap.get(code);
                        if (quoteData != null) {
                            setReturnData(code, quoteData, data);
                            paused = true;
                        }
                    }
                }
            }

            // paused is cleared before the message is sent, so a whole reply produces one message
            // 2, not one per row.
            if (paused) {
                paused = false;
                mHandler.sendEmptyMessage(2);
            }
        }

        @Override
        public void handleTime(String[] times) {
            // The refresh times are passed to the handler so the footer text is set in _refreshUI.
            mHandler.sendMessage(Message.obtain(mHandler, 7859631, times));
        }

        @Override
        public void errorResponse() {
        }
    };

    /**
     * Index 0 sorts field 36 descending, keeping only values above 0, and index 1 sorts it
     * ascending, keeping only values below 0. Indexes 2 to 5 sort fields 37, 38, 95 and 96
     * descending. Indexes 6 and 7 sort by code ascending, filtered on 327=1 or 327=2. An index
     * outside 0–7 keeps the previous field and order with no filter.
     */
    private void applySortType(int type) {
        // The filter is cleared first so a case without its own filter does not inherit the
        // previous one.
        filterExpression = "";
        switch (type) {
            case 0:
                sortField = "36";
                sortOrder = descOrder;
                filterExpression = "36>0";
                break;
            case 1:
                sortField = "36";
                sortOrder = ascOrder;
                filterExpression = "36<0";
                break;
            case 2:
                sortField = "37";
                sortOrder = descOrder;
                break;
            case 3:
                sortField = "38";
                sortOrder = descOrder;
                break;
            case 4:
                sortField = "95";
                sortOrder = descOrder;
                break;
            case 5:
                sortField = "96";
                sortOrder = descOrder;
                break;
            case 6:
                sortField = "1";
                sortOrder = ascOrder;
                filterExpression = "327=1";
                break;
            case 7:
                sortField = "1";
                sortOrder = ascOrder;
                filterExpression = "327=2";
                break;
        }
    }

    private void initViews() {
        AppUiHelper.initHeaderTitle(rootView);
        swipe = rootView.findViewById(R.id.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                // A pull-to-refresh sets isRefreshing so that message 2 can close the swipe
                // animation.
                performRequest(SettingLibHelper.updateType == 1);
            }
        });

        listView = rootView.findViewById(R.id.list);
        // The adapter is given the same codes list and maps that the listener and the sort handler
        // fill in place.
        adapter = new WatchlistListAdapter(codes, resultMap, chartMap);
        timeRemarkView = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_time_remark, null);
        remarkText = (TransTextView) timeRemarkView.findViewById(com.talrotia.centaline.android.R.id.time);
        ashareHintLayout = (LinearLayout) timeRemarkView.findViewById(R.id.ashare_hint);
        szHintLayout = (LinearLayout) timeRemarkView.findViewById(R.id.ashare_sz_hint);
        hintText = (TransTextView) timeRemarkView.findViewById(R.id.ashare_hint_tv);
        // The footer is added before setAdapter, which older ListView versions require.
        listView.addFooterView(timeRemarkView);
        listView.setAdapter(adapter);
        setSwipeToListView(swipe);
        listView.setOnScrollListener(this);

        // Depends on onCreate having already read tankIndex from the arguments.
        applySortType(tankIndex);
    }

    public static AShareRankFragment newInstance(int marketType, int tankIndex) {
        AShareRankFragment fragment = new AShareRankFragment();
        Bundle args = new Bundle();
        args.putInt("type", marketType);
        args.putInt("tank_index", tankIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case 2:
                // Only a refresh started by the swipe gesture is finished here; the loading
                // indicator is hidden in every case.
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                setLoadingVisibility(false);
                adapter.setList(codes);
                break;
            // refresh time of the quote data
            case 7859631:
                String[] times = (String[]) msg.obj;
                remarkText.setText(remarkPrefix + QuoteHelper.getAllRefreshTime(times, marketCode));
                timeRemarkView.setVisibility(View.VISIBLE);
                break;
            // sorted code list returned by the sort request
            case 8575494:
                String codesReturn = (String) msg.obj;
                // The list is cleared and refilled rather than replaced, because the adapter holds
                // this same instance.
                codes.clear();
                codes.addAll(QuoteHelper.convertStringToList(codesReturn, ","));
                adapter.setList(codes);
                // An empty result hides the loading indicator at once. Otherwise
                // structureDataForSort prepares the entries and the thread is given the codes from
                // getTempListWithScreenCache(listView, codes, 50).
                if (codes.size() == 0)
                    setLoadingVisibility(false);
                else {
                    structureDataForSort(codes);
                    new BaseSortableFragment.CodeRequestThread(QuoteHelper.getTempListWithScreenCache(listView, codes, 50)).start();
                }
                break;
            case UIREADY:
                // Hides the shared remark views of BaseRemarkFragment so that only this footer's
                // A-share hint shows. Shenzhen (market type 1) also shows the SZ hint layout.
                LinearLayout remarkLayout = BaseRemarkFragment.remarkLayout;
                if (remarkLayout != null) {
                    remarkLayout.setVisibility(View.GONE);
                    BaseRemarkFragment.ashareHintLayout.setVisibility(View.GONE);
                }
                ashareHintLayout.setVisibility(View.VISIBLE);
                if (marketType == 0) {
                    hintText.setText(AppUtils.getString(R.string.com_talrotia_ashare_connect_remark_ec_sh));
                } else {
                    szHintLayout.setVisibility(View.VISIBLE);
                    hintText.setText(AppUtils.getString(R.string.com_talrotia_ashare_connect_remark_ec_sz));
                }
                // The parent's refresh control is shown only when the parent fragment exists.
                BaseFragment parentFragment = (BaseFragment) getParentFragment();
                if (parentFragment != null)
                    parentFragment.refresh.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Bundle args = getArguments();
        if (args != null) {
            marketType = args.getInt("type");
            tankIndex = args.getInt("tank_index");
            // Market type 0 is Shanghai and 1 is Shenzhen. Both use the dl group and the
            // content_dl sort URL; they differ only in sortType, market code and the type
            // parameter.
            switch (marketType) {
                case 0:
                    sortType = "9";
                    marketCode = "SH";
                    remarkPrefix = AppUtils.getString(R.string.com_talrotia_tip_dl15);
                    extraParams = "&type=csistock" + RequestCommand.groupIdParam + "=dl";
                    sortUrl = AppUtils.getString(R.string.com_talrotia_sort_url, "content_dl");
                    break;
                case 1:
                    sortType = "11";
                    marketCode = "SZ";
                    remarkPrefix = AppUtils.getString(R.string.com_talrotia_tip_dl15);
                    extraParams = "&type=szstock" + RequestCommand.groupIdParam + "=dl";
                    sortUrl = AppUtils.getString(R.string.com_talrotia_sort_url, "content_dl");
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
    public void setReturnData(String stockCode, QuoteData qd, Map<String, Object> data) {
        // Filling the row's QuoteData from the field map is left to
        // HKQuoteHelper.setReturnCodeData.
        HKQuoteHelper.setReturnCodeData(stockCode, qd, data);
    }

    @Override
    public void sendRequest(boolean isRefreshRequest) {
        // isRefreshRequest is not used. Every call sends the current sortUrl, sortType, sortField,
        // sortOrder and filterExpression, and the sorted codes come back to mHandler.
        RequestCommand.send4SortedCodes(mHandler, sortUrl, "6", sortType, sortField, sortOrder, 0, 20, "", filterExpression);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
