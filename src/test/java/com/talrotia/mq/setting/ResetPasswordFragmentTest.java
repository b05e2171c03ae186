package com.talrotia.mq.setting;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import static app.market2.MarketListsTest.await;

import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.android.volley.VolleyError;
import com.talrotia.android.iq.trade.api.response.BeforeLoginResendOtpResponse;
import com.talrotia.android.iq.trade.api.response.VersionAdaptResponse;
import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.mq.basefragments.CommonActivity;
import com.talrotia.library.mq.basefragments.ContentHostFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

import app.order.request.ResendOtpParams;
import app.order.request.VersionAdaptParams;
import app.trade.TradeScreensTest;
import app.trade.request.GatewayRequest;
import app.trade.request.ResendOtpRequest;
import app.trade.request.VersionAdaptRequest;
import stubs.server.StandInServer;

/** Job 10: Forgotten password → Reset password (CH 1013303), against the stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordFragmentTest {

    /** A resend whose reply comes after the user has left the page keeps the new OTP for the next submit. */
    @Test
    public void resendReplyAfterLeavingKeepsTheNewOtp() throws Exception {
        TradeScreensTest.repliesOnMainThread();
        StandInServer server = StandInServer.start();
        AppUtils.context = ApplicationProvider.getApplicationContext();
        AppUtils.resources = AppUtils.context.getResources();
        // Holds the latest reply from callback(); each await polls it until it is non-null.
        AtomicReference<Object> got = new AtomicReference<>();
        VersionAdaptRequest.getInstance().request(callback(got), new VersionAdaptParams(server.data.accountId));
        await(() -> got.get() != null);
        TradeLoginManager.versionAdaptResponse = (VersionAdaptResponse) got.get();
        // The resend parameters reuse the session token from the version-adapt reply, so that
        // reply must arrive before this line runs.
        TradeLoginManager.tradeRequest = new ResendOtpParams(TradeLoginManager.versionAdaptResponse.getLoginSessionToken(), "SMS", server.data.accountId, "B");
        // Cleared so that the next await waits for the resend reply instead of ending at once on
        // the version-adapt one.
        got.set(null);
        ResendOtpRequest.getInstance().request(callback(got), TradeLoginManager.tradeRequest);
        await(() -> got.get() != null);
        BeforeLoginResendOtpResponse first = (BeforeLoginResendOtpResponse) got.get();
        // Kept as first so that the end of the test can tell a new reply from this one by
        // identity.
        TradeLoginManager.resendOtpResponse = first;

        AppUiHelper.pendingTitle = "Reset password";
        ActivityController<CommonActivity> controller = Robolectric.buildActivity(CommonActivity.class,
                new Intent().putExtra("activity_type", 1013303));
        // AppUtils.mainActivity is pointed at the activity before setup() runs its lifecycle.
        AppUtils.mainActivity = controller.get();
        controller.setup();
        ShadowLooper.idleMainLooper();
        ContentHostFragment host = (ContentHostFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.news_content);
        assertTrue(host.childFM instanceof ResetPasswordFragment);
        host.childFM.getView().findViewById(R.id.resend_otp_button).performClick();
        // Tears the page down straight after the tap, so any resend reply arrives after the
        // activity is destroyed.
        controller.pause().stop().destroy();

        // Compares references, not contents: a reply whose fields equal those of first still
        // counts as new.
        await(() -> TradeLoginManager.resendOtpResponse != first);
        assertNotNull(TradeLoginManager.resendOtpResponse);
        assertNotSame(first, TradeLoginManager.resendOtpResponse);
    }

    @SuppressWarnings("unchecked")
    private static <T extends com.talrotia.android.iq.trade.api.response.GatewayResponse> GatewayRequest.GatewayCallback<T> callback(AtomicReference<Object> got) {
        // onSuccess and onError both store the reply, so await ends either way.
        // onBadServerResponse and onErrorResponse store nothing, which leaves got null. The
        // generic T is fixed by each caller, and callers cast what they read back from got.
        return new GatewayRequest.GatewayCallback<T>() {
            public void onSuccess(T r) { got.set(r); }
            public void onError(T r, String m) { got.set(r); }
            public void onBadServerResponse() { }
            public void onErrorResponse(VolleyError e) { }
        };
    }
}
