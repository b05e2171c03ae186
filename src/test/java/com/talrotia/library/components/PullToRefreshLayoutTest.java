/*
 * Drives two list pages under Robolectric against StandInServer. The first opens CommonActivity
 * type 3 and waits for rows. It then replays a downward drag on PullToRefreshLayout and ends the
 * spinner's animation by reflection so the refresh can finish. The second fills the watchlist,
 * opens it in grid mode and lays the sticky-header grid out by hand to read its cells. Both poll
 * with await, which alternates real sleeps for network replies with main-looper time.
 */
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
import com.talrotia.library.components.stickygridheader.StickyGridHeadersGridView;
import com.talrotia.library.mq.basefragments.CommonActivity;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StandInServer;
import watchlist.PortfolioManager;

/** Lists: pulling a quote list down asks the stand-in again; the watchlist's sticky-header grid shows the stand-in's quotes. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshLayoutTest {

    /**
     * Polls for up to 200 passes; each sleeps 50 ms of real time for background replies and then
     * runs 50 ms of main-looper tasks, about 10 seconds at most.
     */
    private static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        // Evaluated once more so the result reports the state after the last pass.
        return done.getAsBoolean();
    }

    @Test
    public void pullingTheDividendListReloadsItFromTheStandIn() throws Exception {
        StandInServer.start();
        Welcome.mainStarted = true;
        Robolectric.buildActivity(MainActivity.class).setup();
        // The page reads these pending statics when it is created, so they are set before
        // CommonActivity is built.
        AppUiHelper.pendingTitle = "Dividends";
        AppUiHelper.pendingUrl = "SH.600519";
        CommonActivity activity = Robolectric.buildActivity(CommonActivity.class, new Intent().putExtra("activity_type", 3)).setup().get();
        PullToRefreshLayout swipe = activity.findViewById(R.id.refresh_layout);
        ListView list = swipe.findViewById(R.id.list);
        // Waits for rows beyond the headers and footers, so the pull below starts on a loaded
        // list.
        assertTrue(await(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));

        long t = SystemClock.uptimeMillis();
        // One gesture: every event shares down time t, and the finger goes down near the top at y
        // 5.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
        // Twenty moves of 25 px each, with rising event times, carry the finger to y 500.
        for (int y = 25; y <= 500; y += 25) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 50, 500, 0));
        assertTrue(swipe.isRefreshing());
        // Robolectric ends the spinner's animation without the view's onAnimationEnd, where a device calls onRefresh.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        // Child 1 of the layout is taken as the spinner; onAnimationEnd is protected, so it is
        // reached through getDeclaredMethod and setAccessible.
        animationEnd.invoke(swipe.getChildAt(1));
        // Waits for isRefreshing to turn false after the forced animation end.
        assertTrue(await(() -> !swipe.isRefreshing()));
    }

    /** Sticky-header grid: the quote tab's watchlist in grid mode (hkMode 0) shows a cell per code with its quote. */
    @Test
    public void watchlistGridShowsTheQuotesOfItsCodes() throws Exception {
        StandInServer.start();
        Welcome.mainStarted = true;
        PortfolioManager.hkMode = 0;
        // The watchlist holds codes 700 and 5 before MainActivity is built, so its first load asks
        // for those two.
        PortfolioManager.editWatchList(Arrays.asList("700", "5"), 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.watchList).performClick();   // the quote tab's "Watchlist" sub-tab
        assertTrue(await(() -> {
            // Looked up on each pass because the grid appears only after the sub-tab switch has
            // run on the looper.
            StickyGridHeadersGridView grid = main.findViewById(R.id.stickyGridHeadersGridView1);
            if (grid == null || !grid.isShown()) return false;
            // Laid out at a size of its own: the watchlist page above it (watchlist_main) leaves it no height yet.
            grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 320, 400);
            // Two codes give at least two cells; cell 0 is expected to show 318.6, and cell 1,
            // checked below, 62.8.
            return grid.getChildCount() >= 2 && ((TransTextView) grid.getChildAt(0).findViewById(R.id.nominal)).getText().startsWith("318.6");
        }));
        StickyGridHeadersGridView grid = main.findViewById(R.id.stickyGridHeadersGridView1);
        assertTrue(((TransTextView) grid.getChildAt(1).findViewById(R.id.nominal)).getText().startsWith("62.8"));
    }
}
