package app.futures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static app.market2.MarketListsTest.await;
import static app.market2.MarketListsTest.find;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.Welcome;
import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.LoginSessionManager;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.mq.basefragments.CommonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;

import app.marketdata.MarketDataStore;
import app.request.RequestApi;
import field.FieldMapper;
import stubs.server.UnifiedLoginEndpoints;
import stubs.server.StandInServer;

/**
 * Job 31: the futures page (CommonActivity 11) opens on its quote tab with the contracts of the code tables; its
 * records tab lists the 15-minute records.
 */
@RunWith(RobolectricTestRunner.class)
public class FutureMainFragmentTest {

    /** The app started, with the futures months and screens of the "108" code tables loaded, as at start-up. */
    private static MainActivity startWithFutureTables() throws InterruptedException {
        StandInServer.start();
        Welcome.mainStarted = true;
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        new FieldMapper(RuntimeEnvironment.getApplication());
        RequestApi.request108Data(null, "37,43");
        await(() -> !AppUtils.getFutureMap().isEmpty());
        return host;
    }

    @Test
    public void futuresPageListsContracts() throws Exception {
        StandInServer.start();
        Welcome.mainStarted = true;
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The futures months and screens come with the "108" code tables, as at start-up.
        new FieldMapper(RuntimeEnvironment.getApplication());
        RequestApi.request108Data(null, "37,43");
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end && AppUtils.getFutureMap().isEmpty()) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        Intent intent = new Intent(host, CommonActivity.class).putExtra("activity_type", 11);
        CommonActivity page = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        ListView list = null;
        end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            list = page.findViewById(R.id.future_listview);
            if (list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0) break;
            Thread.sleep(50);
        }
        assertTrue("futures list not shown", list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0);

        // Without the futures streaming and depth packages the third tab is the 15-minute records.
        ((TabLayout) page.findViewById(R.id.tab_layout)).getTabAt(2).select();
        await(() -> find(page, FutureRecordFragment.class) != null);
        ListView rows = find(page, FutureRecordFragment.class).getView().findViewById(R.id.list);
        await(() -> rows.getAdapter().getCount() > 2);
        // Two summary rows (today, previous day), then the 15-minute records of the front month.
        assertTrue("no futures records", rows.getAdapter().getCount() > 2);
    }

    /**
     * Job 31: a chart panel cleared while its load waits out the last replies, then given another contract, loads
     * that one: the chart worker's thread is free again.
     */
    @Test
    public void chartLoadsAfterClearDuringALoad() throws Exception {
        MainActivity host = startWithFutureTables();
        java.util.List<String> months = new java.util.ArrayList<>();
        FutureUtil.getFutureCodes(months, "HSI");
        ChartPanel panel = new ChartPanel((android.widget.LinearLayout) host.getLayoutInflater().inflate(R.layout.com_talrotia_future_mine_chart, null), quote -> { });
        FutureQuote first = new FutureQuote(true, months.get(0)), second = new FutureQuote(true, months.get(1));
        first.setUnderlyCode("HSIS.HSI");
        second.setUnderlyCode("HSIS.HSI");
        panel.handleChartData(first);
        // both replies in, the load's worker still waiting out its 100 ms poll
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Thread.sleep(1)) {
            ShadowLooper.idleMainLooper();
            if (panel.futureReady && panel.indexReady) break;
        }
        panel.clear();
        panel.handleChartData(second);
        java.util.concurrent.Future<?> free = AppUtils.singleThreadPool.submit(() -> { });
        await(free::isDone);
        assertTrue("chart worker stuck", free.isDone());
    }

    /** Job 31: in the 15-minute records the highest high shows in the highest colour. */
    @Test
    public void recordsMarkTheHighestHigh() throws Exception {
        startWithFutureTables();
        CommonActivity page = Robolectric.buildActivity(CommonActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class).putExtra("activity_type", 11)).setup().get();
        ((TabLayout) page.findViewById(R.id.tab_layout)).getTabAt(2).select();
        await(() -> find(page, FutureRecordFragment.class) != null);
        ListView rows = find(page, FutureRecordFragment.class).getView().findViewById(R.id.list);
        await(() -> rows.getAdapter().getCount() > 2);
        TransTextView highest = null;
        for (int i = 2; i < rows.getAdapter().getCount(); i++) {
            TransTextView high = rows.getAdapter().getView(i, null, rows).findViewById(R.id.high);
            if (highest == null || Double.parseDouble(high.getText()) > Double.parseDouble(highest.getText())) highest = high;
        }
        java.lang.reflect.Field paint = TransTextView.class.getDeclaredField("paint");
        paint.setAccessible(true);
        int colour = com.talrotia.library.external.utils.SettingLibHelper.upDownColor == 0 ? 0xFFE8312F : 0xFF1AAE52;
        assertEquals(colour, ((android.graphics.Paint) paint.get(highest)).getColor());
    }

    /** Job 31: the futures watchlist edit page (CH 28) offers each contract month of the code table, by year and month. */
    @Test
    public void watchlistEditOffersTheContractMonths() throws Exception {
        startWithFutureTables();
        CommonActivity page = Robolectric.buildActivity(CommonActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class).putExtra("activity_type", 28)).setup().get();
        page.findViewById(R.id.add_future).performClick();
        ListView months = page.findViewById(R.id.future_list);
        // a header per future, then its four months from this one
        assertTrue(months.getAdapter().getCount() >= 5);
        View first = months.getAdapter().getView(1, null, months);
        String label = ((TransTextView) first.findViewById(R.id.month)).getText();
        assertTrue(label, label.startsWith(String.valueOf(java.time.LocalDate.now().getYear())));
    }

    /**
     * Job 31: with the futures streaming and depth packages (7100, 7150, on the HK streaming feed of 7093; bought
     * for this test only) the depth tab shows each contract's streamed order book: level 1 bid quantity and price, ask
     * price and quantity.
     */
    @Test
    public void depthTabShowsStreamedLevels() throws Exception {
        app.trade.TradeScreensTest.repliesOnMainThread();
        StandInServer server = StandInServer.start();
        String[] bought = UnifiedLoginEndpoints.PACKAGES.put(server.data.accountId, new String[] {"7092", "7093", "7100", "7150", "11091"});
        try {
            Welcome.mainStarted = true;
            new FieldMapper(RuntimeEnvironment.getApplication());
            Robolectric.buildActivity(MainActivity.class).setup();
            TradeLoginManager.loginParams = new HashMap<>();
            TradeLoginManager.loginParams.put("accountId", server.data.accountId);
            TradeLoginManager.loginParams.put("accountList", "[\"" + server.data.accountId + "-01\"]");
            TradeLoginManager.loginParams.put("accountTypeList", "[\"C\"]");
            app.trade.TradeScreensTest.login(server);
            TradeLoginManager.loginQuoteServer(TradeLoginManager.loginParams);
            await(() -> LoginSessionManager.isFutureDepthRight() && MarketDataStore.getFutureDepthIndexList() != null
                    && !AppUtils.getFutureMap().isEmpty());
            CommonActivity page = Robolectric.buildActivity(CommonActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class).putExtra("activity_type", 11)).setup().get();
            ((TabLayout) page.findViewById(R.id.tab_layout)).getTabAt(2).select();
            await(() -> find(page, FutureDepthFragment.class) != null);
            ListView rows = find(page, FutureDepthFragment.class).getView().findViewById(R.id.future_listview);
            String[] level = {""};
            String levelOne = "1 +\\d+ +[\\d.]+ +[\\d.]+ +\\d+";   // level, bid quantity and price, ask price and quantity
            await(() -> {
                ViewGroup cells = (ViewGroup) ((ViewGroup) rows.getAdapter().getView(0, null, rows).findViewById(R.id.content)).getChildAt(0);
                level[0] = "";
                for (int i = 0; i < cells.getChildCount(); i++) level[0] += (i == 0 ? "" : " ") + ((TextView) cells.getChildAt(i)).getText();
                return level[0].matches(levelOne);
            });
            assertTrue(level[0], level[0].matches(levelOne));
        } finally {
            UnifiedLoginEndpoints.PACKAGES.put(server.data.accountId, bought);
            ConfigurationUtils.initConfig();                                       // quote types as after a logout
            for (String right : new String[] {"futureSsRight", "futureDepthRight"}) {
                java.lang.reflect.Field f = LoginSessionManager.class.getDeclaredField(right);
                f.setAccessible(true);
                f.setBoolean(null, false);
            }
        }
    }
}
