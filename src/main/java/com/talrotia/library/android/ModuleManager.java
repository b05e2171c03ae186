/*
 * Maps integer menu ids to the main screen's top-level fragments and caches one instance per id in
 * the static basesLists, so repeated lookups return the same object. getFragment chooses
 * getSsFragment for a dynamic session with SS quote type and getStandardFragment otherwise. Both
 * switches create the same fragment type for each id and fill the same cache.
 * changeMainMenuByChild looks the parent up, sets its child index and then hands the id to the
 * menu callback held by AppUtils.
 */
package com.talrotia.library.android;

import android.util.SparseArray;

import androidx.annotation.Keep;

import app.log.Logger;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.ContentHostFragment;

import app.brilerel.MarketTabFragment;
import app.brilerel.QuotePageFragment;
import app.news2.NewsMainFragment;
import app.trade.TradeMainFragment;
import app.calendar.IpoFragment;
import mainpage.MeMainFragment;
import watchlist.WatchlistFragment;

public class ModuleManager {

	// Base Resource
	@Keep
	public static final int MARKET = 10;
	@Keep
	public static final int WATCHLIST = 30;
	@Keep
	public static final int QUOTE = 40;
	@Keep
	public static final int FUTURE = 60;
	@Keep
	public static final int BROKER = 50;
	@Keep
	public static final int A_SHARE = 92;
	@Keep
	public static final int MARKET_CALENDAR = 90;
	@Keep
	public static final int NEWS = 4;
	@Keep
	public static final int IPO = 5;
	@Keep
	public static final int TRADE = 6;
	@Keep
	public static final int ME = 1000;

	@Keep
	public static final int SETTING = 99;
	@Keep
	public static final int NOTIFICATION_CENTER = 100;
	@Keep
	public static final int PRICE_ALERT = 95;

	private static String logTag = "ModuleManager";
	public ModuleManager() {
	}
	/**
	 * Starts at 3, the id that builds QuotePageFragment. changeMainMenu's parameter has the same
	 * name, so that method reads its argument and leaves this field unchanged.
	 */
	@Keep
	public static int curMenuId = 3;
	@Keep
	public static int lastMenuId = -1;//init in none
	/**
	 * Shared by both lookup paths, so a fragment created under one session type is returned from
	 * the other; an id whose entry is null is built again on the next lookup.
	 */
	@Keep
	public static SparseArray<BaseFragment> basesLists = new SparseArray<BaseFragment>();
	@Keep
	public static void changeMainMenuByChild(int menuId, int childIndex){
		Logger.d(logTag, "changeChildMenu menuId=" + menuId + "|childIndex=" + childIndex);
		// Null for an id with no case, or for TRADE outside a dynamic session. In that case only
		// an error is logged and the menu does not change.
		BaseFragment curParentFM = getFragment(menuId);
		if (curParentFM != null) {
			// The child index is set before the menu callback runs, so the parent already holds it
			// when the menu switches.
			curParentFM.setChildIndex(childIndex);
			changeMainMenu(menuId);
		} else
			Logger.e(logTag, "curParentFM is null,please check");

		return;
	}
	@Keep
	public static BaseFragment getFragment(int menuId) {
		BaseFragment  curParentFM = null;
		Logger.d(logTag, "Library getFragement menuId=" + menuId);

		if (AppUtils.isDynamicSession && ConfigurationUtils.isHkQuoteTypeSs()) {
			curParentFM = getSsFragment(menuId);
		} else {
			curParentFM = getStandardFragment(menuId);
		}

		return curParentFM;
	}

