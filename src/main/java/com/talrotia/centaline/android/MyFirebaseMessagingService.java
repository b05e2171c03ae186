/*
 * Receives Firebase Cloud Messaging callbacks and turns each incoming message into a Bundle for
 * the shared UI message handler. It also keeps the push registration in step when the device token
 * changes. An incoming message passes from onMessageReceived to handleRemoteMessage, then
 * createNotification, then AppUiHelper.handleMessage, and each step adds keys to the same Bundle.
 */
package com.talrotia.centaline.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import app.log.Logger;

import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.notification.NotificationUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.telletro.biometric.r2fas.uap.util.SharedPreferencesHelper;

import java.util.Iterator;
import java.util.Map;

import push.registration.PushConstants;

public final class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Copies every data-payload entry into the Bundle as a string. The notification body becomes
     * "message" only when the data gave no non-empty one: data {message: ""} with body "Hi" ends
     * with message "Hi". A null data map drops the message without handling it.
     */
    private void handleRemoteMessage(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        if (data == null) {
            return;
        }
        Bundle bundle = new Bundle();
        if (data.size() > 0) {
            Logger.debug("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
            Iterator<Map.Entry<String, String>> it = data.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> e = it.next();
                bundle.putString(e.getKey(), e.getValue());
                Logger.debug("MyFirebaseMsgService", "Message data  " + e.getKey() + ":" + e.getValue());
            }
        }
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            Logger.debug("MyFirebaseMsgService",
                    "Message Notification payload: " + notification.getTitle() + "," + notification.getBody() + "," + notification.getIcon() + "," + notification.getSound());
            if (TextUtils.isEmpty(bundle.getString("message"))) {
                bundle.putString("message", notification.getBody());
            }

        }
        createNotification(this, bundle);
    }

    /**
     * Static so other callers can reuse it, and it mutates the given Bundle in place.
     * isGetFromBackground is true when there is no current activity or when NotificationUtils
     * reports the app's activity is not on top.
     */
    public static void createNotification(Context context, Bundle bundle) {
        bundle.putInt("my_fcm_icon", R.drawable.fcm_push_icon);
        bundle.putString("app_name", context.getResources().getString(R.string.app_name));
        bundle.putBoolean("isGetFromBackground", AuxiliaryUtil.getCurActivity() == null ||
                !NotificationUtils.isTopActivity());
        AppUiHelper.handleMessage(context, bundle);
    }

    @Override
    public void onNewToken(String newToken) {
        super.onNewToken(newToken);
        // A null or empty token is ignored. Otherwise any old registration id stored under PrefAll
        // is unregistered before the new token is registered. With no stored id, only the
        // registration runs.
        if (!TextUtils.isEmpty(newToken)) {
            Log.d("MyFirebaseMsgService", "Firebase token refreshed");
            SharedPreferencesHelper.saveFcmDeviceToken(newToken, this);
            SharedPreferences settings = AuxiliaryUtil.getGlobalContext().getSharedPreferences("PrefAll", Context.MODE_PRIVATE);
            String oldId = "";
            if (settings != null) {
                oldId = settings.getString(PushConstants.registrationIdKey, "");
            }
            if (!TextUtils.isEmpty(oldId)) {
                NotificationUtils.unRigistAll(oldId);
            }
            NotificationUtils.registerAlert4Server(newToken, true);
        }
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        if (remoteMessage == null) {
            return;
        }
        handleRemoteMessage(remoteMessage);
    }

}
