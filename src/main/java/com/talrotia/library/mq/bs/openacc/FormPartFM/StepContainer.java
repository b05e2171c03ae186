/*
 * ViewFlipper that slides forward or backward depending on whether the requested child index is
 * above or below the current one, and reports each change to a StepChangeListener. Both
 * in-animations share one AnimationListener. It calls onStepStart and onStepEnd with lastChild as
 * the old step and the displayed child as the new one. It then records the new child in lastChild
 * once the slide ends.
 */
package com.talrotia.library.mq.bs.openacc.FormPartFM;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.talrotia.centaline.android.R;

public class StepContainer extends ViewFlipper {

    /**
     * Starts at 0 to match the first child shown, and only the end of an in-animation updates it.
     */
    public int lastChild = 0;
    private Animation slideInLeft;
    private Animation slideOutLeft;
    private Animation slideInRight;
    private Animation slideOutRight;
    private StepChangeListener stepChangeListener;

    public StepContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (stepChangeListener != null)
                    stepChangeListener.onStepStart(lastChild, getDisplayedChild());
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // An exception thrown by onStepEnd is swallowed, so lastChild is still updated.
                try {
                    if (stepChangeListener != null)
                        stepChangeListener.onStepEnd(lastChild, getDisplayedChild());
                } catch (Exception e) {
                }
                lastChild = getDisplayedChild();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
        slideInLeft = AnimationUtils.loadAnimation(context, R.anim.push_left_in);
        slideOutLeft = AnimationUtils.loadAnimation(context, R.anim.push_left_out);
        slideInRight = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
        slideOutRight = AnimationUtils.loadAnimation(context, R.anim.push_right_out);
        slideInLeft.setAnimationListener(animationListener);
        slideInRight.setAnimationListener(animationListener);
    }

    @Override
    public void setDisplayedChild(int whichChild) {
        // Direction is chosen from the raw index before ViewAnimator wraps it. With 3 children and
        // child 2 shown, setDisplayedChild(3) picks the left-push pair and then lands on child 0,
        // so the listener sees newStep 0.
        if (whichChild > getDisplayedChild()) {
            setInAnimation(slideInLeft);
            setOutAnimation(slideOutLeft);
        } else if (whichChild < getDisplayedChild()) {
            setInAnimation(slideInRight);
            setOutAnimation(slideOutRight);
        }

        // Asking for the child already shown does nothing, so no animation runs and no listener is
        // called.
        if (whichChild != getDisplayedChild())
            super.setDisplayedChild(whichChild);
    }

    public void setOnStepChangeListener(StepChangeListener listener) {
        stepChangeListener = listener;
    }

    @Override
    public void startFlipping() {
        super.startFlipping();
    }

    @Override
    public void stopFlipping() {
        super.stopFlipping();
    }

    public interface StepChangeListener {
        void onStepStart(int oldStep, int newStep);

        void onStepEnd(int oldStep, int newStep);
    }
}
