/*
 * Pins the current section's header over the top of the list: on each scroll onScroll finds the
 * section of the first visible row, gets its header view from the PinnedSectionedHeaderAdapter,
 * measures it by hand and computes headerOffset so the next section's header pushes it up, and
 * dispatchDraw paints it over the rows. The list is its own scroll listener and forwards each
 * callback to the one given through setOnScrollListener. It also runs an optional load-more footer
 * (initFooterView, then setLoadingView when the last row shows) and tells a PullToRefreshLayout
 * whether a pull may start. Touches and scroll stops also set AppUtils flags and call
 * ScreenRefresher.
 */
package com.talrotia.library.components.pinnedheader;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.PullToRefreshLayout;

import app.util.LoadMoreListener;
import refresh.ScreenRefresher;

/**
 * List of sections whose current section header stays pinned at the top while its rows scroll
 * under it. It also has the load-more footer of the news lists and tells a PullToRefreshLayout
 * whether a pull may start (only at the very top).
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    /** What a PinnedHeaderAdapter offers the list. */
    public interface PinnedSectionedHeaderAdapter {
        boolean isSectionHeader(int position);

        int getSectionForPosition(int position);

        View getSectionHeaderView(int section, View convertView, ViewGroup parent);

        int getSectionHeaderViewType(int section);

        int getCount();
    }

    private OnScrollListener externalScrollListener;
    private PinnedSectionedHeaderAdapter pinnedAdapter;
    /**
     * The header drawn pinned, null when none; it is passed back as convertView while its view
     * type stays the same, and headerOffset is its vertical shift from onScroll.
     */
    private View currentHeader;
    private int currentHeaderViewType = 0;
    private float headerOffset;
    private boolean shouldPin = true;
    private int currentSection = 0;
    private int widthMode;
    private int heightMode;
    /**
     * Set by onScroll: minus the top of row 0 while row 0 shows (top -30 gives 30),
     * Integer.MAX_VALUE / 2 once it has scrolled away, 0 with no rows.
     */
    private int scrollY = 0;

    private View footerView, footerLoadingIcon;
    private TextView footerLoadingText;
    private RelativeLayout loadingLayout;
    private RotateAnimation loadingAnimation;
    private String footerTextAtFirst;
    private boolean loading = false;
    private LoadMoreListener loadMoreListener;
    private PullToRefreshLayout pullLayout;

    public PinnedHeaderListView(Context context) {
        super(context);
        // Registered through super because this class's setOnScrollListener only stores the
        // external listener; each constructor does the same.
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
    }

    public void setPinHeaders(boolean shouldPin) {
        this.shouldPin = shouldPin;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old pinned view belongs to the old adapter and is dropped; an adapter without the
        // pinned interface turns pinning off.
        currentHeader = null;
        pinnedAdapter = adapter instanceof PinnedSectionedHeaderAdapter ? (PinnedSectionedHeaderAdapter) adapter : null;
        super.setAdapter(adapter);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (externalScrollListener != null) {
            externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        View first = getChildAt(0);
        scrollY = first == null ? 0 : (firstVisibleItem == 0 ? -first.getTop() : Integer.MAX_VALUE / 2);

        // Nothing is pinned while pinning is off, the adapter is missing or empty, or the list's
        // own header views still show; every visible row is made visible again, since earlier
        // scrolls may have hidden section headers.
        if (pinnedAdapter == null || pinnedAdapter.getCount() == 0 || !shouldPin || firstVisibleItem < getHeaderViewsCount()) {
            currentHeader = null;
            headerOffset = 0.0f;
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                View header = getChildAt(i - firstVisibleItem);
                if (header != null) {
                    header.setVisibility(VISIBLE);
                }
            }
            return;
        }

        // From here positions are adapter positions; once the first visible row is a footer view
        // nothing is pinned.
        firstVisibleItem -= getHeaderViewsCount();
        if (firstVisibleItem >= pinnedAdapter.getCount()) {
            currentHeader = null;
            return;
        }
        int section = pinnedAdapter.getSectionForPosition(firstVisibleItem);
        int viewType = pinnedAdapter.getSectionHeaderViewType(section);
        // The old view is reused only for an unchanged header view type, so the adapter never
        // binds into a view of another layout.
        currentHeader = getSectionHeaderView(section, currentHeaderViewType != viewType ? null : currentHeader);
        ensurePinnedHeaderLayout(currentHeader);
        currentHeaderViewType = viewType;

        headerOffset = 0.0f;
        // Child index i - firstVisibleItem is unchanged by the shift, both sides having moved by
        // the header count. A section header whose top lies above 0 and within the pinned height
        // pushes the pinned one up: heights 40 and top 25 give offset -15, so the pinned header
        // spans -15 to 25 and meets it; a header at or above the top is hidden, the pinned copy
        // standing in for it.
        for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount && i < pinnedAdapter.getCount(); i++) {
            if (pinnedAdapter.isSectionHeader(i)) {
                View header = getChildAt(i - firstVisibleItem);
                if (header == null) {
                    continue;
                }
                float headerTop = header.getTop();
                float pinnedHeaderHeight = currentHeader.getMeasuredHeight();
                header.setVisibility(VISIBLE);
                if (pinnedHeaderHeight >= headerTop && headerTop > 0) {
                    headerOffset = headerTop - header.getHeight();
                } else if (headerTop <= 0) {
                    header.setVisibility(INVISIBLE);
                }
            }
        }
        invalidate();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (externalScrollListener != null) {
            externalScrollListener.onScrollStateChanged(view, scrollState);
        }
        // When scrolling stops or flings with the last row, the footer once added, on screen,
        // loading more starts.
        if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) {
            if (footerView != null && view.getLastVisiblePosition() == view.getCount() - 1) {
                setLoadingView(true);
            }
        }
        // AppUtils.isQuoteReady is true while the list moves and false when it rests, and each
        // rest calls ScreenRefresher.refreshScreen.
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                AppUtils.isQuoteReady = false;
                ScreenRefresher.refreshScreen();
                break;
            case SCROLL_STATE_FLING:
            case SCROLL_STATE_TOUCH_SCROLL:
                AppUtils.isQuoteReady = true;
                break;
        }
    }

    private View getSectionHeaderView(int section, View oldView) {
        // A changed section or a freshly made view is measured and laid out here; otherwise only
        // onScroll's call does so, when the view requests layout.
        boolean shouldLayout = section != currentSection || oldView == null;
        View view = pinnedAdapter.getSectionHeaderView(section, oldView, this);
        if (shouldLayout) {
            ensurePinnedHeaderLayout(view);
            currentSection = section;
        }
        return view;
    }

    private void ensurePinnedHeaderLayout(View header) {
        if (header.isLayoutRequested()) {
            // Width follows the list's measured width with the mode of its last width spec, from
            // onMeasure; a fixed layout height is used exactly, otherwise the header takes its
            // natural height. Layout at (0, 0) keeps it in local coordinates for dispatchDraw's
            // translate.
            int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), widthMode);
            int heightSpec;
            ViewGroup.LayoutParams layoutParams = header.getLayoutParams();
            if (layoutParams != null && layoutParams.height > 0) {
                heightSpec = MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY);
            } else {
                heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            header.measure(widthSpec, heightSpec);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
        if (pinnedAdapter == null || !shouldPin || currentHeader == null) {
            return;
        }
        int saveCount = canvas.save();
        // Shifted by headerOffset and clipped to the list width and the header's measured height.
        canvas.translate(0, headerOffset);
        canvas.clipRect(0, 0, getWidth(), currentHeader.getMeasuredHeight());
        currentHeader.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Kept for ensurePinnedHeaderLayout, which measures the pinned header outside normal
        // layout.
        widthMode = MeasureSpec.getMode(widthMeasureSpec);
        heightMode = MeasureSpec.getMode(heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A pull may start only while the list is at its very top; release re-enables it.
        if (pullLayout != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_DOWN:
                    // Checked on every down and move, so pulling stops as soon as the list leaves
                    // its top.
                    pullLayout.setPullable(isTop());
                    break;
                case MotionEvent.ACTION_UP:
                    pullLayout.setPullable(true);
                    break;
            }
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // AppUtils.isNewsEnabled is true while a finger is down; up or cancel clears it
                // and calls ScreenRefresher.refreshScreen.
                AppUtils.isNewsEnabled = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                AppUtils.isNewsEnabled = false;
                ScreenRefresher.refreshScreen();
                break;
        }
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /** At the top when the first row shows with its top inside the list. */
    public boolean isTop() {
        if (getFirstVisiblePosition() == 0) {
            View first = getChildAt(0);
            // An empty list counts as at the top.
            return first == null || first.getTop() >= 0;
        }
        return false;
    }

    /** How far the list is scrolled: 0 at the very top. */
    public int getScroll() {
        View first = getChildAt(0);
        if (first == null) {
            return 0;
        }
        if (getFirstVisiblePosition() > 0) {
            return Integer.MAX_VALUE / 2;
        }
        // The larger of the last onScroll reading and the current offset of row 0; beyond row 0 it
        // is the same large constant as scrollY.
        return Math.max(scrollY, -first.getTop());
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        externalScrollListener = l;
    }

    public void setSwipe(PullToRefreshLayout pullLayout) {
        this.pullLayout = pullLayout;
    }

    public void initFooterView() {
        initFooterView(14, AppUtils.getString(R.string.com_talrotia_news_more));
    }

    /** Adds the load-more footer; must run before setLoadingView. */
    public void initFooterView(int textSize, String foot) {
        footerTextAtFirst = foot;
        footerView = inflate(getContext(), R.layout.com_talrotia_dividend_foot, null);
        footerLoadingIcon = footerView.findViewById(R.id.refreshing_icon);
        footerLoadingText = (TextView) footerView.findViewById(R.id.tv);
        AppUtils.setTextSize(footerLoadingText, textSize);
        footerLoadingText.setText(foot);
        // Theme colours are read from AppUtils.mainActivity, not from the list's context; both
        // default to white.
        TypedArray typedArray = AppUtils.mainActivity.obtainStyledAttributes(new int[]{
                R.attr.com_talrotia_loading_txt2, R.attr.com_talrotia_loading_more_bg2});
        footerLoadingText.setTextColor(typedArray.getColor(0, 0xFFFFFFFF));
        footerView.setBackgroundColor(typedArray.getColor(1, 0xFFFFFFFF));
        typedArray.recycle();
        loadingLayout = (RelativeLayout) footerView.findViewById(R.id.relativelayout);
        loadingLayout.setVisibility(View.VISIBLE);
        addFooterView(footerView);
        loadingAnimation = (RotateAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.rotating);
        // A linear interpolator keeps the loading icon spinning at constant speed.
        loadingAnimation.setInterpolator(new LinearInterpolator());
    }

    public void SetOnLoadingMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setFooterVisibility(boolean visible) {
        // Callers may run on a worker thread; the footer is changed on the list's own (main) thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(() -> setFooterVisibility(visible));
            return;
        }
        if (footerView == null) {
            return;
        }
        if (visible) {
            footerView.setVisibility(View.VISIBLE);
            footerView.setPadding(0, 0, 0, 0);
        } else {
            footerView.setVisibility(View.GONE);
            // Hidden, the footer also gets a negative top padding equal to its height, so its row
            // collapses.
            footerView.setPadding(0, -footerView.getHeight(), 0, 0);
        }
    }

    public void setLoadingView(boolean isLoading) {
        if (footerView == null) {
            return;
        }
        if (isLoading) {
            // Starts at most once per load, only with the footer attached and visible. loading is
            // set even without a listener, and then text and icon stay as they were; further calls
            // do nothing until setLoadingView(false) resets the footer.
            if (!loading && getFooterViewsCount() > 0 && footerView.getVisibility() == View.VISIBLE) {
                loading = true;
                if (loadMoreListener != null) {
                    footerLoadingText.setText(R.string.com_talrotia_dividend_loading);
                    footerLoadingIcon.setVisibility(View.VISIBLE);
                    footerLoadingIcon.startAnimation(loadingAnimation);
                    loadMoreListener.onLoadingMore();
                }
            }
        } else {
            footerLoadingIcon.clearAnimation();
            footerLoadingIcon.setVisibility(View.GONE);
            footerLoadingText.setText(footerTextAtFirst);
            loading = false;
        }
    }

    /**
     * An overload of the ListView method taking this class's section-aware listener.
     */
    public void setOnItemClickListener(PinnedHeaderListView.OnItemClickListener listener) {
        super.setOnItemClickListener(listener);
    }

    /**
     * Click listener that tells header rows from item rows: onItemClick gets the section and the
     * position within it, onSectionClick the section of a header row.
     */
    public static abstract class OnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int rawPosition, long id) {
            // rawPosition counts the list's header views; subtracting them gives the adapter
            // position, and clicks on header or footer views fall outside the adapter and are
            // ignored. Example with one header view and sections of 2 and 3 rows: raw 5 is
            // position 4, section 1, item 0.
            ListAdapter adapter = ((ListView) adapterView).getAdapter();
            int headers = ((ListView) adapterView).getHeaderViewsCount();
            int position = rawPosition - headers;
            PinnedHeaderAdapter sectioned = findSectionedAdapter(adapter);
            if (sectioned == null || position < 0 || position >= sectioned.getCount()) {
                return;
            }
            int section = sectioned.getSectionForPosition(position);
            if (sectioned.isSectionHeader(position)) {
                onSectionClick(adapterView, view, section, id);
            } else {
                onItemClick(adapterView, view, section, sectioned.getPositionInSectionForPosition(position), id);
            }
        }

        public abstract void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id);

        /**
         * Header-row clicks do nothing unless overridden.
         */
        public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id) {
        }
    }

    /** Same as OnItemClickListener. */
    public static abstract class OnPinnedItemClickListener extends OnItemClickListener {
    }

    /**
     * ListView wraps its adapter in a HeaderViewListAdapter when header or footer views are
     * present, so the sectioned adapter is looked for both directly and inside that wrapper.
     */
    private static PinnedHeaderAdapter findSectionedAdapter(ListAdapter adapter) {
        if (adapter instanceof PinnedHeaderAdapter) {
            return (PinnedHeaderAdapter) adapter;
        }
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            ListAdapter wrapped = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
            if (wrapped instanceof PinnedHeaderAdapter) {
                return (PinnedHeaderAdapter) wrapped;
            }
        }
        return null;
    }
}
