/*
 * Shows one market index page: a header with the index quote, an optional small chart and, for
 * some index codes, a sortable list of constituents under a floating title bar. sendRequest posts
 * clear, setup and request messages, and _refreshUI runs them as clearViews, setupContent and
 * requestData. setupContent derives the adapter, chart, sort type and title from indexCode, and
 * requestData then either subscribes over streaming or fetches over HTTP. Index updates arrive
 * through _refresh or the listener in requestIndexListener, which both filter on indexCode and go
 * through setReturnData into bindQuote. Sorted constituent codes arrive as message 8575494 and
 * refill the shared codes list that the adapter reads.
 */
package app.brilerel;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.request.ChartCommand;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseMultiSortableFragment;
import com.talrotia.library.mq.basefragments.MultiFieldSortableTitleFragment;
import com.talrotia.library.mq.quote.cnapp.IndexQuoteFragment;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.library.mq.quote.cnapp.QuoteSmallChartFrag;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.talrotia.mq.setting.SettingHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adapter.ChinaIndexAdapter;
import adapter.WatchlistListAdapter;
import app.market2.BarLayoutHelper;
import app.model.QuoteData;
import app.model.RefreshItem;
import app.request.RequestApi;
import app.request.UsIndustryRequests;
import raldelia.HKQuoteHelper;
import sort.SortResult;

/**
 * One index page inside an IndexQuoteFragment parent; fields such as codes, listAdapter,
 * sortField, sortRequestId, isStreaming and mHandler come from the sortable base class.
 */
public class MarketIndexFragment extends MultiFieldSortableTitleFragment {
    private View mainView, headerView, small_chart_ly, titleBarView;
    private ImageView arrow, view_mode;
    /**
     * Code currently shown; empty before the first sendRequest and after onDestroyView, so the
     * next sendRequest treats its page code as new.
     */
    private String indexCode = "";
    /** The code of this page's own position, handed over by the parent's pager adapter. */
    public String pageCode = "";
    /**
     * Reused for every update of the index: setReturnData merges each update's fields into this
     * one object before bindQuote shows it.
     */
    private QuoteData indexQuote = new QuoteData();
    private TransTextView nominal_value, change_per, turnover, colse_value, open_value, high_value, low_value, title_bar1;
    /**
     * Message codes handled in _refreshUI; timeWhat carries the time array from the HTTP index
     * listener.
     */
    private final int setupWhat = 10001, clearWhat = 10002, requestWhat = 10003, timeWhat = 321443;
    private QuoteSmallChartFrag smallChartFrag;
    private IndexQuoteFragment parentFragment;
    /**
     * Both are set by setupContent: isChinaIndex is true for any code not starting with "HSIS",
     * and hasTitleBar can only be true for the codes in its switch.
     */
    private boolean isChinaIndex, hasTitleBar;
    /**
     * Sort type sent with the HTTP sorted-code request; a code outside setupContent's switch keeps
     * the previous value, but no title bar means no sort request uses it.
     */
    private String sortType = "3";

    /**
     * headerView must already be inflated because findViews reads it; the header is added here,
     * before setupContent sets the adapter. The swipe is bound to the list only when it can be
     * pulled.
     */
    private void initViews() {
        findViews();
        small_chart_ly = headerView.findViewById(R.id.small_chart_ly);
        listView = (MyListViewItemNoMove) mainView.findViewById(R.id.list);
        listView.addHeaderView(headerView);
        initPullToRefresh(mainView);
        if (swipe.getPullable()) {
            setSwipeToListView(swipe);
        }
    }

    /**
     * Null checks matter because titleBarView stays null until a titled code is shown. Emptying
     * codes and passing them to the adapter removes the previous index's constituents.
     */
    private void clearViews() {
        for (View view : new View[]{titleBarView, arrow})
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        for (TransTextView view : new TransTextView[]{nominal_value, change_per, turnover, colse_value, open_value, high_value, low_value})
            if (view != null) {
                view.setText("");
            }
        codes.clear();
        updateAdapterCodes(codes);
    }

