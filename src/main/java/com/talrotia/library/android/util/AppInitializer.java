/*
 * Runs the app's start-up sequence: init stores the context and resources in AppUtils, measures
 * the screen, loads configuration, records the launching activity, loads local and network data
 * and then starts analytics. Device measurements are cached in the "devicePref" preferences and
 * reused while the screen size stays the same. Network start-up goes through
 * Bmp108Manager.initNetData, which polls with Thread.sleep until its login and trade-day responses
 * settle, so the sequence blocks the thread it runs on. verifyPackageName runs it on a new thread.
 */
package com.talrotia.library.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.chart2.NewsAuthorUtils;
import app.futures.FutureUtil;
import app.log.Logger;

import com.talrotia.centaline.android.R;
import com.talrotia.library.mq.bs.codelist.BSStockListUtil;
import com.talrotia.mq.setting.SettingHelper;

import field.FieldMapper;

import watchlist.PortfolioManager;

public class AppInitializer {
    /**
     * AppUtils.context must be set first, because later steps such as Bmp108Manager's preference
     * reads open SharedPreferences through it.
     */
    public static void init(FragmentActivity activity, Context context) {
        AppUtils.context = context;
        AppUtils.resources = context.getResources();
        AppInitializer.initDeviceParams(activity);
        ConfigurationUtils.initConfig();
        AppUiHelper.setCurrentActivity(activity);
        AppUtils.setLaunchActivityName(activity);
        // Blocks until Bmp108Manager has the login and both trade-day responses, or until one of
        // them has failed and none is still pending.
        AppInitializer.getInitialData(activity);
        AppUiHelper.initializeGa();
    }

    /**
     * Local data is loaded first. initNetData then blocks until the BMP start-up responses settle,
     * and the two stock-list requests are sent only after that.
     */
    public static void getInitialData(Activity activity) {
        AppInitializer.initAppData(activity);
        Bmp108Manager.initNetData();
        BSStockListUtil.requestMarginableStockList();
        BSStockListUtil.requestCCOGStockList();
    }

    static void initAppData(Activity activity) {
        PortfolioManager.getPref();
        TelephonyManager tManager = (TelephonyManager)activity.getSystemService("phone");
        FieldMapper fm = new FieldMapper(activity.getBaseContext());
        AppInitializer.initCommonIQ(activity.getBaseContext());
        AppUtils.initSearchKeywordFile(activity.getBaseContext());
        AppUtils.initSearchFile_HK(activity.getBaseContext());
        AppUtils.initSearchFile_CN(activity.getBaseContext());
        LoginSessionManager.loadSavedUserInfo();
        PortfolioManager.initHistory();
        PortfolioManager.initWatchList();
        FutureUtil.initFutureWatchList();
        NewsAuthorUtils.getCollection();
        Bmp108Manager.initBmpBrokerNameSender();
        // Sets bit 1 of the shared collectCount mask and reports the whole mask to the registered
        // handler. Bmp108Manager adds bit 4 on login and bit 2 when the start-up data is complete.
        Bmp108Manager.sendMessage(Bmp108Manager.collectCount |= 1);
    }

    /**
     * Cached density and resize values are reused only when the "hadCalculateDeviceParams" flag is
     * set and the screen sides match AppUtils. Otherwise both are recomputed and saved.
     */
    public static void initDeviceParams(Activity activity) {
        SharedPreferences devicePref = activity.getSharedPreferences("devicePref", Context.MODE_PRIVATE);
        boolean calculateWholeDevice = devicePref.getBoolean("hadCalculateDeviceParams", false);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Sides are taken as min and max so orientation does not matter: 1920x1080 and 1080x1920
        // both give a short side of 1080 and a long side of 1920.
        int screenWidth = Math.min(dm.heightPixels, dm.widthPixels);
        int screenHeight = Math.max(dm.heightPixels, dm.widthPixels);
        boolean isScreenSizeChange = false;
        if (AppUtils.screenLongSide != screenHeight || AppUtils.screenShortSide != screenWidth) {
            isScreenSizeChange = true;
        }

        // The stored sides only grow. If AppUtils holds 1080 and the current short side is 720,
        // the change flag is true but the short side stays 1080, so resize is recomputed from
        // 1080.
        if (isScreenSizeChange) {
            if (AppUtils.screenShortSide < screenWidth) {
                AppUtils.screenShortSide = screenWidth;
            }

            if (AppUtils.screenLongSide < screenHeight) {
                AppUtils.screenLongSide = screenHeight;
            }
        }

        if (calculateWholeDevice && !isScreenSizeChange) {
            AppUtils.density = devicePref.getFloat("density", 1.0F);
            AppUtils.resizeFactor = devicePref.getFloat("resize", 1.0F);
        } else {
            AppUtils.density = dm.density;
            AppUtils.resizeFactor = AppInitializer.calculateResize(activity, AppUtils.screenShortSide);
            // The flag is written only after commit reports both floats saved, so a failed write
            // leaves the flag false and the next start recomputes.
            if (devicePref.edit().putFloat("density", AppUtils.density).putFloat("resize", AppUtils.getResize()).commit()) {
                devicePref.edit().putBoolean("hadCalculateDeviceParams", true).apply();
            }
        }

        Logger.debug("InitUtil", "CommonUtils.screenWidth=" + AppUtils.screenShortSide + ",CommonUtils.screenHeight=" + AppUtils.screenLongSide + ",CommonUtils.density=" + AppUtils.density + ",CommonUtils.resize=" + AppUtils.getResize());
    }

    /**
     * Inflates the resize layout and divides 0.11111111 of the given side by the text size of its
     * resize_view. For example, 1080 px gives 120, and a 40 px text size then yields 3.0.
     */
    public static float calculateResize(Activity activity, int screenWidth) {
        View baseView = LayoutInflater.from(activity).inflate(R.layout.com_talrotia_resize_layout, null);
        TextView textView = (TextView)baseView.findViewById(R.id.resize_view);
        return (float)screenWidth * 0.11111111F / textView.getTextSize();
    }

    /**
     * The search codes are built only on the first call, while appCode and isQuoteLoaded are reset
     * on every call, before and after SettingHelper loads the setup parameters.
     */
    public static void initCommonIQ(Context context) {
        if (AppUtils.searchCode == null) {
            AppUtils.initSearchCode();
        }

        AppUtils.appCode = "";
        SettingHelper.initSetupParams(context);
        AppUtils.isQuoteLoaded = false;
    }

    /**
     * Starts init on a new thread with the activity's application context and returns at once, so
     * the caller does not wait for start-up to finish.
     */
    public static void verifyPackageName(FragmentActivity targetActivity,Class requiredClass) {
        Thread mThread = new Thread() {
            public void run() {
                AppInitializer.init(targetActivity, targetActivity.getApplicationContext());
            }
        };
        mThread.start();
    }
}
