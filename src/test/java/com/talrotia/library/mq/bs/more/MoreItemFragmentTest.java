package com.talrotia.library.mq.bs.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.Welcome;
import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.basefragments.CommonActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

import account.LoginPrefs;
import app.login.LoginState;
import app.market2.MarketListsTest;
import app.trade.StandInAccountTest;
import stubs.server.StandInServer;
import web.view.BrokerWebActivity;

/** Jobs 3, 10, 51, 53, 54, 56: the Me tab and the brokerage-service lists (MoreItemFragment) opening their pages. */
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

    /** A finger's tap: press, then release. */
    private static void tap(android.view.View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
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

    /**
     * Job 10, on a device with an enrolled finger, after the trade tab's login: Me, My account (CA 10133), a finger's
     * tap (press and release) on the device-bind switch asks once; on the fingerprint login switch it shows the
     * prompt; its Cancel leaves the switch off, its success turns it on (the gateway gives the fingerprint token). After a logout the trade tab's login dialog, for the bound account, shows the
     * prompt by itself and its success logs in.
     */
    @Test
    public void fingerprintLoginSwitchesOnThenLogsIn() throws Exception {
        StandInAccountTest.logIn();
        Application app = ApplicationProvider.getApplicationContext();
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        MainActivity main = (MainActivity) AppUtils.mainActivity;
        main.changeMainMenu(1000);
        ShadowLooper.idleMainLooper();
        ListView me = list(main);
        CommonActivity account = Robolectric.buildActivity(CommonActivity.class, click(main, me, 2)).setup().get();
        int shown = ShadowDialog.getShownDialogs().size();
        tap(list(account).getChildAt(1).findViewById(R.id.more_list_item_switch));   // Bind device: one question
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        ShadowDialog.getLatestDialog().dismiss();
        Switch finger = list(account).getChildAt(2).findViewById(R.id.more_list_item_switch);
        assertTrue(finger.isEnabled() && !finger.isChecked());

        tap(finger);
        BiometricPrompt prompt = ShadowBiometricPrompt.getCurrentPrompt();
        assertEquals(main.getString(R.string.fingerprint_title), prompt.getTitle());
        Object cancel = ReflectionHelpers.getField(prompt, "mNegativeButtonInfo");    // the prompt's Cancel
        ((DialogInterface.OnClickListener) ReflectionHelpers.getField(cancel, "listener")).onClick(null, DialogInterface.BUTTON_NEGATIVE);
        ShadowLooper.idleMainLooper();
        assertTrue(!finger.isChecked());

        tap(finger);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        MarketListsTest.await(finger::isChecked);
        assertTrue(finger.isChecked());
        assertEquals(main.getString(R.string.fingerprint_result_success), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.info)).getText().toString());

        // log out (last row); the trade tab's login dialog checks the device binding and shows the prompt
        click(main, me, me.getAdapter().getCount() - 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        MarketListsTest.await(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
        MainActivity loggedOut = Robolectric.buildActivity(MainActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(!MainHelper.isLoginOn());
        loggedOut.changeMainMenu(6);
        MarketListsTest.await(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        MarketListsTest.await(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
        Robolectric.buildActivity(MainActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup();
        assertTrue(MainHelper.isLoginOn());
    }

    /** Job 10: My account (CA 10133), the bind (or unbind) question's dialog shows its title. */
    @Test
    public void bindDeviceQuestionShowsItsTitle() {
        logIn();
        FragmentActivity account = MarketListsTest.open(10133);
        int expected = LoginPrefs.isBinded() ? R.string.confirm_unbind_title : R.string.confirm_bind_title;
        tap(list(account).getChildAt(1).findViewById(R.id.more_list_item_switch));
        TransTextView title = ShadowDialog.getLatestDialog().findViewById(R.id.title);
        assertEquals(account.getString(expected), title.getText());
        assertEquals(android.view.View.VISIBLE, title.getVisibility());
        ShadowDialog.getLatestDialog().dismiss();
    }
}