	/**
	 * Ids with a case are ME, WATCHLIST, MARKET, TRADE, NEWS, IPO and the literals 3 and 2.
	 * Others, such as QUOTE (40) or SETTING (99), reach default and return null.
	 */
	private static BaseFragment getStandardFragment(int menuId) {
		BaseFragment curParentFM = null;

		switch (menuId) {
			case ME:
				curParentFM = basesLists.get(ME);
				if (curParentFM == null) {
					curParentFM = new MeMainFragment();
					basesLists.put(ME, curParentFM);
				}
				break;
			case WATCHLIST:
				curParentFM = basesLists.get(WATCHLIST);
				if (curParentFM == null) {
					curParentFM = new WatchlistFragment();
					basesLists.put(WATCHLIST, curParentFM);
				}
				break;
			case MARKET:
				curParentFM = basesLists.get(MARKET);
				if (curParentFM == null) {
					curParentFM = new MarketTabFragment();
					basesLists.put(MARKET, curParentFM);
				}
				break;
			case TRADE:
				curParentFM = basesLists.get(TRADE);
				if (curParentFM == null) {
					// Outside a dynamic session a null entry is stored and null returned, so each
					// later call checks again. Once created in a dynamic session, the cached
					// TradeMainFragment is returned even after the session flag turns false.
					if (AppUtils.isDynamicSession){
                        curParentFM = new TradeMainFragment();
                        basesLists.put(TRADE, curParentFM);
                    }else{
                        //not store trade fragment
                        basesLists.put(TRADE, null);
                    }
				}
				break;
			case 3:
				curParentFM = basesLists.get(3);
				if (curParentFM == null) {
					curParentFM = new QuotePageFragment();
					basesLists.put(3, curParentFM);
				}
				break;
			case NEWS:
				curParentFM = basesLists.get(NEWS);
				if (curParentFM == null) {
					curParentFM = new NewsMainFragment();
					basesLists.put(NEWS, curParentFM);
				}
				break;
			case IPO:
				curParentFM = basesLists.get(IPO);
				if (curParentFM == null) {
					curParentFM = new IpoFragment();
					basesLists.put(IPO, curParentFM);
				}
				break;
			// Built once with setParme and the cash-in/out string; later lookups return the cached
			// host with those settings.
			case 2:
				curParentFM = basesLists.get(2);
				if (curParentFM == null) {
					ContentHostFragment contentHost = new ContentHostFragment();
					curParentFM = contentHost;
					contentHost.setParme(1006, AppUtils.getString(R.string.com_talrotia_cash_in_out));
					basesLists.put(2, curParentFM);
				}
				break;

			default:
				break;
		}

		return curParentFM;
	}

	/**
	 * Same cases and cache as getStandardFragment, so an id yields whichever instance either path
	 * created first.
	 */
	private static BaseFragment getSsFragment(int menuId) {
		BaseFragment curParentFM = null;

		switch (menuId) {
			case ME:
				curParentFM = basesLists.get(ME);
				if (curParentFM == null) {
					curParentFM = new MeMainFragment();
					basesLists.put(ME, curParentFM);
				}
				break;
			case WATCHLIST:
				curParentFM = basesLists.get(WATCHLIST);
				if (curParentFM == null) {
					curParentFM = new WatchlistFragment();
					basesLists.put(WATCHLIST, curParentFM);
				}
				break;
			case MARKET:
				curParentFM = basesLists.get(MARKET);
				if (curParentFM == null) {
					curParentFM = new MarketTabFragment();
					basesLists.put(MARKET, curParentFM);
				}
				break;
			case TRADE:
				curParentFM = basesLists.get(TRADE);
				if (curParentFM == null) {
					if (AppUtils.isDynamicSession){
						curParentFM = new TradeMainFragment();
						basesLists.put(TRADE, curParentFM);
					}else{
						//not store trade fragment
						basesLists.put(TRADE, null);
					}
				}
				break;
			case 3:
				curParentFM = basesLists.get(3);
				if (curParentFM == null) {
					curParentFM = new QuotePageFragment();
					basesLists.put(3, curParentFM);
				}
				break;
			case NEWS:
				curParentFM = basesLists.get(NEWS);
				if (curParentFM == null) {
					curParentFM = new NewsMainFragment();
					basesLists.put(NEWS, curParentFM);
				}
				break;
			case IPO:
				curParentFM = basesLists.get(IPO);
				if (curParentFM == null) {
					curParentFM = new IpoFragment();
					basesLists.put(IPO, curParentFM);
				}
				break;
			case 2:
				curParentFM = basesLists.get(2);
				if (curParentFM == null) {
					ContentHostFragment contentHost = new ContentHostFragment();
					curParentFM = contentHost;
					contentHost.setParme(1006, AppUtils.getString(R.string.com_talrotia_cash_in_out));
					basesLists.put(2, curParentFM);
				}
				break;

			default:
				break;
		}

		return curParentFM;
	}

	@Keep
	public static void changeMainMenu(int curMenuId) {
		// The callback is used without a null check, so one must be registered in AppUtils before
		// any menu change.
		AppUtils.getMenuChangedCallback().changeMainMenu(curMenuId);

	}
}
