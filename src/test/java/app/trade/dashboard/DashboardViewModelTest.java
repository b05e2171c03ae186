package app.trade.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talrotia.android.iq.trade.api.response.PortfolioHoldingResponse;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import trade.response.ResponseHandler;

/** Job 41: the dashboard's HK holdings take the live nominal from the quote feed and re-value on-hand stock. */
@RunWith(RobolectricTestRunner.class)
public class DashboardViewModelTest {

    @Test
    public void quotedHoldingIsRevaluedOthersKeepTheGatewayValue() {
        PortfolioHoldingResponse holdings = new ResponseHandler<>(PortfolioHoldingResponse.class).parse(
                "{\"returnCode\":\"RTN00000\",\"totalRecord\":2,\"portfolioHoldingList\":["
                        + "{\"stockCode\":\"00700\",\"prdCode\":\"HK-HKD\",\"stockOnHand\":\"200\",\"lastClosingPrice\":\"318.6\",\"marketValue\":\"63720.00\",\"recordIndex\":0},"
                        + "{\"stockCode\":\"00005\",\"prdCode\":\"HK-HKD\",\"stockOnHand\":\"800\",\"lastClosingPrice\":\"62.8\",\"marketValue\":\"50240.00\",\"recordIndex\":1}]}");
        QuoteStruct tencent = new QuoteStruct("700");
        Map<String, Object> fields = new HashMap<>();
        fields.put("34", 320.0);
        tencent.setFieldValueMap(fields);
        QuoteQueue queue = new QuoteQueue();
        queue.addStruct(tencent);

        AtomicReference<PortfolioHoldingResponse> combined = new AtomicReference<>();
        DashboardViewModel.combinePortfolioAndQuoteData(queue, holdings, combined::set, "HK");

        PortfolioHoldingResponse.PortfolioHoldingEntry first = combined.get().getPortfolioHoldingEntryList().get(0);
        PortfolioHoldingResponse.PortfolioHoldingEntry second = combined.get().getPortfolioHoldingEntryList().get(1);
        assertEquals("320.0", first.getNominal());
        assertEquals("64000.0", first.getMktValue());
        // No quote for 00005: no live value is set, the gateway's market value stays what is shown.
        assertNull(second.getMktValue());
        assertEquals("50240.00", second.getMarketValue());
    }
}
