/*
 * Covers the Reconnect activity and the heartbeat give-up path of the primary TCP controller.
 * setUp resets AppUtils statics and swaps AppUtils.handler for one that records each message into
 * mainMessages, so anything posted to it is captured instead of acted on. The first test waits for
 * Reconnect to finish, then checks the looked-up address and the TCP link for type 0. The second
 * builds a link, clears it twice and expects exactly one message.
 */
package com.talrotia.library.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.test.core.app.ApplicationProvider;

import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.LoginSessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.chart2.ConnectionUtils;
import connection.TcpConnectionManager;
import stubs.server.StandInServer;

/** Job 7: the Reconnect screen looks the streaming server up again and re-dials it. */
@RunWith(RobolectricTestRunner.class)
public class ReconnectTest {

    private final List<Message> mainMessages = new ArrayList<Message>();

    @Before
    public void setUp() {
        StandInServer.start();
        AppUtils.context = ApplicationProvider.getApplicationContext();
        AppUtils.resources = AppUtils.context.getResources();
        AppUtils.isRefreshing = false;
        AppUtils.isSearchReady = false;
        AppUtils.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles a message once handleMessage returns, so a copy is kept.
                mainMessages.add(Message.obtain(msg));
            }
        };
        ConnectionUtils.initController();
    }

    @Test
    public void reconnectLooksUpTheServerAndDialsIt() throws Exception {
        Reconnect screen = Robolectric.buildActivity(Reconnect.class,
                new Intent(AppUtils.context, Reconnect.class).putExtra("tcpType", 0)).setup().get();
        idleUntil(screen::isFinishing);

        assertTrue(screen.isFinishing());
        assertEquals(StandInServer.ADDRESS, LoginSessionManager.getSsip());
        assertTrue(ConnectionUtils.checkTcpConnectivity(0));
    }

    @Test
    public void aLostFeedOpensOneReconnectOnly() throws Exception {
        LoginSessionManager.setSsip(StandInServer.ADDRESS);
        LoginSessionManager.setSsport("9100");
        assertTrue(ConnectionUtils.buildTcpConnection(0));

        // the heartbeat monitor gives up twice before the Reconnect screen has run
        TcpConnectionManager.primaryController.clearOldConnection();
        TcpConnectionManager.primaryController.clearOldConnection();
        ShadowLooper.idleMainLooper();

        // A second clear must not post again: exactly one message, with what 1 and obj 0, the type
        // of the connection built above. obj must be an Integer, since the boxed 0 is compared by
        // equals.
        assertEquals(1, mainMessages.size());
        assertEquals(1, mainMessages.get(0).what);
        assertEquals(0, mainMessages.get(0).obj);
    }

    /**
     * Returns on success or after 30 seconds of wall-clock time without failing itself; the
     * caller's assertions then report the outcome.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }
}
