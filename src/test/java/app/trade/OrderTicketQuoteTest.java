package app.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static app.market2.MarketListsTest.await;

import android.content.Intent;
import android.os.Bundle;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.Welcome;
import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.mq.basefragments.CommonActivity;
import com.talrotia.library.mq.basefragments.ContentHostFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import stubs.server.StandInServer;

/**
 * Job 43 with the real-time quote package (7092) the stand-in account bought: after the gateway and the quote-server
 * login, the HK ticket takes the stock's lot size and last price from the UMS quote and refuses a quantity that is not
 * a whole number of lots.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(instrumentedPackages = "app.chart2", shadows = TradeScreensTest.PlainGatewayBody.class) // LOCAL-ONLY
public class OrderTicketQuoteTest {

    @Test
    public void realTimeTicketTakesTheLotSizeFromTheQuote() throws Exception {
        TradeScreensTest.repliesOnMainThread();
        StandInServer server = StandInServer.start();
        Welcome.mainStarted = true;
        Robolectric.buildActivity(MainActivity.class).setup();
        TradeLoginManager.loginParams = new HashMap<>();
        TradeLoginManager.loginParams.put("accountId", server.data.accountId);
        TradeLoginManager.loginParams.put("accountTypeList", "[\"C\"]");
        TradeLoginManager.loginParams.put("accountList", "[\"" + server.data.accountId + "-01\"]");
        TradeScreensTest.login(server);
        // the step the app takes once the device is bound: the quote-server login with the account's packages
        TradeLoginManager.loginQuoteServer(TradeLoginManager.loginParams);
        await(ConfigurationUtils::isHkQuoteTypeRT);
        assertTrue(ConfigurationUtils.isHkQuoteTypeRT());

        // the quote page's buy button (QuoteHelper.openNewOrderWindow) with 150 shares typed
        Bundle order = new Bundle();
        order.putString("STOCK_CODE", "00700");
        order.putString("BID_ASK", "B");
        order.putDouble("PRICE", 300);
        order.putInt("QTY", 150);
        order.putInt("SRC", 2001);
        AppUiHelper.lastNotificationBundle = order;
        AppUiHelper.pendingTitle = "Trade";
        CommonActivity page = Robolectric.buildActivity(CommonActivity.class,
                new Intent(AppUtils.context, CommonActivity.class).putExtra("activity_type", 2011)).setup().get();
        ContentHostFragment host = (ContentHostFragment) page.getSupportFragmentManager().findFragmentById(R.id.news_content);
        PlaceOrderFragment ticket = ((TradeOrderFragment) host.childFM).firstPage;
        TransTextView nominal = ticket.getView().findViewById(R.id.nominal);
        await(() -> ticket.stockInfo.getLotSize() > 0 && nominal.getText().length() > 0);
        assertEquals(server.data.stocks.get("00700").lot, ticket.stockInfo.getLotSize());
        assertEquals("318.600", nominal.getText());

        // 150 is no whole number of 100-share lots: refused with a message, no confirmation
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        ticket.getView().findViewById(R.id.confirm_button_tv).performClick();
        assertEquals(AppUtils.context.getString(R.string.OrdTicket_invalid_qty), toastText());
        assertTrue(ShadowDialog.getLatestDialog() == before);
        ticket.ticketPresenter.setQuantityEditTextString("100");
        ticket.getView().findViewById(R.id.confirm_button_tv).performClick();
        assertTrue(ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.confirm) != null);
    }

    /** The message of the last toast (TalrotiaCustomToast: an icon, then the text). */
    private static String toastText() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((android.widget.TextView) ((android.view.ViewGroup) toast.getView()).getChildAt(1)).getText().toString();
    }
}
