package com.talrotia.library.mq.basefragments;

/**
 * Base of the pages that load their list over HTTP and then subscribe its codes for streaming; pushes arrive in handleQuoteStruct and redraw through handleUI.
 */
public abstract class StreamingQuoteFragment extends BaseRefreshFragment {
}
