/*
 * Posts a MaxQtyOrderRequest, encrypted, to the max-quantity endpoint and delivers the parsed
 * MaxQtyResponse through the callback.
 */
package app.trade.request;

import app.order.request.MaxQtyOrderRequest;
import android.content.Context;

import com.talrotia.android.iq.trade.api.response.MaxQtyResponse;
import com.talrotia.centaline.android.R;

public class MaxQtyRequest
        extends GatewayRequest<MaxQtyOrderRequest, MaxQtyResponse> {

    private static class InstanceHolder {
        /**
         * Lazily created single instance, initialised on the first getInstance call.
         */
        private static final MaxQtyRequest INSTANCE = new MaxQtyRequest();
    }

    public static MaxQtyRequest getInstance() {
        return MaxQtyRequest.InstanceHolder.INSTANCE;
    }

    @Override
    public String getUrl(Context context) {
        return context.getString(R.string.trade_url) + context.getString(R.string.max_qty_url);
    }

    @Override
    public boolean isRequireEncryption() {
        return true;
    }

    public void request(GatewayCallback<MaxQtyResponse> callback, MaxQtyOrderRequest request) {
        // A null request sends a null body; if there is no global Context, nothing is sent or
        // reported.
        sendRequest(MaxQtyResponse.class, callback, request, true);
    }
}
