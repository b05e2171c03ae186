package app.order.request;

/**
 * A gateway request made before login (forgotten password): it carries the login token from
 * VersionAdapt in place of a session id, and the user id of the account.
 */
public abstract class TradeRequestParams extends BaseRequest {

    private final String loginToken;
    private final String userId;

    protected TradeRequestParams(String loginToken, String userId) {
        this.loginToken = loginToken;
        this.userId = userId;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public String getUserId() {
        return userId;
    }
}
