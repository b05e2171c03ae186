/*
 * Wraps a session id and a language choice into a three-item array: session id, BaseRequest
 * timestamp, then language, in that fixed order.
 */
package app.order.request;

public class LanguageRequest extends BaseRequest{

    private String sessionId;
    private String language;

    public LanguageRequest(String sessionId, String language){
        this.sessionId = sessionId;
        this.language = language;
    }

    @Override
    public String[] toRequestParameterArray() {
        return new String[]{
          getSessionId(),
          getTimestamp(),
          getLanguage()
        };
    }

    public String getLanguage() {
        return language;
    }

    public String getSessionId() {
        return sessionId;
    }
}
