package app.order.request;

/**
 * Dashboard enquiry: net asset, cash and market values of the account in one currency.
 */
public class DashboardQueryRequest extends BaseRequest{

    private String sessionId;
    private String accountId;
    private String currency;
    private String marketList;
    private String viewOnlyAcc;

    public DashboardQueryRequest(String sessionId, String accountId, String currency, String marketList, String viewOnlyAcc){
        this.sessionId = sessionId;
        this.accountId = accountId;
        this.currency = currency;
        this.marketList = marketList;
        this.viewOnlyAcc = viewOnlyAcc;
    }

    /**
     * Six entries: session id, timestamp, account id, currency, market list, view-only-account flag.
     */
    @Override
    public String[] toRequestParameterArray() {
        return new String[]{
                getSessionId(),
                getTimestamp(),
                getAccountId(),
                getCurrency(),
                getMarketList(),
                getViewOnlyAcc()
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

    public String getMarketList() {
        return marketList;
    }

    public String getViewOnlyAcc() {
        return viewOnlyAcc;
    }
}
