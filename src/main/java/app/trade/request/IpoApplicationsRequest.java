/*
 * Posts an ApplicationsRequest to the IPO applications endpoint with an encrypted body and
 * delivers the parsed IpoApplicationsResponse through the callback.
 */
package app.trade.request;

import android.content.Context;

import com.talrotia.android.iq.trade.api.response.IpoApplicationsResponse;
import com.talrotia.centaline.android.R;

import app.order.request.ApplicationsRequest;

public class IpoApplicationsRequest
        extends GatewayRequest<ApplicationsRequest, IpoApplicationsResponse> {

    private static class InstanceHolder {
        private static final IpoApplicationsRequest INSTANCE = new IpoApplicationsRequest();
    }

    public static IpoApplicationsRequest getInstance() {
        return IpoApplicationsRequest.InstanceHolder.INSTANCE;
    }

    @Override
    public String getUrl(Context context) {
        return context.getString(R.string.trade_url) + context.getString(R.string.ipo_applications_url);
    }

    @Override
    public boolean isRequireEncryption() {
        return true;
    }

    public void request(GatewayCallback<IpoApplicationsResponse> callback,
                        ApplicationsRequest request) {
        // A null ApplicationsRequest is accepted and sends a null body; if there is no global
        // Context the call is dropped, and no callback method is invoked.
        sendRequest(IpoApplicationsResponse.class, callback, request, true);
    }
}
