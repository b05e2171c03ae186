/*
 * Reorders rows by dragging the row view itself. startDrag, called by a touch listener such as
 * DragSortController, fades the touched row in place and records where it was grabbed. While
 * dragging, the list takes every touch and moves floatPoint with the finger, and dispatchDraw
 * paints a full-opacity copy of the row there. Release maps the float to a row and reports
 * drop(from, to) in adapter positions; cancel only ends the drag.
 */
package com.talrotia.library.components.dragsortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose rows can be reordered by dragging. A FloatViewManager (usually the
 * DragSortController, also set as touch listener) starts the drag on a row; the row is drawn
 * floating under the finger and, on release, the DropListener gets drop(from, to).
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    /** Gets the floating row's position before it is drawn, so it can be moved or clamped. */
    public interface FloatViewManager {
        void onDragFloatView(View floatView, Point position, Point touch);
    }

    private DropListener dropListener;
    private RemoveListener removeListener;
    private FloatViewManager floatViewManager;
    private ListAdapter inputAdapter;
    private boolean dragEnabled = true;

    /**
     * Drag state, set together by startDrag and cleared together by stopDrag: srcPos is the
     * dragged row's list position, headers included, floatView is that row's own view, and
     * touchOffsetY is the grab point's distance from its top.
     */
    private boolean dragging = false;
    private int srcPos = -1;
    private View floatView;
    private final Point floatPoint = new Point();
    private final Point touchPoint = new Point();
    private int touchOffsetY;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        inputAdapter = adapter;
        // An adapter implementing a listener interface is taken only when no listener is set yet,
        // so setDropListener before setAdapter wins, and setDropListener afterwards always
        // replaces it.
        if (adapter instanceof DropListener && dropListener == null) {
            dropListener = (DropListener) adapter;
        }
        if (adapter instanceof RemoveListener && removeListener == null) {
            removeListener = (RemoveListener) adapter;
        }
        super.setAdapter(adapter);
    }

    /** The adapter given to setAdapter (not the header/footer wrapper). */
    public ListAdapter getInputAdapter() {
        return inputAdapter;
    }

    public void setDropListener(DropListener l) {
        dropListener = l;
    }

    public void setRemoveListener(RemoveListener l) {
        removeListener = l;
    }

    public void setFloatViewManager(FloatViewManager manager) {
        floatViewManager = manager;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public boolean isDragging() {
        return dragging;
    }

    /** Removes the row at which through the RemoveListener. */
    public void removeItem(int which) {
        if (removeListener != null) {
            removeListener.remove(which);
        }
    }

    /**
     * Starts dragging the row at position, touched at y. The row is hidden in the list and drawn
     * floating instead.
     */
    public boolean startDrag(int position, int y) {
        // Header and footer views are refused, and so is a position with no child on screen; a
        // second drag is refused while one runs.
        if (!dragEnabled || dragging || position < getHeaderViewsCount() || position >= getCount() - getFooterViewsCount()) {
            return false;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null) {
            return false;
        }
        dragging = true;
        srcPos = position;
        floatView = row;
        touchOffsetY = y - row.getTop();
        floatPoint.set(row.getLeft(), row.getTop());
        touchPoint.set(0, y);
        // The row stays in place half transparent as the empty slot, and the parent is kept from
        // intercepting the following moves.
        row.setAlpha(0.5f);
        getParent().requestDisallowInterceptTouchEvent(true);
        invalidate();
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While dragging, every event goes to this list's onTouchEvent instead of to its rows.
        if (dragging) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                touchPoint.set((int) ev.getX(), y);
                // The float follows only vertically; the manager may shift or clamp floatPoint
                // before the redraw.
                floatPoint.set(0, y - touchOffsetY);
                if (floatViewManager != null && floatView != null) {
                    floatViewManager.onDragFloatView(floatView, floatPoint, touchPoint);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                stopDrag(y, true);
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag(y, false);
                break;
        }
        return true;
    }

    private void stopDrag(int y, boolean drop) {
        if (floatView != null) {
            floatView.setAlpha(1f);
        }
        // The target is the row under the float's touch line, at mid width and clamped inside the
        // list; off any row, a touch above the list picks the first visible row, otherwise the
        // last. Example with one header view: srcPos 3 and target 5 give drop(2, 4).
        int target = pointToPosition(getWidth() / 2, Math.max(0, Math.min(getHeight() - 1, floatPoint.y + touchOffsetY)));
        if (target == INVALID_POSITION) {
            target = y < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
        }
        int first = getHeaderViewsCount();
        int last = getCount() - getFooterViewsCount() - 1;
        target = Math.max(first, Math.min(last, target));
        int from = srcPos - first;
        int to = target - first;
        // State is cleared before drop runs, so a redraw the listener triggers no longer paints
        // the float.
        dragging = false;
        floatView = null;
        srcPos = -1;
        getParent().requestDisallowInterceptTouchEvent(false);
        if (drop && dropListener != null && from != to) {
            dropListener.drop(from, to);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The same view is drawn twice: in place at half alpha by super, then here at full alpha
        // at floatPoint.y, clipped to its size, and faded again so the slot stays dim.
        if (dragging && floatView != null) {
            int save = canvas.save();
            canvas.translate(floatView.getLeft(), floatPoint.y);
            canvas.clipRect(0, 0, floatView.getWidth(), floatView.getHeight());
            floatView.setAlpha(1f);
            floatView.draw(canvas);
            floatView.setAlpha(0.5f);
            canvas.restoreToCount(save);
        }
    }
}
