/*
 * Checks that a chart reply belongs to the fragment's latest request, then parses it on a
 * background ChartDataLoadThread.
 */
package com.talrotia.library.mq.quote.cnapp;

import app.log.ChartDataResponse;

import java.util.List;

class ChartDataCallback extends ChartDataResponse {
    final ChartRequestTask requestTask;
    final String interval;

    ChartDataCallback(ChartRequestTask requestTask, long timestamp, String interval) {
        super(timestamp);
        this.requestTask = requestTask;
        this.interval = interval;
    }

    @Override
    public void handleChartData(List<String> dataList) {
        // The timestamp captured when the request was built is compared with curRequestTime; a
        // mismatch means a newer request has replaced this one, so the reply is dropped.
        if (timestamp != requestTask.chartFrag.curRequestTime) {
            return;
        }
        new ChartDataLoadThread(this, dataList).start();
    }
}
