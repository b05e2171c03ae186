/*
 * Defines the shared base for watchlist quote screens, which can show the same quotes as a
 * sticky-header grid or as a pinned-header list. Codes are split into a first page and a remaining
 * section. A background thread sends one quote request for each section and, in chart mode, one
 * static chart image request per code. Quote replies, whether from the direct listener or from
 * pushed refresh items, go through the subclass's setReturnData into the shared resultMap. They
 * then post message 100003 so the subclass redraws. Chart bitmaps are cached in chartImages, keyed
 * by code, for the list adapter.
 */
package watchlist;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.components.stickygridheader.StickyGridHeadersGridView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talrotia.mq.setting.SettingHelper;

import adapter.WatchlistAdapter;
import adapter.WatchlistGridAdapter;

import app.model.QuoteData;
import app.model.RefreshItem;
import app.request.RequestApi;

import executor.ThreadExecutors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class QuoteListFragment extends RefreshContentFragment implements AbsListView.OnScrollListener {
    /**
     * Static, so one chart-mode setting applies to every instance; it is read when requests are
     * built.
     */
    private static boolean chartMode = false;
    public List<String> firstPageCodes = new ArrayList<String>();
    public List<String> remainingCodes = new ArrayList<String>();
    public int pageSize = 20;
    public int pageCount = 30;
    protected WatchlistGridAdapter gridAdapter;
    protected WatchlistAdapter listAdapter;
    protected boolean ignoreCache;
    protected String[] times = new String[2];
    protected String codesCsv = "";
    protected String pendingCsv = "";
    protected String[] remarks = new String[]{""};
    protected StickyGridHeadersGridView gridView;
    protected PinnedHeaderListView listView;
    protected String[] sortKeys = new String[2];
    protected String[] sortValues = new String[2];
    protected String[] sortLabels = new String[2];
    Map<String, Drawable> chartImages = new HashMap<String, Drawable>();
    protected String requestType = "";
    protected String requestTypeDl = "";
    protected boolean isRealtime = false;
    protected String statusField = "";
    /**
     * Chart images are a third of the screen's short side wide and three fifths of that high,
     * using integer division. For example, 1080 gives 360 wide and 360 / 5 * 3 = 216 high.
     */
    int chartWidth = AppUtils.screenShortSide / 3;
    int chartHeight = chartWidth / 5 * 3;
    /**
     * Shared by _refresh and QuoteListener. It is set when any quote was applied and is reset just
     * before the redraw message is sent.
     */
    private boolean dataChanged;

    public static void setChartMode(int mode) {
        // Only mode 2 turns chart images on; every other value turns them off.
        chartMode = mode == 2;
    }

    /**
     * 请求分段的自选数据
     *
     * @param list
     */
    private void requestWatchLists(List<String> list, List<String> codes1, List<String> codes2) {
        // Both strings are cleared first, so an empty list, or a first code found in neither
        // segment, leaves nothing stale from the last call.
        codesCsv = "";
        pendingCsv = "";
        int listSize = list.size();
        if (listSize == 0)
            return;
        int codes1Size = codes1.size();
        int codes2Size = codes2.size();
        String firstCodeInList = list.get(0);
        String lastCodeInList = list.get(listSize - 1);
        /** 第一个股票码在codes1中 */
        if (codes1.contains(firstCodeInList)) {
            int firstSegmentMinIndex = codes1.indexOf(firstCodeInList);
            if (codes1.contains(lastCodeInList)) {
                // The whole requested window lies in the first segment, so it goes out as a single
                // first-page request.
                codesCsv = QuoteHelper.convertToCsvString(list);
            } else if (codes2.contains(lastCodeInList)) {
                for (int i = firstSegmentMinIndex; i < codes1Size; i++) {
                    String temp = codes1.get(i);
                    codesCsv = codesCsv + temp + ",";
                }
                for (int i = 0; i < codes2Size; i++) {
                    String temp = codes2.get(i);
                    pendingCsv = pendingCsv + temp + ",";
                    if (temp.equals(lastCodeInList))
                        break;
                }
            }
        } else if (codes2.contains(firstCodeInList)) {
            // A window starting in the second segment is treated as all second-segment codes.
            pendingCsv = QuoteHelper.convertToCsvString(list);
        }
        // Both requests are always sent, even when a string is empty. Their listeners tag replies
        // with message codes 100001/100002 and error codes -1/-2, so the handler can tell the
        // segments apart.
        RequestApi.requestWatchList(new QuoteListener(100001, -1), codesCsv, isRealtime, ignoreCache, chartMode, requestType);
        RequestApi.requestWatchList(new QuoteListener(100002, -2), pendingCsv, isRealtime, ignoreCache, chartMode, requestTypeDl);
        // Chart images are requested per code only in chart mode, at the size fixed by chartWidth
        // and chartHeight.
        if (chartMode) {
            List<String> listCodes = QuoteHelper.convertStringToList(codesCsv, ",");
            for (int i = 0; i < listCodes.size(); i++) {
                String code = listCodes.get(i);
                RequestApi.requestStaticChart(new ChartBitmapListener(code), new ChartErrorListener(code), code, chartWidth, chartHeight);
            }
            List<String> listPending = QuoteHelper.convertStringToList(pendingCsv, ",");
            for (int i = 0; i < listPending.size(); i++) {
                String code = listPending.get(i);
                RequestApi.requestStaticChart(new ChartBitmapListener(code), new ChartErrorListener(code), code, chartWidth, chartHeight);
            }
        }
    }

    @Override
    public void _refresh(List<RefreshItem> refreshItemList) {
        // Only QuoteQueue items are handled; any other refresh item is skipped.
        for (RefreshItem item : refreshItemList) {
            if (item instanceof QuoteQueue) {
                QuoteQueue que = (QuoteQueue) item;
                if (que.size() > 0) {
                    for (QuoteStruct qs : ((QuoteQueue) item).getQueue()) {
                        String code = qs.getCode();
                        Map<String, Object> result = qs.getFieldValueMap();
                        // Field "302" is copied into statusField whenever it is present with a
                        // non-null value, even for codes not in the current list.
                        if (result.containsKey("302")
                                && QuoteHelper.getStringFromMap(result, "302") != null) {
                            statusField = QuoteHelper.getStringFromMap(result, "302");
                        }
                        // Quotes for codes no longer shown, or without a QuoteData prepared by
                        // structureDataForSort, are dropped.
                        if (!TextUtils.isEmpty(code) && codes.contains(code)) {
                            QuoteData data = (QuoteData) resultMap.get(code);
                            if (data != null) {
                                setReturnData(code, data, result);
                                dataChanged = true;
                            }
                        }
                    }
                }
            }
        }
        // One redraw message is sent per batch, not one per quote.
        if (dataChanged) {
            dataChanged = false;
            mHandler.sendEmptyMessage(100003);
            setLoadingVisibility(false);
        }
    }

    @Override
    protected void compeleteRefresh() {
        // Clears the refreshing flag before stopping the pull-to-refresh animation.
        isRefreshing = false;
        swipe.refreshFinish(0);
    }

    @Override
    public void onDestroyView() {
        // Edit mode is left while the adapter still exists, before the base class tears the view
        // down.
        quitEditMode();
        super.onDestroyView();
        // Scroll listeners are detached after super returns. This assumes both views were created.
        gridView.setOnScrollListener(null);
        listView.setOnScrollListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (gridView != null) {
            // Reapplies the grid column count from settings, which may have changed while the
            // screen was paused.
            gridView.setNumColumns(SettingHelper.blockType);
        }
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    protected void quitEditMode() {
        if (listAdapter != null && listAdapter.isEdit()) {
            listAdapter.quitEdit();
        }
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        super.refreshChildAndScrollTop();
        // && binds tighter than ||, so this is true when either view exists and is scrolled away
        // from the top. Both are then reset and true is returned; otherwise false.
        if (listView != null && listView.getScroll() != 0 || gridView != null && gridView.getScroll() != 0) {
            if (listView != null) {
                listView.setSelection(0);
            }
            if (gridView != null) {
                gridView.setSelection(0);
            }
            return true;
        }
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Leaving the page while editing would otherwise keep the edit state when the user comes
        // back.
        if (!isVisibleToUser) {
            quitEditMode();
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
    }

    // 滚动时一定会调用的回调方法
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Rebuilds resultMap and codeFields from scratch: one QuoteData per code, each sharing the
     * same fieldList. Example: with pageSize 50 and 120 codes, indices 0 to 49 get section 0 and
     * 50 to 119 get section 1. A null or empty list leaves both maps untouched.
     */
    public void structureDataForSort(List<String> listCodes, int pageSize) {
        if (listCodes != null && listCodes.size() != 0) {
            if (resultMap != null) {
                resultMap.clear();
            }
            if (codeFields != null) {
                codeFields.clear();
            }
            for (int i = 0; i < listCodes.size(); i++) {
                String code = listCodes.get(i);
                QuoteData qd = new QuoteData(code);
                if (i < pageSize) {
                    qd.setSection(0);
                } else {
                    qd.setSection(1);
                }
                codeFields.put(code, fieldList);
                resultMap.put(code, qd);
            }
        }
    }

    /**
     * Subclasses store one quote's field map into its QuoteData. It is called for every quote
     * whose code is shown.
     */
    public abstract void setReturnData(String code, QuoteData quoteData, Map<String, Object> map);

    /**
     * Runs on the main thread because it changes view visibility and may be called from elsewhere.
     * Modes 1 and 2 show the list; any other mode shows the grid. In every case, edit mode is left
     * afterwards.
     */
    public void showListViewOrGridView(final int mode) {
        ThreadExecutors.onMainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (mode == 1 || mode == 2) {// 列表
                    if (listView != null) {
                        listView.setVisibility(View.VISIBLE);
                    }
                    if (gridView != null) {
                        gridView.setVisibility(View.GONE);
                    }
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {// 宫格
                    if (listView != null) {
                        listView.setVisibility(View.GONE);
                    }
                    if (gridView != null) {
                        gridView.setVisibility(View.VISIBLE);
                    }

                }
                if (listAdapter != null && listAdapter.isEdit()) {
                    listAdapter.quitEdit();
                }
            }
        });
    }

    /**
     * Handles one segment's quote reply. It also forwards the time array and errors to the handler
     * under the codes passed in.
     */
    private class QuoteListener implements RefreshContentLibFragment.QuoteResponseListener {
        private int messageWhat;
        private int errorWhat;

        QuoteListener(int messageWhat, int errorWhat) {
            this.messageWhat = messageWhat;
            this.errorWhat = errorWhat;
        }

        @Override
        public void handleQuoteData(QuoteQueue queue) {
            // Applies quotes the same way as _refresh. An empty queue sends no redraw.
            if (queue.size() > 0) {
                for (QuoteStruct qs : queue.getQueue()) {
                    String code = qs.getCode();
                    Map<String, Object> result = qs.getFieldValueMap();
                    if (result.containsKey("302")
                            && QuoteHelper.getStringFromMap(result, "302") != null) {
                        statusField = QuoteHelper.getStringFromMap(result, "302");
                    }
                    if (!TextUtils.isEmpty(code) && codes.contains(code)) {
                        QuoteData data = (QuoteData) resultMap.get(code);
                        if (data != null) {
                            setReturnData(code, data, result);
                            dataChanged = true;
                        }
                    }
                }
                if (dataChanged) {
                    dataChanged = false;
                    mHandler.sendEmptyMessage(100003);
                    setLoadingVisibility(false);
                }
            }
        }

        @Override
        public void handleTime(String[] obj) {
            // The time array rides on the message object so the handler can update the shown times
            // for this segment.
            Message msg = Message.obtain();
            msg.what = messageWhat;
            msg.obj = obj;
            mHandler.sendMessage(msg);
        }

        @Override
        public void errorResponse() {
            mHandler.sendEmptyMessage(errorWhat);
        }
    }

    /**
     * Wraps each downloaded chart in a drawable, caches it under its code, then triggers the same
     * 100003 redraw used for quotes.
     */
    private class ChartBitmapListener implements Response.Listener<Bitmap> {
        private String mCode;

        ChartBitmapListener(String code) {
            mCode = code;
        }

        @Override
        public void onResponse(Bitmap response) {
            if (!TextUtils.isEmpty(mCode)) {
                Drawable drawable = new BitmapDrawable(response);
                chartImages.put(mCode, drawable);
                mHandler.sendEmptyMessage(100003);
            }
        }
    }

    class ChartErrorListener implements Response.ErrorListener {
        String code;

        public ChartErrorListener(String code) {
            this.code = code;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (!TextUtils.isEmpty(code)) {
                // A failed chart leaves the code's key in the map with a null image.
                chartImages.put(code, null);
            }
        }
    }

    /**
     * Runs requestWatchLists off the main thread. The code lists are copied when the thread is
     * built, so later edits on the UI side cannot change the lists being read during the request.
     */
    class WatchListRequestThread extends Thread {
        private List<String> codes;
        private List<String> firstPageCodes;
        private List<String> remainingCodes;

        public WatchListRequestThread(List<String> codes) {
            this.codes = new ArrayList<String>(codes);
            firstPageCodes = new ArrayList<String>(QuoteListFragment.this.firstPageCodes);
            remainingCodes = new ArrayList<String>(QuoteListFragment.this.remainingCodes);
        }

        @Override
        public void run() {
            super.run();
            if (codes.size() > 0) {
                requestWatchLists(codes, firstPageCodes, remainingCodes);
            } else {
                // With no codes there is nothing to wait for, so the loading indicator is hidden
                // straight away.
                setLoadingVisibility(false);
            }

        }

    }
}
