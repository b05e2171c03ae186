package com.talrotia.android.iq.trade;

import app.trading.OrderRecord;

/**
 * The actions of an expanded order book row: cancel the order, open its stock quote, or open the
 * order ticket to amend it.
 */
public interface OrderActionHandler {
    void cancelOrder(OrderRecord record);

    void jumpToQuote(OrderRecord record);

    void startModifyOrderACT(OrderRecord record);
}
