package com.talrotia.library.mq.eipo.wheelkeyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import adapter.ListWheelAdapter;

/**
 * A scrolling picker column (the eIPO quantity wheel): the rows of a ListWheelAdapter, of which
 * visibleItems show at a time. When a scroll settles the wheel snaps to a whole row, and that top
 * row is the current item. Scroll listeners hear when a scroll starts and when it has settled.
 */
public class WheelView extends ListView {

    public interface OnWheelScrollListener {
        void onScrollingStarted(WheelView wheel);

        void onScrollingFinished(WheelView wheel);
    }

    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private int visibleItems = 5;
    private boolean scrolling = false;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        setDividerHeight(0);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL && !scrolling) {
                    scrolling = true;
                    for (OnWheelScrollListener l : scrollingListeners) {
                        l.onScrollingStarted(WheelView.this);
                    }
                } else if (scrollState == SCROLL_STATE_IDLE && scrolling) {
                    scrolling = false;
                    setSelection(getCurrentItem());
                    for (OnWheelScrollListener l : scrollingListeners) {
                        l.onScrollingFinished(WheelView.this);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void setViewAdapter(ListWheelAdapter adapter) {
        setAdapter(adapter);
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        requestLayout();
    }

    /**
     * The row at the top of the wheel; a top row scrolled more than half out counts the next one.
     */
    public int getCurrentItem() {
        int first = getFirstVisiblePosition();
        View top = getChildAt(0);
        if (top != null && top.getHeight() > 0 && -top.getTop() > top.getHeight() / 2 && first + 1 < getCount()) {
            return first + 1;
        }
        return first;
    }

    public void setCurrentItem(int index) {
        if (index >= 0 && index < getCount()) {
            setSelection(index);
        }
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    public int getVisibleItems() {
        return visibleItems;
    }
}
