/*
 * A ListView set inside a swiping parent. It tells an attached PullToRefreshLayout whether a pull
 * may start, declines to intercept gestures that have moved more sideways than vertically, and
 * mirrors touch and scroll states into shared AppUtils flags. It calls
 * ScreenRefresher.refreshScreen() when a touch ends or scrolling goes idle. The pull gating only
 * happens after setSwipe has supplied a layout; until then those checks are skipped.
 */
package com.talrotia.library.components.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.PullToRefreshLayout;

import refresh.ScreenRefresher;

public class ViewPagerListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * The last touch point, plus the summed absolute movement on each axis since ACTION_DOWN,
	 * which onInterceptTouchEvent compares to judge the gesture's direction.
	 */
	private float lastTouchX, lastTouchY, totalDeltaX, totalDeltaY;
	private PullToRefreshLayout swipeLayout;
	
	public ViewPagerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(swipeLayout!=null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				swipeLayout.setPullable(isTop());
				break;
			
			case MotionEvent.ACTION_DOWN:
				swipeLayout.setPullable(isTop());
				break;
			
			case MotionEvent.ACTION_UP:
				// On lift, pulling is re-enabled whatever the list position, so the next gesture
				// starts from a permissive state.
				swipeLayout.setPullable(true);
				break;
			}
		}
		// Exceptions from the normal dispatch are printed and the event is reported as unhandled
		// by returning false.
		try {
			return super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public void setSwipe(PullToRefreshLayout swipe){
		swipeLayout = swipe;
	}
	
	/**
	 * True only when adapter position 0 is the first visible row and its top is not clipped; e.g.
	 * position 0 with top at -5 gives false. If no child exists at index 0, the position check
	 * alone decides.
	 */
	public boolean isTop() {
		int firstVisibleItem = getFirstVisiblePosition();
		boolean isFirstItemShown = false;
		if (firstVisibleItem == 0) {
			View firstVisibleView = getChildAt(0);
			if (firstVisibleView!=null && firstVisibleView.getTop() < 0) {
				isFirstItemShown = false;
			} else {
				isFirstItemShown = true;
			}
		}
		return isFirstItemShown;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchX = ev.getX();
			lastTouchY = ev.getY();
			totalDeltaX = totalDeltaY = 0f;
			break;
		case MotionEvent.ACTION_MOVE:
			float x = ev.getX();
			float y = ev.getY();
			
			// Example: moves of (+10,+3) then (-4,+2) sum to X=14 and Y=5, so the gesture counts
			// as horizontal and is not intercepted.
			totalDeltaX += Math.abs(x - lastTouchX);
			totalDeltaY += Math.abs(y - lastTouchY);
			lastTouchX = x;
			lastTouchY = y;
			// mostly horizontal movement is left to the parent pager
			if (totalDeltaX > totalDeltaY) {
				return false;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// Fling and finger scrolling both set isQuoteReady; only a return to idle clears it and
		// refreshes the screen.
		case OnScrollListener.SCROLL_STATE_FLING:
			AppUtils.isQuoteReady = true;
			break;
		case OnScrollListener.SCROLL_STATE_IDLE:
			AppUtils.isQuoteReady = false;
			ScreenRefresher.refreshScreen();
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			AppUtils.isQuoteReady = true;
			break;
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			AppUtils.isNewsEnabled = true;
		}else if (ev.getAction() == MotionEvent.ACTION_UP){
			AppUtils.isNewsEnabled = false;
			ScreenRefresher.refreshScreen();
		}else if(ev.getAction()==MotionEvent.ACTION_CANCEL){
			AppUtils.isNewsEnabled = false;
			ScreenRefresher.refreshScreen();
		}
		return super.onTouchEvent(ev);
	}
}
