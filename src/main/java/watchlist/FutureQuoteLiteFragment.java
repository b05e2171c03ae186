package watchlist;

import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import com.talrotia.library.components.stickygridheader.StickyGridHeadersGridView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.talrotia.mq.setting.SettingHelper;

import adapter.WatchlistAdapter;

import app.model.QuoteData;
import app.request.RequestApi;

import executor.ThreadExecutors;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base of the delayed (HTTP) Hong Kong watchlist: two sections, each fetched with its own content
 * type ("content" real-time, "content_dl" delayed). Section times arrive as messages 100001 and
 * 100002, and 100003 redraws once data was applied. sortIndex is negative while the custom order
 * is in force.
 */
public abstract class FutureQuoteLiteFragment extends SortableWatchListFragment {
    public List<String> firstSectionCodes = firstPageCodes;
    public List<String> secondSectionCodes = remainingCodes;
    public int firstSectionLimit = 50;
    public int sectionSize;
    protected String firstContentType = "content_dl";
    protected String secondContentType = "content_dl";
    protected String[] firstSectionTimeData;
    protected String[] secondSectionTimeData;
    protected String[] refreshTimes = times;
    /** Chart images of the rows, by code. */
    protected Map<String, Drawable> sectionHeaders = chartImages;
    protected int sortIndex = -1;
    protected StickyGridHeadersGridView stickyGridView;
    /** This page lists its rows with the HTTP watchlist adapter. */
    protected WatchlistAdapter listAdapter;
    protected boolean viewCreated;

    {
        // Sort fields of the popup: code, name, nominal, change, change %, turnover, volume (the
        // name column's field is set by language in findTitleAndSetClick).
        sortFields = new String[]{"1", "2", "34", "40", "36", "37", "38"};
    }

    /** The custom order is -1; a sorted field is its column (0 when no column shows it). */
    @Override
    public void performRequest(boolean manualRetry) {
        sortIndex = "myOrder".equals(sortField) ? -1 : Math.max(sortTitleId, 0);
        super.performRequest(manualRetry);
    }

    @Override
    public boolean isAllStreaming() {
        return false;
    }

    @Override
    protected void quitEditMode() {
        if (listAdapter != null && listAdapter.isEdit()) {
            listAdapter.quitEdit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (stickyGridView != null) {
            stickyGridView.setNumColumns(SettingHelper.blockType);
        }
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void showListViewOrGridView(final int mode) {
        ThreadExecutors.onMainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (mode == 1 || mode == 2) {
                    if (listView != null) listView.setVisibility(View.VISIBLE);
                    if (stickyGridView != null) stickyGridView.setVisibility(View.GONE);
                    if (listAdapter != null) listAdapter.notifyDataSetChanged();
                } else {
                    if (listView != null) listView.setVisibility(View.GONE);
                    if (stickyGridView != null) stickyGridView.setVisibility(View.VISIBLE);
                    if (gridAdapter != null) gridAdapter.notifyDataSetChanged();
                }
                quitEditMode();
            }
        });
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        if (listView != null && listView.getScroll() != 0 || stickyGridView != null && stickyGridView.getScroll() != 0) {
            if (listView != null) listView.setSelection(0);
            if (stickyGridView != null) stickyGridView.setSelection(0);
            return true;
        }
        return false;
    }

    /**
     * Fetches the given codes, each in the section it belongs to: codes of firstSectionCodes with
     * firstContentType (times as 100001), the others with secondContentType (times as 100002).
     * Lists are copied when the thread is made. With no codes only the loading view is hidden.
     */
    class WatchListRequestThread extends Thread {
        private final List<String> requested;
        private final List<String> first;

        WatchListRequestThread(List<String> codes) {
            requested = new ArrayList<String>(codes);
            first = new ArrayList<String>(firstSectionCodes);
        }

        @Override
        public void run() {
            super.run();
            if (requested.isEmpty()) {
                setLoadingVisibility(false);
                return;
            }
            List<String> one = new ArrayList<String>();
            List<String> two = new ArrayList<String>();
            for (String code : requested) {
                if (first.contains(code)) one.add(code);
                else two.add(code);
            }
            boolean charts = BaseFragment2.isChartMode();
            if (!one.isEmpty()) {
                RequestApi.requestWatchList(new SectionListener(100001, -1), QuoteHelper.convertToCsvString(one), false, true, charts, firstContentType);
            }
            if (!two.isEmpty()) {
                RequestApi.requestWatchList(new SectionListener(100002, -2), QuoteHelper.convertToCsvString(two), false, true, charts, secondContentType);
            }
        }
    }

    /** One listener per section; timeWhat and errorWhat tell the sections apart in the handler. */
    private class SectionListener implements RefreshContentLibFragment.QuoteResponseListener {
        private final int timeWhat;
        private final int errorWhat;

        SectionListener(int timeWhat, int errorWhat) {
            this.timeWhat = timeWhat;
            this.errorWhat = errorWhat;
        }

        @Override
        public void handleQuoteData(QuoteQueue queue) {
            boolean changed = false;
            for (QuoteStruct qs : queue.getQueue()) {
                String code = qs.getCode();
                if (!TextUtils.isEmpty(code) && codes.contains(code)) {
                    QuoteData data = (QuoteData) resultMap.get(code);
                    if (data != null) {
                        setReturnData(code, data, qs.getFieldValueMap());
                        changed = true;
                    }
                }
            }
            if (changed) {
                mHandler.sendEmptyMessage(100003);
            }
        }

        @Override
        public void handleTime(String[] time) {
            Message msg = Message.obtain();
            msg.what = timeWhat;
            msg.obj = time;
            mHandler.sendMessage(msg);
        }

        @Override
        public void errorResponse() {
            mHandler.sendEmptyMessage(errorWhat);
            setLoadingVisibility(false);
        }
    }
}
