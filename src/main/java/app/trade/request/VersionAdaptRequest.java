/*
 * Posts VersionAdaptParams, encrypted, to the versionAdapt endpoint and delivers the parsed
 * VersionAdaptResponse to the callback.
 */
package app.trade.request;

import app.order.request.VersionAdaptParams;
import android.content.Context;

import com.talrotia.android.iq.trade.api.response.VersionAdaptResponse;
import com.talrotia.centaline.android.R;

public class VersionAdaptRequest
        extends GatewayRequest<VersionAdaptParams, VersionAdaptResponse> {

    private static class InstanceHolder {
        /**
         * Built once, when getInstance first loads this holder class.
         */
        private static final VersionAdaptRequest INSTANCE = new VersionAdaptRequest();
    }

    public static VersionAdaptRequest getInstance() {
        return VersionAdaptRequest.InstanceHolder.INSTANCE;
    }

    @Override
    public String getUrl(Context context) {
        return context.getString(R.string.trade_url) + context.getString(R.string.versionAdapt);
    }

    @Override
    public boolean isRequireEncryption() {
        return true;
    }

    public void request(GatewayCallback<VersionAdaptResponse> callback, VersionAdaptParams request) {
        // The decrypt flag is passed as true, and a null request sends a null body; if there is no
        // global Context, nothing is sent.
        sendRequest(VersionAdaptResponse.class, callback, request, true);
    }
}
