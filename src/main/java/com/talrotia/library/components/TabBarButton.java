/*
 * A radio button whose button drawable is a state list that switches between a normal icon and a
 * checked icon. It also carries a NotificationDot, which is told about every invalidate and is
 * drawn after the button's own content. notificationDot is created by a field initializer, which
 * runs only after the superclass constructor returns. The null checks cover any invalidate or draw
 * call made during that constructor.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.talrotia.centaline.android.R;
import com.talrotia.library.notification_dot.NotificationDot;

@Keep
public class TabBarButton extends AppCompatRadioButton {

    public NotificationDot notificationDot = new NotificationDot(this);
    Context context;

    public TabBarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public TabBarButton(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Loads both drawables from resources and installs the checked one as iconOn.
     */
    public void setState(String tabTitle, int iconOnId, int iconId) {
        Resources res = getResources();

        Drawable icon = res.getDrawable(iconId);
        Drawable iconOn = res.getDrawable(iconOnId);

        setStateImageDrawables(iconOn, icon);
    }

    public void setState(String tabTitle, int resId, int state, int checkedState) {
        // The two drawables differ only in the checked flag and the state, so the title renders the
        // same in both states.
        RadioStateDrawable nIcon = new RadioStateDrawable(context, resId, tabTitle, false, state, true);
        RadioStateDrawable sIcon = new RadioStateDrawable(context, resId, tabTitle, true, checkedState, true);
        setStateImageDrawables(sIcon, nIcon);
    }

    /**
     * StateListDrawable uses the first entry whose state set matches, so order matters. The
     * pressed and focused pairs come first, then the plain checked and unchecked entries, and last
     * the empty set, which matches any state.
     */
    private void setStateImageDrawables(Drawable iconOn, Drawable icon) {
        StateListDrawable tabBar = new StateListDrawable();
        Drawable normalOverlay = getResources().getDrawable(
                R.drawable.com_talrotia_bottom_bar_highlight);

        tabBar.addState(new int[]{ -android.R.attr.state_checked,
                -android.R.attr.state_window_focused }, icon);
        tabBar.addState(new int[]{ android.R.attr.state_checked,
                android.R.attr.state_pressed }, iconOn);
        tabBar.addState(new int[]{ -android.R.attr.state_checked,
                android.R.attr.state_pressed }, icon);

        tabBar.addState(new int[]{ android.R.attr.state_checked,
                android.R.attr.state_focused }, iconOn);
        tabBar.addState(new int[]{ -android.R.attr.state_checked,
                android.R.attr.state_focused }, icon);

        tabBar.addState(new int[]{ android.R.attr.state_checked }, iconOn);
        tabBar.addState(new int[]{ -android.R.attr.state_checked }, icon);

        tabBar.addState(new int[]{ }, normalOverlay);

        setButtonDrawable(tabBar);
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // The dot is notified only after the view itself has been invalidated.
        if (notificationDot != null)
            notificationDot.onInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing after super.onDraw puts the dot on top of the button and its text, at the view's
        // current size.
        super.onDraw(canvas);
        if (notificationDot != null)
            notificationDot.onDraw(canvas, getWidth(), getHeight());
    }
}
