/*
 * Makes a ViewPager that keeps horizontal drags for itself unless child scrolling is switched on.
 * It sets the shared AppUtils.isNewsEnabled flag while a touch is down, then clears it and calls
 * ScreenRefresher.refreshScreen() when the touch ends or is cancelled.
 */
package com.talrotia.library.mq.watchlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.util.AppUtils;

import refresh.ScreenRefresher;

public class MyViewPagerScrollNoRefreshWhenTouch extends ViewPager {

    /**
     * False by default, so canScroll reports no scrollable child and the pager takes every
     * horizontal drag; setCanChildScroll lets children claim drags again.
     */
    private boolean canChildScroll = false;

    public MyViewPagerScrollNoRefreshWhenTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (canChildScroll) {
            return super.canScroll(v, checkV, dx, x, y);
        }
        return false;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	if (ev.getAction() == MotionEvent.ACTION_DOWN) {
        	AppUtils.isNewsEnabled = true;
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			AppUtils.isNewsEnabled = false;
			ScreenRefresher.refreshScreen();
		} else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
			AppUtils.isNewsEnabled = false;
			ScreenRefresher.refreshScreen();
		}
    	return super.onTouchEvent(ev);
    }

    public void setCanChildScroll(boolean canChildScroll) {
        this.canChildScroll = canChildScroll;
    }
    
}
