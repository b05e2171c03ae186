/*
 * Posts any BaseRequest, encrypted, to the IPO enquiry endpoint and parses the reply as an
 * IpoEnquiryResponse for the callback.
 */
package app.trade.request;

import app.order.request.BaseRequest;
import android.content.Context;

import com.talrotia.android.iq.trade.api.response.IpoEnquiryResponse;
import com.talrotia.centaline.android.R;

public class IpoEnquiryRequest
        extends GatewayRequest<BaseRequest, IpoEnquiryResponse> {

    /**
     * Single shared instance, created when getInstance first touches this holder.
     */
    private static class InstanceHolder {
        private static final IpoEnquiryRequest INSTANCE = new IpoEnquiryRequest();
    }

    public static IpoEnquiryRequest getInstance() {
        return IpoEnquiryRequest.InstanceHolder.INSTANCE;
    }

    @Override
    public String getUrl(Context context) {
        return context.getString(R.string.trade_url) + context.getString(R.string.ipo_enquiry_url);
    }

    @Override
    public boolean isRequireEncryption() {
        return true;
    }

    public void request(GatewayCallback<IpoEnquiryResponse> callback, BaseRequest request) {
        // Network failures reach this same callback through its ErrorListener side, not through
        // the parsed-response path.
        sendRequest(IpoEnquiryResponse.class, callback, request, true);
    }
}