    /**
     * Runs after setupContent, which decides smallChartFrag and hasTitleBar. The orientation
     * listener is enabled only while a chart exists.
     */
    private void requestData() {
        if (smallChartFrag != null) {
            smallChartFrag.requestChartData(indexCode, ChartCommand.ReqTypeOfChart.Index);
            AppUtils.getmOrientationEventListener().enable();
        } else
            AppUtils.getmOrientationEventListener().disable();
        if (isStreaming) {
            UsIndustryRequests.requestMarketQuoteIndex(indexCode);
            // sortRequestId is -1 when no sort subscription is active; removeRequest sets it to -1.
            if (sortRequestId != -1)
                RequestCommand.removeSortRequestTcp("3", sortRequestId, previousSortField);
            if (hasTitleBar) {
                // Asks for the constituents sorted by the current field and order; the reply comes
                // back through handleSortStruct, which matches it by sortRequestId.
                sendSortRequest("3", indexCode, sortField, sortOrder, 0, 1000, "", "", "", false);
            }
        } else {
            requestIndexListener();
            if (hasTitleBar)
                RequestCommand.send4SortedCodes(mHandler, AppUtils.getString(R.string.com_talrotia_sort_url, "content_dl"), sortType, indexCode, sortField, sortOrder, 0, 1000, "", "");
        }
        // Without a title bar no sort reply arrives to hide the loading indicator, so it is hidden
        // here.
        if (!hasTitleBar)
            setLoadingVisibility(false);
    }

    /**
     * One HTTP request for the index quote; the type is "ChinaIndex" or "LocalIndex" depending on
     * isChinaIndex. errorResponse does nothing, so a failed request leaves the header as it was.
     */
    private void requestIndexListener() {
        RequestApi.requestMarketIndex(new RefreshContentLibFragment.QuoteResponseListener() {
            @Override
            public void handleQuoteData(QuoteQueue quoteList) {
                if (quoteList.size() > 0)
                    for (QuoteStruct qs : quoteList.getQueue()) {
                        String code = qs.getCode();
                        Map<String, Object> params = qs.getFieldValueMap();
                        // Entries for other codes, including a page left behind after a swipe, are
                        // skipped. Binding is posted to mHandler so the views are updated on the
                        // handler's thread.
                        if (!TextUtils.isEmpty(code) && indexCode.equals(code)) {
                            setReturnData(code, indexQuote, params);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    bindQuote(indexQuote);
                                }
                            });
                            // Only updates that carry field 49 reach the chart's handleClose.
                            if (smallChartFrag != null && params.containsKey("49"))
                                smallChartFrag.handleClose(code, params);
                        }
                    }
            }

            @Override
            public void errorResponse() {

            }

