/*
 * Checks two UsQuoteUtils helpers. getFilters turns an extra term into a sort-request filter
 * string. setReturnCodeData fills a QuoteData from a map keyed by field numbers: field 451 holds
 * the exchange and field 34 the price.
 */
package app.market2;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.model.QuoteData;

/** US lists (job 22): the exchange filter of the sort requests and the trading status taken per exchange. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UsQuoteUtilsTest {

    @Test
    public void filtersAddTheirTermsToTheExchangeList() {
        // The given term is appended after the six exchange terms, all joined by | and wrapped in
        // a single pair of parentheses.
        assertEquals("(451=NYSE|451=NASDAQ|451=ARCA|451=NYSE-M|451=BZX|451=IEX|36>0)", UsQuoteUtils.getFilters("36>0"));
    }

    @Test
    public void nasdaqStocksTakeTheirStatusFromField470OthersFrom471() {
        Map<String, Object> map = new HashMap<>();
        map.put("451", "NASDAQ");
        map.put("470", "H");
        map.put("471", "S");
        QuoteData nasdaq = new QuoteData();
        UsQuoteUtils.setReturnCodeData("US.AAPL", nasdaq, map);
        // The same map is reused with only 451 changed, so 470 and 471 are both still present and
        // the exchange alone decides which one is read.
        map.put("451", "NYSE");
        QuoteData nyse = new QuoteData();
        UsQuoteUtils.setReturnCodeData("US.IBM", nyse, map);
        assertEquals("H", nasdaq.getFin_status());
        assertEquals("S", nyse.getFin_status());
        // The code passed in is stored on the QuoteData as given.
        assertEquals("US.IBM", nyse.getCode());
    }

    @Test
    public void usPriceWithOnlyZerosPastTheThirdDecimalKeepsThree() {
        Map<String, Object> map = new HashMap<>();
        // Four decimals in field 34 come out as three: 0.5000 becomes 0.500, so the zeros up to
        // the third place stay.
        map.put("34", "0.5000");
        QuoteData stock = new QuoteData();
        UsQuoteUtils.setReturnCodeData("US.AAPL", stock, map);
        assertEquals("0.500", stock.getNominal());
    }
}
