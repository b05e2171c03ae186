/*
 * Hosts a ViewPager of six list pages, a watchlist page then five portfolio pages, under a
 * TabPagerStripRound; type 0 picks the first page set and any other value the second. onCreateView
 * inflates the layout, and initViews runs initScroll, which builds the pages, restores the last
 * tab index kept in PortfolioManager and wires pager and strip so each keeps the other and
 * currentFragment in step. Refreshes and visibility changes go only to currentFragment.
 * goToEditFrag writes edit settings into static fields before opening the edit screen.
 */
package com.talrotia.library.mq.watchlist;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.model.RefreshItem;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import watchlist.BaseFragment2;
import watchlist.PortfolioFragment;
import watchlist.PortfolioManager;
import watchlist.QuoteListFragment;
import watchlist.SortableListFragment;
import watchlist.SortableWatchListFragment;
import watchlist.UsWatchListFragment;
import watchlist.WatchListStreamFragment;
import watchlist.WatchlistEditFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WatchlistMainFragment extends RefreshContentFragment {
	private int currentIndex;

	private MyFragmentPageAdapter pagerAdapter;
	private ViewPager viewPager;
	/**
	 * Read from the arguments only in setUserVisibleHint, so initScroll sees the argument only if
	 * that call came first; otherwise it is 0.
	 */
	public int type;

	public TabPagerStripRound tabStrip;
	public List<Fragment> fragments;
	/**
	 * All false, so no tab gets the icon or reselect callback.
	 */
	protected boolean[] tabReselectable;

	public static WatchlistMainFragment newInstance(int type) {
		WatchlistMainFragment watchlistMainFragment = new WatchlistMainFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		watchlistMainFragment.setArguments(bundle);
		return watchlistMainFragment;
	}
	private void initChartMode(){
		QuoteListFragment.setChartMode(PortfolioManager.hkMode);
		BaseFragment2.setChartMode(PortfolioManager.hkMode);
	}
	@SuppressLint("NewApi")
	private void initViews() {
		rootView.findViewById(R.id.quickQuote).setVisibility(View.GONE);
		tabStrip = (TabPagerStripRound) rootView.findViewById(R.id.id_tab);
		tabStrip.setTabPadding(4);
		viewPager = (ViewPager) rootView.findViewById(R.id.viewpage);
		initScroll();
		// Posted so it runs after view creation finishes; the one-shot flag is cleared before
		// goToEditFrag so the edit screen opens once.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if(AppUtils.isNewsLoaded) {
					AppUtils.isNewsLoaded = false;
					goToEditFrag();
				}
			}
		});
	}

	public RefreshContentFragment currentFragment;
	View rootView;
	@Override
	public void _refresh(List<RefreshItem> lststk) {
		int size = lststk.size();
		if (size != 0) {
			AppUtils.isRunning = true;
			if (currentFragment != null) {
				currentFragment._refresh(lststk);
            }
		}
	}

	@Override
	public void _refreshUI(Message msg) {
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (getArguments() != null)
			type = getArguments().getInt("type");
		super.setUserVisibleHint(isVisibleToUser);
		if (currentFragment != null) {
			currentFragment.setUserVisibleHint(isVisibleToUser);
        }
	}

	@Override
	public void sendRequest(boolean isSort) {}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.com_talrotia_watchlist_main_lv2, null, false);
		initViews();
		return rootView;
	}
	public void changeViewMode(int value){
		// Only pages with views are touched, and each must be a BaseFragment2 or the cast fails;
		// fragments is null after onDestroyView.
		for (Fragment fragment : fragments) {
			if(fragment.getView() != null){
				BaseFragment2 mFragment = (BaseFragment2) fragment;
				mFragment.showListViewOrGridView(value);
				if(PortfolioManager.hkMode == 2){
					mFragment.sendRequest(false);
				}
			}
		}
	}
	@Override
	public void onDestroyView() {
		// The list is emptied and the adapter notified before both are dropped, so the pager
		// releases its pages.
		super.onDestroyView();
		fragments.clear();
		pagerAdapter.notifyDataSetChanged();
		pagerAdapter = null;
		viewPager.clearOnPageChangeListeners();
		viewPager = null;
		fragments = null;
	}
	/**
	 * Both branches add six pages and six titles in the same order, so index i names page i. The
	 * saved index must lie from 0 to 5, or fragments.get throws.
	 */
	public void initScroll(){
		initChartMode();
		List<String> titles = new ArrayList<String>();
		fragments = new ArrayList<Fragment>();
		if(type == 0){
			titles.add(AppUtils.resources.getString(R.string.com_talrotia_title_watchlsit));
			fragments.add(new WatchListStreamFragment());
			fragments.add(PortfolioFragment.newInstance(1));
			fragments.add(PortfolioFragment.newInstance(2));
			fragments.add(PortfolioFragment.newInstance(3));
			fragments.add(PortfolioFragment.newInstance(4));
			fragments.add(PortfolioFragment.newInstance(5));
			titles.add(AppUtils.resources.getString(R.string.com_talrotia_title_portfolio1));
			titles.add(AppUtils.resources.getString(R.string.com_talrotia_title_portfolio2));
			titles.add(AppUtils.resources.getString(R.string.com_talrotia_title_portfolio3));
			titles.add(AppUtils.resources.getString(R.string.com_talrotia_title_portfolio4));
			titles.add(AppUtils.resources.getString(R.string.com_talrotia_title_portfolio5));
		}else{
			titles.add(AppUtils.resources.getString(R.string.com_talrotia_title_watchlsit));
			fragments.add(new UsWatchListFragment());
			titles.add(AppUtils.resources.getString(R.string.com_talrotia_title_us_portfolio1));
			fragments.add(PortfolioFragment.newInstance(7));
			titles.add(AppUtils.resources.getString(R.string.com_talrotia_title_us_portfolio2));
			fragments.add(PortfolioFragment.newInstance(8));
			titles.add(AppUtils.resources.getString(R.string.com_talrotia_title_us_portfolio3));
			fragments.add(PortfolioFragment.newInstance(9));
			titles.add(AppUtils.resources.getString(R.string.com_talrotia_title_us_portfolio4));
			fragments.add(PortfolioFragment.newInstance(10));
			titles.add(AppUtils.resources.getString(R.string.com_talrotia_title_us_portfolio5));
			fragments.add(PortfolioFragment.newInstance(11));
		}
		currentIndex = type == 0 ? PortfolioManager.tempCount : PortfolioManager.tempTotal;
		currentFragment = (RefreshContentFragment) fragments.get(currentIndex);
		pagerAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		// Keeps currentIndex and currentFragment on the shown page and moves the strip with it.
		viewPager.addOnPageChangeListener(new PageChangeListener());
		String[] array = new String[titles.size()];
		titles.toArray(array);
		tabReselectable = new boolean[titles.size()];
		Arrays.fill(tabReselectable, false);
		tabStrip.setTitles(viewPager, array, tabReselectable);
		// Writing the index back means the next initScroll of the same type opens on that tab.
		tabStrip.setTabSelectedListener(new TabPagerStripRound.OnTabSelectedListener() {
			@Override
			public void onTabSelected(int idx) {
				if(type == 0) PortfolioManager.tempCount = idx;
				else PortfolioManager.tempTotal = idx;
			}

			@Override
			public void onTabReSelected(int idx) {
			}
		});
		// Styles the restored tab, stores the index again through the listener above, and moves
		// the pager.
		tabStrip.setCurrentItem(currentIndex);
	}
	/**
	 * On the first tab, sets edit mode 2 with a title by type, resets the page to sort order D and
	 * sets that market's sort field to myOrder: marketType 0 uses slot 1, 3 uses slot 5, anything
	 * else slot 3. On a portfolio page, sets edit mode 3; portfolioType below 6 maps to marketType
	 * 0 and slot 2, others to marketType 3, slot 6 and a title number six lower, so 8 is titled 2.
	 * Screen 27 opens in every case.
	 */
	public void goToEditFrag()  {
		if(isFirstTab()){
			WatchlistEditFragment.marketType = type;
			AppUiHelper.pendingTitle = type == 0 ? AppUtils.getString(R.string.com_talrotia_title_edit_watchlsit) : AppUtils.getString(R.string.com_talrotia_title_edit_watchlsit_us);
			WatchlistEditFragment.editMode = 2;
			if(currentFragment instanceof SortableWatchListFragment){
				if(currentFragment != null){
					((SortableWatchListFragment) currentFragment).reset();
					((SortableWatchListFragment) currentFragment).sortOrder = "D";
				}
				if(WatchlistEditFragment.marketType == 0){
					PortfolioManager.sortField1 = "myOrder";
					PortfolioManager.sortOrder1 = "D";
				}else if(WatchlistEditFragment.marketType == 3){
					PortfolioManager.sortField5 = "myOrder";
					PortfolioManager.sortOrder5 = "D";
				}else {
					PortfolioManager.sortField3 = "myOrder";
					PortfolioManager.sortOrder3 = "D";
				}

			}else{
				if(currentFragment != null){
					((SortableListFragment) currentFragment).reset();
					((SortableListFragment) currentFragment).sortOrder = "D";
				}
				if(WatchlistEditFragment.marketType == 0){
					PortfolioManager.sortField1 = "myOrder";
					PortfolioManager.sortOrder1 = "D";
				}else if(WatchlistEditFragment.marketType == 3){
					PortfolioManager.sortField5 = "myOrder";
					PortfolioManager.sortOrder5 = "D";
				}else {
					PortfolioManager.sortField3 = "myOrder";
					PortfolioManager.sortOrder3 = "D";
				}
			}
		}else {
			// A later page that is not a PortfolioFragment sets no edit state.
			if(currentFragment instanceof PortfolioFragment){
				PortfolioFragment fragment = (PortfolioFragment) currentFragment;
				WatchlistEditFragment.editMode = 3;
				WatchlistEditFragment.portfolioIndex = fragment.portfolioType;
				((SortableWatchListFragment) currentFragment).reset();
				((SortableWatchListFragment) currentFragment).sortOrder = "D";
				if(WatchlistEditFragment.portfolioIndex < 6){
					WatchlistEditFragment.marketType = 0;
					AppUiHelper.pendingTitle = AppUtils.getString(R.string.com_talrotia_portfolio)+" "+WatchlistEditFragment.portfolioIndex;
					PortfolioManager.sortField2 = "myOrder";
					PortfolioManager.sortOrder2 = "D";
				}else{
					WatchlistEditFragment.marketType = 3;
					AppUiHelper.pendingTitle = AppUtils.getString(R.string.com_talrotia_us_portfolio)+" "+(WatchlistEditFragment.portfolioIndex-6);
					PortfolioManager.sortField6 = "myOrder";
					PortfolioManager.sortOrder6 = "D";

				}
			}
		}
		AppUiHelper.startCommonAct(27);
	}

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			currentIndex = position;
			currentFragment = (RefreshContentFragment) fragments.get(position);
			tabStrip.setCurrentItem(position);
		}
    }

	/**
	 * Tab 0 is the watchlist page in both page sets.
	 */
	private boolean isFirstTab() {
		return currentIndex == 0;
	}

}
