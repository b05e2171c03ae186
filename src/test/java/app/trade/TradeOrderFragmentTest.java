package app.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static app.market2.MarketListsTest.await;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.mq.basefragments.CommonActivity;
import com.talrotia.library.mq.quote.cnapp.AlertQuoteFragment;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import app.market2.MarketListsTest;
import stubs.server.StandInServer;

/** The order page (CA 2011) after a login through the trade tab's dialog (StandInAccountTest.logIn). */
@RunWith(RobolectricTestRunner.class)
public class TradeOrderFragmentTest {

    /** Buy on SH.600519's stock page opens the order page on the A-share ticket, which places the order; job 43: the US ticket's quote time. */
    @Test
    public void buyOnAnAShareOpensTheAShareTicket() throws Exception {
        StandInServer server = StandInAccountTest.logIn();
        QuoteHelper.InitQuoteData(List.of("SH.600519"), "SH.600519");                      // as a watchlist row opens it
        MarketListsTest.find(MarketListsTest.open(1), AlertQuoteFragment.class).getView()
                .findViewById(R.id.bottom_menu).findViewWithTag(20).performClick();        // buy
        Intent next = Shadows.shadowOf(AppUtils.mainActivity).getNextStartedActivity();
        View v = MarketListsTest.find(Robolectric.buildActivity(CommonActivity.class, next).setup().get(), AShareOrderTicket.class).getView();
        assertEquals("SH 600519", ((EditText) v.findViewById(R.id.serch_code)).getText().toString());
        await(() -> ((EditText) v.findViewById(R.id.EditTextPrice)).getText().length() > 0);
        // job 44: the ticket shows the stand-in's open and best bid and ask
        assertEquals("1701.50 1687.99 1688.01", ((TransTextView) v.findViewById(R.id.open)).getText() + " "
                + ((TransTextView) v.findViewById(R.id.bid_price)).getText() + " " + ((TransTextView) v.findViewById(R.id.ask_price)).getText());
        ((EditText) v.findViewById(R.id.EditTextQty)).setText("100");
        v.findViewById(R.id.bidButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        await(() -> !server.data.orders.isEmpty());
        // the stand-in takes it from its data: one lot at the last price the ticket filled in, 1688.00
        Map<String, String> o = server.data.orders.get(0);
        assertEquals("600519 SH-A 100 1688.000", o.get("stockCode") + " " + o.get("market") + " " + o.get("orderQty") + " " + o.get("orderPrice"));
        // Job 43: Buy on US.AAPL opens the US ticket, whose quote time line shows the US session and the quote's time.
        QuoteHelper.openNewOrderWindow("B", 0, "US.AAPL");
        next = Shadows.shadowOf(AppUtils.mainActivity).getNextStartedActivity();
        TradeOrderFragment page = MarketListsTest.find(Robolectric.buildActivity(CommonActivity.class, next).setup().get(), TradeOrderFragment.class);
        TransTextView time = page.secondPage.getView().findViewById(R.id.time);
        await(() -> time.getText().length() > 0);
        assertTrue(time.getText(), time.getText().matches(".+ \\d\\d-\\d\\d \\d\\d:\\d\\d.*"));
    }
}
