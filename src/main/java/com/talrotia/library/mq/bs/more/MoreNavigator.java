/*
 * Routes a requested menu entry to the matching screen inside the main activity's modules.
 * jumpToPage dispatches on the Menu subtype to one of five jump methods. Most paths follow the
 * same order: prepareMainActivity clears other activities when the call starts outside
 * MainActivity. Then, if AppUtils.mainFragment already shows the target module, its tab changes in
 * place. Otherwise the wanted tab goes into a static field (AppUtils.selectedRowIndex,
 * QuotePageFragment.landingPage or TradeDashboardFragment.pendingTradePage) and the main module is
 * switched. Last, dismissMainPop closes the popup.
 */
package com.talrotia.library.mq.bs.more;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.ModuleManager;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.external.MyActivityManager;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;

import app.calendar.IpoFragment;

import app.brilerel.QuotePageFragment;

import app.news2.NewsMainFragment;

import app.trade.TradeDashboardFragment;

import app.trade.TradeMainFragment;

/**
 * 用作解決Module 之間的相互跳轉問題
 **/
public class MoreNavigator {

    /**
     * Passes "dismiss" to the main activity's operateMorePop; when AuxiliaryUtil returns no
     * MainActivity (null included, since instanceof is false for null) nothing happens.
     */
    private static void dismissMainPop() {
        if (AuxiliaryUtil.getMainActivity() instanceof MainActivity) {
            ((MainActivity) AuxiliaryUtil.getMainActivity()).operateMorePop("dismiss");
        }
    }

    /**
     * Runs the clearing only when the current activity is something other than MainActivity while
     * a MainActivity exists; when the user is already on the main activity, no activity is
     * cleared.
     */
    private static void prepareMainActivity() {
        if (!(AuxiliaryUtil.getCurActivity() instanceof MainActivity)
                && AuxiliaryUtil.getMainActivity() instanceof MainActivity) {
            MyActivityManager.getInstance().clearBackgroundActivity(AuxiliaryUtil.getMainActivity());
        }
    }

    /**
     * If the news module is already showing, the tab changes in place. Otherwise selectedRowIndex
     * is set before changeMainMenu(NEWS), so the tab is known when the module opens. Tabs 0 to 6
     * follow TALROTIA_NEWS through BOOKMARK.
     */
    public static void jumpToInfoPage(Menu.InfoPage position) {
        prepareMainActivity();
        switch (position) {
            case TALROTIA_NEWS:
                if (AppUtils.mainFragment instanceof NewsMainFragment) {
                    AppUtils.mainFragment.changeMenu(0);
                } else {
                    AppUtils.selectedRowIndex = 0;
                    ModuleManager.changeMainMenu(ModuleManager.NEWS);
                }
                break;
            case BROKER_REPORT:
                if (AppUtils.mainFragment instanceof NewsMainFragment) {
                    AppUtils.mainFragment.changeMenu(1);
                } else {
                    AppUtils.selectedRowIndex = 1;
                    ModuleManager.changeMainMenu(ModuleManager.NEWS);
                }
                break;
            case COMMENTARY:
                if (AppUtils.mainFragment instanceof NewsMainFragment) {
                    AppUtils.mainFragment.changeMenu(2);
                } else {
                    AppUtils.selectedRowIndex = 2;
                    ModuleManager.changeMainMenu(ModuleManager.NEWS);
                }
                break;
            case CENTALINE_INFO:
                if (AppUtils.mainFragment instanceof NewsMainFragment) {
                    AppUtils.mainFragment.changeMenu(3);
                } else {
                    AppUtils.selectedRowIndex = 3;
                    ModuleManager.changeMainMenu(ModuleManager.NEWS);
                }
                break;
            case RUMOUR:
                if (AppUtils.mainFragment instanceof NewsMainFragment) {
                    AppUtils.mainFragment.changeMenu(4);
                } else {
                    AppUtils.selectedRowIndex = 4;
                    ModuleManager.changeMainMenu(ModuleManager.NEWS);
                }
                break;
            case FEATURED:
                if (AppUtils.mainFragment instanceof NewsMainFragment) {
                    AppUtils.mainFragment.changeMenu(5);
                } else {
                    AppUtils.selectedRowIndex = 5;
                    ModuleManager.changeMainMenu(ModuleManager.NEWS);
                }
                break;
            case BOOKMARK:
                if (AppUtils.mainFragment instanceof NewsMainFragment) {
                    AppUtils.mainFragment.changeMenu(6);
                } else {
                    AppUtils.selectedRowIndex = 6;
                    ModuleManager.changeMainMenu(ModuleManager.NEWS);
                }
                break;
            // Any other InfoPage value changes no tab, but the popup is still dismissed below.
            default:
                break;
        }
        dismissMainPop();
    }

