/*
 * Sends a PasswordChangeBody to the trade gateway's change-password endpoint through the shared
 * GatewayRequest pipeline, then hands the parsed BasicGatewayResponse to the caller's callback.
 */
package app.trade.request;

import app.order.request.PasswordChangeBody;
import android.content.Context;

import com.talrotia.android.iq.trade.api.response.BasicGatewayResponse;
import com.talrotia.centaline.android.R;

public class ChangePasswordRequest
        extends GatewayRequest<PasswordChangeBody, BasicGatewayResponse> {

    /**
     * The JVM initialises this holder only on the first getInstance call, so the single instance
     * is created lazily and only once.
     */
    private static class InstanceHolder {
        private static final ChangePasswordRequest INSTANCE = new ChangePasswordRequest();
    }

    public static ChangePasswordRequest getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public String getUrl(Context context) {
        return context.getString(R.string.trade_url) + context.getString(R.string.change_password);
    }

    @Override
    public boolean isRequireEncryption() {
        return true;
    }

    public void request(GatewayCallback<BasicGatewayResponse> callback, PasswordChangeBody request) {
        sendRequest(BasicGatewayResponse.class, callback, request, true);
    }
}
