/*
 * Accepts any BaseRequest instead of a dedicated parameter type, posts it encrypted to the IPO
 * detail endpoint and delivers an IpoDetailsResponse.
 */
package app.trade.request;

import app.order.request.BaseRequest;
import android.content.Context;

import com.talrotia.android.iq.trade.api.response.IpoDetailsResponse;
import com.talrotia.centaline.android.R;

public class IpoDetailsRequest
        extends GatewayRequest<BaseRequest, IpoDetailsResponse> {

    private static class InstanceHolder {
        private static final IpoDetailsRequest INSTANCE = new IpoDetailsRequest();
    }

    public static IpoDetailsRequest getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public String getUrl(Context context) {
        return context.getString(R.string.trade_url) + context.getString(R.string.ipo_detail_url);
    }

    @Override
    public boolean isRequireEncryption() {
        return true;
    }

    public void request(GatewayCallback<IpoDetailsResponse> callback, BaseRequest request) {
        // Only the request's toRequestParameterArray is used, so the subclass passed in decides
        // which fields make up the body.
        sendRequest(IpoDetailsResponse.class, callback, request, true);
    }
}
