/*
 * Posts an OtpVerifyRequest, encrypted, to the second-login endpoint and delivers the parsed
 * UserSecondLoginResponse to the callback.
 */
package app.trade.request;

import app.order.request.OtpVerifyRequest;
import android.content.Context;

import com.talrotia.android.iq.trade.api.response.UserSecondLoginResponse;
import com.talrotia.centaline.android.R;

public class SecondLoginRequest
        extends GatewayRequest<OtpVerifyRequest, UserSecondLoginResponse> {

    private static class InstanceHolder {
        /**
         * Created once, when getInstance first touches this holder.
         */
        private static final SecondLoginRequest INSTANCE = new SecondLoginRequest();
    }

    public static SecondLoginRequest getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public String getUrl(Context context) {
        return context.getString(R.string.trade_url) + context.getString(R.string.second_login_url);
    }

    @Override
    public boolean isRequireEncryption() {
        return true;
    }

    public void request(GatewayCallback<UserSecondLoginResponse> callback, OtpVerifyRequest request) {
        // If there is no global Context, the request is skipped and the callback is never called.
        sendRequest(UserSecondLoginResponse.class, callback, request, true);
    }
}
