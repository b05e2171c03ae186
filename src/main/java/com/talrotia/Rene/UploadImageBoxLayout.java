package com.talrotia.Rene;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tappable upload box: a dashed-frame area with a hint text under which the picked image is
 * shown by its owner. setText sets the hint.
 */
public class UploadImageBoxLayout extends LinearLayout {
    private final TextView hintText;

    public UploadImageBoxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        hintText = new TextView(context);
        hintText.setGravity(Gravity.CENTER);
        addView(hintText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(int resId) {
        hintText.setText(resId);
    }
}
