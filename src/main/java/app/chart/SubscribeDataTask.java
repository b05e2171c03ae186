/*
 * Chooses price formatting for a chart and loads its data, on whatever thread runs it. run() reads
 * the code and interval from the shared TiChartParams and picks the fragment's priceFormat from
 * the chart view's type and the code. It then gives the axis that format and subscribes to
 * streaming data if the fragment asks for it. Last, it clears the params' data and requests the
 * open, high, low, close and volume series, whose callbacks receive this task and the interval.
 */
package app.chart;

import app.chart.indicator.ChartDataHelper;

import com.talrotia.library.android.request.ChartCommand;

import java.text.DecimalFormat;

class SubscribeDataTask implements Runnable {

    final ChartFragment chartFragment; // The parent fragment.
    final TiChartParams params; // The technical indicators.

    SubscribeDataTask(ChartFragment chartFragment, TiChartParams params) {
        this.chartFragment = chartFragment;
        this.params = params;
    }


    @Override
    public void run() {
        String symbolCode = params.getCode();
        String interval = params.getInterval();

        // An empty code leaves format, subscription and data untouched.
        if (symbolCode == null || "".equals(symbolCode)) {
            return;
        }

        // The branch follows the chart view's current type, not the code's form.
        ChartCommand.ReqTypeOfChart typeOfChart = chartFragment.chartView.getType();

        if (typeOfChart == ChartCommand.ReqTypeOfChart.Stock) {
            if (symbolCode.startsWith("SH.") || symbolCode.startsWith("SZ.")) {
                //A股
                chartFragment.priceFormat = new DecimalFormat("0.00");
            } else {
                //港股
                chartFragment.priceFormat = new DecimalFormat("0.000");
            }
        } else if (typeOfChart == ChartCommand.ReqTypeOfChart.Index) {
            //指数、大市值
            chartFragment.priceFormat = new DecimalFormat("0.00");
        } else {
            //期货，
            String futureSymbol = "F"
                    + (symbolCode.indexOf(".") >= 0 ? symbolCode
                    .substring(0, symbolCode.indexOf(".")) : symbolCode);
            // The futures name is "F" plus the code up to its first dot, so "HSI" or "HSI.x" gives
            // "FHSI", shown without decimals. Futures not listed get four decimals.
            if ("FHSI".equals(futureSymbol) || "FHS1".equals(futureSymbol)
                    || "FHHI".equals(futureSymbol)
                    || "FHH1".equals(futureSymbol)
                    || "FMHI".equals(futureSymbol)
                    || "FMH1".equals(futureSymbol)
                    || "FMCH".equals(futureSymbol)
                    || "FMC1".equals(futureSymbol)) {
                chartFragment.priceFormat = new DecimalFormat("0");
            } else if ("FCHH".equals(futureSymbol)) {
                chartFragment.priceFormat = new DecimalFormat("0.0");
            } else if ("FVHS".equals(futureSymbol)) {
                chartFragment.priceFormat = new DecimalFormat("0.00");
            } else {
                chartFragment.priceFormat = new DecimalFormat("0.0000");
            }
        }
        chartFragment.chartView.setAxisValueFmt(chartFragment.priceFormat);

        if (chartFragment.needSendOrRemoveTcp(symbolCode, typeOfChart)) {
            ChartCommand.subscribeSSData(symbolCode, interval, "0",
                    ChartDataHelper.isUSStockIndex(symbolCode));
        }

        // Sends only if params still hold the code and interval read at the start, so a task
        // overtaken by a newer choice requests nothing.
        if (symbolCode.equals(params.getCode())
                && interval.equals(params.getInterval())) {
            // Emptied first, so the reply fills the series afresh instead of adding to the old
            // code's data.
            params.data.clear();
            ChartCommand.sendGetDataChart_New(new ChartDataCallback(this, interval),
                    new ChartErrorListener(this), symbolCode, interval,
                    "OPEN|HIGH|LOW|CLOSE|VOL",
                    typeOfChart, false, 401);
        }
    }
}
