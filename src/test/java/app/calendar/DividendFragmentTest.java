package app.calendar;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.Welcome;
import com.talrotia.centaline.android.R;
import com.talrotia.library.mq.basefragments.CommonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StandInServer;

/** Job 50: the dividend calendar (CommonActivity 993) lists the latest HK dividend announcements. */
@RunWith(RobolectricTestRunner.class)
public class DividendFragmentTest {

    @Test
    public void dividendCalendarListsLatestAnnouncements() throws Exception {
        StandInServer.start();
        Welcome.mainStarted = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = new Intent(main, CommonActivity.class).putExtra("activity_type", 993);
        CommonActivity page = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();

        int rows = 0;
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end && rows == 0) {
            ShadowLooper.idleMainLooper();
            ListView list = page.findViewById(R.id.list);
            Adapter adapter = list == null ? null : list.getAdapter();
            if (adapter instanceof HeaderViewListAdapter) adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            rows = adapter == null ? 0 : adapter.getCount();
            Thread.sleep(50);
        }
        // The stand-in announces one dividend per HK stock and ETF of its data set (five).
        assertTrue("no dividend rows: " + rows, rows >= 5);
    }
}
