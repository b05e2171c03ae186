/*
 * List view that asks for more data shortly before the end is reached and tells a
 * PullToRefreshLayout whether the list is at its top. When scrolling goes idle or flings, a
 * threshold of two thirds of the visible rows sets how close to the end counts as near. A request
 * fires only when the last visible position has moved forward since the previous check. Touch and
 * scroll state also drive AppUtils.isNewsEnabled, AppUtils.isQuoteReady and screen refreshes.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.talrotia.library.android.util.AppUtils;
import refresh.ScreenRefresher;
import app.util.LoadMoreListener;

public class MyListViewItemNoMove2 extends ListView implements AbsListView.OnScrollListener {
	private View footerView;
	private boolean loading = false;
	private LoadMoreListener loadMoreListener;
	private String footerText = null;
	private PullToRefreshLayout pullLayout;

	int loadThreshold = 10; // rows before the end at which loading more starts
	/**
	 * Last visible position at the previous check; -1 lets the first check count as forward
	 * movement.
	 */
	int lastVisiblePosition = -1;


	public MyListViewItemNoMove2(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		try {
			super.dispatchDraw(canvas);
		} catch (IndexOutOfBoundsException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Pulling is allowed on down and move only while the list is at its top, and is re-enabled
		// on release.
		if(pullLayout!=null){
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				pullLayout.setPullable(isTop());
	            break;
	        case MotionEvent.ACTION_DOWN:
	        	pullLayout.setPullable(isTop());
	        	break;
	        case MotionEvent.ACTION_UP:
	        	pullLayout.setPullable(true);
	        	break;
			}
		}
		try{
			return super.dispatchTouchEvent(ev);
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}


	/**
	 * True when the first adapter position is shown with its top not above the list's top edge, or
	 * when there are no children.
	 */
	public boolean isTop() {
		if (getFirstVisiblePosition() == 0) {
			View firstVisibleChild = getChildAt(0);
			if (firstVisibleChild != null) {
				return firstVisibleChild.getTop() >= 0;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) {
			int last = getLastVisiblePosition();
			int visible = last - view.getFirstVisiblePosition();
			// Integer division: with first 20 and last 32, visible is 12 and the threshold 12 / 3
			// * 2 = 8. With 50 items, loading starts once last reaches 50 - 1 - 8 = 41. With 4
			// visible it is only 2.
			loadThreshold = visible / 3 * 2;

			// Scrolling back up lowers last, so no request fires on the way up.
			if( last > lastVisiblePosition && last >= view.getCount()-1-loadThreshold){
				setLoadingView(true);
			}
			lastVisiblePosition = last;

		}
		switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				AppUtils.isQuoteReady = false;
				ScreenRefresher.refreshScreen();
				break;
			case OnScrollListener.SCROLL_STATE_FLING:
				AppUtils.isQuoteReady = true;
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				AppUtils.isQuoteReady = true;
				break;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// On touch down this asks the parent chain not to intercept the rest of the gesture.
			requestDisallowInterceptTouchEvent(true);
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			AppUtils.isNewsEnabled = true;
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

	public void setFooterViewVisibility(boolean isVisibility) {
		if (footerView != null) {
			if (isVisibility) {
				footerView.setVisibility(View.VISIBLE);
			} else {
				footerView.setVisibility(View.GONE);
			}
		}
	}

	public void setLoadingView(boolean isLoading) {

		if (isLoading) {
			// Only one request is made until setLoadingView(false) clears the flag, and only while
			// a footer is present.
			if (!loading && footerView != null && getFooterViewsCount() > 0) {
				loading = true;
				if (loadMoreListener != null) {
					loadMoreListener.onLoadingMore();// 通知刷新
				}
			}
		} else {
			loading = false;
		}
	}

	public void setSwipe(PullToRefreshLayout pullLayout) {
		this.pullLayout = pullLayout;
	}
}
