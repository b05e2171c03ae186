/*
 * Posts a SessionRequest, encrypted, to the logout endpoint and reports a BasicGatewayResponse;
 * TradePushCenterRequest takes the same SessionRequest type.
 */
package app.trade.request;

import android.content.Context;

import com.talrotia.android.iq.trade.api.response.BasicGatewayResponse;
import com.talrotia.centaline.android.R;

import app.order.request.SessionRequest;

public class LogoutRequest
        extends GatewayRequest<SessionRequest, BasicGatewayResponse> {

    private static class InstanceHolder {
        /**
         * One shared instance, built when getInstance first loads this holder.
         */
        private static final LogoutRequest INSTANCE = new LogoutRequest();
    }

    public static LogoutRequest getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public String getUrl(Context context) {
        return context.getString(R.string.trade_url) + context.getString(R.string.logout_url);
    }

    @Override
    public boolean isRequireEncryption() {
        return true;
    }

    public void request(GatewayCallback<BasicGatewayResponse> callback, SessionRequest request) {
        // The reply reaches the handler with decrypt=true.
        sendRequest(BasicGatewayResponse.class, callback, request, true);
    }
}
