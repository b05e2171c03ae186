package com.talrotia.library.mq.basefragments;

import android.os.Message;
import android.text.TextUtils;

import adapter.StringListAdapter;

import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sort.SortResult;

/**
 * Base of the lists sorted by the server on several fields: the server sends the sorted codes
 * (sendRequest; streamed, handleSortStruct), the page then asks the quotes of the rows on screen.
 * It is also the quote reply listener of its own HTTP requests: handleQuoteData passes each quote
 * to handleQuoteStruct and redraws once through handleUI.
 */
public abstract class BaseMultiSortableFragment extends BaseSortableFragment implements RefreshContentLibFragment.QuoteResponseListener {
    protected boolean isFirstSort = true;
    /** The page itself is the listener of its HTTP quote requests (handleQuoteData). */
    protected RefreshContentLibFragment.QuoteResponseListener quoteListener = this;
    protected RefreshContentLibFragment.QuoteResponseListener quoteCallback = this;
    protected RefreshContentLibFragment.QuoteResponseListener quoteResponseListener = this;
    protected RefreshContentLibFragment.QuoteResponseListener quoteType = this;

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
        } else {
            setLoadingVisibility(false);
        }
    }

    /** The streamed sort list last handed on (handleSortStruct) and its sort's seqNo. */
    private int handedSortSeq = -1;
    private List<String> handedSortList;

    /**
     * A streamed list of the page's sort (sortRequestId) takes the path of the HTTP sort reply
     * (8575494); the same list pushed again for the same sort is not handed on, so the rows keep
     * their quotes.
     */
    @Override
    public void handleSortStruct(SortResult sortResult, HashMap<String, Object> map) {
        if (sortResult.getSeqNo() == sortRequestId
                && (sortRequestId != handedSortSeq || !sortResult.getList().equals(handedSortList))) {
            handedSortSeq = sortRequestId;
            handedSortList = sortResult.getList();
            mHandler.sendMessage(Message.obtain(mHandler, 8575494, TextUtils.join(",", sortResult.getList())));
        }
    }

    @Override
    public void handleTime(String[] times) {
        mHandler.sendMessage(android.os.Message.obtain(mHandler, 7859631, times));
    }

    @Override
    public void errorResponse() {
        setLoadingVisibility(false);
        if (isRefreshing) {
            compeleteRefresh();
        }
    }

    /** A code was picked in the page's search box. */
    public void onFinishSearchCode(String code) {
    }

    /** The text of the page's search box changed. */
    public void onSearchChanged(String input) {
    }

    /** Gives the adapter the codes it shows. */
    protected void updateAdapterCodes(List<String> codes) {
        StringListAdapter rows = listAdapter != null ? listAdapter : adapter;
        if (rows != null) {
            rows.setList(codes);
        }
    }

    public void cancelTimer() {
        cancelRefreshTimer();
    }

    /**
     * Asks the quotes of the rows on screen after a new sorted list arrived: the pages keep them in
     * tempList, visibleCodes or viewCache, whichever the page filled.
     */
    public class SortTask extends Thread {
        @Override
        public void run() {
            List<String> rows = !tempList.isEmpty() ? tempList : !visibleCodes.isEmpty() ? visibleCodes : viewCache;
            requestVisibleCodes(new ArrayList<String>(rows));
        }
    }

    /** Same as SortTask, for the pages that name it so. */
    public class SortThread extends Thread {
        @Override
        public void run() {
            requestVisibleCodes(new ArrayList<String>(tempList));
        }
    }
}
