package app.order.request;

/**
 * A call that needs only the session (logout, trade push centre).
 */
public class SessionRequest extends BaseRequest{

    private String sessionId;

    public SessionRequest(String sessionId){
        this.sessionId = sessionId;
    }

    /**
     * Two entries: session id, timestamp.
     */
    @Override
    public String[] toRequestParameterArray() {
        return new String[]{
                getSessionId(),
                getTimestamp()
        };
    }

    public String getSessionId() {
        return sessionId;
    }
}
