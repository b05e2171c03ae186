package com.talrotia.android.iq.components;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by KeepService: takes the same foreground notification id (1), then leaves the
 * foreground and stops, so KeepService keeps its foreground priority without a notification of
 * its own on screen.
 */
public class BootstrapService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(1, new Notification());
        stopForeground(true);
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
