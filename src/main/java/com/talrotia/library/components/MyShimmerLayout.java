/*
 * Wraps its child views in an animated diagonal highlight band that sweeps from left to right.
 * Once the view has a size, startShimmerAnimation builds a repeating ValueAnimator whose updates
 * move shimmerOffset and invalidate the view. While shimmering, dispatchDraw draws the children
 * normally and then copies a strip of an off-screen bitmap on top of them. In that bitmap the
 * children are redrawn and a rotated gradient mask is blended in with SRC_IN. The animator, mask
 * bounds and cached bitmaps are shared fields: resetAnimator and releaseBitmaps clear the animator
 * and bitmaps, so a later start rebuilds them with the current color, duration and size.
 */
package com.talrotia.library.components;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import app.webdialog.AccountSummaryStyleable;

import com.talrotia.centaline.android.R;

public class MyShimmerLayout extends FrameLayout {

    private ValueAnimator shimmerAnimator;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    private int shimmerAngle;
    private int shimmerColor;
    private int shimmerOffset;
    private int animationDuration;
    private boolean isShimmering;
    private boolean autoStart;

    private Paint maskPaint;
    private Rect maskBounds;
    private Bitmap sourceMaskBitmap;
    private Bitmap destinationBitmap;
    private Canvas destinationCanvas;
    private Bitmap maskBitmap;
    private Bitmap frameBitmap;

    public MyShimmerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Styled attributes are read by index: 0 is the angle (default 20), 1 the duration in ms
     * (default 1500), 2 autoStart (default false) and 3 the highlight color.
     */
    public MyShimmerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setWillNotDraw(false);

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setDither(true);
        maskPaint.setFilterBitmap(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, AccountSummaryStyleable.ShimmerLayout, 0, 0);
        try {
            shimmerAngle = a.getInteger(0, 20);
            animationDuration = a.getInteger(1, 1500);
            shimmerColor = a.getColor(3, getColorCompat(R.color.shimmer_color));
            autoStart = a.getBoolean(2, false);
        } finally {
            a.recycle();
        }

        // Passing the attribute value through the setter applies the 0 to 30 range check, so a bad
        // XML angle throws IllegalArgumentException. No restart happens here because isShimmering
        // is still false.
        setShimmerAngle(shimmerAngle);

