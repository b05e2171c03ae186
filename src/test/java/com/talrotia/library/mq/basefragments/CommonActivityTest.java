package com.talrotia.library.mq.basefragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.Welcome;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.mq.quote.cnapp.IndexQuoteFragment;
import com.talrotia.library.mq.quote.cnapp.StockQuoteFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

import app.broker.BrokerTabFragment;
import app.market2.IntervalGainerFragment;
import app.market2.MarketListsTest;
import stubs.server.StandInServer;

/** Page routing: CommonActivity opens the page its callers ask for; ContentHostFragment hosts the child page. */
@RunWith(RobolectricTestRunner.class)
public class CommonActivityTest {

    private static Fragment open(int type) {
        AppUiHelper.pendingTitle = "T" + type;
        Intent intent = new Intent().putExtra("activity_type", type);
        CommonActivity activity = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.news_content);
    }

    @Test
    public void quoteRowsOpenTheStockQuoteAndIndexRowsTheIndexQuote() {
        StandInServer.start();
        Welcome.mainStarted = true;
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(open(1) instanceof StockQuoteFragment);
        assertTrue(open(7) instanceof IndexQuoteFragment);
        assertTrue(open(10) instanceof BrokerTabFragment);
    }

    @Test
    public void contentHostShowsTheChildPageOfItsId() {
        StandInServer.start();
        Welcome.mainStarted = true;
        Robolectric.buildActivity(MainActivity.class).setup();
        AppUiHelper.pendingQuoteCode = "00001";
        Fragment host = open(2);
        assertTrue(host instanceof ContentHostFragment);
        assertTrue(((ContentHostFragment) host).childFM instanceof news.related.RelatedNewsFragment);
        host.getView().findViewById(R.id.search).performClick();
        assertTrue(Shadows.shadowOf(host.requireActivity()).getNextStartedActivity().getComponent().getClassName().endsWith("SearchActivity"));
        host.getView().findViewById(R.id.back).performClick();
        assertTrue(host.requireActivity().isFinishing());
    }

    /** The IPO calendar (8): its first tab, Upcoming, lists the upcoming IPOs. */
    @Test
    public void ipoCalendarOpensOnTheUpcomingIpos() {
        StandInServer.start();
        Welcome.mainStarted = true;
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(((MarketViewPagerFragment) open(8)).fragments.get(0) instanceof app.calendar.IpoAllotmentFragment);
    }

    /** The BS TV page (1009): a banner link of the app's own scheme is handled by the app; the banner does not load it (an error page). */
    @Test
    public void bannerLinkOfTheAppSchemeIsNotLoadedByTheBanner() {
        StandInServer.start();
        Welcome.mainStarted = true;
        Robolectric.buildActivity(MainActivity.class).setup();
        android.webkit.WebView banner = open(1009).requireActivity().findViewById(R.id.webview_ad);
        assertTrue(Shadows.shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, "CentalineCN://home"));
    }

    /** Sortable column titles (CA 39 interval gainers, HK stocks sorted by the stand-in, rows with their quotes): a tap sorts by that column, a second tap flips the order. */
    @Test
    public void tappingASortTitleSortsTheListAndTappingAgainFlipsTheOrder() throws Exception {
        StandInServer.start();
        Welcome.mainStarted = true;
        IntervalGainerFragment page = MarketListsTest.find(MarketListsTest.open(39), IntervalGainerFragment.class);
        MarketListsTest.await(() -> page.codes.size() == 5);
        // The rows show names and prices, not codes only.
        MarketListsTest.await(() -> MarketListsTest.row(page.listView, 0, R.id.field1).length() > 0);
        assertEquals("騰訊控股 318.600", MarketListsTest.row(page.listView, 0, R.id.name) + " " + MarketListsTest.row(page.listView, 0, R.id.field1));
        List<String> byChangeDown = Arrays.asList("00700", "00001", "02800", "00941", "00005");
        page.getView().findViewById(R.id.header4).performClick();   // the change % column
        MarketListsTest.await(() -> page.codes.equals(byChangeDown));
        assertEquals(byChangeDown, page.codes);
        Thread.sleep(300);   // replies still on their way land before the second tap
        ShadowLooper.idleMainLooper();
        page.getView().findViewById(R.id.header4).performClick();
        MarketListsTest.await(() -> !page.codes.isEmpty() && page.codes.get(0).equals("00005"));
        assertEquals(Arrays.asList("00005", "00941", "02800", "00001", "00700"), page.codes);
    }
}
