/*
 * Horizontal scroll views that keep the same horizontal offset across a ScrollSyncGroup, with
 * touch handling that flags activity and refreshes the screen. On touch down a view becomes the
 * group's active view, and only the active view's scroll changes go through the group. The group
 * stores that offset and passes it to the other members through onScrollChangedOther, which
 * smooth-scrolls them. A fling starts a 200 ms poll that sets AppUtils.isQuoteReady while motion
 * continues and refreshes the screen once it stops.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.talrotia.library.android.util.AppUtils;
import refresh.ScreenRefresher;

import java.util.ArrayList;
import java.util.List;

public class MyHScrollView extends HorizontalScrollView implements ScrollChangedListener {
  private boolean dragging = false;
  /**
   * X of the last touch down; MOVE events measure their total displacement from here.
   */
  private int lastTouchX;
  private ScrollSyncGroup observerGroup;
  private int lastScrollX;
  private boolean scrollPolling = false;

  public MyHScrollView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    setOverScrollMode(OVER_SCROLL_NEVER);
  }

  @Override
  public boolean dispatchTouchEvent(final MotionEvent ev) {
    // getActionMasked strips the pointer index, so secondary-pointer events never match these
    // cases.
    switch (ev.getActionMasked()) {
    case MotionEvent.ACTION_CANCEL:
    case MotionEvent.ACTION_UP:
		AppUtils.isNewsEnabled = false;
		ScreenRefresher.refreshScreen();
		break;
    case MotionEvent.ACTION_DOWN:
		AppUtils.isNewsEnabled = true;
      if (observerGroup != null) {
        // Before taking over, the previously active view is moved to this view's current offset so
        // both start the new gesture aligned.
        if (observerGroup.activeView != null && observerGroup.activeView != this) {
          observerGroup.activeView.onScrollChangedOther(getScrollX());
        }
        // Capture this view
        observerGroup.setActive(this);
      }
      break;
    }
    return super.dispatchTouchEvent(ev);
  }

  /**
   * Sets the width of every child of the first child to the given value; zero or negative leaves
   * them unchanged. The new width is only written into the layout params, which are read on the
   * next layout pass.
   */
  public void equalizeColumnWidth(final int width) {
    final ViewGroup child = (ViewGroup) this.getChildAt(0);
    final int subChildCount = child.getChildCount();

    for (int i = 0; i < subChildCount; i++) {
      final View subChild = child.getChildAt(i);

      if (width > 0) {
        subChild.getLayoutParams().width = width;
      }
    }
  }

  @Override
  public void fling(final int velocityX) {
    super.fling(velocityX);
    // The flag keeps a second fling from posting another checker while one is already polling.
    if(!scrollPolling){
    	scrollPolling = true;
    	 AppUtils.isQuoteReady = true;
    	post(scrollChecker);
    }

  }
  
  // Polls the scroll position until it stops changing, then refreshes the screen
  private Runnable scrollChecker = new Runnable(){
	    @Override
	    public void run(){
	        // Stops once two checks 200 ms apart see the same offset. Otherwise it records the
	        // offset and checks again.
	        if(scrollPolling && (getScrollX() == lastScrollX)){
	        	AppUtils.isQuoteReady = false;
	            ScreenRefresher.refreshScreen();
	            scrollPolling = false;
	            MyHScrollView.this.removeCallbacks(scrollChecker);
	        }else{
	        	lastScrollX = getScrollX();
	        	MyHScrollView.this.postDelayed(scrollChecker, 200);
	        }
	    }
	};

  @Override
  protected void onScrollChanged(final int l, final int t, int oldl, int oldt) {
    // Views that are not active ignore their own scroll changes, so an offset pushed by the group
    // is not sent back out as a new change.
    if (observerGroup == null || this == observerGroup.activeView) {
      super.onScrollChanged(l, t, oldl, oldt);
      if (observerGroup != null) {
        observerGroup.notifyOthers(this, l);
      }
    }
  }

  @Override
  public boolean onTouchEvent(final MotionEvent ev) {
    super.onTouchEvent(ev);

    final ViewGroup parent = (ViewGroup) getParent();

    // Masking with 0xff keeps only the action code, as ACTION_MASK does.
    switch (ev.getAction() & 0xff) {
    case MotionEvent.ACTION_MOVE:
      final int dx = lastTouchX - (int) ev.getX();
      // A move of more than 8 px from the down point counts as a horizontal drag.
      if (!dragging && Math.abs(dx) > 8) {
        dragging = true;
      }
      break;

    case MotionEvent.ACTION_UP:
      if (dragging) {
        // After a horizontal drag, pass the release to the parent as a cancel
        ev.setAction(MotionEvent.ACTION_CANCEL);
      }
      if (parent != null) {
        parent.onTouchEvent(ev);
      }
      break;
    case MotionEvent.ACTION_DOWN:
      dragging = false;
      lastTouchX = (int) ev.getX();
      if (parent != null) {
        parent.onTouchEvent(ev);
      }
      // With no content, declining the down event means no further events of this gesture reach
      // this view.
      if (getChildCount() <= 0) {
        return false;
      }
      break;

    case MotionEvent.ACTION_CANCEL:

      if (parent != null) {
        parent.onTouchEvent(ev);
      }
      break;
    }

    return true;
  } 
  

  public void setScrollViewObserver(final ScrollSyncGroup group) {
    observerGroup = group;
    if (observerGroup != null) {
      observerGroup.addObserver(this);
      // Posted so that the scroll to the group's stored offset happens after the view has been
      // attached and laid out.
      post(new Runnable() {
        @Override
        public void run() {
          MyHScrollView.this.smoothScrollTo(observerGroup.getScrollX(), 0);
        }
      });
    }
  }

  @Override
  public void onScrollChangedOther(final int l) {
    smoothScrollTo(l, 0);
  }

  /** Class for managing a group of observed scrolling views */
  public static class ScrollSyncGroup {
    List<ScrollChangedListener> observers = new ArrayList<ScrollChangedListener>();
    ScrollChangedListener activeView;
    private int scrollX;

    void addObserver(final ScrollChangedListener observer) {
      // Registering the same view twice has no effect.
      if (!observers.contains(observer)) {
        observers.add(observer);
      }
    }

    void setActive(final ScrollChangedListener v) {
      activeView = v;
    }
    
    /**
     * Sends the stored offset to every member, including the active one.
     */
    public void NotifyOnScrollChanged(){
        for (final ScrollChangedListener ob : observers) {
          ob.onScrollChangedOther(scrollX);
        }
    }

    void notifyOthers(final ScrollChangedListener fromView, final int dx) {
      // dx is the absolute offset passed in from onScrollChanged, not a difference.
      scrollX = dx;
      for (final ScrollChangedListener ob : observers) {
        if (fromView != ob) {
          ob.onScrollChangedOther(dx);
        }
      }
    }
    
    public int getScrollX(){
    	return scrollX;
    }
  }

}
