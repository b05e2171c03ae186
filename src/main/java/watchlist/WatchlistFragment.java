/*
 * Hosts the watchlist screen: a two-page ViewPager with Hong Kong at position 0 and US at position
 * 1, its tab strip, an index bar and toolbar buttons taken from the parent QuotePageFragment.
 * childFM points at the page in front, and quote data, refresh requests, loading state and
 * view-mode changes are forwarded to it. Page position, view mode and per-market sort settings
 * live in static PortfolioManager fields, and editButton is a static field that
 * SortableListFragment also relabels. onCreateView builds the views through initViews and
 * initScroll; changeMenu rebuilds the pages for a new position.
 */
package watchlist;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.mq.quote.cnapp.IndexBarView;
import com.talrotia.library.mq.watchlist.MyViewPagerScrollNoRefreshWhenTouch;
import com.talrotia.library.mq.watchlist.WatchlistMainFragment;
import com.talrotia.mq.setting.SettingHelper;

import app.brilerel.QuotePageFragment;
import app.model.RefreshItem;
import refresh.ScreenRefresher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Parent fragment of ViewPager and Top bar.
 */
public class WatchlistFragment extends BaseFragment {
	public TabPagerStrip tabStrip;
	ImageView quickQuoteIcon;
	View tabLine;
	public ImageView modeViewImage;
	public IndexBarView quoteRequester;
	/**
	 * Static so the sortable list pages can relabel it; set from the parent in initViews and
	 * cleared in onDestroyView.
	 */
	public static TransTextView editButton;
	private MyFragmentPageAdapter pageAdapter;
	public List<Fragment> pageFragments;
	protected boolean[] tabSelected;
	private MyViewPagerScrollNoRefreshWhenTouch viewPager;
	private final PageChangeListener pageChangeListener = new PageChangeListener();

