package com.talrotia.library.mq.bs.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.Welcome;
import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.external.utils.MainHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;

import app.login.LoginState;
import app.market2.MarketListsTest;
import stubs.server.StandInServer;
import web.view.BrokerWebActivity;

/** Jobs 3, 51, 53, 54, 56: the Me tab and the brokerage-service lists (MoreItemFragment) opening their pages. */
@RunWith(RobolectricTestRunner.class)
public class MoreItemFragmentTest {

    @Before
    public void start() {
        StandInServer.start();
        Welcome.mainStarted = true;
        AppUtils.isDynamicSession = false;
    }

    /** The state a finished login leaves (as TradeScreensTest sets it): the stand-in's account, session on. */
    private static void logIn() {
        String account = StandInServer.start().data.accountId;
        TradeLoginManager.loginParams = new HashMap<>();
        TradeLoginManager.loginParams.put("sessionId", "S-none");
        TradeLoginManager.loginParams.put("accountId", account);
        MainHelper.setAccountId(account);
        MainHelper.handleMainExtra(new Intent().putExtra("loginState", true));
    }

    private static ListView list(FragmentActivity a) {
        return MarketListsTest.find(a, MoreItemFragment.class).getView().findViewById(R.id.more_list);
    }

    private static Intent click(Activity a, ListView list, int row) {
        while (Shadows.shadowOf(a).getNextStartedActivity() != null) ;
        list.performItemClick(null, row, 0);
        ShadowLooper.idleMainLooper();
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    private static String loaded(FragmentActivity page) throws InterruptedException {
        MoreWebFragment web = MarketListsTest.find(page, MoreWebFragment.class);
        MarketListsTest.await(() -> Shadows.shadowOf(web.webView).getLastLoadedUrl() != null);
        return Shadows.shadowOf(web.webView).getLastLoadedUrl();
    }

    @Test
    public void meListLoggedOutOffersLoginAndOpensNotificationCentre() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppUtils.mainActivity = activity;

        MoreItemFragment fragment = MoreItemFragment.newInstance(1013);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();

        ListView list = fragment.getView().findViewById(R.id.more_list);
        // Delayed quotes (no streaming package): messages, settings, my account, about, login.
        assertEquals(5, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0);
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(99911, next.getIntExtra("activity_type", -1));
    }

    /** Job 51: cash in/out (CA 1006) asks for a login first and keeps the row; logged in, the row opens the deposit form; stock in/out (CA 1008) lists its two pages. */
    @Test
    public void cashInOutNeedsLoginThenOpensTheDepositForm() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        FragmentActivity cash = MarketListsTest.open(1006);
        ListView rows = list(cash);
        assertEquals(4, rows.getAdapter().getCount());
        click(cash, rows, 0);
        assertTrue(LoginState.loginDialog.isShowing());
        assertEquals(100691, AppUiHelper.notificationTargetId);

        logIn();
        assertEquals(100691, click(cash, rows, 0).getIntExtra("activity_type", -1));
        assertTrue(loaded(MarketListsTest.open(100691)).startsWith("https://app.brokerage.example/deposit?"));
        // Stock in/out (CA 1008): deposit and withdrawal, each row opening its page.
        FragmentActivity stock = MarketListsTest.open(1008);
        ListView stockRows = list(stock);
        assertEquals(2, stockRows.getAdapter().getCount());
        assertEquals(100852, click(stock, stockRows, 1).getIntExtra("activity_type", -1));
    }

    /** Job 53: fees (CA 10025): the statements row opens the statement page for the logged-in account. */
    @Test
    public void feesOpenTheStatementPage() throws Exception {
        logIn();
        FragmentActivity fees = MarketListsTest.open(10025);
        assertEquals(100253, click(fees, list(fees), 2).getIntExtra("activity_type", -1));
        assertTrue(loaded(MarketListsTest.open(100253)).startsWith("https://app.brokerage.example/statement?"));
    }

    /** Job 54: Me tab, login row, "open account" in the login dialog opens the account-opening page. */
    @Test
    public void openAccountFromTheLoginDialog() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.changeMainMenu(1000);
        ShadowLooper.idleMainLooper();
        ListView me = list(main);
        click(main, me, me.getAdapter().getCount() - 1);   // "Log in"
        LoginState.loginDialog.findViewById(R.id.open_account).performClick();

        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        BrokerWebActivity page = Robolectric.buildActivity(BrokerWebActivity.class, next).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.frame_layout)).getChildAt(0);
        assertTrue(Shadows.shadowOf(web).getLastLoadedUrl().startsWith("https://bs.example/_mobile/VendorAccountOpen.aspx?token=0-"));
    }

    /** Job 56: customer service (CA 1017): live chat on the URL the BS server gives, complaint email, hotline dial. */
    @Test
    public void customerServiceChatsMailsAndDials() throws Exception {
        FragmentActivity service = MarketListsTest.open(1017);
        ListView rows = list(service);
        assertEquals(1020, click(service, rows, 0).getIntExtra("activity_type", -1));
        Intent mail = click(service, rows, 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:complaints@bs.example", mail.getDataString());
        click(service, rows, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        Intent dial = Shadows.shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+85212345678", dial.getDataString());

        String chat = loaded(MarketListsTest.open(1020));
        assertTrue(chat, chat.startsWith("http://bs.example/_mobile/LiveChat.aspx?lang=" + MoreWebFragment.getLang()));
    }
}
