/*
 * Sets up and drives app-wide state for the host app by writing the static fields of AppUtils,
 * LoginSessionManager and Bmp108Manager, which AuxiliaryUtil and other code then read.
 * initApplication must run first, because it stores the context, resources and app status the rest
 * depends on. It also sets the process-wide HTTP user agent. Other methods register callbacks,
 * swap the main fragment, pick a server region and show or reset login pop-ups based on shared
 * flags.
 */
package com.talrotia.library.external.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talrotia.library.android.interfaces.AppStatus;
import com.talrotia.library.android.interfaces.HandlerInterface;
import com.talrotia.library.android.interfaces.LoginOrLogoutViewsInterface;
import com.talrotia.library.android.interfaces.MenuChangeCallBack;
import com.talrotia.library.android.interfaces.RetryInterface;
import com.talrotia.library.android.interfaces.TradeAPIInterface;
import com.talrotia.library.android.interfaces.WindowHandleInterface;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.Bmp108Manager;
import com.talrotia.library.android.util.LoginSessionManager;
import com.talrotia.library.external.BaseLibFragment;

import app.res.StringRes;

import app.login.LoginState;

import storage.IqStorage;

import java.util.concurrent.ExecutorService;

public class MainHelper {
    /**
     * Built in initApplication and empty until then.
     */
    public static String userAgent = "";

    public static void initApplication(@NonNull Context context, @NonNull AppStatus status, @NonNull String appName, @NonNull String clientVersion) {
        AppUtils.context = context;
        AppUtils.resources = context.getResources();
        AppUtils.setAppStatus(status);
        // For example, appName "App" and clientVersion "2.1" give "App/2.1 (Android ", then the OS
        // release, ") ", the manufacturer, a space and the model.
        userAgent = appName + "/" + clientVersion + " (Android " + Build.VERSION.RELEASE + ") " + Build.MANUFACTURER + " " + Build.MODEL;
        // Setting http.agent makes this string the default User-Agent for HttpURLConnection
        // requests made in this process.
        System.setProperty("http.agent", userAgent);
    }

    public static void initMenuParam() {
        AppUtils.initMenuParam();
    }

    public static void setWindowHandleInterface(WindowHandleInterface windowHandleInterface) {
        AppUtils.setWindowHandleInterface(windowHandleInterface);
    }

    public static WindowHandleInterface getWindowHandleInterface() {
        return AppUtils.getWindowHandleInterface();
    }

    /**
     * setPreIPOCode and getPreIPOCode share AppUtils.lastNews.
     */
    public static void setPreIPOCode(String preIPOCode) {
        AppUtils.lastNews = preIPOCode;
    }

    public static void setHandlerInterface(final HandlerInterface handlerInterface) {
        Bmp108Manager.setHandlerInterface(handlerInterface);
    }

    /**
     * The jump position lives in AppUtils.selectedRowIndex, and the jump-from-menu flag lives in
     * AppUtils.isNewsRefreshing.
     */
    public static int getmJumpPosition() {
        return AppUtils.selectedRowIndex;
    }

    public static void setmJumpPosition(int pos) {
        AppUtils.selectedRowIndex = pos;
    }

    public static boolean isJumpFromMenu() {
        return AppUtils.isNewsRefreshing;
    }

    public static void setJumpFromMenu(Boolean jump) {
        AppUtils.isNewsRefreshing = jump;
    }

    /**
     * Returns AppUtils.fieldPrefix, the same field getServerRegion checks for "N".
     * getIsRestrictedCopy returns fieldSuffix instead.
     */
    public static String getIsRestricted() {
        return AppUtils.fieldPrefix;
    }

    public static String getIsRestrictedCopy() {
        return AppUtils.fieldSuffix;
    }

    public static void setRetryInterface(RetryInterface retryInterface) {
        AppUtils.setRetryInterface(retryInterface);
    }

