/*
 * Pushes a parsed ChartData into the fragment's dayWeekMonthChart and hides the loading view,
 * running when posted to the fragment's handler. It does nothing unless the request's params still
 * name the reply's code and interval and the chart view exists. Tabs 0 and 1 get time info for the
 * code and no explicit X range. The other tabs get a visible window sized from chartSizeArray.
 */
package com.talrotia.library.mq.quote.cnapp;

import android.view.View;

import app.chart.indicator.ChartData;
import app.chart.indicator.ChartDataHelper;

class ChartDataUiUpdater implements Runnable {
    final ChartDataLoadThread loadThread;
    final ChartData chartData;

    ChartDataUiUpdater(ChartDataLoadThread loadThread, ChartData chartData) {
        this.loadThread = loadThread;
        this.chartData = chartData;
    }

    @Override
    public void run() {
        // This check reads the request's params, whereas the load thread checked the fragment's
        // own fields.
        if (!loadThread.callback.symbolCode.equals(loadThread.callback.requestTask.params.getCode())) {
            return;
        }
        if (!loadThread.callback.interval.equals(loadThread.callback.requestTask.params.getInterval())) {
            return;
        }
        if (loadThread.callback.requestTask.chartFrag.dayWeekMonthChart == null) {
            return;
        }

        loadThread.callback.requestTask.chartFrag.dayWeekMonthChart.setCode(loadThread.callback.requestTask.chartFrag.mCode, loadThread.callback.requestTask.chartFrag.type);

        if (QuoteSmallChartFrag.currentIndex == 0 || QuoteSmallChartFrag.currentIndex == 1) {
            loadThread.callback.requestTask.chartFrag.dayWeekMonthChart.setTimeInfo(ChartDataHelper.getTimeInfo(
                    loadThread.callback.requestTask.chartFrag.mCode), loadThread.callback.interval);
            loadThread.callback.requestTask.chartFrag.dayWeekMonthChart.setUpTiList(loadThread.callback.requestTask.params.getUpTiParams());
            loadThread.callback.requestTask.chartFrag.dayWeekMonthChart.setDownTiList(loadThread.callback.requestTask.params.getDownTiParams());
        } else {
            loadThread.callback.requestTask.chartFrag.dayWeekMonthChart.setTimeInfo(null, loadThread.callback.interval);

            // The window shows the last chartSizeArray[currentIndex] bars but always reaches at
            // least index 20. Example: 300 bars and a size of 60 give xMin 240 and xMax 299; 10
            // bars give xMin 0 and xMax 20.
            int dataSize = chartData == null ? 0 : chartData.size();
            int xMax = Math.max(dataSize - 1, 20);
            int xMin = Math.max(dataSize - loadThread.callback.requestTask.chartFrag.chartSizeArray[QuoteSmallChartFrag.currentIndex], 0);
            loadThread.callback.requestTask.chartFrag.dayWeekMonthChart.setXRange(xMin - 0.5, xMax + 0.5);// half-bar padding on both ends
            loadThread.callback.requestTask.chartFrag.dayWeekMonthChart.setUpTiList(loadThread.callback.requestTask.params.getUpTiParams());
            loadThread.callback.requestTask.chartFrag.dayWeekMonthChart.setDownTiList(loadThread.callback.requestTask.params.getDownTiParams());
        }
        loadThread.callback.requestTask.chartFrag.dayWeekMonthChart.setPrvClose(loadThread.callback.requestTask.chartFrag.prvClose);
        // The same ChartData is stored on params here as well; the load thread stores it only when
        // queued rows existed.
        loadThread.callback.requestTask.chartFrag.dayWeekMonthChart.setChartData(chartData, loadThread.callback.requestTask.chartFrag.tiConfig);
        loadThread.callback.requestTask.params.setChartData(chartData);
        loadThread.callback.requestTask.chartFrag.chartLoadingView.setVisibility(View.GONE);
        loadThread.callback.requestTask.chartFrag.invalidateChartView();
    }
}
