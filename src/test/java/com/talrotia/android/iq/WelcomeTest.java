package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.talrotia.library.android.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubs.server.StandInServer;

/** Job 1 (launch and splash) and job 5 (deep link): the splash hands over to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @Before
    public void setUp() {
        StandInServer.start();
        AppUtils.mainActivity = null;
    }

    @Test
    public void splashOpensTheMainScreen() {
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Welcome.mainStarted);
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void landingLinkWaitsForTheMainScreen() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("CentalineCN://app/landing?page=quote&code=00700"));
        Robolectric.buildActivity(Welcome.class, link).setup();

        assertEquals("00700", Welcome.landingSanitizer.getValue("code"));
    }
}
