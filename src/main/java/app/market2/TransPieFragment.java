/*
 * Shows buy and sell flows for one stock code as two pie charts and a bar chart. The "today" pie
 * is driven by quote fields 455 and 456. handleQuoteStruct copies them from matching quotes into
 * an update map, and handleUI redraws from that map. The second pie averages the five most recent
 * trading days that have turnover, and the bar chart lists daily net flows. Both come from the
 * history response parsed in updateHistory. The live spread (bid minus ask of field 455) connects
 * the two paths. It replaces the first bar and feeds the "vs previous" text against the latest
 * historical day.
 */
package app.market2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrotia.centaline.android.R;
import app.chart.indicator.ChartDataHelper;
import app.market.TradeRecordParser;
import app.market.data.CashFlowStruct;
import app.market.data.PricePercent;
import app.request.RequestApi;
import app.request.UsIndustryRequests;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.PieChatView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.mq.basefragments.BaseMultiSortableFragment;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.Response;
import raldelia.BarChartDrawable;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransPieFragment extends BaseMultiSortableFragment {

    /**
     * Used both to filter incoming quotes and as the request code.
     */
    private String stockCode = "HSIS.AOI";
    /**
     * Latest values of fields 455 and 456. handleUI does nothing until bidAskNow has arrived.
     */
    private PricePercent bidAskNow, bidAskPrev;
    private CashFlowStruct latestRecord;
    /**
     * 1e300 marks that no live spread is known yet. Every use compares against this exact value
     * before formatting.
     */
    private double spread= 1e300;
    /**
     * Parallel lists for the bar chart, newest first. Index i of the flows pairs with index i of
     * the dates, and null flows are allowed.
     */
    private List<String> sevenDayFlows = new ArrayList<>();
    private List<String> sevenDayDate = new ArrayList<>();
    private SimpleDateFormat dateSdf = StringUtil.getSimpleDateFormat("MM-dd");
    /**
     * Today's date as MM-dd, set by requestHistory. It stays empty until that request computes it.
     */
    private String now = "";
    private BarChartDrawable drawable;
    private View barChart;
    private TransTextView timeText;
    private View rootView;
    private PieHolder todayPie;
    private PieHolder avgPie;

    /**
     * Blanks a pie and its labels. For the today pie it also drops latestRecord and resets spread
     * to the sentinel, so the vs-previous text falls back to "--".
     */
    private void resetHolder(PieHolder pie){
        pie.pieChart.clear();
        pie.netFlowText.setText("");
        pie.blockSellText.setText("");
        pie.privateSellText.setText("");
        pie.privateBuyText.setText("");
        pie.blockBuyText.setText("");
        pie.netFlowText.setTextColor(QuoteHelper.getColorByUpDown(0));
        if (pie == todayPie){
            latestRecord = null;
            spread = 1e300;
            updateVsPreText();
        }
        else if (pie == avgPie){
            pie.vspreText.setText("");
        }
    }

    @Override
    public boolean isAllStreaming() {
        return false;
    }

    /**
     * Recomputes now before requesting, so updateHistory can tell whether the newest record is
     * today. If parsing fails, the stack trace is printed and now keeps its previous value.
     */
    private void requestHistory(String stockCode) {
        try {
            SimpleDateFormat sdf = StringUtil.getSimpleDateFormat("yyyyMMdd");
            String date = ChartDataHelper.getToday(this.stockCode);
            if (!TextUtils.isEmpty(date)) {
                now = dateSdf.format(sdf.parse(date));
            }
        } catch (final ParseException e1) {
            e1.printStackTrace();
        }
        RequestApi.requestMarketTransPieHistory(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> records) {
                // The callback hides the loading state and ends any pull-to-refresh before
                // parsing, so these are cleared whatever the record list holds.
                setLoadingVisibility(false);
                if( isRefreshing ) compeleteRefresh();
                List<CashFlowStruct> tradeRecords = TradeRecordParser.format(records);

                updateHistory(tradeRecords);
            }
        }, this.stockCode);
    }

    /**
     * Goes through BigDecimal so that large doubles are written without an exponent. For example,
     * 1.5E7 becomes "15000000".
     */
    private String formatPlain(Object obj){
        BigDecimal bd = new BigDecimal(obj.toString());
        return bd.toPlainString();
    }
    /**
     * Assumes records are newest first, because record 0 is compared with today.
     */
    private void updateHistory(List<CashFlowStruct> tradeRecords) {
        latestRecord = null;
        double buy = 0, sell = 0, blockBuy = 0, blockSell = 0, cashFlow = 0;
        int dayCount = 0, todayCount = 0;
        sevenDayDate.clear();
        sevenDayFlows.clear();
        String currentDate = "";
        currentDate = tradeRecords.size() > 0 ? dateSdf.format(new Date(tradeRecords.get(0).getTime())) : "";
        // If the newest record is not from today, a slot for today is put first. It holds the live
        // spread if known, or null. With no records and no spread, nothing is added.
        if (!now.equals(currentDate) && (tradeRecords.size()>0 || spread!=1e300)){
            sevenDayFlows.add(spread != 1e300? formatPlain(spread): null);
            sevenDayDate.add(now);
            dayCount = 1;
        }
        String date = "";
        for (CashFlowStruct flow : tradeRecords) {
            // Only the first record of each date counts, so repeated records for one day are
            // skipped.
            if ( !date.equals(dateSdf.format(new Date(flow.getTime())))){
                date = dateSdf.format(new Date(flow.getTime()));

                // At most five bars in total, counting today's slot. Example: today's slot plus
                // days D1 to D6, all with turnover. D1 to D4 become bars. D1 to D5 are averaged.
                // D6 hits the break, because dayCount and todayCount are both 5.
                if (dayCount < 5) {
                    sevenDayFlows.add(flow.getTurnOver() != 0 ? formatPlain(flow.getCashFlow()) : null);
                    sevenDayDate.add(date);
                    dayCount++;
                }
                else if (todayCount == 5){
                    break;
                }

                // Days with zero turnover are drawn as a null bar but excluded from the average
                // and from latestRecord.
                if (flow.getTurnOver() == 0){
                    continue;
                }

                // The newest day with turnover becomes the baseline for the vs-previous text.
                if (latestRecord == null) {
                    latestRecord = flow;
                    updateVsPreText();
                }

                buy = buy + flow.getAmBuy() + flow.getPmBuy();
                sell = sell + flow.getAmSell() + flow.getPmSell();
                blockBuy = blockBuy + flow.getBlockAmBuy() + flow.getBlockPmBuy();
                blockSell = blockSell + flow.getBlockAmSell() + flow.getBlockPmSell();

                flow.getTurnOver();
                cashFlow += flow.getCashFlow();

                todayCount++;

                // Averaging happens only on the fifth counted day. Sell and buy include the block
                // amounts, so the slices are block sell, private sell (sell minus block), private
                // buy and block buy, in the order of getTextViews.
                if (todayCount == 5) {

                    buy /= todayCount;
                    sell /= todayCount;
                    blockBuy /= todayCount;
                    blockSell /= todayCount;

                    cashFlow /= todayCount;
                    TransTextView[] s = avgPie.getTextViews();
                    QuoteHelper.updateBuySellPieChart(avgPie.pieChart,
                            new double[]{blockSell, sell - blockSell, buy - blockBuy, blockBuy}, s);
                    avgPie.netFlowText.setText(StringUtil.format2KBMIncludeLan(Double.valueOf(cashFlow), 2, true));
                    avgPie.netFlowText.setTextColor(QuoteHelper.getColorByUpDown(cashFlow));
                }
            }
        }

        // With fewer than five counted days the average pie is blanked rather than left partly
        // drawn.
        if (todayCount < 5){
            resetHolder(avgPie);
        }

        drawable.setData(sevenDayFlows, sevenDayDate);
        barChart.invalidate();
    }

    /**
     * Shows the live spread minus the latest day's cash flow. For example, spread 40 and cash flow
     * 25 give 15. It shows "--" until both are known.
     */
    private void updateVsPreText(){
        String vspre = "--";
        if (latestRecord != null && spread != 1e300){
            vspre = StringUtil.format2KBMIncludeLan(
                    spread - latestRecord.getCashFlow(), 2, true);
        }
        todayPie.vspreText.setText("("+AppUtils.getString(R.string.com_talrotia_quote_trans_vspre)+"："+ vspre+")");
    }

    private void initViews() {
        initPullToRefresh(rootView);

        // todayPie must be assigned before bindPie runs, because bindPie identifies the today pie
        // by reference.
        todayPie = new PieHolder();
        bindPie(todayPie, rootView.findViewById(R.id.pie1));
        avgPie = new PieHolder();
        bindPie(avgPie, rootView.findViewById(R.id.pie2));

        View markIn = rootView.findViewById(R.id.in_mark);
        AppUtils.reSizeView(markIn, 13, 13);
        markIn.setBackgroundColor(QuoteHelper.getColorByUpDown(1));
        View markOut = rootView.findViewById(R.id.out_mark);
        AppUtils.reSizeView(markOut, 13, 13);
        markOut.setBackgroundColor(QuoteHelper.getColorByUpDown(-1));

        barChart = rootView.findViewById(R.id.barChart);
        AppUtils.reSizeView(barChart, 0, 180);
        drawable = new BarChartDrawable(barChart);
        drawable.setNeedRemark(false);
        AppUtils.setBackgroundDrawable(barChart, drawable);


        View timeLl = rootView.findViewById(R.id.time_ll);
        timeText = (TransTextView) timeLl.findViewById(R.id.time);
        timeLl.setVisibility(ConfigurationUtils.isHkQuoteTypeSs() ? View.GONE : View.VISIBLE);
    }

    private class PieHolder{
        private PieChatView pieChart;
        private TransTextView netFlowText;
        private TransTextView vspreText;
        private TransTextView blockBuyText;
        private TransTextView privateBuyText;
        private TransTextView blockSellText;
        private TransTextView privateSellText;

        TransTextView[] getTextViews() {
            return new TransTextView[]{blockSellText, privateSellText, privateBuyText, blockBuyText};
        }

    }
    /**
     * Binds one pie include. The today pie gets a single centre label. The other pie gets a
     * two-line centre label and no vs-previous text.
     */
    private void bindPie(PieHolder holder, View parentView){
        holder.pieChart = (PieChatView) parentView.findViewById(R.id.pieChart);
        holder.netFlowText = (TransTextView) parentView.findViewById(R.id.net_flow);
        holder.vspreText = (TransTextView) parentView.findViewById(R.id.vspre);
        holder.blockBuyText = (TransTextView) parentView.findViewById(R.id.block_buy);
        holder.privateBuyText = (TransTextView) parentView.findViewById(R.id.private_buy);
        holder.blockSellText = (TransTextView) parentView.findViewById(R.id.block_sell);
        holder.privateSellText = (TransTextView) parentView.findViewById(R.id.private_sell);
        if (holder == todayPie){
            holder.pieChart.setCenterText(AppUtils.getString(R.string.com_talrotia_quote_trans_todays));
        }
        else {
            holder.vspreText.setText("");
            holder.pieChart.setCenterText(AppUtils.getString(R.string.com_talrotia_quote_trans_avg));
            holder.pieChart.setCenterTextSize(14);
            holder.pieChart.setCenterText2(AppUtils.getString(R.string.com_talrotia_quote_trans_5day));
            holder.pieChart.setCenterTextSize2(14);
        }
        // The legend swatches follow the same slice order as getTextViews, so colour i matches
        // slice i.
        TransTextView[] tvs = new TransTextView[]{
                (TransTextView) parentView.findViewById(R.id.blk_s_txt),
                (TransTextView) parentView.findViewById(R.id.pri_s_txt),
                (TransTextView) parentView.findViewById(R.id.pri_b_txt),
                (TransTextView) parentView.findViewById(R.id.blk_b_txt)};
        int[] colors = QuoteHelper.getPieChartColors();
        for (int i = 0; i < 4; i++) {
            tvs[i].setBackgroundColor(colors[i]);
        }


    }
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView  = inflater.inflate(R.layout.com_talrotia_quote_trans_pie_layout, null);
        code108 = new String[]{"17","65","75"};
        initViews();
        return createView(rootView);
    }

    @Override
    public void handleQuoteStruct(QuoteStruct quote, HashMap<String, Object> updateMap) {
        String code = quote.getCode();
        if (!stockCode.equals(code))
            return;
        Map<String, Object> fieldValueMap = quote.getFieldValueMap();
        if (fieldValueMap.containsKey("455")) {
            bidAskNow = (PricePercent) fieldValueMap.get("455");
            updateMap.put("455", bidAskNow);
        }
        if (fieldValueMap.containsKey("456")) {
            bidAskPrev = (PricePercent) fieldValueMap.get("456");
            updateMap.put("456", bidAskPrev);
        }

        isNeedRefresh = updateMap.size() > 0;
    }

    @Override
    public void handleUI(HashMap<String, Object> updateMap) {
        if (bidAskNow == null) {
            return;
        }
        double buy, sell;

        // With a previous value present, the today pie slices are previous ask, ask change, bid
        // change and previous bid. If field 456 arrives without a previous value, the pie is
        // blanked, which also clears the spread.
        if (updateMap.containsKey("456")) {
            if (bidAskPrev != null){
                sell = bidAskNow.getAsk() - bidAskPrev.getAsk();
                buy = bidAskNow.getBid() - bidAskPrev.getBid();
                double[] datas = new double[]{bidAskPrev.getAsk(), sell, buy, bidAskPrev.getBid()};
                QuoteHelper.updateBuySellPieChart(todayPie.pieChart,
                        datas, todayPie.getTextViews());
            }
            else{
                resetHolder(todayPie);
            }
        }

        if (updateMap.containsKey("455")) {
            if (bidAskPrev != null){
                sell = bidAskNow.getAsk() - bidAskPrev.getAsk();
                buy = bidAskNow.getBid() - bidAskPrev.getBid();
                double[] datas = new double[]{bidAskPrev.getAsk(), sell, buy, bidAskPrev.getBid()};
                QuoteHelper.updateBuySellPieChart(todayPie.pieChart,
                        datas, todayPie.getTextViews());
            }
            // Example: bid 120 and ask 80 give a spread of 40, coloured as up.
            spread = bidAskNow.getBid() - bidAskNow.getAsk();
            todayPie.netFlowText.setText(StringUtil.format2KBMIncludeLan(Double.valueOf(spread), 2, true));
            todayPie.netFlowText.setTextColor(QuoteHelper.getColorByUpDown(spread));
            updateVsPreText();

            // Replaces the first bar, today's slot, with the live spread. If no bars exist yet,
            // today's date is added so both lists stay the same length.
            if (sevenDayFlows.size() > 0){
                sevenDayFlows.remove(0);
            }
            else {
                sevenDayDate.add(now);
            }

            sevenDayFlows.add(0, formatPlain(spread));
            drawable.setData(sevenDayFlows, sevenDayDate);
            barChart.invalidate();
        }

    }

    @Override
    public void sendRequest(final boolean forceNoCache) {
        // In isHkQuoteTypeSs mode the data comes from a subscription that is skipped on forced
        // reloads. Otherwise it is fetched by a one-off request. History is requested in both
        // cases.
        if( ConfigurationUtils.isHkQuoteTypeSs() ){
            if(!forceNoCache)
                UsIndustryRequests.requestMarketTransPie(stockCode);
        }
        else {
            // request HK pie
            requestToday(stockCode);
        }
        requestHistory(stockCode);
    }

    @Override
    public void removeRequest() {
        if( ConfigurationUtils.isHkQuoteTypeSs() )
            UsIndustryRequests.removeMarketTransPie(stockCode);
    }

    private void requestToday(String code) {
        RequestApi.requestMarketTransPieToday(new RefreshContentLibFragment.QuoteResponseListener() {
            @Override
            public void handleQuoteData(QuoteQueue quoteQueue) {
                // Fields are gathered from the whole queue first. handleUI is posted to mHandler
                // only when at least one matching field was found.
                if (quoteQueue.size() > 0) {
                    final HashMap<String, Object> params = new HashMap<String, Object>();
                    for (QuoteStruct quote : quoteQueue.getQueue()) {
                        handleQuoteStruct(quote, params);
                    }
                    if (params.size() > 0) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handleUI(params);
                            }
                        });
                    }

                }

            }

            @Override
            public void handleTime(String[] time) {
                String timeStr = AppUtils.getString(R.string.com_talrotia_tip_dl15) + QuoteHelper.getAllRefreshTime(time, "HK")
                        + AppUtils.getComma() + AppUtils.getString(R.string.remark_provided_by_talrotia);
                timeText.setText(timeStr);
            }

            @Override
            public void errorResponse() {
            }

        }, code);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
