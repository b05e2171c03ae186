/*
 * Extends the drag-sort list with a lock and a pending-delete state; each swallows touches until
 * it is cleared. The constructor wires a DragSortController as float view manager and touch
 * listener, so drags start from each row's drag handle. Interception and touch handling read flags
 * from the input adapter, which must be a DragListAdapter.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.dragsortlistview.DragListAdapter;
import com.talrotia.library.components.dragsortlistview.DragSortController;
import com.talrotia.library.components.dragsortlistview.DragSortListView;

public class DragListView extends DragSortListView {

    @Keep
    public interface UnlockListener {
        public void unlock();
    }
    public void setLock(boolean b) {
        locked = b;
    }
    
    public void setUnlockListener(UnlockListener unlockListener) {
        this.unlockListener = unlockListener;
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context,attrs);
        DragSortController control = new DragSortController(this);
        control.setDragHandleId(R.id.drag_handle);
        setFloatViewManager(control);
        setOnTouchListener(control);
        setSelector(AppUtils.getDrawable(R.color.com_talrotia_transparent));
    }

    /**
     * Sends a cancelling copy of the event to the base class so any gesture it has begun is reset,
     * then recycles the copy.
     */
    private void cancelTouch(MotionEvent ev) {
        final MotionEvent cancelEvent = MotionEvent.obtain(ev);
        cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancelEvent);
        cancelEvent.recycle();
    }

    private boolean locked = false;
    private UnlockListener unlockListener;
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

    	DragListAdapter adapter = (DragListAdapter) getInputAdapter();
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());

        // Touches are taken over while the list is locked, or while a row is in its delete state
        // and the touch lands on another row; touches on that row pass through.
        if (locked || (adapter.isHidden && position != adapter.deletePos)) {
            return true;
        }else{
            return super.onInterceptTouchEvent(ev);

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        DragListAdapter adapter = (DragListAdapter) getInputAdapter();
        // A locked list clears its lock only when an unlock listener is set; the touch is
        // cancelled and consumed either way.
        if (locked) {
            if (unlockListener != null) {
                locked = false;
                unlockListener.unlock();
            }
            cancelTouch(ev);
            return true;
        }

        if (adapter.isHidden) {
            adapter.isHidden = false;
            if (adapter.deletePos != -1) {
                // Restores the row in delete state to its normal look. The child index is the
                // adapter position minus the first visible position.
                ViewGroup vg = (ViewGroup) getChildAt(adapter.deletePos - getFirstVisiblePosition());
                vg.findViewById(R.id.check_del).setVisibility(View.VISIBLE);
                vg.findViewById(R.id.click_remove).setVisibility(View.INVISIBLE);
                vg.findViewById(R.id.drag_handle).setVisibility(adapter.disabledrag ? View.INVISIBLE : View.VISIBLE);
            }
            cancelTouch(ev);
            return true;
        } else {
            return super.onTouchEvent(ev);
        }

    }
}
