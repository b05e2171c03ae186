/*
 * Posts CheckDeviceBindParams to the device-bind check endpoint with an encrypted body and parses
 * the reply into a CheckDeviceBindResponse for the callback.
 */
package app.trade.request;

import app.order.request.CheckDeviceBindParams;
import android.content.Context;

import com.talrotia.android.iq.trade.api.response.CheckDeviceBindResponse;
import com.talrotia.centaline.android.R;

public class CheckDeviceBindRequest
        extends GatewayRequest<CheckDeviceBindParams, CheckDeviceBindResponse> {

    private static class InstanceHolder {
        private static final CheckDeviceBindRequest INSTANCE = new CheckDeviceBindRequest();
    }

    public static CheckDeviceBindRequest getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public String getUrl(Context context) {
        // The base trade URL and the endpoint string are joined with nothing between them, so any
        // separator must come from the resources themselves.
        return context.getString(R.string.trade_url) + context.getString(R.string.check_bindDevice_url);
    }

    @Override
    public boolean isRequireEncryption() {
        return true;
    }

    public void request(GatewayCallback<CheckDeviceBindResponse> callback, CheckDeviceBindParams request) {
        // A null request gives a null body, and decrypt=true is passed on to the response handler.
        sendRequest(CheckDeviceBindResponse.class, callback, request, true);
    }
}
