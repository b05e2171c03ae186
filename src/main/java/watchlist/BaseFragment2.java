package watchlist;

import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.components.stickygridheader.StickyGridHeadersGridView;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.mq.basefragments.RemovableRequestFragment;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.talrotia.mq.setting.SettingHelper;

import adapter.WatchlistAdapter2;
import adapter.WatchlistGridAdapter;

import app.model.QuoteData;
import app.model.RefreshItem;
import app.request.QuoteRequestKt;

import executor.ThreadExecutors;

import sort.SortResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Base of the streaming watchlist and portfolio pages (the counterpart of QuoteListFragment for
 * the SS feed). Quotes of the rows on screen are subscribed on the TCP feed and pushed through
 * _refresh; a server sort arrives as a SortResult through handleSortStruct. removeCodes holds the
 * codes subscribed now, so a new screen of rows adds only what is new and drops what left.
 */
public abstract class BaseFragment2 extends RefreshContentFragment implements RemovableRequestFragment, AbsListView.OnScrollListener {
    /**
     * Static, so one setting applies to every instance.
     */
    private static boolean chartMode = false;
    public List<String> firstPageCodes = new ArrayList<String>();
    public List<String> remainingCodes = new ArrayList<String>();
    public int pageSize = 20;
    /** Set by the portfolio pages (50) before their timer starts. */
    public int refreshInterval = 20;
    protected WatchlistGridAdapter gridAdapter;
    protected WatchlistAdapter2 listAdapter;
    protected StickyGridHeadersGridView gridView;
    protected PinnedHeaderListView listView;
    /** Market flags of the page: HK (also A-shares) and US. */
    protected boolean isHk = true;
    protected boolean isUs;
    /** Same market flags under the names the US watchlist uses: ignoreCache = HK, isRealtime = US. */
    protected boolean ignoreCache;
    protected boolean isRealtime;
    /** True on the US watchlist pages. */
    protected boolean usMode;
    protected String[] remarks = new String[]{""};
    protected String[] times = new String[2];
    protected String codesCsv = "";
    protected String codesString = "";
    /** Sort command type: "0" subscribes to the pushed sort, "1" asks for one snapshot. */
    protected String commandType = SettingLibHelper.updateType == 1 ? "0" : "1";
    /** Per section: true while the section still waits for its first data. */
    protected boolean[] dataChanged = new boolean[]{true, true};
    protected boolean[] adContainer = new boolean[]{true, true};
    protected Map<String, Drawable> chartImages = new HashMap<String, Drawable>();
    protected Map<String, Drawable> labels = chartImages;
    /** Codes subscribed on the feed now. */
    protected List<String> removeCodes = new ArrayList<String>();
    protected List<String> pendingCodes = new ArrayList<String>();
    protected List<String> tradeStatusCodes = new ArrayList<String>();
    protected List<String> codesCopy = new ArrayList<String>();
    /** Subscribed codes of the first and of the second section. */
    protected List<String> fieldByTitleId = new ArrayList<String>();
    protected List<String> arrowViewByTitleId = new ArrayList<String>();
    protected List<String> currentSortCodes = new ArrayList<String>();
    protected List<String> orderByTitleId = new ArrayList<String>();
    protected List<String> sortTitleCache = new ArrayList<String>();

    /** Poll period of the pages whose quotes are not all streamed, in ms. */
    private static final long POLL_PERIOD = 5000;
    private Timer pollTimer;
    /** Counts removeRequest calls, so a subscription thread made before one does not subscribe after it. */
    private int requestGeneration;

    public static void setChartMode(int mode) {
        // Only mode 2 turns charts on.
        chartMode = mode == 2;
    }

    public static boolean isChartMode() {
        return chartMode;
    }

    /** Fields of a watchlist row: names 2/3/4, nominal 34, change 40/36, close 49, turnover 37, volume 38, high/low 41/42, 1-month high/low 9/10. */
    private static final String[] HK_ROW_FIELDS = {"2", "3", "4", "34", "36", "40", "49", "37", "38", "41", "42", "9", "10"};
    private static final String[] US_ROW_FIELDS = {"4", "34", "36", "40", "49", "37", "38", "41", "42", "9", "10"};

    /** The fields subscribed for each row: the page's field list, or the row fields of its market. */
    protected String[] rowFields() {
        if (!fieldList.isEmpty()) {
            return fieldList.toArray(new String[0]);
        }
        return isUsFeed() ? US_ROW_FIELDS : HK_ROW_FIELDS;
    }

    /** True when the page's quotes are US quotes (and go to the US connection). */
    protected boolean isUsFeed() {
        return isUs || isRealtime || usMode;
    }