    /**
     * Maps the IPO entry to a sub-tab index: IPO_NEWS gives 3, SUBSCRIBE_HISTORY 1, LISTED_IPO 2,
     * and any other value 0.
     */
    public static void jumpToIpoPage(Menu.IpoPage position) {
        prepareMainActivity();
        int fragmentPosition = 0;
        switch (position) {
            case IPO_NEWS:
                fragmentPosition = 3;
                break;
            case SUBSCRIBE_HISTORY:
                fragmentPosition = 1;
                break;
            case LISTED_IPO:
                fragmentPosition = 2;
                break;
            default:
                fragmentPosition = 0;
                break;
        }
        // The IPO module is switched through the menu-changed callback rather than ModuleManager,
        // and unlike jumpToInfoPage the index is written after changeMainMenu is called, not
        // before.
        if(!(AppUtils.mainFragment instanceof IpoFragment)){
            AppUtils.getMenuChangedCallback().changeMainMenu(ModuleManager.IPO);
            AppUtils.selectedRowIndex = fragmentPosition;
        }
        // This runs whether or not the module was just switched: with a live IpoFragment the pager
        // returns to page 0 and the list fragment gets the sub-tab, e.g. LISTED_IPO gives page 0,
        // sub-menu 2. Parts that are still null are skipped.
        if(IpoFragment.currentInstance != null){
            if(IpoFragment.currentInstance.viewPager != null){
                IpoFragment.currentInstance.viewPager.setCurrentItem(0);
            }
            if(IpoFragment.currentInstance.listFragment != null){
                ((IpoFragment.currentInstance.listFragment)).changeSubMenu(fragmentPosition);
            }
        }
        dismissMainPop();
    }

    /**
     * Each branch that opens a common activity first sets AppUiHelper.pendingTitle and then calls
     * startCommonAct with a type number, so title and type always go together.
     */
    public static void jumpToMyPage(Menu.MyPage position) {
        prepareMainActivity();
        switch (position) {
            case NOTIFICATION_CENTER:
                AppUiHelper.pendingTitle = AppUtils.getString(R.string.com_talrotia_notification_center);
                AppUiHelper.startCommonAct(99911);
                break;
            case MY_ACCOUNT:
                // My Account opens only with a dynamic session; without one, the login/logout
                // popup is shown on the current activity instead.
                if (AppUtils.isDynamicSession) {
                    AppUiHelper.pendingTitle = AppUtils.getString(R.string.com_talrotia_my_account);
                    AppUiHelper.startCommonAct(10133);
                } else
                    MainHelper.getWindowHandleInterface().showLoginOrLogoutPop(AuxiliaryUtil.getCurActivity());
                break;
            case SETTINGS:
                // SETTINGS sets no title and starts no common activity; it goes through the
                // menu-changed callback's jumpToAccount.
                AppUtils.getMenuChangedCallback().jumpToAccount();
                break;
            case ABOUT_CENTALINE:
                AppUiHelper.pendingTitle = AppUtils.getString(R.string.com_talrotia_about_centaline);
                AppUiHelper.startCommonAct(10134);
                break;
            case LOGINOUT:
                // This popup is anchored to AppUtils.mainActivity, not to the current activity as
                // in the MY_ACCOUNT branch.
                MainHelper.getWindowHandleInterface().showLoginOrLogoutPop(AppUtils.mainActivity);
                break;
            default:
                break;
        }
        dismissMainPop();
    }

    /**
     * Dispatches by runtime type. A Menu that is none of the five subtypes, or null, does nothing
     * at all: no activities are cleared and the popup stays open.
     */
    public static void jumpToPage(Menu menuItem) {
        if(menuItem instanceof Menu.QuotePage) {
            jumpToQuotePage((Menu.QuotePage) menuItem);
        }else if(menuItem instanceof Menu.InfoPage){
            jumpToInfoPage((Menu.InfoPage) menuItem);
        }else if(menuItem instanceof Menu.TradePage){
            jumpToTradePage((Menu.TradePage) menuItem);
        }else if(menuItem instanceof Menu.IpoPage){
            jumpToIpoPage((Menu.IpoPage) menuItem);
        }else if(menuItem instanceof Menu.MyPage){
            jumpToMyPage((Menu.MyPage) menuItem);
        }
    }

