/*
 * Draws a filled rounded rectangle whose Paint carries a shadow layer taken from a ShadowProperty.
 * The rectangle is inset by the shadow offset on every side. It is recomputed on each valid bounds
 * change, and draw() paints it unchanged.
 */
package com.talrotia.library.components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class ShadowDrawable extends Drawable {
	private Paint paint;
	private ShadowProperty shadowProperty;
	private RectF shadowRect;
	private RectF bounds = new RectF();
	private int width, height;
	private float radiusX, radiusY;
	private int shadowOffset;

	public ShadowDrawable(ShadowProperty shadowProperty, int backgroundColor, float radiusX, float radiusY) {
		this.shadowProperty = shadowProperty;
		shadowOffset = shadowProperty.getShadowOffset();
		this.radiusX = radiusX;
		this.radiusY = radiusY;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(backgroundColor);
		// Shadow layers on shapes need software rendering, and ShadowHelper sets its target view's
		// layer type for that.
		paint.setShadowLayer(shadowProperty.getShadowRadius(), shadowProperty.getShadowDx(), shadowProperty.getShadowDy(), shadowProperty.getShadowColor());
		shadowRect = new RectF();
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		// Empty or inverted bounds are ignored and the last rectangle is kept. Before any valid
		// bounds arrive, the rectangle is empty and nothing shows.
		if (bounds.right - bounds.left <= 0 || bounds.bottom - bounds.top <= 0)
			return;
		this.bounds.left = bounds.left;
		this.bounds.right = bounds.right;
		this.bounds.top = bounds.top;
		this.bounds.bottom = bounds.bottom;
		width = (int) (this.bounds.right - this.bounds.left);
		height = (int) (this.bounds.bottom - this.bounds.top);
		// The rectangle is placed from the origin, not from bounds.left and bounds.top; width 100,
		// height 40 and offset 8 give (8, 8, 92, 32).
		shadowRect = new RectF(shadowOffset, shadowOffset, width - shadowOffset, height - shadowOffset);
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawRoundRect(shadowRect, radiusX, radiusY, paint);
	}

	@Override
	public void setAlpha(int i) {

	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {

	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}
}
