/*
 * Gathers the login step's nine values and emits them in constructor order with the timestamp
 * second, ten entries in all. It carries a login token in place of a session id, so it is sent
 * before any session exists. The three biometric and binding switches are strings, not booleans,
 * and pass through unchanged.
 */
package app.order.request;

/**
 * Login with the token of VersionAdapt and the password (or the stored touch token), with the device and biometric flags.
 */
public class UserLoginParams extends BaseRequest{

    private String loginToken;
    private String password;
    private String language;
    private String deviceToken;
    private String deviceId;
    private String platform;
    /**
     * The flags are held as strings, so whatever text the caller passes, including null, is sent
     * as is; nothing converts a boolean here.
     */
    private String touchIdEnabled;
    private String askBind;
    private String touchIdLogin;

    public UserLoginParams(String loginToken, String password, String language, String deviceToken, String deviceId, String platform, String touchIdEnabled, String askBind, String touchIdLogin){
        this.loginToken = loginToken;
        this.password = password;
        this.language = language;
        this.deviceToken = deviceToken;
        this.deviceId = deviceId;
        this.platform = platform;
        this.touchIdEnabled = touchIdEnabled;
        this.askBind = askBind;
        this.touchIdLogin = touchIdLogin;
    }

    /**
     * Ten entries: login token, timestamp, password, language, device bound token, device id, platform, touch-ID-enabled, ask-bind and touch-ID-login flags.
     */
    @Override
    public String[] toRequestParameterArray() {
        // Position matters more than name here. Touch-ID-enabled, ask-bind and touch-ID-login are
        // the last three entries, and reordering them would swap their meanings on the gateway.
        return new String[]{
                getLoginToken(),
                getTimestamp(),
                getPassword(),
                getLanguage(),
                getDeviceToken(),
                getDeviceId(),
                getPlatform(),
                getTouchIdEnabled(),
                getAskBind(),
                getTouchIdLogin()
        };
    }

    public String getLoginToken() {
        return loginToken;
    }

    public String getPassword() {
        return password;
    }

    public String getLanguage() {
        return language;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getPlatform() {
        return platform;
    }

    public String getTouchIdEnabled() {
        return touchIdEnabled;
    }

    public String getAskBind() {
        return askBind;
    }

    public String getTouchIdLogin() {
        return touchIdLogin;
    }
}
