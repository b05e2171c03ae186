/*
 * Shows a sortable list of connect-market stocks for one of four market types, with a quota figure
 * above the list. onCreate reads the type argument and decides how quota data is fetched.
 * onCreateView builds the views first and then sets the market parameters, which need the adapter
 * to exist. sendRequest asks for the quota and for the sorted code list. The sorted codes come
 * back through _refreshUI, which starts a load task; sendCurCodesData then requests row quotes,
 * and quoteCallback fills resultMap before posting message 2 so the adapter redraws. Quota values
 * arrive through _refresh or the one-off requestQuota listener, and both post the formatted text
 * through mHandler.
 */
package raldelia;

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
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.BaseQuoteFragment;
import com.talrotia.library.mq.basefragments.BaseSortableFragment;
import com.talrotia.library.mq.basefragments.SortableTitleFragment;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import adapter.WatchlistListAdapter;
import app.market2.BarLayoutHelper;
import app.model.QuoteData;
import app.model.RefreshItem;
import app.request.RequestApi;
import app.request.UsIndustryRequests;

/**
 * Stock Connect list for the Shanghai, Shenzhen and Hong Kong connect markets.
 */
public class NorthboundFragment extends SortableTitleFragment {

    /**
     * Set to "SH", "SZ" or "HK" by initMarketParams and passed to QuoteHelper.getAllRefreshTime
     * for the refresh-time tip; it stays empty until initMarketParams runs.
     */
    private String marketCode = "";
    /**
     * Read from the "type" argument in onCreate. Values 1 to 4 select a market, and a value of 0
     * remains when there are no arguments.
     */
    private int marketType;
    private View rootView;
    /**
     * Static, so one value is shared by every instance; updateConnectMoreText reads it to choose
     * the "ec" variants of the header strings.
     */
    private static boolean ecMode;
    private TransTextView quotaText;
    private WatchlistListAdapter adapter;
    /**
     * quotaCodes is the comma-separated pair sent to RequestApi.requestQuota, while sortUrl and
     * sortTypeCode go to send4SortedCodes.
     */
    private String quotaCodes = "", sortUrl, sortTypeCode;
    private String quotaTitle;
    /**
     * Filled only for types 1 and 2. The same list is used to subscribe in sendRequest and to
     * unsubscribe in removeRequestsAndTimer, so both calls see identical codes.
     */
    private List<String> quotaCodeList = new ArrayList<>();
    /**
     * Set once in onCreate and not changed afterwards, so subscribe and unsubscribe decisions
     * always agree.
     */
    private boolean isConnectQuotaEnabled = false;

    /**
     * Passed as the last argument of send4SortedCodes; type 4 replaces it in initMarketParams.
     */
    public String filterExpression = "(319=C|319=E)";


