/*
 * Count badge that sits in a corner of another view. The constructor moves the target into a new
 * FrameLayout at the target's old place in its parent, then adds the badge on top of it.
 * applyLayout turns the chosen corner constant and margin into the badge's FrameLayout gravity and
 * margins. The badge starts hidden and toggle is the only method here that reveals it, so
 * isBadgeShown mirrors its visibility.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Small count badge (unread news, triggered alerts) drawn over a corner of a target view. The
 * target is wrapped in a FrameLayout that also holds the badge; toggle shows or hides it.
 */
public class BadgeView extends TextView {
    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    private final View target;
    private int badgePosition = POSITION_TOP_RIGHT;
    private int badgeMargin = 0;
    /**
     * Changed only by toggle; false matches the GONE visibility the constructor sets.
     */
    private boolean shown = false;

    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;
        setGravity(Gravity.CENTER);
        setVisibility(View.GONE);
        // With a null target nothing is wrapped and the badge belongs to no layout.
        if (target != null) {
            attachToTarget(target);
        }
    }

    private void attachToTarget(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        // A target that is not yet in a layout cannot be wrapped; the badge then stays detached
        // and applyLayout does nothing.
        if (parent == null) {
            return;
        }
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        // The index and layout params are read before removal, so the container takes the target's
        // exact slot and size in the parent.
        int index = parent.indexOfChild(target);
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        parent.addView(container, index, lp);
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the target, so the badge is drawn over it.
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        applyLayout();
    }

    public void setBadgePosition(int position) {
        badgePosition = position;
        applyLayout();
    }

    public void setBadgeMargin(int margin) {
        badgeMargin = margin;
        applyLayout();
    }

    private void applyLayout() {
        // Before attachment the params are not FrameLayout params (or are null), so the position
        // and margin setters only store their values.
        if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        switch (badgePosition) {
            case POSITION_TOP_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case POSITION_BOTTOM_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case POSITION_BOTTOM_RIGHT:
                lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            case POSITION_CENTER:
                lp.gravity = Gravity.CENTER;
                break;
            // Unknown position values fall back to top right, the field's default.
            default:
                lp.gravity = Gravity.RIGHT | Gravity.TOP;
                break;
        }
        // One margin on all four sides, so it insets the badge from whichever corner it sits in.
        lp.setMargins(badgeMargin, badgeMargin, badgeMargin, badgeMargin);
        setLayoutParams(lp);
    }

    public void setText(String text) {
        super.setText(text);
    }

    public View getTarget() {
        return target;
    }

    public boolean isBadgeShown() {
        return shown;
    }

    /** Shows the badge if hidden, hides it if shown. */
    public void toggle() {
        shown = !shown;
        setVisibility(shown ? View.VISIBLE : View.GONE);
    }
}
