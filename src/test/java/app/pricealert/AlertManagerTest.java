package app.pricealert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.TransTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.alert.AlertItem;
import app.market2.MarketListsTest;
import app.trade.TradeScreensTest;
import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.mq.quote.cnapp.AlertQuoteFragment;
import field.FieldMapper;
import stubs.server.UnifiedLoginEndpoints;
import stubs.server.NewsPushEndpoints;
import stubs.server.StandInServer;

/** Jobs 37/38: set price alerts, list monitored and triggered ones (AlertManager and the alert page CA 9992). */
@RunWith(RobolectricTestRunner.class)
public class AlertManagerTest {

    @Before
    public void setUp() {
        StandInServer.start();
        AppUtils.mainActivity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppUtils.uid = "u-" + System.nanoTime();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("no reply from the stand-in", done.getAsBoolean());
    }

    private Map<String, Object> fetch(int type) throws InterruptedException {
        AtomicReference<Map<String, Object>> got = new AtomicReference<>();
        AlertManager.getAlertes(type, new EditCallback() {
            public void showLoading(boolean show) { }
            public void setData(Map<String, Object> data, List<String> codes) { got.set(data == null ? new HashMap<>() : data); }
            public void editSuccess() { }
            public void delPasAtPosition(int position) { }
        });
        await(() -> got.get() != null);
        return got.get();
    }

    @Test
    public void alertMetByQuoteMovesFromMonitoringToTriggered() throws Exception {
        AtomicReference<Map<String, Object>> added = new AtomicReference<>();
        EditCallback afterAdd = new EditCallback() {
            public void showLoading(boolean show) { }
            public void setData(Map<String, Object> data, List<String> codes) { added.set(data); }
            public void editSuccess() { }
            public void delPasAtPosition(int position) { }
        };
        // As PriceEditPopup sends them: ask 300 (00700 trades at 318.60, met) and bid 100 (not met) in one call.
        AlertManager.addAlert("00700", "52,53,", "300,100,", afterAdd);
        await(() -> added.get() != null);

        Map<String, Object> monitoring = fetch(1);
        assertEquals(List.of("700"), monitoring.get("codeList"));
        @SuppressWarnings("unchecked") List<AlertItem> pending = (List<AlertItem>) monitoring.get("data");
        assertEquals("53", pending.get(0).getAlerttype());

        Map<String, Object> triggered = fetch(0);
        @SuppressWarnings("unchecked") List<String> days = (List<String>) triggered.get("sections");
        @SuppressWarnings("unchecked") Map<String, List<AlertItem>> byDay = (Map<String, List<AlertItem>>) triggered.get("data");
        assertEquals(1, days.size());
        AlertItem hit = byDay.get(days.get(0)).get(0);
        assertEquals("700", hit.getCode());
        assertEquals("318.600", hit.getTriggerValue());
    }

    /** Job 38: the price alert page (CA 9992) opens on the triggered alerts, read from the alert server. */
    @Test
    public void alertPageListsTheTriggeredAlert() throws Exception {
        AtomicReference<Map<String, Object>> added = new AtomicReference<>();
        AlertManager.addAlert("00005", "52,", "50,", new EditCallback() {
            public void showLoading(boolean show) { }
            public void setData(Map<String, Object> data, List<String> codes) { added.set(data); }
            public void editSuccess() { }
            public void delPasAtPosition(int position) { }
        });
        await(() -> added.get() != null);

        FragmentActivity page = MarketListsTest.open(9992);
        ListView list = page.findViewById(R.id.pinnedHeaderListView1);
        AtomicReference<AlertedListAdapter> shown = new AtomicReference<>();
        await(() -> {
            Adapter a = list.getAdapter();
            if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
            if (a instanceof AlertedListAdapter && ((AlertedListAdapter) a).getSectionCount() > 0) shown.set((AlertedListAdapter) a);
            return shown.get() != null;
        });
        View row = shown.get().getItemView(0, 0, null, list);   // HSBC trades at 62.80, over the 50 asked
        assertEquals("00005", ((TransTextView) row.findViewById(R.id.code)).getText());
        assertEquals("62.800", ((TransTextView) row.findViewById(R.id.alerted_val)).getText());
        // the name comes from the stock-name reply, which the BMP processor hands to the page
        MarketListsTest.await(() -> ((TransTextView) shown.get().getItemView(0, 0, null, list).findViewById(R.id.name)).getText().length() > 0);
        assertEquals("匯豐控股", ((TransTextView) shown.get().getItemView(0, 0, null, list).findViewById(R.id.name)).getText().toString());
    }

