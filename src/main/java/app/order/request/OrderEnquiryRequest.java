/*
 * Packs order enquiry filters (account, order type, stock code, status and exchange) with the
 * session id into a positional string array. Values are passed through as given, and BaseRequest
 * supplies the timestamp in the second slot.
 */
package app.order.request;

public class OrderEnquiryRequest extends BaseRequest{

    private String sessionId;
    private String accountId;
    private String orderType;
    private String stockCode;
    private String status;
    private String exchangeCode;

    public OrderEnquiryRequest(String sessionId, String accountId, String orderType, String stockCode, String status, String exchangeCode){
        this.sessionId = sessionId;
        this.accountId = accountId;
        this.orderType = orderType;
        this.stockCode = stockCode;
        this.status = status;
        this.exchangeCode = exchangeCode;
    }

    @Override
    public String[] toRequestParameterArray() {
        // Seven entries that follow the constructor's argument order, with the timestamp inserted
        // after the session id.
        return new String[]{
                getSessionId(),
                getTimestamp(),
                getAccountId(),
                getOrderType(),
                getStockCode(),
                getStatus(),
                getExchangeCode()
        };
    }

    public String getAccountId() {
        return accountId;
    }

    public String getExchangeCode() {
        return exchangeCode;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getStatus() {
        return status;
    }

    public String getStockCode() {
        return stockCode;
    }
}
