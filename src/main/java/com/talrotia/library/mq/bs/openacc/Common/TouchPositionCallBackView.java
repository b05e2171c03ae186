/*
 * Frame layout that reports each touch press, and each release or cancel, to an optional listener
 * while passing every event on to its children unchanged. It never intercepts touches and never
 * consumes them itself.
 */
package com.talrotia.library.mq.bs.openacc.Common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchPositionCallBackView extends FrameLayout {
    public TouchPositionCallBackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (listener != null) {
            // getAction is compared without masking, so extra fingers going down or up do not
            // trigger the callbacks.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                listener.onTouchDown();
            } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                listener.onTouchUp();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        super.onInterceptTouchEvent(ev);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Returning false leaves unhandled touches to the parent.
        return false;
    }

    private OnTouchCallBackListener listener;

    public void setOnTouchCallBackListener(OnTouchCallBackListener listener) {
        this.listener = listener;
    }

    public interface OnTouchCallBackListener {
        void onTouchUp();

        void onTouchDown();
    }
}
