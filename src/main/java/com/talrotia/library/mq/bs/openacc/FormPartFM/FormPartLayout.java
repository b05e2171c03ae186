/*
 * Base FrameLayout for form parts. The constructor inflates getLayoutRes() into itself and calls
 * onViewInit() at once. It then posts onViewReactionSet() to run later. setDisableUI() makes the
 * layout swallow touches.
 */
package com.talrotia.library.mq.bs.openacc.FormPartFM;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

abstract class FormPartLayout extends FrameLayout implements ViewCallbacks {

    private ErrorFieldListener errorFieldListener;
    private boolean disableUi = false;

    public FormPartLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    private void setupViews(final Context context) {
        // Runs inside the superclass constructor, so a subclass's field initializers and
        // constructor body have not run yet here.
        View rootView = LayoutInflater.from(context).inflate(getLayoutRes(), this, true);
        onViewInit(context, rootView);
        // Defers listener setup until construction has finished; it is skipped if no context is
        // present.
        this.post(new Runnable() {
            @Override
            public void run() {
                final Context context = getContext();
                if (null != context) {
                    onViewReactionSet(context, FormPartLayout.this);
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent motionEvent) {
        // Returning true claims the gesture, so children get no touch events while the flag is
        // set.
        if (disableUi) {
            return true;
        }
        return super.onInterceptTouchEvent(motionEvent);
    }

    public void setDisableUI(boolean disabled) { disableUi = disabled; }

    public void setOnErrorFieldFoundListener(ErrorFieldListener errorFieldFoundListener) { errorFieldListener = errorFieldFoundListener; }

    public interface ErrorFieldListener {
    }

}
