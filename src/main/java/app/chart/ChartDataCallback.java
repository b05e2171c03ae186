package app.chart;

import app.log.ChartDataResponse;

import java.util.List;

/**
 * Custom listener class for handling chart data response.
 */
class ChartDataCallback extends ChartDataResponse {
    final SubscribeDataTask task; // The parent task.
    final String interval; // The requested interval.
    ChartDataCallback(SubscribeDataTask task, String interval) {
        super();
        this.task = task;
        this.interval = interval;
    }
    @Override
    public void handleChartData(List<String> raw) {
        // Parsing and indicator work run on a new thread so this callback returns at once.
        new ChartDataLoader(this, raw).start();
    }
}
