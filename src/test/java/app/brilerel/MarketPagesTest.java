package app.brilerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.Welcome;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.Bmp108Manager;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.mq.basefragments.CommonActivity;
import com.talrotia.library.mq.bs.more.Menu;
import com.talrotia.library.mq.quote.cnapp.IndexQuoteFragment;
import com.talrotia.library.mq.market.StockScreenerFrag;
import com.talrotia.mq.setting.SettingHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Locale;

import app.market2.BarLayoutHelper;
import app.market2.MarketListsTest;
import app.marketdata.MarketDataStore;
import app.model.QuoteData;
import app.request.RequestApi;
import raldelia.NorthboundFragment;
import raldelia.RaldeLiaQuotaFragment;
import field.FieldMapper;
import stubs.server.StandInData;
import stubs.server.StandInServer;
import watchlist.WatchlistFragment;

/** Quote tab and market pages, opened as the program opens them, with the stand-in's quotes. */
@RunWith(RobolectricTestRunner.class)
public class MarketPagesTest {

    private StandInData data;
    private MainActivity main;

    @Before
    public void start() {
        data = StandInServer.start().data;
        Welcome.mainStarted = true;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The price shown in one row of the watchlist's index bar ("" until the watchlist page is built). */
    String indexBar(int row) {
        WatchlistFragment watchlist = MarketListsTest.find(main, WatchlistFragment.class);
        return watchlist == null || watchlist.getView() == null ? ""
                : ((TransTextView) watchlist.getView().findViewById(row).findViewById(R.id.nominal)).getText();
    }

    /** The first index price of the HK market page's index grid ("" until the page is built). */
    String hkIndex() {
        BrileRelFragment hk = MarketListsTest.find(main, BrileRelFragment.class);
        if (hk == null || hk.getView() == null) return "";
        GridView grid = hk.getView().findViewById(R.id.index_ll_index).findViewById(R.id.gridview);
        return ((TransTextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.nominal)).getText();
    }

    String price(String code) {
        return String.format(Locale.US, "%.2f", data.stocks.get(code).last);
    }

    /** Job 13: the quote tab switches its three sub-tabs; the watchlist's index bar shows the HSI from the stand-in. */
    @Test
    public void quoteTabSwitchesSubTabsAndShowsTheIndexBar() throws Exception {
        QuotePageFragment quote = MarketListsTest.find(main, QuotePageFragment.class);
        quote.getView().findViewById(R.id.watchList).performClick();
        assertEquals(Menu.QuotePage.WATCH_LIST, quote.currentPage);
        MarketListsTest.await(() -> price("HSI").equals(indexBar(R.id.index_ly1)));
        assertEquals(price("HSI"), indexBar(R.id.index_ly1));
        assertEquals(price("HSCEI"), indexBar(R.id.index_ly2));

        quote.getView().findViewById(R.id.market).performClick();
        assertEquals(Menu.QuotePage.MARKET, quote.currentPage);
        quote.getView().findViewById(R.id.quote).performClick();
        assertEquals(Menu.QuotePage.INDIVIDUAL_STOCKS, quote.currentPage);
    }

    /** Job 16: an index opened from the index bar's grid (CA 7) shows, swiped to the next page, that page's own index. */
    @Test
    public void indexPageSwipedToShowsItsOwnIndex() throws Exception {
        MarketListsTest.find(main, QuotePageFragment.class).getView().findViewById(R.id.watchList).performClick();
        MarketListsTest.await(() -> price("HSI").equals(indexBar(R.id.index_ly1)));
        View bar = MarketListsTest.find(main, WatchlistFragment.class).getView();
        bar.findViewById(R.id.click_ly).performClick();
        GridView grid = ((androidx.viewpager.widget.ViewPager) bar.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.gridview);
        grid.getAdapter().getView(0, null, grid).performClick();                       // Hang Seng Index
        FragmentActivity page = Robolectric.buildActivity(CommonActivity.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        IndexQuoteFragment index = MarketListsTest.find(page, IndexQuoteFragment.class);
        MarketListsTest.await(() -> price("HSI").equals(nominal(index)));
        // the header's open, as its previous close (the stand-in's index opens at it)
        assertEquals(((TransTextView) index.childFM.getView().findViewById(R.id.colse_value)).getText(), ((TransTextView) index.childFM.getView().findViewById(R.id.open_value)).getText());
        page.getWindow().getDecorView().draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888))); // draws the chart
        ((androidx.viewpager.widget.ViewPager) index.getView().findViewById(R.id.view_pager)).setCurrentItem(1, true);
        MarketListsTest.await(() -> price("HSCEI").equals(nominal(index)));
        assertEquals("HSIS.CEI", index.currentCode);
        assertEquals(price("HSCEI"), nominal(index));
    }

    /** The index price the page on show reads. */
    static String nominal(IndexQuoteFragment index) {
        View page = index.childFM == null ? null : index.childFM.getView();
        return page == null ? "" : ((TransTextView) page.findViewById(R.id.nominal_value)).getText();
    }

    /** Job 21: the HK market shows the index grid from the stand-in, and its shortcut grid opens the screener (CH 10201). */
    @Test
    public void hkMarketShowsIndexesAndAShortcutOpensItsPage() throws Exception {
        openHkMarket();
        assertEquals(price("HSI"), hkIndex());
        View hk = MarketListsTest.find(main, BrileRelFragment.class).getView();
        // its net-flow and short-selling rows show their figures
        MarketListsTest.await(() -> ((TransTextView) hk.findViewById(R.id.netflow)).getText().length() > 0);
        assertTrue(((TransTextView) hk.findViewById(R.id.netflow)).getText().length() > 0 && ((TransTextView) hk.findViewById(R.id.short_sell_trv)).getText().length() > 0);

        GridView shortcuts = hk.findViewById(R.id.index_ll).findViewById(R.id.gridview);
        shortcuts.performItemClick(null, 3, 3);
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(10201, next.getIntExtra("activity_type", 0));
    }

    /** Job 21: on a 480x800 screen the HK market page shows its index tiles first, each section's header row over its content. */
    @Test
    public void hkMarketShowsIndexTilesFirstAndEachHeaderOverItsContent() throws Exception {
        openHkMarket();
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        View hk = MarketListsTest.find(main, BrileRelFragment.class).getView();
        int[] at = new int[2];
        hk.findViewById(R.id.index_ll_index).findViewById(R.id.gridview).getLocationInWindow(at);
        assertTrue("index tiles at y " + at[1], at[1] > 0 && at[1] + 40 < 800);
        int[][] sections = {{R.id.layout_index, R.id.tv_hk_index, R.id.img_index_more, R.id.index_ll_index},
                {R.id.layout_shortsell, R.id.tv_shortSell, R.id.img_shortsell_more, R.id.shortsell_ll},
                {R.id.title_warCbbc, R.id.tv_HSI_Bull, R.id.hsi_bull_more, R.id.warCbbc_ll},
                {R.id.layout_industry, R.id.tv_industry, R.id.img_industry_more, R.id.industry_ll},
                {R.id.layout_hotsector, R.id.tv_hotsector, R.id.img_hotsector_more, R.id.hotsector_ll},
                {R.id.layout_stock, R.id.tv_stock, R.id.img_stock_more, R.id.stock_ll},
                {R.id.layout_warrant, R.id.tv_warrant, R.id.img_warrant_more, R.id.warrant_ll},
                {R.id.layout_cbbc, R.id.tv_cbbc, R.id.img_cbbc_more, R.id.cbbc_ll}};
        for (int[] s : sections) {
            View header = hk.findViewById(s[0]), content = hk.findViewById(s[3]);
            // the title and the "more" arrow stand in the header row, which the content follows directly
            assertTrue(header.findViewById(s[1]) != null && header.findViewById(s[2]) != null && header.getHeight() >= 40);
            ViewGroup column = (ViewGroup) header.getParent();
            assertEquals(column.indexOfChild(header) + 1, column.indexOfChild(content));
        }
    }

    /** Job 21: the HK market's Warrants section, opened by its header, shows 12345's exercise price and implied volatility under their labels. */
    @Test
    public void hkMarketWarrantRowShowsItsExercisePriceAndImpliedVolatility() throws Exception {
        openHkMarket();
        View hk = MarketListsTest.find(main, BrileRelFragment.class).getView();
        hk.findViewById(R.id.layout_warrant).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);   // the section's opening
        ListView rows = hk.findViewById(R.id.warrant_ll).findViewById(R.id.listview_stock);
        MarketListsTest.await(() -> MarketListsTest.row(rows, 0, R.id.expand_value4).length() > 0);
        assertEquals("Exercise Price=350.000", MarketListsTest.row(rows, 0, R.id.expand_name3) + "=" + MarketListsTest.row(rows, 0, R.id.expand_value3));
        assertTrue(MarketListsTest.row(rows, 0, R.id.expand_value4), MarketListsTest.row(rows, 0, R.id.expand_value4).matches("\\d+\\.\\d\\d%"));
    }

    /** Job 21: on a 480x800 screen the HK market's warrant/CBBC share of the market turnover labels both parts of its bar. */
    @Test
    public void hkMarketWarrantCbbcTurnoverBarLabelsBothParts() throws Exception {
        openHkMarket();
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        BrileRelFragment hk = MarketListsTest.find(main, BrileRelFragment.class);
        TransTextView share = hk.getView().findViewById(R.id.warrCBBCTurViewRatieTxt);
        TransTextView rest = hk.getView().findViewById(R.id.MTViewRatieTxt);
        hk.performRequest(false);                                               // the next update finds the bar laid out
        MarketListsTest.await(() -> share.getText().length() > 0);
        assertTrue(share.getText(), share.getText().matches("\\d+\\.\\d%.*"));
        assertTrue(rest.getText(), rest.getText().matches("\\d+\\.\\d%"));
    }

    /** The Quotes tab's Market page on its HK market, once the HSI shows the stand-in's price. */
    private void openHkMarket() throws InterruptedException {
        MarketListsTest.find(main, QuotePageFragment.class).changeMenu(Menu.QuotePage.MARKET.getPosition());
        MarketListsTest.await(() -> MarketListsTest.find(main, MarketTabFragment.class) != null);
        MarketListsTest.find(main, MarketTabFragment.class).changeMenu(0);
        MarketListsTest.await(() -> price("HSI").equals(hkIndex()));
    }

    /** Job 16: an index opened from the HK market page (HSI) shows its time under the title bar. */
    @Test
    public void indexPageShowsItsTime() throws Exception {
        openHkMarket();
        GridView grid = MarketListsTest.find(main, BrileRelFragment.class).getView().findViewById(R.id.index_ll_index).findViewById(R.id.gridview);
        grid.getAdapter().getView(0, null, grid).performClick();                       // Hang Seng Index
        FragmentActivity page = Robolectric.buildActivity(CommonActivity.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        TransTextView time = MarketListsTest.find(page, IndexQuoteFragment.class).getView().findViewById(R.id.time);
        MarketListsTest.await(() -> time.getText().length() > 0);
        assertTrue(time.getText().matches(".*\\d\\d:\\d\\d.*"));
    }

    /** Job 23: the Stock Connect quota page (CH 22) shows the daily balances; the northbound list (CH 42) its A-shares. */
    @Test
    public void stockConnectQuotaAndNorthboundListShowTheStandInData() throws Exception {
        FragmentActivity page = MarketListsTest.open(22);
        View quota = MarketListsTest.find(page, RaldeLiaQuotaFragment.class).getView();
        MarketListsTest.await(() -> ((TransTextView) quota.findViewById(R.id.sh_sdq)).getText().length() > 0);
        // Shanghai northbound: daily limit 52.0B, buy 7.8B and sell 8.6B leave 52.8B of the quota.
        assertEquals(StringUtil.format2KBMIncludeLan(52_800_000_000L, 2), ((TransTextView) quota.findViewById(R.id.sh_sdq)).getText());

        NorthboundFragment north = MarketListsTest.find(MarketListsTest.open(42), NorthboundFragment.class);
        MarketListsTest.await(() -> north.codes.size() > 0 && ((QuoteData) north.resultMap.get(north.codes.get(0))).getNominal().length() > 0);
        assertEquals("600519", north.codes.get(0));
        assertTrue(((QuoteData) north.resultMap.get("600519")).getNominal().startsWith("1688.0"));
    }

    /**
     * Job 23: the Stock Connect tab of the market page waits for the AH pairs (code table 4), then shows the quota
     * balances and the southbound lists from the stand-in.
     */
    @Test
    public void stockConnectTabShowsQuotasAndLists() throws Exception {
        MarketListsTest.find(main, QuotePageFragment.class).changeMenu(Menu.QuotePage.MARKET.getPosition());
        MarketListsTest.await(() -> MarketListsTest.find(main, MarketTabFragment.class) != null);
        MarketListsTest.find(main, MarketTabFragment.class).changeMenu(2);
        MarketListsTest.await(() -> MarketListsTest.find(main, MarketConnectFragment.class) != null
                && MarketListsTest.find(main, MarketConnectFragment.class).getView() != null);
        View connect = MarketListsTest.find(main, MarketConnectFragment.class).getView();
        TransTextView balance = connect.findViewById(R.id.sh_sdq);
        MarketListsTest.await(() -> balance.getText().length() > 0);
        // Shanghai northbound: daily limit 52.0B, buy 7.8B and sell 8.6B leave 52.8B of the quota.
        assertEquals(StringUtil.format2KBMIncludeLan(52_800_000_000L, 2), balance.getText());
    }

    /** The market lists' list/chart mode toggled by their header button (BarLayoutHelper.viewMode) is the one restored at start. */
    @Test
    public void marketViewModeIsRestoredAtStart() {
        try {
            SettingHelper.initSetupParams(RuntimeEnvironment.getApplication());
            BarLayoutHelper.viewMode = 1;
            SettingHelper.changeMarketViewMode();
            BarLayoutHelper.viewMode = 0;
            SettingHelper.initSetupParams(RuntimeEnvironment.getApplication());
            assertEquals(1, BarLayoutHelper.viewMode);
        } finally {
            BarLayoutHelper.viewMode = 0;
        }
    }

    /** Job 24: the global markets page lists the forex pairs of the 108 screen list with the stand-in's bid. */
    @Test
    public void globalMarketsListForexQuotes() throws Exception {
        // As at start-up (AppInitializer, before MainActivity): the 108 tables the page waits for, the index
        // catalogue and table 43 with the screen lists.
        new FieldMapper(RuntimeEnvironment.getApplication());
        Bmp108Manager.getBmpBrokerSender().requestIndexJsonData();
        RequestApi.request108Data(null, "43");
        MarketListsTest.await(() -> AppUtils.fieldIdSet.contains("indexJson") && MarketDataStore.getScreenList("ForexList") != null);
        MarketListsTest.find(main, QuotePageFragment.class).changeMenu(Menu.QuotePage.MARKET.getPosition());
        MarketListsTest.await(() -> MarketListsTest.find(main, MarketTabFragment.class) != null);
        MarketListsTest.find(main, MarketTabFragment.class).changeMenu(3);
        MarketListsTest.await(() -> MarketListsTest.find(main, GlobalMarketFragment.class) != null);
        View global = MarketListsTest.find(main, GlobalMarketFragment.class).getView();
        global.findViewById(R.id.forex_ll).performClick();
        ListView list = global.findViewById(R.id.listview);
        MarketListsTest.await(() -> list.getAdapter().getCount() > 0
                && ((TransTextView) list.getAdapter().getView(0, null, list).findViewById(R.id.bid)).getText().length() > 0);
        View row = list.getAdapter().getView(0, null, list);
        // USD/HKD first (shown without its USD part): the bid is its last price 7.7812 less a 0.02% spread, 4 decimals.
        assertEquals("HKD", ((TransTextView) row.findViewById(R.id.name)).getText());
        assertEquals("7.7796", ((TransTextView) row.findViewById(R.id.bid)).getText());
    }

    /** The US market's index section loads the US index page into its web view. */
    @Test
    public void usIndexSectionLoadsTheUsIndexPage() {
        android.widget.LinearLayout section = new android.widget.LinearLayout(main);
        android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
        UsIndexPart index = new UsIndexPart();
        index.initView(section, handler);
        index.sendRequest(0, handler, "", false);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        String url = Shadows.shadowOf((WebView) section.findViewById(R.id.mywebview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(AppUtils.getString(R.string.com_talrotia_indexbar_us_expand_url)));
    }

    /** Job 30: the stock screener (CH 10201) loads its page from the screener host of the stand-in. */
    @Test
    public void stockScreenerLoadsItsPageFromTheScreenerHost() throws Exception {
        FragmentActivity page = MarketListsTest.open(10201);
        WebView web = MarketListsTest.find(page, StockScreenerFrag.class).getView().findViewById(R.id.webview);
        MarketListsTest.await(() -> Shadows.shadowOf(web).getLastLoadedUrl() != null);
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://screen.example/mobile/index.html?token="));
    }

    /** Job 30: the screener page deletes a strategy through the bridge, which calls in on its own thread. */
    @Test
    public void stockScreenerDeletesAStrategyFromTheBridgeThread() throws Exception {
        FragmentActivity page = MarketListsTest.open(10201);
        StockScreenerFrag screener = MarketListsTest.find(page, StockScreenerFrag.class);
        WebView web = screener.getView().findViewById(R.id.webview);
        MarketListsTest.await(() -> Shadows.shadowOf(web).getLastLoadedUrl() != null);
        Shadows.shadowOf(web).getWebViewClient().onPageStarted(web, Shadows.shadowOf(web).getLastLoadedUrl(), null);
        Throwable[] thrown = new Throwable[1];
        Thread bridge = new Thread(() -> {
            try {
                screener.deleteStrategy("none");
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        bridge.start();
        bridge.join();
        assertEquals(null, thrown[0]);
    }


}
