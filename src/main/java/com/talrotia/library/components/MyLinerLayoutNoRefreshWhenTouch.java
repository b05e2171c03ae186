/*
 * Linear layout that sets AppUtils.isNewsEnabled for the duration of a touch and refreshes the
 * screen when the finger lifts.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.talrotia.library.android.util.AppUtils;
import refresh.ScreenRefresher;

public class MyLinerLayoutNoRefreshWhenTouch extends LinearLayout {

	public MyLinerLayoutNoRefreshWhenTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			AppUtils.isNewsEnabled = true;
			super.onTouchEvent(ev);
			// Returning true claims the gesture, which is what lets the later UP or CANCEL arrive
			// here.
			return true;
		}
		else if(ev.getAction()==MotionEvent.ACTION_UP){
			AppUtils.isNewsEnabled = false;
			ScreenRefresher.refreshScreen();
		}
		else if(ev.getAction() == MotionEvent.ACTION_CANCEL){
			AppUtils.isNewsEnabled = false;
		}
		return super.onTouchEvent(ev);
	}
}
