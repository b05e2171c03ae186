package notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.mq.basefragments.CommonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import app.news.NewsMessage;
import stubs.server.StandInServer;

/** Job 39: the notification centre's news page (CH 9991) lists the news pushes of the message server, by day. */
@RunWith(RobolectricTestRunner.class)
public class NotificationNewsFragment2Test {

    @Test
    public void listsNewsPushesByDay() throws Exception {
        StandInServer.start();
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppUtils.mainActivity = from;
        AppUiHelper.startCommonAct(9991);
        // The launch goes through AppUtils.mainActivity, so the started intent is taken from that
        // activity's shadow.
        Intent open = Shadows.shadowOf(from).getNextStartedActivity();
        CommonActivity page = Robolectric.buildActivity(CommonActivity.class, open).setup().get();

        NotificationNewsAdapter adapter = null;
        long end = System.currentTimeMillis() + 30_000;
        while (adapter == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            ListView list = page.findViewById(R.id.notification_news);
            Adapter a = list == null ? null : list.getAdapter();
            // A ListView with headers or footers wraps its adapter in a HeaderViewListAdapter, so
            // it is unwrapped to reach the sectioned adapter.
            if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
            // Zero sections means the reply has not been listed yet, so polling goes on.
            if (a instanceof NotificationNewsAdapter && ((NotificationNewsAdapter) a).getSectionCount() > 0) {
                adapter = (NotificationNewsAdapter) a;
            }
            Thread.sleep(20);
        }
        assertTrue("no news pushes listed", adapter != null);
        NewsMessage first = (NewsMessage) adapter.getItem(0, 0);
        assertEquals("105", first.getTypeId());
        // Section keys are day prefixes of the message dates, so the first item's date must begin
        // with the first key.
        assertTrue(first.getDate().startsWith(adapter.sectionKeys.get(0)));
    }
}
