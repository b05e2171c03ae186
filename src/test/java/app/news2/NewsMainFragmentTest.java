package app.news2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.Welcome;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.ModuleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;

import adapter.NewsSectionAdapter;
import app.market2.MarketListsTest;
import stubs.server.StandInServer;

/** Job 35: the News tab opens on the latest-news list, loaded from the content server; its commentary tab lists and draws its rows too. */
@RunWith(RobolectricTestRunner.class)
public class NewsMainFragmentTest {

    @Test
    public void newsTabListsLatestArticles() throws Exception {
        StandInServer.start();
        // Set before MainActivity is built, so the flag is already in place when the activity
        // starts.
        Welcome.mainStarted = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ModuleManager.changeMainMenu(4);

        List<HashMap<String, Object>> rows = null;
        // Polls for at most 30 seconds and idles the main looper each round, so replies posted to
        // the main thread get handled; the loop breaks as soon as rows arrive.
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            ListView list = main.findViewById(R.id.news_talrotia_list);
            Adapter adapter = list == null ? null : list.getAdapter();
            // The list may wrap its adapter for header views; unwrapping reaches the
            // NewsSectionAdapter beneath.
            if (adapter instanceof HeaderViewListAdapter) adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            // An adapter with no raw items means the reply has not come yet, so the loop keeps
            // waiting.
            if (adapter instanceof NewsSectionAdapter && !((NewsSectionAdapter) adapter).rawItems.isEmpty()) {
                rows = ((NewsSectionAdapter) adapter).rawItems;
                break;
            }
            Thread.sleep(50);
        }
        // On timeout rows is still null, and this fails with a message rather than a
        // NullPointerException further on.
        assertTrue("latest news not listed", rows != null);
        // The stand-in writes one story per instrument; TENCENT (00700) is among them.
        boolean tencent = false;
        // The |= keeps the flag true once any headline contains 00700; String.valueOf turns a
        // missing headline into "null" instead of throwing.
        for (HashMap<String, Object> row : rows) tencent |= String.valueOf(row.get("headline")).contains("00700");
        assertTrue(tencent);

        // Commentary (tab 2) lists the commentaries of the content server.
        NewsMainFragment news = MarketListsTest.find(main, NewsMainFragment.class);
        news.changeMenu(2);
        // A one-element array lets the lambda given to await hand back the list view, since locals
        // a lambda captures must be effectively final.
        ListView[] commentary = new ListView[1];
        MarketListsTest.await(() -> {
            NewsCommentaryFragment page = MarketListsTest.find(main, NewsCommentaryFragment.class);
            // The fragment or its view may not exist yet while the tab change is pending, so
            // either being null counts as not ready.
            commentary[0] = page == null || page.getView() == null ? null : page.getView().findViewById(R.id.pinnedHeaderListView1);
            return commentary[0] != null && commentary[0].getAdapter().getCount() > 0;
        });
        assertTrue("no commentary listed", commentary[0] != null && commentary[0].getAdapter().getCount() > 0);
        // each row is drawn; an item row shows its author and column
        View row = null;
        // Every row is drawn in turn, which exercises getView for each; only the last one drawn is
        // kept for the check below.
        for (int i = 0; i < commentary[0].getAdapter().getCount(); i++) row = commentary[0].getAdapter().getView(i, null, commentary[0]);
        // The topic text joins author and column with two spaces between them.
        assertEquals("Example Analyst  Market view", ((TextView) row.findViewById(R.id.topic)).getText().toString());

        // Broker reports (tab 1) have ids of their own, so a report opens its own text, not a latest-news story's.
        news.changeMenu(1);
        ListView[] reports = new ListView[1];
        MarketListsTest.await(() -> {
            BrokerReportsFragment page = MarketListsTest.find(main, BrokerReportsFragment.class);
            reports[0] = page == null || page.getView() == null ? null : page.getView().findViewById(R.id.a_share_list);
            // This wait asks for a count above one, where the commentary wait needed only one.
            return reports[0] != null && reports[0].getAdapter() != null && reports[0].getAdapter().getCount() > 1;
        });
        // The cast through HeaderViewListAdapter expects the reports list to be wrapped; the refid
        // of the first recent item is taken.
        Object report = ((BrokerNewsAdapter) ((HeaderViewListAdapter) reports[0].getAdapter()).getWrappedAdapter()).recentItems.get(0).get("refid");
        // Passes only if no latest-news row carries that refid; the refid itself becomes the
        // failure message.
        assertTrue(String.valueOf(report), rows.stream().noneMatch(r -> report.equals(r.get("refid"))));
    }
}
