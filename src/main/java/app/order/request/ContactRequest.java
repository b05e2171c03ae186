/*
 * Carries contact update details and turns them into a positional parameter array: session id, the
 * timestamp from BaseRequest, contact and user id. The receiving side reads the values by
 * position, so the array order matters.
 */
package app.order.request;

public class ContactRequest extends BaseRequest{

    private String sessionId;
    private String auxiliaryId;
    private String contact;
    private String userId;

    public ContactRequest(String sessionId, String auxiliaryId, String contact, String userId){
        this.sessionId = sessionId;
        this.auxiliaryId = auxiliaryId;
        this.contact = contact;
        this.userId = userId;
    }

    @Override
    public String[] toRequestParameterArray() {
        return new String[]{
                getSessionId(),
                getTimestamp(),
                getContact(),
                getUserId()
        };
    }

    public String getContact() {
        return contact;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUserId() {
        return userId;
    }
}
