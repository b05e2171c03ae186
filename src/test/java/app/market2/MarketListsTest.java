package app.market2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talrotia.android.iq.Welcome;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.mq.basefragments.CommonActivity;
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
import app.model.QuoteData;
import field.FieldMapper;
import stubs.server.StandInServer;

/** Market lists (P10), opened as their callers open them: CommonActivity with the page id, quotes from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MarketListsTest {

    @Before
    public void start() {
        StandInServer.start();
        Welcome.mainStarted = true;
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
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Job 25: the HK top gainers (menu 18, first tab) are the rising stocks by percentage change, with their quotes. */
    @Test
    public void topGainersListTheRisingStocksByChange() throws Exception {
        MarketRankFragment rank = find(open(18), MarketRankFragment.class);
        await(() -> rank.codes.size() > 0 && ((QuoteData) rank.resultMap.get(rank.codes.get(0))).getNominal().length() > 0);
        assertEquals(Arrays.asList("00700", "00001", "02800"), rank.codes);
        assertEquals("318.600", ((QuoteData) rank.resultMap.get("00700")).getNominal());
    }

    /** Job 27: capital flow (100) opens on its tab pages. */
    @Test
    public void capitalFlowOpensItsPages() {
        CapFlowTabFragment flow = find(open(100), CapFlowTabFragment.class);
        assertTrue(flow.fragments.size() > 0);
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
        SortedEtfFragment etf = find(open(14), SortedEtfFragment.class);
        await(() -> nominal(etf, "02800").length() > 0);
        assertEquals(Arrays.asList("02800"), etf.codes);
    }

    /** Job 28: the warrants of an underlying (quote bar of 00700, menu 52) with their quotes; the type filter "put" asks again and leaves none. */
    @Test
    public void warrantListFollowsTheTypeFilter() throws Exception {
        AppUiHelper.defaultSymbolV = "700";
        CbbcListFragment list = find(open(52), CbbcListFragment.class);
        await(() -> nominal(list, "12345").length() > 0);
        assertEquals(Arrays.asList("12345"), list.codes);
        assertEquals("0.215", nominal(list, "12345"));
        list.getView().findViewById(R.id.type).performClick();
        View filter = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ViewGroup) filter.findViewById(R.id.type_labels)).getChildAt(2).performClick();
        filter.findViewById(R.id.confirm).performClick();
        await(() -> list.codes.isEmpty());
        assertTrue(list.codes.isEmpty());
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

    static String nominal(com.talrotia.library.mq.basefragments.RefreshContentFragment page, String code) {
        QuoteData q = (QuoteData) page.resultMap.get(code);
        return q == null || q.getNominal() == null ? "" : q.getNominal();
    }
}
