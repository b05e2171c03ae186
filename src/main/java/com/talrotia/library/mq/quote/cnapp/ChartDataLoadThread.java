/*
 * Runs off the calling thread to turn raw chart rows into a ChartData, replay rows queued in the
 * request's params onto it, and compute indicator data, then posts a ChartDataUiUpdater to the
 * fragment's mHandler. The reply is discarded if the fragment's code or the interval for the
 * current tab has changed. That check runs once after parsing and again after the indicator work,
 * because both steps take time.
 */
package com.talrotia.library.mq.quote.cnapp;

import com.talrotia.library.android.util.AppUtils;

import app.chart.indicator.ChartData;
import app.chart.indicator.ChartDataHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ChartDataLoadThread extends Thread {
    final ChartDataCallback callback;
    final List dataList;

    ChartDataLoadThread(ChartDataCallback callback, List dataList) {
        this.callback = callback;
        this.dataList = dataList;
    }

    @Override
    public void run() {
        super.run();

        //根据List<String>创建ChartData
        ChartData chartData = ChartDataHelper.createChartData(callback.symbolCode, dataList, callback.interval, QuoteSmallChartFrag.currentIndex == 0 || QuoteSmallChartFrag.currentIndex == 1);
        // In a dynamic session a failed parse gives an empty ChartData with empty series instead
        // of null, so the rest of this method and the UI updater work on an empty chart.
        if (AppUtils.isDynamicSession && null == chartData) {
            chartData = new ChartData();
            chartData.setTimeList(new ArrayList<>());
            chartData.setOpenList(new ArrayList<>());
            chartData.setHighList(new ArrayList<>());
            chartData.setLowList(new ArrayList<>());
            chartData.setCloseList(new ArrayList<>());
            chartData.setVolumeList(new ArrayList<>());
        }

        //各种判断
        if (!callback.symbolCode.equals(callback.requestTask.chartFrag.mCode)) {
            return;
        }

        if (!callback.interval.equals(callback.requestTask.chartFrag.intevelArray[QuoteSmallChartFrag.currentIndex])) {
            return;
        }

        // Rows in params.data can only have been added after ChartRequestTask cleared it, so they
        // are newer than this reply. They are applied on top of the fresh ChartData under the
        // params lock, then cleared so they are not applied twice.
        synchronized (callback.requestTask.params) { // 防止数据竞争，导致ConcurrentModificationException
            if (chartData != null && !callback.requestTask.params.data.isEmpty()) {
                callback.requestTask.params.setChartData(chartData);
                ChartDataHelper.cachedDay = chartData.getMaxTime();
                for (int i = 0; i < callback.requestTask.params.data.size(); i++) {
                    Map<String, Object> dataStr = callback.requestTask.params.data.get(i);
                    callback.requestTask.chartFrag.updateDataForChart(callback.symbolCode, dataStr, callback.requestTask.params, false, true);
                }
                callback.requestTask.params.data.clear();
            }
        }

        // Indicator results go into the ChartData's own TI map, so the UI step receives them
        // already computed.
        if (chartData != null) {
            if (QuoteSmallChartFrag.currentIndex != 0 && QuoteSmallChartFrag.currentIndex != 1) { // 跳过当日
                // 算上传的指标
                ChartDataHelper.calTiData(chartData, callback.requestTask.params.getUpTiParams(), chartData.getTiDataMap());
            }
            // 算下传的指标
            ChartDataHelper.calTiData(chartData, callback.requestTask.params.getDownTiParams(), chartData.getTiDataMap());
        }

        // Checked again because the indicator work above can take long enough for the user to
        // switch code or tab.
        if (!callback.symbolCode.equals(callback.requestTask.chartFrag.mCode)) {
            return;
        }

        if (!callback.interval.equals(callback.requestTask.chartFrag.intevelArray[QuoteSmallChartFrag.currentIndex])) {
            return;
        }
        callback.requestTask.chartFrag.mHandler.post(new ChartDataUiUpdater(this, chartData));
    }
}
