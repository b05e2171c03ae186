/*
 * Posts UserLoginParams, encrypted, to the login endpoint and delivers the parsed
 * UserLoginResponse to the callback.
 */
package app.trade.request;

import app.order.request.UserLoginParams;
import android.content.Context;

import com.talrotia.android.iq.trade.api.response.UserLoginResponse;
import com.talrotia.centaline.android.R;

public class LoginRequest
        extends GatewayRequest<UserLoginParams, UserLoginResponse> {

    private static class InstanceHolder {
        /**
         * Created lazily on the first getInstance call and shared by every caller after that.
         */
        private static final LoginRequest INSTANCE = new LoginRequest();
    }

    public static LoginRequest getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public String getUrl(Context context) {
        return context.getString(R.string.trade_url) + context.getString(R.string.login_url);
    }

    @Override
    public boolean isRequireEncryption() {
        return true;
    }

    public void request(GatewayCallback<UserLoginResponse> callback, UserLoginParams request) {
        // Does nothing if no global Context is available, and the callback then never fires.
        sendRequest(UserLoginResponse.class, callback, request, true);
    }
}
