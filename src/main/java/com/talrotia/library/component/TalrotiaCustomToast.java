package com.talrotia.library.component;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrotia.centaline.android.R;

/**
 * The app's toast: a rounded dark box with an optional icon (success / error sign) above a line
 * of text, shown in the middle of the screen. Setters return the toast, so a call reads
 * new TalrotiaCustomToast(ctx).setText(..).setDrawable(..).setTint(..).show().
 */
public class TalrotiaCustomToast {
    /** The toast on screen, so a new one (or clear) can replace it. */
    private static Toast current;

    private final Context context;
    private final LinearLayout layout;
    private final ImageView iconView;
    private final TextView textView;
    private int duration = Toast.LENGTH_SHORT;

    public TalrotiaCustomToast(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(pad, pad, pad, pad);
        layout.setBackgroundResource(R.drawable.com_talrotia_custom_toast_round_background);
        iconView = new ImageView(context);
        iconView.setVisibility(View.GONE);
        int iconSize = (int) (36 * density);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        iconParams.bottomMargin = (int) (8 * density);
        layout.addView(iconView, iconParams);
        textView = new TextView(context);
        textView.setTextColor(0xFFFFFFFF);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        layout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public TalrotiaCustomToast setText(String text) {
        textView.setText(text);
        return this;
    }

    public TalrotiaCustomToast setTitle(String title) {
        return setText(title);
    }

    public TalrotiaCustomToast setTextSize(float sp) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return this;
    }

    /** Text size in the given unit (TypedValue.COMPLEX_UNIT_*). */
    public TalrotiaCustomToast setTextSize(int unit, float size) {
        textView.setTextSize(unit, size);
        return this;
    }

    /** Icon shown above the text; null hides it. */
    public TalrotiaCustomToast setDrawable(Drawable drawable) {
        iconView.setImageDrawable(drawable);
        iconView.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
        return this;
    }

    /** Colours the icon. */
    public TalrotiaCustomToast setTint(int color) {
        iconView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return this;
    }

    /** Toast.LENGTH_SHORT or Toast.LENGTH_LONG. */
    public TalrotiaCustomToast setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public void show() {
        clear();
        Toast toast = new Toast(context);
        toast.setView(layout);
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        current = toast;
        toast.show();
    }

    /** Hides the toast on screen, if any. */
    public static void clear() {
        if (current != null) {
            current.cancel();
            current = null;
        }
    }
}
