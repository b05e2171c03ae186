/*
 * Submits an eIPO subscription through the trade gateway: one shared instance builds the endpoint
 * from two string resources, asks for encryption, and hands the caller's params and callback to
 * sendRequest with SubscribeIpoResponse.class as the reply type.
 */
package tradeapi;

import android.content.Context;

import com.talrotia.android.iq.trade.api.response.SubscribeIpoResponse;
import com.talrotia.centaline.android.R;

import app.trade.request.GatewayRequest;
import tradeparams.SubscribeIpoParams;

/**
 * Singleton eIPO subscription call. The body is encrypted, like the other IPO calls.
 */
public class SubscribeIpoRequest extends GatewayRequest<SubscribeIpoParams, SubscribeIpoResponse> {

    /**
     * The JVM loads this holder only on the first getInstance call, so the instance is made lazily
     * and just once, with no locking.
     */
    private static class InstanceHolder {
        private static final SubscribeIpoRequest INSTANCE = new SubscribeIpoRequest();
    }

    public static SubscribeIpoRequest getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public String getUrl(Context context) {
        // The trade base URL and the subscribe path are joined as they are, with no separator
        // added.
        return context.getString(R.string.trade_url) + context.getString(R.string.ipo_subscribe_url);
    }

    @Override
    public boolean isRequireEncryption() {
        return true;
    }

    public void request(GatewayCallback<SubscribeIpoResponse> callback, SubscribeIpoParams request) {
        sendRequest(SubscribeIpoResponse.class, callback, request, true);
    }
}
