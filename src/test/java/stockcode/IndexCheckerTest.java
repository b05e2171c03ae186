/*
 * Checks IndexChecker's static classification of code strings into security types, its
 * trading-hours key for an index, and its grouping of HHMM minute strings into bars. The test
 * application is a plain android.app.Application, so the app's own startup does not run.
 */
package stockcode;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IndexCheckerTest {

    @Test
    public void codesAreClassifiedByMarket() {
        assertEquals(IndexChecker.TYPE_INDEX, IndexChecker.getSecurityType("HSIS.HSI"));
        assertEquals(IndexChecker.TYPE_INDEX, IndexChecker.getSecurityType("SH.000001"));
        assertEquals(IndexChecker.TYPE_A_SHARE, IndexChecker.getSecurityType("SH.600519"));
        assertEquals(IndexChecker.TYPE_FUTURE, IndexChecker.getSecurityType("HSI.2612"));
        assertEquals(IndexChecker.TYPE_US, IndexChecker.getSecurityType("US.AAPL"));
        assertEquals(IndexChecker.TYPE_HK_STOCK, IndexChecker.getSecurityType("00700"));
        // An index code maps to the trading-hours key "SSCC.DEFAULT".
        assertEquals("SSCC.DEFAULT", IndexChecker.getTradingKey("SH.000001", IndexChecker.TYPE_INDEX));
    }

    @Test
    public void minutesGroupIntoTheBarThatEndsAtOrAfterThem() {
        // US codes have no trading-hours entry, so bars count from the hour.
        assertEquals("1015", IndexChecker.groupMin("US.AAPL", IndexChecker.TYPE_US, 15, "1000"));
        // With 15-minute bars from the hour, 1007 lies in the 1000 to 1015 bar and becomes 1015;
        // 1015 ends its own bar, and 1016 moves on to 1030.
        assertEquals("1015", IndexChecker.groupMin("US.AAPL", IndexChecker.TYPE_US, 15, "1007"));
        assertEquals("1015", IndexChecker.groupMin("US.AAPL", IndexChecker.TYPE_US, 15, "1015"));
        assertEquals("1030", IndexChecker.groupMin("US.AAPL", IndexChecker.TYPE_US, 15, "1016"));
        // A time that is not a number comes back unchanged rather than throwing.
        assertEquals("bad", IndexChecker.groupMin("US.AAPL", IndexChecker.TYPE_US, 15, "bad"));
    }
}
