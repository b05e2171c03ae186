/*
 * Holds a session id and an account id and lays them out around the timestamp fixed when
 * BaseRequest was built. Both values are stored unchecked, so a null shows up as a null entry.
 */
package app.order.request;

/**
 * IPO applications of an account.
 */
public class ApplicationsRequest extends BaseRequest{

    private String sessionId;
    private String accountId;

    public ApplicationsRequest(String sessionId, String accountId){
        this.sessionId = sessionId;
        this.accountId = accountId;
    }

    /**
     * Three entries: session id, timestamp, account id.
     */
    @Override
    public String[] toRequestParameterArray() {
        return new String[]{
                getSessionId(),
                getTimestamp(),
                getAccountId()
        };
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getAccountId() {
        return accountId;
    }
}
