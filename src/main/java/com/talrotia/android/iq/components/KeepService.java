/*
 * A foreground service that starts BootstrapService and keeps itself in the foreground with a
 * minimal notification. Removing the app's task exits the whole application. Binding returns a
 * LocalBinder that has no members of its own.
 */
package com.talrotia.android.iq.components;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.talrotia.android.iq.MyApplication;
import com.talrotia.centaline.android.R;

public class KeepService extends Service {

    /** The channel of the foreground notification, which BootstrapService posts too. */
    static final String CHANNEL_ID = "keep_service";

    /**
     * One binder per service instance; clients get no methods from it, only the bound connection.
     */
    private LocalBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Android 8.0 and later refuse a foreground notification without a channel and a small icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // BootstrapService is started before this service enters the foreground.
        Intent intent = new Intent(KeepService.this, BootstrapService.class);
        startService(intent);
        // Notification id 1 is fixed and non-zero, as startForeground requires, so later posts
        // with the same id replace this notification.
        startForeground(1, new NotificationCompat.Builder(this, CHANNEL_ID).setSmallIcon(R.drawable.fcm_push_icon).build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true also removes the foreground notification.
        stopForeground(true);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Swiping the task away shuts down the whole application, not just this service.
        if (this.getApplication() != null) ((MyApplication) this.getApplication()).exit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
