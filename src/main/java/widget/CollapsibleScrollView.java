/*
 * A scroll view that animates its own height between zero and the measured height of one vertical
 * LinearLayout that holds all its children. init creates that container and attaches it through
 * the superclass, and every addView and remove override here forwards to the container. trigger
 * calls expand or collapse, which run one shared ValueAnimator forward or in reverse, and each
 * frame writes the animated value into the view's layout height. onMeasure forces zero height
 * while collapsed and idle; otherwise it refreshes the animator's far end to the container height
 * plus margins. The state changes, and the listener is told, only when an animation ends.
 */
package widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Implements the update listener itself; init registers this view with the animator, so
 * onAnimationUpdate runs on every frame.
 */
public class CollapsibleScrollView extends ScrollView implements ValueAnimator.AnimatorUpdateListener {

    private enum State {
        EXPANDED, COLLAPSED
    };

    // current state
    private State state = State.COLLAPSED;

    // container view
    private LinearLayout container;

    // animator
    private final ValueAnimator animator = ValueAnimator.ofInt(0, 0);

    // listener
    private OnStateChangeListener listener;

    //
    // initialization
    //
    public CollapsibleScrollView(Context context) {
        // Field initializers have run once super returns, so the animator exists when init
        // registers with it. Until init assigns container, the addView overrides drop any child.
        super(context);
        init(context);
    }

    //
    // expand & collapse
    //
    private void collapse() {
        // Ignored while an animation runs, so a second trigger mid-animation does nothing and the
        // state keeps its old value.
        if (!animator.isRunning()) {
            // Clears the end listener left by the previous expand or collapse; otherwise it would
            // also fire at this run's end and write its own state.
            animator.removeAllListeners();
            animator.reverse();
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The state flips only here, so during the reverse run isExpanded still
                    // returns true, and onMeasure takes its normal branch because the animator is
                    // running.
                    state = State.COLLAPSED;
                    if (listener != null) {
                        listener.onStateChanged(CollapsibleScrollView.this);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                }
            });
        }
    }

    private void expand() {
        if (!animator.isRunning()) {
            animator.removeAllListeners();
            // Runs from 0 up to whatever far end onMeasure last stored. onMeasure updates that
            // value on every pass made while expanded or animating.
            animator.start();
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    state = State.EXPANDED;
                    if (listener != null) {
                        listener.onStateChanged(CollapsibleScrollView.this);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                }
            });
        }
    }

    private void init(Context context) {
        // init animator
        animator.addUpdateListener(this);

        // create container
        container = new LinearLayout(context);
        // Vertical, so the children stack and the container's measured height is their combined
        // height, which becomes the expanded height.
        container.setOrientation(LinearLayout.VERTICAL);

        // attach
        super.addView(container, 0, new LayoutParams(-1, -2));
    }

    //
    // connect layout
    //
    @Override
    public void addView(View child) {
        // Children go into the container rather than the ScrollView itself, which can hold only
        // one direct child.
        if (container != null) {
            container.addView(child);
        }
    }

    //
    // animator listener
    //
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // animated value
        int value = (Integer) animation.getAnimatedValue();

        // layout params
        ViewGroup.LayoutParams params = getLayoutParams();

        // change height
        if (params != null) {
            // The frame value becomes an exact height. At the midpoint of a 0-to-400 run, the
            // default accelerate-decelerate interpolator gives 200. Without layout params the
            // frame is skipped.
            params.height = value;
            setLayoutParams(params);
            requestLayout();
        }
    }

    //
    // measure
    //
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Collapsed and idle gives exactly zero height whatever the parent allows. During either
        // animation the normal branch runs, so the container keeps being measured.
        if (state == State.COLLAPSED && !animator.isRunning()) {
            // collapsed: measure with zero height
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
        } else {
            // measure normally
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // container?
            if (container != null) {
                // container height
                int containerHeight = container.getMeasuredHeight();

                // container layout params
                ViewGroup.LayoutParams params = container.getLayoutParams();

                // container margins?
                if (params instanceof MarginLayoutParams) {
                    // get margins
                    MarginLayoutParams ps = (MarginLayoutParams) params;

                    // adjust container height
                    containerHeight += ps.topMargin + ps.bottomMargin;
                }

                // update animation range
                synchronized (animator) {
                    // Feeds the freshly measured height, margins included, back into the animator,
                    // so a running animation or the next expand or collapse uses the current
                    // content height as its far end.
                    animator.setIntValues(0, containerHeight);
                }
            }
        }
    }

    //
    // container api
    //
    @Override
    public void addView(View child, int index) {
        if (container != null) {
            container.addView(child, index);
        }
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        if (container != null) {
            container.addView(child, params);
        }
    }

    @Override
    public final void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (container != null) {
            // Like the other overloads, the params are handed to the container as they are.
            container.addView(child, index, params);
        }
    }

    @Override
    public final void removeAllViews() {
        // Only the container's children go; the container itself stays attached, so later addView
        // calls still work.
        if (container != null) {
            container.removeAllViews();
        }
    }

    @Override
    public final void removeAllViewsInLayout() {
        if (container != null) {
            container.removeAllViewsInLayout();
        }
    }

    @Override
    public final void removeView(View view) {
        if (container != null) {
            container.removeView(view);
        }
    }

    @Override
    public final void removeViewAt(int index) {
        if (container != null) {
            container.removeViewAt(index);
        }
    }

    @Override
    public final void removeViewInLayout(View view) {
        if (container != null) {
            container.removeViewInLayout(view);
        }
    }

    @Override
    public final void removeViews(int start, int count) {
        if (container != null) {
            container.removeViews(start, count);
        }
    }

    @Override
    public final void removeViewsInLayout(int start, int count) {
        if (container != null) {
            container.removeViewsInLayout(start, count);
        }
    }

    //
    // public api
    //
    public boolean isAnimationRunning() {
        // True from start or reverse until that run ends; while true, trigger has no effect.
        return animator.isRunning();
    }

    public boolean isExpanded() {
        return state == State.EXPANDED;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    public void trigger() {
        // Chooses by the settled state, which changes only when an animation ends. expand and
        // collapse ignore calls made while an animation runs.
        if (state == State.EXPANDED) {
            collapse();
        } else {
            expand();
        }
    }

    //
    // listener
    //
    public interface OnStateChangeListener {
        /**
         * Called when an expand or collapse finishes, after the state is updated, so isExpanded
         * already reports the new state; nothing is called if no listener is set.
         */
        void onStateChanged(CollapsibleScrollView view);
    }
}
