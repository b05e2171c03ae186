/*
 * Serves as the abstract base for the app's main pages, tying the fragment lifecycle and
 * visibility to a base request, to shared static state in AppUtils and to the title-bar buttons.
 * The flags visibleToUser, resumed, paused and baseRequestSent decide when sendBaseRequest and
 * removeBaseRequest run. onResume and a visible hint send; onPause and a hidden hint remove. The
 * base versions only flip baseRequestSent, leaving any actual request to overrides. Resuming or
 * un-hiding a page publishes it as the selected fragment, and refresh calls are passed on to the
 * index bar and the child fragment.
 */
package com.talrotia.library.mq.basefragments;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentTransaction;

import app.brilerel.QuotePageFragment;
import app.log.Logger;
import app.news2.NewsMainFragment;
import refresh.ScreenRefresher;
import app.quote.search.SearchLauncher;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.ModuleManager;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseLibFragment;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.bs.more.Menu;
import com.talrotia.library.mq.bs.more.MenuPopupWindow;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.library.mq.quote.cnapp.StockQuoteFragment;
import com.talrotia.mq.setting.SettingHelper;
import notification.NotificationCenterMainFragment;
import watchlist.WatchlistFragment;

public abstract class BaseFragment extends BaseLibFragment {

	public TransTextView titleView;
	@Keep
	public RefreshContentFragment indexbar;
	@Keep
	public View view;

	public ImageView refreshButton;

	/**
	 * visibleToUser and resumed both start true. baseRequestSent stays true from sendBaseRequest
	 * until removeBaseRequest, which stops onResume and the visibility hint from sending twice and
	 * stops onPause from removing a request that was never sent.
	 */
	protected boolean visibleToUser = true, baseRequestSent = false, resumed = true;

	@Keep
	public int lastChildIndex = -1, currentChildIndex = 0;

	/**
	 * True from onPause until onResume. The polling thread in setUserVisibleHint reads it to stop
	 * waiting and to skip sending while the page is paused.
	 */
	private boolean paused = false;

	/**
	 * Holds only the night-mode bits, seeded from ThemeAwareActivity in onCreate, so
	 * onConfigurationChanged can tell a real day/night switch from other configuration changes.
	 */
	int uiMode;

	/**
	 * Text of the tag on the last view passed to addAd; the value "Home" selects the home ad
	 * request in onResume.
	 */
	private String adTag = null;
	private MenuPopupWindow popupMenu;
	public FrameLayout adContainer;
	/** The page's handler under the name the quote pages use; positive messages reach _refreshUI. */
	public final Handler uiHandler = messageHandler;


	@Override
	@Keep
	protected void addAd(View adView) {
		// In a dynamic session this returns before adContainer is set, so this call enables no ad
		// requests.
		if (AppUtils.isDynamicSession) {
			return;
		}
		int currentAdMode = ConfigurationUtils.getCurrentAdMode();
		adTag = adView.getTag() == null ? null : adView.getTag().toString();
		// The container is found and shown only when the ad mode is 2 or the tag is "Home";
		// otherwise adContainer is left as it was.
		if (currentAdMode == 2 || "Home".equals(adTag)){
			adContainer = adView.findViewById(R.id.advertising_ly);
			adContainer.setVisibility(View.VISIBLE);
		}
	}



	/**
	 * Stores the chosen code and the quote settings in shared static state first, then switches
	 * the main menu to index 3, so those values are already set when the menu changes.
	 */
	public void onChange(String code) {
		AppUiHelper.setGAevent("Quote", "FN_Quote_ChgCode");
		QuoteHelper.configNeedRt(ConfigurationUtils.isHkQuoteTypeRT());
		AppUtils.selectedRowIndex = 2;
		AppUtils.setSearchCode(code);
		QuotePageFragment.landingPage = Menu.QuotePage.INDIVIDUAL_STOCKS;
		ModuleManager.changeMainMenu(3);
	}

	@Override
	@Keep
	public void changeMenu(int index) {
		lastChildIndex = currentChildIndex;
		setChildIndex(index);
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Acts only above API level P and only when the "Follow System" setting is on. Masking
		// keeps just the night bits, so a change with the same day/night value returns early and
		// configChangeByThemeSavaData runs only on a real switch.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && SettingHelper.getSetupPref().getBoolean("Follow System", false)) {
			int newUiMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
			if (uiMode == newUiMode) {
				return;
			} else {
				uiMode = newUiMode;
			}
			configChangeByThemeSavaData();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lastChildIndex = -1;

		if (getActivity() instanceof ThemeAwareActivity) {
			uiMode = ((ThemeAwareActivity) getActivity()).nightMode;
		}

		Logger.debug("BaseFragment", this + "   onCreate");

	}

