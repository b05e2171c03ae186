/*
 * Feeds GCMNotificationService one intent with its click action and one with another action. It
 * then checks the static AppUtils.pendingUrl and, for the click, the activity the application was
 * asked to start.
 */
package com.talrotia.android.iq.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.talrotia.library.android.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 6: tapping a news push with no screen up brings the app up through its launcher, keeping the push target. */
@RunWith(RobolectricTestRunner.class)
public class GCMNotificationServiceTest {

    @Test
    public void newsPushTapLaunchesAppWithPendingArticle() {
        Intent tap = new Intent(GCMNotificationService.clickAction)
                .putExtra("typeId", "105").putExtra("refId", "100002").putExtra("message", "TENCENT up");
        GCMNotificationService service = Robolectric.buildService(GCMNotificationService.class, tap).create().get();
        // Calling onHandleIntent directly runs the handling on the test thread, so its effects are
        // visible as soon as it returns.
        service.onHandleIntent(tap);

        // The stored value is the push's typeId, "105", not its refId.
        assertEquals("105", AppUtils.pendingUrl);
        Application app = ApplicationProvider.getApplicationContext();
        Intent launch = Shadows.shadowOf(app).getNextStartedActivity();
        assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(AppUtils.getLaunchActivityName(), launch.getComponent().getClassName());
    }

    @Test
    public void otherActionIsIgnored() {
        // pendingUrl is static and the click test sets it to "105", so it is cleared first;
        // otherwise assertNull would depend on test order.
        AppUtils.pendingUrl = null;
        Intent other = new Intent("other").putExtra("typeId", "105");
        GCMNotificationService service = Robolectric.buildService(GCMNotificationService.class, other).create().get();
        service.onHandleIntent(other);
        assertNull(AppUtils.pendingUrl);
    }
}
