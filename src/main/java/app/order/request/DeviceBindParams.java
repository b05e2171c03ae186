package app.order.request;

/**
 * Binds this device to the account (or unbinds it), with the touch ID flag.
 */
public class DeviceBindParams extends BaseRequest{

    private String sessionId;
    private String deviceToken;
    private String touchToken;
    private String touchId;

    public DeviceBindParams(String sessionId, String deviceToken, String touchToken, String touchId){
        this.sessionId = sessionId;
        this.deviceToken = deviceToken;
        this.touchToken = touchToken;
        this.touchId = touchId;
    }

    /**
     * Five entries: session id, timestamp, device bound token, touch token, touch ID flag.
     */
    @Override
    public String[] toRequestParameterArray() {
        return new String[]{
                getSessionId(),
                getTimestamp(),
                getDeviceToken(),
                getTouchToken(),
                getTouchId()
        };
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getTouchToken() {
        return touchToken;
    }

    public String getTouchId() {
        return touchId;
    }
}
