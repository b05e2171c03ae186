/*
 * Feeds QuoteDataHandler.handleData a reply as a Vector of text rows: a header row, a row of field
 * ids, then one comma-separated row per quote. Columns pair with the ids in order, the first
 * column being the code. The assertions show values typed by field id (text, Double, Long), an id
 * the catalogue lacks left out, and a row with fewer columns than ids dropped.
 */
package parser;

import static org.junit.Assert.assertEquals;

import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;
import java.util.Vector;

/** The text quote reply (JOBS §4) becomes typed values by the field catalogue; a broken row is dropped. */
@RunWith(RobolectricTestRunner.class)
public class QuoteDataHandlerTest {

    @Test
    public void rowsBecomeTypedQuotesAndShortRowsAreDropped() {
        Vector<String> reply = new Vector<String>(Arrays.asList(
                "1,1,1", "1,4,34,37,999", "00700,TENCENT,318.6,15800000,x", "00005,HSBC"));
        QuoteQueue queue = new QuoteDataHandler().handleData(reply);

        assertEquals(1, queue.size());
        QuoteStruct quote = queue.getQueue().get(0);
        assertEquals("00700", quote.getCode());
        Map<String, Object> values = quote.getFieldValueMap();
        assertEquals("TENCENT", values.get("4"));
        assertEquals(318.6, (Double) values.get("34"), 0.0001);
        assertEquals(15800000L, values.get("37"));
        // a field the catalogue does not know is not kept
        assertEquals(false, values.containsKey("999"));
    }

    @Test
    public void rowEndingInCommaAndSpaceIsKept() {
        // The last column is a single space after the comma, yet the row counts as complete and
        // gives one quote with field 4 set.
        Vector<String> reply = new Vector<String>(Arrays.asList("1,1,1", "1,4", "00700,TENCENT, "));
        QuoteQueue queue = new QuoteDataHandler().handleData(reply);

        assertEquals(1, queue.size());
        assertEquals("TENCENT", queue.getQueue().get(0).getFieldValueMap().get("4"));
    }
}
