/*
 * Collects the terms of a prospective order and flattens them into the gateway's thirteen
 * positions. The wire order differs from the constructor's, so the two must not be matched by
 * position. The order type is the only field held as an object and the only one given a fallback:
 * a null type becomes an empty string, while any other null field is passed through as null.
 */
package app.order.request;

import com.talrotia.android.iq.trade.order_ticket.OrderType;

/**
 * Largest quantity the account can buy ("B") or sell ("S") at the given price and order terms.
 */
public class MaxQtyOrderRequest extends BaseRequest{

    private String sessionId;
    private String accountId;
    private String orderSide;
    private String price;
    private String stopPrice;
    /**
     * Kept as an OrderType rather than as text. It has no getter, and only toRequestParameterArray
     * turns it into its API argument.
     */
    private OrderType orderType;
    private String currencyCode;
    private String exchangeCode;
    private String stockCode;
    private String orderCondition;
    private String validityCode;
    private String expiryDate;

    public MaxQtyOrderRequest(String sessionId, String accountId, String orderSide, String price, String stopPrice,
                              OrderType orderType, String currencyCode, String exchangeCode, String stockCode,
                              String orderCondition, String validityCode, String expiryDate){
        this.sessionId = sessionId;
        this.accountId = accountId;
        this.orderSide = orderSide;
        this.price = price;
        this.stopPrice = stopPrice;
        this.orderType = orderType;
        this.currencyCode = currencyCode;
        this.exchangeCode = exchangeCode;
        this.stockCode = stockCode;
        this.orderCondition = orderCondition;
        this.validityCode = validityCode;
        this.expiryDate = expiryDate;
    }

    /**
     * Thirteen entries: session id, timestamp, account id, side, stock code, exchange code, currency,
     * order type (its API argument, empty when none), price, stop price, condition, validity, expiry
     * date.
     */
    @Override
    public String[] toRequestParameterArray() {
        // The arguments are reordered on the way out. Constructor order is session, account, side,
        // price, stop, type, currency, exchange, stock; the array reads session, timestamp,
        // account, side, stock, exchange, currency, type, price, stop. So the stock code moves
        // from ninth argument to fifth entry.
        return new String[]{
                getSessionId(),
                getTimestamp(),
                getAccountId(),
                getOrderSide(),
                getStockCode(),
                getExchangeCode(),
                getCurrencyCode(),
                orderType == null ? "" : orderType.getApiArgument(),
                getPrice(),
                getStopPrice(),
                getOrderCondition(),
                getValidityCode(),
                getExpiryDate()
        };
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getOrderSide() {
        return orderSide;
    }

    public String getPrice() {
        return price;
    }

    public String getStopPrice() {
        return stopPrice;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getExchangeCode() {
        return exchangeCode;
    }

    public String getStockCode() {
        return stockCode;
    }

    public String getOrderCondition() {
        return orderCondition;
    }

    public String getValidityCode() {
        return validityCode;
    }

    public String getExpiryDate() {
        return expiryDate;
    }
}
