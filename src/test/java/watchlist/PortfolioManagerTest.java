package watchlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicInteger;

import app.model.QuoteData;
import stubs.server.StandInServer;

/** Job 34: the personal portfolio tracker keeps holdings (shares, average cost, fee, date) at the portfolio servlet. */
@RunWith(RobolectricTestRunner.class)
public class PortfolioManagerTest {

    private static int await(AtomicInteger result) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (result.get() == Integer.MIN_VALUE && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return result.get();
    }

    @Test
    public void addedHoldingComesBackWhenThePortfolioIsSynced() throws Exception {
        StandInServer.start();
        AtomicInteger added = new AtomicInteger(Integer.MIN_VALUE);
        PortfolioManager.add2Porfolio(2, "941", "500", "70.5", "30", "20261201", added::set);
        assertEquals(0, await(added));

        AtomicInteger synced = new AtomicInteger(Integer.MIN_VALUE);
        PortfolioManager.getSyncPorfolio(2, synced::set);
        assertEquals(0, await(synced));
        assertTrue(PortfolioManager.getPorCodes(2).contains("941"));
        QuoteData holding = (QuoteData) PortfolioManager.getPorMap(2).get("941");
        assertEquals("500", holding.getShrHld());
        assertEquals("70.5", holding.getPriceAvg());
        assertEquals("20261201", holding.getDate());
    }

    @Test
    public void aCodeAlreadyHeldOrANegativeShareCountIsRefused() throws Exception {
        StandInServer.start();
        AtomicInteger first = new AtomicInteger(Integer.MIN_VALUE);
        PortfolioManager.add2Porfolio(4, "5", "400", "62", "0", "20261201", first::set);
        assertEquals(0, await(first));

        AtomicInteger again = new AtomicInteger(Integer.MIN_VALUE);
        PortfolioManager.add2Porfolio(4, "5", "100", "60", "0", "20261202", again::set);
        assertEquals(-1, await(again));

        AtomicInteger negative = new AtomicInteger(Integer.MIN_VALUE);
        PortfolioManager.add2Porfolio(4, "700", "-100", "300", "0", "20261202", negative::set);
        assertEquals(-1, await(negative));
    }
}
