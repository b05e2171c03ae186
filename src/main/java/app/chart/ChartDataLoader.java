/*
 * Converts a raw chart response into ChartData on a background thread, then hands it to the
 * fragment only if it still matches the code and interval held in the task's params. Before
 * handing it over, it replays the pending items in params.data onto the new data while holding a
 * lock on params. It then computes the upper and lower indicator data and posts a ChartDataPoster
 * to the fragment's message handler, so the controller receives the data on that handler's thread.
 */
package app.chart;

import app.chart.indicator.ChartData;
import app.chart.indicator.ChartDataHelper;

import com.talrotia.library.android.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom thread for loading chart data.
 */
class ChartDataLoader extends Thread {
    final ChartDataCallback callback; // The parent callback.
    final List rawList; // The raw data.
    ChartDataLoader(ChartDataCallback callback, List rawList) {
        this.callback = callback;
        this.rawList = rawList;
    }
    @Override
    public void run() {
        super.run();
        ChartData chartData = ChartDataHelper.createChartData(callback.symbolCode, rawList, callback.interval);
        // With more than 400 rows, the oldest row is dropped from every list and its close is kept
        // as prevClose. For example, 401 rows leave 400, with prevClose set to the first close.
        // With 400 or fewer rows, prevClose is cleared.
        if (chartData != null && chartData.size() > 400) {
            chartData.prevClose = chartData.getCloseList().get(0);
            chartData.getTimeList().remove(0);
            chartData.getOpenList().remove(0);
            chartData.getHighList().remove(0);
            chartData.getLowList().remove(0);
            chartData.getCloseList().remove(0);
            chartData.getVolumeList().remove(0);
        } else if (chartData != null) {
            chartData.prevClose = null;
        }

        // In a dynamic session a failed parse still yields a ChartData with empty lists, so the
        // fragment gets an empty chart rather than null.
        if (AppUtils.isDynamicSession) {
            if (chartData == null) {
                chartData = new ChartData();
                chartData.setTimeList(new ArrayList());
                chartData.setOpenList(new ArrayList());
                chartData.setHighList(new ArrayList());
                chartData.setLowList(new ArrayList());
                chartData.setCloseList(new ArrayList());
                chartData.setVolumeList(new ArrayList());
            }
        }

        if (callback.symbolCode.equals(callback.task
                .params.getCode())
                && callback.interval.equals(callback.task
                .params.getInterval())) {
            // The lock on params keeps params.data from changing while its items are applied and
            // then cleared. Items are cleared only after every one has been passed to
            // updateDataForChart.
            synchronized (callback.task.params) {
                if (chartData != null && !callback.task.params.data.isEmpty()) {
                    callback.task.params.setChartData(chartData);
                    ChartDataHelper.cachedDay = chartData.getMaxTime();
                    for (int i = 0; i < callback.task.params.data
                            .size(); i++) {
                        callback.task.chartFragment
                                .updateDataForChart(callback.symbolCode, callback.task.params.data.get(i),callback.task.params,false,true);
                    }
                    callback.task.params.data
                            .clear();
                }
            }

            // Indicator values are written into the chart's own tiDataMap, once for the upper
            // indicator params and once for the lower.
            if (chartData != null) {
                ChartDataHelper.calTiData(chartData,
                        callback.task.params
                                .getUpTiParams(),
                        chartData.getTiDataMap());
                ChartDataHelper.calTiData(chartData,
                        callback.task.params
                                .getDownTiParams(),
                        chartData.getTiDataMap());
            }

            // Checked again because the selection may have changed while the indicators were
            // computed; on a mismatch the result is dropped.
            if (callback.symbolCode.equals(callback.task
                    .params.getCode())
                    && callback.interval.equals(callback.task
                    .params.getInterval())) {
                callback.task.chartFragment.messageHandler.post(new ChartDataPoster( this, chartData));
            }
        }
    }
}
