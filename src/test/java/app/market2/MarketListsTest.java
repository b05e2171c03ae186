package app.market2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talrotia.android.iq.Welcome;
import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.mq.basefragments.CommonActivity;
import com.talrotia.library.mq.basefragments.MarketViewPagerFragment;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.mq.bs.codelist.BSStockListUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import app.cbbc.CbbcListFragment;
import app.cbbc.WarrantDistributionFragment;
import app.model.QuoteData;
import field.FieldMapper;
import stubs.server.UnifiedLoginEndpoints;
import stubs.server.StandInServer;

/** Market lists, opened as their callers open them: CommonActivity with the page id, quotes from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MarketListsTest {

    @Before
    public void start() {
        StandInServer.start();
        Welcome.mainStarted = true;
        // as at start-up (AppInitializer): the code tables' formatters
        new FieldMapper(RuntimeEnvironment.getApplication());
    }

    public static FragmentActivity open(int type) {
        AppUiHelper.pendingTitle = "T" + type;
        ActivityController<CommonActivity> page = Robolectric.buildActivity(CommonActivity.class, new Intent().putExtra("activity_type", type));
        AppUtils.mainActivity = page.get();
        return page.setup().get();
    }

    public static <T extends Fragment> T find(FragmentActivity a, Class<T> type) {
        return find(a.getSupportFragmentManager().getFragments(), type);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T find(java.util.List<Fragment> list, Class<T> type) {
        for (Fragment f : list) {
            if (type.isInstance(f)) return (T) f;
            T inner = f.isAdded() ? find(f.getChildFragmentManager().getFragments(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Job 25: the HK top gainers (menu 18, first tab) are the rising stocks by percentage change, with their quotes; in chart mode a row shows its small chart. */
    @Test
    public void topGainersListTheRisingStocksByChange() throws Exception {
        MarketRankFragment rank = find(open(18), MarketRankFragment.class);
        await(() -> rank.codes.size() > 0 && ((QuoteData) rank.resultMap.get(rank.codes.get(0))).getNominal().length() > 0);
        assertEquals(Arrays.asList("00700", "00001", "02800"), rank.codes);
        assertEquals("318.600", ((QuoteData) rank.resultMap.get("00700")).getNominal());
        // in chart mode (the header's mode button) the first row gets its small chart from the stand-in and shows it
        View mode = find(rank.getActivity(), MarketViewPagerFragment.class).getView().findViewById(R.id.mode);
        mode.performClick();
        await(() -> rank.chartMap.get("00700") != null);
        assertTrue(((ImageView) rank.listView.getAdapter().getView(0, null, rank.listView).findViewById(R.id.chart)).getDrawable() != null);
        mode.performClick();                                                    // back to the list mode
    }

    /**
     * Jobs 16, 21: the HK indexes (CA 6) list their values under the market turnover, and a finger on a row (touch down
     * and up where it lies on a 480x800 screen) opens that index (CA 7).
     */
    @Test
    public void hkIndexesShowTheirValuesAndATapOpensTheIndex() throws Exception {
        Robolectric.buildActivity(com.talrotia.android.iq.MainActivity.class).setup();   // from the start: the index page (CA 7) needs it
        FragmentActivity page = open(6);
        android.widget.ListView list = find(page, MarketIndexFragment.class).getView().findViewById(R.id.list);
        await(() -> row(list, 1, R.id.nominal).length() > 0);
        assertEquals("19850.32", row(list, 1, R.id.nominal));
        assertEquals("19720.11-19850.32", row(list, 1, R.id.high_low));
        View root = page.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        int[] at = new int[2];
        list.getChildAt(1).getLocationInWindow(at);
        long t = android.os.SystemClock.uptimeMillis();
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, at[0] + 20, at[1] + 20, 0));
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, at[0] + 20, at[1] + 20, 0));
        ShadowLooper.idleMainLooper();
        Intent opened = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(7, opened == null ? 0 : opened.getIntExtra("activity_type", 0));
        ActivityController<CommonActivity> index = Robolectric.buildActivity(CommonActivity.class, opened).setup();
        assertEquals("HSIS.HSI", find(index.get(), com.talrotia.library.mq.quote.cnapp.IndexQuoteFragment.class).currentCode);
        index.pause().stop().destroy();
    }

    /** Job 25: the HK ranks' Turnover tab (menu 18, third tab) lists the stocks by turnover, highest first. */
    @Test
    public void turnoverTabListsByTurnover() throws Exception {
        MarketViewPagerFragment pager = find(open(18), MarketViewPagerFragment.class);
        pager.viewPager.setCurrentItem(2);
        MarketRankFragment rank = (MarketRankFragment) pager.fragments.get(2);
        await(() -> rank.codes.size() > 0);
        assertEquals(Arrays.asList("00700", "02800", "00005", "00941", "00001"), rank.codes);
    }

    /** Job 22: the NASDAQ ranks (menu 60): Top Gainers list only the rising stocks, Top Losers only the falling ones. */
    @Test
    public void usRanksListOnlyRisingOrFallingStocks() throws Exception {
        MarketViewPagerFragment pager = find(open(60), MarketViewPagerFragment.class);
        pager.viewPager.setCurrentItem(1);
        USRankFragment up = (USRankFragment) pager.fragments.get(0), down = (USRankFragment) pager.fragments.get(1);
        await(() -> up.codes.size() > 0 && down.codes.size() > 0);
        assertEquals(Arrays.asList("US.AAPL"), up.codes);
        assertEquals(Arrays.asList("US.MSFT"), down.codes);
    }

    /** Job 27: capital flow (100) opens on its tab pages; the turnover tab lists the market turnover of the past days. */
    @Test
    public void capitalFlowOpensItsPages() throws Exception {
        CapFlowTabFragment flow = find(open(100), CapFlowTabFragment.class);
        assertTrue(flow.fragments.size() > 0);
        // the Today pie compares today's net flow with the previous trading day's, not with itself (0)
        com.talrotia.library.components.TransTextView vs = flow.fragments.get(0).getView().findViewById(R.id.vspre);
        await(() -> vs.getText().matches(".*\\d.*"));
        assertTrue(vs.getText(), vs.getText().matches(".*\\d.*") && !vs.getText().endsWith("：0)"));
        flow.viewPager.setCurrentItem(1);
        android.widget.ListView days = flow.fragments.get(1).getView().findViewById(R.id.listview);
        await(() -> days.getAdapter().getCount() >= 11);
        // the 10 days of turnoverHist.php and today's, from the turnoverToday snapshot that the BMP processor hands on
        assertTrue(String.valueOf(days.getAdapter().getCount()), days.getAdapter().getCount() >= 11);
        int shown = 0;
        for (int i = 0; i < days.getAdapter().getCount(); i++) {
            View row = days.getAdapter().getView(i, null, days);
            if (((com.talrotia.library.components.TransTextView) row.findViewById(R.id.mt_total)).getText().length() > 0) shown++;
        }
        assertTrue(String.valueOf(shown), shown >= 11);
    }

    /** Job 26: hot sectors (menu 17) list the sectors, hottest first, with their stocks' quotes; ADR (13) and ETF (14) list theirs. */
    @Test
    public void sectorAdrAndEtfListsShowTheirStocks() throws Exception {
        new FieldMapper(RuntimeEnvironment.getApplication());
        HotSectorFragment sectors = find(open(17), HotSectorFragment.class);
        await(() -> nominal(sectors, "00005").length() > 0);
        assertEquals(Arrays.asList("00700", "00001", "00941", "00005"), sectors.codes);
        assertEquals("71.150", nominal(sectors, "00941"));
        MarketSectorFragment adr = find(open(13), MarketSectorFragment.class);
        await(() -> nominal(adr, "00941").length() > 0);
        assertEquals(Arrays.asList("00005", "00700", "00941"), adr.codes);
        assertEquals("62.800", nominal(adr, "00005"));
        assertEquals("63.114", row(adr.getView().findViewById(R.id.list), 0, R.id.dtdc_nominal));   // its ADR in HKD, 0.5% above
        SortedEtfFragment etf = find(open(14), SortedEtfFragment.class);
        await(() -> nominal(etf, "02800").length() > 0);
        assertEquals(Arrays.asList("02800"), etf.codes);
        // in chart mode (the header's mode button) its row gets the small chart the stand-in sends
        View mode = find(etf.getActivity(), MarketViewPagerFragment.class).getView().findViewById(R.id.mode);
        mode.performClick();
        await(() -> etf.chartMap.get("02800") != null);
        assertTrue(etf.chartMap.get("02800") != null);
        // the last slot of its expanded row holds the P/E (BarLayoutHelper.setReturnCodeDataETF) and says so
        assertEquals("P/E", row(etf.getView().findViewById(R.id.list), 0, R.id.expand_name4));
        mode.performClick();                                                    // back to the list mode
    }

    /** Job 28: the warrants of an underlying (quote bar of 00700, menu 52) with their quotes; the type "All CBBC" asks again and lists no warrant. */
    @Test
    public void warrantListFollowsTheTypeFilter() throws Exception {
        AppUiHelper.defaultSymbolV = "700";
        CbbcListFragment list = find(open(52), CbbcListFragment.class);
        await(() -> nominal(list, "12345").length() > 0);
        assertEquals(Arrays.asList("12345"), list.codes);
        assertEquals("0.215", nominal(list, "12345"));
        assertEquals("Issuer", ((android.widget.TextView) list.getView().findViewById(R.id.issuer)).getText().toString());
        list.getView().findViewById(R.id.type).performClick();
        View filter = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // the issuers of code table 29, after "all"
        ViewGroup issuers = filter.findViewById(R.id.issuer_labels);
        await(() -> issuers.getChildCount() == 3);
        assertEquals("EXAMPLE-A", ((android.widget.TextView) issuers.getChildAt(1)).getText().toString());
        ((ViewGroup) filter.findViewById(R.id.type_labels)).getChildAt(4).performClick();
        filter.findViewById(R.id.confirm).performClick();
        await(() -> list.codes.isEmpty());
        assertTrue(list.codes.isEmpty());
    }

    /**
     * Job 28: logged in with HK streaming (7093, bought for this test only), the CBBC list of the HSI (menu 52, type
     * "All CBBC") takes its rows from the feed's sort reply: 67890 with its quote, as logged out.
     */
    @Test
    public void streamedSortReplyFillsTheCbbcList() throws Exception {
        app.trade.TradeScreensTest.repliesOnMainThread();
        StandInServer server = StandInServer.start();
        String[] bought = logInStreaming(server);
        try {
            AppUiHelper.defaultSymbolV = "HSIS.HSI";
            CbbcListFragment list = find(open(52), CbbcListFragment.class);
            list.getView().findViewById(R.id.type).performClick();
            View filter = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            ((ViewGroup) filter.findViewById(R.id.type_labels)).getChildAt(4).performClick();   // All CBBC
            filter.findViewById(R.id.confirm).performClick();
            await(() -> nominal(list, "67890").length() > 0);
            assertEquals(Arrays.asList("67890"), list.codes);
            assertEquals("0.088", nominal(list, "67890"));
            await(() -> ((QuoteData) list.resultMap.get("67890")).getCall_price() != null);
            assertEquals("19000.000", ((QuoteData) list.resultMap.get("67890")).getCall_price());   // the CBBC columns stream too
        } finally {
            UnifiedLoginEndpoints.PACKAGES.put(server.data.accountId, bought);
            ConfigurationUtils.initConfig();                                              // quote types as after a logout
        }
    }

    /** Logged in from the start, the account having bought HK streaming (7093) for this test only; returns the packages to put back. */
    public static String[] logInStreaming(StandInServer server) throws Exception {
        String[] bought = UnifiedLoginEndpoints.PACKAGES.put(server.data.accountId, new String[] {"7092", "7093", "11091"});
        Robolectric.buildActivity(com.talrotia.android.iq.MainActivity.class).setup();   // the start
        TradeLoginManager.loginParams = new java.util.HashMap<>();
        TradeLoginManager.loginParams.put("accountId", server.data.accountId);
        TradeLoginManager.loginParams.put("accountList", "[\"" + server.data.accountId + "-01\"]");
        TradeLoginManager.loginParams.put("accountTypeList", "[\"C\"]");
        app.trade.TradeScreensTest.login(server);
        TradeLoginManager.loginQuoteServer(TradeLoginManager.loginParams);           // as checkBind does after the trade login
        await(() -> ConfigurationUtils.isHkQuoteTypeSs() && AppUtils.checkCodevalid("700") == 0);
        return bought;
    }

    /**
     * Jobs 25, 26: with HK streaming the rows' subscriptions ask the fields the rows show: P/E and yield of an
     * industry's members (CH 21, from a CA 16 row) and of the HK ranks (CA 18), low and high of the warrant ranks (CA 19).
     */
    @Test
    public void streamedListsShowTheFieldsTheirRowsRead() throws Exception {
        app.trade.TradeScreensTest.repliesOnMainThread();
        StandInServer server = StandInServer.start();
        String[] bought = logInStreaming(server);
        try {
            members(open(16), IndustryUpDownFragment3.class, IndustryOverviewFragment.class);
            IndustryOverviewFragment members = find(AppUtils.mainActivity, IndustryOverviewFragment.class);
            await(() -> shown(members, "00700", q -> q.getYield()).length() > 0);
            assertEquals("20.42 0.94%", shown(members, "00700", q -> q.getPeRatio() + " " + q.getYield()));
            MarketHkRankFragment rank = find(open(18), MarketHkRankFragment.class);
            await(() -> shown(rank, "00700", q -> q.getYield()).length() > 0);
            assertEquals("20.42 0.94%", shown(rank, "00700", q -> q.getPeRatio() + " " + q.getYield()));
            MarketHkRankFragment warrants = find(open(19), MarketHkRankFragment.class);
            await(() -> shown(warrants, "12345", q -> q.getLow()).length() > 0);
            assertEquals("0.198 - 0.215", shown(warrants, "12345", q -> q.getLow() + " - " + q.getHigh()));
        } finally {
            UnifiedLoginEndpoints.PACKAGES.put(server.data.accountId, bought);
            ConfigurationUtils.initConfig();                                              // quote types as after a logout
        }
    }

    /**
     * Job 28: the CBBC distribution of the HSI (menu 52, its second tab); the list tab's search picks 00700, which has
     * no CBBC: back on the distribution tab no row of the HSI is left, only the list's footer.
     */
    @Test
    public void distributionKeepsNoRowOfThePreviousUnderlying() throws Exception {
        AppUiHelper.defaultSymbolV = "HSIS.HSI";
        FragmentActivity warrants = open(52);
        warrants.findViewById(R.id.market).performClick();
        WarrantDistributionFragment dist = find(warrants, WarrantDistributionFragment.class);
        android.widget.ListView rows = dist.getView().findViewById(R.id.listview);
        await(() -> rows.getAdapter().getCount() > 1);
        warrants.findViewById(R.id.watchList).performClick();
        find(warrants, CbbcListFragment.class).getView().findViewById(R.id.search_ly).performClick();
        Intent search = Shadows.shadowOf(warrants).getNextStartedActivity();
        Shadows.shadowOf(warrants).receiveResult(search, 10000, new Intent().putExtra("code", "700"));   // the search's pick
        warrants.findViewById(R.id.market).performClick();
        com.talrotia.library.components.TransTextView nominal = dist.getView().findViewById(R.id.nominal);
        await(() -> "318.600".equals(nominal.getText()) && rows.getAdapter().getCount() == 1);
        assertEquals("318.600", nominal.getText());
        assertEquals(1, rows.getAdapter().getCount());
    }

    /** Job 29: the HK marginable stocks (10051), from the list the app loads at start, with their margin ratio and quotes. */
    @Test
    public void marginableStocksShowTheirMarginRatio() throws Exception {
        BSStockListUtil.requestMarginableStockList();
        await(() -> BSStockListUtil.getMarginableStockMap_hk().size() > 0);
        MarginableFragment list = find(open(10051), MarginableFragment.class);
        await(() -> nominal(list, "941").length() > 0);
        assertEquals(new TreeSet<>(Arrays.asList("1", "5", "700", "941", "2800")), new TreeSet<>(list.codes));
        assertEquals("70%", ((QuoteData) list.resultMap.get("700")).getMargin_ratio());
        assertEquals("50%", ((QuoteData) list.resultMap.get("941")).getMargin_ratio());
        assertEquals("71.150", nominal(list, "941"));
        // The rows on screen show the stocks, with their names, without typing; the margin ratio title reorders them.
        await(() -> row(list.listView, 0, R.id.name).length() > 0);
        assertEquals(new TreeSet<>(list.codes), new TreeSet<>(rows(list.listView)));
        list.getView().findViewById(R.id.header2).performClick();
        await(() -> ratios(list).equals(Arrays.asList("70%", "70%", "70%", "50%", "50%")));
        assertEquals(Arrays.asList("70%", "70%", "70%", "50%", "50%"), ratios(list));
    }

    /** Each heading of the marginable HK list (10051) has its row's value under it. */
    @Test
    public void marginableValuesSitUnderTheirHeadings() throws Exception {
        BSStockListUtil.requestMarginableStockList();
        await(() -> BSStockListUtil.getMarginableStockMap_hk().size() > 0);
        MarginableFragment list = find(open(10051), MarginableFragment.class);
        await(() -> rows(list.listView).size() > 0 && nominal(list, rows(list.listView).get(0)).length() > 0);
        java.util.List<String> shown = underHeadings(list);
        QuoteData q = (QuoteData) list.resultMap.get(rows(list.listView).get(0));
        assertEquals(15, shown.size());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Margin Ratio=" + q.getMargin_ratio(), "Nominal=" + q.getNominal(), "Change=" + q.getChg(), "Mkt Cap=" + q.getMktCap())));
    }

    /** "heading=value" of row 0 under each heading shown, by place in the strips that scroll together; fails on a heading with no value. */
    static java.util.List<String> underHeadings(MarginableFragment list) {
        ViewGroup heads = (ViewGroup) ((ViewGroup) list.getView().findViewById(R.id.scroll_header)).getChildAt(0);
        ViewGroup fields = (ViewGroup) ((ViewGroup) list.listView.getAdapter().getView(0, null, list.listView).findViewById(R.id.scroll_field)).getChildAt(0);
        java.util.List<String> shown = new java.util.ArrayList<>();
        for (int i = 0; i < heads.getChildCount(); i++) {
            if (!(heads.getChildAt(i) instanceof com.talrotia.library.components.TitleArrowTextView) || heads.getChildAt(i).getVisibility() != View.VISIBLE) continue;
            View f = fields.getChildAt(i);
            shown.add(((com.talrotia.library.components.TitleArrowTextView) heads.getChildAt(i)).getText() + "=" + (f != null && f.getVisibility() == View.VISIBLE ? ((com.talrotia.library.components.TransTextView) f).getText() : ""));
            assertTrue(shown.toString(), !shown.get(shown.size() - 1).endsWith("="));
        }
        return shown;
    }

    /** The A-share marginable page (10053) shows its two tab titles. */
    @Test
    public void marginableAshareShowsItsTabTitles() throws Exception {
        ViewGroup tabs = (ViewGroup) find(open(10053), MarginableAshareFragment.class).tabStrip.getChildAt(0);
        assertEquals(2, tabs.getChildCount());
        assertEquals("Shenzhen", ((com.talrotia.library.components.TransTextView) ((ViewGroup) tabs.getChildAt(1)).getChildAt(0)).getText());
    }

    /** An A-share's turnover rate (10053, first tab) is its volume over its float shares (the stand-in's 1/60), in percent, drawn in its row. */
    @Test
    public void marginableAshareTurnoverRateIsVolumeOverFloat() throws Exception {
        BSStockListUtil.requestMarginableStockList();
        await(() -> BSStockListUtil.getMarginableStockMap_sh().size() > 0);
        MarginableFragment sh = find(open(10053), MarginableFragment.class);
        await(() -> sh.codes.size() > 0 && ((QuoteData) sh.resultMap.get(sh.codes.get(0))).getTurnover_rate() != null);
        assertEquals("1.67%", ((QuoteData) sh.resultMap.get(sh.codes.get(0))).getTurnover_rate());
        // and the row draws it under the turnover-rate heading
        assertTrue(underHeadings(sh).toString(), underHeadings(sh).contains(AppUtils.getString(R.string.com_talrotia_fid_tnvr) + "=1.67%"));
    }

    static java.util.List<String> ratios(MarginableFragment list) {
        java.util.List<String> ratios = new java.util.ArrayList<>();
        for (String code : rows(list.listView)) ratios.add(((QuoteData) list.resultMap.get(code)).getMargin_ratio());
        return ratios;
    }

    /** The text of view id in the row at position, as the list's adapter draws it. */
    public static String row(android.widget.ListView list, int position, int id) {
        if (list.getAdapter() == null || list.getAdapter().getCount() <= position) return "";
        View v = list.getAdapter().getView(position, null, list);
        View t = v.findViewById(id);
        Object text = t instanceof com.talrotia.library.components.TransTextView ? ((com.talrotia.library.components.TransTextView) t).getText() : ((android.widget.TextView) t).getText();
        return text == null ? "" : text.toString();
    }

    /** The codes of the rows the list's adapter draws, in order. */
    static java.util.List<String> rows(android.widget.ListView list) {
        java.util.List<String> codes = new java.util.ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) codes.add((String) list.getAdapter().getItem(i));
        return codes;
    }

    /**
     * Job 26: the AH page (CH 23) pairs each HK stock with its A-share, dual counters (CH 12) the RMB counter, REITs
     * (CH 15) and L&I products (CA 14, second tab) list the stand-in's products with their quotes.
     */
    @Test
    public void pairAndProductListsShowTheirStocks() throws Exception {
        MarketSectorFragment ah = find(open(23), MarketSectorFragment.class);
        await(() -> nominal(ah, "A.600941").length() > 0);
        assertEquals("A.600941", ((QuoteData) ah.resultMap.get("00941")).getAStock());
        assertEquals("105.20", nominal(ah, "A.600941"));
        MarketSectorFragment dual = find(open(12), MarketSectorFragment.class);
        await(() -> nominal(dual, "82800").length() > 0);
        assertEquals("82800", ((QuoteData) dual.resultMap.get("02800")).getAStock());
        assertEquals("16.580", nominal(dual, "82800"));
        RefreshContentFragment reit = (RefreshContentFragment) find(open(15), SortedEtfFragment.class);
        await(() -> nominal(reit, "00823").length() > 0);
        assertEquals(Arrays.asList("00823"), reit.codes);
        FragmentActivity products = open(14);
        com.talrotia.library.mq.basefragments.MarketViewPagerFragment pager = find(products, com.talrotia.library.mq.basefragments.MarketViewPagerFragment.class);
        pager.viewPager.setCurrentItem(1);
        await(() -> lip(products) != null && nominal(lip(products), "07200").length() > 0);
        assertEquals(Arrays.asList("07200"), lip(products).codes);
    }

    /** The second (L&I) tab of the product page, once built. */
    static SortedEtfFragment lip(FragmentActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.isAdded() ? f.getChildFragmentManager().getFragments() : java.util.Collections.<Fragment>emptyList()) {
                if (child instanceof SortedEtfFragment && "LIP".equals(child.getArguments().getString("type"))) return (SortedEtfFragment) child;
            }
        }
        return null;
    }

    /**
     * Job 26: industries that rose (CA 16 for HK, CA 66 for US), by the average change of their stocks, each with its
     * leading stock; names from the code tables 77 and 90.
     */
    @Test
    public void industryListsRankTheRisingIndustries() throws Exception {
        IndustryUpDownFragment2 hk = find(open(16), IndustryUpDownFragment2.class);
        await(() -> hk.codes.contains("00700") && chgPercent(hk, "00700").length() > 0);
        assertEquals(Arrays.asList("HKIND.IT", "00700", "HKIND.CON", "00001", "HKIND.TEL", "00941"), hk.codes);
        assertEquals("+2.12%", ((QuoteData) hk.resultMap.get("HKIND.IT")).getIev());
        assertTrue(chgPercent(hk, "00700"), chgPercent(hk, "00700").contains("2.12"));
        // the US code tables come at start-up (CodeListLoader.requestAllUSCodes)
        app.request.RequestApi.requestUS108Data(null, "90,");
        await(() -> AppUtils.fieldIdSet.contains("90_US"));
        UsIndustryFragment2 us = find(open(66), UsIndustryFragment2.class);
        await(() -> us.codes.contains("USIND.TECH") && ((QuoteData) us.resultMap.get("USIND.TECH")).getIep() != null);
        assertEquals("Technology Hardware", ((QuoteData) us.resultMap.get("USIND.TECH")).getIep());
        assertTrue(!us.codes.contains("USIND.SOFT"));
    }

    /** Job 26: an industry row opens its constituents (HK: menu 16 to 21, US: 66 to 64), the industry's members only. */
    @Test
    public void industryRowsOpenTheirMembers() throws Exception {
        assertEquals(Arrays.asList("00700"), members(open(16), IndustryUpDownFragment2.class, MarketIndustryFragment.class));
        app.request.RequestApi.requestUS108Data(null, "90,");
        await(() -> AppUtils.fieldIdSet.contains("90_US"));
        assertEquals(Arrays.asList("US.AAPL"), members(open(66), UsIndustryFragment2.class, UsIndustryFragment.class));
    }

    /** Job 26 on a 480x800 screen: the HK constituents page (CA 21) shows its first member's row on the screen, not below it. */
    @Test
    public void industryMembersFirstRowLiesOnScreen() throws Exception {
        members(open(16), IndustryUpDownFragment2.class, MarketIndustryFragment.class);
        FragmentActivity page = AppUtils.mainActivity;
        View root = page.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        ViewGroup list = find(page, MarketIndustryFragment.class).getView().findViewById(R.id.list);
        assertTrue(list.getChildCount() > 0);
        int[] at = new int[2];
        list.getChildAt(0).getLocationInWindow(at);
        assertTrue("row at " + at[1], at[1] + list.getChildAt(0).getHeight() <= 800);
    }

    /** Job 26: the HK constituents page (CA 21) has the industries of code table 77 in its picker, by English name; picking Banks lists its member. */
    @Test
    public void industryPickerOpensAnotherIndustry() throws Exception {
        Robolectric.buildActivity(com.talrotia.android.iq.MainActivity.class).setup();   // from the start: it takes the screen's density
        members(open(16), IndustryUpDownFragment2.class, MarketIndustryFragment.class);
        MarketIndustryFragment page = find(AppUtils.mainActivity, MarketIndustryFragment.class);
        page.getView().findViewById(R.id.spinner).performClick();
        android.widget.ListView picker = (android.widget.ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(4, picker.getAdapter().getCount());
        // an entry row shows its word: the row has a size and its text_view lies within it, not pushed out
        View row = picker.getAdapter().getView(0, null, picker), word = row.findViewById(R.id.text_view);
        row.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(row.getLayoutParams().height, View.MeasureSpec.EXACTLY));
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        android.graphics.Rect shown = new android.graphics.Rect();
        assertTrue(((android.widget.TextView) word).getText().length() > 0 && word.getWidth() > 0 && word.getLocalVisibleRect(shown) && shown.height() == word.getHeight());
        picker.performItemClick(null, 0, 0);
        await(() -> page.codes.equals(Arrays.asList("00005")));
        assertEquals(Arrays.asList("00005"), page.codes);
    }

    /** Taps the first row of an industry list page, once its name and change are in, and returns the codes of the page it opens. */
    static java.util.List<String> members(FragmentActivity page, Class<? extends RefreshContentFragment> list,
            Class<? extends RefreshContentFragment> opened) throws Exception {
        RefreshContentFragment industries = find(page, list);
        android.widget.ListView rows = industries.getView().findViewById(R.id.industry_up);
        await(() -> rows.getAdapter().getCount() > 0 && industries.resultMap.get(rows.getAdapter().getItem(0)) != null
                && ((QuoteData) industries.resultMap.get(rows.getAdapter().getItem(0))).getIev() != null);
        rows.performItemClick(null, 0, 0);
        RefreshContentFragment members = find(open(Shadows.shadowOf(page).getNextStartedActivity().getIntExtra("activity_type", 0)), opened);
        await(() -> members.codes.size() > 0);
        return members.codes;
    }

    static String chgPercent(RefreshContentFragment page, String code) {
        QuoteData q = (QuoteData) page.resultMap.get(code);
        return q == null || q.getChgPercent() == null ? "" : q.getChgPercent();
    }

    /** What a row's quote gives, "" while the row or the value is missing. */
    static String shown(RefreshContentFragment page, String code, java.util.function.Function<QuoteData, String> value) {
        QuoteData q = (QuoteData) page.resultMap.get(code);
        return q == null || value.apply(q) == null ? "" : value.apply(q);
    }

    static String nominal(com.talrotia.library.mq.basefragments.RefreshContentFragment page, String code) {
        QuoteData q = (QuoteData) page.resultMap.get(code);
        return q == null || q.getNominal() == null ? "" : q.getNominal();
    }
}
