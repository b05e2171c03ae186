/*
 * A ViewPager that raises the shared AppUtils.isNewsEnabled flag while a finger is down. On lift
 * or cancel it lowers the flag and calls ScreenRefresher.refreshScreen(), then runs the normal
 * pager handling.
 */
package com.talrotia.library.components.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.util.AppUtils;

import refresh.ScreenRefresher;

public class MyViewPagerNoRefreshWhenTouch extends ViewPager {
    public MyViewPagerNoRefreshWhenTouch(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            AppUtils.isNewsEnabled = true;
        }else if (event.getAction() == MotionEvent.ACTION_UP){
            AppUtils.isNewsEnabled = false;
            ScreenRefresher.refreshScreen();
        }else if(event.getAction()==MotionEvent.ACTION_CANCEL){
            AppUtils.isNewsEnabled = false;
            ScreenRefresher.refreshScreen();
        }
        // The pager's own paging still runs for every action, so the flag changes never consume
        // the event or change the returned result.
        return super.onTouchEvent(event);
    }

}
