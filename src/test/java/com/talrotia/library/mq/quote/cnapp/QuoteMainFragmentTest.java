package com.talrotia.library.mq.quote.cnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrotia.library.components.TransTextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.Welcome;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.ModuleManager;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.mq.basefragments.CommonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import adapter.NewsSectionAdapter;
import app.market2.BarLayoutHelper;
import app.market2.MarketListsTest;
import field.FieldMapper;
import stubs.server.StandInServer;
import watchlist.PortfolioManager;

/** Quote pages (P07), opened as the program opens them, with quotes and news from the stand-in: jobs 15, 16, 17 and 19. */
@RunWith(RobolectricTestRunner.class)
public class QuoteMainFragmentTest {

    private static AlertQuoteFragment find(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof AlertQuoteFragment && f.getView() != null) return (AlertQuoteFragment) f;
            if (f.isAdded()) {
                AlertQuoteFragment inner = find(f.getChildFragmentManager());
                if (inner != null) return inner;
            }
        }
        return null;
    }

    /** Opens the quote tab as the tab bar does and waits for its stock page to show a price. */
    private static AlertQuoteFragment openQuoteTab(MainActivity main) throws InterruptedException {
        ModuleManager.changeMainMenu(3);
        AlertQuoteFragment[] page = new AlertQuoteFragment[1];
        MarketListsTest.await(() -> (page[0] = find(main.getSupportFragmentManager())) != null
                && ((TransTextView) page[0].getView().findViewById(R.id.nominal)).getText().length() > 0);
        return page[0];
    }

    /** Job 15: the quote tab opens on the stock page, which shows the quote of its HK code from the quote server. */
    @Test
    public void stockPageShowsTheQuoteOfItsCode() throws Exception {
        StandInServer.start();
        Welcome.mainStarted = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ModuleManager.changeMainMenu(3);

        String nominal = "";
        String name = "";
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            AlertQuoteFragment page = find(main.getSupportFragmentManager());
            if (page != null) {
                nominal = String.valueOf(((TransTextView) page.getView().findViewById(R.id.nominal)).getText());
                name = String.valueOf(((TransTextView) page.getView().findViewById(R.id.name)).getText());
                if (!nominal.isEmpty()) break;
            }
            Thread.sleep(50);
        }
        // The page opens on HK code 1; the stand-in's 00001 trades at 41.35.
        assertTrue("nominal: " + nominal, nominal.startsWith("41.35"));
        assertTrue("name: " + name, name.contains("CK HUTCHISON") || name.contains("長和"));
    }

    /** Job 16: an HK index row opens page 7 on that index, whose header shows its value and change from the quote server. */
    @Test
    public void indexPageShowsTheIndexQuote() throws Exception {
        StandInServer.start();
        Welcome.mainStarted = true;
        new FieldMapper(RuntimeEnvironment.getApplication());   // the code tables' formatters, as AppInitializer registers them
        Robolectric.buildActivity(MainActivity.class).setup();   // the index lists' host
        BarLayoutHelper.initIndexData(Arrays.asList("HSIS.HSI", "HSIS.CEI"), "HSIS.HSI");
        app.brilerel.MarketIndexFragment index = MarketListsTest.find(MarketListsTest.open(7), app.brilerel.MarketIndexFragment.class);
        TransTextView[] views = new TransTextView[2];
        MarketListsTest.await(() -> {
            ListView list = index.getView() == null ? null : index.getView().findViewById(R.id.list);
            if (list == null || !(list.getAdapter() instanceof HeaderViewListAdapter)) return false;
            View header = ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
            views[0] = header.findViewById(R.id.nominal_value);
            views[1] = header.findViewById(R.id.change_per);
            return views[0].getText().length() > 0;
        });
        // The stand-in's Hang Seng Index stands at 19850.32, up 130.21 (0.66%) on 19720.11.
        assertTrue("value: " + views[0].getText(), views[0].getText().toString().replace(",", "").startsWith("19850.32"));
        assertTrue("change: " + views[1].getText(), views[1].getText().toString().contains("130.21"));
    }

    /** Job 17: the quote page's action bar adds its code to the watchlist and takes it off again, and buy opens the order page. */
    @Test
    public void actionBarTogglesWatchlistAndOpensOrder() throws Exception {
        StandInServer.start();
        Welcome.mainStarted = true;
        new FieldMapper(RuntimeEnvironment.getApplication());   // the code tables, which tell valid codes
        QuoteMainFragment.hkCode = "1";                         // as a search pick sets it (AppUtils.setSearchCode)
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertQuoteFragment page = openQuoteTab(main);
        ViewGroup bar = page.getView().findViewById(R.id.bottom_menu);
        PortfolioManager.getHKWatchListCode().remove("1");

        bar.findViewWithTag(22).performClick();                                    // more
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewWithTag(3).performClick();                                    // add
        assertTrue(PortfolioManager.getHKWatchListCode().contains("1"));

        bar.findViewWithTag(22).performClick();
        menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue("add offered again", menu.findViewWithTag(3) == null);
        menu.findViewWithTag(4).performClick();                                    // remove
        assertFalse(PortfolioManager.getHKWatchListCode().contains("1"));

        AppUtils.isDynamicSession = true;                                          // logged in
        try {
            bar.findViewWithTag(20).performClick();                                // buy
            Intent order = shadowOf(AppUtils.mainActivity).getNextStartedActivity();
            assertEquals(CommonActivity.class.getName(), order.getComponent().getClassName());
            assertEquals(2011, order.getIntExtra("activity_type", -1));
            assertEquals("1", AppUiHelper.lastNotificationBundle.getString("STOCK_CODE"));
            assertEquals("B", AppUiHelper.lastNotificationBundle.getString("BID_ASK"));
        } finally {
            AppUtils.isDynamicSession = false;
        }
    }

    /** Job 19: the quote page lists the stock's related news; its "more" page (CH 2) and dividend record (CH 3) open on the stock. */
    @Test
    public void quotePageListsRelatedNewsAndDividends() throws Exception {
        StandInServer.start();
        Welcome.mainStarted = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertQuoteFragment page = openQuoteTab(main);
        ViewGroup news = page.getView().findViewById(R.id.relative_ll);
        TextView[] title = new TextView[1];
        MarketListsTest.await(() -> news.getChildCount() > 1 && (title[0] = news.getChildAt(0).findViewById(R.id.header)) != null);
        // The stand-in's one story on 00001 (CK Hutchison) names the stock.
        String headline = title[0] == null ? "" : title[0].getText().toString();
        assertTrue("news: " + headline, headline.contains("長和") || headline.contains("CK HUTCHISON"));

        // The panel's "more" link hands the code over in pendingQuoteCode and opens page 2.
        AppUiHelper.pendingQuoteCode = page.code;
        FragmentActivity more = MarketListsTest.open(2);
        ListView list = more.findViewById(R.id.list);
        MarketListsTest.await(() -> adapter(list) instanceof NewsSectionAdapter && ((NewsSectionAdapter) adapter(list)).rawItems.size() > 0);
        assertEquals(headline, "" + ((NewsSectionAdapter) adapter(list)).rawItems.get(0).get("topic") + ((NewsSectionAdapter) adapter(list)).rawItems.get(0).get("headline"));

        // The dividend row hands the code over in pendingUrl and opens page 3.
        AppUiHelper.pendingUrl = page.code;
        FragmentActivity dividends = MarketListsTest.open(3);
        ListView rows = dividends.findViewById(R.id.list);
        MarketListsTest.await(() -> adapter(rows) != null && adapter(rows).getCount() > 0);
        assertTrue("no dividends", adapter(rows) != null && adapter(rows).getCount() > 0);
    }

    private static ListAdapter adapter(ListView list) {
        ListAdapter a = list == null ? null : list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }
}
