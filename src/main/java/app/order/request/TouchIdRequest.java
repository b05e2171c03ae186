/*
 * Carries a touch-ID setting change: device id, an enable or disable flag and an encrypted
 * response token, all held as strings. toRequestParameterArray returns them after the session id
 * and the BaseRequest timestamp, five entries in a fixed order.
 */
package app.order.request;

public class TouchIdRequest extends BaseRequest{

    private String sessionId;
    private String deviceId;
    private String enableDisableTouchId;
    private String encryptResponseTouchidToken;

    public TouchIdRequest(String sessionId, String deviceId, String enableDisableTouchId,
                          String encryptResponseTouchidToken){
        this.sessionId = sessionId;
        this.deviceId = deviceId;
        this.enableDisableTouchId = enableDisableTouchId;
        this.encryptResponseTouchidToken = encryptResponseTouchidToken;
    }

    @Override
    public String[] toRequestParameterArray() {
        // The token is passed through unchanged; this class neither encrypts nor decrypts it.
        return new String[]{
                getSessionId(),
                getTimestamp(),
                getDeviceId(),
                getEnableDisableTouchId(),
                getEncryptResponseTouchidToken()
        };
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getEnableDisableTouchId() {
        return enableDisableTouchId;
    }

    public String getEncryptResponseTouchidToken() {
        return encryptResponseTouchidToken;
    }

    public String getSessionId() {
        return sessionId;
    }
}