	/**
	 * Empty hook for subclasses; it is called after uiMode has been updated.
	 */
	public void configChangeByThemeSavaData() {}

	@Override
	public void onDestroyView() {
		Logger.debug("BaseFragment", this + "   onDestroyView");
		super.onDestroyView();
		// commitAllowingStateLoss lets the child be removed even after the state has been saved,
		// where commit would throw. Clearing childFM stops later refresh and visibility calls from
		// reaching the removed child.
		if (childFM != null) {
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.remove(childFM);
			transaction.commitAllowingStateLoss();
			childFM = null;
		}
		// Clears the shared selection when it is empty or holds a fragment of this same class.
		// Class names are compared, so another instance of this class is cleared too.
		if ((AppUtils.getBaseSelectedFragment() == null) || AppUtils.getBaseSelectedFragment().getClass().getName().equals(this.getClass().getName())) {
			AppUtils.setBaseSelectedFragment(null);
		}
	}

	@Override
	@Keep
	public boolean onBackPressed(){
		// Returning false leaves the back press unhandled by this page.
		return false;
	}


	@Override
	@Keep
	public void dismissAllLoading() {

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Showing a page makes it the selected fragment. The new visibility is passed to the index
		// bar and the child fragment in both directions.
		if (!hidden) {
			AppUtils.setBaseSelectedFragment(this);
		}
		if (indexbar != null) {
			indexbar.setUserVisibleHint(!hidden);
		}
		if (childFM != null) {
			childFM.setUserVisibleHint(!hidden);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
		// Removes only a request that was sent while the page was visible, so a hidden page that
		// never sent one is left alone.
		if (visibleToUser && baseRequestSent) {
			removeBaseRequest();
		}
		// isRunning becomes true only for a top-level fragment, meaning one with no parent
		// fragment.
		AppUtils.isRunning = getParentFragment() == null;
		Logger.debug("BaseFragment", this + "   onPause " + AppUtils.isRunning);
	}

	@Override
	public void onResume() {
		super.onResume();
		AppUtils.setBaseSelectedFragment(this);
		resumed = true;
		paused = false;
		// Sends once per resume; baseRequestSent blocks a second send if the visibility hint
		// already sent the request.
		if (visibleToUser && !baseRequestSent) {
			sendBaseRequest();
		}

		if (adContainer != null) {
			// The subclass checks run in order and the first match wins. Only the stock quote page
			// asks for a single ad, passing its current code; the rest fall back to the "Home" tag
			// or to null.
			if (this instanceof StockQuoteFragment) {
				requestSingleAd(((StockQuoteFragment) this).currentCode, "Quote");
			} else if (this instanceof WatchlistFragment) {
				requestDoubleAd("Portfolio");
			} else if (this instanceof NewsMainFragment) {
				requestDoubleAd("News");
			} else if (this instanceof NotificationCenterMainFragment) {
				requestDoubleAd("Notification");
			} else if ("Home".equals(adTag)) {
				requestDoubleAd("Home");
			} else {
				requestDoubleAd(null);
			}
		}

		// A hidden fragment that resumes does not become AppUtils.mainFragment.
		if (!isHidden()) {
			setCurrentMainFragment();
			Logger.debug("BaseFragment", this + "   CommonUtils.currentMainFragment ");
		}

		Logger.debug("BaseFragment", this + "   OnResume");
        ScreenRefresher.clearCacheMap();
	}
	/**
	 * Empty hooks for subclasses. onResume passes "Quote", "Portfolio", "News", "Notification",
	 * "Home" or null as the page.
	 */
	protected void requestDoubleAd(String page) {
	}

	protected void requestSingleAd(String quote, String page) {
	}

	@Override
	public void onStart() {
		super.onStart();
		Logger.debug("BaseFragment", this + "   onStart");

		// Reapplies the global language to the app context each time the page starts.
		SettingLibHelper.changeLanOnly(AppUtils.context, SettingLibHelper.globalLan);
	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.debug("BaseFragment", this + "   onStop");

		SearchLauncher.active = false;
	}

	/**
	 * Overrides must still clear the flag, for instance by calling super. If they do not, onResume
	 * treats the request as already sent and skips it.
	 */
	protected void removeBaseRequest() {
		baseRequestSent = false;
	}

	@Override
	@Keep
	public void refresh() {

		// Any pending retry is finished before the new requests are made.
		if (AppUtils.getmRetry() != null) {
			AppUtils.getmRetry().retryFinish();
		}
		boolean forceUpdate = false;
		if (indexbar != null) {
			// This skips the index bar only when the session is dynamic and updateType is 1; a
			// dynamic session with updateType 2 still requests. The index bar is never forced,
			// while the child is forced exactly when updateType is 1.
			if (!AppUtils.isDynamicSession || (AppUtils.isDynamicSession && SettingLibHelper.updateType != 1)) {
				indexbar.performRequest(forceUpdate);
			}
		}
		if (childFM != null) {
			childFM.performRequest(SettingLibHelper.updateType == 1 );
		}
	}

	@Override
	@Keep
	public void refreshBaseAndScrollTop() {
		if (childFM != null) {
			childFM.refreshChildAndScrollTop();
		}
	}

	@Override
	public void refreshBmpDataForCurPage() {
		if (childFM != null) {
			childFM.prepareForReWait108();
		}
		refresh();
	}

	@Override
	public void setBtnEnabled(boolean enabled) {
		// Skipped when the inherited refresh button is null.
		if (refresh != null) {
			refresh.setEnabled(enabled);
		}
	}

	@Override
	public void setChildIndex(int index) {
		currentChildIndex = index;
	}

	public void setCurrentMainFragment() {
		AppUtils.mainFragment = this;
	}

	/**
	 * set the "menu" button
	 */
	protected void setMenuClick(View menu) {
		// Does nothing for a null view or for a fragment that is not added to its activity.
		if (menu == null || !isAdded()) {
			return;
		}
		menu.setVisibility(View.VISIBLE);
		AppUtils.reSizeView(menu, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The popup is built on the first click that has a context and is then reused; its
				// dismiss listener forwards to onMenuDismiss.
				if (popupMenu == null && getContext() != null){
					popupMenu = new MenuPopupWindow(getContext());
				}
				popupMenu.showAtLocation(view, Gravity.CENTER, 0, 0);
				popupMenu.setOnDismissListener(() -> dismissMenu());
			}

			private void dismissMenu() {
				onMenuDismiss();
			}
		});
	}

	/**
	 * Empty hook that subclasses can override to react to the menu popup closing.
	 */
	public void onMenuDismiss(){
		return;
	}

	protected void setNotificationClick(View notification) {
		if (notification == null || !isAdded()) {
			return;
		}
		// The height is set 6 larger than the width.
		AppUtils.reSizeView(notification, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize + 6);
		notification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The pending title is set first, so it is already in place when
				// startCommonAct(99911) runs.
				AppUiHelper.pendingTitle = AuxiliaryUtil.getString(R.string.my_msg);
				AppUiHelper.startCommonAct(99911);
			}
		});
	}

	@Override
	@Keep
	public void showPopupBar(boolean isFromQuoteOrRefresh) {
		// Only true launches the search and marks the app as running; false just clears isRunning.
		if (isFromQuoteOrRefresh) {
			AppUtils.isRunning = true;
			new SearchLauncher.SearchLauncherBuilder(getActivity()).
					isFromQuoteOrRefresh(true).build(this);
		} else {
			AppUtils.isRunning = false;
		}
	}

	/**
	 * Unlike showPopupBar, this always launches the search and passes the flag through.
	 */
	public void startSearchActivity(boolean isFromQuoteOrRefresh) {
		AppUtils.isRunning = true;
		new SearchLauncher.SearchLauncherBuilder(getActivity()).
				isFromQuoteOrRefresh(isFromQuoteOrRefresh).build(this);
	}


	/**
	 * call this function instead of ({@link #setUserVisibleHint} and
	 * ({@link #onPause} + {@link #onResume}), to avoid check
	 * <code>visibleToUser &amp;&amp; resumed</code> every time.
	 */
	protected void sendBaseRequest() {
		baseRequestSent = true;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Becoming visible starts a background thread that polls every 100 ms until the page is
		// paused or resumed. If the page is then unpaused, visible and has not yet sent, the send
		// is posted to messageHandler.
		if (isVisibleToUser) {
			visibleToUser = true;
			new Thread() {
				@Override
				public void run() {
					while (!paused && !resumed) {
						try {
							Thread.sleep(100);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (!paused && visibleToUser && !baseRequestSent) {
						messageHandler.post(new Runnable() {
							@Override
							public void run() {
								// The condition is checked again on the handler because the flags
								// can change between posting and running.
								if (!paused && visibleToUser && !baseRequestSent) {
									sendBaseRequest();
								}
							}
						});
					}
				}
			}.start();
		} else {
			// A false hint removes the request only if the page had been visible. The flag is then
			// cleared, so a repeated false hint does not remove again.
			if (visibleToUser) {
				removeBaseRequest();
			}
			visibleToUser = false;
		}
	}


}
