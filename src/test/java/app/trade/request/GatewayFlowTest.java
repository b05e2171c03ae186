/*
 * Drives the trading gateway's login, OTP, device-binding, fingerprint-token and password-change
 * flows through GatewayRequest against the StandInServer, parsing each reply into its response
 * class with ResponseHandler. Every call builds its url from the trade_url resource plus a path
 * resource, sends the request's parameter array, and pumps the main looper until the success or
 * error callback fills the reply. login first fetches a session token from versionAdapt and then
 * posts the login; fullLogin adds the OTP step with the code the endpoints last issued for that
 * session. All tests share one server and one account, so the password is reset after each test.
 */
package app.trade.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.talrotia.android.iq.trade.api.response.BasicGatewayResponse;
import com.talrotia.android.iq.trade.api.response.CheckDeviceBindResponse;
import com.talrotia.android.iq.trade.api.response.DashboardResponse;
import com.talrotia.android.iq.trade.api.response.GatewayResponse;
import com.talrotia.android.iq.trade.api.response.TouchIDSettingsResponse;
import com.talrotia.android.iq.trade.api.response.UserLoginResponse;
import com.talrotia.android.iq.trade.api.response.UserSecondLoginResponse;
import com.talrotia.android.iq.trade.api.response.VersionAdaptResponse;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.LoginSessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

import app.chart2.AesUtil;
import app.order.request.BaseRequest;
import app.order.request.CheckDeviceBindParams;
import app.order.request.DashboardQueryRequest;
import app.order.request.DeviceBindParams;
import app.order.request.OtpVerifyRequest;
import app.order.request.PasswordChangeBody;
import app.order.request.TouchIdRequest;
import app.order.request.UserLoginParams;
import app.order.request.VersionAdaptParams;
import stubs.server.TradeGatewayEndpoints;
import stubs.server.StandInServer;
import trade.response.ResponseHandler;

