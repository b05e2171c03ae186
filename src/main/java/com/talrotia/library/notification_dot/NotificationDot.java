package com.talrotia.library.notification_dot;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import app.dot.DotCache;

/**
 * A red dot drawn by a host view (tab button, tab label, list row) over its top corner until the
 * user opens what it marks. The host calls onInvalidate when it invalidates and onDraw after
 * drawing itself. Setters return the dot, so a call reads dot.alsoSetId(..).alsoSetMarginTop(..).
 */
public class NotificationDot {
    public enum Position {
        LEFT, RIGHT
    }

    private final View host;
    private final Paint paint = new Paint();
    private String dotId;
    private Position position = Position.RIGHT;
    private int radius = 8;
    private int marginTop = 5;
    private int marginRight = 5;
    private boolean showDot = false;

    public NotificationDot(View host) {
        this.host = host;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
    }

    public NotificationDot alsoSetId(String dotId) {
        this.dotId = dotId;
        showDot = DotCache.getInstance().isShowDot(dotId);
        return this;
    }

    public NotificationDot alsoSetDotPosition(Position position) {
        this.position = position;
        return this;
    }

    public NotificationDot alsoSetMarginTop(int marginTop) {
        this.marginTop = marginTop;
        return this;
    }

    public NotificationDot alsoSetMarginRight(int marginRight) {
        this.marginRight = marginRight;
        return this;
    }

    public NotificationDot alsoSetRadius(int radius) {
        this.radius = radius;
        return this;
    }

    public String getId() {
        return dotId;
    }

    /** Re-reads whether the dot shows. */
    public void onInvalidate() {
        showDot = DotCache.getInstance().isShowDot(dotId);
    }

    /** Draws the dot in the host's width x height, in the corner of position. */
    public void onDraw(Canvas canvas, int width, int height) {
        if (!showDot || canvas == null) {
            return;
        }
        float cx = position == Position.LEFT ? marginRight + radius : width - radius - marginRight;
        float cy = marginTop + radius;
        canvas.drawCircle(cx, cy, radius, paint);
    }

    /** The user opened what the dot marks: it is hidden for good. */
    public void hide() {
        DotCache.getInstance().setHideDot(dotId);
        showDot = false;
        if (host != null) {
            host.invalidate();
        }
    }
}
