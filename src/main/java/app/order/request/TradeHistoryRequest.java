/*
 * Filters an account's executed trades by stock, exchange, date range and order reference. The
 * seven values are stored as given and emitted in constructor order, with the timestamp inserted
 * second.
 */
package app.order.request;

/**
 * Executed trades of an account between two dates.
 */
public class TradeHistoryRequest extends BaseRequest{

    private String sessionId;
    private String accountId;
    private String stockCode;
    private String exchangeCode;
    /**
     * Dates are plain strings; their format is not checked here and they go out exactly as passed.
     */
    private String fromDate;
    private String toDate;
    private String refNo;

    public TradeHistoryRequest(String sessionId, String accountId, String stockCode, String exchangeCode, String fromDate, String toDate, String refNo){
        this.sessionId = sessionId;
        this.accountId = accountId;
        this.stockCode = stockCode;
        this.exchangeCode = exchangeCode;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.refNo = refNo;
    }

    /**
     * Eight entries: session id, timestamp, account id, stock code, exchange code, from date, to date, order reference.
     */
    @Override
    public String[] toRequestParameterArray() {
        // From date precedes to date. Both are strings in adjacent slots, so passing them to the
        // constructor in the wrong order would flip the range without any error here.
        return new String[]{
                getSessionId(),
                getTimestamp(),
                getAccountId(),
                getStockCode(),
                getExchangeCode(),
                getFromDate(),
                getToDate(),
                getRefNo()
        };
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getStockCode() {
        return stockCode;
    }

    public String getExchangeCode() {
        return exchangeCode;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public String getRefNo() {
        return refNo;
    }
}
