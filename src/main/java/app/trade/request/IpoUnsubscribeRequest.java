/*
 * Posts an UnsubscribeRequest to the IPO application unsubscribe endpoint with an encrypted body
 * and reports the result as a generic BasicGatewayResponse.
 */
package app.trade.request;

import android.content.Context;

import com.talrotia.android.iq.trade.api.response.BasicGatewayResponse;
import com.talrotia.centaline.android.R;

import app.order.request.UnsubscribeRequest;

public class IpoUnsubscribeRequest
        extends GatewayRequest<UnsubscribeRequest, BasicGatewayResponse> {

    private static class InstanceHolder {
        private static final IpoUnsubscribeRequest INSTANCE = new IpoUnsubscribeRequest();
    }

    public static IpoUnsubscribeRequest getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public String getUrl(Context context) {
        // No separator is added between the base trade URL and the endpoint resource.
        return context.getString(R.string.trade_url) + context.getString(R.string.ipo_application_unsubscribe_url);
    }

    @Override
    public boolean isRequireEncryption() {
        return true;
    }

    public void request(GatewayCallback<BasicGatewayResponse> callback, UnsubscribeRequest request) {
        // A null request sends a null body instead of failing here.
        sendRequest(BasicGatewayResponse.class, callback, request, true);
    }
}
