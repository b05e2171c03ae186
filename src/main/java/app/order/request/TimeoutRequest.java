/*
 * Pairs a session id with a custom timeout value, kept as a string, and emits them with the
 * BaseRequest timestamp as a three-item array in session, timestamp, timeout order.
 */
package app.order.request;

public class TimeoutRequest extends BaseRequest{

    private String sessionId;
    private String customTimeout;

    public TimeoutRequest(String sessionId, String customTimeout){
        this.sessionId = sessionId;
        this.customTimeout = customTimeout;
    }

    @Override
    public String[] toRequestParameterArray() {
        return new String[]{
          getSessionId(),
          getTimestamp(),
          getCustomTimeout()
        };
    }

    public String getCustomTimeout() {
        return customTimeout;
    }

    public String getSessionId() {
        return sessionId;
    }
}
