/*
 * Shows the stocks of one industry of the Shanghai or Shenzhen A-share market as a sortable,
 * live-updating list, with an industry picker and an up/down count bar above it. The "type"
 * argument picks the market in onCreate, and structList loads that market's industry codes and
 * names. A request then posts sortMessageWhat to the handler, which fills the spinner, resolves
 * the industry, requests the up/down counts and asks for the sorted code list. That list comes
 * back as message 8575494, which asks quotes for the visible codes. quoteListener copies each
 * reply into resultMap, and message 2 redraws the list. Every UI change runs in _refreshUI on the
 * handler's thread.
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
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.QuoteADUIBar;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.BaseQuoteFragment;
import com.talrotia.library.mq.basefragments.BaseRemarkFragment;
import com.talrotia.library.mq.basefragments.BaseSortableFragment;
import com.talrotia.library.mq.basefragments.SortableTitleFragment;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import adapter.WatchlistListAdapter;
import app.trade.format.SummaryFormatter;
import app.market.data.UpDownCount;
import app.market2.BarLayoutHelper;
import app.marketdata.MarketDataStore;
import app.model.QuoteData;
import app.request.RequestApi;

public class IndustryStockListFragment extends SortableTitleFragment {
    private View rootView;
    private CustomSpinner industrySpinner;

    /**
     * Passed unchanged to send4SortedCodes with every sort request.
     */
    private int refreshInterval = 2000;
    /**
     * Posting this id instead of working inline means the spinner, count bar and sort request are
     * always built on the handler's thread, after structList has filled the industry lists.
     */
    private final int sortMessageWhat = 100056;
    /**
     * Set in onCreate, "15" for Shanghai and "17" otherwise. It goes with sortUrl and the industry
     * code into each sorted-codes request.
     */
    private String sortCode;
    private String industryCode;

    private int marketType;
    private String marketCode;
    private String sortUrl;

    /**
     * Parallel to industryNames: the name at index i belongs to the code at index i. The spinner
     * shows the names, so a spinner position is also an index into this list.
     */
    private List<String> industryCodes = new ArrayList<>();
    private List<String> industryNames = new ArrayList<>();

    /**
     * Can become -1 when setIndustryCode gets a code that is not in industryCodes, so readers must
     * guard it as the sort message does.
     */
    private int selectedIndex = 0;

    private QuoteADUIBar adBar;
    private WatchlistListAdapter adapter;
    @Override
    public void sendCurCodesData(List<String> codes) {
        if (BarLayoutHelper.viewMode==0){
        RequestApi.requestMarketAShareRank(quoteListener, QuoteHelper.convertToCsvString(codes));}else {
            RequestApi.requestAStockExpand(quoteListener, QuoteHelper.convertToCsvString(codes));
        }
    }
    RefreshContentLibFragment.QuoteResponseListener quoteListener = new RefreshContentLibFragment.QuoteResponseListener() {
        @Override
        public void handleQuoteData(QuoteQueue queue) {

            // Only codes still in the current list that already have a QuoteData row are updated.
            // Replies for codes dropped by a newer sort are skipped.
            if (queue.size() > 0) {
                for (QuoteStruct quote : queue.getQueue()) {
                    String code = quote.getCode();
                    Map<String, Object> data = quote.getFieldValueMap();
                    if (!TextUtils.isEmpty(code) && codes.contains(code)) {
                        QuoteData quoteData = (QuoteData) resultMap.get(code);
                        if (quoteData != null) {
                            setReturnData(code, quoteData, data);
                            // paused marks that at least one row changed. It is reset before
                            // message 2 is sent, so a reply with no matching code causes no
                            // redraw.
                            paused = true;
                        }
                    }
                }
            }

            if (paused) {
                paused = false;
                mHandler.sendEmptyMessage(2);
            }
        }

        @Override
        public void handleTime(String[] times) {
            // Times are handed to the handler under id 7859631 so the tip text is set on the
            // handler's thread.
            mHandler.sendMessage(Message.obtain(mHandler, 7859631, times));
        }

        @Override
        public void errorResponse() {
        }
    };

    private void initViews() {
        swipe = rootView.findViewById(R.id.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set so message 2 knows to end the swipe animation once fresh quotes arrive.
                // SettingLibHelper.updateType 1 makes this a refresh request.
                isRefreshing = true;
                performRequest(SettingLibHelper.updateType == 1);
            }
        });

        listView = rootView.findViewById(R.id.list);
        // The adapter is built over the fragment's own codes, resultMap and chartMap, so later
        // changes to these lists show up after setList.
        adapter = new WatchlistListAdapter(codes, resultMap, chartMap);
        listView.setAdapter(adapter);
        setSwipeToListView(swipe);
        listView.setOnScrollListener(this);

        titleViewIds = new int[]{R.id.code, R.id.name, R.id.nominal, R.id.change, R.id.changePer};
        // Sort field names handed to findTitleAndSetClick together with the title view ids.
        sortNames = new String[]{"1", "2", "34", "40", "36", "37", "38", "43"};
        findTitleAndSetClick(rootView);

        industrySpinner = rootView.findViewById(R.id.spinner);
        industrySpinner.setPopupWidth(AppUtils.screenShortSide);

        industrySpinner.setListViewPadding(CustomSpinner.listPadding, CustomSpinner.listPadding,
                CustomSpinner.listPadding, CustomSpinner.listPadding);
        industrySpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                // Picking an industry records its index, reruns the sort request for it without
                // the refresh flag and scrolls the list back to the top.
                selectedIndex = position;
                setIndustryCode(industryCodes.get(position));
                performRequest(false);
                listView.setSelection(0);
            }
        });

        adBar = rootView.findViewById(R.id.bar_ll);
    }

    private UpDownCount adData;

    private boolean selectSavedIndustry() {
        // needRtAlert is consumed once: it is cleared before the search, so a later call returns
        // false. When lastSearchCode is missing from industryCodes, industryCode still changes but
        // selectedIndex keeps its old value.
        if (QuoteHelper.needRtAlert) {
            QuoteHelper.needRtAlert = false;
            industryCode = QuoteHelper.lastSearchCode;
            for (int i = 0; i < industryCodes.size(); i++) {
                if (industryCodes.get(i).equals(industryCode)) {
                    selectedIndex = i;
                    return true;
                }
            }
        }
        return false;
    }

    public static IndustryStockListFragment newInstance(int marketType) {
        IndustryStockListFragment fragment = new IndustryStockListFragment();
        Bundle args = new Bundle();
        args.putInt("type", marketType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void _refreshUI(Message msg) {
        String remark = "";
        switch (msg.what) {
            // Also sent from onCreateView once the views exist, so these views are only touched on
            // the handler's thread.
            case UIREADY:
                BaseRemarkFragment.ashareHintLayout.setVisibility(View.VISIBLE);

                resetArrow();
                // The arrow moves from the old column to the one indexed for sortField, falling
                // back to column 0 when sortField has no column.
                previousSortIndex = currentSortIndex;
                if (indexByField.get(sortField) != null) {
                    currentSortIndex = indexByField.get(sortField);
                } else {
                    currentSortIndex = 0;
                }
                changeArrow(currentSortIndex, previousSortIndex);
                sortPopup.setSortFieldOrder(sortField, sortOrder);

                BaseRemarkFragment.ashareHintLayout.setVisibility(View.VISIBLE);
                switch (marketType) {
                    case 0:
                        BaseRemarkFragment.ashareSzHintLayout.setVisibility(View.GONE);
                        BaseRemarkFragment.ashareHintText.setText(AppUtils.getString(R.string.com_talrotia_ashare_connect_remark_ec_sh));
                        break;
                    case 1:
                        BaseRemarkFragment.ashareSzHintLayout.setVisibility(View.VISIBLE);
                        BaseRemarkFragment.ashareHintText.setText(AppUtils.getString(R.string.com_talrotia_ashare_connect_remark_ec_sz));
                        break;
                }
                BaseFragment parentFragment = (BaseFragment) getParentFragment();
                if (parentFragment != null)
                    parentFragment.refresh.setVisibility(View.VISIBLE);
                break;
            // refresh time of the quote data
            case 7859631:
                // The tip text is the remark string followed by the refresh times formatted for
                // marketCode, "SH" or "SZ".
                remark = marketType == 0 ? AppUtils.getString(R.string.com_talrotia_tip_dl15) : AppUtils.getString(R.string.com_talrotia_tip_dl15);
                String[] times = (String[]) msg.obj;
                BaseQuoteFragment.timeTipText.setText(remark + QuoteHelper.getAllRefreshTime(times, marketCode));
                break;
            // Quotes have arrived: hide loading, end a pull-to-refresh if one started it, and
            // redraw the list from codes.
            case 2:
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                adapter.setList(codes);
                break;
            // sorted code list returned by the sort request
            case 8575494:
                // msg.obj is a comma-separated code string that replaces codes in place, so the
                // adapter keeps the same list. An empty result only hides loading. Otherwise rows
                // are prepared and quotes are asked for at most 50 codes picked by
                // getTempListWithScreenCache.
                String codesReturn = (String) msg.obj;
                codes.clear();
                codes.addAll(QuoteHelper.convertStringToList(codesReturn, ","));
                adapter.setList(codes);
                if (codes.size() == 0)
                    setLoadingVisibility(false);
                else {
                    structureDataForSort(codes);
                    new BaseSortableFragment.CodeRequestThread(QuoteHelper.getTempListWithScreenCache(listView, codes, 50)).start();
                }
                break;
            // Runs after every sendRequest. The adapter is rebuilt from industryNames each time.
            case sortMessageWhat:
                String[] names = new String[industryNames.size()];
                CustomSpinner.TextSpinnerAdapter textSpinnerAdapter = new CustomSpinner.TextSpinnerAdapter(industryNames.toArray(names));
                industrySpinner.setAdapter(textSpinnerAdapter);

                // setIndustryCode comes first, so an empty code falls back to the first industry.
                // selectSavedIndustry runs after it, so a pending searched industry overrides that
                // choice.
                setIndustryCode(industryCode);
                selectSavedIndustry();
                adBar.setCode(industryCode);

                RequestApi.requestMarketIndustryADUI(new Response.Listener<List<String>>() {
                    @Override
                    public void onResponse(List<String> response) {
                        // The reply needs at least 4 entries: entry 2 lists field ids and entry 3
                        // holds their CSV values by the same index. For ids "158,160", the value
                        // at index 1 fills the bar. Any exception, such as an index past the
                        // values array, is printed and leaves the bar as it was.
                        if (response.size() > 3) {
                            String[] indexes = response.get(2).split(",");
                            try {
                                String[] values = StringUtil.buildCsvArray(response.get(3));
                                for (int i = 0; i < indexes.length; i++) {
                                    if ("160".equals(indexes[i]) && (!TextUtils.isEmpty(values[i]))) {
                                        adBar.setVisibility(View.VISIBLE);
                                        adData = (UpDownCount) SummaryFormatter.getInstance().formatString(values[i]);
                                        adBar.update(adData);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, industryCode);
                // A -1 from indexOf falls back to the first spinner entry.
                industrySpinner.setSelection(selectedIndex >= 0 ? selectedIndex : 0);
                // The sorted code list for the chosen industry and sort order comes back to
                // mHandler. Page 0 is asked for.
                RequestCommand.send4SortedCodes(mHandler, sortUrl, sortCode, industryCode, sortField, sortOrder, 0, refreshInterval, "", "");
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Type 0 selects Shanghai. Every other value selects Shenzhen, although structList and
            // UIREADY only handle types 0 and 1.
            marketType = args.getInt("type");
            switch (marketType) {
                case 0:
                    marketCode = "SH";
                    extraParams = "&type=csistock" + RequestCommand.groupIdParam + "=dl";
                    sortCode = "15";
                    code108 = new String[]{"78"};
                    sortUrl = AppUtils.getString(R.string.com_talrotia_sort_url, "content_dl");
                    break;
                default:
                    marketCode = "SZ";
                    extraParams = "&type=szstock" + RequestCommand.groupIdParam + "=dl";
                    sortCode = "17";
                    code108 = new String[]{"79"};
                    sortUrl = AppUtils.getString(R.string.com_talrotia_sort_url, "content_dl");
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_market_industryoverview, null);
        initViews();

        // The hint and sort-arrow setup in case UIREADY runs from the handler after the views exist.
        mHandler.sendEmptyMessage(UIREADY);
        return createView(rootView);
    }

    /**
     * An empty code selects the first industry, which needs structList to have filled
     * industryCodes. Otherwise the index comes from indexOf and is -1 for an unknown code.
     */
    public void setIndustryCode(String industryCode) {
        this.industryCode = industryCode;
        if (TextUtils.isEmpty(industryCode)) {
            selectedIndex = 0;
            this.industryCode = industryCodes.get(0);
        } else {
            selectedIndex = industryCodes.indexOf(this.industryCode);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // On becoming visible, a searched industry is applied to the spinner. Only the
            // selection moves here: no new request is sent. The analytics screen name is posted to
            // the handler.
            if (selectSavedIndustry()) {
                industrySpinner.setSelection(selectedIndex);
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    switch (marketType) {
                        case 0:
                            AppUiHelper.setGAscreen("AShare_Industry_SH");
                            break;
                        case 1:
                            AppUiHelper.setGAscreen("AShare_Industry_SZ");
                            break;
                    }
                }
            });

        }
    }

    @Override
    public void structList() {
        super.structList();

        // Both lists are cleared first, so repeated calls never duplicate entries. Shanghai uses
        // industry set 1 and Shenzhen set 2, and names follow the global language setting.
        industryCodes.clear();
        industryNames.clear();
        switch (marketType) {
            case 0:
                industryCodes.addAll(MarketDataStore.getIndustryCodes(1));
                for (String code : industryCodes) {
                    industryNames.add(MarketDataStore.getIndustryName(1, code, SettingLibHelper.globalLan));
                }
                break;
            case 1:
                industryCodes.addAll(MarketDataStore.getIndustryCodes(2));
                for (String code : industryCodes) {
                    industryNames.add(MarketDataStore.getIndustryName(2, code, SettingLibHelper.globalLan));
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setReturnData(String stockCode, QuoteData qd, Map<String, Object> data) {
        // Quote fields are written into the row with the A-share rules that HKQuoteHelper takes
        // from the watchlist.
        HKQuoteHelper.setReturnCodeData(stockCode, qd, data);
    }

    public void sendSortRequest() {

        mHandler.sendEmptyMessage(sortMessageWhat);
    }

    @Override
    public void sendRequest(boolean isRefreshRequest) {
        // Every request, refresh or not, goes through the sort message, so the industry list,
        // count bar and sorted codes are always fetched again together.
        sendSortRequest();
    }
}
