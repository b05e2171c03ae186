package com.talrotia.android.iq.components;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.talrotia.centaline.android.R;

/**
 * Started by KeepService: takes the same foreground notification id (1), then leaves the
 * foreground and stops, so KeepService keeps its foreground priority without a notification of
 * its own on screen.
 */
public class BootstrapService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(1, new NotificationCompat.Builder(this, KeepService.CHANNEL_ID).setSmallIcon(R.drawable.fcm_push_icon).build());
        stopForeground(true);
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
