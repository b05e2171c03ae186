package com.talrotia.library.mq.basefragments;

import android.widget.AbsListView;

import com.talrotia.library.android.util.ConfigurationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the quote list pages. pendingCodes holds the codes of the rows on screen (plus a
 * cache margin); RequestThread asks their quotes, by streaming subscription when the page is
 * streamed, else by HTTP through sendCurCodesData.
 */
public abstract class BaseListFragment extends BaseQuoteFragment implements AbsListView.OnScrollListener {
    public List<String> pendingCodes = new ArrayList<String>();
    /** Codes subscribed by the last sendCurQuoteRequestTcp, dropped again by removeRequest. */
    protected List<String> subscribedCodes = new ArrayList<String>();

    /** HTTP quote request for the given codes. */
    public void sendCurCodesData(List<String> codes) {
    }

    /** Streaming subscription of the given codes. */
    public void sendCurQuoteRequestTcp(List<String> codes) {
    }

    /** Drops the streaming subscription of the given codes. */
    public void removeCurQuoteRequestTcp(List<String> codes) {
    }

    /**
     * Asks the quotes of codes: by streaming, the codes that left the screen are dropped and the
     * new ones subscribed; by HTTP, all of them are requested.
     */
    protected void requestCodes(List<String> codes) {
        if (codes == null) {
            return;
        }
        List<String> copy = new ArrayList<String>(codes);
        if (isStreamingQuote()) {
            List<String>[] diff = checkCodes(copy, subscribedCodes);
            if (diff[1].size() > 0) {
                removeCurQuoteRequestTcp(diff[1]);
            }
            subscribedCodes = copy;
            sendCurQuoteRequestTcp(copy);
        } else {
            sendCurCodesData(copy);
        }
    }

    /** True when this page's quotes come by streaming. */
    protected boolean isStreamingQuote() {
        return ConfigurationUtils.isHkQuoteTypeSs();
    }

    @Override
    public void removeRequest() {
        super.removeRequest();
        if (subscribedCodes.size() > 0) {
            removeCurQuoteRequestTcp(new ArrayList<String>(subscribedCodes));
            subscribedCodes.clear();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /** Requests the quotes of pendingCodes. */
    public class RequestThread extends Thread {
        @Override
        public void run() {
            requestCodes(pendingCodes);
        }
    }
}
