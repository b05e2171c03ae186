package com.talrotia.library.mq.basefragments;

import android.widget.AbsListView;

import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;

import adapter.StringListAdapter;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the quote list pages. pendingCodes holds the codes of the rows on screen (plus a
 * cache margin); RequestThread asks their quotes, by streaming subscription when the page is
 * streamed, else by HTTP through sendCurCodesData.
 */
public abstract class BaseListFragment extends BaseRefreshFragment implements AbsListView.OnScrollListener {
    public List<String> pendingCodes = new ArrayList<String>();
    /** The page's list and its adapter (rows of codes). */
    public MyListViewItemNoMove listView;
    public StringListAdapter adapter;
    public StringListAdapter listAdapter;
    /** The quote and index lists of the pages that name their list so. */
    public MyListViewItemNoMove quoteListView;
    public MyListViewItemNoMove indexListView;
    /** Codes whose quotes were last asked (sendCurQuoteRequestTcp), to be dropped on leaving. */
    public List<String> requestedCodes = new ArrayList<String>();
    /** Rows on screen plus a cache margin, worked out by the page. */
    public List<String> visibleCodes = new ArrayList<String>();
    /** Extra query parameters of the page's sort request. */
    protected String extraParams = "";
    /** Group / type query parameters and sort URL of the page's HTTP requests. */
    protected String groupId = "";
    protected String groupIdQuery = "";
    protected String requestGroupParam = "";
    protected String requestType = "";
    protected String sortRequestUrl = "";
    /** Which list of the page is shown (market or list type). */
    protected int listType = 0;
    /** Codes of the rows on screen (cache), of the page's sections and of the subscriptions. */
    public List<String> viewCache = new ArrayList<String>();
    public List<String> oldVisibleCodes = new ArrayList<String>();
    public List<String> curRequestCodes = new ArrayList<String>();
    public List<String> rankCodes = new ArrayList<String>();
    public List<String> stockCodes = new ArrayList<String>();
    public List<String> etfCodes = new ArrayList<String>();
    /** Codes of the expanded sections, by section. */
    public java.util.Map<String, Object> expandCodeMap = new java.util.HashMap<String, Object>();
    /** The "more" and remark rows of the page. */
    protected android.view.View moreLayout;
    protected android.view.View remarkLayout;
    /** First row on screen when the charts were last asked. */
    protected int firstVisiblePosition = 0;
    protected int lastFirstVisible = 0;
    protected boolean hasLoaded = false;
    /** Sorts on the server (true) or on the phone. */
    protected boolean useServerSort = true;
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
     * Asks the quotes of the rows on screen through sendCurQuoteRequestTcp (the page picks
     * streaming or HTTP); the codes that left the screen are dropped first.
     */
    protected void requestVisibleCodes(List<String> codes) {
        if (codes == null) {
            return;
        }
        List<String> copy = new ArrayList<String>(codes);
        List<String>[] diff = checkCodes(copy, subscribedCodes);
        if (diff[1].size() > 0) {
            removeCurQuoteRequestTcp(diff[1]);
        }
        subscribedCodes = copy;
        requestedCodes.clear();
        requestedCodes.addAll(copy);
        sendCurQuoteRequestTcp(copy);
    }

    /**
     * After a new sorted code list: asks the quotes of the rows on screen (tempList, worked out
     * from listView and codes).
     */
    protected void sendFirstListData() {
        tempList = QuoteHelper.getTempListWithCache(listView, codes);
        requestVisibleCodes(tempList);
    }

    /**
     * Subscribes the page's streaming sort (reqId: sort type; category: market, industry or
     * underlying code) and keeps its id; the previous subscription of the page is replaced.
     */
    protected void sendSortRequest(String reqId, String category, String sortField, String sortOrder, int from, int size,
                                   String customFields, String filters, String customCodes, boolean... isUsAction) {
        sortRequestId = RequestCommand.sendSortRequestTcp(reqId, sortRequestId, commandType, category, sortField, sortOrder,
                from, size, customFields, filters, customCodes, isUsAction);
        sortRequestTcpId = sortRequestId;
    }

    /** Lets the pull-to-refresh layout know when the list is at its top. */
    protected void setSwipeToListView(PullToRefreshLayout swipe) {
        if (listView != null) {
            listView.setSwipe(swipe);
        }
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
            requestVisibleCodes(pendingCodes);
        }
    }
}
