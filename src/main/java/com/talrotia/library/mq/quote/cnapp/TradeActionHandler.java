/*
 * Handles bottom-menu trade and share actions for an alert quote fragment, either opening an order
 * window or resetting the scroll before sharing.
 */
package com.talrotia.library.mq.quote.cnapp;

import com.talrotia.library.android.util.StringUtil;

class TradeActionHandler extends QuoteBottomMenu.BottomMenuActions {
    final AlertQuoteFragment alertFragment;

    TradeActionHandler(AlertQuoteFragment alertQuoteFragment, QuoteBottomMenu quoteBottomMenu) {
        // The base is an inner class, so this call binds the given menu as its enclosing instance.
        quoteBottomMenu.super();
        alertFragment = alertQuoteFragment;
    }

    @Override
    public void onTrade(boolean buy) {
        QuoteHelper.openNewOrderWindow(buy ? "B" : "S", StringUtil.parseDouble(alertFragment.quoteStruct.getNominal()), alertFragment.stockCode);
    }

    @Override
    public void onShare() {
        alertFragment.scrollView.scrollTo(0, 0);
        super.onShare();
    }
}
