/*
 * Shows the same contract-and-underlying list with two chart panels, but receives its data through
 * queue callbacks. sendRequest first asks for the "HSI" market state. The response stores the
 * status in FutureUtil.defaultDecimals, rebuilds the night map, calls the request hooks and loads
 * the selected row into both panels, all on mHandler. handleDataStruct updates tracked quotes and
 * sends message 2, which _refreshUI handles by ending a pull refresh and reloading the adapter
 * lists. quoteCallback handles underlying quotes and redraws the panels directly. initViews must
 * run with rootView set, because it creates swipe, listView, adapter and both panels, which the
 * other methods use.
 */
package app.futures;

import android.os.Message;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.viewpager.ViewPagerListView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import app.model.RefreshItem;
import app.request.RequestApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FutureListFragment extends RefreshContentFragment implements ChartDataListener, ChartListAdapter.OnItemClickListener {
    //摘要数据
    protected View rootView;
    protected ViewPagerListView listView;
    protected ChartPanel tCodeChart, otherChart;
    /**
     * Passed to FutureAdapter once, when initViews creates it, so later changes to this field do
     * not reach the adapter.
     */
    protected String remark;
     protected FutureAdapter adapter;
    /**
     * Holds one FutureQuote per code and is shared with the adapter; handleDataStruct updates
     * entries but never adds them.
     */
    protected Map<String, FutureQuote> quoteMap = new HashMap<>();
    /**
     * Row index to 1 or 0, rebuilt in the market-state response while nightMapPending is true.
     */
    protected SparseIntArray nightMap = new SparseIntArray();
    protected boolean nightMapPending = false;
    /**
     * Index i here is the pair of futureCodes index i, and entries may be empty or missing at the
     * end.
     */
    protected List<String> underlyCodes = new ArrayList<String>();
    protected List<String> futureCodes = new ArrayList<String>();
    List<View> chartViews;
    protected String[] pair = new String[2];
    String title = "";
    String suffix = "";
    /**
     * When true, the next batch delivered to quoteCallback sends message 2 once and clears the
     * flag.
     */
    protected boolean refreshPending=false;
    private boolean adMode = !AppUtils.isDynamicSession && ConfigurationUtils.getCurrentAdMode() == 2;
          /**
           * Handles underlying quotes only: the subclass must accept the quote, and its code must
           * equal the underlying code of the quote tCodeChart is showing.
           */
          protected RefreshContentLibFragment.QuoteResponseListener quoteCallback = new RefreshContentLibFragment.QuoteResponseListener() {
        @Override
        public void handleQuoteData(QuoteQueue quoteQueue) {
            if (quoteQueue != null) {
                for (QuoteStruct quoteStruct : quoteQueue.getQueue()) {
                    String code = quoteStruct.getCode();
                    if(setUnderlyData(quoteStruct)){
                        // With no current quote the underlying code is null, so no quote in the
                        // batch matches and neither panel changes.
                        FutureQuote currentQuote = tCodeChart.currentQuote;
                        String underLyCode=currentQuote==null?null:currentQuote.getUnderlyCode();
                        if(code.equals(underLyCode)){
                            if(quoteStruct.getFieldValueMap().containsKey("49")|| quoteStruct.getFieldValueMap().containsKey("34")){
                                // otherChart changes its base only while a row is selected, and
                                // only when the status equals defaultIndex or it has no preClose
                                // yet.
                                if(otherChart !=null&& adapter.getSelectedPosition()>=0) {
                                    if (FutureUtil.defaultDecimals == FutureUtil.defaultIndex || TextUtils.isEmpty(otherChart.preClose)) {
                                        if (otherChart.changeUnderlyCloseOrNominal()) {
                                            // The redraw is posted to mHandler instead of running
                                            // inside the callback.
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    otherChart.reDrawChart();
                                                }
                                            });
                                        }
                                    }
                                }
                                // tCodeChart reacts only to field "49", not to "34".
                                if(quoteStruct.getFieldValueMap().containsKey("49")) {
                                    if (tCodeChart.changeUnderlyCloseOrNominal()) {
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                tCodeChart.reDrawChart();
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                }
                // Checked once after the whole batch, so a batch sends at most one message 2.
                if(refreshPending){
                    refreshPending=false;
                    mHandler.sendEmptyMessage(2);
                }

            }
        }

        @Override
        public void handleTime(String[] strings) {

        }

        @Override
        public void errorResponse() {

        }
    };

    /**
     * After the superclass work, the quotes and codes are wrapped in a RefreshTask and run on
     * AppUtils.singleThreadPool.
     */
    @Override
    public void _refresh(List<RefreshItem> quotes) {
        super._refresh(quotes);
        RefreshTask r = new RefreshTask(quotes, codes);
        AppUtils.singleThreadPool.execute(r);

    }

    @Override
    public void _refreshUI(Message msg) {
        // Message 2 is the only one handled here; it is sent by handleDataStruct, by quoteCallback
        // and by nothing else in this class.
        if(msg.what == 2) {
          // The pull indicator is closed only when a pull started the refresh, because onRefresh
          // is what sets isRefreshing.
          if(isRefreshing == true) {
              isRefreshing = false;
              swipe.refreshFinish(0);
          }
            if (adapter != null) {
                adapter.setList(futureCodes, underlyCodes);
            }
        }

    }

    class RefreshTask implements Runnable {
        private List<RefreshItem> quotes;
        private List<String> codeList;

        public RefreshTask(List<RefreshItem> quotes, List<String> codeList) {
            this.quotes = quotes;
            this.codeList = codeList;
        }

        @Override
        public void run() {

        }

    }

    //由子类设置标的数据
    public boolean setUnderlyData(QuoteStruct quoteStruct){return false;}

    /**
     * Skips quotes with empty codes and codes not in codes or not in quoteMap. Example: a batch of
     * 3 quotes with one matching entry updates that entry and sends one message 2, while a batch
     * with no match sends nothing.
     */
    protected void handleDataStruct(QuoteQueue quoteQueue) {
        boolean changeQuotes = false;
        if (quoteQueue.size() > 0) {
            for (QuoteStruct quoteStruct : quoteQueue.getQueue()) {
                String code = quoteStruct.getCode();
                if (TextUtils.isEmpty(code)) {
                    continue;
                }
                if (codes.contains(code)) {
                     FutureQuote futureQuote = quoteMap.get(code);
                    if (futureQuote != null) {
                        futureQuote.upDate(quoteStruct);
                         changeQuotes = true;
                    }
                }
            }
        }


        if (changeQuotes) {
            mHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Builds the same two panels as the base list screen, view 0 for tCodeChart and view 1 for
     * otherChart, but without the subscribed flag.
     */
    protected void initViewPager() {
        chartViews = new ArrayList<>();
        chartViews.add(AppUtils.mainActivity.getLayoutInflater().inflate(R.layout.com_talrotia_future_mine_chart, null));
        chartViews.add(AppUtils.mainActivity.getLayoutInflater().inflate(R.layout.com_talrotia_future_mine_chart, null));
        chartViews.get(0).setOnClickListener(new ChartClickListener(true));
        chartViews.get(1).setOnClickListener(new ChartClickListener(false));
           float rightDrawDataLength = FutureUtil.getRigthDrawDataLength();
        for (View chartView : chartViews) {
            View legend = chartView.findViewById(R.id.legend);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout
                    .LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, (int) rightDrawDataLength, 0);
            legend.setLayoutParams(params);

        }
        otherChart = new ChartPanel((LinearLayout) chartViews.get(1), FutureListFragment.this);
        tCodeChart = new ChartPanel((LinearLayout) chartViews.get(0), FutureListFragment.this);
        // adapter must already exist; initViews creates it before calling this method.
        adapter.setChartViews(chartViews.get(0), chartViews.get(1));
    }

    public void initViews() {
        if(rootView!=null) {
            swipe = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_layout);
            // A pull marks isRefreshing so that message 2 can close the indicator, then requests
            // again, subscribing when updateType is 1.
            swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    isRefreshing = true;
                    sendRequest(SettingLibHelper.updateType==1);
                }
            });

            listView = (ViewPagerListView) rootView.findViewById(R.id.future_listview);
            listView.setSwipe(swipe);
            // This class always uses FutureAdapter; the remark value is taken as it stands at this
            // moment.
            adapter = new FutureAdapter(quoteMap, futureCodes, underlyCodes, remark, this, swipe);
            adapter.setShowNightMap(nightMap);
            listView.setAdapter(adapter);
            initViewPager();
        }
    }

    @Override
    public void onItemClick(int position, FutureQuote code, FutureQuote quote) {
        // The hook runs before the selection changes, so while it runs the adapter still reports
        // the previously selected row.
        sendRequestOnItemClick(position, code, quote);
        adapter.setSelectedPosition(position);
        adapter.notifyDataSetChanged();
        listView.smoothScrollToPosition(position);
        if (code != null) {
            // Only rows with a month index of 1 or less load the panels; other rows are just
            // selected.
            if (code.getMonthIndex() <= 1) {
                if(tCodeChart!=null)
                    tCodeChart.handleChartData(code);
                if(otherChart!=null)
                    otherChart.handleChartData(quote);
            }
        }
        // Refreshes the list again, directly rather than posted, so it reflects the panel updates.
        adapter.notifyDataSetChanged();
    }

    /**
     * Empty hook for subclasses, called at the start of onItemClick with the clicked row and its
     * two quotes.
     */
    protected void sendRequestOnItemClick(int position, FutureQuote code, FutureQuote quote) {

    }

    //主页面下拉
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
        listView.smoothScrollToPosition(adapter.getSelectedPosition());
        adapter.notifyDataSetChanged();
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

        @Override
        public void onClick(View v) {
            // Does nothing with no selected row or an empty panel; otherwise it stores the panel's
            // code in AppUtils.pushMessage and opens the chart page with "I5".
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }
    //重写sendRequest，先请求市场状态
    @Override
    public void sendRequest(boolean isSub) {
        // Everything else in the request waits for the "HSI" market-state response; the hooks and
        // panel loads run only once that response arrives.
        RequestApi.requestMarketState(new RefreshContentLibFragment.QuoteResponseListener() {
            @Override
            public void handleQuoteData(QuoteQueue quoteQueue) {
                if (quoteQueue != null && quoteQueue.size() > 0) {
                    for (QuoteStruct quoteStruct : quoteQueue.getQueue()) {
                        // Only the "HSI" entry sets the status, and field "292" text that cannot
                        // be parsed becomes 0.
                        if (quoteStruct.getCode().equals("HSI")) {
                            FutureUtil.defaultDecimals = StringUtil.parseToInt((String) quoteStruct.getFieldValueMap().get("292"), 0);
                            // Posted to mHandler so the night map, hooks and panels are updated in
                            // the handler's thread, after the status is stored.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Uses the same rule as BaseFutureFragment.canShowNight: a row
                                    // gets 1 only when it has a non-empty underlying code and the
                                    // status equals defaultIndex.
                                    if(nightMapPending){
                                        nightMapPending=false;
                                        for(int i=0;i<futureCodes.size();i++){
                                            if(underlyCodes.size()>i&&!TextUtils.isEmpty(underlyCodes.get(i)))
                                                nightMap.put(i, FutureUtil.defaultDecimals == FutureUtil.defaultIndex    ?1:0);
                                            else nightMap.put(i,0);
                                        }
                                    }
                                    // Here the hooks run in the order future then underlying, and
                                    // both run before the panels load the selected row.
                                    sendRequestForFuture();
                                    sendRequestForUnderly();
                                    int selectedPosition = adapter.getSelectedPosition();

                                    // The size checks guard the parallel lists, but quoteMap may
                                    // still return null for a code.
                                    if (selectedPosition >= 0 && futureCodes.size() > selectedPosition  )
                                        tCodeChart.handleChartData(quoteMap.get(futureCodes.get(selectedPosition)));

                                    if ( selectedPosition >= 0&&underlyCodes.size() > selectedPosition )
                                        otherChart.handleChartData(quoteMap.get(underlyCodes.get(selectedPosition)));
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void handleTime(String[] strings) {

            }

            @Override
            public void errorResponse() {

            }
        }, "HSI");
    }

    /**
     * Empty hook for subclasses, called from the market-state response before
     * sendRequestForUnderly.
     */
    public void sendRequestForFuture(){

    }

    /**
     * Empty hook for subclasses, called from the market-state response after sendRequestForFuture.
     */
    public void sendRequestForUnderly(){

    }
}
