/*
 * Shows an index bar above two stacked quote detail panels inside a pull-to-refresh scroll view.
 * Streaming refreshes go to the bar handler and to both panels, and the bar's request and timer
 * follow the fragment's resume and pause. The lower panel's code survives a theme change through a
 * static Bundle, which the next setupFragments reads once and then clears.
 */
package com.talrotia.library.mq.quote.cnapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.mq.basefragments.BaseRefreshFragment;
import com.talrotia.library.storage.struct.QuoteStruct;

import app.model.RefreshItem;

import java.util.HashMap;
import java.util.List;

/**
 * 各指數行情
 */
public class IndexBarFragment extends BaseRefreshFragment {
	/**
	 * Static so it outlives the instance that saved it; it is nulled as soon as setupFragments
	 * consumes it.
	 */
	private static Bundle savedArgs;
	public IndexBarView streamHandler;
	View dualQuoteView;
	QuoteDetailFragment upFragment;
	QuoteDetailFragment downFragment;
	MyScrollView scrollView;
	String lastCode = "";

	@Override
	public boolean isAllStreaming() {
		return true;
	}

	@Override
	public void _refresh(List<RefreshItem> list) {
		super._refresh(list);

		// Each target stays null until onCreateView runs, hence the checks.
		if (streamHandler != null) streamHandler.handleSSData(list);
		if (upFragment != null) upFragment._refresh(list);
		if (downFragment != null) downFragment._refresh(list);
	}

	@Override
	public void handleQuoteStruct(QuoteStruct aReply, HashMap<String, Object> dirtyMap) {
	}

	@Override
	public void configChangeByThemeSavaData() {
		// Only the lower panel's code is saved; the upper panel is always rebuilt from
		// QuoteMainFragment.hkCode.
		savedArgs = new Bundle();
		savedArgs.putString("CODE2", downFragment.code);
	}

	@Override
	public void handleUI(HashMap<String, Object> fieldMap) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View newView = inflater.inflate(R.layout.com_talrotia_indexbar_layout, null);
		streamHandler = new IndexBarView(newView);

		final ViewStub stub = newView.findViewById(R.id.stub);
		stub.setLayoutResource(R.layout.com_talrotia_dualquote);

		dualQuoteView = stub.inflate();
		setupFragments();
		return newView;
	}

	private void setupFragments() {
		scrollView = dualQuoteView.findViewById(R.id.myScollView);
		initPullToRefresh(dualQuoteView);

		upFragment = QuoteDetailFragment.newInstance(QuoteMainFragment.hkCode, 1);
		// Code for the lower panel when no saved state exists.
		String code2 = "5";
		if (savedArgs != null) {
			code2 = savedArgs.getString("CODE2");
			savedArgs = null;
		}
		downFragment = QuoteDetailFragment.newInstance(code2, 2);
		// Both panels share this fragment's swipe layout and scroll view.
		upFragment.setSwipe(swipe, scrollView);
		downFragment.setSwipe(swipe, scrollView);
		AppUtils.switchFragment(this, R.id.frag_up, upFragment);
		AppUtils.switchFragment(this, R.id.frag_down, downFragment);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (streamHandler != null) {
			streamHandler.removeQuoteRequestTcp();
			streamHandler.stopTimer();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (streamHandler != null) {
			streamHandler.sendRequest();
		}
	}

	@Override
	public void sendRequest(boolean isPullRefresh) {
		// Pull-to-refresh resends nothing; only other refresh requests reach the bar handler.
		if (isPullRefresh) return;
		if (streamHandler != null) {
			streamHandler.sendRequest();
		}
	}

}
