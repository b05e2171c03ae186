/*
 * Posts an order-modification request, encrypted, to the modify-order endpoint and delivers the
 * parsed ModifyOrderResponse to the callback.
 */
package app.trade.request;

import android.content.Context;

import com.talrotia.android.iq.trade.api.response.ModifyOrderResponse;
import com.talrotia.centaline.android.R;

/**
 * The parameter type is written fully qualified because it has the same simple name as this class.
 */
public class ModifyOrderRequest
        extends GatewayRequest<app.order.request.ModifyOrderRequest, ModifyOrderResponse> {

    private static class InstanceHolder {
        private static final ModifyOrderRequest INSTANCE = new ModifyOrderRequest();
    }

    public static ModifyOrderRequest getInstance() {
        return ModifyOrderRequest.InstanceHolder.INSTANCE;
    }

    @Override
    public String getUrl(Context context) {
        return context.getString(R.string.trade_url) + context.getString(R.string.modify_order_url);
    }

    @Override
    public boolean isRequireEncryption() {
        return true;
    }

    public void request(GatewayCallback<ModifyOrderResponse> callback, app.order.request.ModifyOrderRequest request) {
        // The body comes from the request's parameter array, encoded and encrypted by
        // GatewayRequest.
        sendRequest(ModifyOrderResponse.class, callback, request, true);
    }
}
