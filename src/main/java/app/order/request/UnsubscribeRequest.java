/*
 * Names the application to withdraw by two references: the detail reference comes first and the
 * application reference second, in both the constructor and the array. Both have the same type, so
 * swapped arguments still compile but send each value in the other's slot.
 */
package app.order.request;

/**
 * Withdraws one IPO application.
 */
public class UnsubscribeRequest extends BaseRequest{

    private String sessionId;
    private String appDetailRefId;
    private String appRefId;

    public UnsubscribeRequest(String sessionId, String appDetailRefId, String appRefId){
        this.sessionId = sessionId;
        this.appDetailRefId = appDetailRefId;
        this.appRefId = appRefId;
    }

    /**
     * Four entries: session id, timestamp, application detail reference, application reference.
     */
    @Override
    public String[] toRequestParameterArray() {
        return new String[]{
                getSessionId(),
                getTimestamp(),
                getAppDetailRefId(),
                getAppRefId()
        };
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getAppDetailRefId() {
        return appDetailRefId;
    }

    public String getAppRefId() {
        return appRefId;
    }
}
