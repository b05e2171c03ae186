/*
 * Posts a VersionRequest to the checkVersion endpoint and delivers a BasicGatewayResponse; of the
 * gateway calls shown, only this one sends its body unencrypted.
 */
package app.trade.request;

import android.content.Context;

import com.talrotia.android.iq.trade.api.response.BasicGatewayResponse;
import com.talrotia.centaline.android.R;

import app.order.request.VersionRequest;

public class CheckVersionRequest
        extends GatewayRequest<VersionRequest, BasicGatewayResponse> {

    private static class InstanceHolder {
        private static final CheckVersionRequest INSTANCE = new CheckVersionRequest();
    }

    public static CheckVersionRequest getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public String getUrl(Context context) {
        return context.getString(R.string.trade_url) + context.getString(R.string.checkVersion);
    }

    @Override
    public boolean isRequireEncryption() {
        // Returning false makes createRequestBody skip encrypt, so the body is just the
        // URL-encoded, pipe-joined arguments.
        return false;
    }

    public void request(GatewayCallback<BasicGatewayResponse> callback, VersionRequest request) {
        // The response handler still receives decrypt=true, whatever the request-side flag is.
        sendRequest(BasicGatewayResponse.class, callback, request, true);
    }
}
