package app.trade.format;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import com.talrotia.library.storage.struct.QuoteStruct;

import app.request.QuoteStructFormatter;

import app.market.data.BidAskPercent;
import app.market.data.FieldList;
import app.market.data.FieldValue;
import app.market.data.PricePercent;
import app.market.data.SpreadMap;
import app.market.data.TransactionQueue;
import app.market.data.UpDownCount;
import blocktrade.BlockTradeResult;
import blocktrade.FilterCriteria;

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

    /** The registry (config/formatter_*.properties) gives each book and breadth field the formatter of its layout. */
    @Test
    public void registryFormatsBookAndBreadthFieldsByTheirLayout() {
        QuoteStruct q = new QuoteStruct("00700");
        String[][] raw = {{"241", "1500|12|B|1"}, {"318", "100|2000|B|0|10.5"}, {"158", "30|10"}, {"160", "10|3|7|2"}};
        for (String[] r : raw) {
            FieldValue v = new FieldValue(r[0]);
            v.setValue(r[1]);
            FieldList list = new FieldList();
            list.add(v);
            q.getFieldValueMap().put(r[0], list);
        }
        Map<String, Object> m = QuoteStructFormatter.getInstance().formatStruct(null, q).getFieldValueMap();
        assertEquals(" 12", ((SpreadMap) m.get("241")).getStruct(1).getBidNumber());
        assertEquals("10.5", ((SpreadMap) m.get("318")).getStruct(0).getBidPrice());
        assertEquals(0.25, ((BidAskPercent) m.get("158")).getBidPer(), 1e-9);
        assertEquals(Long.valueOf(2), ((UpDownCount) m.get("160")).getNoTrv());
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

    /**
     * Block trades streamed in two batches count once each in the block totals and in the day's volume; the 14:00
     * trade is an afternoon one (the boundary, AppUtils.refreshIntervalMs, is 120000, HHMMSS).
     */
    @Test
    public void streamedBlockTradesAreCountedOnce() {
        BlockTradeParser p = BlockTradeParser.getInstance();
        p.code = "99998";
        FilterCriteria all = new FilterCriteria();
        p.formatList(List.of("99998,10:30:00,1, ,B,20000,100.0"), all, true);
        BlockTradeResult r = (BlockTradeResult) p.formatList(List.of("99998,14:00:00,2, ,A,10000,100.0"), all, true);
        assertEquals(30000L, r.getBlockTrade().getAllVolume());
        assertEquals(30000L, r.getAllVolume());
        assertEquals(100000L * 10000, r.getBlockTrade().getAskPMTurnover());
    }
}
