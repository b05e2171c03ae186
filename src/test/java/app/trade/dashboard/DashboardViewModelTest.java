package app.trade.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.android.iq.MainActivity;

import com.talrotia.android.iq.trade.api.response.PortfolioHoldingResponse;
import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import app.market2.MarketListsTest;
import app.trade.StandInAccountTest;
import stubs.server.StandInServer;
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

    /**
     * Job 41: logged in from the start, the trade tab's HK holdings card shows each row's price (the quote of the holding,
     * asked of the HK quote host) and its market value; no "Network error" toast comes on the way. A US holding (3 MSFT)
     * takes its quote too.
     */
    @Test
    public void holdingsCardRowsShowTheirPriceAndValue() throws Exception {
        StandInServer.start().data.holdings.put("MSFT", 3L);
        StandInAccountTest.logIn();
        TradeLoginManager.loginEnabled = false; // figures shown, not masked
        ((MainActivity) AppUtils.mainActivity).changeMainMenu(6);
        try {
            MarketListsTest.await(() -> "318.600".equals(rowText(R.id.account_card_hkd, "00700", R.id.nominal_tv))
                    && "1,245.30".equals(rowText(R.id.account_card_usd, "MSFT", R.id.market_value_tv)));
        } finally {
            StandInServer.start().data.holdings.remove("MSFT");   // the stand-in is shared by every test of the run
        }
        for (Toast toast : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            String text = ((TextView) ((ViewGroup) toast.getView()).getChildAt(1)).getText().toString();
            assertFalse(text, text.startsWith(AppUtils.context.getString(R.string.com_talrotia_net_error)));
        }
        assertEquals("318.600", rowText(R.id.account_card_hkd, "00700", R.id.nominal_tv));
        assertEquals("63,720.00", rowText(R.id.account_card_hkd, "00700", R.id.market_value_tv));
        assertEquals("1,245.30", rowText(R.id.account_card_usd, "MSFT", R.id.market_value_tv));
        // Each account card is titled with its market
        assertEquals(Arrays.asList("HK stocks", "US stocks", "Funds"), IntStream.of(R.id.account_card_hkd, R.id.account_card_usd, R.id.account_card_fund)
                .mapToObj(id -> ((TextView) AppUtils.mainActivity.findViewById(id).findViewById(R.id.account_card_title_tv)).getText().toString()).collect(Collectors.toList()));
        // a gain keeps its sign once formatted
        assertEquals("+800.00", ((TextView) AppUtils.mainActivity.findViewById(R.id.account_card_hkd)
                .findViewById(R.id.account_card_today_profit_loss_ctv)).getText().toString());
    }

    /** The text of view id in the holdings card's (cardId's) row of a stock ("" until that row is shown). */
    private static String rowText(int cardId, String stockCode, int id) {
        View card = AppUtils.mainActivity.findViewById(cardId);
        RecyclerView rows = card == null ? null : card.findViewById(R.id.details_recycler_view);
        for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
            TextView code = rows.getChildAt(i).findViewById(R.id.stock_code_tv);
            if (code != null && stockCode.equals(code.getText().toString())) return ((TextView) rows.getChildAt(i).findViewById(id)).getText().toString();
        }
        return "";
    }
}
