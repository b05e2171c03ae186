/*
 * Signature pad that records touch points in a single list. On each draw it joins consecutive
 * points with black strokes, both on screen and onto an off-screen white bitmap that
 * getViewByBitmap copies out. resetCanvas clears both the points and the bitmap.
 */
package com.talrotia.library.mq.bs.openacc.Common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class SignView extends View {
    /**
     * Holds every sample of every stroke in order; strokes are kept apart only by the distance
     * filter in onDraw.
     */
    private final List<PointF> points;
    private Paint paint;
    private Bitmap backBitmap;
    private Canvas backCanvas;

    public SignView(Context context, AttributeSet attrs) {
        super(context, attrs);
        points = new ArrayList<>();
        paint = new Paint();
        initView();
    }

    public Bitmap getViewByBitmap() {
        if (backBitmap != null) {
            // Returns an immutable copy, so later strokes do not change the returned image.
            return backBitmap.copy(backBitmap.getConfig(), false);
        }
        return null;
    }

    public void initView() {
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(5);
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) (getContext().getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay().getMetrics(metrics);
        // The bitmap is as wide as the display and as tall as the minimum height from the layout
        // attributes, and a minimum height of zero makes createBitmap throw.
        backBitmap = Bitmap.createBitmap(metrics.widthPixels, getMinimumHeight(), Bitmap.Config.RGB_565);
        backCanvas = new Canvas(backBitmap);
        backCanvas.drawColor(Color.WHITE);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 1; i < points.size(); i++) {
            PointF pointA = points.get(i - 1);
            PointF pointB = points.get(i);
            // Skips any segment that spans 50 px or more on either axis, so touching down
            // elsewhere starts a new stroke. For example, (10,10) to (20,15) is drawn but (20,15)
            // to (100,15) is not.
            if (Math.abs(pointA.x - pointB.x) < 50 && Math.abs(pointA.y - pointB.y) < 50) {
                canvas.drawLine(pointA.x, pointA.y, pointB.x, pointB.y, paint);
                backCanvas.drawLine(pointA.x, pointA.y, pointB.x, pointB.y, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The batched historical samples are recorded, followed by the event's current coordinates.
        for (int i = 0; i < event.getHistorySize(); i++) {
            points.add(new PointF(event.getHistoricalX(i), event.getHistoricalY(i)));
        }
        points.add(new PointF(event.getX(), event.getY()));
        invalidate();
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    public void resetCanvas() {
        points.clear();
        invalidate();
        backCanvas.drawColor(Color.WHITE);
    }

    public void setvBitmap(Bitmap backBitmap) {
        this.backBitmap = backBitmap;
        this.backCanvas = new Canvas(backBitmap);
    }
}
