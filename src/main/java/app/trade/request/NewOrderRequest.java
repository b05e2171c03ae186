/*
 * Posts a PlaceOrderRequest, encrypted, to the new-order endpoint and delivers the parsed
 * NewOrderResponse to the callback.
 */
package app.trade.request;

import android.content.Context;

import com.talrotia.android.iq.trade.api.response.NewOrderResponse;
import com.talrotia.centaline.android.R;

import app.order.request.PlaceOrderRequest;

public class NewOrderRequest
        extends GatewayRequest<PlaceOrderRequest, NewOrderResponse> {

    private static class InstanceHolder {
        /**
         * Created on the first getInstance call and shared after that.
         */
        private static final NewOrderRequest INSTANCE = new NewOrderRequest();
    }

    public static NewOrderRequest getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public String getUrl(Context context) {
        return context.getString(R.string.trade_url) + context.getString(R.string.new_order_url);
    }

    @Override
    public boolean isRequireEncryption() {
        return true;
    }

    public void request(GatewayCallback<NewOrderResponse> callback, PlaceOrderRequest request) {
        // If there is no global Context, the order is not sent and the callback is not told.
        sendRequest(NewOrderResponse.class, callback, request, true);
    }
}
