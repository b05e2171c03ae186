/*
 * Runs one intraday chart panel that draws a futures contract and, for T contracts, its underlying
 * index line. handleChartData switches the panel to a new quote: it unsubscribes the old codes,
 * sets the price format and labels, then starts loadChartData on the single-thread pool. The
 * worker requests both histories and polls the two ready flags until each has answered, then posts
 * the reference line and the series to the handler thread. Live pushes arrive through
 * upDateChartData. Under dataLock they are either applied to the loaded series or buffered until
 * the history arrives. A quote requested while a load is running is kept, only the latest one, and
 * handed to the listener when the load finishes.
 */
package app.futures;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.request.ChartCommand;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.chart.indicator.ChartData;
import app.chart.indicator.ChartDataHelper;
import app.log.ChartDataResponse;
import app.marketdata.MarketDataStore;
import app.marketdata.TradingHours;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChartPanel {
    /**
     * True from the start of a load until the posted completion runnable runs. While it is true,
     * handleChartData queues quotes instead of loading them.
     */
    private boolean loading;
    public FutureQuote currentQuote;
    /**
     * Set to true by the success or the error callback, so the worker's wait loop ends either way.
     * Both flags are reset when the worker starts.
     */
    boolean futureReady;
    boolean indexReady;
    private LinearLayout loadingView;
    private LinearLayout chartView;
    private TradingTimeChart chartDrawable;
    private TransTextView[] priceTexts; // 0: underlying, 1: futures
    private LinearLayout rootLayout;
    private String underlyCode;
    private TradingHours futureTimeInfo;
    private TradingHours indexTimeInfo;
    /**
     * Holds at most one quote, because handleChartData clears the list before adding to it.
     */
    private List<FutureQuote> pendingQuotes = new ArrayList<>();
    /**
     * Used as the request period and as the key that a pushed field map must contain before it is
     * applied.
     */
    private String period = "I5";
    private ArrayList<Map<String, Object>> pendingIndexRows = new ArrayList<>();
    private ArrayList<Map<String, Object>> pendingFutureRows = new ArrayList<>();
    /**
     * Guards both series and both pending lists across the worker thread, the response callbacks
     * and the handler thread.
     */
    private Object dataLock = new Object();
    private ChartData futureChartData, indexChartData;
    boolean subscribed = false;
    /**
     * The no-argument Handler is bound to the Looper of the thread that builds the panel. All view
     * updates are posted through it.
     */
    private Handler handler = new Handler();
    private ChartPanel self = this;
    public String preClose;
    private Double indexNominal, indexClose;
    public ChartDataListener listener;
    /**
     * "0" when SettingLibHelper.updateType is 1, otherwise "1". The value is passed on to every
     * subscribe call.
     */
    String dataType;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public ChartPanel(LinearLayout rootLayout,ChartDataListener chartDataListener) {
        this.rootLayout=rootLayout;
        // With no root layout, the panel keeps no views or drawable. Only
        // changeUnderlyCloseOrNominal and reDrawChart check chartDrawable for null.
        if (rootLayout==null){
            return;
        }
        chartView = (LinearLayout) rootLayout.findViewById(R.id.draw_chart);
        priceTexts = new TransTextView[]{
                (TransTextView) rootLayout.findViewById(R.id.index_text),
                (TransTextView) rootLayout.findViewById(R.id.future_text)};
        chartDrawable = new TradingTimeChart();
        // The chart is drawn as the background drawable of chartView, so calling invalidate on the
        // view repaints it.
        AppUtils.setBackgroundDrawable(chartView,chartDrawable);
        loadingView = (LinearLayout) rootLayout.findViewById(R.id.loading);
        listener=chartDataListener;
        if(SettingLibHelper.updateType==1){
            dataType="0";
        }else{
            dataType="1";
        }
    }

    /**
     * Picks the decimal format from the code prefix, for example "CUS…" gives "0.0000" and an
     * unknown prefix gives "0". It then resets the chart to empty with both sets of trading hours
     * and clears the reference line, and posts the label text to the handler thread.
     */
    private void bindQuote(FutureQuote quote) {
        if (quote == null) {
            return;
        }
        String futureId = quote.getCode();
        if (TextUtils.isEmpty(futureId)) {
            return;
        }
        futureTimeInfo = ChartDataHelper.getTimeInfo(quote.getCode());
        indexTimeInfo = ChartDataHelper.getTimeInfo(underlyCode);
        String format = "0";
        if(futureId.startsWith("VHS")){
            format="0.00";
        }else if (futureId.startsWith("CHH") || futureId.startsWith("GLD")) {
            format = "0.0";
        } else if (futureId.startsWith("CUS") || futureId.startsWith("CU1")) {
            format = "0.0000";
        }
        final DecimalFormat df = new DecimalFormat(format);
        chartDrawable.setDf(df);

        // The night flag is the inverse of the T flag.
        chartDrawable.setNightCode(!quote.isTCode());
        chartDrawable.setPreClose(null);
        chartDrawable.setTradingTime(futureTimeInfo, indexTimeInfo);
        // Clears the previous contract's lines so nothing stale shows while the new load runs.
        chartDrawable.initChartData(null, null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                chartView.invalidate();
                // A short code "ABC" gives "FABC" for a T contract and "FABC*" otherwise.
                String futureDes = "F" + (quote.isTCode() ? quote.getShortCode() : quote.getShortCode() + "*");
                // Shows the part after the first ".": "HSIS.XYZ" shows as "XYZ". A code with no
                // dot is shown whole, because indexOf returns -1 and substring(0) is used.
                priceTexts[0].setText((quote.getUnderlyCode()==null)?"--":quote.getUnderlyCode().substring(quote.getUnderlyCode().indexOf(".") + 1));
                priceTexts[1].setText(futureDes);
            }
        });
    }

    private void applyMinuteLine(String code, Map<String, Object> chartInfo, ChartData data, TradingHours timeInfo) {
        // Using helper to parse line chart updates
        ChartDataHelper.setReturnCodeDataForMinuteLine(chartInfo, period, code, data, false);
    }

    /**
     * Drops pushes that lack the period key or carry a null value. Under the lock, a push is
     * applied when the target series is loaded and buffered otherwise. Buffered rows are replayed
     * in arrival order by the matching response callback.
     */
    private void dispatchChartUpdate(String code, Map<String, Object> fieldValueMap, ChartData targetData, ArrayList<Map<String, Object>> pendingRows, TradingHours timeInfo, boolean isFutures) {
        if (!fieldValueMap.containsKey(period) || fieldValueMap.get(period) == null) {
            return;
        }
        synchronized (dataLock) {
            if (null != targetData) {
                applyMinuteLine(code, fieldValueMap, targetData, timeInfo);
            } else {
                // chart data not loaded yet: keep the row until it arrives
                pendingRows.add(fieldValueMap);
            }
        }
    }

    /**
     * Reloads the current quote. If a load is running, the quote is queued instead.
     */
    public void changeMarketStatus() {
        if (this.currentQuote == null) {
            return;
        }
        handleChartData(this.currentQuote);
    }

    /**
     * 用于设置参考线：按指数收市或结算价更新preClose
     *
     * @return Whether the reference line changed and was set on the chart.
     */
    public boolean changeUnderlyCloseOrNominal() {
        if (this.currentQuote == null) {
            return false;
        }
        // Kept so the method can report whether the reference value changed.
        final String oldCloseOrNominal = preClose;
        preClose = "";
        indexClose = this.currentQuote.getIndexClose();
        indexNominal = this.currentQuote.getIndexNominal();
        // This is the same choice loadChartData makes when it sets preClose; the two must be kept
        // in step. For example, a non-T quote with no settlement price and an index close of
        // 24500.0 gives "24500.0".
        if (this.currentQuote.isTCode()) {
            // T版的参考线用收市
            preClose = indexClose != null ? preClose + String.valueOf(indexClose) : "";
        } else {
            if (FutureUtil.defaultDecimals == FutureUtil.unusedCounter) {
                // 收市
                preClose = indexClose != null ? preClose + String.valueOf(indexClose) : "";
            } else {
                // 结算价
                if (indexNominal != null) {
                    preClose = preClose + String.valueOf(indexNominal);
                } else {
                    // no settlement price: use the close
                    preClose = indexClose != null ? preClose + String.valueOf(indexClose) : "";
                }
            }
        }
        // Only a changed value reaches the chart. A repeat of "24500.0" returns false and leaves
        // the chart as it is.
        if (preClose == null ? false : !preClose.equals(oldCloseOrNominal)) {
            if (chartDrawable != null) {
                chartDrawable.setPreClose(preClose);
                return true;
            }
        }
        return false;
    }

    public void upDateChartData(QuoteStruct quote) {
        if (quote == null) {
            return;
        }
        if (currentQuote == null || TextUtils.isEmpty(currentQuote.getCode())) {
            return;
        }
        String scode = quote.getCode();
        if (TextUtils.isEmpty(scode)) {
            return;
        }
        // Futures match when the pushed code ends with the current code, so a prefix in front of
        // it is accepted. This test runs before the exact match on the index code.
        if (scode.endsWith(currentQuote.getCode())) {
            dispatchChartUpdate(scode, quote.getFieldValueMap(), futureChartData, pendingFutureRows, futureTimeInfo, true);
        } else if (scode.equals(underlyCode)) {
            dispatchChartUpdate(scode, quote.getFieldValueMap(), indexChartData, pendingIndexRows, indexTimeInfo, false);
        }
    }

    /**
     * Resets the loading flag and drops any queued quote. A worker that is already running still
     * posts its results.
     */
    public void clear(){
        loading=false;
        pendingQuotes.clear();
    }

    public void handleChartData(FutureQuote quote) {
        if (quote == null) {
            return;
        }
        // Clearing first keeps only the most recent quote queued.
        pendingQuotes.clear();
        if (loading) {
            pendingQuotes.add(quote);
            return;
        }
        // Must run before currentQuote and underlyCode are replaced, because it unsubscribes using
        // the old values.
        removeTcpRequest();
        currentQuote = quote;
        indexClose = quote.getIndexClose();
        indexNominal = quote.getIndexNominal();
        underlyCode = quote.getUnderlyCode();
        final String scode = quote.getCode();
        // no underlying code: derive it from the future code
        if (TextUtils.isEmpty(underlyCode)) {
            String underlying = null;
            if (!TextUtils.isEmpty(scode)) {
                // The future code must contain a "." here, or substring throws. The part before
                // the dot is looked up, so "ABC.X" looks up "ABC", and the result becomes
                // "HSIS.<underlying>" or "HSIS.--".
                underlying = MarketDataStore.getFutureUnderlying(scode.substring(0, scode.indexOf(".")));
            }
            underlyCode = "HSIS." + (underlying == null ? "--" : underlying);
        }
        bindQuote(quote);
        // After the derivation above underlyCode is never empty, so a load starts exactly when the
        // future code is non-empty.
        if (!TextUtils.isEmpty(underlyCode) && !TextUtils.isEmpty(scode)) {
            loading = true;
            loadChartData(dataType);
        }
    }
    /**
     * 加载期货及（T版）指数的I5分时数据，两者都返回后再绘图
     * @param dataType type passed when subscribing the chart data
     */
    private void loadChartData(final String dataType){
        // The single-thread pool runs loads one at a time in submission order.
        AppUtils.singleThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Reset when the worker starts, so the wait loop below needs fresh responses from
                // this load.
                self.futureReady = false;
                self.indexReady = false;
                // Reads currentQuote when the worker runs, not when the load was submitted.
                String dataCode = currentQuote.getCode();
                if (TextUtils.isEmpty(dataCode)) {
                    return;
                }
                if (subscribed) {
                    ChartCommand.subscribeSSData(dataCode, period, dataType);// subscribe chart
                }
                final String code=dataCode;
                // The old series and buffered rows are cleared before the request. Pushes that
                // arrive before the response are then buffered for the new series.
                synchronized (dataLock) {
                    futureChartData = null;
                    pendingFutureRows.clear();
                }
                ChartCommand.sendGetDataChart_New(new ChartDataResponse() {
                    @Override
                    public void handleChartData(List<String> lines) {
                        futureChartData = ChartDataHelper.createChartDataLine(code, lines, period);

                        // Outside a dynamic session an empty response leaves the series null.
                        if(AppUtils.isDynamicSession && futureChartData==null){
                            // no data returned during a dynamic session: draw an empty chart
                            futureChartData = createEmptyChartData();
                        }
                        synchronized (dataLock) {
                            // Replays the buffered pushes onto the fresh series, then empties the
                            // buffer.
                            if (!pendingFutureRows.isEmpty()) {
                                for (int i = 0; i < pendingFutureRows.size(); i++) {
                                    applyMinuteLine(code, pendingFutureRows.get(i), futureChartData, futureTimeInfo);
                                }
                                pendingFutureRows.clear();
                            }
                        }
                        // Set last, so the wait loop goes on only after the replay is done.
                        self.futureReady = true;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On error the series stays null. The flag is still set so the worker can
                        // finish.
                        self.futureReady = true;
                    }
                }, code, period, "CLOSE", ChartCommand.ReqTypeOfChart.Future, true, 200);
                synchronized (dataLock) {
                    indexChartData = null;
                    pendingIndexRows.clear();
                }
                // Only T contracts fetch an index series. Other contracts compute the reference
                // value and mark the index side ready at once.
                if(currentQuote.isTCode()){
                    if(subscribed){
                        ChartCommand.subscribeSSData(underlyCode, period, dataType);
                    }
                    ChartCommand.sendGetDataChart_New(new ChartDataResponse() {
                        @Override
                        public void handleChartData(List<String> lines) {
                            indexChartData = ChartDataHelper.createChartDataLine(underlyCode, lines, period);

                            if(AppUtils.isDynamicSession && indexChartData==null){
                                // no data returned during a dynamic session: draw an empty chart
                                indexChartData = createEmptyChartData();
                            }
                            synchronized (dataLock) {
                                if (!pendingIndexRows.isEmpty()) {
                                    for (int i = 0; i < pendingIndexRows.size(); i++) {
                                        applyMinuteLine(underlyCode, pendingIndexRows.get(i), indexChartData, indexTimeInfo);
                                    }
                                    pendingIndexRows.clear();
                                }
                            }
                            self.indexReady = true;
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            self.indexReady = true;
                        }
                    }, underlyCode, period, "CLOSE", ChartCommand.ReqTypeOfChart.Index, true, 200);
                    // A T contract uses the index close, or "" when there is none.
                    preClose = indexClose != null ? String.valueOf(indexClose) : "";
                }else{
                    preClose = "";
                    if (FutureUtil.defaultDecimals == FutureUtil.unusedCounter) {
                        // 收市
                        preClose = indexClose != null ? preClose + String.valueOf(indexClose) : "";
                    } else {
                        if (indexNominal != null) {
                            // 结算价
                            preClose = preClose + String.valueOf(indexNominal);
                        } else {
                            // no settlement price: use the close
                            preClose = indexClose != null ? preClose + String.valueOf(indexClose) : "";
                        }
                    }
                    self.indexReady = true;
                }
                // Polls every 100 ms with no timeout. The pool's only thread stays blocked until
                // both callbacks have run, which also holds back later loads. An interrupt is
                // printed and the loop keeps waiting.
                while(!self.indexReady||!self.futureReady){
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The lock keeps live pushes from changing the series while the chart
                        // takes them in. loading is cleared only after the chart has been drawn.
                        synchronized(dataLock) {
                            chartDrawable.setPreClose(preClose);
                            chartDrawable.initChartData(futureChartData,indexChartData);
                            chartView.invalidate();
                            loading = false;
                        }
                        // The queued quote is handed to listener.sendChartData rather than loaded
                        // here.
                        if (pendingQuotes.size() > 0) {
                            int last = pendingQuotes.size() - 1;
                            listener.sendChartData(pendingQuotes.get(last));
                        }
                    }
                });
            }
        });
    }

    /**
     * Gives every list as empty rather than null, so the chart has lists to draw from even with no
     * points.
     */
    private ChartData createEmptyChartData() {
        ChartData data = new ChartData();
        data.setTimeList(new ArrayList<>());
        data.setOpenList(new ArrayList<>());
        data.setHighList(new ArrayList<>());
        data.setLowList(new ArrayList<>());
        data.setCloseList(new ArrayList<>());
        data.setVolumeList(new ArrayList<>());
        return data;
    }

    /**
     * Redraws with the series already held and starts no new request.
     */
    public void reDrawChart(){
        synchronized(dataLock) {
            if (chartDrawable != null) {
                chartDrawable.initChartData(futureChartData,indexChartData);
                chartView.invalidate();
            }
        }
    }

    /**
     * Does something only when subscribed is true. It also unsubscribes the index for T contracts,
     * using the current underlyCode.
     */
    public void removeTcpRequest(){
        if (subscribed && currentQuote != null) {
            ChartCommand.unsubscribeSSData(currentQuote.getCode(), period);
            if (currentQuote.isTCode()) {
                ChartCommand.unsubscribeSSData(underlyCode, period);
            }
        }
    }


}