    /**
     * Job 37: logged in with HK streaming bought (package 7093), a stock's quote page (CA 1, as the alert list opens it)
     * offers the alert item; the bid typed in its popup is saved on the alert server and listed under monitoring.
     */
    @Test
    public void quoteBarAlertIsSavedAndMonitored() throws Exception {
        StandInServer server = StandInServer.start();
        String[] bought = UnifiedLoginEndpoints.PACKAGES.put(server.data.accountId, new String[]{"7093", "11091"});
        try {
            new FieldMapper(RuntimeEnvironment.getApplication());   // the code tables, which tell streaming codes
            TradeScreensTest.repliesOnMainThread();
            TradeLoginManager.loginParams = new HashMap<>();
            TradeLoginManager.loginParams.put("accountId", server.data.accountId);
            TradeLoginManager.loginParams.put("accountList", "[\"" + server.data.accountId + "-01\"]");
            TradeLoginManager.loginParams.put("accountTypeList", "[\"C\"]");
            TradeScreensTest.login(server);
            TradeLoginManager.loginQuoteServer(TradeLoginManager.loginParams);   // as checkBind does after the trade login
            await(ConfigurationUtils::isHkQuoteTypeSs);
            AppUtils.isDynamicSession = true;

            AppUtils.setSearchCode("00700");
            AlertQuoteFragment page = MarketListsTest.find(MarketListsTest.open(1), AlertQuoteFragment.class);
            await(() -> page.getView() != null && page.getView().findViewWithTag(5).getVisibility() == View.VISIBLE);
            // The streaming push carries the quote page's fields: the bid, one 0.2 step under 318.60
            await(() -> "318.400".equals(((TransTextView) page.getView().findViewById(R.id.bid)).getText()));
            page.getView().findViewWithTag(5).performClick();                        // alert
            View popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            for (int key : new int[]{R.id.keyboard_btn3, R.id.keyboard_btn0, R.id.keyboard_btn0}) popup.findViewById(key).performClick();
            popup.findViewById(R.id.add).performClick();                             // bid 300: 00700 trades at 318.60, not met

            await(() -> NewsPushEndpoints.alerts.values().stream().anyMatch(a -> AppUtils.uid.equals(a.get("uid"))));
            Map<String, Object> monitoring = fetch(1);
            assertEquals(List.of("700"), monitoring.get("codeList"));
            @SuppressWarnings("unchecked") List<AlertItem> pending = (List<AlertItem>) monitoring.get("data");
            assertEquals(Arrays.asList("53", "300.000"), Arrays.asList(pending.get(0).getAlerttype(), pending.get(0).getValue()));
        } finally {
            UnifiedLoginEndpoints.PACKAGES.put(server.data.accountId, bought);   // the stand-in's default account again
            ConfigurationUtils.initConfig();                              // quote types as after a logout
            AppUtils.isDynamicSession = false;
        }
    }

    /** Job 38: the alert page's add popup takes an HK code as the user types it ("700") and saves the alert typed with it. */
    @Test
    public void addPopupTakesATypedHkCode() throws Exception {
        new FieldMapper(RuntimeEnvironment.getApplication());   // the code tables, which tell valid codes
        FragmentActivity page = MarketListsTest.open(9992);
        page.findViewById(R.id.edit).performClick();
        page.findViewById(R.id.add_alert).performClick();
        View popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int key : new int[]{R.id.keyboard_btn7, R.id.keyboard_btn0, R.id.keyboard_btn0, R.id.keyboard_btn_search, R.id.keyboard_btn5, R.id.keyboard_btn0}) {
            popup.findViewById(key).performClick();                               // code 700, next, bid 50
        }
        popup.findViewById(R.id.add).performClick();
        await(() -> NewsPushEndpoints.alerts.values().stream().anyMatch(a -> AppUtils.uid.equals(a.get("uid"))));
        assertEquals(List.of("700"), fetch(1).get("codeList"));
    }

    /** Job 37: a code that names no stock (77777) typed in the add popup is refused with the code message. */
    @Test
    public void addPopupRefusesAnUnknownCodeForTheCode() throws Exception {
        new FieldMapper(RuntimeEnvironment.getApplication());
        FragmentActivity page = MarketListsTest.open(9992);
        page.findViewById(R.id.edit).performClick();
        page.findViewById(R.id.add_alert).performClick();
        View popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < 5; i++) popup.findViewById(R.id.keyboard_btn7).performClick();
        popup.findViewById(R.id.add).performClick();
        assertEquals("Alerts are only available for HK stocks.", ((android.widget.TextView) popup.findViewById(R.id.remark1)).getText().toString());
    }
}
