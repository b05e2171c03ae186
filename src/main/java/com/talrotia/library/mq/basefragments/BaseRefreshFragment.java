package com.talrotia.library.mq.basefragments;

/**
 * Base of the quote sub-pages (index bar, transactions, US market): a quote page that refreshes by request or by streaming pushes (see BaseQuoteFragment).
 */
public abstract class BaseRefreshFragment extends BaseQuoteFragment {
}
