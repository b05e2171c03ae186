/*
 * Trade action for a bottom menu that opens a new-order window for the fragment's current code,
 * passing "B" for buy or "S" for sell, with 0d.
 */
package com.talrotia.library.mq.quote.cnapp;

class NewOrderTradeListener extends QuoteBottomMenu.BottomMenuActions {
    final IndexFragment fragment;

    NewOrderTradeListener(IndexFragment indexFragment, QuoteBottomMenu bottomMenu) {
        bottomMenu.super();
        fragment = indexFragment;
    }

    @Override
    public void onTrade(boolean isBuy) {
        IndexFragment.openNewOrderWindow(isBuy ? "B" : "S", 0d, fragment.currentCode);
    }
}
