/*
 * Tracks the bytes this app's uid has sent and received, split into Wi-Fi and mobile totals kept
 * in the setup SharedPreferences. A bound client starts a Timer through calculateTrafficData.
 * Every five minutes that timer reads the active network type and calls handleDataUsage, which
 * adds the growth of the system counters since the last stored snapshot to the matching bucket.
 * Static helpers read the totals, and resetting stores a fresh snapshot plus a reset timestamp.
 * The preference store, uid and last network type are static and shared by every caller.
 */
package com.talrotia.mq.setting;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.annotation.Keep;

import app.log.Logger;

import com.talrotia.library.android.util.AppUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class TrafficStatsService extends Service {

    private static ConnectivityManager connectivityManager;
    private static SharedPreferences sharedPreferences;
    private static int appUid;
    /**
     * Stays -1 until the first handleDataUsage call. That value matches neither TYPE_WIFI nor
     * TYPE_MOBILE, so early no-argument calls only advance the snapshot.
     */
    private static int preNetworkType = -1;
    private Timer timer;
    private MyTrafficBinder binder = new MyTrafficBinder();
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    //连接Activity的中介类
    @Keep
    public class MyTrafficBinder extends Binder {
        public TrafficStatsService getService() {
            return TrafficStatsService.this;
        }
    }

    static {
        // Runs once when the class loads, so AppUtils.context must already be set by then. The uid
        // is -1 if the package lookup fails.
        connectivityManager = (ConnectivityManager) AppUtils.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        appUid = getAppUid(AppUtils.context);
        sharedPreferences = SettingHelper.getSetupPref();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("historyTotalSendData", TrafficStats.getUidTxBytes(appUid));
        editor.putLong("historyTotalReceivedData", TrafficStats.getUidRxBytes(appUid));
    }

    private static int getAppUid(Context context) {
        String packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES).uid;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return -1;
    }

    @Keep
    public static HashMap<String, Long> getTrafficDataFromFile() {
        HashMap<String, Long> data = new HashMap<String, Long>();
        if (sharedPreferences == null) {
            sharedPreferences = SettingHelper.getSetupPref();
        }
        data.put("wifiSendData", sharedPreferences.getLong("wifiSendData", 0));
        data.put("wifiReceivedData", sharedPreferences.getLong("wifiReceivedData", 0));
        data.put("mobileSendData", sharedPreferences.getLong("mobileSendData", 0));
        data.put("mobileReceivedData", sharedPreferences.getLong("mobileReceivedData", 0));
        data.put("resetTime", sharedPreferences.getLong("resetTime", -1));
        return data;
    }
     /**
      * Reuses the last recorded network type, so bytes since the previous tick go to the same
      * bucket.
      */
     @Keep

    public static synchronized void handleDataUsage() {
        handleDataUsage(preNetworkType);
    }

    /**
     * Zeroes the four buckets and snapshots the current uid counters, so the next handleDataUsage
     * counts only bytes after the reset. commit() writes synchronously.
     */
    @Keep

    public static void resetTrafficData() {
        if (sharedPreferences == null) {
            sharedPreferences = SettingHelper.getSetupPref();
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("wifiSendData", 0);
        editor.putLong("wifiReceivedData", 0);
        editor.putLong("mobileSendData", 0);
        editor.putLong("mobileReceivedData", 0);
        editor.putLong("historyTotalSendData", TrafficStats.getUidTxBytes(appUid));
        editor.putLong("historyTotalReceivedData", TrafficStats.getUidRxBytes(appUid));
        editor.putLong("resetTime", System.currentTimeMillis());
        editor.commit();
    }
     /**
      * Must be called after binding to start counting; the first tick runs immediately and then
      * every 300000 ms. With no active network a tick only logs and leaves the snapshot alone. The
      * bytes are then counted at the next connected tick.
      */
     @Keep

    public void calculateTrafficData() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (connectivityManager.getActiveNetworkInfo() != null) {
                    int networkType = connectivityManager.getActiveNetworkInfo().getType();
                    handleDataUsage(networkType);
                } else {
                    Logger.debug("TrafficStatsService", "no network");
                }
            }
        }, 0, 300000); //5m
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the periodic ticks started by calculateTrafficData.
        timer.cancel();
        timer = null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Synchronized on the class together with its no-argument overload, so timer ticks and
     * external calls do not interleave their read-modify-write of the preferences.
     */
    public static synchronized void handleDataUsage(int networkType) {
        preNetworkType = networkType;
        if (sharedPreferences == null) {
            sharedPreferences = SettingHelper.getSetupPref();
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        long currentHistoryTotalSendData = sharedPreferences.getLong("historyTotalSendData", 0);
        // Computes the growth since the last snapshot: stored 1000 and counter 1500 give 500, and
        // the snapshot becomes 1500. If the counter is below the snapshot, say stored 1000 and
        // counter 200, the -800 is turned back into 200. The snapshot then restarts from 0, so the
        // whole current counter counts as new.
        long sendData = TrafficStats.getUidTxBytes(appUid) - currentHistoryTotalSendData;
        if (sendData < 0) {
            sendData += currentHistoryTotalSendData;
            currentHistoryTotalSendData = 0;
        }
        editor.putLong("historyTotalSendData", currentHistoryTotalSendData + sendData);
        long currentHistoryTotalReceivedData = sharedPreferences.getLong("historyTotalReceivedData", 0);
        long receivedData = TrafficStats.getUidRxBytes(appUid) - currentHistoryTotalReceivedData;
        if (receivedData < 0) {
            receivedData += currentHistoryTotalReceivedData;
            currentHistoryTotalReceivedData = 0;
        }
        editor.putLong("historyTotalReceivedData", currentHistoryTotalReceivedData + receivedData);
        // Bytes are credited by the network type passed in. Any other type still advances the
        // snapshot, so those bytes land in neither bucket.
        if (preNetworkType == ConnectivityManager.TYPE_WIFI) {
            long currentSendData = sharedPreferences.getLong("wifiSendData", 0);
            editor.putLong("wifiSendData", currentSendData + sendData);
            long currentReceivedData = sharedPreferences.getLong("wifiReceivedData", 0);
            editor.putLong("wifiReceivedData", currentReceivedData + receivedData);
        } else if (preNetworkType == ConnectivityManager.TYPE_MOBILE) {
            long currentSendData = sharedPreferences.getLong("mobileSendData", 0);
            editor.putLong("mobileSendData", currentSendData + sendData);
            long currentReceivedData = sharedPreferences.getLong("mobileReceivedData", 0);
            editor.putLong("mobileReceivedData", currentReceivedData + receivedData);
        }
        // All edits are committed together and synchronously.
        editor.commit();
    }
}
