/*
 * Requests trade history from the trade gateway. getUrl joins trade_url and trade_history_url, and
 * request passes the TradeHistoryRequest body and callback to sendRequest, with
 * TradeHistoryResponse as the reply type.
 */
package app.trade.request;

import android.content.Context;

import com.talrotia.android.iq.trade.api.response.TradeHistoryResponse;
import com.talrotia.centaline.android.R;

import app.order.request.TradeHistoryRequest;

/**
 * Singleton trade history call (executed trades between two dates). The body is encrypted and the reply is parsed into TradeHistoryResponse.
 */
public class UsQuoteHelper
        extends GatewayRequest<TradeHistoryRequest, TradeHistoryResponse> {

    /**
     * Class initialization of this nested holder runs on the first getInstance call, which gives
     * one lazily built instance without explicit locking.
     */
    private static class InstanceHolder {
        private static final UsQuoteHelper INSTANCE = new UsQuoteHelper();
    }

    public static UsQuoteHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public String getUrl(Context context) {
        return context.getString(R.string.trade_url) + context.getString(R.string.trade_history_url);
    }

    @Override
    public boolean isRequireEncryption() {
        return true;
    }

    public void request(GatewayCallback<TradeHistoryResponse> callback, TradeHistoryRequest request) {
        sendRequest(TradeHistoryResponse.class, callback, request, true);
    }
}
