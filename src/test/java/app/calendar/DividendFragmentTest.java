package app.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.Welcome;
import com.talrotia.centaline.android.R;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.mq.basefragments.CommonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;

import app.market2.MarketListsTest;
import app.request.UrlConstants;
import stubs.server.StandInServer;

/** Job 50: the dividend calendar (CommonActivity 993) lists the latest HK dividend announcements and, on its stock tab, an A-share's dividends (or says there are none). */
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
        long end = System.currentTimeMillis() + 30_000;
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

        // The stock tab: the user picks an A-share in the search page; its dividends come from as_quote_dividend.
        DividendPersonalFragment stock = MarketListsTest.find(page, DividendPersonalFragment.class);
        stock.getView().findViewById(R.id.code).performClick();
        Intent search = Shadows.shadowOf(page).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(page).receiveResult(search, 10000, new Intent().putExtra("code", "SH.600519"));
        ListView aList = stock.getView().findViewById(R.id.list);
        MarketListsTest.await(() -> aList.getAdapter() != null && aList.getAdapter().getCount() >= 2);
        Adapter a = aList.getAdapter();
        if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        View first = a.getView(0, null, aList);
        assertEquals(2, a.getCount());
        // The dividend is 2 % of the stand-in's last price (1688.00); dates are shown as yyyy-MM-dd.
        assertEquals("RMB 33.76", ((TransTextView) first.findViewById(R.id.particulars)).getText());
        assertEquals(LocalDate.now().minusDays(3).toString(), ((TransTextView) first.findViewById(R.id.anndate)).getText());

        // A code the stand-in does not know has no dividends: the rows go and the empty view says so.
        stock.getView().findViewById(R.id.code).performClick();
        search = Shadows.shadowOf(page).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(page).receiveResult(search, 10000, new Intent().putExtra("code", "SH.699999"));
        MarketListsTest.await(() -> aList.getAdapter().getCount() == 0);
        TransTextView empty = stock.getView().findViewById(R.id.empty_tv);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(page.getString(R.string.com_talrotia_nodata), empty.getText().toString());
    }

    /** Job 50 after a failed load: the US tab's request gets no answer, and the HK tab still brings its dividends back. */
    @Test
    public void tabsStillSwitchAfterAFailedRequest() throws Exception {
        StandInServer.start();
        Welcome.mainStarted = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = new Intent(main, CommonActivity.class).putExtra("activity_type", 993);
        CommonActivity page = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        DividendFragment latest = MarketListsTest.find(page, DividendFragment.class);
        ListView list = latest.getView().findViewById(R.id.list);
        MarketListsTest.await(() -> rows(list) > 0);

        String usList = UrlConstants.usMarketDividend;
        UrlConstants.usMarketDividend = "http://127.0.0.1:9/us_market_dividend.php?page=";     // nothing listens there
        try {
            latest.getView().findViewById(R.id.us_ll).performClick();
            MarketListsTest.await(() -> rows(list) == 0);
            // Taps while the US request is out do nothing; once it has failed, the HK tab loads again.
            View hkTab = latest.getView().findViewById(R.id.hk_ll);
            MarketListsTest.await(() -> {
                hkTab.performClick();
                return rows(list) > 0;
            });
        } finally {
            UrlConstants.usMarketDividend = usList;
        }
        assertTrue("no HK dividend rows", rows(list) > 0);
    }

    private static int rows(ListView list) {
        Adapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }
}
