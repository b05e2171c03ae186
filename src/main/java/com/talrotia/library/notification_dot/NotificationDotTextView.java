/*
 * Text view that paints a red dot near its top-right corner when DotCache reports the dot for its
 * id as visible, optionally clearing it on click. Construction, drawing and click wrapping follow
 * the same steps as NotificationDotLinearLayout, minus the extra NotificationDot. A text view
 * already runs onDraw, so no drawing flag is changed.
 */
package com.talrotia.library.notification_dot;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.dot.DotCache;

import g1.DotStyleables;

public class NotificationDotTextView extends AppCompatTextView {


    public static final int[] styleableAttrs = DotStyleables.NotificationDotView;

    private String dotId;

    private int dotRadius;
    private int marginRight;
    private int marginTop;
    private Paint dotPaint;
    private boolean showDot;
    private boolean hideOnClick;

    private OnClickListener userClickListener;

    public NotificationDotTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void drawDot(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        final int viewWidth = getWidth();


        // Center x is width minus radius minus marginRight, and y is marginTop plus radius. With
        // width 60, radius 8 and margins 5 the center is (47, 13).
        canvas.drawCircle(viewWidth - dotRadius - marginRight, marginTop + dotRadius,
                dotRadius, dotPaint);
    }

    private void init(Context context, AttributeSet attrs) {
        if (context == null) {
            return;
        }

        if (attrs != null) {
            readAttributes(context, attrs);
        }
        // Caches the show flag once here. Afterwards only invalidate refreshes it, so DotCache
        // changes stay invisible until then.
        refreshDotState();
        dotPaint = new Paint();
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(Color.RED);
        dotPaint.setAntiAlias(true);

        // Registered directly on the base view, so no user listener is stored.
        if (hideOnClick) {
            super.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideNotificationDot();
                }
            });
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        final TypedArray attributes = context.obtainStyledAttributes(attrs, styleableAttrs);

        dotId = attributes.getString(DotStyleables.NotificationDotView_notification_dot_id);
        // When an attribute is absent, hide-on-click defaults to false, the radius to 8 and both
        // margins to 5.
        hideOnClick = attributes.getBoolean(DotStyleables.NotificationDotView_notification_dot_hide_on_click, false);
        dotRadius = attributes.getInt(DotStyleables.NotificationDotView_notification_dot_radius, 8);
        marginTop = attributes.getInt(DotStyleables.NotificationDotView_notification_dot_marginTop, 5);
        marginRight = attributes.getInt(DotStyleables.NotificationDotView_notification_dot_marginRight, 5);
        attributes.recycle();
    }

    /**
     * Marks the dot hidden in DotCache for dotId, which may be null if neither the id attribute
     * nor the setter supplied one, then redraws.
     */
    public void hideNotificationDot() {
        DotCache.getInstance().setHideDot(dotId);
        invalidate();
    }

    @Override
    public void invalidate() {
        // Re-reads the flag before scheduling the redraw, so onDraw sees the current DotCache
        // state.
        refreshDotState();
        super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showDot) {
            drawDot(canvas);
        }
    }

    /**
     * Passes the remembered caller listener back through setOnClickListener so it is rewrapped or
     * unwrapped for the new flag.
     */
    public void setNotificationDotHideOnClick(boolean hideOnClick) {
        this.hideOnClick = hideOnClick;
        setOnClickListener(userClickListener);
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        // Stored before registering so a later flag change can rewrap the same listener. The
        // wrapper hides the dot first, then forwards the click.
        userClickListener = listener;
        if (hideOnClick) {
            if (userClickListener != null) {
                super.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideNotificationDot();
                        userClickListener.onClick(v);
                    }
                });
            } else {
                super.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideNotificationDot();
                    }
                });
            }
        } else {
            super.setOnClickListener(listener);
        }
    }

    private void refreshDotState() {
        showDot = DotCache.getInstance().isShowDot(dotId);
    }

    /**
     * Neither these setters nor setNotificationDotId trigger a redraw; call invalidate to apply
     * them.
     */
    public void setDotRadius(int dotRadius) {
        this.dotRadius = dotRadius;
    }

    public void setMarginRight(int marginRight) {
        this.marginRight = marginRight;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public void setNotificationDotId(String dotId) {
        this.dotId = dotId;
    }
}
