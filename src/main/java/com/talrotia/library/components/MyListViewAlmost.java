/*
 * List view, sized to show all its rows, that sets AppUtils.isNewsEnabled on touch down. It clears
 * the flag and refreshes the screen on UP or CANCEL.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.talrotia.library.android.util.AppUtils;
import refresh.ScreenRefresher;

public class MyListViewAlmost extends ListView {

	public MyListViewAlmost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// getAction is not masked, so secondary-pointer events fall through unmatched.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
		  	AppUtils.isNewsEnabled = false;
		    ScreenRefresher.refreshScreen();
		    break;
		case MotionEvent.ACTION_CANCEL:
		    AppUtils.isNewsEnabled = false;
		    ScreenRefresher.refreshScreen();
		    break;
		case MotionEvent.ACTION_DOWN:
			AppUtils.isNewsEnabled = true;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
	    super.onMeasure(widthMeasureSpec, expandSpec);
	}   
}
