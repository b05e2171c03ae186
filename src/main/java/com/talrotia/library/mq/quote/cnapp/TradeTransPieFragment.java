/*
 * Shows a stock's buy/sell money flow as two pie charts (today's live split and a five-trading-day
 * average) and a bar chart of daily net flow. Live quote fields come either from a streaming
 * subscription or from a one-shot request. They pass through handleQuoteStruct, which collects
 * them into a map, and then handleUI, which draws them. A separate history request feeds
 * showHistory, which fills the average pie and the bars. The two paths share lastFlow, firstTrade
 * and the parallel flowValues/dateLabels lists, where index 0 is the today slot that live updates
 * overwrite.
 */
package com.talrotia.library.mq.quote.cnapp;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.PieChatView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.mq.basefragments.BaseRefreshFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.Response;

import app.chart.indicator.ChartDataHelper;
import app.market.data.CashFlowStruct;
import app.market.data.PricePercent;
import app.market.TradeRecordParser;
import app.request.RequestApi;
import app.request.UsIndustryRequests;
import raldelia.BarChartDrawable;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TradeTransPieFragment extends BaseRefreshFragment {
    private View rootView;
    private View barChartView;
    private BarChartDrawable barChartDrawable;
    private StockQuoteFragment2 parentFragment;
    private PieHolder todayPie, avgPie;

    private String stockCode;
    /**
     * latestQuote holds the latest quote's ask/bid totals; refQuote holds the block part that
     * handleUI subtracts from them.
     */
    private PricePercent latestQuote, refQuote;
    private TransTextView timeText;
    /**
     * First history record with nonzero turnover, as met in record order; refreshVsPre compares
     * today's live flow against its cash flow.
     */
    private CashFlowStruct firstTrade;
    // 1e300 marks that no live net flow has been received yet
    private double lastFlow = 1e300;

    /**
     * Parallel to dateLabels, one entry per bar; a null entry marks a day with no trading, and
     * index 0 is today's slot when one exists.
     */
    private List<String> flowValues = new ArrayList<>();
    private List<String> dateLabels = new ArrayList<>();
    private SimpleDateFormat dateFormat = StringUtil.getSimpleDateFormat("MM-dd");
    private String todayLabel = "";

    /**
     * BigDecimal is used so large doubles are not written in exponent form, e.g. 1.5E7 becomes
     * "15000000"; NaN or infinite input would throw NumberFormatException.
     */
    private String formatNumber(Object value) {
        return new BigDecimal(value.toString()).toPlainString();
    }

    /**
     * Groups the views of one pie section; todayPie and avgPie are told apart by reference, not by
     * any field.
     */
    private class PieHolder {
        private PieChatView chart;
        private TransTextView netFlowText, vspreText, blockBuyText, privateBuyText;
        private TransTextView blockSellText, privateSellText;

        /**
         * Slice order is block sell, private sell, private buy, block buy, matching the data
         * arrays built in showHistory and handleUI and the legend colours in bindPieViews.
         */
        TransTextView[] getTextViews() {
            return new TransTextView[]{blockSellText, privateSellText, privateBuyText, blockBuyText};
        }
    }

    private void clearPie(PieHolder pie) {
        pie.chart.clear();
        pie.netFlowText.setText("");
        pie.blockSellText.setText("");
        pie.privateSellText.setText("");
        pie.privateBuyText.setText("");
        pie.blockBuyText.setText("");
        pie.netFlowText.setTextColor(QuoteHelper.getColorByUpDown(0));
        // Clearing today's pie also drops the live flow and comparison base, so the vs-previous
        // text falls back to "--".
        if (pie == todayPie) {
            firstTrade = null;
            lastFlow = 1e300;
            refreshVsPre();
        } else if (pie == avgPie) {
            pie.vspreText.setText("");
        }
    }

    /**
     * todayLabel is derived first so showHistory can tell whether the history already contains
     * today; on a parse failure the previous label is kept.
     */
    private void loadTransHistory(String stockId) {
        try {
            SimpleDateFormat serverFormat = StringUtil.getSimpleDateFormat("yyyyMMdd");
            String todayStr = ChartDataHelper.getToday(stockCode);
            if (!TextUtils.isEmpty(todayStr)) {
                todayLabel = dateFormat.format(serverFormat.parse(todayStr));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        RequestApi.requestTransPieHistory(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> response) {
                setLoadingVisibility(false);
                // A pull-to-refresh also ends here, so the spinner stops once history arrives even
                // if live data never does.
                if (isRefreshing) {
                    compeleteRefresh();
                }
                List<CashFlowStruct> tradeRecords = TradeRecordParser.format(response);
                showHistory(tradeRecords);
            }
        }, stockCode);
    }

    /**
     * Walks the records in the order given, using only the first record for each MM-dd date, to
     * build at most five bars and, once five traded days are summed, the average pie.
     */
    private void showHistory(List<CashFlowStruct> tradeRecords) {
        firstTrade = null;
        double totalInflow = 0, totalOutflow = 0, totalBlockInflow = 0, totalBlockOutflow = 0, totalFlow = 0;
        int tradingDays = 0;
        int barCount = 0;
        String lastDate = "", firstDate = "";
        flowValues.clear();
        dateLabels.clear();

        if (tradeRecords.size() > 0) {
            firstDate = dateFormat.format(new Date(tradeRecords.get(0).getTime()));
        }
        // Reserves bar 0 for today when the history does not start with today's date, provided
        // there is anything to draw; the value is null until a live flow has arrived.
        if (!todayLabel.equals(firstDate) && (tradeRecords.size() > 0 || lastFlow != 1e300)) {
            flowValues.add(lastFlow != 1e300 ? formatNumber(Double.valueOf(lastFlow)) : null);
            dateLabels.add(todayLabel);
            barCount++;
        }
        for (CashFlowStruct record : tradeRecords) {
            String recordDate = dateFormat.format(new Date(record.getTime()));
            // Later records with the same date as the previous one are skipped entirely, both for
            // bars and for the averages.
            if (!lastDate.equals(recordDate)) {
                lastDate = recordDate;
                // barCount counts zero-turnover days and the today slot, so it is never below
                // tradingDays; once five bars exist, the loop keeps going only to finish the five
                // traded days for the average.
                if (barCount < 5) {
                    flowValues.add(record.getTurnOver() != 0 ? formatNumber(Double.valueOf(record.getCashFlow())) : null);
                    dateLabels.add(lastDate);
                    barCount++;
                } else if (tradingDays == 5) {
                    break;
                }
                // Days without turnover still get a null bar but are left out of the average and
                // cannot become firstTrade.
                if (record.getTurnOver() == 0) continue;
                if (firstTrade == null) {
                    firstTrade = record;
                    refreshVsPre();
                }
                totalInflow += record.getAmBuy() + record.getPmBuy();
                totalOutflow += record.getAmSell() + record.getPmSell();
                totalBlockInflow += record.getBlockAmBuy() + record.getBlockPmBuy();
                totalBlockOutflow += record.getBlockAmSell() + record.getBlockPmSell();
                totalFlow += record.getCashFlow();
                tradingDays++;
                // Averages are published only at exactly five traded days, e.g. inflow totalling
                // 500 with block inflow 200 gives 100 and 40, so the private-buy slice is 60.
                if (tradingDays == 5) {
                    totalInflow /= tradingDays;
                    totalOutflow /= tradingDays;
                    totalBlockInflow /= tradingDays;
                    totalBlockOutflow /= tradingDays;
                    totalFlow /= tradingDays;
                    double[] data = new double[]{totalBlockOutflow, totalOutflow - totalBlockOutflow, totalInflow - totalBlockInflow, totalBlockInflow};
                    QuoteHelper.updateBuySellPieChart(avgPie.chart, data, avgPie.getTextViews());
                    avgPie.netFlowText.setText(StringUtil.format2KBMIncludeLan(Double.valueOf(totalFlow), 2, true));
                    avgPie.netFlowText.setTextColor(QuoteHelper.getColorByUpDown(totalFlow));
                }
            }
        }
        // Fewer than five traded days leaves no average to show, so the section is blanked instead
        // of showing a partial mean.
        if (tradingDays < 5) {
            clearPie(avgPie);
        }
        barChartDrawable.setData(flowValues, dateLabels);
        barChartView.invalidate();
    }

    /**
     * The comparison needs both a live net flow and a traded history record; for example, a live
     * flow of 300 against a firstTrade cash flow of 100 shows +200 in the localized K/B/M format.
     */
    private void refreshVsPre() {
        String vsPreValue = "--";
        if (firstTrade != null && lastFlow != 1e300) {
            vsPreValue = StringUtil.format2KBMIncludeLan(lastFlow - firstTrade.getCashFlow(), 2, true);
        }
        todayPie.vspreText.setText("(" + AppUtils.getString(R.string.com_talrotia_quote_trans_vspre) + "：" + vsPreValue + ")");
    }

    private void initViews() {
        initPullToRefresh(rootView);
        todayPie = new PieHolder();
        // todayPie must be assigned before bindPieViews runs, because that method picks the centre
        // text by comparing against todayPie.
        bindPieViews(todayPie, rootView.findViewById(R.id.pie1));
        avgPie = new PieHolder();
        bindPieViews(avgPie, rootView.findViewById(R.id.pie2));

        // The inflow and outflow markers take the up and down colours, the same colours used for
        // positive and negative net flow text.
        View markView = rootView.findViewById(R.id.in_mark);
        AppUtils.reSizeView(markView, 13, 13);
        markView.setBackgroundColor(QuoteHelper.getColorByUpDown(1));
        View outView = rootView.findViewById(R.id.out_mark);
        AppUtils.reSizeView(outView, 13, 13);
        outView.setBackgroundColor(QuoteHelper.getColorByUpDown(-1));

        barChartView = rootView.findViewById(R.id.barChart);
        AppUtils.reSizeView(barChartView, 0, 180);
        barChartDrawable = new BarChartDrawable(barChartView);
        barChartDrawable.setNeedRemark(false);
        AppUtils.setBackgroundDrawable(barChartView, barChartDrawable);
        View timeView = rootView.findViewById(R.id.time_ll);
        timeText = (TransTextView) timeView.findViewById(com.talrotia.centaline.android.R.id.time);
        // In streaming mode the delay notice row is hidden; otherwise handleTime fills it from
        // each one-shot response.
        timeView.setVisibility(ConfigurationUtils.isHkQuoteTypeSs() ? View.GONE : View.VISIBLE);
    }

    private void bindPieViews(PieHolder pie, View view) {
        pie.chart = (PieChatView) view.findViewById(R.id.pieChart);
        pie.netFlowText = (TransTextView) view.findViewById(R.id.net_flow);
        pie.vspreText = (TransTextView) view.findViewById(R.id.vspre);
        pie.blockBuyText = (TransTextView) view.findViewById(R.id.block_buy);
        pie.privateBuyText = (TransTextView) view.findViewById(R.id.private_buy);
        pie.blockSellText = (TransTextView) view.findViewById(R.id.block_sell);
        pie.privateSellText = (TransTextView) view.findViewById(R.id.private_sell);

        if (pie == todayPie) {
            pie.chart.setCenterText(AppUtils.getString(R.string.com_talrotia_quote_trans_todays));
        } else {
            pie.vspreText.setText("");
            pie.chart.setCenterText(AppUtils.getString(R.string.com_talrotia_quote_trans_avg));
            pie.chart.setCenterTextSize(14);
            pie.chart.setCenterText2(AppUtils.getString(R.string.com_talrotia_quote_trans_5day));
            pie.chart.setCenterTextSize2(14);
        }

        // Legend swatches are coloured by index from QuoteHelper's pie palette, in the same
        // four-slice order as getTextViews.
        TransTextView[] legends = new TransTextView[4];
        legends[0] = (TransTextView) view.findViewById(R.id.blk_s_txt);
        legends[1] = (TransTextView) view.findViewById(R.id.pri_s_txt);
        legends[2] = (TransTextView) view.findViewById(R.id.pri_b_txt);
        legends[3] = (TransTextView) view.findViewById(R.id.blk_b_txt);
        int[] colors = QuoteHelper.getPieChartColors();
        for (int i = 0; i < 4; i++) {
            legends[i].setBackgroundColor(colors[i]);
        }
    }

    /**
     * Ignores quotes for other stocks; field "88" updates latestQuote and field "400" updates
     * refQuote, and each is also put into the map so handleUI knows which changed.
     */
    @Override
    public void handleQuoteStruct(QuoteStruct quote, HashMap<String, Object> map) {
        String stkCode = quote.getCode();
        if (!stockCode.equals(stkCode)) return;
        Map<String, Object> values = quote.getFieldValueMap();
        if (values.containsKey("88")) {
            map.put("88", (latestQuote = (PricePercent) values.get("88")));
        }
        if (values.containsKey("400")) {
            map.put("400", (refQuote = (PricePercent) values.get("400")));
        }
        // The map may already hold entries from earlier quotes in the same batch, so the flag
        // reflects the whole batch, not just this quote.
        isNeedRefresh = map.size() > 0;
    }

    @Override
    public void handleUI(HashMap<String, Object> map) {
        // Nothing is drawn until a latest quote exists, since every slice and the net flow derive
        // from it.
        if (latestQuote == null) return;
        if (map.containsKey("400")) {
            if (refQuote != null) {
                // Block slices come straight from refQuote, and private slices are what remains of
                // the latest ask/bid after the block part.
                double[] data = new double[]{refQuote.getAsk(), latestQuote.getAsk() - refQuote.getAsk(), latestQuote.getBid() - refQuote.getBid(), refQuote.getBid()};
                QuoteHelper.updateBuySellPieChart(todayPie.chart, data, todayPie.getTextViews());
            } else {
                clearPie(todayPie);
            }
        }
        if (map.containsKey("88")) {
            if (refQuote != null) {
                double[] data = new double[]{refQuote.getAsk(), latestQuote.getAsk() - refQuote.getAsk(), latestQuote.getBid() - refQuote.getBid(), refQuote.getBid()};
                QuoteHelper.updateBuySellPieChart(todayPie.chart, data, todayPie.getTextViews());
            }

            // A zero total is treated as no trading yet, so lastFlow keeps its previous value or
            // the no-data marker.
            if (latestQuote.getBid() + latestQuote.getAsk() > 0) {
                lastFlow = latestQuote.getBid() - latestQuote.getAsk();
                todayPie.netFlowText.setText(StringUtil.format2KBMIncludeLan(Double.valueOf(lastFlow), 2, true));
                todayPie.netFlowText.setTextColor(QuoteHelper.getColorByUpDown(lastFlow));
                refreshVsPre();
                // Overwrites bar 0 with the live value; an empty list means history produced no
                // bars, so a today label is added to keep both lists the same length.
                if (flowValues.size() > 0) {
                    flowValues.remove(0);
                } else {
                    dateLabels.add(todayLabel);
                }
                flowValues.add(0, formatNumber(Double.valueOf(lastFlow)));
                barChartDrawable.setData(flowValues, dateLabels);
                barChartView.invalidate();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // stockCode is taken from the parent at creation; handleQuoteStruct and the requests
        // depend on it being set.
        super.onCreate(savedInstanceState);
        parentFragment = (StockQuoteFragment2) getParentFragment();
        if (parentFragment != null) {
            stockCode = parentFragment.stockCode;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_quote_trans_pie_layout, null);
        // Field ids requested by the base class for this view.
        code108 = new String[]{"17", "65", "75"};
        initViews();
        return createView(rootView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        parentFragment = null;
    }

    @Override
    public boolean isAllStreaming() {
        return false;
    }

    /**
     * Only streaming mode holds a subscription to cancel; one-shot requests need no removal.
     */
    @Override
    public void removeRequest() {
        if (ConfigurationUtils.isHkQuoteTypeSs()) {
            UsIndustryRequests.removeQuoteTransPie(stockCode);
        }
    }

    /**
     * In streaming mode the subscription is made only on first load, since pushes keep arriving
     * and a refresh would subscribe twice; otherwise today's data is fetched again on each call.
     * History is reloaded every time.
     */
    @Override
    public void sendRequest(boolean isRefresh) {
        if (ConfigurationUtils.isHkQuoteTypeSs()) {
            if (!isRefresh) {
                UsIndustryRequests.requestQuoteTransPie(stockCode);
            }
        } else {
            requestTodayTrans(this.stockCode);
        }
        loadTransHistory(this.stockCode);
        StockQuoteFragment2 parent = parentFragment;
        if (parent != null) {
            parent.getNameBar();
        }
    }

    /**
     * Runs the same handleQuoteStruct/handleUI path as streaming updates, parsing on the callback
     * and posting the UI part through mHandler.
     */
    private void requestTodayTrans(String stockCode) {
        RequestApi.requestTransPieToday(new RefreshContentLibFragment.QuoteResponseListener() {
            @Override
            public void handleQuoteData(QuoteQueue quoteQueue) {
                if (quoteQueue.size() > 0) {
                    final HashMap<String, Object> map = new HashMap<>();
                    for (QuoteStruct quote : quoteQueue.getQueue()) {
                        handleQuoteStruct(quote, map);
                    }
                    if (map.size() > 0) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handleUI(map);
                            }
                        });
                    }
                }
            }

            // Failures are silent; the pies keep whatever they last showed.
            @Override
            public void errorResponse() {
            }

            @Override
            public void handleTime(String[] data) {
                timeText.setText(AppUtils.getString(R.string.com_talrotia_tip_dl15) + QuoteHelper.getAllRefreshTime(data, "HK"));
            }
        }, stockCode);
    }
}
