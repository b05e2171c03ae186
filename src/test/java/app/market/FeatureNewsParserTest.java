package app.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.android.iq.Welcome;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.ModuleManager;
import com.talrotia.library.components.TransTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.market2.MarketListsTest;
import app.news2.FeatureNewsFragment;
import app.news2.NewsMainFragment;
import stubs.server.StandInServer;

/**
 * Robolectric runs these tests with a plain Application, so the parser tests need no app start-up;
 * the screen test replaces it with MyApplication.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FeatureNewsParserTest {

    @Test
    public void newsListIsGroupedByDayAndReturnsTheLastArticleAsCursor() {
        // Three articles, newest first, spread over two days: two on the later day and one on the
        // day before.
        String json = "{\"content\":["
                + "{\"newsid\":\"3\",\"headline\":\"A\",\"newsdate\":\"2026-12-17 10:30\",\"newsdate2\":\"20261217103000\"},"
                + "{\"newsid\":\"2\",\"headline\":\"B\",\"newsdate\":\"2026-12-17 09:00\",\"newsdate2\":\"20261217090000\"},"
                + "{\"newsid\":\"1\",\"headline\":\"C\",\"newsdate\":\"2026-12-16 18:00\",\"newsdate2\":\"20261216180000\"}]}";
        List<String> keys = new ArrayList<String>();
        Map<String, ArrayList<HashMap<String, Object>>> sections = new HashMap<String, ArrayList<HashMap<String, Object>>>();
        List<HashMap<String, Object>> raw = new ArrayList<HashMap<String, Object>>();
        // The call fills keys with one entry per day, sections with each day's articles and raw
        // with every article, and returns the last article.
        HashMap<String, Object> cursor = FeatureNewsParser.formatNewsList(json, keys, sections, raw);

        // With two days there are two keys, the later day first. That day holds articles 3 and 2,
        // and the returned cursor is article 1, the oldest one.
        assertEquals(2, keys.size());
        assertEquals("2026-12-17", keys.get(0));
        assertEquals(2, sections.get("2026-12-17").size());
        assertEquals(3, raw.size());
        assertEquals("1", cursor.get("newsid"));
        assertEquals("20261216180000", cursor.get("newsdate2"));
    }

    /** Job 35: the News tab's Features section heads its articles with their day (yyyy-MM-dd), the day each row shows. */
    @Test
    @Config(application = MyApplication.class)
    public void featuresDayHeaderReadsTheArticlesDay() throws Exception {
        StandInServer.start();
        Welcome.mainStarted = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Main menu 4, then menu 5 of the news fragment, reach the Features section. Idling the
        // looper in between lets the news fragment exist before find looks for it.
        ModuleManager.changeMainMenu(4);
        ShadowLooper.idleMainLooper();
        MarketListsTest.find(main, NewsMainFragment.class).changeMenu(5);
        // A one-slot array lets the lambda pass the found list out, because a lambda may only
        // capture effectively final locals.
        ListView[] list = new ListView[1];
        MarketListsTest.await(() -> {
            FeatureNewsFragment page = MarketListsTest.find(main, FeatureNewsFragment.class);
            list[0] = page == null || page.getView() == null ? null : page.getView().findViewById(R.id.a_share_list);
            // The wait needs more than one row, because row 0 is the day header and row 1 is the
            // first article.
            return list[0] != null && list[0].getAdapter().getCount() > 1;
        });
        Adapter rows = list[0].getAdapter();
        // Unwrapping the header/footer wrapper makes positions 0 and 1 the adapter's own rows.
        if (rows instanceof HeaderViewListAdapter) rows = ((HeaderViewListAdapter) rows).getWrappedAdapter();
        String header = text(rows.getView(0, null, list[0]).findViewById(R.id.header));
        String day = text(rows.getView(1, null, list[0]).findViewById(R.id.feature_news_time));
        assertTrue(header, header.matches("\\d{4}-\\d{2}-\\d{2}"));
        assertEquals(day, header);
    }

    /**
     * TransTextView's getText is used as it returns; a TextView's CharSequence is converted with
     * toString.
     */
    private static String text(View v) {
        return v instanceof TransTextView ? ((TransTextView) v).getText() : ((TextView) v).getText().toString();
    }

    @Test
    public void brokerReportsCollectEachReportedCodeOnce() {
        // Report 9 cites codes 700 and 0, and report 8 cites 700 again. The expected result is
        // only 700: the duplicate is dropped and 0 is not collected.
        String json = "{\"content\":["
                + "{\"newsid\":\"9\",\"newsdate\":\"2026-12-17 08:00\",\"relresreport\":[{\"code\":\"700\",\"rating\":\"Buy\"},{\"code\":\"0\"}]},"
                + "{\"newsid\":\"8\",\"newsdate\":\"2026-12-17 07:00\",\"relresreport\":[{\"code\":\"700\"}]}]}";
        List<String> codes = new ArrayList<String>();
        // Only the codes list is read afterwards; the other three collections are fresh ones the
        // call requires.
        FeatureNewsParser.formatBrokerNewsList(json, new ArrayList<String>(),
                new HashMap<String, ArrayList<HashMap<String, Object>>>(), new ArrayList<HashMap<String, Object>>(), codes);
        assertEquals(1, codes.size());
        assertEquals("700", codes.get(0));
    }
}
