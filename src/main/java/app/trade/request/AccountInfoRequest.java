/*
 * Posts an account query to the trade gateway. getUrl builds the endpoint from two string
 * resources, and request hands the body, the callback and the AccountInfoResponse type to the
 * GatewayRequest base's sendRequest.
 */
package app.trade.request;

import android.content.Context;

import com.talrotia.android.iq.trade.api.response.AccountInfoResponse;
import com.talrotia.centaline.android.R;

import app.order.request.AccountQueryRequest;

/**
 * Singleton account information call (cash, buying power). The body is encrypted and the reply is parsed into AccountInfoResponse.
 */
public class AccountInfoRequest
        extends GatewayRequest<AccountQueryRequest, AccountInfoResponse> {

    /**
     * The JVM initializes this holder on the first getInstance call, so the single instance is
     * built lazily and only once, even across threads.
     */
    private static class InstanceHolder {
        private static final AccountInfoRequest INSTANCE = new AccountInfoRequest();
    }

    public static AccountInfoRequest getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public String getUrl(Context context) {
        return context.getString(R.string.trade_url) + context.getString(R.string.account_info_url);
    }

    @Override
    public boolean isRequireEncryption() {
        return true;
    }

    public void request(GatewayCallback<AccountInfoResponse> callback, AccountQueryRequest request) {
        sendRequest(AccountInfoResponse.class, callback, request, true);
    }
}
