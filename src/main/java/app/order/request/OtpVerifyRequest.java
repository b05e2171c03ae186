package app.order.request;

/**
 * Second login step: the one-time password typed by the user (prefix included).
 */
public class OtpVerifyRequest extends BaseRequest{

    private String sessionId;
    private String otp;
    private String loginId;

    public OtpVerifyRequest(String sessionId, String otp, String loginId){
        this.sessionId = sessionId;
        this.otp = otp;
        this.loginId = loginId;
    }

    /**
     * Four entries: session id, timestamp, OTP, login id.
     */
    @Override
    public String[] toRequestParameterArray() {
        return new String[]{
                getSessionId(),
                getTimestamp(),
                getOtp(),
                getLoginId()
        };
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getOtp() {
        return otp;
    }

    public String getLoginId() {
        return loginId;
    }
}