            @Override
            public void handleTime(String[] time) {
                // Sent as a message so the timeWhat case can finish pull-to-refresh and hide the
                // loading indicator.
                mHandler.sendMessage(Message.obtain(mHandler, timeWhat, time));
            }
        }, indexCode, isChinaIndex ? "ChinaIndex" : "LocalIndex");
    }

    private void findViews() {
        nominal_value = (TransTextView) headerView.findViewById(R.id.nominal_value);
        arrow = (ImageView) headerView.findViewById(R.id.arrow);
        AppUtils.reSizeView(arrow, 13, 13);
        change_per = (TransTextView) headerView.findViewById(R.id.change_per);
        turnover = (TransTextView) headerView.findViewById(R.id.turnover);
        colse_value = (TransTextView) headerView.findViewById(R.id.colse_value);
        open_value = (TransTextView) headerView.findViewById(R.id.open_value);
        high_value = (TransTextView) headerView.findViewById(R.id.high_value);
        low_value = (TransTextView) headerView.findViewById(R.id.low_value);
    }

    /**
     * change_per shows the change and the percent side by side. Colors and the arrow change only
     * when the change is non-empty, so an update without it keeps the previous styling.
     * getCurrentColorArrowInt returns the text color, the arrow drawable and the arrow visibility,
     * in that order. An empty turnover keeps the value already shown.
     */
    private void bindQuote(QuoteData quote) {
        nominal_value.setText(quote.getNominal());
        change_per.setText(quote.getChg() + quote.getChgPercent());
        if (!StringUtil.isEmpty(quote.getChg())) {
            Object[] chgStyle = AppUiHelper.getCurrentColorArrowInt(AppUtils.context, quote.getChg() + "");
            nominal_value.setTextColor((Integer) chgStyle[0]);
            change_per.setTextColor((Integer) chgStyle[0]);
            arrow.setImageDrawable((Drawable) chgStyle[1]);
            arrow.setVisibility((Integer) chgStyle[2]);
        }
        if (!StringUtil.isEmpty(quote.getTurnover()))
            turnover.setText(quote.getTurnover());
        colse_value.setText(quote.getPrvClose());
        open_value.setText(quote.getOpen());
        high_value.setText(quote.getHigh());
        low_value.setText(quote.getLow());
    }

    private void setupContent() {
        // For example "HSIS.HSI" gives false, while "CSI.000002" and "SZSE.399001" give true.
        isChinaIndex = (!indexCode.startsWith("HSIS"));
        listAdapter = isChinaIndex ? new ChinaIndexAdapter(codes, resultMap, chartMap) : new WatchlistListAdapter(codes, resultMap, chartMap);
        listView.setAdapter(listAdapter);
        initRight(ConfigurationUtils.isHkQuoteTypeSs() && !isChinaIndex);
        // The chart is dropped only in HTTP mode for a non-China index when
        // AppUtils.isIndex60DLwithNonStreaming is true; every other case builds a new chart
        // fragment.
        if ((!isStreaming && !isChinaIndex && AppUtils.isIndex60DLwithNonStreaming())) {
            smallChartFrag = null;
            small_chart_ly.setVisibility(View.GONE);
        } else {
            smallChartFrag = new QuoteSmallChartFrag();
            Bundle bundle = new Bundle();
            bundle.putString("type", "index");
            smallChartFrag.setArguments(bundle);
            smallChartFrag.setNeedPullToRefresh(true, swipe);
            AppUtils.switchFragment(MarketIndexFragment.this, R.id.small_chart_ly, smallChartFrag);
            small_chart_ly.setVisibility(View.VISIBLE);
            // Overrides the call above: pull-to-refresh stays bound to the swipe only when
            // SettingLibHelper.updateType is 0.
            if (SettingLibHelper.updateType == 0) {
                smallChartFrag.setNeedPullToRefresh(true, swipe);
            } else {
                smallChartFrag.setNeedPullToRefresh(false, null);
            }
        }
        // Gives groupIdParam followed by "=rt" when streaming, or "=dl" otherwise.
        requestParam = RequestCommand.groupIdParam + (isStreaming ? "=rt" : "=dl") + "";
        if (parentFragment != null && !isStreaming) {
            parentFragment.setRefreshIconStasu(true);
        }
        String title = "";
        // Picks the sort type and title. CSI codes use 14 and SZSE codes use 16, with the title
        // from extraParamsMap; HSIS codes use 3, with a string resource plus "#" in HTTP mode. Any
        // other code leaves the title empty, so no title bar is shown.
        switch (indexCode) {
            case "CSI.000002":
            case "CSI.000009":
            case "CSI.000010":
                sortType = "14";
                title = AppUiHelper.extraParamsMap.get(indexCode) + "";
                break;
            case "SZSE.399001":
            case "SZSE.399004":
            case "SZSE.399015":
                sortType = "16";
                title = AppUiHelper.extraParamsMap.get(indexCode) + "";
                break;
            case "HSIS.HSI":
                title = AppUtils.getString(R.string.com_talrotia_market_blue_chips) + (isStreaming ? "" : "#");
                sortType = "3";
                break;
            case "HSIS.CEI":
                title = AppUtils.getString(R.string.com_talrotia_market_h_shares) + (isStreaming ? "" : "#");
                sortType = "3";
                break;
            case "HSIS.CCI":
                title = AppUtils.getString(R.string.com_talrotia_market_red_chips) + (isStreaming ? "" : "#");
                sortType = "3";
                break;
        }

        hasTitleBar = !"".equals(title);
        if (hasTitleBar) {
            // The stub is inflated only once, because after inflate it is no longer in the view
            // tree. The header's blank view gets the bar's height of 79 so the first rows are not
            // hidden under the floating bar.
            if (titleBarView == null) {
                ViewStub vs = (ViewStub) mainView.findViewById(R.id.header2);
                titleBarView = vs.inflate();
                AppUtils.reSizeView(titleBarView, -1, 79);
                AppUtils.reSizeView(headerView.findViewById(R.id.blank_view), -1, 79);
                title_bar1 = (TransTextView) titleBarView.findViewById(R.id.title_bar1);
                view_mode = (ImageView) titleBarView.findViewById(R.id.view_mode);
                view_mode.setVisibility(View.VISIBLE);
                view_mode.setImageResource(viewModeIcons[BarLayoutHelper.viewMode]);
                view_mode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeViewMode();
                    }
                });
                AppUtils.reSizeView(view_mode, 21, 21);
                titleViewIds = new int[]{R.id.code, R.id.name, R.id.nominal, R.id.change, R.id.changePer};
                sortNames = new String[]{"1", "2", "34", "40", "36", "37", "38", "43"};
                findTitleAndSetClick(titleBarView);
                listView.setOnScrollListener(this);
                // Layout passes reset the bar's manual position, so it is placed again after each
                // one.
                mainView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (listView != null && hasTitleBar) {
                            if (listView.getChildAt(0) != null) {
                                // The same placement as in onScroll: a negative result from getTop
                                // is clamped to 0.
                                int scrollY = Math.max(getTop(listView), 0);
                                titleBarView.layout(0, scrollY, titleBarView.getWidth(), scrollY + titleBarView.getHeight());
                            }
                        }
                    }
                });
            }
            title_bar1.setText(title);
            titleBarView.setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.blank_view).setVisibility(View.VISIBLE);
        } else {
            if (titleBarView != null)
                titleBarView.setVisibility(View.GONE);
            headerView.findViewById(R.id.blank_view).setVisibility(View.GONE);
        }
    }

    /**
     * Streaming update path: after the base class handles the items, the index quote is bound
     * directly, without the post used by the HTTP listener. The chart then receives all the items.
     */
    @Override
    public void _refresh(List<RefreshItem> items) {
        super._refresh(items);
        for (RefreshItem item : items) {
            if (item instanceof QuoteQueue) {
                QuoteQueue quoteList = (QuoteQueue) item;
                if (quoteList.size() > 0)
                    for (QuoteStruct qs : quoteList.getQueue()) {
                        String code = qs.getCode();
                        Map<String, Object> params = qs.getFieldValueMap();
                        if (!indexCode.equals(code))
                            continue;
                        setReturnData(code, indexQuote, params);
                        bindQuote(indexQuote);
                        if (smallChartFrag != null && params.containsKey("49"))
                            smallChartFrag.handleClose(code, params);
                    }
            }
        }
        if (smallChartFrag != null)
            smallChartFrag._refresh(items);
    }

    /**
     * A reply whose sequence number differs from the current sortRequestId comes from an older
     * subscription and is dropped. The codes are joined with commas because the 8575494 case
     * splits them again.
     */
    @Override
    public void handleSortStruct(SortResult sortResult, HashMap<String, Object> map) {
        // The streamed constituents take the path of the HTTP sort reply (8575494).
        if (sortResult.getSeqNo() == sortRequestId)
            mHandler.sendMessage(Message.obtain(mHandler, 8575494, TextUtils.join(",", sortResult.getList())));
    }

    /**
     * The base class handles the message first, then this switch handles this page's codes.
     */
    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            case setupWhat:
                setupContent();
                break;
            case clearWhat:
                clearViews();
                break;
            case requestWhat:
                requestData();
                break;
            case timeWhat:
                // The time remark reaches the parent here only when there is no title bar; with a
                // title bar it comes through message 7859631 instead.
                if (!hasTitleBar && parentFragment != null)
                    parentFragment.updateTimeRemarkCentaline(msg.obj);
                if (isRefreshing)
                    compeleteRefresh();
                setLoadingVisibility(false);
                break;
            case 7859631:
                if (hasTitleBar && parentFragment != null)
                    parentFragment.updateTimeRemark(msg.obj, true);
                break;
            case 8575494:
                String returnCodes = (String) msg.obj;
                codes.clear();
                codes.addAll(QuoteHelper.convertStringToList(returnCodes, ","));
                listAdapter.setList(codes);
                // An empty reply leaves nothing to sort, so loading is hidden at once. Otherwise
                // the rows are filled from cache before the sort thread starts.
                if (codes.size() == 0) {
                    setLoadingVisibility(false);
                } else {
                    structureDataForSort(codes);
                    tempList.clear();
                    tempList.addAll(QuoteHelper.getTempListWithCache(listView, codes));
                    new BaseMultiSortableFragment.SortThread().start();
                }
                break;
            // Posted by changeViewMode to redraw the rows in the new mode.
            case 2:
                listAdapter.notifyDataSetChanged();
                break;
            case UIREADY:
                // Tells the parent whether this page has constituents; the sort arrows are redrawn
                // only when the title bar exists.
                parentFragment.setHasConstituents(hasTitleBar);
                if (hasTitleBar) {
                    resetArrow();
                    changeArrow(selectedIndexes, previousIndexes);
                }
                break;
        }
    }

    /**
     * Toggles 0 and 1 and leaves any other value unchanged; viewModeIcons has only two entries, so
     * only 0 and 1 can index it. Requests are then performed again, and the timer is cancelled in
     * mode 0.
     */
    public void changeViewMode() {
        BarLayoutHelper.viewMode = BarLayoutHelper.viewMode == 0 ? 1 : (BarLayoutHelper.viewMode == 1 ? 0 : BarLayoutHelper.viewMode);
        view_mode.setImageResource(viewModeIcons[BarLayoutHelper.viewMode]);
        BaseMultiSortableFragment.setViewMode(BarLayoutHelper.viewMode);
        performRequest(false);
        if (BarLayoutHelper.viewMode == 0) {
            this.cancelTimer();
        }
        mHandler.sendEmptyMessage(2);
        setLoadingVisibility(false);
        SettingHelper.changeMarketViewMode();
    }

    /**
     * Bar offset follows the first row's bottom minus the bar height: a bottom at 200 with a
     * height of 79 gives 121, and a bottom at 50 gives -29, which callers clamp to 0.
     */
    public int getTop(AbsListView parent) {
        int top = 0;
        View v = parent.getChildAt(0);
        if (v == null)
            return 0;
        top = v.getBottom();
        // once the first row has scrolled away, the title bar stays at the top
        if (parent.getFirstVisiblePosition() > 0) {
            top = 0;
        }
        top -= titleBarView.getHeight();
        return top;
    }

    @Override
    public void handleUI(HashMap<String, Object> updatedCodes) {
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Index 0 is the list-view icon and index 1 the graph-view icon, matching
     * BarLayoutHelper.viewMode.
     */
    protected final int[] viewModeIcons = new int[]{R.drawable.com_talrotia_icon_list_view, R.drawable.com_talrotia_icon_graph_view};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreations; later calls only attach the existing
        // chart fragment again.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.com_talrotia_market_index_main_layout, null);
            headerView = inflater.inflate(R.layout.com_talrotia_market_index_main_header_layout, null);
            code108 = new String[]{"18", "17", "7"};
            initViews();
        } else {
            if (smallChartFrag != null)
                AppUtils.switchFragment(this, R.id.small_chart_ly, smallChartFrag);
        }
        // The parent must be an IndexQuoteFragment, or this cast throws.
        parentFragment = (IndexQuoteFragment) getParentFragment();
        return createView(mainView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing indexCode makes the next sendRequest run setup again; the clear step is skipped
        // then, because clearViews already runs here.
        indexCode = "";
        parentFragment = null;
        clearViews();
        ((ViewGroup) mainView.getParent()).removeView(mainView);
        if (smallChartFrag != null) {
            smallChartFrag.clearChartAndData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Enabled again by requestData when a chart exists.
        AppUtils.getmOrientationEventListener().disable();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // Keeps the title bar pinned while the list scrolls; titleBarView is checked because it is
        // null until a titled code is shown.
        if (hasTitleBar && view != null && view.getChildAt(0) != null && titleBarView != null) {
            int scrollY = Math.max(getTop(view), 0);
            titleBarView.layout(0, scrollY, titleBarView.getWidth(), scrollY + titleBarView.getHeight());
        }
    }

    @Override
    public void removeCurQuoteRequestTcp(List<String> list) {
        // Only streaming subscriptions need removal; HTTP requests hold nothing to cancel.
        if (isStreaming)
            UsIndustryRequests.removeMarketQuoteIndexCurlist(list);
    }

    @Override
    public void removeRequest() {
        // Ordered teardown: the chart, the sort subscription, the visible rows, then the index
        // quote. Setting sortRequestId to -1 lets requestData skip removing the sort subscription
        // again.
        if (isStreaming) {
            if (smallChartFrag != null)
                smallChartFrag.removeChartRequest();
            RequestCommand.removeSortRequestTcp("3", sortRequestId, sortField);
            sortRequestId = -1;
            removeCurQuoteRequestTcp(curRequestCodes);
            UsIndustryRequests.removeMarketQuoteIndex(indexCode);
            curRequestCodes.clear();
        }
    }

    @Override
    public void sendCurQuoteRequestTcp(List<String> list) {
        if (isStreaming)
            UsIndustryRequests.requestMarketQuoteIndexCurlist(list);
        else if (isChinaIndex) {
            RequestApi.requestMarketQuoteAShareIndexList(quoteListener, QuoteHelper.convertToCsvString(list), BarLayoutHelper.viewMode);
        } else
            RequestApi.requestMarketQuoteIndexList(quoteListener, QuoteHelper.convertToCsvString(list), BarLayoutHelper.viewMode);
    }

    @Override
    public void sendRequest(boolean forceRefreshSmallChart) {
        // The page asks for its own code: the parent's currentCode may still be the previous page's
        // when a swipe makes this page visible. A new code posts clear, then setup, then request,
        // and the handler runs them in that order. Clear is skipped on the first call because
        // indexCode is still empty.
        if (!pageCode.equals(indexCode)) {
            if (!TextUtils.isEmpty(indexCode))
                mHandler.sendEmptyMessage(clearWhat);
            indexCode = pageCode;
            mHandler.sendEmptyMessage(setupWhat);
        }
        // Posted on every call, so repeating the same code still fetches fresh data.
        mHandler.sendEmptyMessage(requestWhat);
    }

    @Override
    public void setReturnData(String code, QuoteData mData, Map<String, Object> params) {
        // China indexes use HKQuoteHelper alone; other indexes use BarLayoutHelper and the
        // HK-specific setter.
        if (isChinaIndex) {
            HKQuoteHelper.setReturnCodeData(code, mData, params);
        } else {
            BarLayoutHelper.setReturnCodeData(code, mData, params);
            if (params.containsKey("37"))
                mData.setTurnover(params.get("37") == null ? "--" : StringUtil.format2KBMIncludeLan((Long) params.get("37"), 2));
            BarLayoutHelper.setReturnCodeDataHK(code, mData, params);
        }
    }

    @Override
    public boolean isAllStreaming() {
        return this.isStreaming;
    }
}