        if (autoStart && getVisibility() == VISIBLE) {
            startShimmerAnimation();
        }
    }

    /**
     * Computes the bounding rectangle for the shimmer mask based on view width and angle.
     *
     * @return Rect defining the masked highlight area
     */
    private Rect computeMaskBounds() {
        // The bounds are based on half the view width. With angle 0 and a 400 px wide view: width
        // = 200, so the rect runs from x 50 to 150 over the full height. Angle 0 is handled
        // separately because the unrotated segment is vertical and would have an infinite slope in
        // intersectXAxis.
        final int width = getWidth() / 2;
        if (shimmerAngle == 0) {
            return new Rect(
                    (int) (width * 0.25),
                    0,
                    (int) (width * 0.75),
                    getHeight());
        }

        final int height = (int) (getHeight() * 0.5);
        final int defaultWidth = (int) (width * 0.75);

        // Builds a vertical segment at three quarters of the half width, running from the top to
        // half the view height. It then rotates the segment about the centre of that half.
        final Point p1 = new Point(defaultWidth, 0);
        final Point p2 = new Point(defaultWidth, height);

        // Pivot center for rotation
        final float pivotX = width / 2;
        final float pivotY = getHeight() / 2;

        // Rotate both corners
        final Point p1r = rotatePoint(p1, shimmerAngle, pivotX, pivotY);
        final Point p2r = rotatePoint(p2, shimmerAngle, pivotX, pivotY);

        // The rotated segment is extended to y = 0. The distance from its rotated lower end to
        // that point sets how far the rect reaches above and below the vertical centre.
        final Point iPoint = intersectXAxis(p1r, p2r);
        final int anchorToIntersect = distance(p2r, iPoint);
        final int yUpperBound = (getHeight() / 2) - anchorToIntersect;

        // The rect is symmetric: it spans from width - iPoint.x to iPoint.x horizontally.
        int xLowerBound = width - iPoint.x;

        return new Rect(
                xLowerBound,
                yUpperBound,
                width - xLowerBound,
                getHeight() - yUpperBound);
    }

    /**
     * Rotates a point around a given pivot using the given angle (degrees).
     */
    private Point rotatePoint(Point point, float angle, float pivotX, float pivotY) {
        // Matrix.setRotate rotates clockwise in screen coordinates about the pivot. The mapped
        // coordinates are truncated to int.
        final float[] transformedPoint = {point.x, point.y};

        Matrix mat = new Matrix();
        mat.setRotate(angle, pivotX, pivotY);
        mat.mapPoints(transformedPoint);

        return new Point((int) transformedPoint[0], (int) transformedPoint[1]);
    }

    /**
     * Calculates the distance between two points.
     */
    private int distance(Point a, Point b) {
        // Rounds up, so the result is never shorter than the true length. For example, (0,0) to
        // (3,4) gives 5.
        return (int) Math.ceil(Math.sqrt(Math.pow(a.x - b.x, 2) + Math.pow(a.y - b.y, 2)));
    }

    /**
     * Computes the X-axis intersection of a line passing through two rotated points.
     */
    private Point intersectXAxis(Point p1, Point p2) {
        // Negating y switches to y-up coordinates before forming the line y = m*x + c. The x where
        // y = 0 is then -c/m, truncated to int.
        double m = (double) (-p2.y - (-p1.y)) / (double) (p2.x - p1.x);
        double c = (double) (-p1.y) - m * (double) p1.x;
        return new Point((int) ((0 - c) / m), 0);
    }

    /**
     * Keeps the RGB of the highlight color but sets alpha to 0. This lets the gradient fade to the
     * same hue instead of to black.
     */
    private int transparentColor(int color) {
        return Color.argb(0, Color.red(color), Color.green(color), Color.blue(color));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Falls back to normal drawing when not shimmering or before layout, because the bitmaps
        // need a positive size.
        if (!isShimmering || getWidth() <= 0 || getHeight() <= 0) {
            super.dispatchDraw(canvas);
        } else {
            drawShimmerFrame(canvas);
        }
    }

    /**
     * Draws the shimmer animation frame on the given canvas.
     *
     * @param canvas Canvas to draw the frame on
     */
    private void drawShimmerFrame(Canvas canvas) {
        // Children are first drawn normally onto the screen canvas. The highlight strip is then
        // drawn over them.
        super.dispatchDraw(canvas);

        // The destination bitmap and its canvas are cached across frames. They are dropped only by
        // releaseBitmaps.
        frameBitmap = getDestinationBitmap();
        if (frameBitmap == null) {
            return;
        }

        if (destinationCanvas == null) {
            destinationCanvas = new Canvas(frameBitmap);
        }

        drawGradientMask(destinationCanvas);

        canvas.save();
        // maskBounds is set in getShimmerAnimation, which always runs before isShimmering becomes
        // true, so it is non-null here. Only the strip currently under the band is copied to the
        // screen.
        canvas.clipRect(shimmerOffset, 0, maskBounds.width() + shimmerOffset, getHeight());
        canvas.drawBitmap(frameBitmap, 0, 0, null);
        canvas.restore();
        frameBitmap = null;
    }

    /**
     * Applies the gradient mask to the given canvas.
     *
     * @param destinationCanvas Canvas where the gradient mask will be drawn
     */
    private void drawGradientMask(Canvas destinationCanvas) {
        maskBitmap = getSourceMaskBitmap();
        if (maskBitmap == null) {
            return;
        }

        destinationCanvas.save();
        // The clip limits the redraw and blend to the strip under the band.
        destinationCanvas.clipRect(shimmerOffset, 0, maskBitmap.getWidth() + shimmerOffset, getHeight());

        // The children are redrawn into the off-screen canvas first. SRC_IN in maskPaint then
        // keeps the gradient only where the children left alpha, so the highlight follows their
        // shapes.
        super.dispatchDraw(destinationCanvas);

        destinationCanvas.drawBitmap(maskBitmap, shimmerOffset, 0, maskPaint);
        destinationCanvas.restore();
        maskBitmap = null;
    }

    /**
     * Returns the color from resources in a compatible way.
     *
     * @param colorId resource id of the color
     * @return color integer
     */
    private int getColorCompat(int colorId) {
        // Context.getColor exists from API 23. Older versions use the Resources method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getContext().getColor(colorId);
        } else {
            return getResources().getColor(colorId);
        }
    }

    /**
     * Creates a bitmap for the shimmer effect with fallback handling for OOM.
     *
     * @param width  bitmap width
     * @param height bitmap height
     * @return created Bitmap
     */
    private Bitmap createBitmapSafe(int width, int height) {
        try {
            // On OutOfMemoryError it requests a garbage collection and retries once. A second
            // failure is not caught and reaches the caller.
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError oom) {
            System.gc();
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * Creates or retrieves the shimmer animator.
     *
     * @return Animator for shimmer movement
     */
    private Animator getShimmerAnimation() {
        // The animator is built once and reused until resetAnimator clears it.
        if (shimmerAnimator != null) {
            return shimmerAnimator;
        }

        if (maskBounds == null) {
            maskBounds = computeMaskBounds();
        }

        // The offset sweeps from -width to +width over one cycle. For width 400: progress 0.25
        // gives -200, 0.5 gives 0 and 1.0 gives 400.
        final int fromX = -getWidth();
        final int toX = getWidth() ;
        // A one-element array lets the anonymous listener store the progress in a local captured
        // from the enclosing method.
        final float[] progressRef = new float[1];

        final int maskBitmapWidth = maskBounds.width();

        shimmerAnimator = ValueAnimator.ofFloat(0f, 1f);
        shimmerAnimator.setDuration(animationDuration);
        shimmerAnimator.setRepeatCount(ValueAnimator.INFINITE);
        shimmerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                progressRef[0] = (float) animator.getAnimatedValue();

                shimmerOffset = (int) (fromX + (toX - fromX) * progressRef[0]);

                // Redraws are skipped while the band is still fully left of the view. With a mask
                // width of 100, an offset of -150 gives -50, so no invalidate happens.
                if (shimmerOffset + maskBitmapWidth >= 0) {
                    invalidate();
                }
            }
        });

        return shimmerAnimator;
    }

    /**
     * Creates the bitmap used to represent the shimmer mask.
     *
     * @return shimmer mask bitmap
     */
    private Bitmap getSourceMaskBitmap() {
        if (sourceMaskBitmap != null) {
            return sourceMaskBitmap;
        }

        // The mask is one band wide and the full view height. It is cached until releaseBitmaps,
        // so color changes need a release to show.
        final int maskBitmapWidth = maskBounds.width();
        final int maskBitmapHeight = getHeight();

        final int gradientLeft = maskBounds.left;
        final int gradientRight = gradientLeft + maskBitmapWidth;

        final int transparent = transparentColor(shimmerColor);

        // The color is opaque only between the 0.47 and 0.53 stops. It fades to transparent at
        // 0.25 and 0.75, and CLAMP keeps it transparent outside those stops.
        int[] colors = new int[]{transparent, shimmerColor, shimmerColor, transparent};

        Shader gradient = new LinearGradient(
                -gradientLeft, 0, gradientRight, 0,
                colors,
                new float[]{0.25f, 0.47f, 0.53f, 0.75f},
                Shader.TileMode.CLAMP);

        Paint shaderPaint = new Paint();
        shaderPaint.setShader(gradient);

        sourceMaskBitmap = createBitmapSafe(maskBitmapWidth, maskBitmapHeight);

        Canvas canvas = new Canvas(sourceMaskBitmap);
        // The canvas is rotated about the bitmap centre. The rect is drawn wider than the bitmap
        // by maskBounds.left on each side, so the tilted band still covers the strip's corners.
        canvas.rotate(shimmerAngle, maskBitmapWidth / 2, maskBitmapHeight / 2);

        canvas.drawRect(
                -maskBounds.left,
                maskBounds.top,
                maskBitmapWidth + maskBounds.left,
                maskBounds.bottom,
                shaderPaint);

        return sourceMaskBitmap;
    }

    /**
     * Starts the shimmer animation. If view width is not available yet, defers until layout completes.
     */
    public void startShimmerAnimation() {
        // Repeated calls while running are ignored.
        if (isShimmering) {
            return;
        }

        // A width of 0 means layout has not happened yet. Start is deferred to a one-shot global
        // layout listener, which replaces any pending one. The listener removes itself and
        // retries, deferring again if the width is still 0.
        if (getWidth() == 0) {
            if (layoutListener != null) {
                removeLayoutListener(layoutListener);
            }
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    removeLayoutListener(this);
                    startShimmerAnimation();
                }
            };
            getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            return;
        }

        Animator animator = getShimmerAnimation();
        animator.start();
        // The flag is set only after start, so dispatchDraw never sees isShimmering with a null
        // maskBounds.
        isShimmering = true;
    }

    /**
     * Stops the shimmer animation and releases bitmap resources.
     */
    public void stopShimmerAnimation() {
        // A pending deferred start is cancelled too, so a stop before layout prevents a later
        // start.
        if (layoutListener != null) {
            removeLayoutListener(layoutListener);
        }
        resetAnimator();
    }

    /**
     * Removes the temporary global layout listener used for a deferred start.
     *
     * @param layoutListener listener to remove
     */
    private void removeLayoutListener(ViewTreeObserver.OnGlobalLayoutListener layoutListener) {
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Returns or creates the destination bitmap.
     *
     * @return destination bitmap
     */
    private Bitmap getDestinationBitmap() {
        if (destinationBitmap == null) {
            destinationBitmap = createBitmapSafe(getWidth(), getHeight());
        }
        return destinationBitmap;
    }

    /**
     * Resets and stops the shimmer animation and clears bitmap references.
     */
    private void resetAnimator() {
        if (shimmerAnimator != null) {
            // Update listeners are removed so no further offset changes or invalidations arrive.
            // Nulling the animator makes the next start build a new one with the current duration.
            shimmerAnimator.end();
            shimmerAnimator.removeAllUpdateListeners();
        }
        shimmerAnimator = null;
        isShimmering = false;
        releaseBitmaps();
    }

    /**
     * Releases shimmer mask and destination bitmaps.
     */
    private void releaseBitmaps() {
        // Recycled bitmaps are nulled so the next frame recreates them at the current size and
        // color.
        if (sourceMaskBitmap != null) {
            sourceMaskBitmap.recycle();
            sourceMaskBitmap = null;
        }
        if (destinationBitmap != null) {
            destinationBitmap.recycle();
            destinationBitmap = null;
        }
        destinationCanvas = null;
    }

    /**
     * Restarts the shimmer animation if active.
     */
    private void restartIfShimmering() {
        // The setters call this so their new values take effect on a running shimmer.
        if (isShimmering) {
            resetAnimator();
            startShimmerAnimation();
        }
    }

    // -------- Public API Methods -------- //

    public void setShimmerAngle(int shimmerAngle) {
        // The accepted range is 0 to 30 inclusive. Any other value throws, and the stored angle is
        // left unchanged.
        if (0 <= shimmerAngle && shimmerAngle <= 30) {
            this.shimmerAngle = shimmerAngle;
            restartIfShimmering();
            return;
        }
        throw new IllegalArgumentException(
                String.format("shimmerAngle value must be between %d and %d", 0, 30));
    }

    /**
     * No validation is done. The value is passed straight to ValueAnimator.setDuration on the next
     * build.
     */
    public void setShimmerAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
        restartIfShimmering();
    }

    public void setShimmerColor(int shimmerColor) {
        this.shimmerColor = shimmerColor;
        restartIfShimmering();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends the animator and frees bitmaps before detaching.
        resetAnimator();
        super.onDetachedFromWindow();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Becoming VISIBLE restarts only when autoStart is set. Any other visibility stops the
        // shimmer and frees its bitmaps.
        if (visibility == VISIBLE) {
            if (autoStart) {
                startShimmerAnimation();
            }
        } else {
            stopShimmerAnimation();
        }
    }
}
