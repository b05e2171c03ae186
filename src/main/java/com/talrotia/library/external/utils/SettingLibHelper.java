/*
 * Holds app-wide display and language settings as static fields and constants, and switches the
 * app locale. changeLanOnly records the chosen language in globalLan. checkLan, getLang and
 * getBSLang then read it to return a language code.
 */
package com.talrotia.library.external.utils;

import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.Keep;

import com.talrotia.library.android.util.AppUtils;

import java.util.Locale;

public class SettingLibHelper {
    @Keep
    public static final int BMP = -1;

    @Keep
    public static final int RED = 1;

    @Keep
    public static final int WHITE = 0;
    @Keep
    public static final int DARK = 2;

    /**
     * 红涨绿跌开关
     */
    @Keep
    public static final int RED_UP = 0;
    @Keep
    public static final int GREEN_UP = 1;
    @Keep
    public static final int SS = 1;

    /**
     * 报价更新方式
     * 逐笔手数(0)，三秒逐档(2)，五秒逐档(3)
     */
    @Keep
    public static final int HAND = 0;
    @Keep
    public static final int THREE_SEC = 2;
    @Keep
    public static final int FIVE_SEC = 3;
    /**
     * 语言开关
     */
    @Keep
    public static int globalLan = 1;
    @Keep
    public static final int SC = 1;
    @Keep
    public static final int ENG = 2;
    @Keep
    public static final int TC = 0;
    @Keep
    public static int bgColor = 0;
    @Keep
    public static int upDownColor = 0;
    @Keep
    public static int updateType = 0;



    @Keep
    public static void changeLanOnly(Context mContext, int lan) {
        globalLan = lan;
        // The Configuration from getResources is changed in place and then applied with
        // updateConfiguration.
        Configuration config = mContext.getResources().getConfiguration();
        switch (lan) {
            case SC:
                config.setLocale(Locale.SIMPLIFIED_CHINESE);
                if (AppUtils.isDynamicSession) {
                    AppUtils.FilterNewsPostString("_C");
                }
                break;
            case ENG:
                config.setLocale(Locale.ENGLISH);
                if (AppUtils.isDynamicSession) {
                    AppUtils.FilterNewsPostString("_E");
                }
                break;
            case TC:
            default:
                config.setLocale(Locale.TRADITIONAL_CHINESE);
                if (AppUtils.isDynamicSession) {
                    AppUtils.FilterNewsPostString("_C");
                }
        }
        mContext.getResources().updateConfiguration(config,
                mContext.getResources().getDisplayMetrics());
    }


    @Keep
    public static String getBSLang() {
        if (checkLan(SC)) {
            return "sc";
        } else if (checkLan(ENG)) {
            return "en";
        } else {
            return "tc";
        }
    }

    public static String getLang() {
        if (checkLan(SC)) {
            return "sc";
        } else if (checkLan(ENG)) {
            return "eng";
        } else {
            return "tc";
        }
    }

    @Keep
    public static boolean checkLan(int value) {
        return globalLan == value;
    }
}
