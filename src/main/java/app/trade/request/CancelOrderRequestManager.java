/*
 * Sends a cancel order request to the trade gateway by giving GatewayRequest's sendRequest the
 * CancelOrderResponse type, the callback and the request body. The endpoint is trade_url joined
 * with cancel_order_url.
 */
package app.trade.request;

import android.content.Context;

import com.talrotia.android.iq.trade.api.response.CancelOrderResponse;
import com.talrotia.centaline.android.R;

import app.order.request.CancelOrderRequest;

/**
 * Singleton order cancellation call. The body is encrypted and the reply carries the reference number of the cancelled order.
 */
public class CancelOrderRequestManager
        extends GatewayRequest<CancelOrderRequest, CancelOrderResponse> {

    private static class InstanceHolder {
        private static final CancelOrderRequestManager INSTANCE = new CancelOrderRequestManager();
    }

    public static CancelOrderRequestManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public String getUrl(Context context) {
        // Both resources are read from the passed Context on every call. Because the two are
        // simply concatenated, the path resource must carry its own leading separator if one is
        // needed.
        return context.getString(R.string.trade_url) + context.getString(R.string.cancel_order_url);
    }

    @Override
    public boolean isRequireEncryption() {
        return true;
    }

    public void request(GatewayCallback<CancelOrderResponse> callback, CancelOrderRequest request) {
        sendRequest(CancelOrderResponse.class, callback, request, true);
    }
}
