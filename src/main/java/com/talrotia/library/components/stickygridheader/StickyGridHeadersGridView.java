package com.talrotia.library.components.stickygridheader;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.talrotia.library.components.PullToRefreshLayout;

/**
 * Grid of the watchlist blocks. When its adapter is a StickyGridHeadersSimpleAdapter, the header
 * of the first visible item (the section's remark line) stays pinned over the top of the grid
 * while the blocks scroll under it. A pull on the refresh layout is allowed only while the grid
 * is scrolled to the top.
 */
public class StickyGridHeadersGridView extends GridView {
    private PullToRefreshLayout swipe;
    private boolean headersIgnorePadding;
    private View header;
    private long headerId = Long.MIN_VALUE;

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHeadersIgnorePadding(boolean ignorePadding) {
        headersIgnorePadding = ignorePadding;
        invalidate();
    }

    public void setSwipe(PullToRefreshLayout swipe) {
        this.swipe = swipe;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        header = null;
        headerId = Long.MIN_VALUE;
        super.setAdapter(adapter);
    }

    /**
     * Pixels scrolled from the top: 0 only when the first row is fully shown.
     */
    public int getScroll() {
        if (getChildCount() == 0) {
            return 0;
        }
        View first = getChildAt(0);
        int columns = Math.max(1, getNumColumns());
        int row = getFirstVisiblePosition() / columns;
        return row * first.getHeight() - first.getTop() + getPaddingTop();
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // The refresh layout asks whether the grid can still scroll up before it starts a pull.
        return super.canScrollVertically(direction) || (direction < 0 && getScroll() != 0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof StickyGridHeadersSimpleAdapter) || adapter.getCount() == 0 || getChildCount() == 0) {
            return;
        }
        StickyGridHeadersSimpleAdapter headers = (StickyGridHeadersSimpleAdapter) adapter;
        int position = getFirstVisiblePosition();
        long id = headers.getHeaderId(position);
        if (header == null || id != headerId) {
            header = headers.getHeaderView(position, header, this);
            headerId = id;
        }
        if (header == null) {
            return;
        }
        int left = headersIgnorePadding ? 0 : getPaddingLeft();
        int width = getWidth() - left - (headersIgnorePadding ? 0 : getPaddingRight());
        if (header.getLayoutParams() == null) {
            header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        header.layout(left, 0, left + width, header.getMeasuredHeight());
        int save = canvas.save();
        canvas.translate(left, headersIgnorePadding ? 0 : getPaddingTop());
        header.draw(canvas);
        canvas.restoreToCount(save);
    }
}
