/*
 * Nested scroll view that sets AppUtils.isNewsEnabled during a touch and refreshes the screen when
 * the touch ends. A fling starts a 200 ms poll that holds AppUtils.isQuoteReady set until the
 * vertical offset stops changing, then refreshes. Every scroll change reports the new vertical
 * offset to an optional OnScrollListener.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Keep;
import androidx.core.widget.NestedScrollView;

import com.talrotia.library.android.util.AppUtils;
import refresh.ScreenRefresher;

public class MyScrollView extends NestedScrollView {
	private OnScrollListener scrollListener;
	private PullToRefreshLayout pullLayout;

	@Keep
	public interface OnScrollListener {
		void onScroll(int scrollY);
	}
	
	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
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
	public void fling(int velocityY) {
		super.fling(velocityY);
		// The flag keeps a second fling from posting another checker while one is polling.
		if(!scrollPolling){
			scrollPolling = true;
			 AppUtils.isQuoteReady = true;
			post(scrollChecker);
		}
	}
	private int lastScrollY;
	private boolean scrollPolling = false;
	// Polls the scroll position until it stops changing, then refreshes the screen
	private Runnable scrollChecker = new Runnable(){
	    @Override
	    public void run(){
	        // Stops once two checks 200 ms apart see the same vertical offset. Otherwise it
	        // records the offset and checks again.
	        if(scrollPolling && (getScrollY() == lastScrollY)){
	        	AppUtils.isQuoteReady = false;
	            ScreenRefresher.refreshScreen();
	            scrollPolling = false;
	            MyScrollView.this.removeCallbacks(scrollChecker);
	        }else{
	        	lastScrollY = getScrollY();
	        	MyScrollView.this.postDelayed(scrollChecker, 200);
	        }
	    }
	};
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if(scrollListener!=null){
			// t is the new vertical scroll offset.
			scrollListener.onScroll(t);
		}
	}

	public void setOnScrollListener(OnScrollListener listener) {
		this.scrollListener = listener;
	}

	public void setSwipe(PullToRefreshLayout pullLayout) {
		this.pullLayout = pullLayout;
	}
}
