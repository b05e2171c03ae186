package app.order.request;

/**
 * Asks whether this device is bound to the account (and whether fingerprint login is on).
 */
public class CheckDeviceBindParams extends BaseRequest{

    private String sessionId;
    private String deviceToken;

    public CheckDeviceBindParams(String sessionId, String deviceToken){
        this.sessionId = sessionId;
        this.deviceToken = deviceToken;
    }

    /**
     * Three entries: session id, timestamp, device bound token.
     */
    @Override
    public String[] toRequestParameterArray() {
        return new String[]{
                getSessionId(),
                getTimestamp(),
                getDeviceToken()
        };
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }
}
