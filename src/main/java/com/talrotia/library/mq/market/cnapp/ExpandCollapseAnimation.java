/*
 * Animates a view open or shut by sliding its bottom margin between minus its measured height and
 * zero, and requests a layout on each frame. The constructor sets the starting margin and makes
 * the view visible. A collapse finishes by hiding the view with GONE. The view's layout params
 * must be MarginLayoutParams.
 */
package com.talrotia.library.mq.market.cnapp;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.annotation.Keep;

public class ExpandCollapseAnimation extends Animation{
	@Keep
	public static final int EXPAND = 0;
	@Keep
	public static final int COLLAPSE  = 1;
	private View view;
	private int height;
	private ViewGroup.MarginLayoutParams mlp;
	private int mode = EXPAND;
	public ExpandCollapseAnimation(View view,int mode){
		this.view = view;
		height = view.getMeasuredHeight();
		// A view that has not been laid out reports 0, and measure(0, 0) passes UNSPECIFIED specs
		// so the view reports its natural height instead.
		if (height == 0) {
            view.measure(0, 0);
            height = view.getMeasuredHeight();
        }
		mlp = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
		this.mode = mode;
		if(this.mode == EXPAND){
			mlp.bottomMargin = -height;
		}else{
			mlp.bottomMargin = 0;
		}
		view.setVisibility(View.VISIBLE);
	}
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if(interpolatedTime < 1){
			if(mode == EXPAND){
				// Example: with height 200 at time 0.25, expanding gives -200 + 50 = -150 and
				// collapsing gives -50.
				mlp.bottomMargin = -height + (int)(height * interpolatedTime);
			}else{
				mlp.bottomMargin = -(int)(height * interpolatedTime);
			}
		}else{
			if(mode == EXPAND){
				mlp.bottomMargin = 0;
			}else {
				mlp.bottomMargin = -height;
				view.setVisibility(View.GONE);
			}
		}
		view.requestLayout();
	}
}
