/*
 * Sends the old and new password of the session's user as plain strings in the positional body.
 * The old password must stay before the new one, because only its place tells them apart, and any
 * null is passed through unchanged.
 */
package app.order.request;

/**
 * Password change of a logged-in user.
 */
public class PasswordChangeBody extends BaseRequest{

    private String sessionId;
    private String oldPassword;
    private String newPassword;

    public PasswordChangeBody(String sessionId, String oldPassword, String newPassword){
        this.sessionId = sessionId;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    /**
     * Four entries: session id, timestamp, old password, new password.
     */
    @Override
    public String[] toRequestParameterArray() {
        return new String[]{
                getSessionId(),
                getTimestamp(),
                getOldPassword(),
                getNewPassword()
        };
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }
}
