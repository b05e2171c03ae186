/*
 * Posts a ChargesDetailsRequest, encrypted, to the IPO charges-details endpoint and returns the
 * parsed IpoChargesDetailsResponse through the callback.
 */
package app.trade.request;

import android.content.Context;

import com.talrotia.android.iq.trade.api.response.IpoChargesDetailsResponse;
import com.talrotia.centaline.android.R;

import app.order.request.ChargesDetailsRequest;

public class IpoChargesDetailsRequest
        extends GatewayRequest<ChargesDetailsRequest, IpoChargesDetailsResponse> {

    private static class InstanceHolder {
        private static final IpoChargesDetailsRequest INSTANCE = new IpoChargesDetailsRequest();
    }

    public static IpoChargesDetailsRequest getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public String getUrl(Context context) {
        // Both parts come from string resources, so the full URL follows the configuration of the
        // Context passed in.
        return context.getString(R.string.trade_url) + context.getString(R.string.ipo_charges_details_url);
    }

    @Override
    public boolean isRequireEncryption() {
        return true;
    }

    public void request(GatewayCallback<IpoChargesDetailsResponse> callback, ChargesDetailsRequest request) {
        // The response Class tells the per-call ResponseHandler what type to parse the reply into.
        sendRequest(IpoChargesDetailsResponse.class, callback, request, true);
    }
}
