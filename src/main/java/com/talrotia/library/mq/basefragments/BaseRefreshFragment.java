package com.talrotia.library.mq.basefragments;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.annotation.Keep;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.model.RefreshItem;
import sort.SortResult;

/**
 * Base of the quote pages shown inside a host page (BaseQuoteFragment): lists and panels that get
 * their data by HTTP or by streaming pushes. Pushed data arrives through _refresh: every quote goes
 * to handleQuoteStruct and every sort list to handleSortStruct, which set isNeedRefresh and fill
 * one map; handleUI then redraws once with that map.
 */
@Keep
public abstract class BaseRefreshFragment extends RefreshContentFragment implements RemovableRequestFragment {
    /** Handler message that carries a map for handleUI. */
    public static final int HANDLE_UI = 10087;

    /** Set by handleQuoteStruct/handleSortStruct when the pushed data changed what is shown. */
    public boolean isNeedRefresh = false;
    /** True when the user's quote package streams this page's market (see initRight). */
    public boolean isStreaming = false;
    /** Set once the page has called initRight; until then the Hong Kong quote type decides. */
    private boolean rightSet = false;
    /** Key of the page's streaming subscriptions. */
    public String commandType = "1";
    /** Id of the page's streaming sort subscription, -1 for none. */
    public int sortRequestId = -1;
    public int sortRequestTcpId = -1;
    /** Index of the sub-page or tab on screen. */
    public int currentIndex = 0;
    public int currentPosition = 0;
    /** Flags the reply handlers set when rows changed, so a batch redraws once. */
    protected boolean dataChanged, pendingUpdate, hasUpdate, hasNewData, pendingRefresh;
    protected boolean paused = false;
    protected boolean isLocalIndex = false;
    /** Codes of the rows on screen, of the quote subscriptions and of the expanded sections. */
    public List<String> tempList = new ArrayList<String>();
    public List<String> curVisibleCodes = new ArrayList<String>();
    public List<String> quoteCodes = new ArrayList<String>();
    public List<String> activeCodes = new ArrayList<String>();
    public List<String> expandCodes = new ArrayList<String>();
    /** Set once the page's pager has its sub-pages, with the time it was built. */
    public boolean pagerReady = false;
    public long pageCreatedTime;
    /** The page's handler under the name the header pages use. */
    public final android.os.Handler messageHandler = mHandler;
    /** Click of the page's refresh button. */
    public View.OnClickListener refreshListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            refresh();
        }
    };
    /** Set when the page's views are built, with the time they were. */
    protected boolean isInitialized = false;
    protected long initTimeMillis;
    /** Tab titles of the page. */
    protected String[] titles;
    /** The title bar's refresh button of the page, when its layout has one. */
    protected View refreshButton;
    /** Group parameter (rt / dl) and URL of the page's HTTP requests. */
    protected String requestGroup = "";
    protected String requestParam = "";
    protected String requestUrl = "";
    protected Timer refreshTimer;
    protected int refreshPeriod = 5000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Finds the pull-to-refresh layout of the page (R.id.refresh_layout) and makes a pull send the request
     * again.
     */
    public void initPullToRefresh(View root) {
        swipe = (PullToRefreshLayout) root.findViewById(R.id.refresh_layout);
        if (swipe == null) {
            swipe = new PullToRefreshLayout(AppUtils.mainActivity);
            swipe.setPullable(false);
            return;
        }
        swipe.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                sendRequest(true);
            }
        });
    }

    /**
     * Same as QuoteRequestBase.checkCodes: index 0 holds codes to subscribe (requested, not yet
     * subscribed), index 1 codes to unsubscribe (subscribed, no longer requested).
     */
    @SuppressWarnings("unchecked")
    public List<String>[] checkCodes(List<String> requestCodes, List<String> removeCodes) {
        List<String> toRequest = new ArrayList<String>();
        List<String> toRemove = new ArrayList<String>();
        for (String code : requestCodes) {
            if (!removeCodes.contains(code)) toRequest.add(code);
        }
        for (String code : removeCodes) {
            if (!requestCodes.contains(code)) toRemove.add(code);
        }
        List<String>[] result = new ArrayList[2];
        result[0] = toRequest;
        result[1] = toRemove;
        return result;
    }

    /**
     * Pushed quotes and sort lists. Each is offered to the handle methods; the UI is redrawn once
     * at the end, on the handler, if any of them changed something.
     */
    @Override
    public void _refresh(List<RefreshItem> refreshItemList) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        for (RefreshItem item : refreshItemList) {
            if (item instanceof QuoteQueue) {
                for (QuoteStruct qs : ((QuoteQueue) item).getQueue()) {
                    handleQuoteStruct(qs, map);
                }
            } else if (item instanceof QuoteStruct) {
                handleQuoteStruct((QuoteStruct) item, map);
            } else if (item instanceof SortResult) {
                handleSortStruct((SortResult) item, map);
            }
        }
        if (isNeedRefresh) {
            handleCallback(map);
        }
        AppUtils.isRunning = false;
    }

    /**
     * Runs handleUI with the collected map on the handler thread and clears isNeedRefresh.
     */
    public void handleCallback(final HashMap<String, Object> map) {
        isNeedRefresh = false;
        // Posted rather than sent as HANDLE_UI: pages that handle their own messages in _refreshUI
        // (MarketConnectFragment) do not pass that one on to this class.
        mHandler.post(() -> handleUI(map));
        setLoadingVisibility(false);
        if (isRefreshing) {
            compeleteRefresh();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void _refreshUI(Message msg) {
        if (msg.what == HANDLE_UI && msg.obj instanceof HashMap) {
            handleUI((HashMap<String, Object>) msg.obj);
        }
    }

    /** One pushed quote. Set isNeedRefresh and put what handleUI needs into map. */
    public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> map) {
    }

    /** One pushed sort list. */
    public void handleSortStruct(SortResult sortResult, HashMap<String, Object> map) {
    }

    /** Redraws with what the handle methods collected; runs on the UI thread. */
    public void handleUI(HashMap<String, Object> map) {
    }

    /**
     * Sets whether the user's quote package streams this page's market; pages call it with the
     * ConfigurationUtils check of their market.
     */
    protected void initRight(boolean isRight) {
        isStreaming = isRight;
        rightSet = true;
    }

    /** The refresh button: asks the page again. */
    public void refresh() {
        setRefreshCanClick();
        performRequest(false);
    }

    /** True when every quote of the page comes by streaming, so there is nothing to poll. */
    public boolean isAllStreaming() {
        return rightSet ? isStreaming : ConfigurationUtils.isHkQuoteTypeSs();
    }

    /**
     * Polls sendRequest every refreshPeriod ms while the page is shown, unless all its quotes are
     * streamed. With isRefreshAll the first request goes out at once.
     */
    public void startMyTimer(boolean isRefreshAll) {
        cancelRefreshTimer();
        if (isAllStreaming()) {
            sendRequest(isRefreshAll);
            return;
        }
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isVisible && !iSOnPause) {
                    sendRequest(false);
                }
            }
        }, isRefreshAll ? 0 : refreshPeriod, refreshPeriod);
    }

    protected void cancelRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /** Drops the page's subscriptions and its timer. */
    public void removeRequest() {
        cancelRefreshTimer();
    }

    @Override
    protected void removeRequestsAndTimer() {
        super.removeRequestsAndTimer();
        removeRequest();
    }

    @Override
    public void sendRequest(boolean isRefresh) {
        setLoadingVisibility(false);
    }

    @Override
    public void onDestroyView() {
        cancelRefreshTimer();
        super.onDestroyView();
    }


    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return super.getDefaultViewModelCreationExtras();
    }
}
