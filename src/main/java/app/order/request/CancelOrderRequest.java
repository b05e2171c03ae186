/*
 * Identifies the order to cancel by its reference number together with its stock and exchange
 * code, all stored as given.
 */
package app.order.request;

/**
 * Cancels a queued order.
 */
public class CancelOrderRequest extends BaseRequest{

    private String sessionId;
    private String refNo;
    private String stockCode;
    private String exchangeCode;

    public CancelOrderRequest(String sessionId, String refNo, String stockCode, String exchangeCode){
        this.sessionId = sessionId;
        this.refNo = refNo;
        this.stockCode = stockCode;
        this.exchangeCode = exchangeCode;
    }

    /**
     * Five entries: session id, timestamp, order reference number, stock code, exchange code.
     */
    @Override
    public String[] toRequestParameterArray() {
        // Unlike the constructor, the array puts the timestamp second. Each call returns a new
        // array but the same timestamp, because BaseRequest fixes it when the object is created.
        return new String[]{
                getSessionId(),
                getTimestamp(),
                getRefNo(),
                getStockCode(),
                getExchangeCode()
        };
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getRefNo() {
        return refNo;
    }

    public String getStockCode() {
        return stockCode;
    }

    public String getExchangeCode() {
        return exchangeCode;
    }
}
