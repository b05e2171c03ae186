package com.talrotia.library.android.interfaces;

/**
 * Result of a watchlist/portfolio server call: 0 = done, otherwise an error code or message id.
 */
public interface PortfolioCallback {
    void showMessage(int errId);
}
