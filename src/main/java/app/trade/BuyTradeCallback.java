/*
 * Bottom-menu trade action: a trade tap opens a new "B" order window priced from the fragment's
 * nominal text, for its stock id.
 */
package app.trade;

import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.mq.quote.cnapp.QuoteBottomMenu;

class BuyTradeCallback extends QuoteBottomMenu.BottomMenuActions {
    final PreIpoOrderFragment outer;

    BuyTradeCallback(PreIpoOrderFragment preIpoOrderFragment, QuoteBottomMenu menu) {
        // A qualified super call binds this inner-class instance to the given menu.
        menu.super();
        outer = preIpoOrderFragment;
    }

    @Override
    public void onTrade(boolean isBuy) {
        double price = StringUtil.parseDouble(outer.nominalText.getText());
        TradeUtil.openNewOrderWindow("B", price, outer.stockId + "", false);
    }
}
