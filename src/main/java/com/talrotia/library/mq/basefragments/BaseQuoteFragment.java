package com.talrotia.library.mq.basefragments;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.model.RefreshItem;
import app.quote.search.SearchLauncher;
import sort.SortResult;

/**
 * Base of the quote pages. A page either hosts sub-pages (a title bar with back, refresh, search,
 * sort and bell buttons, a tab strip over a ViewPager, and childFM, the page on screen) or is a
 * quote list that gets its data by HTTP or by streaming pushes. Pushed data arrives through
 * _refresh: every quote goes to handleQuoteStruct and every sort list to handleSortStruct, which
 * set isNeedRefresh and fill one map; handleUI then redraws once with that map.
 */
@Keep
public abstract class BaseQuoteFragment extends RefreshContentFragment implements RemovableRequestFragment {
    /** Handler message that carries a map for handleUI. */
    public static final int HANDLE_UI = 10087;

    /**
     * The remark and tip views of the page on screen. They are shared (static), so a child page
     * can write the host's remark line; a page binds them when its layout has them.
     */
    public static View bottomLayout;
    public static TransTextView delayRemarkText;
    public static View footerLayout;
    public static View headerLayout;
    public static View hiddenLayout;
    public static View hotSectorRemarkLayout;
    public static TransTextView hotSectorRemarkText;
    public static View layoutA;
    public static View layoutB;
    public static View layoutC;
    public static View noDataView;
    public static View refreshTimeLayout;
    public static TransTextView remarkText;
    public static TransTextView remarkTextView;
    public static TransTextView remarksBar;
    public static View remarksLayout;
    public static View timeTipLayout;
    public static TransTextView timeTipText;
    public static TransTextView tipText;

    @Keep
    public View view;
    public ImageView refresh;
    public ImageView search;
    public ImageView notification;
    public ImageView sortButton;
    public View timeLayout;
    public TransTextView timeView;
    public TransTextView timeView2;
    public TransTextView remarkView;
    public View ashareHintLayout;
    public View ashareSzHintLayout;
    public TransTextView ashareHintText;

    /** The sub-page on screen; refresh, sort and UI messages are passed to it. */
    public RefreshContentLibFragment childFM;
    public List<Fragment> fragments = new ArrayList<Fragment>();
    public MyFragmentPageAdapter pagerAdapter;
    public ViewPager viewPager;
    public TabPagerStrip tabStrip;
    public String[] tabTitles = new String[]{};
    public boolean[] showTabIcons;
    public int currentTab = 0;
    public boolean justCreated = false;
    public long createTime;
    /** Icons of the list (0) and block (1) view modes, indexed by BarLayoutHelper.viewMode. */
    public int[] modeIcons = new int[]{R.drawable.com_talrotia_icon_list_view, R.drawable.com_talrotia_icon_block_view};
    public int[] viewModeIcons = modeIcons;

    /** Set by handleQuoteStruct/handleSortStruct when the pushed data changed what is shown. */
    public boolean isNeedRefresh = false;
    /** True when the user's quote package streams this page's market (see initRight). */
    public boolean isStreaming = false;
    /** Key of the page's streaming subscriptions. */
    public String commandType = "1";
    /** Id of the page's streaming sort subscription, -1 for none. */
    public int sortRequestId = -1;
    public int sortRequestTcpId = -1;
    /** Sort id of the page's UI sort subscription, -1 for none. */
    public int uiMode = -1;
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

    /**
     * Refresh and sort buttons of the title bar: refresh asks the page on screen again, sort opens
     * that page's sort popup.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == refresh) {
                setRefreshCanClick();
                if (childFM != null) {
                    childFM.performRequest(false);
                } else {
                    performRequest(false);
                }
            } else if (v == sortButton) {
                showChildSortPopup();
            }
        }
    };

    public View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showChildSortPopup();
        }
    };

    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            changeSubMenu(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Quotes are held while the pager moves and shown once it rests.
            AppUtils.isQuoteReady = state != ViewPager.SCROLL_STATE_IDLE;
        }
    };

    private void showChildSortPopup() {
        if (childFM instanceof SortableTitleFragment) {
            SortableTitleFragment f = (SortableTitleFragment) childFM;
            if (f.sortPopup != null) f.sortPopup.show();
        } else if (childFM instanceof MultiFieldSortableTitleFragment) {
            MultiFieldSortableTitleFragment f = (MultiFieldSortableTitleFragment) childFM;
            if (f.sortPopup != null) f.sortPopup.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        bindRemarkViews(root);
    }

    /**
     * Points the shared remark views at this page's remark line and time row, when its layout has
     * them.
     */
    protected void bindRemarkViews(View root) {
        if (root == null) return;
        View remark = root.findViewById(R.id.talrotia_remark);
        if (remark instanceof TransTextView) {
            TransTextView tv = (TransTextView) remark;
            remarkTextView = tv;
            remarksBar = tv;
            remarkText = tv;
            tipText = tv;
            delayRemarkText = tv;
            hotSectorRemarkText = tv;
            remarksLayout = tv;
            hotSectorRemarkLayout = tv;
        }
        View time = root.findViewById(R.id.time);
        if (time instanceof TransTextView) {
            timeTipText = (TransTextView) time;
        }
        View timeRow = root.findViewById(R.id.time_ll);
        if (timeRow != null) {
            timeTipLayout = timeRow;
            refreshTimeLayout = timeRow;
        }
        if (refreshButton == null) {
            refreshButton = root.findViewById(R.id.refresh);
        }
        View nodata = root.findViewById(R.id.nodata);
        if (nodata != null) {
            noDataView = nodata;
        }
    }

