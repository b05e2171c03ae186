package app.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static app.market2.MarketListsTest.await;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.Welcome;
import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.android.iq.util.VersionChecker;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.basefragments.CommonActivity;
import com.talrotia.library.mq.basefragments.ContentHostFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.login.LoginState;
import app.market2.MarketListsTest;
import notification.NotificationFragment;

import stubs.server.TradeGatewayEndpoints;
import stubs.server.StandInServer;

/**
 * Pages of the stand-in account after the gateway and the quote-server login (the account bought HK real-time quotes,
 * 7092): the real-time order ticket and the trade notices. The gateway and quote-server bodies go out AES-encrypted with
 * the keys the test JVM is given (surefire's argLine), as on a device.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInAccountTest {


    /**
     * From the start, as the user logs in: the trade tab's login dialog (version check, password, one-time password,
     * device bind), after which the app logs in to the quote server and starts the main screen again, logged in.
     */
    public static StandInServer logIn() throws Exception {
        TradeScreensTest.repliesOnMainThread();
        StandInServer server = StandInServer.start();
        Welcome.mainStarted = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.changeMainMenu(6);
        ShadowLooper.idleMainLooper();
        Dialog login = LoginState.loginDialog;
        ((EditText) login.findViewById(R.id.username)).setText(server.data.accountId);
        login.findViewById(R.id.login).performClick();
        await(VersionChecker::isHadCheckVersion);
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) login.findViewById(R.id.password)).setText(server.data.accountPassword);
        login.findViewById(R.id.login).performClick();
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.edit_box) != null);
        Dialog otp = ShadowDialog.getLatestDialog();
        ((EditText) otp.findViewById(R.id.edit_box)).setText(TradeGatewayEndpoints.lastOtp(TradeLoginManager.loginParams.get("sessionId")));
        otp.findViewById(R.id.submit_btn).performClick();
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.start_bind_btn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.start_bind_btn).performClick();
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.bind_result_confirm) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.bind_result_confirm).performClick();
        android.app.Application app = ApplicationProvider.getApplicationContext();
        for (int i = 0; i < 4 && Shadows.shadowOf(app).peekNextStartedActivity() == null; i++) {
            await(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
        }
        Robolectric.buildActivity(MainActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup();
        assertTrue(ConfigurationUtils.isHkQuoteTypeRT() && MainHelper.isLoginOn());
        return server;
    }

    /**
     * Job 43: the real-time HK ticket shows the stock's lot size and last price and takes whole lots only; job 39: the
     * notification centre (CH 99911) lists the account's trade notices, the fills of its holdings, under their day
     * (yyyy-MM-dd), the order placed today under today on the trade notices and the AE page, and the account messages
     * (CH 9993) name the order.
     */
    @Test
    public void realTimeTicketAndTradeNotices() throws Exception {
        StandInServer server = logIn();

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
        // The quote's time as the app formats it (QuoteHelper.formatTime: yyyy-MM-dd HH:mm)
        TransTextView time = ticket.getView().findViewById(R.id.time);
        await(() -> time.getText().length() > 0);
        assertTrue(time.getText().toString(), time.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

        // 150 is no whole number of 100-share lots: refused with a message, no confirmation
        Dialog before = ShadowDialog.getLatestDialog();
        ticket.getView().findViewById(R.id.confirm_button_tv).performClick();
        assertEquals(AppUtils.context.getString(R.string.OrdTicket_invalid_qty), toastText());
        assertTrue(ShadowDialog.getLatestDialog() == before);
        ticket.ticketPresenter.setQuantityEditTextString("100");
        ticket.getView().findViewById(R.id.confirm_button_tv).performClick();
        assertTrue(ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.confirm) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        await(() -> server.data.orders.size() > 0);
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date());

        AppUiHelper.pendingTitle = "Notices";
        CommonActivity centre = Robolectric.buildActivity(CommonActivity.class,
                new Intent(AppUtils.context, CommonActivity.class).putExtra("activity_type", 99911)).setup().get();
        await(() -> MarketListsTest.find(centre, NotificationFragment.class) != null);
        ListView list = MarketListsTest.find(centre, NotificationFragment.class).getView().findViewById(R.id.notification_news);
        await(() -> list.getAdapter().getCount() >= 5);
        List<String> texts = headers(list);
        assertTrue(texts.toString(), texts.contains("Buy 00700 200 @ 312.000: FFL"));
        assertTrue(texts.toString(), texts.contains("Buy 00005 800 @ 63.450: FFL"));
        assertTrue(texts.toString(), texts.contains(today));
        ((androidx.viewpager.widget.ViewPager) centre.findViewById(R.id.viewpage)).setCurrentItem(1);
        ListView ae = MarketListsTest.find(centre, notification.NotificationNewsFragment.class).getView().findViewById(R.id.notification_news);
        await(() -> ae.getAdapter().getCount() >= 5);
        assertTrue(headers(ae).toString(), headers(ae).contains(today));

        AppUiHelper.pendingTitle = "Messages";
        CommonActivity messages = Robolectric.buildActivity(CommonActivity.class,
                new Intent(AppUtils.context, CommonActivity.class).putExtra("activity_type", 9993)).setup().get();
        ListView rows = messages.findViewById(R.id.notification_news);
        await(() -> rows.getAdapter().getCount() >= 2);
        assertEquals("Order Buy 100 00700 @ 300.000 REG", headers(rows).get(0));
    }

    /** The texts of the rows' header views (day headers are TransTextViews, the notices TextViews). */
    private static List<String> headers(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View header = list.getAdapter().getView(i, null, list).findViewById(R.id.header);
            if (header != null) texts.add(header instanceof TransTextView ? ((TransTextView) header).getText() : ((TextView) header).getText().toString());
        }
        return texts;
    }

    /** The message of the last toast (TalrotiaCustomToast: an icon, then the text). */
    private static String toastText() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) ((android.view.ViewGroup) toast.getView()).getChildAt(1)).getText().toString();
    }
}
