/*
 * Handles taps on notifications inside an IntentService, whose onHandleIntent runs on a worker
 * thread. An intent whose action equals clickAction has its extras passed to
 * NotificationUtils.handleFCMBundle. Processing stops unless AppUtils.pendingUrl is non-empty
 * afterwards. If the app process is running and its activity is on top, the jump is posted to the
 * main thread. If the app is only in the background, or not running at all, the launch activity is
 * started instead.
 */
package com.talrotia.android.iq.fcm;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import app.log.Logger;

import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.mq.notification.NotificationUtils;

/**
 * 处理通知点击
 */
public class GCMNotificationService extends IntentService {
    /**
     * Action the incoming intent must carry; intents with any other action are ignored.
     */
    public static String clickAction = "com.talrotia.android.mq.notification.click";

    /**
     * Handler() binds to the looper of the thread that constructs the service, which for a
     * system-created service is the main thread, so posted jumps run on the UI thread.
     */
    private Handler mainHandler = new Handler();

    public GCMNotificationService() {
        super("GCMNotificationReceiver");
    }

    @Override
    protected void onHandleIntent(Intent myIntent) {
        if (myIntent == null) return;
        Bundle data = myIntent.getExtras();

        if (myIntent.getAction().equals(clickAction)) {
            if (data != null) {
                // 处理 FCM Bundle
                NotificationUtils.handleFCMBundle(data);
                // 如果url为空则不需做后续的任务
                if (TextUtils.isEmpty(AppUtils.pendingUrl)) return;

                // 判断程序是否在前台
                boolean inStack = NotificationUtils.isRunnaingApp((ActivityManager) getSystemService(ACTIVITY_SERVICE), getPackageName());
                if (inStack) {
                    // Only this branch jumps straight away; the other two branches start the
                    // launch activity, with pendingUrl still set.
                    if (NotificationUtils.isTopActivity()) {
                        // 如果是前台就直接跳转
                        Logger.info("GCMNotificationReceiver", "程序在前台，直接跳转  " + AppUtils.pendingUrl);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                AppUiHelper.jumpToMenuFromNotification();
                            }
                        });

                    } else {
                        Logger.info("GCMNotificationReceiver", "程序在后台，先回到前台再跳转  " + AppUtils.pendingUrl);
                        // 如果在后台就先回到前台
                        AppUtils.startLanchActivity(this);
                    }
                } else {
                    // 进程已关闭
                    Logger.info("GCMNotificationReceiver", "程序没有打开，直接发送intent start welcome " + AppUtils.pendingUrl);
                    AppUtils.startLanchActivity(this);

                }

            }
        }
    }
}
