/*
 * Submits a ForgetPasswordBody to the forget-password endpoint with an encrypted body and reports
 * the outcome as a BasicGatewayResponse.
 */
package app.trade.request;

import app.order.request.ForgetPasswordBody;
import android.content.Context;

import com.talrotia.android.iq.trade.api.response.BasicGatewayResponse;
import com.talrotia.centaline.android.R;

public class ForgetPasswordRequest
        extends GatewayRequest<ForgetPasswordBody, BasicGatewayResponse> {

    /**
     * Lazy holder: the instance exists only once the first getInstance call triggers this class's
     * initialisation.
     */
    private static class InstanceHolder {
        private static final ForgetPasswordRequest INSTANCE = new ForgetPasswordRequest();
    }

    public static ForgetPasswordRequest getInstance() {
        return ForgetPasswordRequest.InstanceHolder.INSTANCE;
    }

    @Override
    public String getUrl(Context context) {
        return context.getString(R.string.trade_url) + context.getString(R.string.forget_password_url);
    }

    @Override
    public boolean isRequireEncryption() {
        return true;
    }

    public void request(GatewayCallback<BasicGatewayResponse> callback, ForgetPasswordBody request) {
        // In GatewayRequest the body's parameter array is URL-encoded, joined with '|' and
        // encrypted before it is sent.
        sendRequest(BasicGatewayResponse.class, callback, request, true);
    }
}
