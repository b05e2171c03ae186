package com.talrotia.library.android.interfaces;

import android.os.Handler;

/**
 * Trade gateway calls the main screen makes for the library: renew the session, portfolio holding.
 */
public interface TradeAPIInterface {
    void renewSession(String sessionId);

    void sendAPIPortfolioHolding(Handler handler, String key, String value);
}
