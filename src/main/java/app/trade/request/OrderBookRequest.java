/*
 * Posts an OrderEnquiryRequest to the order-book endpoint with an encrypted body and delivers the
 * parsed OrderBookResponse through the callback.
 */
package app.trade.request;

import android.content.Context;

import com.talrotia.android.iq.trade.api.response.OrderBookResponse;
import com.talrotia.centaline.android.R;

import app.order.request.OrderEnquiryRequest;

public class OrderBookRequest
        extends GatewayRequest<OrderEnquiryRequest, OrderBookResponse> {

    private static class InstanceHolder {
        /**
         * The JVM initialises this holder on first access, so only one instance is ever built.
         */
        private static final OrderBookRequest INSTANCE = new OrderBookRequest();
    }

    public static OrderBookRequest getInstance() {
        return OrderBookRequest.InstanceHolder.INSTANCE;
    }

    @Override
    public String getUrl(Context context) {
        return context.getString(R.string.trade_url) + context.getString(R.string.orderbook_url);
    }

    @Override
    public boolean isRequireEncryption() {
        return true;
    }

    public void request(GatewayCallback<OrderBookResponse> callback, OrderEnquiryRequest request) {
        // Transport errors come back through the callback's ErrorListener side.
        sendRequest(OrderBookResponse.class, callback, request, true);
    }
}