    /**
     * initNetData runs on a new background thread, while retryFinish is called straight away on
     * the calling thread. It therefore does not wait for the network data to load.
     */
    public static void onWelcomeRetryClick(Activity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bmp108Manager.initNetData();
            }
        }).start();
        AppUtils.getmRetry().retryFinish();
    }

    /**
     * Resets the collect count to 0 and clears the handler registered through setHandlerInterface
     * before the main activity starts.
     */
    public static void beforeStartMainActivity(Activity activity) {
        Bmp108Manager.setCollectCount(0);
        MainHelper.setHandlerInterface(null);
    }


    public static ExecutorService getRefreshExecutorService() {
        return AppUtils.singleThreadPool;
    }

    /**
     * Returns AppUtils.menuItemWidth as the menu height.
     */
    public static float getMenuHeight() {
        return AppUtils.menuItemWidth;
    }

    /**
     * The activity stored here is what AuxiliaryUtil.getCurActivity returns, and it is where the
     * login pop-ups and getConnectionErrorString look. setMainActivity below fills secActivity
     * instead.
     */
    public static void setCurActivity(FragmentActivity curActivity) {
        AppUtils.mainActivity = curActivity;
    }


    public static void setMainActivity(FragmentActivity mainActivity) {
        AppUtils.secActivity = mainActivity;
    }



    public static String getAccountId() {
        return AppUtils.accountId;
    }

    public static void setAccountId(String accountId) {
        AppUtils.accountId = accountId;
    }

    public static void setAccountType(String accountType) {
        AppUtils.appType = accountType;
    }

    public static String getPreIPOCode() {
        return AppUtils.lastNews;
    }

    public static BaseLibFragment getBaseSelectedFragment() {
        return AppUtils.getBaseSelectedFragment();
    }

    public static BaseLibFragment getCurrentMainFragment() {
        return AppUtils.mainFragment;
    }

    /**
     * Clears IqStorage and pops the top back-stack entry synchronously. Then, in one transaction,
     * it removes the fragment held by AppUtils.getSecBase, clears that reference and puts the new
     * fragment into the container.
     */
    public static void changeMainFragment(FragmentActivity activity, int containerId, Fragment fragment) {
        IqStorage.resetMap();
        FragmentManager fm = activity.getSupportFragmentManager();
        try {
            // popBackStackImmediate can throw, for instance IllegalStateException once the
            // activity state has been saved. The exception is printed and the swap still goes
            // ahead.
            fm.popBackStackImmediate();
        } catch (Exception e) {
            e.printStackTrace();
        }

        FragmentTransaction ft = fm.beginTransaction();
        if (AppUtils.getSecBase() != null) {
            ft.remove(AppUtils.getSecBase());
            AppUtils.setSecBase(null);
        }
        ft.replace(containerId, fragment);
        // Allowing state loss lets the commit happen after the activity has saved its state, at
        // the cost of losing this change if that state is later restored.
        ft.commitAllowingStateLoss();
    }

    public static void setIsShowTradingOfAshare(boolean isTrading){
        AppUtils.setIsShowTradingOfAshare(isTrading);
    }

    public static void setSnackBarLoginDialog(Dialog snackBarLoginDialog) {
        AppUtils.currentDialog = snackBarLoginDialog;
    }

    public static void setMenuChangeCallBack(MenuChangeCallBack menuChangeCallBack) {
        AppUtils.setMenuChangeCallBack(menuChangeCallBack);
    }

    public static boolean isShowingTerminalDialog() {
        return LoginSessionManager.companyVerifyFinished;
    }

    public static void cancelTimerforSessionExpired() {
        LoginSessionManager.cancelTimerforSessionExpired();
    }



    public static void setPortfolioHoldingInterface(TradeAPIInterface tradeAPIInterface) {
        AppUtils.setTradeAPIInterface(tradeAPIInterface);
    }

    public static void setRefreshExecutorService(ExecutorService singleThreadPool) {
        AppUtils.singleThreadPool = singleThreadPool;
    }

    public static void setmLoginOrLogoutCall(LoginOrLogoutViewsInterface loginCallback) {
        LoginSessionManager.loginCallback = loginCallback;
    }

    /**
     * Each constant is created with an empty code string, and code is public and mutable.
     */
    public enum LoginErrorCode {
        CheckVersion(""), ClientDeviceBind(""), VersionAdapt(""), SecondPwdQuestion(""),
        Client2FA(""), UserLogin(""), QuoteServer(""), BSTelleTro("");

        public String code;

        LoginErrorCode(String code) {
            this.code = code;
        }
    }

    public static void goToLogout() {
        LoginSessionManager.goToLogout();
    }

    public static void requestVerifyCompany() {
        LoginSessionManager.requestVerifyCompany();
    }

    public static void loginQuoteServer(String username, String password, String region) {
        LoginSessionManager.loginQuoteServer(username, password, region);
    }


    public static void saveUserInfo(String userName, String password, boolean isClearUserName, boolean isRemberUser, boolean isClearPwd) {
        LoginSessionManager.saveUserInfo(userName, password, isClearUserName, isRemberUser, isClearPwd);
    }

    /**
     * The server type is updated first: any region other than "HK", including null, marks the
     * server as CN.
     */
    public static void setServerRegion(String region) {
        AuxiliaryUtil.setServerType(!"HK".equals(region));
        LoginSessionManager.serverRegion = region;
    }

    /**
     * The choice depends on AppUtils.fieldPrefix: "N" in any letter case picks a mainland region,
     * and anything else picks HK. The result is stored in LoginSessionManager.serverRegion, and
     * the server type is set to match before the region is returned.
     */
    public static String getServerRegion() {
        if ("N".equalsIgnoreCase(AppUtils.fieldPrefix)) {
            //cn
            try {
                // The current time in milliseconds modulo 3 picks a branch. Cases 1 and 2 both
                // give SH, so SH covers two of the three remainders. For example, a time of 1000
                // ms gives 1000 % 3 = 1, which selects SH.
                int random = (int) (System.currentTimeMillis() % 3L);
                switch (random) {
                    case 0:
                        LoginSessionManager.serverRegion = "GZ";
                        break;
                    case 1:
                        LoginSessionManager.serverRegion = "SH";
                        break;
                    case 2:
                        LoginSessionManager.serverRegion = "SH";
                        break;
                    // The default branch and the catch block both fall back to GZ.
                    default:
                        LoginSessionManager.serverRegion = "GZ";
                        break;
                }
            } catch (Exception e) {
                LoginSessionManager.serverRegion = "GZ";
            }
        } else {
            //hk
            LoginSessionManager.serverRegion = "HK";
        }
        AuxiliaryUtil.setServerType(!"HK".equals(LoginSessionManager.serverRegion));
        return LoginSessionManager.serverRegion;
    }

    public static String getUserName() {
        return LoginSessionManager.getUserName();
    }

    public static String getUserPwd() {
        return LoginSessionManager.getUserPwd();
    }

    private static String getErrorStringFromContext(Context context) {
        String errorMsg = getNoConnectionErrorString();

        return errorMsg;
    }

    public static String getNoConnectionErrorString() {
        return AppUtils.getString(StringRes.com_talrotia_net_error_no_connection);
    }

    /**
     * Reads AppUtils.mainActivity, so setCurActivity must have stored an activity first. The text
     * returned is always the no-connection string.
     */
    public static String getConnectionErrorString() {
        return getErrorStringFromContext(AppUtils.mainActivity.getApplicationContext());
    }

    public static boolean isLoginOn() {
        return AppUtils.isDynamicSession;
    }

    /**
     * A null intent, or one without the loginState extra, leaves both flags unchanged. Otherwise
     * isRefreshing is set to the opposite of the login state, so a logged-in start (true) sets it
     * to false.
     */
    public static void handleMainExtra(Intent intent) {
        if (intent != null) {

            if (intent.hasExtra("loginState")) {
                AppUtils.isDynamicSession = intent.getBooleanExtra("loginState",
                        false);
                AppUtils.isRefreshing = !AppUtils.isDynamicSession;
            }
        }
    }

    /**
     * The pop-up is shown only when auto login is on, quoteFlagQ is set (see
     * AuxiliaryUtil.setNeedHandleAutoLogin) and a window handler is registered. It uses the
     * activity stored by setCurActivity.
     */
    public static void showAutoLoginInMain() {
        if (LoginSessionManager.isAutoLogin() && LoginSessionManager.quoteFlagQ &&
                MainHelper.getWindowHandleInterface() != null) {
            MainHelper.getWindowHandleInterface().showLoginOrLogoutPop(AppUtils.mainActivity);
        }
    }

    /**
     * Dismisses any open pop-up before showing it again, then clears isKickedOut so that one
     * kick-out shows the pop-up only once.
     */
    public static void showLoginByKickOut() {
        if (LoginState.isKickedOut && MainHelper.getWindowHandleInterface() != null) {
            MainHelper.getWindowHandleInterface().dismissLoginOrLogoutPop();
            MainHelper.getWindowHandleInterface().showLoginOrLogoutPop(AppUtils.mainActivity);
            LoginState.isKickedOut = false;
        }
    }
}
