/*
 * Feeds raw gateway reply strings to ResponseHandler.parseAndHandle and uses Recorder to note
 * which of its three callbacks ran. The assertions show string values URL-decoded, the server's
 * errorMessage given to onError, an unparseable body routed to onBadServerResponse, and return
 * code RTN00003 handled two ways depending on whether AppUtils.mainActivity is set. setUp clears
 * that field, so only the last test has a screen showing.
 */
package trade.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talrotia.centaline.android.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.login.LoginState;

import androidx.test.core.app.ApplicationProvider;

import com.talrotia.android.iq.trade.api.response.BasicGatewayResponse;
import com.talrotia.android.iq.trade.api.response.RenewSessionResponse;
import com.talrotia.library.android.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 9 / §4: how a gateway reply is decoded and routed (success, server error text, bad reply, session expiry). */
@RunWith(RobolectricTestRunner.class)
public class ResponseHandlerTest {

    /** Records which callback ran and with what. */
    static class Recorder<T extends com.talrotia.android.iq.trade.api.response.GatewayResponse>
            extends ResponseHandler.ResponseCallback<T> {
        /**
         * Stays null when no callback runs, which the on-screen expiry test relies on.
         */
        String outcome;
        T response;
        String message;

        public void onSuccess(T r) { outcome = "success"; response = r; }
        public void onError(T r, String m) { outcome = "error"; response = r; message = m; }
        public void onBadServerResponse() { outcome = "bad"; }
    }

    @Before
    public void setUp() {
        AppUtils.context = ApplicationProvider.getApplicationContext();
        AppUtils.resources = AppUtils.context.getResources();
        // mainActivity is static and shared, so it is cleared here and each test starts with no
        // screen unless it sets one.
        AppUtils.mainActivity = null;
    }

    @Test
    public void successDecodesEveryStringValue() {
        Recorder<RenewSessionResponse> r = new Recorder<>();
        new ResponseHandler<>(RenewSessionResponse.class)
                .parseAndHandle("{\"returnCode\":\"RTN00000\",\"serverToken\":\"a%20b+c\"}", r, true);
        assertEquals("success", r.outcome);
        assertEquals("a b c", r.response.getServerToken());
    }

    @Test
    public void serverMessageWinsWhenAskedFirst() {
        Recorder<BasicGatewayResponse> r = new Recorder<>();
        new ResponseHandler<>(BasicGatewayResponse.class).parseAndHandle(
                "{\"returnCode\":\"RTN00104\",\"errorCode\":\"RTN00104\",\"errorMessage\":\"New+password+must+differ\"}", r, true);
        assertEquals("error", r.outcome);
        assertEquals("New password must differ", r.message);
        assertEquals("RTN00104", r.response.getErrorCode());
    }

    @Test
    public void unreadableReplyIsABadServerResponse() {
        Recorder<BasicGatewayResponse> r = new Recorder<>();
        // An HTML body cannot be read into the response class, so no response object is passed on.
        new ResponseHandler<>(BasicGatewayResponse.class).parseAndHandle("<html>502</html>", r, true);
        assertEquals("bad", r.outcome);
        assertNull(r.response);
    }

    @Test
    public void expiredSessionWithoutScreenFallsToTheErrorPath() {
        // With no activity showing, RTN00003 is not consumed by the session-expired dialog.
        Recorder<BasicGatewayResponse> r = new Recorder<>();
        new ResponseHandler<>(BasicGatewayResponse.class).parseAndHandle(
                "{\"returnCode\":\"RTN00003\",\"errorCode\":\"RTN00003\",\"errorMessage\":\"Session+expired\"}", r, true);
        assertEquals("error", r.outcome);
        assertEquals("Session expired", r.message);
    }

    @Test
    public void expiredSessionOnScreenEndsTheLogin() {
        // Job 9: with a screen showing, RTN00003 is consumed before any callback: the expiry message
        // shows, and confirming it logs out with the session marked expired.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The theme is set so the dialog's layout can be inflated on this bare activity.
        activity.setTheme(R.style.Theme_Classic);
        AppUtils.mainActivity = activity;
        // The static flag is reset so the final check proves this run set it.
        LoginState.sessionExpired = false;
        Recorder<BasicGatewayResponse> r = new Recorder<>();
        new ResponseHandler<>(BasicGatewayResponse.class).parseAndHandle(
                "{\"returnCode\":\"RTN00003\",\"errorCode\":\"RTN00003\"}", r, true);
        // The expiry dialog appears through posted work, so the looper is idled before it is
        // looked up.
        ShadowLooper.idleMainLooper();
        assertNull(r.outcome);
        Dialog shown = ShadowDialog.getLatestDialog();
        // The reply has no errorMessage, so the shown text must be the app's own RTN00003 string.
        assertEquals(AppUtils.context.getString(R.string.RTN00003), ((TextView) shown.findViewById(R.id.info)).getText().toString());
        shown.findViewById(R.id.confirm).performClick();
        // Confirming logs out through posted work, which must run before the flag is read.
        ShadowLooper.idleMainLooper();
        assertTrue(LoginState.sessionExpired);
    }
}
