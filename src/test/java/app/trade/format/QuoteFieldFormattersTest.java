package app.trade.format;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.market.data.PricePercent;
import app.market.data.SpreadMap;
import app.market.data.TransactionQueue;
import app.market.data.UpDownCount;

/** The quote-field formatters of QuoteStructFormatter's registry, on the field layouts the readers expect. */
public class QuoteFieldFormattersTest {

    @Test
    public void marketBreadthFieldsCountUpsDownsAndUntraded() {
        UpDownCount ud = (UpDownCount) PriceUDFormatter.getInstance().formatString("10|3|7");
        assertEquals(Long.valueOf(10), ud.getUp());
        assertEquals(Long.valueOf(7), ud.getDown());
        UpDownCount adui = (UpDownCount) SummaryFormatter.getInstance().formatString("10|3|7|2");
        assertEquals(Long.valueOf(2), adui.getNoTrv());
    }

    @Test
    public void buySellSplitGivesEachSideItsShare() {
        // ask AM | bid AM | ask PM | bid PM
        PricePercent p = (PricePercent) TransFormatter.getInstance().formatString("100|300|0|0");
        assertEquals(0.75, p.getBidPer(), 1e-9);
        assertEquals(1.0, p.getBidAMPer(), 1e-9);
    }

    @Test
    public void orderBookLevelsSplitVolumeAndOrderCount() {
        BidAskQtyFormatter f = BidAskQtyFormatter.getInstance();
        f.type = "318";
        SpreadMap map = (SpreadMap) f.formatString("1500012|B|1#2000005|A|2");
        assertEquals("1500", map.getStruct(1).getBidVolume());
        assertEquals("012", map.getStruct(1).getBidNumber());
        assertEquals("2000", map.getStruct(2).getAskVolume());
    }

    @Test
    public void replayedTransactionsAreDroppedAndUnnumberedOnesQueued() {
        TransQueueFormatter f = TransQueueFormatter.getInstance();
        f.code = "99999";
        f.type = "82S1";
        TransactionQueue q = (TransactionQueue) f.formatString("10.5|1000|X|B|09:30:01|7");
        assertEquals(1, q.getTransQueueStruct().size());
        // The same numbered row again is a replay.
        f.formatString("10.5|1000|X|B|09:30:01|7");
        assertEquals(1, q.getTransQueueStruct().size());
        // A five-field row has no number to compare and is added.
        f.formatString("10.6|500|X|A|09:30:02");
        assertEquals(2, q.getTransQueueStruct().size());
    }
}
