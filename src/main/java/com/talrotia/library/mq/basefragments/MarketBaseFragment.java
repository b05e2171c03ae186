package com.talrotia.library.mq.basefragments;

/**
 * Base of the market tab page whose sections (QuoteRequestBase parts) are fed from the pushed quotes and sort lists of the page.
 */
public abstract class MarketBaseFragment extends BaseRefreshFragment {
}
