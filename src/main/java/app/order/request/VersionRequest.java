package app.order.request;

/**
 * Version check sent at start: platform code ("ANP"), app version name and push token.
 */
public class VersionRequest extends BaseRequest{

    private String platform;
    private String versionName;
    private String pushToken;

    public VersionRequest(String platform, String versionName, String pushToken){
        this.platform = platform;
        this.versionName = versionName;
        this.pushToken = pushToken;
    }

    /**
     * Three entries: platform, version name, push token (the version check carries no session or
     * timestamp).
     */
    @Override
    public String[] toRequestParameterArray() {
        return new String[]{
                getPlatform(),
                getVersionName(),
                getPushToken()
        };
    }

    public String getPlatform() {
        return platform;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getPushToken() {
        return pushToken;
    }
}