    /**
     * Finds the pull-to-refresh layout of the page (R.id.swipe) and makes a pull send the request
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
        if (childFM != null && childFM != this) {
            childFM._refresh(refreshItemList);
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
        Message msg = mHandler.obtainMessage(HANDLE_UI, map);
        mHandler.sendMessage(msg);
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
    }

    /** The refresh button: asks the page (or the sub-page on screen) again. */
    public void refresh() {
        setRefreshCanClick();
        if (childFM != null) {
            childFM.performRequest(false);
        } else {
            performRequest(false);
        }
    }

    /** True when every quote of the page comes by streaming, so there is nothing to poll. */
    public boolean isAllStreaming() {
        return ConfigurationUtils.isHkQuoteTypeSs();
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
        // A host page has no data of its own: the page on screen asks for its own when shown, and
        // a manual refresh is passed on to it.
        if (isRefresh && childFM != null) {
            childFM.performRequest(true);
        }
        setLoadingVisibility(false);
    }

    /**
     * Fills the tabs for the menu id (initScoll adds the sub-pages and titles), sets up the pager
     * and selects currentTab.
     */
    protected void initSubMenu(int index) {
        fragments.clear();
        initScoll(index);
        if (viewPager == null || fragments.isEmpty()) {
            return;
        }
        if (pagerAdapter == null) {
            pagerAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), fragments);
        }
        viewPager.setAdapter(pagerAdapter);
        if (tabStrip != null) {
            boolean[] icons = showTabIcons != null ? showTabIcons : new boolean[tabTitles.length];
            tabStrip.setTitles(viewPager, tabTitles, icons);
        }
        if (currentTab < 0 || currentTab >= fragments.size()) {
            currentTab = 0;
        }
        changeSubMenu(currentTab);
        if (tabStrip != null) {
            tabStrip.setCurrentItem(currentTab);
        } else {
            viewPager.setCurrentItem(currentTab);
        }
    }

    /** Adds the sub-pages and tab titles of a menu id; pages with tabs override it. */
    protected void initScoll(int index) {
    }

    /** Makes sub-page index the one on screen. */
    public void changeSubMenu(int index) {
        if (index < 0 || index >= fragments.size()) {
            return;
        }
        currentTab = index;
        Fragment f = fragments.get(index);
        if (f instanceof RefreshContentLibFragment) {
            RefreshContentLibFragment previous = childFM;
            childFM = (RefreshContentLibFragment) f;
            if (previous != null && previous != childFM && previous.isAdded()) {
                previous.setUserVisibleHint(false);
            }
            if (childFM.isAdded()) {
                childFM.setUserVisibleHint(true);
            }
        }
    }

    public void setCurrentMainFragment() {
        AppUiHelper.setRefreshSelectedFragment(this);
    }

    public void dismissAllLoading() {
        setLoadingVisibility(false);
        if (childFM != null) {
            childFM.setLoadingVisibility(false);
        }
    }

    /** The bell: opens the message centre (CommonActivity page 99911). */
    protected void setNotificationClick(View notification) {
        if (notification == null || !isAdded()) {
            return;
        }
        AppUtils.reSizeView(notification, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize + 6);
        notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUiHelper.pendingTitle = AuxiliaryUtil.getString(R.string.my_msg);
                AppUiHelper.startCommonAct(99911);
            }
        });
    }

    protected void addAd(View adView) {
        if (AppUtils.isDynamicSession || adView == null) {
            return;
        }
        View adContainer = adView.findViewById(R.id.advertising_ly);
        if (adContainer != null && ConfigurationUtils.getCurrentAdMode() == 2) {
            adContainer.setVisibility(View.VISIBLE);
        }
    }

    public void startSearchActivity(boolean isFromQuoteOrRefresh) {
        AppUtils.isRunning = true;
        new SearchLauncher.SearchLauncherBuilder(getActivity()).isFromQuoteOrRefresh(isFromQuoteOrRefresh).build(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        justCreated = false;
    }

    @Override
    public void onDestroyView() {
        cancelRefreshTimer();
        super.onDestroyView();
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        if (childFM != null) {
            return childFM.refreshChildAndScrollTop();
        }
        return false;
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return super.getDefaultViewModelCreationExtras();
    }
}
