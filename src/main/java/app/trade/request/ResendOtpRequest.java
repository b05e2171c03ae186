/*
 * Sends OTP-resend calls to the resendOTP endpoint through one instance that serves two request
 * shapes. The class is typed on BaseRequest and GatewayResponse so that both overloads can pass
 * their narrower types to the base sendRequest.
 */
package app.trade.request;

import android.content.Context;

import com.talrotia.android.iq.trade.api.response.BeforeLoginResendOtpResponse;
import com.talrotia.android.iq.trade.api.response.GatewayResponse;
import com.talrotia.android.iq.trade.api.response.ResendOtpResponse;
import com.talrotia.centaline.android.R;

import app.order.request.BaseRequest;
import app.order.request.ContactRequest;
import app.order.request.TradeRequestParams;

/**
 * Singleton OTP-resend call. After login it takes a ContactRequest; before login (forgotten
 * password) it takes the TradeRequestParams built from the VersionAdapt login token. Both body and
 * response are encrypted.
 */
public class ResendOtpRequest
        extends GatewayRequest<BaseRequest, GatewayResponse> {

    private static class InstanceHolder {
        private static final ResendOtpRequest INSTANCE = new ResendOtpRequest();
    }

    public static ResendOtpRequest getInstance() {
        return ResendOtpRequest.InstanceHolder.INSTANCE;
    }

    @Override
    public String getUrl(Context context) {
        return context.getString(R.string.trade_url) + context.getString(R.string.resendOTP_url);
    }

    @Override
    public boolean isRequireEncryption() {
        return true;
    }

    /**
     * The compiler picks the overload from the argument's static type: a ContactRequest selects
     * this one, and the reply is parsed as a ResendOtpResponse.
     */
    public void request(GatewayCallback<ResendOtpResponse> callback, ContactRequest request) {
        sendRequest(ResendOtpResponse.class, callback, request, true);
    }

    /**
     * A TradeRequestParams argument selects this overload, and the reply is parsed as a
     * BeforeLoginResendOtpResponse instead.
     */
    public void request(GatewayCallback<BeforeLoginResendOtpResponse> callback, TradeRequestParams request) {
        sendRequest(BeforeLoginResendOtpResponse.class, callback, request, true);
    }
}
