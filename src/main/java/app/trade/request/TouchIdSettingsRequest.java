package app.trade.request;

import android.content.Context;

import com.talrotia.android.iq.trade.api.response.TouchIDSettingsResponse;
import com.talrotia.centaline.android.R;

import app.order.request.TouchIdRequest;

/**
 * Singleton Touch ID settings call: turns fingerprint login on or off for this device and returns the login token kept for it.
 */
public class TouchIdSettingsRequest
        extends GatewayRequest<TouchIdRequest, TouchIDSettingsResponse> {

    private static class InstanceHolder {
        private static final TouchIdSettingsRequest INSTANCE = new TouchIdSettingsRequest();
    }

    public static TouchIdSettingsRequest getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public String getUrl(Context context) {
        return context.getString(R.string.trade_url) + context.getString(R.string.touch_id_settings_url);
    }

    @Override
    public boolean isRequireEncryption() {
        return true;
    }

    public void request(GatewayCallback<TouchIDSettingsResponse> callback, TouchIdRequest request) {
        sendRequest(TouchIDSettingsResponse.class, callback, request, true);
    }
}
