/*
 * Builds the positional body of an account query. The constructor stores its five values as given,
 * and toRequestParameterArray places the timestamp fixed by BaseRequest second, between session id
 * and account id. No argument is checked, so a null is carried into the array as null.
 */
package app.order.request;

/**
 * Account information (cash, buying power) of one account in one currency.
 */
public class AccountQueryRequest extends BaseRequest{

    private String sessionId;
    private String accountId;
    private String currency;
    private String type;
    private String includeAll;

    public AccountQueryRequest(String sessionId, String accountId, String currency, String type, String includeAll){
        this.sessionId = sessionId;
        this.accountId = accountId;
        this.currency = currency;
        this.type = type;
        this.includeAll = includeAll;
    }

    /**
     * Six entries: session id, timestamp, account id, currency, type, include-all flag.
     */
    @Override
    public String[] toRequestParameterArray() {
        // The gateway reads by position, so this order is the contract, not the constructor's.
        // Inserting or swapping an entry shifts every later value.
        return new String[]{
                getSessionId(),
                getTimestamp(),
                getAccountId(),
                getCurrency(),
                getType(),
                getIncludeAll()
        };
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getCurrency() {
        return currency;
    }

    public String getType() {
        return type;
    }

    public String getIncludeAll() {
        return includeAll;
    }
}
