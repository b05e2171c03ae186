/*
 * Gives a view a ShadowDrawable background. The view is put on a software layer, its padding grows
 * by the shadow offset, and the drawable's bounds are set from the view's measured size after the
 * first layout pass.
 */
package com.talrotia.library.components;

import android.view.View;
import android.view.ViewTreeObserver;

public class ShadowHelper {
	private ShadowDrawable shadowDrawable;
	private ShadowProperty shadowProperty;
	private View targetView;
	private int shadowColor;
	private float shadowDx, shadowDy;

	private ShadowHelper(ShadowProperty shadowProperty, View targetView, int shadowColor, float shadowDx, float shadowDy) {
		this.shadowProperty = shadowProperty;
		this.targetView = targetView;
		this.shadowColor = shadowColor;
		this.shadowDx = shadowDx;
		this.shadowDy = shadowDy;
		applyShadow();
	}

	/**
	 * The constructor's shadowDx and shadowDy become the drawable's corner radii, so passing 0
	 * here gives square corners. shadowColor becomes the drawable's fill colour.
	 */
	public static ShadowHelper bindShadowHelper(ShadowProperty shadowProperty, View targetView, int shadowColor) {
		return new ShadowHelper(shadowProperty, targetView, shadowColor, 0, 0);
	}

	private void applyShadow() {
		targetView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		int shadowOffset = shadowProperty.getShadowOffset();
		// Padding on every side grows by the offset. Each call adds to
		// the padding again.
		targetView.setPadding(targetView.getPaddingLeft() + shadowOffset, targetView.getPaddingTop() + shadowOffset,
				targetView.getPaddingRight() + shadowOffset, targetView.getPaddingBottom() + shadowOffset);
		shadowDrawable = new ShadowDrawable(shadowProperty, shadowColor, shadowDx, shadowDy);
		// This runs only once, because the listener removes itself; later size changes do not
		// reset the bounds here.
		targetView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				shadowDrawable.setBounds(0, 0, targetView.getMeasuredWidth(), targetView.getMeasuredHeight());
				targetView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
		targetView.setBackground(shadowDrawable);
	}

}
