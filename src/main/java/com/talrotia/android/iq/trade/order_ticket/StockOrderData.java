/*
 * Per-ticket stock info and stored price and quantity texts, set by the controller.
 */
package com.talrotia.android.iq.trade.order_ticket;

import app.trading.StockInfo;

public class StockOrderData {
    StockInfo stockInfo;
    String priceText;
    String quantityText;
}
