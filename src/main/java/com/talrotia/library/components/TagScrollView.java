/*
 * Detects vertical swipes and taps over a LinearLayout and reports them to an OnSwipeListener.
 * Touches on the layout feed a GestureDetector, and flings and single taps become callbacks.
 * onInterceptTouchEvent takes over a gesture once it has moved more than 20 px vertically, so
 * swipes that start on child views still reach the detector.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 該類為tab page中用到的，有滑動事件<br>
 * <br>
 * 使用時需要調用setmCall設置回調以捕捉滑動方向
 * </br>
 */
public class TagScrollView extends LinearLayout implements View.OnTouchListener, GestureDetector.OnGestureListener {
    GestureDetector gestureDetector = new GestureDetector(this);
    private OnSwipeListener callback;

    public TagScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Being long-clickable makes the view's own touch handling consume ACTION_DOWN, which
        // onDown leaves unclaimed, so the rest of the gesture keeps arriving at this listener.
        setOnTouchListener(this);
        setLongClickable(true);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null) {
            return false;
        }

        // An upward fling needs only 20 px of travel, while a downward one also needs a vertical
        // speed above 200. For example, 300 to 250 is an up swipe, and 250 to 300 at 150 px/s is
        // ignored.
        if (e1.getY() - e2.getY() > 20) {
            if (callback != null) {
                callback.onSwipeUp();
            }
        }

        if (e2.getY() - e1.getY() > 20 && Math.abs(velocityY) > 200) {
            if (callback != null) {
                callback.onSwipeDown();
            }
        }

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (callback != null) {
            callback.onClick();
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void setmCall(OnSwipeListener callback) {
        this.callback = callback;
    }

    /**
     * Y of the last ACTION_DOWN, measured against during ACTION_MOVE to decide interception.
     */
    float touchDownY;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = event.getY();
                // The down event is fed to the detector here because a child may consume it, and
                // the detector needs it to pair with later events.
                gestureDetector.onTouchEvent(event);
                break;

            case MotionEvent.ACTION_MOVE:
                // Past 20 px of vertical travel the gesture is taken from the children.
                if (Math.abs(touchDownY - event.getY()) > 20) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    public interface OnSwipeListener {
        void onClick();

        void onSwipeDown();

        void onSwipeUp();
    }
}
