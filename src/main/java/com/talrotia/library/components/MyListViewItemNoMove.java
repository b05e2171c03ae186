/*
 * List view with a "load more" footer and coordination with a PullToRefreshLayout. Touch dispatch
 * allows pulling only while the list sits at its top. When scrolling settles or flings with the
 * last position visible, setLoadingView(true) starts the footer spinner and asks the
 * LoadMoreListener for more. It blocks further requests until setLoadingView(false) resets the
 * footer. initFooterView has to run first, since the footer views it creates are used by
 * setLoadingView. Scroll state and touches also drive AppUtils.isQuoteReady,
 * AppUtils.isNewsEnabled and screen refreshes.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import refresh.ScreenRefresher;
import app.util.LoadMoreListener;

public class MyListViewItemNoMove extends ListView implements AbsListView.OnScrollListener {
	private View footerView, footerLoadingIcon;
	private TextView footerLoadingText;
	private boolean loading = false;
	private LoadMoreListener loadMoreListener;
	private String footerTextAtFirst = null;
	private PullToRefreshLayout pullLayout;
	private RotateAnimation loadingAnimation;
	private RelativeLayout loadingLayout;


	public MyListViewItemNoMove(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// An IndexOutOfBoundsException while drawing children is printed and that frame's child
		// drawing is skipped instead of crashing.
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
	 * Builds the footer, styles it from the main activity's theme and appends it to the list. foot
	 * is kept as the idle footer text that setLoadingView(false) restores.
	 */
	public void initFooterView(int textSize, String foot) {
		this.footerTextAtFirst = foot;
		footerView = inflate(getContext(), R.layout.com_talrotia_dividend_foot, null);
		footerLoadingIcon = footerView.findViewById(R.id.refreshing_icon);
		footerLoadingText = (TextView) footerView.findViewById(R.id.tv);
		AppUtils.setTextSize(footerLoadingText, textSize);
		AppUtils.reSizeView(footerLoadingIcon, 12, 12);
		int[] attrs = new int[] { 
				R.attr.com_talrotia_loading_txt2,
				R.attr.com_talrotia_loading_more_bg2 };
		// Index 0 is the text color and index 1 the background, matching the order of attrs; both
		// default to opaque white.
		TypedArray typedArray = AppUtils.mainActivity.obtainStyledAttributes(attrs);
		footerLoadingText.setTextColor(typedArray.getColor(0, 0xFFFFFFFF));
		footerView.setBackgroundColor(typedArray.getColor(1,0xFFFFFFFF));
		typedArray.recycle();
		loadingLayout = (RelativeLayout) footerView.findViewById(R.id.relativelayout);
		loadingLayout.setVisibility(View.VISIBLE);
		addFooterView(footerView);// 底部加入Footer View

		loadingAnimation = (RotateAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.rotating);
		LinearInterpolator lir = new LinearInterpolator();
		// A linear interpolator makes the spinner rotate at constant speed.
		loadingAnimation.setInterpolator(lir);// 设置匀速
	}

	/**
	 * True when the first adapter position is shown with its top not above the list's top edge, or
	 * when there are no children yet.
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
			// getCount includes footer views, so this fires when the footer row itself is the last
			// visible position.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				setLoadingView(true);
			}
		}
		// Idle clears AppUtils.isQuoteReady and refreshes; fling and touch scrolling set it.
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
				footerView.setPadding(0, 0, 0, 0);
			} else {
				footerView.setVisibility(View.GONE);
				// The negative top padding equal to the footer's height keeps it from taking space
				// while hidden.
				footerView.setPadding(0, -footerView.getHeight(), 0, 0);
			}
		}
	}

	public void setLoadingView(boolean isLoading) {

		if (isLoading) {
			// The loading flag makes this a one-shot request until setLoadingView(false) is
			// called. It is set even without a listener, in which case no spinner is shown.
			if (!loading && footerView != null && getFooterViewsCount() > 0) {
				loading = true;
				// Jumps to the last position so the footer row is on screen.
				setSelection(getCount() - 1);
				if (loadMoreListener != null) {
					loadingLayout.setVisibility(View.VISIBLE);
					footerLoadingText.setText(R.string.com_talrotia_dividend_loading);
					footerLoadingIcon.setVisibility(View.VISIBLE);
					footerLoadingIcon.startAnimation(loadingAnimation);
					loadMoreListener.onLoadingMore();// 通知刷新
				}
			}
		} else {
			// Stops the spinner and restores the text given to initFooterView, so a later scroll
			// to the end can request again.
			footerLoadingIcon.clearAnimation();
			footerLoadingIcon.setVisibility(View.GONE);
			footerLoadingText.setText(footerTextAtFirst);
			loading = false;
		}
	}

	public void SetOnLoadingMoreListener(LoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	/**
	 * Removes the footer created by initFooterView through ListView's removeFooterView(View).
	 */
	public void removeFooterView() {
		removeFooterView(footerView);
	}

	public void setSwipe(PullToRefreshLayout pullLayout) {
		this.pullLayout = pullLayout;
	}
}
