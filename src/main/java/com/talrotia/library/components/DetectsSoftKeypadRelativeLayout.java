/*
 * Tells a listener on every measure pass whether the soft keyboard seems to be showing. It
 * compares the height proposed for this layout with the usable screen height minus the status bar.
 * The listener is called on each pass, not only when the state changes. The context must be an
 * Activity, since onMeasure casts it.
 */
package com.talrotia.library.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.widget.RelativeLayout;

public class DetectsSoftKeypadRelativeLayout extends RelativeLayout{

    /**
     * Reused by every measure pass instead of allocating a new Rect each time; its top is taken as
     * the status bar height.
     */
    Rect visibleFrame = new Rect();

    public interface SoftKeyboardVisibilityListener {
        void onSoftKeyboardVisibilityChanged(boolean shown);
    }

    private SoftKeyboardVisibilityListener listener;


    public DetectsSoftKeypadRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int proposedheight = MeasureSpec.getSize(heightMeasureSpec);
        Activity activity = (Activity) getContext();

        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
        int statusBarHeight = visibleFrame.top;
        int displayHeight = getUsableHeight(activity);
        int keyboardHeight = displayHeight - statusBarHeight - proposedheight;
        // Only a gap above 128 px counts as shown: usable 2000, top 60 and proposed 1850 leave 90,
        // so the keyboard counts as hidden.
        int threshold = 128;
        if (listener != null) {
            listener.onSoftKeyboardVisibilityChanged((keyboardHeight > threshold) ? true : false);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int getUsableHeight(Activity activity) {
        int displayHeight;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
            Insets insets = windowMetrics.getWindowInsets()
                    .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            displayHeight = windowMetrics.getBounds().height() - insets.top - insets.bottom;
        }else{
            displayHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
        }
        return displayHeight;
    }


    public void setListener(SoftKeyboardVisibilityListener listener) {
        this.listener = listener;
    }

}
