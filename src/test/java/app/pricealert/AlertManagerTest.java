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
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.alert.AlertItem;
import app.market2.MarketListsTest;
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
        long end = System.currentTimeMillis() + 10_000;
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
    }
}
