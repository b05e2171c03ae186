package com.talrotia.library.mq.basefragments;

import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.HashMap;

/**
 * Base of the pages that get server-sorted lists and their quotes by HTTP; the page is the reply
 * listener of its own quote requests (handleQuoteData, handleTime, errorResponse).
 */
public abstract class RefreshContentSortFragment extends BaseRefreshFragment implements RefreshContentLibFragment.QuoteResponseListener {

    @Override
    public void handleQuoteData(QuoteQueue queue) {
        if (queue == null || queue.size() == 0) {
            return;
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        for (QuoteStruct qs : queue.getQueue()) {
            handleQuoteStruct(qs, map);
        }
        if (isNeedRefresh) {
            handleCallback(map);
        }
    }

    @Override
    public void handleTime(String[] times) {
    }

    @Override
    public void errorResponse() {
        setLoadingVisibility(false);
        if (isRefreshing) {
            compeleteRefresh();
        }
    }
}
