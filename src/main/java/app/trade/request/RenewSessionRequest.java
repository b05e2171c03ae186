/*
 * Posts a TimeoutRequest, encrypted, to the renew-session endpoint and delivers the parsed
 * RenewSessionResponse to the callback.
 */
package app.trade.request;

import android.content.Context;

import com.talrotia.android.iq.trade.api.response.RenewSessionResponse;
import com.talrotia.centaline.android.R;

import app.order.request.TimeoutRequest;

public class RenewSessionRequest
        extends GatewayRequest<TimeoutRequest, RenewSessionResponse> {

    private static class InstanceHolder {
        /**
         * Lazy single instance, created on the first getInstance call.
         */
        private static final RenewSessionRequest INSTANCE = new RenewSessionRequest();
    }

    public static RenewSessionRequest getInstance() {
        return RenewSessionRequest.InstanceHolder.INSTANCE;
    }

    @Override
    public String getUrl(Context context) {
        return context.getString(R.string.trade_url) + context.getString(R.string.renew_session_url);
    }

    @Override
    public boolean isRequireEncryption() {
        return true;
    }

    public void request(GatewayCallback<RenewSessionResponse> callback, TimeoutRequest request) {
        // If there is no global Context, nothing is sent and the callback never fires, so the
        // caller gets no renewal result at all.
        sendRequest(RenewSessionResponse.class, callback, request, true);
    }
}
