/*
 * Lists ETF, REIT or LIP quotes in a sort order that is fetched as a code list, with quotes
 * requested separately. sendRequest asks send4SortedCodes for the sorted codes, and the reply
 * comes back on mHandler as message 8575494. That message replaces codes, passes them to
 * structureDataForSort, starts static charts for rows near the screen and posts message 2. Quotes
 * for given codes come through sendCurCodesData, whose listener fills QuoteData through
 * setReturnData and posts message 2, while update times arrive as message 7859631. onCreate must
 * set type from the newInstance arguments before onCreateView builds the sort parameters.
 */
package app.market2;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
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

import adapter.WatchlistListAdapter;
import app.model.QuoteData;
import app.request.RequestApi;

import java.util.List;
import java.util.Map;

public class SortedEtfFragment extends SortableTitleFragment {
    private WatchlistListAdapter adapter;
    private String type;
    private View rootView;
    /**
     * Sort service address, built from a string resource formatted with "content_dl"; read only by
     * sendSortRequest.
     */
    private String sortUrl;
    private String sortCode;

    private void setupSortParams() {
        sortUrl = AppUtils.getString(R.string.com_talrotia_sort_url, "content_dl");
        // type must be non-null here. ETF, REIT and LIP map to sortCode 4, 15 and 16, and any
        // other value leaves sortCode null. sortField and sortOrder are not set here, so the
        // inherited values are used.
        if (type.equals("ETF")) {
            sortCode = "4";
        } else if (type.equals("REIT")) {
            sortCode = "15";
        } else if (type.equals("LIP")) {
            sortCode = "16";
        }
        requestGroup = RequestCommand.groupIdParam + "=dl";
    }

    private void initViews(View view) {
        titleViewIds = new int[]{R.id.code, R.id.name, R.id.nominal, R.id.change, R.id.changePer};
        if ("REIT".equals(type)) {
            // REITs use column keys ending in "43" and "55" with the title sort background; ETF
            // and LIP end in "55" and "289".
            sortNames = new String[]{"1", "2", "34", "40", "36", "37", "38", "43", "55"};
            AppUiHelper.setTitleSortBG(view);
        } else {
            sortNames = new String[]{"1", "2", "34", "40", "36", "37", "38", "55", "289"};
        }
        findTitleAndSetClick(view);
        quoteListView = (MyListViewItemNoMove) view.findViewById(R.id.list);
        adapter = new WatchlistListAdapter(codes, resultMap, chartMap);
        // list type: 0 for REITs, 4 for ETF and LIP
        if ("REIT".equals(type)) {
            adapter.setType(0);
        } else {
            adapter.setType(4);
        }
        quoteListView.setAdapter(adapter);
        swipe = (PullToRefreshLayout) view.findViewById(R.id.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull sets isRefreshing so that message 2 finishes the animation; the
                // performRequest argument depends on SettingLibHelper.updateType being 1.
                isRefreshing = true;
                performRequest(SettingLibHelper.updateType == 1);
            }
        });
        setSwipeToListView(swipe);
        quoteListView.setOnScrollListener(this);
    }

    public static final SortedEtfFragment newInstance(String type) {
        SortedEtfFragment fragment = new SortedEtfFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case 7859631: // refresh times of the delayed quotes
                // Times arrive from the listener's handleTime as msg.obj.
                String[] allTime = (String[]) msg.obj;
                BaseQuoteFragment.delayRemarkText.setVisibility(View.VISIBLE);
                BaseQuoteFragment.delayRemarkText.setText(AppUtils.getString(R.string.com_talrotia_tip_dl15) + QuoteHelper.getAllRefreshTime(allTime, "HK") + AppUtils.getComma() + AppUtils.getString(R.string.remark_provided_by_talrotia));
                break;
            case 8575494: // sorted codes returned as a comma separated string
                String s = (String) msg.obj;
                // codes is cleared and refilled from the reply, split on commas, so the list
                // follows the server's order.
                codes.clear();
                codes.addAll(QuoteHelper.convertStringToList(s, ","));
                structureDataForSort(codes);
                // Charts are fetched on a separate thread, only for the codes near the current
                // screen.
                new BaseSortableFragment.StaticChartThread(QuoteHelper.getTempListWithScreenCache(quoteListView, codes)).start();
                // Queues the redraw instead of drawing here, so message 2 also ends loading and
                // any pull refresh.
                mHandler.sendEmptyMessage(2);
                break;
            case 2: // quote data ready, refresh the list
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                // Hands the current codes list to the adapter each time, so an order replaced by
                // message 8575494 is shown.
                adapter.setList(codes);
                adapter.notifyDataSetChanged();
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
        setupSortParams();
        initViews(rootView);
        return createView(rootView);
    }

    @Override
    public void sendCurCodesData(List<String> sCodes) {
        RefreshContentLibFragment.QuoteResponseListener responseListener = new RefreshContentLibFragment.QuoteResponseListener() {
            @Override
            public void handleQuoteData(QuoteQueue queue) {
                if(queue.size()>0) {
                    String code;
                    Map<String, Object> map;
                    QuoteData quoteData;
                    for (QuoteStruct response : queue.getQueue()) {
                        code = response.getCode();
                        map = response.getFieldValueMap();
                        // Records for codes not in the current list, or without a QuoteData, are
                        // ignored; codes can be replaced by message 8575494 while a quote request
                        // is pending.
                        if (!TextUtils.isEmpty(code) && codes.contains(code)){
                            quoteData = (QuoteData) resultMap.get(code);
                            if(quoteData!=null) {
                                setReturnData(code, quoteData, map);
                                dataChanged = true;
                            }
                        }
                    }
                }
                // One message 2 per response, and only when at least one QuoteData changed.
                if (dataChanged) {
                    dataChanged = false;
                    mHandler.sendEmptyMessage(2);
                }
            }

            @Override
            public void errorResponse() {

            }

            @Override
            public void handleTime(String[] updateTime) {
                mHandler.sendMessage(Message.obtain(mHandler, 7859631, updateTime));
            }
        };
        // Requests quotes for only the given codes, joined into one comma-separated string,
        // passing type along.
        RequestApi.requestMarketETFCurCodeList(responseListener, QuoteHelper.convertToCsvString(sCodes), type);
    }

    @Override
    public void setReturnData(String code, QuoteData qData, Map<String, Object> fieldValueMap) {
        BarLayoutHelper.setReturnCodeData(code, qData, fieldValueMap);
        // REITs take the HK fields and ETF and LIP the ETF fields, after the general fields.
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
            if("ETF".equals(type))
                AppUiHelper.setGAscreen("HKStock_Sector_ETF");
            else if("REIT".equals(type))
                AppUiHelper.setGAscreen("HKStock_Sector_Reits");
            else if("LIP".equals(type))
                AppUiHelper.setGAscreen("HKStock_Sector_LIP");
        }
    }

    @Override
    public void sendRequest(boolean isRefresh) {
        // Every request, including a pull-to-refresh, fetches the sort order again rather than
        // quotes directly.
        sendSortRequest();
    }

    public void sendSortRequest() {
        // The reply is posted to mHandler as message 8575494, where the list is rebuilt.
        RequestCommand.send4SortedCodes(mHandler, sortUrl, "6", sortCode, sortField, sortOrder,0,500,"", "");
    }
}
