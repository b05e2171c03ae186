/*
 * Timer that waits the given number of milliseconds, then marks itself timed out, disconnects the
 * HTTPS connection and calls the onTimeOut hook. The hook runs on the timer thread.
 */
package com.talrotia.library.mq.bs.openacc.Common;

import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;

/**
 * Add the timeout timer.
 */
class TimeoutTimer extends Timer {
    private HttpsURLConnection connection;
    private boolean timedOut = false;
    public TimeoutTimer(HttpsURLConnection connection, int timeout) {
        this.connection = connection;
        this.schedule(new TimerTask() {
            @Override
            public void run() {
                timedOut = true;
                if(TimeoutTimer.this.connection != null) {
                    TimeoutTimer.this.connection.disconnect();
                    TimeoutTimer.this.onTimeOut(TimeoutTimer.this.connection);
                }
                TimeoutTimer.this.connection = null;
            }
        }, timeout);

    }

    /**
     * Does nothing here, and it is called only when a connection was present.
     */
    protected void onTimeOut(HttpsURLConnection connection) {};
}
