/*
 * Holds the session, account, currency and instrument values for a currency request and flattens
 * them into a positional string array. The timestamp from BaseRequest sits second, right after the
 * session id.
 */
package app.order.request;

public class CurrencyRequest extends BaseRequest{

    private String sessionId;
    private String accountId;
    private String currency;
    private String stockCode;
    private String exchangeCode;

    public CurrencyRequest(String sessionId, String accountId, String currency, String stockCode, String exchangeCode){
        this.sessionId = sessionId;
        this.accountId = accountId;
        this.currency = currency;
        this.stockCode = stockCode;
        this.exchangeCode = exchangeCode;
    }

    @Override
    public String[] toRequestParameterArray() {
        // Order is session, timestamp, account, currency, stock code, exchange code; reordering
        // changes what the receiver reads in each slot.
        return new String[]{
                getSessionId(),
                getTimestamp(),
                getAccountId(),
                getCurrency(),
                getStockCode(),
                getExchangeCode()
        };
    }

    public String getAccountId() {
        return accountId;
    }

    public String getCurrency() {
        return currency;
    }

    public String getExchangeCode() {
        return exchangeCode;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getStockCode() {
        return stockCode;
    }
}
