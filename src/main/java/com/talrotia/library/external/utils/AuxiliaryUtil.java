/*
 * Exposes a static facade over the library's shared state: nearly every method forwards to
 * AppUtils, StringUtil, LoginSessionManager or Bmp108Manager, or reads one of their static fields,
 * so callers outside the library need not touch those classes. Values it returns, such as the
 * context, resources and activities, are filled in through MainHelper. They are only meaningful
 * after the matching MainHelper setters have run.
 */
package com.talrotia.library.external.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.DrawableRes;
import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;

import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.Bmp108Manager;
import com.talrotia.library.android.util.LoginSessionManager;
import com.talrotia.library.android.util.StringUtil;

import com.datatheorem.android.trustkit.TrustKit;

public class AuxiliaryUtil {
    /**
     * Public and mutable. getUmsServerError returns whatever was last assigned here, starting from
     * an empty string.
     */
    public static String umsServerError = "";
    @Keep
    public static int loginIconSize= 32;
    @Keep
    public static int titleIconSize = 24;
    @Keep
    private static TrustKit trustKit;


    /**
     * MainHelper.setServerRegion and getServerRegion pass true for every region other than "HK",
     * for example "GZ" or "SH".
     */
    public static void setServerType(boolean isCNServer){
        AppUtils.setIsCNServer(isCNServer);
    }
    public static void hideSoftInput(EditText context) {
        AppUtils.hideSoftInput(context);
    }

    /**
     * Returns the activity that MainHelper.setCurActivity stores in AppUtils.mainActivity.
     * MainHelper also shows its login pop-ups on this activity.
     */
    public static FragmentActivity getCurActivity() {
        return AppUtils.mainActivity;
    }

    /**
     * Reads AppUtils.secActivity, the field written by MainHelper.setMainActivity. It can still be
     * null if that setter has not run.
     */
    @Nullable
    public static FragmentActivity getMainActivity() {
        return AppUtils.secActivity;
    }

    public static void setBackgroundDrawable(View v, Drawable btn) {
        AppUtils.setBackgroundDrawable(v, btn);
    }

    /**
     * The format arguments are forwarded unchanged, so value supplies the placeholders of the
     * string resource.
     */
    public static String getString(int id, Object... value) {
        return AppUtils.getString(id, value);
    }
    public static String[] getArray(int id) {
        return AppUtils.getArray(id);
    }
    public static int getColor(int colorIndex) {
        return AppUtils.getColor(colorIndex);
    }
     public static Drawable getDrawable(@DrawableRes int id) {
        return AppUtils.getDrawable(id);
    }
    /**
     * Both the context and the resources come from MainHelper.initApplication, which stores them
     * in AppUtils.
     */
    public static Context getGlobalContext() {
        return AppUtils.context;
    }
    public static Resources getGlobalResources() {
        return AppUtils.resources;
    }
    public static float getResize() {
        return AppUtils.getResize();
    }

    public static float getDensity() {
        return AppUtils.density;
    }

    public static void setTextSize(View v, float size) {
        AppUtils.setTextSize(v, size);
    }

    public static void reSizeView(View v, int width, int height) {
        AppUtils.reSizeView(v, width, height);
    }

    public static void switchFragment(Fragment fragment, int layout, Fragment fg) {
        AppUtils.switchFragment(fragment, layout, fg);
    }

    public static void switchFragment(FragmentActivity fragment, int layout, Fragment fg) {
        AppUtils.switchFragment(fragment, layout, fg);
    }

    public static void setArgumentsNull(Fragment f) {
        AppUtils.setArgumentsNull(f);
    }

    public static String formatToTrafficUnit(Object traffic) {
        return StringUtil.formatToTrafficUnit(traffic);
    }

    public static boolean isAutoLogin() {
        return LoginSessionManager.isAutoLogin();
    }


    /**
     * Reads and writes LoginSessionManager.quoteFlagQ directly. MainHelper.showAutoLoginInMain
     * shows the login pop-up only while this flag and auto login are both true.
     */
    public static boolean isNeedHandleAutoLogin() {
        return LoginSessionManager.quoteFlagQ;
    }
    public static void setNeedHandleAutoLogin(boolean isNeed) {
        LoginSessionManager.quoteFlagQ = isNeed;
    }

    public static int getAppScreenHeight(){
        return AppUtils.screenBaseHeight;
    }

    /**
     * Height reads AppUtils.screenLongSide and width reads AppUtils.screenShortSide.
     */
    public static int getScreenHeight(){
        return AppUtils.screenLongSide;
    }

    public static int getScreenWidth(){
        return AppUtils.screenShortSide;
    }

    public static String getUmsServerError() {
        return umsServerError;
    }

    public static String getHKTodayTradeDay() {
        return AppUtils.getToday_HK();
    }

    @Keep
    public static boolean lastLoginState = false;

    /**
     * Returned as LiveData, so callers observe changes rather than reading the value once.
     */
    public static LiveData<Boolean> isSameTradeDay(){
        return Bmp108Manager.isSameTradeDay();
    }

    public static boolean isEmpty(String value){
        return StringUtil.isEmpty(value);
    }
    @Nullable
    public static TrustKit getTrustKit() {
        return null;
    }
}
