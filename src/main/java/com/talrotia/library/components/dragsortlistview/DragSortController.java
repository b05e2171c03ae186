package com.talrotia.library.components.dragsortlistview;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Starts a drag of DragSortListView when a row is touched on its drag handle (the view with
 * dragHandleId) and keeps the floating row under the finger. Subclasses may move the floating
 * row (onDragFloatView), e.g. to keep it below a section header.
 */
public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {
    /** Drag starts as soon as the handle is touched. */
    public static final int ON_DOWN = 0;
    /** Drag starts when the finger moves on the handle. */
    public static final int ON_DRAG = 1;
    /** Drag starts on a long press of the handle. */
    public static final int ON_LONG_PRESS = 2;

    private final DragSortListView listView;
    private int dragHandleId;
    private int dragInitMode = ON_DOWN;
    private int removeMode;
    private int touchPosition = AdapterView.INVALID_POSITION;

    public DragSortController(DragSortListView listView) {
        this(listView, 0, ON_DOWN, 0);
    }

    public DragSortController(DragSortListView listView, int dragHandleId, int dragInitMode, int removeMode) {
        this.listView = listView;
        this.dragHandleId = dragHandleId;
        this.dragInitMode = dragInitMode;
        this.removeMode = removeMode;
    }

    public void setDragHandleId(int id) {
        dragHandleId = id;
    }

    public void setDragInitMode(int mode) {
        dragInitMode = mode;
    }

    /** The list position whose drag handle is under (x, y), or INVALID_POSITION. */
    public int dragHandleHitPosition(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        int position = listView.pointToPosition(x, y);
        if (position == AdapterView.INVALID_POSITION) {
            return position;
        }
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        if (row == null) {
            return AdapterView.INVALID_POSITION;
        }
        if (dragHandleId == 0) {
            return position;
        }
        View handle = row.findViewById(dragHandleId);
        if (handle == null || handle.getVisibility() != View.VISIBLE) {
            return AdapterView.INVALID_POSITION;
        }
        int left = row.getLeft() + handle.getLeft();
        int top = row.getTop() + handle.getTop();
        if (x >= left && x < left + handle.getWidth() && y >= top && y < top + handle.getHeight()) {
            return position;
        }
        return AdapterView.INVALID_POSITION;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (!listView.isDragEnabled() || listView.isDragging() && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchPosition = dragHandleHitPosition(ev);
                if (touchPosition != AdapterView.INVALID_POSITION && dragInitMode == ON_DOWN) {
                    return listView.startDrag(touchPosition, (int) ev.getY());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!listView.isDragging() && touchPosition != AdapterView.INVALID_POSITION && dragInitMode != ON_DOWN) {
                    return listView.startDrag(touchPosition, (int) ev.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchPosition = AdapterView.INVALID_POSITION;
                break;
        }
        return false;
    }

    @Override
    public void onDragFloatView(View floatView, Point position, Point touch) {
    }
}
