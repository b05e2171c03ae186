/*
 * Holds the order type, side, exchange code, modify flag and order id for one request. The copy
 * constructor copies each field, so a copy stays unchanged when the controller later writes a new
 * order type or side into its own instance; the strings and enum values are shared, not
 * duplicated.
 */
package com.talrotia.android.iq.trade.order_ticket;

public class OrderRequestParams {
    OrderType orderType;
    String buyOrSell;
    String exchangeCode;
    boolean modifyMode;
    String orderId;

    public OrderRequestParams(OrderType orderType, String buyOrSell, String exchangeCode, boolean modifyMode, String orderId){
        this.orderType = orderType;
        this.buyOrSell = buyOrSell;
        this.exchangeCode = exchangeCode;
        this.modifyMode = modifyMode;
        this.orderId = orderId;
    }
    public OrderRequestParams(OrderRequestParams o){
        this.orderType = o.orderType;
        this.buyOrSell = o.buyOrSell;
        this.exchangeCode = o.exchangeCode;
        this.modifyMode = o.modifyMode;
        this.orderId = o.orderId;
    }

    public String getBuyOrSell() {
        return buyOrSell;
    }

    public String getExchangeCode() {
        return exchangeCode;
    }

    public String getOrderId() {
        return orderId;
    }

    public OrderType getOrderType() {
        return orderType;
    }
}
