/*
 * Reports on every measure pass whether the soft keyboard appears to be open, judged by how much
 * shorter this layout is than the usable screen height. onMeasure computes the gap and notifies
 * the listener before measuring normally. getUsableHeight supplies the screen height for old and
 * new platform versions. The view's context must be an Activity, since onMeasure casts it.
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
import android.widget.LinearLayout;

public class DetectsSoftKeypadLinearLayout extends LinearLayout{
    public interface SoftKeypadListener {
        void onSoftKeyboardShown(boolean isShowing);
    }

    private SoftKeypadListener listener;

    @SuppressWarnings("deprecation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int proposedheight = MeasureSpec.getSize(heightMeasureSpec);
        Activity activity = (Activity) getContext();
        Rect rect = new Rect();
        int displayHeight;
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        displayHeight = getUsableHeight(activity);
        int statusBarHeight = rect.top;
        // Screen space given to neither the layout nor the status bar, e.g. 2000 − 60 − 1200 = 740
        // px, which is above 128, so the keyboard counts as shown.
        int keyboardHeight = displayHeight - statusBarHeight - proposedheight;
        int threshold = 128;
        if (listener != null) {
            listener.onSoftKeyboardShown((keyboardHeight > threshold) ? true : false);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int getUsableHeight(Activity activity) {
        int displayHeight;
        // From API 30 the height is the window bounds minus the system-bar insets, counted whether
        // or not the bars are visible; earlier versions use the default display height.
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

    public DetectsSoftKeypadLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(SoftKeypadListener listener) {
        this.listener = listener;
    }

}
