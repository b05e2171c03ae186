package app.broker;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.Welcome;
import com.talrotia.centaline.android.R;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.mq.basefragments.CommonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.Map;

import stubs.server.StandInServer;

/** Job 18: the broker page (CommonActivity 10) lists the brokers trading a stock, most turnover first, and its net buyers. */
@RunWith(RobolectricTestRunner.class)
public class BrokerTabFragmentTest {

    /** Rows of a section; an empty section shows one no-data row that has no item. */
    private static int rows(BrokerListAdapter adapter, int section) {
        // If the first item cannot be fetched, the section holds only its no-data row, so it
        // counts as zero even though getCountForSection reports one.
        try {
            adapter.getItem(section, 0);
            return adapter.getCountForSection(section);
        } catch (RuntimeException empty) {
            return 0;
        }
    }

    /**
     * The search is depth-first and returns the first match. It descends only into fragments that
     * are added, because a detached fragment's child manager is not walked.
     */
    private static BrokerStockFragment find(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            // A match whose view is not yet created is skipped, so callers can safely call getView
            // on a non-null result.
            if (f instanceof BrokerStockFragment && f.getView() != null) return (BrokerStockFragment) f;
            if (f.isAdded()) {
                BrokerStockFragment inner = find(f.getChildFragmentManager());
                if (inner != null) return inner;
            }
        }
        return null;
    }

    private static double number(Object row, String key) {
        // A missing key becomes the string "null" through String.valueOf, so parseDouble throws
        // and the test fails instead of reading zero.
        return Double.parseDouble(String.valueOf(((Map<?, ?>) row).get(key)));
    }

    @Test
    public void stockTabRanksBrokersByTurnover() throws Exception {
        StandInServer.start();
        Welcome.mainStarted = true;
        BrokerCodeUtil.stockCode = "700";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = new Intent(main, CommonActivity.class).putExtra("activity_type", 10);
        CommonActivity page = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();

        BrokerListAdapter adapter = null;
        // Each pass runs the callbacks queued on the main looper, then sleeps 50 ms so the
        // server's replies can arrive, for at most 30 seconds.
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            BrokerStockFragment stockTab = find(page.getSupportFragmentManager());
            ListView list = stockTab == null ? null : stockTab.getView().findViewById(R.id.list);
            ListAdapter a = list == null ? null : list.getAdapter();
            // A list with header or footer views wraps its adapter, and the broker adapter sits
            // inside.
            if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
            // Section 0 needs at least two rows so the ordering loop compares at least one pair.
            if (a instanceof BrokerListAdapter && rows((BrokerListAdapter) a, 0) > 1 && rows((BrokerListAdapter) a, 1) > 0) {
                adapter = (BrokerListAdapter) a;
                break;
            }
            Thread.sleep(50);
        }
        assertTrue("broker lists not shown", adapter != null);
        // Section 0: at most five brokers, ranked by turnover.
        assertTrue(rows(adapter, 0) <= 5);
        // Adjacent pairs are compared with >=, so turnovers 900, 700, 700 pass, while 700, 900
        // fails.
        for (int i = 1; i < rows(adapter, 0); i++) {
            assertTrue(number(adapter.getItem(0, i - 1), "turnover") >= number(adapter.getItem(0, i), "turnover"));
        }
        // Section 1: net buyers only (a positive net flow).
        for (int i = 0; i < rows(adapter, 1); i++) {
            assertTrue(number(adapter.getItem(1, i), "flow") > 0);
        }
    }

    /** A stock without broker activity today: the servlet's replies are empty, and a pull to refresh still ends. */
    @Test
    public void stockTabPullEndsWhenTheStockHasNoBrokerActivity() throws Exception {
        StandInServer.start();
        Welcome.mainStarted = true;
        BrokerCodeUtil.stockCode = "2";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = new Intent(main, CommonActivity.class).putExtra("activity_type", 10);
        CommonActivity page = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        // The looper is idled once so the fragment's view exists; otherwise find returns null and
        // the next line throws.
        ShadowLooper.idleMainLooper();
        PullToRefreshLayout swipe = find(page.getSupportFragmentManager()).getView().findViewById(R.id.refresh_layout);

        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 5, moves in 25-pixel steps to 500 and lifts at 600 ms, a
        // downward drag of 495 pixels.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
        for (int y = 25; y <= 500; y += 25) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 50, 500, 0));
        assertTrue(swipe.isRefreshing());
        // Robolectric ends the spinner's animation without the view's onAnimationEnd, where a device calls onRefresh.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        // onAnimationEnd is protected in View, so it is reached by reflection.
        animationEnd.setAccessible(true);
        animationEnd.invoke(swipe.getChildAt(1));

        long end = System.currentTimeMillis() + 15_000;
        // The loop stops when the spinner stops or after 15 seconds, and the assertion below tells
        // the two cases apart.
        while (swipe.isRefreshing() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue("refresh spinner still running", !swipe.isRefreshing());
    }
}
