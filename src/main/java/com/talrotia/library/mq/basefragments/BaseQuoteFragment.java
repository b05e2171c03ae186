package com.talrotia.library.mq.basefragments;

import android.os.Message;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.model.RefreshItem;

/**
 * Base of the host pages (ContentHostFragment, MarketViewPagerFragment, the quote and market tab
 * pages): a title bar with back, refresh, search, sort and bell buttons, time and remark rows, and
 * the sub-pages, shown one at a time (childFM) or in a ViewPager under a tab strip. The host is the
 * main fragment while shown, so its refresh button follows the loading of the sub-page on screen;
 * pushed data and the refresh button are passed on to that sub-page.
 */
@Keep
public abstract class BaseQuoteFragment extends BaseFragment {

    /**
     * The remark and tip views of the host on screen. They are shared (static), so the sub-page can
     * write the host's remark and time lines; a host binds them when its layout has them.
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

    public ImageView sortButton;
    public View timeLayout;
    public TransTextView timeView;
    public TransTextView timeView2;
    public TransTextView remarkView;
    public View ashareHintLayout;
    public View ashareSzHintLayout;
    public TransTextView ashareHintText;

    /** Sub-pages of a tabbed host, in tab order. */
    public List<Fragment> fragments = new ArrayList<Fragment>();
    public MyFragmentPageAdapter pagerAdapter;
    public ViewPager viewPager;
    public TabPagerStrip tabStrip;
    public String[] tabTitles = new String[]{};
    public boolean[] showTabIcons;
    public int currentTab = 0;
    public int currentIndex = 0;
    public int currentPosition = 0;
    public boolean justCreated = false;
    public long createTime;
    /** Set once the host's pager has its sub-pages, with the time it was built. */
    public boolean pagerReady = false;
    public long pageCreatedTime;
    /** Set when the host's views are built, with the time they were. */
    protected boolean isInitialized = false;
    protected long initTimeMillis;
    /** Tab titles of the host, under the other name some hosts fill; initSubMenu takes them as tabTitles. */
    protected String[] titles;
    /** Codes of the host's own quote header, if any. */
    public List<String> codes = new ArrayList<String>();
    /** Icons of the list (0) and block (1) view modes, indexed by BarLayoutHelper.viewMode. */
    public int[] modeIcons = new int[]{R.drawable.com_talrotia_icon_list_view, R.drawable.com_talrotia_icon_block_view};
    public int[] viewModeIcons = modeIcons;

    /** Click of the host's refresh button. */
    public View.OnClickListener refreshListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            refresh();
        }
    };

    /**
     * Refresh and sort buttons of the title bar: refresh asks the page on screen again, sort opens
     * that page's sort popup.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == refresh) {
                refresh();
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
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        bindRemarkViews(root);
    }

    /**
     * Points the shared remark views at this host's remark line and time row, when its layout has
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
        View header = root.findViewById(R.id.header);
        if (header != null) headerLayout = header;
        View footer = root.findViewById(R.id.footer);
        if (footer != null) {
            footerLayout = footer;
            hiddenLayout = footer;
        }
        View bottom = root.findViewById(R.id.bottom_ll);
        if (bottom != null) bottomLayout = bottom;
        View nodata = root.findViewById(R.id.nodata);
        if (nodata != null) {
            noDataView = nodata;
        }
        if (refreshButton == null && root.findViewById(R.id.refresh) instanceof ImageView) {
            refreshButton = root.findViewById(R.id.refresh);
        }
    }

    /** Pushed quotes and sort lists go to the sub-page on screen. */
    @Override
    public void _refresh(List<RefreshItem> items) {
        if (childFM != null) {
            childFM._refresh(items);
        } else {
            AppUtils.isRunning = false;
        }
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    /** Quotes of the host's own header (a host with a quote header overrides it). */
    public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> map) {
    }

    public void handleUI(HashMap<String, Object> map) {
    }

    /** The refresh button: asks the sub-page on screen again. */
    @Override
    public void refresh() {
        if (childFM instanceof RefreshContentFragment) {
            ((RefreshContentFragment) childFM).setRefreshCanClick();
        }
        if (childFM != null) {
            childFM.performRequest(false);
        }
    }

    /**
     * Fills the tabs for the menu id (initScoll adds the sub-pages and titles), sets up the pager
     * and selects currentTab.
     */
    protected void initSubMenu(int index) {
        fragments.clear();
        initScoll(index);
        if (titles != null) tabTitles = titles;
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
        pagerReady = true;
        pageCreatedTime = System.currentTimeMillis();
    }

    /** Adds the sub-pages and tab titles of a menu id; hosts with tabs override it. */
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

    /** Hides the loading of the sub-page on screen. */
    @Override
    public void dismissAllLoading() {
        if (childFM != null) {
            childFM.setLoadingVisibility(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        justCreated = false;
    }

    public boolean refreshChildAndScrollTop() {
        if (childFM != null) {
            return childFM.refreshChildAndScrollTop();
        }
        return false;
    }
}