    @Override
    public void _refresh(List<RefreshItem> dataList) {
        // Scans every quote in each pushed QuoteQueue and acts only on the four quota codes that
        // carry field "37". That value is cast to Long and formatted with two decimals, and the
        // text view is updated inside a Runnable posted to mHandler rather than on the calling
        // thread.
        for (RefreshItem reqItem : dataList) {
            if (reqItem instanceof QuoteQueue) {
                QuoteQueue queue = (QuoteQueue) reqItem;
                if (queue.size() > 0) {
                    for (QuoteStruct quote : queue.getQueue()) {
                        String code = quote.getCode();
                        Map<String, Object> map = quote.getFieldValueMap();
                        // market quota codes
                        if((code.equals("HSIS.SDQ") || code.equals("GLOBAL.HDQ") || code.equals("HSIS.ZDQ") || code.equals("GLOBAL.KDQ")) && map.containsKey("37")){
                            final String volumeText = StringUtil.format2KBMIncludeLan((Long)map.get("37"), 2);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    quotaText.setText(volumeText);
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void removeRequestsAndTimer() {
        // The base cleanup runs first. The quota subscription is removed only when sendRequest
        // created it, using the same quotaCodeList.
        super.removeRequestsAndTimer();
        //remove quota
        if (isConnectQuotaEnabled) {
            UsIndustryRequests.removeMarketConnectQuota(quotaCodeList);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        // Message 2 is sent by quoteCallback once at least one row has new data. It hides loading,
        // ends a pull-to-refresh started in initViews, and hands the current codes to the adapter.
        switch (msg.what) {
            case 2:
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                adapter.setList(codes);
                break;
            // Carries the String[] given to quoteCallback.handleTime and shows the tip as a fixed
            // prefix string followed by the time that QuoteHelper derives for marketCode.
            case 7859631:
                String[] times = (String[]) msg.obj;
                BaseQuoteFragment.timeTipLayout.setVisibility(View.VISIBLE);
                String time = QuoteHelper.getAllRefreshTime(times, marketCode);
                BaseQuoteFragment.timeTipText.setText(AppUtils.resources.getString(R.string.com_talrotia_tip_dl15) + time);
                break;
            // The sorted codes arrive as one comma-separated string. An empty result hides the
            // loading indicator, ends any pull-to-refresh and starts no list task.
            case 8575494:
                String result = (String) (msg.obj);
                codes.clear();
                codes.addAll(QuoteHelper.convertStringToList(result, ","));
                if (codes.size() == 0) {
                    setLoadingVisibility(false);
                    if (isRefreshing) {
                        isRefreshing = false;
                        swipe.refreshFinish(0);
                    }
                } else {
                    structureDataForSort(codes);
                    new BaseSortableFragment.CodeLoadTask(QuoteHelper.getTempListWithScreenCache(listView, codes)).start();
                }
                break;
            // The header text is rebuilt, the bottom layout is shown and the remark is set by
            // market. Only type 2 makes hiddenLayout visible; the other types leave it GONE. The
            // parent is cast to BaseFragment, and its refresh view is touched only when a parent
            // fragment exists.
            case UIREADY:
                updateConnectMoreText();
                BaseQuoteFragment.bottomLayout.setVisibility(View.VISIBLE);
                BaseQuoteFragment.hiddenLayout.setVisibility(View.GONE);
                switch (marketType) {
                    case 1:
                        BaseQuoteFragment.remarkText.setText(AppUtils.getString(R.string.com_talrotia_ashare_connect_remark_ec_sh));
                        break;
                    case 2:
                        BaseQuoteFragment.remarkText.setText(AppUtils.getString(R.string.com_talrotia_ashare_connect_remark_ec_sz));
                        BaseQuoteFragment.hiddenLayout.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                    case 4:
                        BaseQuoteFragment.remarkText.setText(AppUtils.getString(R.string.com_talrotia_ashare_connect_remark_ec_hk));
                        break;
                }
                BaseFragment fragment = (BaseFragment) getParentFragment();
                if (null != fragment) {
                    fragment.refresh.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Writes only titleTexts[0], so titleTexts must already exist; initViews allocates it before
     * the first call. Types outside 1 to 4 leave the entry unchanged.
     */
    private void updateConnectMoreText(){
        switch (marketType) {
            case 1:
                if (ecMode) {
                    titleTexts[0] = AppUtils.resources.getString(R.string.com_talrotia_ashare_connect_more_ec_sh);
                } else {
                    titleTexts[0] = AppUtils.resources.getString(R.string.com_talrotia_ashare_connect_more_sh);
                }
                break;
            case 2:
                if (ecMode) {
                    titleTexts[0] = AppUtils.resources.getString(R.string.com_talrotia_ashare_connect_more_ec_sz);
                } else {
                    titleTexts[0] = AppUtils.resources.getString(R.string.com_talrotia_ashare_connect_more_sz);
                }
                break;
            case 3:
            case 4:
                if (ecMode) {
                    titleTexts[0] = AppUtils.resources.getString(R.string.com_talrotia_ashare_connect_more_ec_hk);
                } else {
                    titleTexts[0] = AppUtils.resources.getString(R.string.com_talrotia_ashare_connect_more_hk);
                }
                break;
        }
    }
    
    /**
     * Must run after initViews, because it calls adapter.setType. Clearing quotaCodeList first
     * stops a recreated view from adding duplicate codes. For example, type 2 gives marketCode
     * "SZ", a request with group "dl" and type szstock, sort type "11", adapter type 0 and quota
     * codes HSIS.ZDQ and GLOBAL.ZDL.
     */
    private void initMarketParams() {
        quotaCodeList.clear();
        switch (marketType) {
            case 1:
                marketCode = "SH";
                requestParam = RequestCommand.groupIdParam + "=dl&type=csistock";
                sortTypeCode = "9";
                adapter.setType(0);
                quotaCodes = "HSIS.SDQ,GLOBAL.SDL";
                quotaCodeList.add("HSIS.SDQ");
                quotaCodeList.add("GLOBAL.SDL");
                sortUrl = AppUtils.getString(R.string.com_talrotia_sort_url, "content_dl");
                break;
            case 2:
                marketCode = "SZ";
                requestParam = RequestCommand.groupIdParam + "=dl&type=szstock";
                sortTypeCode = "11";
                adapter.setType(0);
                quotaCodes = "HSIS.ZDQ,GLOBAL.ZDL";
                quotaCodeList.add("HSIS.ZDQ");
                quotaCodeList.add("GLOBAL.ZDL");
                sortUrl = AppUtils.getString(R.string.com_talrotia_sort_url, "content_dl");
                break;
            case 3:
                marketCode = "HK";
                requestParam = RequestCommand.groupIdParam + "=dl";
                sortTypeCode = "1";
                adapter.setType(1);
                quotaCodes = "GLOBAL.HDQ,GLOBAL.HDL";
                sortUrl = AppUtils.getString(R.string.com_talrotia_sort_url, "content_dl");
                break;
            case 4:
                marketCode = "HK";
                requestParam = RequestCommand.groupIdParam + "=dl";
                sortTypeCode = "1";
                adapter.setType(2);
                quotaCodes = "GLOBAL.KDQ,GLOBAL.KDL";
                sortUrl = AppUtils.getString(R.string.com_talrotia_sort_url, "content_dl");
                filterExpression = "(437=C|437=E)";
                break;
        }

        quotaTitle = AppUtils.getString(R.string.com_talrotia_ashare_quota, "content_dl");
        // Defaults to field "1" in order "A" only when no sort has been chosen, so an earlier user
        // choice survives when the view is recreated.
        if(sortField==null){
            sortField = "1";
        }
        if(sortOrder==null){
            sortOrder = "A";
        }
    }
    /**
     * Stores the type in the arguments bundle under "type", which onCreate reads back; Android
     * keeps fragment arguments when it recreates the fragment.
     */
    public static NorthboundFragment newInstance(int type) {
        NorthboundFragment mFragment = new NorthboundFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        mFragment.setArguments(bundle);
        return mFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, and the root is then passed to createView from
        // the base class.
        rootView = inflater.inflate(R.layout.com_talrotia_ashare_northbound, null);
        initViews();
        initMarketParams();
        return createView(rootView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            marketType = bundle.getInt("type");
        }

        isConnectQuotaEnabled = ConfigurationUtils.isHkQuoteTypeSs() && (
                marketType == 1 || marketType == 2
        );

    }

    /**
     * The adapter is built on the base class's codes, resultMap and chartMap. Later changes to
     * those collections, followed by adapter.setList, are what the list displays.
     */
    private void initViews() {
        //refresh
        swipe = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Setting isRefreshing lets message 2, or an empty sorted result, finish the swipe
                // animation. The argument passed to performRequest is true only when
                // SettingLibHelper.updateType equals 1.
                isRefreshing = true;
                performRequest(SettingLibHelper.updateType == 1);
            }
        });
        MyListViewItemNoMove listView = (MyListViewItemNoMove) rootView.findViewById(R.id.list);
        this.listView = listView;
        adapter = new WatchlistListAdapter(codes, resultMap, chartMap);
        listView.setAdapter(adapter);
        setSwipeToListView(swipe);
        listView.setOnScrollListener(this);

        TransTextView tv = (TransTextView) rootView.findViewById(R.id.title);
        quotaText = (TransTextView) rootView.findViewById(R.id.title1);
        if (BaseQuoteFragment.bottomLayout != null) {
            BaseQuoteFragment.bottomLayout.setVisibility(View.VISIBLE);
        }


        // The default branch shares case 2's code, so any unexpected type shows the SZ northbound
        // label.
        switch (marketType) {
            case 1:
                tv.setText(AppUtils.getString(R.string.com_talrotia_ashare_sh_north) + ":");
                break;
            case 2:
            default:
                tv.setText(AppUtils.getString(R.string.com_talrotia_ashare_sz_north) + ":");
                break;
            case 3:
            case 4:
                tv.setText(AppUtils.getString(R.string.com_talrotia_ashare_hk_south) + ":");
                break;
        }
        titleViewIds = new int[]{R.id.code, R.id.name, R.id.nominal, R.id.change, R.id.changePer};
        // Type 3 adds "55" as a ninth sort column; the other types use eight.
        if (marketType == 3) {
            sortNames = new String[]{"1", "2", "34", "40", "36", "37", "38", "43", "55"};
        } else {
            sortNames = new String[]{"1", "2", "34", "40", "36", "37", "38", "43"};
        }
        // Two header entries: index 0 holds the market-specific text and index 1 the sort label.
        // titleIcons pairs with them by index, and both must be set before findTitleAndSetClick.
        titleTexts = new String[2];
        updateConnectMoreText();
        titleTexts[1] = AppUtils.resources.getString(R.string.com_talrotia_ashare_connect_more_sort);
        titleIcons = new int[]{R.drawable.com_talrotia_icon_connect, R.drawable.com_talrotia_desc};
        findTitleAndSetClick(rootView);

    }

    @Override
    public void sendRequest(boolean updateLanguage) {
        if (isConnectQuotaEnabled) {
            UsIndustryRequests.requestMarketConnectQuota(quotaCodeList);
        } else {
            //send Quota data
            RequestApi.requestQuota(new RefreshContentLibFragment.QuoteResponseListener() {
                @Override
                public void handleQuoteData(QuoteQueue result) {
                    if (result.size() > 0) {
                        for (QuoteStruct quote : result.getQueue()) {
                            String code = quote.getCode();
                            if(code.equals("HSIS.SDQ") || code.equals("GLOBAL.HDQ") || code.equals("HSIS.ZDQ") || code.equals("GLOBAL.KDQ")){
                                // A null or empty field "37" is skipped. Otherwise any fractional
                                // part is cut at the first "." before parsing; for example,
                                // "12345.67" becomes "12345" and is parsed as 12345.
                                String stringTo = quote.getFieldValueMap().get("37") == null ? null
                                        : quote.getFieldValueMap().get("37").toString();
                                if (!TextUtils.isEmpty(stringTo)) {
                                    if (stringTo.contains(".")) {
                                        stringTo = stringTo.substring(0, stringTo.indexOf("."));
                                    }
                                    final String finalStringTo = stringTo;
                                    final String volumeText = StringUtil.format2KBMIncludeLan(StringUtil.parseToLong(finalStringTo), 2);
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            quotaText.setText(volumeText);
                                        }
                                    });
                                }
                            }
                        }
                    }
                }

                @Override
                public void handleTime(String[] times) {
                }

                @Override
                public void errorResponse() {

                }
            }, quotaCodes);
        }

        //send Sort List's list
        sendSortRequest();
    }

    /**
     * Passes the type code, the current sort field and order, the numbers 0 and 2000, and
     * filterExpression. mHandler is handed over so that the reply comes back as a handler message.
     */
    public void sendSortRequest() {
        RequestCommand.send4SortedCodes(mHandler, sortUrl,
                "6", sortTypeCode, sortField,
                sortOrder, 0, 2000, "", filterExpression);
    }

    @Override
    public void sendCurCodesData(List<String> allCodes) {
        super.sendCurCodesData(allCodes);
        // Types 3 and 4 use the HK stock requests, and the other types use the A-share ones. A
        // view mode of 0 selects the collapsed variant.
        if (marketType == 3 || marketType == 4) {
            if (BarLayoutHelper.viewMode == 0) {
                RequestApi.requestAShareHKStockCollapse(quoteCallback, QuoteHelper.convertToCsvString(allCodes));
            } else {
                RequestApi.requestAShareHKStockExpand(quoteCallback, QuoteHelper.convertToCsvString(allCodes));
            }
        } else {
            if (BarLayoutHelper.viewMode == 0) {
                RequestApi.requestAStockCollapse(quoteCallback, QuoteHelper.convertToCsvString(allCodes));
            } else {
                RequestApi.requestAStockExpand(quoteCallback, QuoteHelper.convertToCsvString(allCodes));
            }
        }
    }

    /**
     * Updates only rows whose code is in codes and already has a QuoteData in resultMap; other
     * codes in the reply are ignored. Errors are ignored as well.
     */
    RefreshContentLibFragment.QuoteResponseListener quoteCallback = new RefreshContentLibFragment.QuoteResponseListener() {
        @Override
        public void handleQuoteData(QuoteQueue result) {
            boolean sendEmpty = false;
            int s = result.size();
            if (s > 0) {
                for (QuoteStruct q : result.getQueue()) {
                    String code = q.getCode();
                    Map<String, Object> map = q.getFieldValueMap();
                    if (!TextUtils.isEmpty(code) && codes.contains(code)) {
                        QuoteData qd = (QuoteData) resultMap.get(code);
                        if (qd != null) {
                            setReturnData(code, qd, map);
                            sendEmpty = true;
                        }
                    }
                }
            }
            // Message 2 is sent only when at least one row changed, so a reply with no matching
            // rows does not reset the adapter.
            if (sendEmpty) {
                mHandler.sendEmptyMessage(2);
            }
        }

        @Override
        public void handleTime(String[] RefTimeArr) {
            mHandler.sendMessage(mHandler.obtainMessage(7859631, RefTimeArr));
        }

        @Override
        public void errorResponse() {
        }
    };

    /**
     * Types 3 and 4 use the HK field mapping, and every other type uses the general one.
     */
    @Override
    public void setReturnData(String code, QuoteData qd, Map<String, Object> fieldValueMap) {
        if (marketType == 3 || marketType == 4) {
            HKQuoteHelper.setReturnCodeDataForHK(code, qd, fieldValueMap);
        } else {
            HKQuoteHelper.setReturnCodeData(code, qd, fieldValueMap);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    switch (marketType) {
                        case 1:
                            AppUiHelper.setGAscreen("AShare_RaldeLia_ListSH");
                            break;
                        case 2:
                            AppUiHelper.setGAscreen("AShare_RaldeLia_ListSZ");
                            break;
                        case 3:
                        case 4:
                            AppUiHelper.setGAscreen("AShare_RaldeLia_ListHK");
                            break;
                    }
                }
            });
        }
    }
}
