/*
 * Gathers every field of an order placement as strings and converts them into a positional
 * parameter array for sending. toRequestParameterArray first writes each value except the session
 * id to the debug log. It then returns twenty entries: session id, timestamp, the seventeen order
 * fields in constructor order, and the timestamp again at the end. The constructor sets the fields
 * once and later code only reads them, so an instance describes one order.
 */
package app.order.request;

import app.log.Logger;

public class PlaceOrderRequest extends BaseRequest{

    /**
     * All fields are strings, so numeric values such as price and quantity arrive already
     * formatted and are neither parsed nor checked here.
     */
    private String sessionId;
    private String accountId;
    private String orderSide;
    private String stockCode;
    private String orderType;
    private String stockCurrency;
    private String price;
    private String quantity;
    private String goodTillDate;
    private String transferQuantity;
    private String exchangeCode;
    private String stopPrice;
    private String highestOrLowestPrice;
    private String upperOrLowerLimitPrice;
    private String conditionType;
    private String subOrderType;
    private String subMarket;
    private String priceSpread;

    /**
     * Eighteen positional string arguments; callers must keep this order, because swapping two of
     * them still compiles.
     */
    public PlaceOrderRequest(String sessionId, String accountId, String orderSide, String stockCode, String orderType,
                             String stockCurrency, String price, String quantity, String goodTillDate, String transferQuantity,
                             String exchangeCode, String stopPrice, String highestOrLowestPrice, String upperOrLowerLimitPrice,
                             String conditionType, String subOrderType, String subMarket, String priceSpread){
        this.sessionId = sessionId;
        this.accountId = accountId;
        this.orderSide = orderSide;
        this.stockCode = stockCode;
        this.orderType = orderType;
        this.stockCurrency = stockCurrency;
        this.price = price;
        this.quantity = quantity;
        this.goodTillDate = goodTillDate;
        this.transferQuantity = transferQuantity;
        this.exchangeCode = exchangeCode;
        this.stopPrice = stopPrice;
        this.highestOrLowestPrice = highestOrLowestPrice;
        this.upperOrLowerLimitPrice = upperOrLowerLimitPrice;
        this.conditionType = conditionType;
        this.subOrderType = subOrderType;
        this.subMarket = subMarket;
        this.priceSpread = priceSpread;
    }

    /**
     * Emits one debug line per value, labelled with the field name; the session id is not among
     * the logged values.
     */
    private void logParameters(){
        Logger.debug("PlaceOrder-2021_12_24", "Timestamp: " + getTimestamp());
        Logger.debug("PlaceOrder-2021_12_24", "AccountId: " + getAccountId());
        Logger.debug("PlaceOrder-2021_12_24", "OrderSide: " + getOrderSide());
        Logger.debug("PlaceOrder-2021_12_24", "StockCode: " + getStockCode());
        Logger.debug("PlaceOrder-2021_12_24", "OrderType: " + getOrderType());
        Logger.debug("PlaceOrder-2021_12_24", "StockCurrency: " + getStockCurrency());
        Logger.debug("PlaceOrder-2021_12_24", "Price: " + getPrice());
        Logger.debug("PlaceOrder-2021_12_24", "Quantity: " + getQuantity());
        Logger.debug("PlaceOrder-2021_12_24", "GoodTillDate: " + getGoodTillDate());
        Logger.debug("PlaceOrder-2021_12_24", "TransferQuantity: " + getTransferQuantity());
        Logger.debug("PlaceOrder-2021_12_24", "ExchangeCode: " + getExchangeCode());
        Logger.debug("PlaceOrder-2021_12_24", "StopPrice: " + getStopPrice());
        Logger.debug("PlaceOrder-2021_12_24", "HighestOrLowestPrice: " + getHighestOrLowestPrice());
        Logger.debug("PlaceOrder-2021_12_24", "UpperOrLowerLimitPrice: " + getUpperOrLowerLimitPrice());
        Logger.debug("PlaceOrder-2021_12_24", "ConditionType: " + getConditionType());
        Logger.debug("PlaceOrder-2021_12_24", "SubOrderType: " + getSubOrderType());
        Logger.debug("PlaceOrder-2021_12_24", "SubMarket: " + getSubMarket());
        Logger.debug("PlaceOrder-2021_12_24", "PriceSpread: " + getPriceSpread());
    }

    @Override
    public String[] toRequestParameterArray() {
        // Logging runs on every conversion, so each repeated call logs the full set again.
        logParameters();
        // Positions are significant: price is eighth, quantity ninth, and the timestamp appears
        // both second and last.
        return new String[]{
                getSessionId(),
                getTimestamp(),
                getAccountId(),
                getOrderSide(),
                getStockCode(),
                getOrderType(),
                getStockCurrency(),
                getPrice(),
                getQuantity(),
                getGoodTillDate(),
                getTransferQuantity(),
                getExchangeCode(),
                getStopPrice(),
                getHighestOrLowestPrice(),
                getUpperOrLowerLimitPrice(),
                getConditionType(),
                getSubOrderType(),
                getSubMarket(),
                getPriceSpread(),
                getTimestamp()
        };
    }

    /**
     * Plain accessors follow; logParameters and toRequestParameterArray read the fields only
     * through them.
     */
    public String getAccountId() {
        return accountId;
    }

    public String getConditionType() {
        return conditionType;
    }

    public String getExchangeCode() {
        return exchangeCode;
    }

    public String getGoodTillDate() {
        return goodTillDate;
    }

    public String getHighestOrLowestPrice() {
        return highestOrLowestPrice;
    }

    public String getOrderSide() {
        return orderSide;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceSpread() {
        return priceSpread;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getStockCode() {
        return stockCode;
    }

    public String getStockCurrency() {
        return stockCurrency;
    }

    public String getStopPrice() {
        return stopPrice;
    }

    public String getSubMarket() {
        return subMarket;
    }

    public String getSubOrderType() {
        return subOrderType;
    }

    public String getTransferQuantity() {
        return transferQuantity;
    }

    public String getUpperOrLowerLimitPrice() {
        return upperOrLowerLimitPrice;
    }
}
