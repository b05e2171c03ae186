package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-down-to-refresh container of the quote lists. The list inside switches pulling off while
 * it is not at its top (setPullable); the page ends the spinner with refreshFinish when its data
 * has arrived.
 */
public class PullToRefreshLayout extends SwipeRefreshLayout {
    /** refreshFinish result: the refresh succeeded. */
    public static final int SUCCEED = 0;
    /** refreshFinish result: the refresh failed. */
    public static final int FAIL = 1;

    /** Same as SwipeRefreshLayout's listener; kept under this name for the pages that use it. */
    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }

    private boolean pullable = true;
    private boolean canTouch = true;

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether a pull may start now. */
    public boolean getPullable() {
        return pullable;
    }

    public void setPullable(boolean pullable) {
        this.pullable = pullable;
        // While refreshing the layout must stay enabled, or the spinner is dropped.
        if (!isRefreshing()) {
            setEnabled(pullable);
        }
    }

    @Override
    public boolean canChildScrollUp() {
        return !pullable || super.canChildScrollUp();
    }

    /**
     * While false the layout takes no touches at all (e.g. while a chart inside is being dragged),
     * so no pull can start.
     */
    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    @Override
    public boolean onInterceptTouchEvent(android.view.MotionEvent ev) {
        return canTouch && super.onInterceptTouchEvent(ev);
    }

    /** Ends the refresh spinner; state is SUCCEED or FAIL. */
    public void refreshFinish(int state) {
        setRefreshing(false);
        setEnabled(pullable);
    }
}
