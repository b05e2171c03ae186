package app.trade.request;

import android.content.Context;

import com.talrotia.android.iq.trade.api.response.ResendOtpResponse;
import com.talrotia.centaline.android.R;

import app.order.request.ContactRequest;

/**
 * Singleton OTP-resend call. It takes a ContactRequest, and both body and response are encrypted.
 */
public class ResendOtpRequest
        extends GatewayRequest<ContactRequest, ResendOtpResponse> {

    private static class InstanceHolder {
        private static final ResendOtpRequest INSTANCE = new ResendOtpRequest();
    }

    public static ResendOtpRequest getInstance() {
        return ResendOtpRequest.InstanceHolder.INSTANCE;
    }

    @Override
    public String getUrl(Context context) {
        // The URL is trade_url followed directly by the resendOTP_url resource.
        return context.getString(R.string.trade_url) + context.getString(R.string.resendOTP_url);
    }

    @Override
    public boolean isRequireEncryption() {
        return true;
    }

    public void request(GatewayCallback<ResendOtpResponse> callback, ContactRequest request) {
        sendRequest(ResendOtpResponse.class, callback, request, true);
    }
}
