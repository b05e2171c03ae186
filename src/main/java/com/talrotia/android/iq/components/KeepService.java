package com.talrotia.android.iq.components;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.talrotia.android.iq.MyApplication;

public class KeepService extends Service {

    private LocalBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // BootstrapService is started, and this service then runs in the foreground with
        // notification id 1.
        Intent intent = new Intent(KeepService.this, BootstrapService.class);
        startService(intent);
        startForeground(1, new Notification());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        if (this.getApplication() != null) ((MyApplication) this.getApplication()).exit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
