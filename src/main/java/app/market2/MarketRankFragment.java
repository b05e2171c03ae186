/*
 * Shows one ranked list of up to 20 codes for the market chosen by "type" and the tab chosen by
 * "index". applyTabSettings turns the tab into a sort field, an order, an optional filter and a
 * choice of "rt" or "dl" content, which sets url, groupIdQuery and the tip text. sendRequest asks
 * for the sorted codes. The handler delivers them to _refreshUI as a comma-separated string, which
 * rebuilds codes and starts a CodeLoadTask. sendCurCodesData then picks a RequestApi snapshot
 * call. Its refreshCallback writes fields through setReturnData and posts message 2 to redraw, and
 * reported times update the footer text.
 */
package app.market2;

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
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseSortableFragment;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import app.model.QuoteData;
import app.request.RequestApi;
import adapter.WatchlistListAdapter;

import java.util.List;
import java.util.Map;

public class MarketRankFragment extends BaseSortableFragment {

    private View rootView;
    /**
     * Market selector: 0, 1 and 2 map to marketCode "1", "3" and "2" in onCreate.
     */
    private int type;
    /**
     * Tab position passed as sortValue. It selects the sort settings and, for type 0, the snapshot
     * request.
     */
    private int index;
    private String url;
    private String contentKey;
    private final String sortOrderAsc = "A";
    private final String sortOrderDesc = "D";
    /**
     * Initial values only. applyTabSettings overwrites them for tabs 0 to 6.
     */
    public String sortOrder = sortOrderDesc;
    public String sortField = "235";
    private WatchlistListAdapter adapter;
    private LinearLayout noDataLayout;
    private String marketCode = "1";
    /**
     * An empty string means no filter. Only tabs 0 and 1 set one.
     */
    private String filterExpr = "";
    private TransTextView timeText;
    /**
     * Prefix put before the refresh time in the footer. It differs between "rt" and "dl" tabs.
     */
    private String tipText;