	//onClick Listener
	private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.refresh:
				refresh();
				break;
			case R.id.edit:
				// When the current market uses the Ss quote type its page is a
				// WatchlistMainFragment, and the sort state lives in that fragment's
				// currentFragment instead.
				RefreshContentLibFragment familyGP = childFM;
				if((PortfolioManager.isOnHkWatchList()&&ConfigurationUtils.isHkQuoteTypeSs())||(PortfolioManager.isOnUsWatchList()&&ConfigurationUtils.isUSQuoteTypeSs())){
					familyGP = ((WatchlistMainFragment) childFM).currentFragment;
				}
				final String sortBy=(familyGP instanceof SortableWatchListFragment)?((SortableWatchListFragment) familyGP).sortField:
					(familyGP instanceof SortableListFragment)?((SortableListFragment)familyGP).sortField:"";
				// With the "myOrder" sort the button opens the editor; with any column sort it
				// cancels that sort by resetting the page to "myOrder".
				if ("myOrder".equals(sortBy)) {
					if ((PortfolioManager.isOnHkWatchList() && ConfigurationUtils.isHkQuoteTypeSs())||(PortfolioManager.isOnUsWatchList() && ConfigurationUtils.isUSQuoteTypeSs())) {
						((WatchlistMainFragment) childFM).goToEditFrag();
					} else
						goToEditFrag();
				} else {
					if (familyGP instanceof SortableWatchListFragment) ((SortableWatchListFragment) familyGP).reset(); else ((SortableListFragment)familyGP).reset();
				}
				break;
			case R.id.quickQuote:
				showPopupBar(true);
				break;
			case R.id.mode_view:
				// Cycles 0, 1, 2, 0 on the HK page; on the US page 1 steps to 2, then to 3, which
				// wraps to 0, so the cycle is 0, 1, 0.
				PortfolioManager.hkMode++;
				// mode 2 is skipped on the US watchlist
				if(PortfolioManager.isOnUsWatchList()&&PortfolioManager.hkMode==2) PortfolioManager.hkMode++;
				if (PortfolioManager.hkMode > 2)
					PortfolioManager.hkMode = 0;
				changeViewMode(PortfolioManager.hkMode);
				if(modeViewImage!=null)modeViewImage.setImageResource(PortfolioManager.viewModeIcons[PortfolioManager.hkMode]);
				break;
			}
		}
	};
	private boolean viewInitialized = false;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Empties the page list and notifies the adapter before dropping the references, so the
		// adapter reports no pages when it is released.
		pageFragments.clear();
		pageAdapter.notifyDataSetChanged();
		pageAdapter = null;
		viewPager.clearOnPageChangeListeners();
		viewPager = null;
		pageFragments = null;
		// Clearing the static field drops the reference to the parent's toolbar view.
		editButton = null;
	}

	//Init views
	@SuppressLint("NewApi")
	private void initViews() {
		quoteRequester = new IndexBarView(view);
		quickQuoteIcon = (ImageView) view.findViewById(R.id.quickQuote);
		quickQuoteIcon = (ImageView) view.findViewById(R.id.quickQuote);
		if(SettingHelper.floatingIcon)quickQuoteIcon.setVisibility(View.VISIBLE);
		else quickQuoteIcon.setVisibility(View.GONE);
		tabLine=view.findViewById(R.id.tab_line);
		tabStrip = (TabPagerStrip) view.findViewById(R.id.id_tab);
			tabStrip.setTabPadding(4);
		viewPager = (MyViewPagerScrollNoRefreshWhenTouch) view.findViewById(R.id.viewpage);
		initScroll();
		((ViewStub) view.findViewById(R.id.stub)).setLayoutResource(R.layout.com_talrotia_watchlist_index_bar);
		// The refresh, edit and mode views belong to the parent; without a QuotePageFragment
		// parent they stay unset and the edit and mode buttons get no listener.
		QuotePageFragment parentF = (QuotePageFragment) getParentFragment();
		if(parentF!=null){
			refresh = parentF.refresh;
			editButton = parentF.editView;
			modeViewImage = parentF.modeView;
			editButton.setOnClickListener(toolbarClickListener);
			modeViewImage.setOnClickListener(toolbarClickListener);
		}
		quickQuoteIcon.setOnClickListener(toolbarClickListener);
		// Posted rather than run at once, so it runs after view creation finishes; the flag is
		// cleared first so the editor opens only once.
		messageHandler.post(new Runnable() {
			@Override
			public void run() {
				if(AppUtils.isNewsLoaded){
					AppUtils.isNewsLoaded=false;
					goToEditFrag();
				}
			}
		});
		viewInitialized = true;
	}

	@Override
	public void sendBaseRequest() {
		super.sendBaseRequest();
		if (quoteRequester != null) {
			// The second argument is true for the first request after initViews, or whenever the
			// first page is in front; the flag is cleared after that one use.
			quoteRequester.update(currentChildIndex, viewInitialized || currentChildIndex == 0);
			viewInitialized = false;
		}
	}

	@Override
	public void removeBaseRequest() {
		super.removeBaseRequest();
		if (quoteRequester != null) {
			quoteRequester.removeQuoteRequestTcp();
			quoteRequester.stopTimer();
		}
	}

	@Override
	public void refreshBaseAndScrollTop() {
		// A second request is sent only when the child returns true and updateType is 0.
		if(childFM.refreshChildAndScrollTop())if(SettingLibHelper.updateType==0)childFM.performRequest(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.com_talrotia_watchlist_main, null, false);
		// A pending bind check forces the HK page; initScroll also disables the tabs in that case.
		if (TradeLoginManager.bindCheckPending) {
			PortfolioManager.setCurPos(0);
		}
		initViews();
		return view;
	}

	@Override
	public void dismissAllLoading() {
		childFM.setLoadingVisibility(false);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(childFM!=null)childFM.setUserVisibleHint(isVisibleToUser);
	}

	//Set up the view pager and the HK / US tabs
	public void initScroll() {
		// Pushes the saved view mode into the static chart-mode fields before the pages are
		// created.
		applyChartMode();
		if(ConfigurationUtils.isAShareQuoteTypeNone()){
			if (AppUtils.isNewsRefreshing) {
				AppUtils.isNewsRefreshing = false;
			}
		}else{
			if (AppUtils.isNewsRefreshing) {
				AppUtils.isNewsRefreshing = false;
			}
		}
		List<String> titles = new ArrayList<String>();
		pageFragments = new ArrayList<Fragment>();
		titles.add((AppUtils.resources.getString(R.string.com_talrotia_title_watchlsit_hk)));
		// Each market gets a WatchlistMainFragment when it uses the Ss quote type, else its own
		// page class.
		if(ConfigurationUtils.isHkQuoteTypeSs())pageFragments.add(WatchlistMainFragment.newInstance(0));
		else pageFragments.add(new WatchListDelayFragment());
		titles.add(AppUtils.resources.getString(R.string.com_talrotia_title_watchlsit_us));
		if(ConfigurationUtils.isUSQuoteTypeSs()) pageFragments.add(WatchlistMainFragment.newInstance(3));
		else pageFragments.add(new USWatchListFragment());
		if (TradeLoginManager.bindCheckPending)tabStrip.setTabEnable(false);
		// getCurPos must be 0 or 1 here, as only two pages exist.
		childFM = (RefreshContentFragment) pageFragments.get(PortfolioManager.getCurPos());
		pageAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), pageFragments);
		viewPager.setAdapter(pageAdapter);
		// Removing first keeps a single listener when changeMenu calls initScroll again.
		viewPager.removeOnPageChangeListener(pageChangeListener);
		viewPager.addOnPageChangeListener(pageChangeListener);
		String[] titleArr = new String[titles.size()];
		titles.toArray(titleArr);
		tabSelected = new boolean[titles.size()];
		Arrays.fill(tabSelected, false);
		tabStrip.setTitles(viewPager, titleArr, tabSelected);
		tabStrip.setCurrentItem(PortfolioManager.getCurPos());
	}

	@Override
	public void changeMenu(int menuId) {
		super.changeMenu(menuId);
		PortfolioManager.setCurPos(menuId);
		initScroll();
		if (AppUtils.isNewsRefreshing) {
			refreshBaseAndScrollTop();
			AppUtils.isNewsRefreshing = false;
		}
		if(AppUtils.isNewsLoaded){
			AppUtils.isNewsLoaded=false;
			goToEditFrag();
		}
	}

	@Override
	public void refresh() {
		super.refresh();
		if (quoteRequester != null)
			quoteRequester.sendRequest();
	}

	//Handle the Quote TCP message
	@Override
	public void _refresh(List<RefreshItem> data) {
		// An empty update is dropped before isRunning is set.
		if (data.size() == 0) return;
		AppUtils.isRunning = true;
		if (childFM != null) {
				childFM._refresh(data);
		}
		if (quoteRequester != null)
			quoteRequester.handleSSData(data);
	}

	//Show the view mode by view mode
	public void changeViewMode(int viewMode) {
		BaseFragment2.setChartMode(viewMode);
		QuoteListFragment.setChartMode(viewMode);
		// Pages whose views are not yet created are skipped; each remaining page is switched by
		// its type.
		for (Fragment frg : pageFragments) {
			if (frg.getView() == null) continue;
			if (frg instanceof BaseFragment2)
				((BaseFragment2) frg).showListViewOrGridView(viewMode);
			else if (frg instanceof WatchlistMainFragment)
				((WatchlistMainFragment) frg).changeViewMode(viewMode);
			else
				((QuoteListFragment) frg).showListViewOrGridView(viewMode);
		}
		if(childFM!=null) {
			childFM.performRequest(false);
			// The current page is re-requested in the new mode; its loading indicator is hidden
			// when the mode is not 2 and updateType is 1.
			if(viewMode!=2&&SettingLibHelper.updateType==1)
				childFM.setLoadingVisibility(false);
		}
		PortfolioManager.writeViewMode();
	}

	private void applyChartMode() {
		QuoteListFragment.setChartMode(PortfolioManager.hkMode);
		BaseFragment2.setChartMode(PortfolioManager.hkMode);
	}

	//Go the watchlist  edit screen
	public void goToEditFrag() {
		// Sets static state read by the edit screen: marketType 3 for US, 0 for HK, otherwise 1,
		// and editMode 2. Screen 27 is started even when none of these watchlists is current.
		if (PortfolioManager.isOnHkWatchList() || PortfolioManager.isOnASharesWatchList()|| PortfolioManager.isOnUsWatchList()) {
			if(PortfolioManager.isOnUsWatchList()){
				WatchlistEditFragment.marketType = 3;
				AppUiHelper.pendingTitle = AppUtils.getString(R.string.com_talrotia_title_edit_watchlsit_us);
			}else{
				WatchlistEditFragment.marketType = (PortfolioManager.isOnHkWatchList()) ? 0 : 1;
				AppUiHelper.pendingTitle = (WatchlistEditFragment.marketType == 0) ? AppUtils.getString(R.string.com_talrotia_title_edit_watchlsit) : AppUtils.getString(R.string.com_talrotia_title_edit_watchlsit_a);
			}
			WatchlistEditFragment.editMode = 2;
			// A sortable page is reset to "myOrder" descending, and the same is saved in the
			// matching market's PortfolioManager fields: 1 for HK, 5 for US, 3 for the rest.
			if (childFM instanceof SortableWatchListFragment) {
				if (childFM != null) {
					((SortableWatchListFragment) childFM).reset();
					((SortableWatchListFragment) childFM).sortOrder = "D";
				}
				if (WatchlistEditFragment.marketType==0) {
					PortfolioManager.sortField1 = "myOrder";
					PortfolioManager.sortOrder1 = "D";
				} else if (WatchlistEditFragment.marketType==3) {
					PortfolioManager.sortField5 = "myOrder";
					PortfolioManager.sortOrder5 = "D";
				} else {
					PortfolioManager.sortField3 = "myOrder";
					PortfolioManager.sortOrder3 = "D";
				}
			}
		}
		AppUiHelper.startCommonAct(27);
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(final int position) {
			// Keeps the index bar, stored position, tab, currentChildIndex and childFM in step
			// with the visible page.
			quoteRequester.update(position);
			PortfolioManager.setCurPos(position);
			tabStrip.setCurrentItem(position);
			currentChildIndex = position;
			childFM = (RefreshContentFragment) pageFragments.get(position);
			// Mode 2 is not used on the US page, so there the icon falls back to entry 1 while
			// hkMode stays 2.
			if(PortfolioManager.hkMode==2){
				if(modeViewImage!=null)modeViewImage.setImageResource(PortfolioManager.viewModeIcons[PortfolioManager.isOnUsWatchList()?1:PortfolioManager.hkMode]);
			}
			quoteRequester.setVisibility(PortfolioManager.isOnUsWatchList()?View.GONE:View.VISIBLE);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int index) {
			// Scroll state 0 is idle, 1 dragging and 2 settling: quotes are marked ready while the
			// pager moves, and on idle the flag is cleared and the screen is redrawn.
			if (index == 0) {
				AppUtils.isQuoteReady=false;
				ScreenRefresher.refreshScreen();
			} else if (index == 1) {
				AppUtils.isQuoteReady=true;
			} else if (index == 2) {
				AppUtils.isQuoteReady=true;
			}
		}
	}

	@Override
	public void setCurrentMainFragment() {

	}

	@Override
	public void _refreshUI(Message msg) {
	}
}
