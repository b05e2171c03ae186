/*
 * Exercises push-type registration against the in-process StandInServer, checking the per-token
 * map it keeps in NewsPushEndpoints.devices. GcmRegistrar answers through a Boolean callback, so
 * each call stores its answer in an AtomicReference and awaitResult polls until it is set. The
 * last test goes through the messaging service's onNewToken instead, and waits with
 * MarketListsTest.await for the server's map to change.
 */
package notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrotia.centaline.android.MyFirebaseMessagingService;
import com.talrotia.library.android.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import app.market2.MarketListsTest;
import stubs.server.NewsPushEndpoints;
import stubs.server.StandInServer;

/** Job 40: message types are switched on and off for this device at the push-registration server. */
@RunWith(RobolectricTestRunner.class)
public class GcmRegistrarTest {

    /**
     * Polls for up to 30 seconds, idling the main looper every 20 ms so callbacks posted there
     * run; null means no answer yet and is returned if the deadline passes.
     */
    private static Boolean awaitResult(AtomicReference<Boolean> result) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return result.get();
    }

    @Test
    public void registerThenUnregisterOneType() throws Exception {
        StandInServer.start();
        // nanoTime keeps the token unique, so entries other tests left in the server's static map
        // do not mix in.
        String token = "device-" + System.nanoTime();

        AtomicReference<Boolean> registered = new AtomicReference<>();
        GcmRegistrar.register(registered::set, token, "001", "002");
        assertEquals(Boolean.TRUE, awaitResult(registered));

        AtomicReference<Boolean> unregistered = new AtomicReference<>();
        // Only 002 is switched off, so the device ends with "type.001" on and "type.002" off.
        GcmRegistrar.unregister(unregistered::set, token, "TC", "002");
        assertEquals(Boolean.TRUE, awaitResult(unregistered));

        Map<String, String> device = NewsPushEndpoints.devices.get(token);
        assertEquals("on", device.get("type.001"));
        assertEquals("off", device.get("type.002"));
    }

    @Test
    public void refusedRegistrationReportsFalse() throws Exception {
        StandInServer.start();
        AtomicReference<Boolean> registered = new AtomicReference<>();
        GcmRegistrar.register(registered::set, "");   // the server refuses a device without token
        assertFalse(awaitResult(registered));
        // A refused registration leaves no entry under the empty token.
        assertTrue(NewsPushEndpoints.devices.get("") == null);
    }

    /** Job 40: a new FCM token, while logged in, registers the device for price-alert pushes (101); the next token deletes it. */
    @Test
    public void newTokenRegistersTheDeviceAndTheNextOneReplacesIt() throws Exception {
        StandInServer.start();
        // The static session flag is set before the service starts, since registering on a new
        // token depends on being logged in.
        AppUtils.isDynamicSession = true;
        MyFirebaseMessagingService fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        fcm.onNewToken("first-token");
        MarketListsTest.await(() -> NewsPushEndpoints.devices.get("first-token") != null);
        assertEquals("on", NewsPushEndpoints.devices.get("first-token").get("type.101"));

        fcm.onNewToken("second-token");
        // Waits for both the new registration and the removal of the first token, as the two may
        // finish in either order.
        MarketListsTest.await(() -> NewsPushEndpoints.devices.get("second-token") != null && NewsPushEndpoints.devices.get("first-token") == null);
        assertEquals("on", NewsPushEndpoints.devices.get("second-token").get("type.101"));
        assertTrue(NewsPushEndpoints.devices.get("first-token") == null);
    }
}