/**
 * Jobs 8, 10, 11 against the stand-in gateway: the app's request bodies (BaseRequest arrays joined by
 * GatewayRequest) and reply classes. Bodies go out AES-encrypted, as the app's request classes send them.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayFlowTest {
    /**
     * Kept so restorePassword can reach the shared server data after a test has changed it.
     */
    private StandInServer server;
    private Context context;

    @Before
    public void setUp() {
        // Runs before every test; the returned server's data is what the tests and restorePassword
        // read and change.
        server = StandInServer.start();
        context = ApplicationProvider.getApplicationContext();
        // Static fields that app code reads for strings and resources; they point at the test
        // application here.
        AppUtils.context = context;
        AppUtils.resources = context.getResources();
    }

    @After
    public void restorePassword() {
        // The password-change tests leave the account on newpass99 or abcd1234, while every login
        // here starts from pass1234, so the reset keeps the outcome independent of test order.
        server.data.accountPassword = "pass1234";
    }

    /**
     * The url is the trade_url base followed by the string resource named by path, and the body is
     * the request's parameter array.
     */
    private <T extends GatewayResponse> T call(Class<T> type, int path, BaseRequest body) throws InterruptedException {
        return call(type, context.getString(R.string.trade_url) + context.getString(path), body.toRequestParameterArray());
    }

    /** Null args send no body, that is a GET of the url. */
    private <T extends GatewayResponse> T call(Class<T> type, String url, String[] args) throws InterruptedException {
        // A null reply means still pending; the error callback stores a non-null value so the wait
        // ends at once on failure.
        AtomicReference<String> reply = new AtomicReference<>();
        GatewayRequest.sendRequest(reply::set, e -> reply.set(""), url, true, args);
        long end = System.currentTimeMillis() + 30_000;
        // Gives the reply up to 30 seconds, running main-looper tasks on each 20 ms pass so
        // callbacks posted there can fire.
        while (reply.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // On timeout the reply is still null and the test fails here with a message, before parse
        // is reached.
        assertNotNull("no reply from the stand-in", reply.get());
        return new ResponseHandler<>(type).parse(reply.get());
    }

    private UserLoginResponse login(String password, String device, boolean touch) throws InterruptedException {
        // The versionAdapt call for account 80001234 yields the login session token that the login
        // request needs.
        String token = call(VersionAdaptResponse.class, R.string.versionAdapt, new VersionAdaptParams("80001234")).getLoginSessionToken();
        // With touch true the password argument holds the fingerprint token and the three flags
        // are Y, N, Y; with touch false they are N, Y, N.
        return call(UserLoginResponse.class, R.string.login_url, new UserLoginParams(token, password, "B", device, device, "ANP",
                touch ? "Y" : "N", touch ? "N" : "Y", touch ? "Y" : "N"));
    }

    /** Logs in and passes the OTP step; returns the session id. */
    private String fullLogin(String password, String device) throws InterruptedException {
        UserLoginResponse first = login(password, device, false);
        String sid = first.getSessionId();
        // The OTP step runs only when the first reply asks for it, and the code is the reply's
        // prefix, a hyphen, then the code TradeGatewayEndpoints last issued for this session id.
        if (first.isSecondLoginRequired()) {
            UserSecondLoginResponse second = call(UserSecondLoginResponse.class, R.string.second_login_url,
                    new OtpVerifyRequest(sid, first.getOtpPrefix() + "-" + TradeGatewayEndpoints.lastOtp(sid), "80001234"));
            assertEquals("RTN00000", second.getReturnCode());
        }
        // The first reply's session id is returned and used after verification.
        return sid;
    }

    @Test
    public void loginNeedsPasswordAndOtpOnANewDevice() throws Exception {
        // A wrong password is rejected with RTN00100.
        assertEquals("RTN00100", login("wrong", "dev-a", false).getErrorCode());
        UserLoginResponse first = login("pass1234", "dev-a", false);
        assertTrue(first.isSecondLoginRequired());
        String sid = first.getSessionId();
        // The session exists but has not passed the OTP step yet.
        DashboardQueryRequest dashboard = new DashboardQueryRequest(sid, "80001234", "HKD", "HKG", "N");
        // Not usable before the OTP is verified.
        assertEquals("RTN00003", call(DashboardResponse.class, R.string.dashboard_url, dashboard).getErrorCode());
        // An OTP that does not match is rejected with RTN00103, and the session stays unverified.
        assertEquals("RTN00103", call(UserSecondLoginResponse.class, R.string.second_login_url,
                new OtpVerifyRequest(sid, first.getOtpPrefix() + "-000000x", "80001234")).getErrorCode());
        // The reply is not checked here; the dashboard call succeeding afterwards is what shows
        // the OTP was accepted.
        call(UserSecondLoginResponse.class, R.string.second_login_url,
                new OtpVerifyRequest(sid, first.getOtpPrefix() + "-" + TradeGatewayEndpoints.lastOtp(sid), "80001234"));
        DashboardResponse d = call(DashboardResponse.class, R.string.dashboard_url,
                new DashboardQueryRequest(sid, "80001234", "HKD", "HKG", "N"));
        assertEquals("RTN00000", d.getReturnCode());
        double cash = Double.parseDouble(d.getLedgerCashBal());
        double mv = Double.parseDouble(d.getStockMarketValueAmount());
        // Net asset must equal ledger cash plus stock market value within one cent; for example
        // cash 1000.00 and stock 63720.00 must give 64720.00.
        assertEquals(cash + mv, Double.parseDouble(d.getNetAsset()), 0.01);
    }

    @Test
    public void fingerprintLoginSkipsOtpUntilThePasswordChanges() throws Exception {
        String sid = fullLogin("pass1234", "dev-b");
        // Binds dev-b to the session with the flag Y, which the check call below then reports as
        // bound.
        call(BasicGatewayResponse.class, R.string.bind_device_url, new DeviceBindParams(sid, "dev-b", "", "Y"));
        assertEquals("Y", call(CheckDeviceBindResponse.class, R.string.check_bindDevice_url,
                new CheckDeviceBindParams(sid, "dev-b")).getBoundDevice());
        // The login token returned here is what the fingerprint login sends in place of the
        // password.
        String touch = call(TouchIDSettingsResponse.class, R.string.touch_id_settings_url,
                new TouchIdRequest(sid, "dev-b", "Y", "Y")).getLoginToken();
        UserLoginResponse byFinger = login(touch, "dev-b", true);
        assertEquals("RTN00000", byFinger.getReturnCode());
        // A bound device logging in with its token gets no OTP request.
        assertTrue(!byFinger.isSecondLoginRequired());
        // A password change voids the fingerprint token (E1010 makes the app clear its binding).
        call(BasicGatewayResponse.class, R.string.change_password, new PasswordChangeBody(byFinger.getSessionId(), "pass1234", "newpass99"));
        assertEquals("E1010", login(touch, "dev-b", true).getErrorCode());
    }

    @Test
    public void changePasswordChecksOldAndRules() throws Exception {
        String sid = fullLogin("pass1234", "dev-c");
        // Old password wrong: RTN00100.
        assertEquals("RTN00100", call(BasicGatewayResponse.class, R.string.change_password,
                new PasswordChangeBody(sid, "nope", "abcd1234")).getErrorCode());
        // New password equal to the old one: RTN00104.
        assertEquals("RTN00104", call(BasicGatewayResponse.class, R.string.change_password,
                new PasswordChangeBody(sid, "pass1234", "pass1234")).getErrorCode());
        // A letters-only new password: RTN00108.
        assertEquals("RTN00108", call(BasicGatewayResponse.class, R.string.change_password,
                new PasswordChangeBody(sid, "pass1234", "abcdefgh")).getErrorCode());
        assertEquals("RTN00000", call(BasicGatewayResponse.class, R.string.change_password,
                new PasswordChangeBody(sid, "pass1234", "abcd1234")).getReturnCode());
        // After the change the old password fails and the new one logs in, until restorePassword
        // resets it.
        assertEquals("RTN00100", login("pass1234", "dev-c", false).getErrorCode());
        assertEquals("RTN00000", login("abcd1234", "dev-c", false).getReturnCode());
    }

    /** A GET whose query holds a percent sign is sent as written, not decoded (and refused) on the way out. */
    @Test
    public void getWithPercentSignInQueryIsSent() throws Exception {
        // Getting a parsed RTN00001 reply at all shows the request left the client and reached the
        // server.
        assertEquals("RTN00001", call(BasicGatewayResponse.class, context.getString(R.string.trade_url)
                + context.getString(R.string.dashboard_url) + "?note=50%", null).getErrorCode());
    }

    /** The request logger's decryption gives back the body GatewayRequest encrypted (hex text). */
    @Test
    public void encryptedBodyDecodesBack() {
        // The arguments are URL-encoded and joined with a bar, so "a b" becomes a%20b, and
        // Aes256Decode reverses the hex AES text.
        assertEquals("80001234|a%20b", AesUtil.Aes256Decode(GatewayRequest.createRequestBody(new String[]{"80001234", "a b"}, true)));
    }

    /** Job 8: the unified quote login sets the quote types from the packages the account bought (7092: HK real-time). */
    @Test
    public void quoteLoginFollowsTheAccountsPackages() throws Exception {
        // Cleared first so the wait below reacts to this login and not to an earlier one.
        LoginSessionManager.quoteLoggedIn = false;
        // The token value is itself URL-encoded, carrying userId=80001234&channel=WEB inside the
        // query.
        LoginSessionManager.loginQuoteServer("company=" + context.getString(R.string.com_talrotia_company_trade)
                + "&token=userId%3D80001234%26channel%3DWEB", "80001234", "S-1");
        // Waits at most 200 rounds of about 20 ms each.
        for (int i = 0; i < 200 && !LoginSessionManager.quoteLoggedIn; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // One more pass runs work still queued on the main looper before the quote type is read.
        ShadowLooper.idleMainLooper();
        assertTrue(ConfigurationUtils.isHkQuoteTypeRT());
    }
}
