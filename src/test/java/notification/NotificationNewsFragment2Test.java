package notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.news.NewsMessage;
import stubs.server.StandInServer;

/** Job 39: the notification centre's news page lists the news pushes of the message server, by day. */
@RunWith(RobolectricTestRunner.class)
public class NotificationNewsFragment2Test {

    @Test
    public void listsNewsPushesByDay() throws Exception {
        StandInServer.start();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppUtils.mainActivity = activity;
        NotificationNewsFragment2 fragment = new NotificationNewsFragment2();
        AppUtils.mainFragment = fragment;   // as the page the host (CH 99911) shows
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        NotificationNewsAdapter adapter = null;
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            ListView list = fragment.getView().findViewById(R.id.notification_news);
            Adapter a = list.getAdapter();
            if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
            if (a instanceof NotificationNewsAdapter && ((NotificationNewsAdapter) a).getSectionCount() > 0) {
                adapter = (NotificationNewsAdapter) a;
                break;
            }
            Thread.sleep(20);
        }
        assertTrue("no news pushes listed", adapter != null);
        NewsMessage first = (NewsMessage) adapter.getItem(0, 0);
        assertEquals("105", first.getTypeId());
        assertTrue(first.getDate().startsWith(adapter.sectionKeys.get(0)));
    }
}
