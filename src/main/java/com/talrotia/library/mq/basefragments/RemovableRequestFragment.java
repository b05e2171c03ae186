package com.talrotia.library.mq.basefragments;

/**
 * A page whose subscriptions can be dropped and asked for again, e.g. when the quote page
 * switches to another stock code. The quote pages (BaseQuoteFragment) are such pages.
 */
public interface RemovableRequestFragment {
    void removeRequest();

    void performRequest(boolean manualRetry);
}
