package app.order.request;

/**
 * Before-login OTP request of the forgotten-password flow: the OTP goes out by the chosen channel
 * (or to the phone number typed) in the chosen language ("B" traditional, "G" simplified).
 */
public class ResendOtpParams extends TradeRequestParams {

    private String channel;
    private String language;

    public ResendOtpParams(String loginToken, String channel, String userId, String language) {
        super(loginToken, userId);
        this.channel = channel;
        this.language = language;
    }

    /**
     * Five entries: login token, timestamp, channel, user id, language.
     */
    @Override
    public String[] toRequestParameterArray() {
        return new String[]{
                getLoginToken(),
                getTimestamp(),
                getChannel(),
                getUserId(),
                getLanguage()
        };
    }

    public String getChannel() {
        return channel;
    }

    public String getLanguage() {
        return language;
    }
}
