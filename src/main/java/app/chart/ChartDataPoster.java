/*
 * Runs on the fragment's message handler and passes the loaded chart data to the controller
 * together with the task's params.
 */
package app.chart;

import app.chart.indicator.ChartData;

/**
 * Custom Runnable class for posting chart data.
 */
class ChartDataPoster implements Runnable {
    final ChartDataLoader loader; // The parent loader.
    final ChartData chartData; // The chart data.
    ChartDataPoster(ChartDataLoader loader, ChartData chartData) {
        this.loader = loader;
        this.chartData = chartData;
    }

    @Override
    public void run() {
        // Checked once more at run time, so data for a code or interval that is no longer selected
        // is dropped.
        if (loader.callback.symbolCode.equals(loader.callback.task
                .params.getCode())
                && loader.callback.interval.equals(loader.callback.task
                .params.getInterval())) {
            loader.callback.task.chartFragment.controller
                    .changeNewChartData(loader.callback.task.params, chartData);
        }
    }
}
