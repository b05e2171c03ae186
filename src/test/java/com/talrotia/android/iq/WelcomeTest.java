/*
 * Drives the splash activity Welcome under Robolectric and checks what it starts next. There are
 * three cases: a plain launch, a launch carrying a null extra, and a view link whose stock must
 * end up visible on MainActivity. Each test builds Welcome, advances the main looper so the
 * hand-over can run, and reads the next started intent from the activity's shadow. setUp starts
 * StandInServer and clears the static main activity before every test.
 */
package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrotia.library.android.ModuleManager;
import com.talrotia.library.components.TransTextView;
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
        // Static state outlives a single test, so clearing it keeps a main activity recorded by an
        // earlier test from changing what Welcome does.
        AppUtils.mainActivity = null;
    }

    @Test
    public void splashOpensTheMainScreen() {
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        // Advances the looper's clock one second and runs everything due by then; the next started
        // intent is read only afterwards.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Welcome.mainStarted);
        assertTrue(welcome.isFinishing());
    }

    /** Job 1: a launch whose extras hold an empty value still hands over to the main screen. */
    @Test
    public void launchWithAnEmptyExtraOpensTheMainScreen() {
        // The key is present but its value is null, so the launch path must cope with a null extra
        // rather than a missing one.
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("title", (String) null);
        Welcome welcome = Robolectric.buildActivity(Welcome.class, launch).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void quoteLinkOpensTheQuoteOnTheMainScreen() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("CentalineCN://app/landing?page=quote&code=SH.600519")); // an A-share opens on the stock page's second tab
        ModuleManager.curMenuId = 3; // a fresh start opens on the quote tab
        Welcome welcome = Robolectric.buildActivity(Welcome.class, link).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        // Polls for at most 30 seconds of wall-clock time. Each pass lays the window out at
        // 480x800 so views that build their content during layout do so, runs 100 ms of looper
        // time and sleeps 50 ms so replies from other threads can arrive.
        long end = System.currentTimeMillis() + 30_000;
        while (!shows(main.getWindow().getDecorView(), "貴州茅台") && System.currentTimeMillis() < end) {
            View root = main.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertNull(Welcome.landingSanitizer);
        assertEquals(3, ModuleManager.curMenuId);
        assertTrue(shows(main.getWindow().getDecorView(), "貴州茅台"));
    }

    /**
     * Depth-first search for text in a TextView or TransTextView. The first view whose text
     * contains it decides the result through isShown, so a matching but hidden view yields false
     * without its children being searched.
     */
    private static boolean shows(View v, String text) {
        CharSequence shown = v instanceof TextView ? ((TextView) v).getText() : v instanceof TransTextView ? ((TransTextView) v).getText() : null;
        if (shown != null && shown.toString().contains(text)) return v.isShown();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
