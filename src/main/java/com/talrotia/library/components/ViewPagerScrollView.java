/*
 * A MyScrollView that sums absolute horizontal and vertical finger movement since ACTION_DOWN and
 * declines to intercept once the horizontal total is larger; otherwise MyScrollView's own
 * intercept logic decides.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerScrollView extends MyScrollView {
	private float lastX;
	private float lastY;
	
	private float totalDeltaX;
	private float totalDeltaY;
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:{
				// Totals restart with each new gesture.
				totalDeltaX = totalDeltaY = 0;
				lastX = ev.getX();
				lastY = ev.getY();
				break;
			}
			case MotionEvent.ACTION_MOVE:{
				float x = ev.getX();
				float y = ev.getY();
				// Absolute steps are summed, so moving right 10 then left 10 counts 20
				// horizontally despite a net of zero.
				float deltaX = Math.abs(x-lastX);
				float deltaY = Math.abs(y-lastY);
				
				totalDeltaX+=deltaX;
				totalDeltaY+=deltaY;
				lastX = x;
				lastY = y;
				
				// horizontal drags are left to the parent pager
				if (totalDeltaX > totalDeltaY) return false;
			}
		}
		// Horizontally dominated moves return before this, so MyScrollView's intercept logic never
		// sees them.
		return super.onInterceptTouchEvent(ev);
	}
	
	public ViewPagerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
