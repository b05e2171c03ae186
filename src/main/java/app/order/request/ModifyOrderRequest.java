/*
 * Carries the amended price and quantity of one order, found by its reference number, stock code
 * and exchange code. The constructor stores the values as unchecked strings, and
 * toRequestParameterArray places them around the timestamp that BaseRequest fixed when this object
 * was created.
 */
package app.order.request;

/**
 * Amends the price and quantity of a queued order.
 */
public class ModifyOrderRequest extends BaseRequest{

    private String sessionId;
    private String refNo;
    private String stockCode;
    private String price;
    private String quantity;
    private String exchangeCode;

    public ModifyOrderRequest(String sessionId, String refNo, String stockCode, String price, String quantity, String exchangeCode){
        this.sessionId = sessionId;
        this.refNo = refNo;
        this.stockCode = stockCode;
        this.price = price;
        this.quantity = quantity;
        this.exchangeCode = exchangeCode;
    }

    /**
     * Seven entries: session id, timestamp, order reference number, stock code, price, quantity, exchange code.
     */
    @Override
    public String[] toRequestParameterArray() {
        // Price comes before quantity here, as in the constructor. Swapping the two would send the
        // quantity as the price, since nothing else tells them apart.
        return new String[]{
                getSessionId(),
                getTimestamp(),
                getRefNo(),
                getStockCode(),
                getPrice(),
                getQuantity(),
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

    public String getPrice() {
        return price;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getExchangeCode() {
        return exchangeCode;
    }
}
