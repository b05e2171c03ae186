/*
 * Counts incoming push notifications in one of two persisted counters and hands the new count to
 * NotificationUtils. For each broadcast with extras, the typeId picks the counter, and the stored
 * value is read from the setup preferences, incremented and wrapped. The value is then mirrored
 * into a static field of NotificationUtils, saved back, and passed to updateAlertCount through a
 * post to the main looper. A broadcast with no intent or no extras changes nothing.
 */
package com.talrotia.android.iq.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.Keep;

import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.mq.notification.NotificationUtils;
import com.talrotia.mq.setting.SettingHelper;

@Keep
public class FireBaseNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            final Bundle bundle = intent.getExtras();
            if (bundle != null) {
                int newNum = 0;
                String key = "";
                // 判断为价格提醒还是资讯提醒
                final SharedPreferences sp = SettingHelper.getSetupPref();
                // A typeId of "101" selects GCM_PRICE_NUM; any other value, including a missing
                // typeId, falls to GCM_NEWS_NUM.
                if ("101".equals(bundle.getString("typeId"))) {
                    newNum = sp.getInt("GCM_PRICE_NUM", 0);
                    key = "GCM_PRICE_NUM";
                } else {
                    newNum = sp.getInt("GCM_NEWS_NUM", 0);
                    key = "GCM_NEWS_NUM";
                }
                // Wrap example: a stored 1000000 becomes 1000001 here and is then reset to 1, so
                // the counter stays within 1..1000000.
                newNum++;

                // 防止出现大于100W 的情况
                if(newNum > 100_0000) newNum = 1;


                if ("GCM_PRICE_NUM".equals(key)) {
                    NotificationUtils.priceNum = newNum;
                } else {
                    NotificationUtils.newsNum = newNum;
                }
                // 保存新的数量
                sp.edit().putInt(key, newNum).apply();

                // Update the alert count on the main thread.
                String countKey = key;
                // key and newNum are reassigned above, so these copies are what the anonymous
                // Runnable can capture.
                int count = newNum;
                new Handler(AppUtils.context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        NotificationUtils.updateAlertCount(countKey, count);
                    }
                });
            }
        }
    }
}
