/*
 * Runs off the main thread to load the quote fields the chart needs, then restores and refreshes
 * the chart. It requests every required key missing from AppUtils.fieldIdSet, plus fixed ids
 * whenever the cached today values are empty. It then polls the fragment every 500 ms until its
 * data is ready or the fragment is paused, and on success posts LoadFinishPoster to the fragment's
 * message handler.
 */
package app.chart;

import android.os.Bundle;
import android.text.TextUtils;

import app.chart.indicator.ChartDataHelper;
import app.request.RequestApi;

import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.Bmp108Manager;

/**
 * Custom thread class for requesting quote data.
 */
class QuoteDataRequester extends Thread {
    final ChartFragment chartFragment; // The parent fragment.
    final Bundle bundle; // A previously saved instance state bundle.
    QuoteDataRequester(ChartFragment chartFragment, Bundle bundle) {
        super();
        this.chartFragment = chartFragment;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        String[] requiredKeys = chartFragment.requiredKeys;
        boolean allKeysLoaded = true;
        boolean isFinished = false;
        boolean needIndexJson = false;
        String hkString = "", usString = "";
        // Missing keys are sorted three ways. indexJson sets a flag for a separate request, keys
        // containing _US go to the US list with that suffix removed, and the rest go to the other
        // list. Each entry is comma-terminated; for example, X_US adds "X,".
        for (String requiredKey : requiredKeys) {
            if (!AppUtils.fieldIdSet.contains(requiredKey)) {
                if ("indexJson".equals(requiredKey)) {
                    //发送指数Json
                    needIndexJson = true;
                } else if (requiredKey.contains("_US")) {
                    usString += requiredKey.replace("_US", "") + ",";
                } else {
                    hkString += requiredKey + ",";
                }
                allKeysLoaded = false;
            }
        }
        if (TextUtils.isEmpty(ChartDataHelper.todayHk)) {
            hkString += "17,";
            allKeysLoaded = false;
        }
        if (TextUtils.isEmpty(ChartDataHelper.todaySh)) {
            hkString += "65,";
            allKeysLoaded = false;
        }
        if (TextUtils.isEmpty(ChartDataHelper.todaySz)) {
            hkString += "75,";
            allKeysLoaded = false;
        }
        // A missing US today value adds a request without touching allKeysLoaded, but isFinished
        // stays false, so loading still goes through the requests and polling.
        if (TextUtils.isEmpty(ChartDataHelper.todayUs)) {
            usString += "87_US".replace("_US", "") + ",";
        } else {
            isFinished = allKeysLoaded;
        }

        if (!isFinished) {
            if (!TextUtils.isEmpty(hkString)) {
                RequestApi.request108Data(null, hkString);
            }
            if (!TextUtils.isEmpty(usString)) {
                RequestApi.requestUS108Data(null, usString);
            }
            if (needIndexJson) {
                Bmp108Manager.getBmpBrokerSender().requestIndexJsonData();
            }
            isFinished = chartFragment.isBmpDataReady();
            // The loop ends only when the data is ready or the fragment pauses, and an interrupt
            // is printed while polling continues. A pause before the data is ready means nothing
            // is posted.
            while (!isFinished && !chartFragment.paused) {
                try {
                    Thread.sleep(500);
                    isFinished = chartFragment.isBmpDataReady();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        if (isFinished) {
            chartFragment.messageHandler.post(new LoadFinishPoster(this));
        }
    }
}
