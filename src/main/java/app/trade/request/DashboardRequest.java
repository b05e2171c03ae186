/*
 * Fetches dashboard data by posting a DashboardQueryRequest, encrypted, to the dashboard endpoint,
 * then delivers the parsed DashboardResponse to the callback.
 */
package app.trade.request;

import app.order.request.DashboardQueryRequest;
import android.content.Context;

import com.talrotia.android.iq.trade.api.response.DashboardResponse;
import com.talrotia.centaline.android.R;

public class DashboardRequest
        extends GatewayRequest<DashboardQueryRequest, DashboardResponse> {

    private static class InstanceHolder {
        private static final DashboardRequest INSTANCE = new DashboardRequest();
    }

    public static DashboardRequest getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public String getUrl(Context context) {
        return context.getString(R.string.trade_url) + context.getString(R.string.dashboard_url);
    }

    @Override
    public boolean isRequireEncryption() {
        return true;
    }

    public void request(GatewayCallback<DashboardResponse> callback, DashboardQueryRequest request) {
        // If no global Context is available, the base sendRequest returns early, and the callback
        // is told of neither success nor error.
        sendRequest(DashboardResponse.class, callback, request, true);
    }
}