    /**
     * The sort tab is stored under the key "index", not "sortValue".
     */
    public static final MarketRankFragment newInstance(int type, int sortValue) {

        MarketRankFragment fragment = new MarketRankFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("index", sortValue);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            type = arguments.getInt("type");
            index = arguments.getInt("index");
            switch (type) {
                case 0:
                    this.marketCode = "1";
                    break;
                case 1:
                    this.marketCode = "3";
                    break;
                case 2:
                    this.marketCode = "2";
                    break;
                default:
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

    //初始化视图和按钮条件
    private void initViews() {
        AppUiHelper.initHeaderTitle(rootView);
        noDataLayout = (LinearLayout) rootView.findViewById(R.id.nodata);
        swipe = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        // Pull-to-refresh sets isRefreshing, so that the next message 2 finishes the refresh
        // animation once.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                performRequest(SettingLibHelper.updateType == 1);
            }
        });
        listView = (MyListViewItemNoMove) rootView.findViewById(R.id.list);
        adapter = new WatchlistListAdapter(codes, resultMap, adapterCallback);
        View view = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_time_remark, null);
        timeText = (TransTextView) view.findViewById(R.id.time);
        // The footer is added before setAdapter and holds the refresh time shown by message
        // 7859631.
        listView.addFooterView(view);
        listView.setAdapter(adapter);
        setSwipeToListView(swipe);
        listView.setOnScrollListener(this);
        // The list stays hidden until the first code list arrives.
        listView.setVisibility(View.GONE);
        // This sets url, groupIdQuery and the sort settings, so it must run before sendRequest
        // uses them.
        applyTabSettings(index);
    }

    //发送请求，更新adapter
    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            // The sorted codes arrive as one comma-separated string. codes is rebuilt in place
            // because resultMap handling and structureDataForSort work on that same list.
            case 8575494:
                String codesString = (String) msg.obj;
                codes.clear();
                codes.addAll(QuoteHelper.convertStringToList(codesString, ","));
                adapter.setList(codes);
                // An empty result shows the no-data layout and stops loading, since no snapshot
                // request follows.
                if (codes.size() == 0) {
                    listView.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                    setLoadingVisibility(false);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.GONE);
                    structureDataForSort(codes);

                    // A separate thread is started on the list derived from the rows currently on
                    // screen.
                    CodeLoadTask cacheThread = new CodeLoadTask(QuoteHelper.getTempListWithScreenCache(listView, codes));
                    cacheThread.start();
                }
                break;
            case 2:
                // Message 2 comes after snapshot data is applied. It ends loading, finishes a
                // pending pull refresh, and passes codes to the adapter again.
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                adapter.setList(codes);
                break;
            case 7859631:
                String[] time = (String[]) msg.obj;
                // Example: the "dl" tip text followed by the formatted time, using "HK" as the
                // market argument.
                timeText.setText(tipText+QuoteHelper.getAllRefreshTime(time, "HK"));
                break;
            default:
                break;
        }
    }

    //更新tipText (是dl还是rt的提示文字区别)
    private void applyTabSettings(int pos) {
        boolean isRt;
        // The filter is reset first so that tabs 2 to 6 send no filter. An unknown position keeps
        // the previous sort field and order and uses "rt".
        filterExpr = "";
        switch (pos) {
            case 0:  //涨幅
                sortField = "36";
                sortOrder = "D";
                filterExpr = "36>0";
                isRt = true;
                break;
            case 1: //跌幅
                sortField = "36";
                sortOrder = "A";
                filterExpr = "36<0";
                isRt = true;
                break;
            case 2: //成交额
                sortField = "235";
                sortOrder = "D";
                isRt = true;
                break;
            case 3:  //量
                sortField = "38";
                sortOrder = "D";
                isRt = true;
                break;
            case 4:  //沽空
                sortField = "78";
                sortOrder = "D";
                isRt = false;
                break;
            case 5:
                sortField = "95";
                sortOrder = "D";
                isRt = false;
                break;
            case 6: //股息率
                sortField = "96";
                sortOrder = "D";
                isRt = false;
                break;
            default:
                isRt = true;
                break;
        }
        // Example: tab 4 sorts "78" descending with no filter, uses "content_dl", sends
        // groupIdQuery "=dl" and shows the delayed tip.
        if (isRt) {
            contentKey = "content";
            groupIdQuery = RequestCommand.groupIdParam + "=rt";
            tipText = AppUtils.getString(R.string.com_talrotia_tip_realtime);
        } else {
            contentKey = "content_dl";
            groupIdQuery = RequestCommand.groupIdParam + "=dl";
            tipText = AppUtils.getString(R.string.com_talrotia_tip_dl15);
        }
        // The url string resource is filled with contentKey, so "rt" and "dl" tabs use different
        // endpoints.
        url = AppUtils.getString(R.string.com_talrotia_sort_url, contentKey);

    }

    //获取快照数据的监听器
    RefreshContentLibFragment.QuoteResponseListener refreshCallback = new RefreshContentLibFragment.QuoteResponseListener() {
        @Override
        public void handleQuoteData(QuoteQueue queue) {
            if (queue.size() > 0) {
                for (QuoteStruct quote : queue.getQueue()) {
                    String code = quote.getCode();
                    Map<String, Object> fieldValueMap = quote.getFieldValueMap();
                    // Quotes with an empty code, a code outside the current list, or no QuoteData
                    // are skipped.
                    if (!(TextUtils.isEmpty(code) || !codes.contains(code))) {
                        QuoteData data = (QuoteData) resultMap.get(code);
                        if (data != null) {
                            setReturnData(code, data, fieldValueMap);
                            hasUpdate = true;
                        }
                    }
                }
            }
            // One redraw message is sent per batch, and the flag is reset so the next batch starts
            // clean.
            if(hasUpdate){
                hasUpdate = false;
                mHandler.sendEmptyMessage(2);
            }
        }

        @Override
        public void handleTime(String[] time) {
            mHandler.sendMessage(Message.obtain(mHandler, 7859631, time));
        }

        @Override
        public void errorResponse() {

        }
    };

    @Override
    public void sendRequest(boolean isFirstTime) {
        adapter.setType(type);
        if (type == 0 && index == 4) {
            //沽空数据
            adapter.setType(3);
        }

        RequestCommand.send4SortedCodes(mHandler, url, "6", marketCode, sortField, sortOrder, 0, 20, "", filterExpr);
    }

    @Override
    public void sendCurCodesData(List<String> codes) {
        // When BarLayoutHelper.IS_DELAY is 0, every market type uses the stock snapshot request,
        // with its "dl" variant for stock tabs 4, 5 and 6. Otherwise the call depends on type and
        // tab, and a type outside 0 to 2 requests nothing.
        if (BarLayoutHelper.IS_DELAY == 0) {
            //股票请求dl市场时，相关接口也请求dl接口数据
            if(type == 0 && (index == 5 || index ==6 || index ==4)) {
                RequestApi.requestMarketHKStockUnexpandDL(refreshCallback, QuoteHelper.convertToCsvString(codes));
            }else {
                RequestApi.requestMarketHKStockUnexpand(refreshCallback, QuoteHelper.convertToCsvString(codes));
            }
        } else {
            switch (type) {
                case 0:
                    //股票请求dl市场时，相关接口也请求dl接口数据
                    if (index == 4) {
                        RequestApi.requestMarketRankShortSell(refreshCallback, QuoteHelper.convertToCsvString(codes));
                    } else if (index == 5 || index == 6) {
                        RequestApi.requestMarketRankHKStockDL(refreshCallback, QuoteHelper.convertToCsvString(codes));
                    }  else {
                        RequestApi.requestMarketRankHKStock(refreshCallback, QuoteHelper.convertToCsvString(codes));
                    }
                    break;
                case 1:
                    RequestApi.requestMarketRankWarrant(refreshCallback, QuoteHelper.convertToCsvString(codes));
                    break;
                case 2:
                    RequestApi.requestMarketRankCbbc(refreshCallback, QuoteHelper.convertToCsvString(codes));
                    break;
                default:
                    break;
            }
        }
    }

    //快照数据填充到data中去
    @Override
    public void setReturnData(String code, QuoteData data, Map<String, Object> map) {
        BarLayoutHelper.setReturnCodeData(code, data, map);
        switch (type) {
            case 0:
                if (index == 4) {
                    BarLayoutHelper.setReturnCodeDataShortSell(code, data, map);
                } else {
                    BarLayoutHelper.setReturnCodeDataHK(code, data, map);
                }
                break;
            case 1:
                BarLayoutHelper.setReturnCodeDataWarrant(code, data, map);
                break;
            case 2:
                BarLayoutHelper.setReturnCodeDataCbbc(code, data, map);
                break;
            default:
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The screen name is reported through the handler. A type outside 0 to 2 reports
            // nothing.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (type == 0) {
                        AppUiHelper.setGAscreen("HKStock_Ranking_Stock");
                    } else if (type == 1) {
                        AppUiHelper.setGAscreen("HKStock_Ranking_Warrant");
                    } else if (type == 2) {
                        AppUiHelper.setGAscreen("HKStock_Ranking_CBBC");
                    }
                }
            });
        }
    }
}
