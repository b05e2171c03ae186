package tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import androidx.test.core.app.ApplicationProvider;

import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.LoginSessionManager;
import com.talrotia.library.external.BaseLibFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.chart2.ConnectionUtils;
import app.model.RefreshItem;
import stubs.server.StandInServer;

/** Streaming feed: a quote subscribed on the TCP connection is pushed to the page on screen. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionControllerTest {

    @Test
    public void subscribedQuoteIsPushedToThePage() throws Exception {
        StandInServer.start();
        AppUtils.context = ApplicationProvider.getApplicationContext();
        AppUtils.resources = AppUtils.context.getResources();
        final List<RefreshItem> pushed = new ArrayList<RefreshItem>();
        // Pushes are expected at the static AppUtils.mainFragment, so a recorder is put in its
        // place before the connection starts.
        AppUtils.mainFragment = new BaseLibFragment() {
            @Override
            public void _refresh(List<RefreshItem> items) {
                pushed.addAll(items);
            }

            @Override
            public void _refreshUI(Message msg) {
            }
        };
        // The address and port are set before initController and buildTcpConnection, which connect
        // to them.
        LoginSessionManager.setSsip(StandInServer.ADDRESS);
        LoginSessionManager.setSsport("9100");
        ConnectionUtils.initController();
        assertTrue(ConnectionUtils.buildTcpConnection(0));

        // Subscribes 00700 for field 34, the field the final check reads as the price 318.6.
        ConnectionUtils.sendAddQuoteCommand("1", Arrays.asList("00700"), Arrays.asList("34"), "1", 0);
        long end = System.currentTimeMillis() + 30_000;
        while (pushed.isEmpty() && System.currentTimeMillis() < end) {
            // Each pass runs up to 100 ms of looper time so posted refreshes are delivered, for up
            // to 30 seconds in all.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }

        // If nothing arrived before the deadline, get(0) throws and the test fails.
        QuoteStruct quote = ((QuoteQueue) pushed.get(0)).getQueue().get(0);
        assertEquals("00700", quote.getCode());
        assertEquals(318.6, (Double) quote.getFieldValueMap().get("34"), 0.0001);
    }
}