    public boolean isAllStreaming() {
        return isUsFeed() ? ConfigurationUtils.isUSQuoteTypeSs() : ConfigurationUtils.isHkQuoteTypeSs();
    }

    /**
     * Finds the pull-to-refresh layout of the watchlist layout (refresh_layout); a pull sends the
     * request again. A layout without one gets a detached layout that cannot be pulled.
     */
    public void initPullToRefresh(View root) {
        View found = root.findViewById(R.id.refresh_layout);
        if (found instanceof PullToRefreshLayout) {
            swipe = (PullToRefreshLayout) found;
            swipe.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    isRefreshing = true;
                    performRequest(true);
                }
            });
        } else {
            swipe = new PullToRefreshLayout(AppUtils.mainActivity);
            swipe.setPullable(false);
        }
    }

    /**
     * Sends the request now when sendRequest is set, then, unless every quote is streamed, polls
     * it while the page is shown.
     */
    public void startMyTimer(boolean sendRequest) {
        cancelTimer();
        if (sendRequest) {
            sendRequest(true);
        }
        if (isAllStreaming()) {
            return;
        }
        pollTimer = new Timer();
        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isVisible && !iSOnPause) {
                    sendRequest(false);
                }
            }
        }, POLL_PERIOD, POLL_PERIOD);
    }

    /** A page request goes through startMyTimer, which the portfolio pages extend to sync the portfolio first. */
    @Override
    public void dispatchRequest(boolean manual) {
        hasSend = true;
        startMyTimer(true);
    }

    public void cancelTimer() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    /** One pushed sort list; pages that sort on the server override it. */
    public void handleSortStruct(SortResult sortResult, HashMap<String, Object> map) {
    }

    /** The codes of the rows on screen (with a margin), from the list or the grid shown. */
    protected List<String> getTempListWithCache(AbsListView view, List<String> codes) {
        if (view == null) {
            return new ArrayList<String>(codes);
        }
        return QuoteHelper.getTempListWithCache(view, codes);
    }

    /**
     * Clears and rebuilds resultMap and codeFields. The first pageSize codes go to section 0, the
     * rest to section 1. A null or empty list leaves both maps untouched.
     */
    public void structureDataForSort(List<String> listCodes, int pageSize) {
        if (listCodes != null && listCodes.size() != 0) {
            resultMap.clear();
            codeFields.clear();
            for (int i = 0; i < listCodes.size(); i++) {
                String code = listCodes.get(i);
                QuoteData qd = new QuoteData(code);
                qd.setSection(i < pageSize ? 0 : 1);
                codeFields.put(code, fieldList);
                resultMap.put(code, qd);
            }
        }
    }

    public abstract void setReturnData(String code, QuoteData quoteData, Map<String, Object> map);

    @Override
    public void _refresh(List<RefreshItem> refreshItemList) {
        boolean changed = false;
        for (RefreshItem item : refreshItemList) {
            if (item instanceof QuoteQueue) {
                for (QuoteStruct qs : ((QuoteQueue) item).getQueue()) {
                    changed |= applyQuote(qs);
                }
            } else if (item instanceof QuoteStruct) {
                changed |= applyQuote((QuoteStruct) item);
            } else if (item instanceof SortResult) {
                handleSortStruct((SortResult) item, new HashMap<String, Object>());
            }
        }
        if (changed) {
            mHandler.sendEmptyMessage(100003);
            setLoadingVisibility(false);
        }
    }

    /**
     * A failed section request (-1 first, -2 second) ends the loading state and a pending pull.
     */
    @Override
    public void _refreshUI(Message msg) {
        if (msg.what == -1 || msg.what == -2) {
            setLoadingVisibility(false);
            if (isRefreshing && swipe != null) {
                compeleteRefresh();
            }
        }
    }

    /**
     * Values go only to listed codes that have an entry in resultMap; the US trading status
     * (code "US", field "302") always goes through.
     */
    private boolean applyQuote(QuoteStruct qs) {
        String code = qs.getCode();
        Map<String, Object> result = qs.getFieldValueMap();
        if (TextUtils.isEmpty(code)) {
            return false;
        }
        if ("US".equals(code) && result.containsKey("302")) {
            if (isUsFeed()) setReturnData(code, null, result);
            return false;
        }
        if (codes.contains(code)) {
            QuoteData data = (QuoteData) resultMap.get(code);
            if (data != null) {
                setReturnData(code, data, result);
                return true;
            }
        }
        return false;
    }

    @Override
    public void removeRequest() {
        cancelTimer();
        synchronized (this) {
            requestGeneration++;
            if (removeCodes.size() > 0) {
                QuoteRequestKt.removeQuoteRequest(new ArrayList<String>(removeCodes), rowFields(), isUsFeed());
            }
            // The section lists name the same codes, so they are emptied with it.
            removeCodes.clear();
            fieldByTitleId.clear();
            arrowViewByTitleId.clear();
        }
    }

    /** Leaving the page drops its subscriptions and its poll. */
    @Override
    protected void removeRequestsAndTimer() {
        super.removeRequestsAndTimer();
        removeRequest();
    }

    protected void quitEditMode() {
        if (listAdapter != null && listAdapter.isEdit()) {
            listAdapter.quitEdit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (gridView != null) {
            gridView.setNumColumns(SettingHelper.blockType);
        }
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            quitEditMode();
        }
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        super.refreshChildAndScrollTop();
        if (listView != null && listView.getScroll() != 0 || gridView != null && gridView.getScroll() != 0) {
            if (listView != null) listView.setSelection(0);
            if (gridView != null) gridView.setSelection(0);
            return true;
        }
        return false;
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /** When a scroll ends, the rows now on screen are subscribed and those that left are dropped. */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !"PL".equals(getSortFieldForScroll())) {
            new QuoteRequestThread(getTempListWithCache(view, codes)).start();
        }
    }

    /** The sort field in force; pages sorted on a computed field ("PL") do not resubscribe on scroll. */
    protected String getSortFieldForScroll() {
        return "";
    }

    public void showListViewOrGridView(final int mode) {
        // Runs on the main thread because it changes view visibility. Edit mode is left in both
        // modes.
        ThreadExecutors.onMainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (mode == 1 || mode == 2) {
                    if (listView != null) listView.setVisibility(View.VISIBLE);
                    if (gridView != null) gridView.setVisibility(View.GONE);
                    if (listAdapter != null) listAdapter.notifyDataSetChanged();
                } else {
                    if (listView != null) listView.setVisibility(View.GONE);
                    if (gridView != null) gridView.setVisibility(View.VISIBLE);
                    if (gridAdapter != null) gridAdapter.notifyDataSetChanged();
                }
                quitEditMode();
            }
        });
    }

    /**
     * Subscribes the given codes (the rows on screen) on the feed: codes not yet subscribed are
     * added, subscribed codes no longer given are removed. The lists are copied when the thread is
     * made, so later edits on the fragment do not reach a request already running. With no codes
     * only the loading view is hidden.
     */
    class QuoteRequestThread extends Thread {
        private final List<String> requested;
        private final List<String> firstPage;
        private final int generation;

        QuoteRequestThread(List<String> codes) {
            requested = new ArrayList<String>(codes);
            firstPage = new ArrayList<String>(firstPageCodes);
            synchronized (BaseFragment2.this) {
                generation = requestGeneration;
            }
        }

        @Override
        public void run() {
            super.run();
            if (requested.isEmpty()) {
                setLoadingVisibility(false);
                return;
            }
            boolean us = isUsFeed();
            String[] fields = rowFields();
            synchronized (BaseFragment2.this) {
                if (generation != requestGeneration) {
                    return;
                }
                List<String> toRemove = new ArrayList<String>(removeCodes);
                toRemove.removeAll(requested);
                List<String> toAdd = new ArrayList<String>(requested);
                toAdd.removeAll(removeCodes);
                if (!toRemove.isEmpty()) {
                    QuoteRequestKt.removeQuoteRequest(toRemove, fields, us);
                }
                if (!toAdd.isEmpty()) {
                    QuoteRequestKt.sendQuoteRequest(toAdd, fields, us);
                }
                removeCodes.clear();
                removeCodes.addAll(requested);
                fieldByTitleId.clear();
                arrowViewByTitleId.clear();
                for (String code : requested) {
                    if (firstPage.isEmpty() || firstPage.contains(code)) fieldByTitleId.add(code);
                    else arrowViewByTitleId.add(code);
                }
                pendingCodes.clear();
                pendingCodes.addAll(toAdd);
            }
            // Codes already subscribed push nothing new, so the rows are redrawn from what is held.
            if (toAddIsEmpty()) {
                mHandler.sendEmptyMessage(100003);
            }
        }

        private boolean toAddIsEmpty() {
            synchronized (BaseFragment2.this) {
                return pendingCodes.isEmpty();
            }
        }
    }

    /** The same subscription, under the name the portfolio and streaming pages use. */
    class RequestTask extends QuoteRequestThread {
        RequestTask(List<String> codes) {
            super(codes);
        }
    }
}
