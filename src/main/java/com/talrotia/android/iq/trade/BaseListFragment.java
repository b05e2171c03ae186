/*
 * A base for list fragments built on QuoteIntegrate that hold a list view. It gives subclasses
 * empty scroll callbacks, ends a refresh by clearing the flag and notifying the swipe view, and
 * unhooks the scroll listener when the view is destroyed.
 */
package com.talrotia.android.iq.trade;

import android.widget.AbsListView;
import android.widget.ListView;

import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.mq.basefragments.QuoteIntegrate;

public abstract class BaseListFragment extends QuoteIntegrate implements AbsListView.OnScrollListener{
	protected MyListViewItemNoMove listView;

	@Override
	protected void compeleteRefresh() {
		isRefreshing = false;
		swipe.refreshFinish(0);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(listView != null)
			listView.setOnScrollListener(null);
	}

	@Override
	public boolean refreshChildAndScrollTop() {
		super.refreshChildAndScrollTop();
		// Returns true only when a list exists to jump back to its first row.
		if(listView != null) {
			listView.setSelection(0);
			return true;
		}
		return false;
	}
}
