/*
 * Posts a SessionRequest, encrypted, to the trade push-centre endpoint and delivers the parsed
 * TradePushCenterResponse through the callback.
 */
package app.trade.request;

import app.order.request.SessionRequest;
import android.content.Context;

import com.talrotia.android.iq.trade.api.response.TradePushCenterResponse;
import com.talrotia.centaline.android.R;

public class TradePushCenterRequest
        extends GatewayRequest<SessionRequest, TradePushCenterResponse> {

    private static class InstanceHolder {
        /**
         * Lazy single instance, shared by every caller after the first getInstance call.
         */
        private static final TradePushCenterRequest INSTANCE = new TradePushCenterRequest();
    }

    public static TradePushCenterRequest getInstance() {
        return TradePushCenterRequest.InstanceHolder.INSTANCE;
    }

    @Override
    public String getUrl(Context context) {
        return context.getString(R.string.trade_url) + context.getString(R.string.tradePushCenter_url);
    }

    @Override
    public boolean isRequireEncryption() {
        return true;
    }

    public void request(GatewayCallback<TradePushCenterResponse> callback, SessionRequest request) {
        // A null SessionRequest sends a null body; network errors reach the callback as an
        // ErrorListener.
        sendRequest(TradePushCenterResponse.class, callback, request, true);
    }
}
