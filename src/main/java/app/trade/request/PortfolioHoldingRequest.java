/*
 * Posts a CurrencyRequest, encrypted, to the client-portfolio endpoint and delivers the parsed
 * PortfolioHoldingResponse through the callback.
 */
package app.trade.request;

import android.content.Context;

import com.talrotia.android.iq.trade.api.response.PortfolioHoldingResponse;
import com.talrotia.centaline.android.R;

import app.order.request.CurrencyRequest;

public class PortfolioHoldingRequest
        extends GatewayRequest<CurrencyRequest, PortfolioHoldingResponse> {

    private static class InstanceHolder {
        private static final PortfolioHoldingRequest INSTANCE = new PortfolioHoldingRequest();
    }

    public static PortfolioHoldingRequest getInstance() {
        return PortfolioHoldingRequest.InstanceHolder.INSTANCE;
    }

    @Override
    public String getUrl(Context context) {
        // The full URL is the base trade URL with the portfolio path appended, with no separator
        // added between them.
        return context.getString(R.string.trade_url) + context.getString(R.string.clientportfolio_url);
    }

    @Override
    public boolean isRequireEncryption() {
        return true;
    }

    public void request(GatewayCallback<PortfolioHoldingResponse> callback, CurrencyRequest request) {
        // A null CurrencyRequest gives a null body; if there is no global Context, the call is
        // skipped and no callback is made.
        sendRequest(PortfolioHoldingResponse.class, callback, request, true);
    }
}
