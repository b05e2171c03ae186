package com.talrotia.library.mq.basefragments;

/**
 * Base of the quote pages refreshed by a timer (startMyTimer) or by streaming pushes, whichever the quote type gives.
 */
public abstract class QuoteRefreshFragment extends BaseRefreshFragment {
}