    /**
     * In-place switches use the enum's getPosition as the tab index. Otherwise the enum itself is
     * stored in QuotePageFragment.landingPage before the literal module 3 is requested.
     */
    public static void jumpToQuotePage(Menu.QuotePage position) {
        prepareMainActivity();
        switch (position) {
            case WATCH_LIST:
                if (AppUtils.mainFragment instanceof QuotePageFragment) {
                    AppUtils.mainFragment.changeMenu(Menu.QuotePage.WATCH_LIST.getPosition());
                } else {
                    QuotePageFragment.landingPage = Menu.QuotePage.WATCH_LIST;
                    ModuleManager.changeMainMenu(3);
                }
                break;
            case MARKET:
                if (AppUtils.mainFragment instanceof QuotePageFragment) {
                    AppUtils.mainFragment.changeMenu(Menu.QuotePage.MARKET.getPosition());
                } else {
                    QuotePageFragment.landingPage = Menu.QuotePage.MARKET;
                    ModuleManager.changeMainMenu(3);
                }
                break;
            case INDIVIDUAL_STOCKS:
                if (AppUtils.mainFragment instanceof QuotePageFragment) {
                    AppUtils.mainFragment.changeMenu(Menu.QuotePage.INDIVIDUAL_STOCKS.getPosition());
                } else {
                    QuotePageFragment.landingPage = Menu.QuotePage.INDIVIDUAL_STOCKS;
                    ModuleManager.changeMainMenu(3);
                }
                break;
            default:
                break;
        }
        dismissMainPop();
    }

    /**
     * Two paths. While TradeMainFragment is showing, the page opens as a common activity from the
     * enum's actType and title, and prepareMainActivity and dismissMainPop are not called.
     * Otherwise the page is stored as pending and the TRADE module is switched.
     */
    public static void jumpToTradePage(Menu.TradePage position) {
        if(AppUtils.mainFragment instanceof TradeMainFragment){
            // Landing Page cannot jump to itself
            if (Menu.TradePage.ACCOUNT_SUMMARY.equals(position)) {
                return;
            }else{
                // The title string is resolved with AppUtils.mainActivity as the context,
                // whichever activity is current.
                AppUiHelper.pendingTitle = position.getTitleString(AppUtils.mainActivity);
                AppUiHelper.startCommonAct(position.actType);
            }
        }else {
            prepareMainActivity();
            switch (position) {
                case ACCOUNT_SUMMARY:
                    // pendingTradePage is static, so ACCOUNT_SUMMARY sets it to null; otherwise a
                    // page left by an earlier call would persist into this switch.
                    TradeDashboardFragment.pendingTradePage = null;
                    ModuleManager.changeMainMenu(ModuleManager.TRADE);
                    break;
                case PORTFOLIO:
                    TradeDashboardFragment.pendingTradePage = Menu.TradePage.PORTFOLIO;
                    ModuleManager.changeMainMenu(ModuleManager.TRADE);
                    break;
                case PLACE_ORDER:
                    TradeDashboardFragment.pendingTradePage = Menu.TradePage.PLACE_ORDER;
                    ModuleManager.changeMainMenu(ModuleManager.TRADE);
                    break;
                case ORDER_BOOK_HISTORY:
                    TradeDashboardFragment.pendingTradePage = Menu.TradePage.ORDER_BOOK_HISTORY;
                    ModuleManager.changeMainMenu(ModuleManager.TRADE);
                    break;
                case CASH_IO:
                    TradeDashboardFragment.pendingTradePage = Menu.TradePage.CASH_IO;
                    ModuleManager.changeMainMenu(ModuleManager.TRADE);
                    break;
                case STOCK_IO:
                    TradeDashboardFragment.pendingTradePage = Menu.TradePage.STOCK_IO;
                    ModuleManager.changeMainMenu(ModuleManager.TRADE);
                    break;
                case COMMISSION:
                    TradeDashboardFragment.pendingTradePage = Menu.TradePage.COMMISSION;
                    ModuleManager.changeMainMenu(ModuleManager.TRADE);
                    break;
                case FUNDS:
                    TradeDashboardFragment.pendingTradePage = Menu.TradePage.FUNDS;
                    ModuleManager.changeMainMenu(ModuleManager.TRADE);
                    break;
                case ACCOUNT:
                    TradeDashboardFragment.pendingTradePage = Menu.TradePage.ACCOUNT;
                    ModuleManager.changeMainMenu(ModuleManager.TRADE);
                    break;
                case INFO_UPDATE:
                    TradeDashboardFragment.pendingTradePage = Menu.TradePage.INFO_UPDATE;
                    ModuleManager.changeMainMenu(ModuleManager.TRADE);
                    break;
                // Unlisted TradePage values switch nothing, but the popup is still dismissed.
                default:
                    break;
            }
            dismissMainPop();
        }
    }
}
