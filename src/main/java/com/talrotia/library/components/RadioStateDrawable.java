package com.talrotia.library.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.talrotia.centaline.android.R;

/**
 * Face of a bottom tab button: its icon above its title, in the active colour when the tab is
 * selected, the inactive colour otherwise, and greyed out in state 3 (tab not usable while the
 * device binding check is pending).
 */
public class RadioStateDrawable extends Drawable {
    /** The tab is shown but cannot be used yet. */
    public static final int STATE_DISABLED = 3;

    private final Drawable icon;
    private final String label;
    private final boolean showLabel;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int color;
    private final float density;

    public RadioStateDrawable(Context context, int imageId, String label, boolean selected, int state, boolean showLabel) {
        this.label = label == null ? "" : label;
        this.showLabel = showLabel;
        this.density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.com_talrotia_nav_icon_active, R.attr.com_talrotia_tab_txt});
        int active = a.getColor(0, Color.rgb(0xF5, 0xA6, 0x23));
        int inactive = a.getColor(1, Color.GRAY);
        a.recycle();
        if (state == STATE_DISABLED) {
            color = Color.LTGRAY;
        } else {
            color = selected ? active : inactive;
        }
        Drawable d = imageId != 0 ? ContextCompat.getDrawable(context, imageId) : null;
        icon = d == null ? null : d.mutate();
        if (icon != null) {
            icon.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
        textPaint.setColor(color);
        textPaint.setTextSize(11 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        // Without an intrinsic size the button gives it empty bounds: it then fills what the button draws.
        Rect b = getBounds().width() > 0 ? getBounds() : canvas.getClipBounds();
        float textHeight = showLabel ? textPaint.getFontSpacing() : 0;
        int iconSize = (int) Math.min(b.width(), Math.max(0, b.height() - textHeight - 4 * density));
        iconSize = Math.min(iconSize, (int) (26 * density));
        int top = b.top + (int) ((b.height() - iconSize - textHeight) / 2);
        if (icon != null && iconSize > 0) {
            int left = b.centerX() - iconSize / 2;
            icon.setBounds(left, top, left + iconSize, top + iconSize);
            icon.draw(canvas);
        }
        if (showLabel) {
            canvas.drawText(label, b.centerX(), top + iconSize + textHeight - textPaint.descent(), textPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
        if (icon != null) icon.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
