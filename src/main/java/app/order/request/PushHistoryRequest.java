package app.order.request;

/**
 * Trade alert (AE) push history between two trade dates.
 */
public class PushHistoryRequest extends BaseRequest{

    private String sessionId;
    private String fromDate;
    private String toDate;

    public PushHistoryRequest(String sessionId, String fromDate, String toDate){
        this.sessionId = sessionId;
        this.fromDate = fromDate;
        this.toDate = toDate;
    }

    /**
     * Four entries: session id, timestamp, from date, to date.
     */
    @Override
    public String[] toRequestParameterArray() {
        return new String[]{
                getSessionId(),
                getTimestamp(),
                getFromDate(),
                getToDate()
        };
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }
}
