/*
 * Sends a device bind or unbind request to the trade gateway through the GatewayRequest flow, with
 * DeviceBindParams as the body and BasicGatewayResponse as the reply type.
 */
package app.trade.request;

import android.content.Context;

import com.talrotia.android.iq.trade.api.response.BasicGatewayResponse;
import com.talrotia.centaline.android.R;

import app.order.request.DeviceBindParams;

/**
 * Singleton device bind call: binds this device to the account (touch ID flag "Y") or unbinds it ("N").
 */
public class DeviceBindRequest
        extends GatewayRequest<DeviceBindParams, BasicGatewayResponse> {

    private static class InstanceHolder {
        private static final DeviceBindRequest INSTANCE = new DeviceBindRequest();
    }

    public static DeviceBindRequest getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public String getUrl(Context context) {
        return context.getString(R.string.trade_url) + context.getString(R.string.bind_device_url);
    }

    @Override
    public boolean isRequireEncryption() {
        return true;
    }

    /**
     * The reply is parsed as the plain BasicGatewayResponse class rather than a bind-specific
     * type.
     */
    public void request(GatewayCallback<BasicGatewayResponse> callback, DeviceBindParams request) {
        sendRequest(BasicGatewayResponse.class, callback, request, true);
    }
}
