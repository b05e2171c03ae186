package com.talrotia.library.components;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.Welcome;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.mq.basefragments.CommonActivity;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StandInServer;

/** Lists (P02): pulling a quote list down asks the stand-in again; the spinner stops when the reply is shown. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshLayoutTest {

    private static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        return done.getAsBoolean();
    }

    @Test
    public void pullingTheDividendListReloadsItFromTheStandIn() throws Exception {
        StandInServer.start();
        Welcome.mainStarted = true;
        Robolectric.buildActivity(MainActivity.class).setup();
        AppUiHelper.pendingTitle = "Dividends";
        AppUiHelper.pendingUrl = "SH.600519";
        CommonActivity activity = Robolectric.buildActivity(CommonActivity.class, new Intent().putExtra("activity_type", 3)).setup().get();
        PullToRefreshLayout swipe = activity.findViewById(R.id.refresh_layout);
        ListView list = swipe.findViewById(R.id.list);
        assertTrue(await(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));

        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
        for (int y = 25; y <= 500; y += 25) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 50, 500, 0));
        assertTrue(swipe.isRefreshing());
        // Robolectric ends the spinner's animation without the view's onAnimationEnd, where a device calls onRefresh.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        animationEnd.invoke(swipe.getChildAt(1));
        assertTrue(await(() -> !swipe.isRefreshing()));
    }
}
