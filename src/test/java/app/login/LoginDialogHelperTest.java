package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.Welcome;
import com.talrotia.android.iq.loginutil.FADialog;
import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.android.iq.util.VersionChecker;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.external.utils.MainHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;

import account.ChangePasswordDialog;
import account.LoginPrefs;
import app.trade.TradeScreensTest;
import stubs.server.TradeGatewayEndpoints;
import stubs.server.StandInServer;

import static app.market2.MarketListsTest.await;

/** Job 8: the login dialog; a login is refused until the gateway version check has run (JOBS §6). */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogHelperTest {

    @Test
    public void loginWaitsForTheVersionCheck() {
        AppUtils.context = ApplicationProvider.getApplicationContext();
        AppUtils.resources = AppUtils.context.getResources();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.Theme_Classic);
        AppUtils.mainActivity = activity;
        AppUtils.mainActivity = activity;
        AppUtils.isDynamicSession = false;

        LoginDialogHelper.show(activity);
        Dialog login = LoginState.loginDialog;
        assertTrue(login.isShowing());
        EditText user = login.findViewById(R.id.username);
        EditText password = login.findViewById(R.id.password);
        user.setText("80001234");
        password.setText("pass1234");

        if (!VersionChecker.isHadCheckVersion()) {
            login.findViewById(R.id.login).performClick();
            ShadowLooper.idleMainLooper();
            // The login did not start: inputs stay enabled, the password is cleared and a message explains why.
            assertTrue(user.isEnabled());
            assertEquals("", password.getText().toString());
            assertNotSame(login, ShadowDialog.getLatestDialog());
        }
    }

    /** Job 8: when the OTP reply lists no other contacts, tapping the other-contact resend leaves the OTP dialog open. */
    @Test
    public void otherContactResendWithNoContactList() {
        AppUtils.context = ApplicationProvider.getApplicationContext();
        AppUtils.resources = AppUtils.context.getResources();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.Theme_Classic);
        HashMap<String, String> reply = new HashMap<>();
        reply.put("channel", "SMS");
        reply.put("contactInfo", "852-91234567");
        reply.put("iqLogin", "80001234");
        FADialog otp = new FADialog(activity, FADialog.AuthenticationMethod.SMS, reply, "80001234");
        otp.show();
        ShadowLooper.idleMainLooper();
        otp.findViewById(R.id.another_resend_btn).performClick();
        assertTrue(otp.isShowing());
    }

    /**
     * Jobs 8 and 41 from the trade tab: a wrong password shows the gateway's message; the right one, the OTP and the
     * device binding log in, and the trade tab then shows the account's cash.
     */
    @Test
    public void tradeTabLogsInWithPasswordAndOtp() throws Exception {
        TradeScreensTest.repliesOnMainThread();
        StandInServer server = StandInServer.start();
        Welcome.mainStarted = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.changeMainMenu(6);
        ShadowLooper.idleMainLooper();
        Dialog login = LoginState.loginDialog;
        assertTrue(login.isShowing());
        ((EditText) login.findViewById(R.id.username)).setText(server.data.accountId);
        // the first tap runs the version check the gateway asks for first
        login.findViewById(R.id.login).performClick();
        await(VersionChecker::isHadCheckVersion);
        Dialog versionMessage = ShadowDialog.getLatestDialog();
        versionMessage.dismiss();
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        login.findViewById(R.id.login).performClick();
        await(() -> ShadowDialog.getLatestDialog() != versionMessage && ShadowDialog.getLatestDialog().findViewById(R.id.info) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.info)).length() > 0);
        assertEquals("Invalid account or password", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.info)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) login.findViewById(R.id.password)).setText(server.data.accountPassword);
        login.findViewById(R.id.login).performClick();
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.edit_box) != null);
        Dialog otp = ShadowDialog.getLatestDialog();
        String sid = com.talrotia.android.iq.util.TradeLoginManager.loginParams.get("sessionId");
        ((EditText) otp.findViewById(R.id.edit_box)).setText(TradeGatewayEndpoints.lastOtp(sid));
        otp.findViewById(R.id.submit_btn).performClick();
        // a new device is bound before the session is used
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.start_bind_btn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.start_bind_btn).performClick();
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.bind_result_confirm) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.bind_result_confirm).performClick();
        // logged in: the main screen is started again in the logged-in state
        android.app.Application app = ApplicationProvider.getApplicationContext();
        for (int i = 0; i < 4 && org.robolectric.Shadows.shadowOf(app).peekNextStartedActivity() == null; i++) {
            await(() -> org.robolectric.Shadows.shadowOf(app).peekNextStartedActivity() != null);
        }
        android.content.Intent again = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        assertTrue(again.getBooleanExtra("loginState", false));

        // Job 41: the trade tab now shows the account's dashboard from the gateway
        MainActivity loggedIn = Robolectric.buildActivity(MainActivity.class, again).setup().get();
        loggedIn.changeMainMenu(6);
        // amounts are masked until the eye in the account bar is tapped
        await(() -> loggedIn.findViewById(R.id.censorship_icon_iv) != null);
        loggedIn.findViewById(R.id.censorship_icon_iv).performClick();
        TextView cash = loggedIn.findViewById(R.id.ledger_balance);
        for (int i = 0; i < 4 && !cash.getText().toString().startsWith("1,000,000"); i++) {
            await(() -> cash.getText().toString().startsWith("1,000,000"));
        }
        assertEquals("1,000,000.00", cash.getText().toString());
    }

    /** Job 8: a saved, bound user's login dialog checks the device binding; closing the dialog before the reply leaves the app running. */
    @Test
    public void bindCheckReplyAfterTheDialogClosed() throws Exception {
        TradeScreensTest.repliesOnMainThread();
        StandInServer server = StandInServer.start();
        LoginDialogHelper.clearLoginViews();   // drops a login dialog an earlier test left open
        Welcome.mainStarted = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainHelper.saveUserInfo(server.data.accountId, "", true, false, false);
        // the app still holds a binding that the gateway no longer knows (as after it expired)
        LoginPrefs.saveBinded(true);
        LoginPrefs.setDeviceBoundToken("expired-binding");
        main.changeMainMenu(6);
        ShadowLooper.idleMainLooper();
        Dialog login = LoginState.loginDialog;
        assertTrue(login.isShowing());
        login.findViewById(R.id.cancel).performClick();
        // the check's reply clears the stored binding
        await(() -> !LoginPrefs.isBinded());
        assertTrue(!LoginPrefs.isBinded());
    }

    /** Job 8 with an expired password: once it is changed, the success message's OK also closes the change dialog. */
    @Test
    public void changePasswordDialogClosesAfterTheChange() throws Exception {
        TradeScreensTest.repliesOnMainThread();
        StandInServer server = StandInServer.start();
        Welcome.mainStarted = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String password = server.data.accountPassword;
        try {
            TradeLoginManager.loginParams = new java.util.HashMap<>();
            TradeScreensTest.login(server);
            ChangePasswordDialog change = new ChangePasswordDialog(main, 2, server.data.accountId,
                    TradeLoginManager.loginParams.get("sessionId"));
            change.show();
            ((EditText) change.findViewById(R.id.old_pwd)).setText(password);
            ((EditText) change.findViewById(R.id.new_pwd)).setText("abcd1234");
            ((EditText) change.findViewById(R.id.confirm_pwd)).setText("abcd1234");
            change.findViewById(R.id.confirm_btn).performClick();
            // the success message, the dialog with the OK (neutral) button
            await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL) != null);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(change.passwordChanged);
            assertTrue(!change.isShowing());
        } finally {
            server.data.accountPassword = password;
        }
    }
}
