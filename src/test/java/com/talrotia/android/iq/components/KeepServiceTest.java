/*
 * Builds KeepService and checks the notification it put in the foreground during onCreate.
 */
package com.talrotia.android.iq.components;

import static org.junit.Assert.assertNotNull;

import android.app.Notification;
import android.app.NotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class KeepServiceTest {

    /** Android 8.0 and later refuse a foreground notification without a channel of the app and a small icon. */
    @Test
    public void foregroundNotificationHasItsChannelAndAnIcon() {
        // create() runs only onCreate, so startForeground must be called there; otherwise the last
        // foreground notification is null and the next lines throw.
        KeepService service = Robolectric.buildService(KeepService.class).create().get();
        Notification notification = Shadows.shadowOf(service).getLastForegroundNotification();
        // getNotificationChannel returns null unless the app created a channel under exactly the
        // notification's channel id.
        assertNotNull("channel", service.getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()));
        assertNotNull("small icon", notification.getSmallIcon());
    }
}
