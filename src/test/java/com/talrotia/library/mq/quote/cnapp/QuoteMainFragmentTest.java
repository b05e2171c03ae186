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

import com.google.android.material.tabs.TabLayout;
import com.talrotia.library.components.TransTextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.Welcome;
import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.ModuleManager;
import com.talrotia.library.android.search.SearchActivity;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.mq.basefragments.CommonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashMap;

import adapter.NewsSectionAdapter;
import app.brilerel.QuotePageFragment;
import app.market2.BarLayoutHelper;
import app.market2.MarketListsTest;
import field.FieldMapper;
import stubs.server.UnifiedLoginEndpoints;
import stubs.server.StandInServer;
import watchlist.PortfolioManager;

/** Quote pages, opened as the program opens them, with quotes and news from the stand-in: jobs 15, 16, 17 and 19. */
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
        QuoteMainFragment.hkCode = "1";                         // the tab's first code
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ModuleManager.changeMainMenu(3);

        String nominal = "";
        String name = "";
        long end = System.currentTimeMillis() + 30_000;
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
        tapTab(page, "1");                                                         // the news tab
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

    /**
     * The stock page runs through the quote panels. 700 shows its panel values, its order book on the broker tab and the transactions tab (the
     * most traded prices and the first dividend), the name drops the action bar's top grid (capital flow opens page
     * 38 on the code); US.AAPL shows the US tabs with its financials, SH.600519 the A-share rows.
     */
    @Test
    public void stockPageRunsThroughItsPanels() throws Exception {
        StandInServer.start();
        Welcome.mainStarted = true;
        new FieldMapper(RuntimeEnvironment.getApplication());
        QuoteMainFragment.hkCode = "700";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertQuoteFragment page = openQuoteTab(main);
        View v = page.getView();
        MarketListsTest.await(() -> text(v, R.id.spread).length() > 0);
        // The stand-in's 00700 trades at 318.60 with a 0.2 price step and lots of 100.
        assertEquals("318.400", text(v, R.id.bid));
        assertEquals("318.800", text(v, R.id.ask));
        assertEquals("100", text(v, R.id.boardlot));
        assertEquals("0.200/0.200", text(v, R.id.spread));
        assertEquals("31860", text(v, R.id.admission));                          // a lot's worth
        tapTab(page, "0");                                                         // the broker queue
        ListView bids = v.findViewById(R.id.bid_list);
        MarketListsTest.await(() -> text(bids.getAdapter().getView(0, null, bids), R.id.volume).length() > 0);
        assertTrue("bid level 1", text(bids.getAdapter().getView(0, null, bids), R.id.volume).length() > 0);
        tapTab(page, "2");                                                         // transactions
        ListView prices = v.findViewById(R.id.trans_listview);
        MarketListsTest.await(() -> prices.getAdapter().getCount() == 5 && text(v, R.id.event).length() > 0);
        assertEquals(5, prices.getAdapter().getCount());
        assertTrue("dividend: " + text(v, R.id.event), text(v, R.id.event).startsWith("Interim Dividend HKD 3.186"));
        MarketListsTest.await(() -> text(v, R.id.net_flow).length() > 0);                // today's capital flow
        assertEquals(StringUtil.format2KBMIncludeLan(251_291_290d, 2, true), text(v, R.id.net_flow));

        v.findViewById(R.id.name).performClick();                                 // the top grid
        View grid = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        grid.findViewWithTag(8).performClick();                                    // capital flow
        Intent flow = shadowOf(AppUtils.mainActivity).getNextStartedActivity();
        assertEquals(38, flow.getIntExtra("activity_type", -1));
        assertEquals("700", AppUiHelper.pendingUrl);

        QuoteHelper.InitQuoteData(Arrays.asList("US.AAPL", "SH.600519"), "US.AAPL");   // as a watchlist row opens its code
        IndexFragment us = MarketListsTest.find(MarketListsTest.open(1), IndexFragment.class);
        MarketListsTest.await(() -> us.getView() != null && text(us.getView(), R.id.value0).length() > 0);
        assertEquals("NASDAQ", text(us.getView(), R.id.value0));                 // the US rows: exchange
        assertTrue("52-week high: " + text(us.getView(), R.id.spread), text(us.getView(), R.id.spread).startsWith("232.31"));   // its day bars' highest (ChartEndpoints.history)
        TextView info = us.getView().findViewById(R.id.info);                       // the Info tab it opens on: the line of field 466
        MarketListsTest.await(() -> info.getText().length() > 0);
        assertTrue("info: " + info.getText(), info.getText().toString().contains("NASDAQ"));
        tapTab(us, "4");                                                           // financials
        MarketListsTest.await(() -> text(us.getView(), R.id.eps).length() > 0);
        assertTrue("eps: " + text(us.getView(), R.id.eps), text(us.getView(), R.id.eps).contains("/"));

        QuoteHelper.InitQuoteData(Arrays.asList("US.AAPL", "SH.600519"), "SH.600519");
        AlertQuoteFragment sh = MarketListsTest.find(MarketListsTest.open(1), AlertQuoteFragment.class);
        MarketListsTest.await(() -> sh.getView() != null && text(sh.getView(), R.id.bid).length() > 0);
        assertEquals("1687.99", text(sh.getView(), R.id.bid));
        assertEquals(AppUtils.getString(R.string.com_talrotia_fid_limit_up), text(sh.getView(), R.id.extra_l1));
        MarketListsTest.await(() -> text(sh.getView(), R.id.extra_r3).length() > 0);
        assertEquals("1.667%", text(sh.getView(), R.id.value2));                  // Turnover rate, 2.5M of 150M float shares
        assertEquals("+2.07", text(sh.getView(), R.id.extra_r3));                 // Order (bid/ask) ratio of its book
        TabLayout tabs = sh.getView().findViewById(R.id.tab_layout);
        StringBuilder tags = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) tags.append(tabs.getTabAt(i).getTag());
        assertEquals("231", tags.toString());           // Transactions, info, news; no broker tab while no Connect list says it is a Connect code
        tapTab(sh, "2");                                                           // transactions: the first dividend, in RMB
        MarketListsTest.await(() -> text(sh.getView(), R.id.event).length() > 0);
        assertTrue("dividend: " + text(sh.getView(), R.id.event), text(sh.getView(), R.id.event).startsWith("Interim Dividend RMB 16.88"));
        com.talrotia.library.mq.bs.codelist.BSStockListUtil.requestCCOGStockList();    // The Connect list, as at start
        MarketListsTest.await(() -> com.talrotia.library.mq.bs.codelist.BSStockListUtil.isCCOG("SH.600519"));
        QuoteHelper.InitQuoteData(Arrays.asList("SH.600519"), "SH.600519");
        AlertQuoteFragment connect = MarketListsTest.find(MarketListsTest.open(1), AlertQuoteFragment.class);
        MarketListsTest.await(() -> connect.getView() != null && text(connect.getView(), R.id.bid).length() > 0);
        tapTab(connect, "0");                                                      // a Connect A-share has the broker tab
        View broker = ((android.view.ViewGroup) connect.getView().findViewById(R.id.content_ly)).getChildAt(0);
        MarketListsTest.await(() -> broker.findViewById(R.id.bid_price) != null && text(broker, R.id.bid_price).length() > 0);
        assertEquals("Bid Queue(Real-time) 1687.99", text(broker, R.id.bid_text) + " " + text(broker, R.id.bid_price));   // only the A-share feed sets it
    }

    /** Jobs 14, 15, 44: with the HK page showing, a searched A-share opens on the second page with its quote, and its buy opens the A-share ticket. */
    @Test
    public void searchedAShareOpensOnTheSecondPage() throws Exception {
        StandInServer.start();
        Welcome.mainStarted = true;
        new FieldMapper(RuntimeEnvironment.getApplication());
        QuoteMainFragment.hkCode = "1";
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = start.get();
        openQuoteTab(main);                                                        // the HK page
        MarketListsTest.find(main, QuotePageFragment.class).getView().findViewById(R.id.search).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        start.pause();                                                             // the search covers the main screen
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        for (int key : new int[]{R.id.keyboard_btn6, R.id.keyboard_btn0, R.id.keyboard_btn0, R.id.keyboard_btn5, R.id.keyboard_btn1,
                R.id.keyboard_btn9, R.id.keyboard_btn_search}) search.findViewById(key).performClick();
        shadowOf(main).receiveResult(open, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        start.resume();
        IndexFragment[] page = new IndexFragment[1];
        MarketListsTest.await(() -> (page[0] = MarketListsTest.find(main, IndexFragment.class)) != null && text(page[0].getView(), R.id.name).length() > 0);
        QuoteMainFragment host = MarketListsTest.find(main, QuoteMainFragment.class);
        AppUtils.isDynamicSession = true;                                          // logged in
        try {
            assertEquals("SH.600519", page[0].code);
            assertEquals("貴州茅台", text(page[0].getView(), R.id.name));
            page[0].getView().<ViewGroup>findViewById(R.id.bottom_menu).findViewWithTag(20).performClick();   // buy
            assertEquals("SH.600519", AppUiHelper.lastNotificationBundle.getString("STOCK_CODE"));
            assertEquals(2, AppUiHelper.lastNotificationBundle.getInt("NEED_JUMPTO"));                     // the A-share ticket
        } finally {
            AppUtils.isDynamicSession = false;
            host.tabStrip.setCurrentItem(0);                                       // back to the HK page the other tests open on
        }
    }

    /** Logged in (real-time quotes), the quote tab again after the Me tab draws its stock page on the new view. */
    @Test
    public void quoteTabAgainAfterTheMeTabLoggedIn() throws Exception {
        app.trade.StandInAccountTest.logIn();                                      // the trade tab's login
        QuoteMainFragment.hkCode = "1";
        MainActivity main = (MainActivity) AppUtils.mainActivity;
        openQuoteTab(main);
        ModuleManager.changeMainMenu(1000);                                        // the Me tab
        ShadowLooper.idleMainLooper();
        assertTrue(text(openQuoteTab(main).getView(), R.id.nominal).startsWith("41.35"));
    }

    /** Jobs 15, 18: logged in with HK streaming (7093, bought for this test only), 00700's page shows its lot and its broker queue from the feed. */
    @Test
    public void streamingStockPageShowsLotAndBrokerQueue() throws Exception {
        app.trade.TradeScreensTest.repliesOnMainThread();
        StandInServer server = StandInServer.start();
        String[] bought = UnifiedLoginEndpoints.PACKAGES.put(server.data.accountId, new String[] {"7092", "7093", "11091"});
        try {
            Welcome.mainStarted = true;
            new FieldMapper(RuntimeEnvironment.getApplication());
            Robolectric.buildActivity(MainActivity.class).setup();                 // the start
            TradeLoginManager.loginParams = new HashMap<>();
            TradeLoginManager.loginParams.put("accountId", server.data.accountId);
            TradeLoginManager.loginParams.put("accountList", "[\"" + server.data.accountId + "-01\"]");
            TradeLoginManager.loginParams.put("accountTypeList", "[\"C\"]");
            app.trade.TradeScreensTest.login(server);
            TradeLoginManager.loginQuoteServer(TradeLoginManager.loginParams);   // as checkBind does after the trade login
            MarketListsTest.await(() -> ConfigurationUtils.isHkQuoteTypeSs() && AppUtils.checkCodevalid("700") == 0);
            QuoteMainFragment.hkCode = "700";
            AlertQuoteFragment page = openQuoteTab(Robolectric.buildActivity(MainActivity.class).setup().get());   // main again, as after a login
            View v = page.getView();
            MarketListsTest.await(() -> text(v, R.id.boardlot).length() > 0);
            assertEquals("100", text(v, R.id.boardlot));
            tapTab(page, "0");                                                     // the broker queue
            ListView queue = v.findViewById(R.id.quote_broker_queuebid);
            MarketListsTest.await(() -> queue.getAdapter().getCount() > 0);
            // the stand-in queues broker 4821's number 4822 first at the best bid
            String first = ((TextView) queue.getAdapter().getView(0, null, queue).findViewById(R.id.text1)).getText().toString();
            assertTrue(first, first.startsWith("4822"));
        } finally {
            UnifiedLoginEndpoints.PACKAGES.put(server.data.accountId, bought);
            ConfigurationUtils.initConfig();                                       // quote types as after a logout
        }
    }

    private static String text(View root, int id) {
        return ((TransTextView) root.findViewById(id)).getText();
    }

    /** Taps the quote page's tab of a MyTabLayout tag (0 broker, 1 news, 2 transactions, 3 info, 4 financials, 5 dividends). */
    private static void tapTab(QuoteDetailFragment page, String tag) {
        TabLayout tabs = page.getView().findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (tag.equals(tabs.getTabAt(i).getTag())) tabs.getTabAt(i).view.performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    private static ListAdapter adapter(ListView list) {
        ListAdapter a = list == null ? null : list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }
}
