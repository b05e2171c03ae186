/*
 * Drives a futures list whose rows pair a contract code with an underlying code, plus two chart
 * panels: tCodeChart for the contract side and otherChart for the paired side. Each incoming quote
 * passes through handleQuoteStruct, which updates the matching FutureQuote in quoteMap, forwards
 * the quote to both panels and puts marker keys into the map. handleUI later reads those keys to
 * reload the adapter or redraw a panel. An "HSI" quote carrying field "292" sets the shared market
 * status in FutureUtil.defaultDecimals, and the first such quote builds the night map and starts
 * the code requests. initViews must run once rootView is set, because it creates the adapter that
 * initViewPager and most other methods use.
 */
package app.futures;

import android.os.Message;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.viewpager.ViewPagerListView;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseRefreshFragment;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseFutureFragment extends BaseRefreshFragment implements ChartDataListener, ChartListAdapter.OnItemClickListener {

    protected View rootView;
    protected ChartPanel tCodeChart, otherChart;
    protected ViewPagerListView listView;
    protected ChartListAdapter adapter;
    /**
     * Holds one FutureQuote per code and is shared with the adapter; handleQuoteStruct only
     * updates entries already present and never adds one.
     */
    protected Map<String, FutureQuote> quoteMap = new HashMap<>();
    /**
     * Maps a row index to 1 or 0; canShowNight fills it and the adapter reads it.
     */
    protected SparseIntArray nightMap = new SparseIntArray();
    /**
     * Set to true to make the next canShowNight call rebuild nightMap once; that call clears it
     * again.
     */
    protected boolean nightMapPending = false;
    /**
     * Parallel to futureCodes: index i here is the pair of futureCodes index i, and entries may be
     * empty or missing at the end.
     */
    protected List<String> underlyCodes = new ArrayList<>();
    protected List<String> futureCodes = new ArrayList<>();
    protected String remarkText = AppUtils.getString(R.string.com_talrotia_future_remark_show_chart);
    List<View> chartViews;
    /**
     * handleUI tests only whether these keys are present, so handleQuoteStruct always stores null
     * as the value.
     */
    protected final String keyAdapter = "adapter", keyUnderly = "underly", keyStatus = "status", keyDay = "day", keyChart = "chart";
    /**
     * -1 marks that no status change has been recorded yet.
     */
    int lastMarketStatus = -1;
    boolean firstMarketStatus = true;
    public String underlyCode;

    /**
     * Sends the same quote to both panels, skipping any panel that initViewPager has not created
     * yet.
     */
    private void dispatchChartData(QuoteStruct quoteStruct) {
        if (tCodeChart != null) {
            tCodeChart.upDateChartData(quoteStruct);
        }
        if (otherChart != null) {
            otherChart.upDateChartData(quoteStruct);
        }
    }

    /**
     * 对摘要列表进行更新，并更新图表数据
     *
     * @param quoteStruct The data structure of the quote
     * @param map         Data map for updating ListView and charts
     */
    @Override
    public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> map) {
        String code = quoteStruct.getCode();
        Map<String, Object> dataMap = quoteStruct.getFieldValueMap();
        // Branch 1 covers codes this fragment tracks; branch 2 covers the "HSI" status quote;
        // anything else is offered to the subclass as underlying data.
        if (!TextUtils.isEmpty(code) && codes.contains(code)) {
            FutureQuote futureQuote = quoteMap.get(code);
            if (futureQuote != null) {
                isNeedRefresh = true;
                futureQuote.upDate(quoteStruct);
                map.put(keyAdapter, null);
                // A quote carrying "I5" redraws only the panel for its own side: a T-code quote
                // marks keyDay (tCodeChart) and any other quote marks keyChart (otherChart).
                if (dataMap.get("I5") != null) {
                    map.put(futureQuote.isTCode() ? keyDay : keyChart, null);
                }
            }
            // Runs even when quoteMap has no entry for the code, so the panels still receive the
            // quote.
            dispatchChartData(quoteStruct);
        } else if (code.equals("HSI") && dataMap.containsKey("292")) {
            handleMarketStatus((String) dataMap.get("292"), map);
        } else {
            // The underlying keys are set only when the subclass reports that it stored the quote.
            if (setUnderlyData(quoteStruct)) {
                isNeedRefresh = true;
                map.put(keyUnderly, null);
                if (code.equals(underlyCode)) {
                    if (dataMap.containsKey("49") || dataMap.containsKey("34")) {
                        // otherChart changes its base only when the status equals
                        // FutureUtil.defaultIndex or it has no preClose yet, and only while a row
                        // is selected.
                        if (otherChart != null && (FutureUtil.defaultDecimals == FutureUtil.defaultIndex || TextUtils.isEmpty(otherChart.preClose))) {
                            if (otherChart != null && adapter.getSelectedPosition() >= 0) {
                                if (otherChart.changeUnderlyCloseOrNominal()) {
                                    map.put(keyChart, null);
                                }
                            }
                        }
                        // tCodeChart reacts only to field "49"; a quote that carries only "34"
                        // changes otherChart alone.
                        if (quoteStruct.getFieldValueMap().containsKey("49") && tCodeChart != null) {
                            if (tCodeChart.changeUnderlyCloseOrNominal()) {
                                map.put(keyDay, null);
                            }
                        }
                    }
                }
            }
            dispatchChartData(quoteStruct);
            // Branch 3 marks keyDay for any "I5" field, whether or not setUnderlyData accepted the
            // quote.
            if (dataMap.containsKey("I5")) {
                map.put(keyDay, null);
            }
        }
    }

    public void handleMarketStatus(String data, HashMap<String, Object> map) {
        try {
            // Text that cannot be parsed becomes 0, which is then stored as the status.
            int status = StringUtil.parseToInt(data, 0);

            FutureUtil.defaultDecimals = status;
            // On the first report lastMarketStatus keeps its -1 value, so the next report with any
            // real status takes the change path.
            if (firstMarketStatus) {
                canShowNight();
                sendRequestForCodes();
                firstMarketStatus = false;
            } else if (lastMarketStatus != status) {
                canShowNight();
                // Panels are told about the change only while a row is selected, because only then
                // do they hold a quote.
                if (adapter.getSelectedPosition() >= 0) {
                    tCodeChart.changeMarketStatus();
                    otherChart.changeMarketStatus();
                }
                lastMarketStatus = status;
            }
            // Posted through mHandler so the gesture handling runs on the handler's thread after
            // the status work.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    AppUiHelper.handleGesture(AppUtils.mainFragment.getView());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the quote was recognised as underlying data and stored, which makes
     * handleQuoteStruct mark keyUnderly.
     */
    public abstract boolean setUnderlyData(QuoteStruct quoteStruct);

    /**
     * Example: futureCodes has 3 entries and underlyCodes is ["A", ""]. Row 0 gets 1 if the status
     * equals defaultIndex and 0 otherwise, row 1 gets 0 because its entry is empty, and row 2 gets
     * 0 because it is past the end of underlyCodes.
     */
    public void canShowNight() {
        if (nightMapPending) {
            nightMapPending = false;
            for (int i = 0; i < futureCodes.size(); i++) {
                if (underlyCodes.size() > i && !TextUtils.isEmpty(underlyCodes.get(i)))
                    nightMap.put(i, FutureUtil.defaultDecimals == FutureUtil.defaultIndex ? 1 : 0);
                else nightMap.put(i, 0);
            }
        }
    }

    /**
     * handle data driven by ui
     *
     * @param map Map that stores the keys of the parts to refresh
     */
    @Override
    public void handleUI(HashMap<String, Object> map) {
        // Reloads the adapter from the current lists, after the keys were collected by
        // handleQuoteStruct.
        if (map.containsKey(keyAdapter)) {
            if (adapter != null)
                adapter.setList(futureCodes, underlyCodes);
        }
        if (map.containsKey(keyDay)) {
            // A panel with no current quote has nothing to draw, so it is skipped.
            if (tCodeChart != null && tCodeChart.currentQuote != null) {
                tCodeChart.reDrawChart();
            }
        }
        if (map.containsKey(keyChart)) {
            if (otherChart != null && otherChart.currentQuote != null) {
                otherChart.reDrawChart();
            }
        }
    }

    @Override
    public void structList() {
        super.structList();
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Inflates the same layout twice: view 0 becomes tCodeChart and view 1 becomes otherChart, and
     * the click listeners carry the matching flag.
     */
    protected void initViewPager() {
        chartViews = new ArrayList<>();
        chartViews.add(AppUtils.mainActivity.getLayoutInflater().inflate(R.layout.com_talrotia_future_mine_chart, null));
        chartViews.add(AppUtils.mainActivity.getLayoutInflater().inflate(R.layout.com_talrotia_future_mine_chart, null));
        chartViews.get(0).setOnClickListener(new ChartClickListener(true));
        chartViews.get(1).setOnClickListener(new ChartClickListener(false));
        // The right margin of each legend is this length cut down to an int.
        float rightDrawDataLength = FutureUtil.getRigthDrawDataLength();
        for (View chartView : chartViews) {
            View legend = chartView.findViewById(R.id.legend);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, (int) rightDrawDataLength, 0);
            legend.setLayoutParams(params);
        }
        tCodeChart = new ChartPanel((LinearLayout) chartViews.get(0), this);
        otherChart = new ChartPanel((LinearLayout) chartViews.get(1), this);
        // adapter must already exist, which initViews ensures by creating it before calling this
        // method.
        adapter.setChartViews(chartViews.get(0), chartViews.get(1));
        // With updateType 1 both panels start out marked as subscribed.
        if (SettingLibHelper.updateType == 1) {
            tCodeChart.subscribed = otherChart.subscribed = true;
        }
    }

    /**
     * Does nothing until rootView is set; the adapter type depends on whether this is a
     * FutureDepthFragment.
     */
    public void initViews() {
        if (rootView != null) {
            initPullToRefresh(rootView);
            listView = (ViewPagerListView) rootView.findViewById(R.id.future_listview);
            if (swipe.getPullable())
                listView.setSwipe(swipe);
            if (this instanceof FutureDepthFragment)
                adapter = new FutureDepthAdapter(futureCodes, underlyCodes, quoteMap, this, swipe);
            else
                adapter = new FutureAdapter(quoteMap, futureCodes, underlyCodes, remarkText, this, swipe);
            adapter.setShowNightMap(nightMap);
            listView.setAdapter(adapter);
            adapter.setNeedChangeBg(true);
            initViewPager();
        }
    }

    /**
     * Loads both panels for the selected row before calling the request hooks. The size checks
     * guard the parallel lists, but quoteMap may still return null for a code.
     */
    protected void sendRequestForCodes() {
        int selectedPosition = adapter.getSelectedPosition();
        if (selectedPosition >= 0 && futureCodes.size() > selectedPosition)
            tCodeChart.handleChartData(quoteMap.get(futureCodes.get(selectedPosition)));
        if (selectedPosition >= 0 && underlyCodes.size() > selectedPosition)
            otherChart.handleChartData(quoteMap.get(underlyCodes.get(selectedPosition)));
        sendRequestForUnderly();
        sendRequestForFuture();
    }

    /**
     * Empty hook for subclasses; sendRequestForCodes calls it after sendRequestForUnderly.
     */
    public void sendRequestForFuture() {

    }

    public void sendRequestForUnderly() {

    }

    @Override
    public void onItemClick(int position, FutureQuote code, FutureQuote quote) {
        // Every click selects and scrolls to the row, but only rows with a month index of 1 or
        // less load the panels.
        adapter.setSelectedPosition(position);
        adapter.notifyDataSetChanged();
        listView.smoothScrollToPosition(position);
        if (code != null) {
            if (code.getMonthIndex() <= 1) {
                if (tCodeChart != null)
                    tCodeChart.handleChartData(code);
                if (otherChart != null)
                    otherChart.handleChartData(quote);
            }
        }
        // A second refresh is posted so the list is redrawn once more after the panel updates.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    //主页面下拉所用
    @Override
    public boolean refreshChildAndScrollTop() {
        // Returns true only when a scroll back to the first row was posted, and false when there
        // is no list or it is already at the top.
        if (listView == null)
            return false;
        if (listView.isTop())
            return false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(0);
            }
        });
        return true;
    }

    @Override
    public void sendChartData(FutureQuote quote) {
        // Sends the quote to the panel for its side, using isTCode.
        if (quote.isTCode()) {
            tCodeChart.handleChartData(quote);
        } else {
            otherChart.handleChartData(quote);
        }
    }

    //点击图表所用
    class ChartClickListener implements View.OnClickListener {
        private boolean isTChart;

        public ChartClickListener(boolean isTChart) {
            this.isTChart = isTChart;
        }

        /**
         * Does nothing with no selected row or an empty panel; otherwise it stores the panel's
         * code in AppUtils.pushMessage and opens the chart page for that code with "I5".
         */
        @Override
        public void onClick(View v) {
            if (adapter.getSelectedPosition() < 0) return;
            AppUtils.isMenuInitialized = true;
            if (isTChart) {
                if (tCodeChart == null) return;
                FutureQuote quote = tCodeChart.currentQuote;
                if (quote == null) return;
                AppUtils.pushMessage = quote.getCode();
            } else {
                if (otherChart == null) return;
                FutureQuote quote = otherChart.currentQuote;
                if (quote == null) return;
                AppUtils.pushMessage = quote.getCode();
            }
            AppUtils.jumpToChartPage(AppUtils.mainActivity, AppUtils.pushMessage, "I5");
        }
    }

}
