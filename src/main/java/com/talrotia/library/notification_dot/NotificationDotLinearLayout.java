/*
 * Linear layout that paints a red filled dot near its top-right corner when DotCache says the dot
 * for its id should show, and can clear that dot when tapped. The constructor reads the id,
 * hide-on-click flag, radius and margins from XML, caches the show flag, turns on drawing and
 * builds the paint. Every invalidate re-reads the flag and notifies the extra NotificationDot.
 * onDraw paints the attribute dot first and the NotificationDot over it.
 */
package com.talrotia.library.notification_dot;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;

import app.dot.DotCache;

import g1.DotStyleables;

public class NotificationDotLinearLayout extends LinearLayoutCompat {


    public static final int[] styleableAttrs = DotStyleables.NotificationDotView;

    private String dotId;

    private int dotRadius;
    private int marginRight;
    private int marginTop;
    private Paint dotPaint;
    private boolean showDot;
    private boolean hideOnClick;

    private OnClickListener userClickListener;

    /** Dot set up in code (list rows): drawn besides the one given by the XML attributes. */
    public NotificationDot notificationDot = new NotificationDot(this);

    public NotificationDotLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void drawDot(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        final int viewWidth = getWidth();


        // The center is radius plus margin in from the right and top edges, so the circle's edge
        // sits exactly the margin away. Example: width 100, radius 8 and margins 5 give center
        // (87, 13), spanning x 79 to 95 and y 5 to 21.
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
        refreshDotState();
        // Layouts skip onDraw by default; without this the dot would never be painted.
        setWillNotDraw(false);
        dotPaint = new Paint();
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(Color.RED);
        dotPaint.setAntiAlias(true);

        // This bypasses the overridden setOnClickListener, so userClickListener stays null and
        // only caller listeners are stored there.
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
        hideOnClick = attributes.getBoolean(DotStyleables.NotificationDotView_notification_dot_hide_on_click, false);
        // Read with getInt, so radius and margins are plain numbers used directly as canvas
        // pixels; the defaults are 8 and 5.
        dotRadius = attributes.getInt(DotStyleables.NotificationDotView_notification_dot_radius, 8);
        marginTop = attributes.getInt(DotStyleables.NotificationDotView_notification_dot_marginTop, 5);
        marginRight = attributes.getInt(DotStyleables.NotificationDotView_notification_dot_marginRight, 5);
        attributes.recycle();
    }

    /**
     * Records the hide in DotCache, then invalidate re-reads the flag so the next draw omits the
     * dot.
     */
    public void hideNotificationDot() {
        DotCache.getInstance().setHideDot(dotId);
        invalidate();
    }

    @Override
    public void invalidate() {
        // Besides init, this is the only place showDot is updated, and onDraw only reads the cached
        // flag. State changes in DotCache appear only after the next invalidate.
        refreshDotState();
        // Field initializers run after the base constructor, so this is null if the base view
        // invalidates during construction.
        if (notificationDot != null) {
            notificationDot.onInvalidate();
        }
        super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showDot) {
            drawDot(canvas);
        }
        if (notificationDot != null) {
            notificationDot.onDraw(canvas, getWidth(), getHeight());
        }
    }

    /**
     * Re-registers the stored caller listener so the wrapping matches the new flag. Turning the
     * flag off hands the plain listener, possibly null, straight to the base view.
     */
    public void setNotificationDotHideOnClick(boolean hideOnClick) {
        this.hideOnClick = hideOnClick;
        setOnClickListener(userClickListener);
    }

    /**
     * With hideOnClick set, every click hides the dot before the caller's listener runs. The
     * listener is kept so setNotificationDotHideOnClick can rewrap it.
     */
    @Override
    public void setOnClickListener(final OnClickListener listener) {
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
     * These setters neither redraw nor refresh the show flag; the change appears after the next
     * invalidate or draw.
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
