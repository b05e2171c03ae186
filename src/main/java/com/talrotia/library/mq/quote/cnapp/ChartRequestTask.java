/*
 * Sends one chart data request for the code and interval held in a TiChartParams, but only if they
 * still match the fragment's code and selected tab. When needed it first subscribes to real-time
 * pushes. It then clears params.data and sends the request with a ChartDataCallback stamped with
 * curRequestTime and a ChartErrorListener.
 */
package com.talrotia.library.mq.quote.cnapp;

import android.text.TextUtils;

import com.talrotia.library.android.request.ChartCommand;
import com.talrotia.library.external.utils.SettingLibHelper;

import app.chart.indicator.ChartDataHelper;
import app.chart.TiChartParams;

class ChartRequestTask implements Runnable {
    final QuoteSmallChartFrag chartFrag;
    final TiChartParams params;

    ChartRequestTask(QuoteSmallChartFrag chartFrag, TiChartParams params) {
        this.chartFrag = chartFrag;
        this.params = params;
    }

    @Override
    public void run() {
        String code = params.getCode();
        String interval = params.getInterval();

        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(interval)) {
            return;
        }

        if (!code.equals(chartFrag.mCode) || !interval.equals(chartFrag.intevelArray[QuoteSmallChartFrag.currentIndex])) {
            return;
        }

        boolean is1Min = ChartDataHelper.is1Min(interval);
        // Subscription happens only when the fragment reports it is needed for this code and type;
        // the chosen commandType is kept on the fragment.
        if (chartFrag.needSendOrRemoveTcp(code, chartFrag.type)) {
            // 订阅实时推送
            if (SettingLibHelper.updateType == 1) {
                chartFrag.commandType = "0";
            } else {
                chartFrag.commandType = "1";
            }

            ChartCommand.subscribeSSData(code, interval, chartFrag.commandType, ChartDataHelper.isUSStockIndex(code));
        }

        // Cleared before sending, so the load thread later replays only rows that arrive after
        // this request.
        params.data.clear();
        int chartSize = chartFrag.chartSizeArray[QuoteSmallChartFrag.currentIndex];
        // Tabs other than 0 and 1 fetch 50 bars more than the visible window; for example, a size
        // of 60 requests 110.
        if (QuoteSmallChartFrag.currentIndex != 0 && QuoteSmallChartFrag.currentIndex != 1) {
            chartSize += 50;
        }
        ChartCommand.sendGetDataChart_New(
                new ChartDataCallback(this, chartFrag.curRequestTime, interval),
                new ChartErrorListener(this),
                code, interval, "OPEN|HIGH|LOW|CLOSE|VOL",
                chartFrag.type, is1Min, chartSize);
    }
}
