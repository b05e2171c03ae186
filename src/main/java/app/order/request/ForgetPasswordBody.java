package app.order.request;

/**
 * Sets a new password after a forgotten one, proved by the OTP sent before login.
 */
public class ForgetPasswordBody extends BaseRequest{

    private String loginToken;
    private String otp;
    private String newPassword;
    private String userId;

    public ForgetPasswordBody(String loginToken, String otp, String newPassword, String userId){
        this.loginToken = loginToken;
        this.otp = otp;
        this.newPassword = newPassword;
        this.userId = userId;
    }

    /**
     * Five entries: login token, timestamp, OTP (prefix-code), new password, user id.
     */
    @Override
    public String[] toRequestParameterArray() {
        return new String[]{
                getLoginToken(),
                getTimestamp(),
                getOtp(),
                getNewPassword(),
                getUserId()
        };
    }

    public String getLoginToken() {
        return loginToken;
    }

    public String getOtp() {
        return otp;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public String getUserId() {
        return userId;
    }
}
