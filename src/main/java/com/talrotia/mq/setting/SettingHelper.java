/*
 * Holds the app's user settings in public static fields, mirrors some of them into
 * SettingLibHelper, and stores them in the private SharedPreferences file "prefSetting". At
 * startup, initSetupParams loads everything: it seeds a default language on first run, then reads
 * counters, colours, layout, timeout and notification flags, and finally applies the language and
 * then the theme. Each change or save method updates the in-memory field first and then writes it
 * back with apply(). Notification and language changes also subscribe or unsubscribe push topics.
 * A timeout change takes effect only after the server confirms a session renewal.
 */
package com.talrotia.mq.setting;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;

import androidx.annotation.Keep;

import com.talrotia.android.iq.trade.api.response.RenewSessionResponse;
import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.LoginSessionManager;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.notification.NotificationUtils;
import com.android.volley.VolleyError;

import config.AdShowConfig;

import app.log.Logger;

import app.market2.BarLayoutHelper;

import app.chart2.NewsAuthorUtils;

import app.order.request.TimeoutRequest;

import app.settings.TimeoutFragment;

import raldelia.HKQuoteHelper;

import app.trade.request.GatewayRequest;
import app.trade.request.RenewSessionRequest;

import watchlist.PortfolioManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import notification.GcmRegistrar;

public class SettingHelper {

    /**
     * Background colour values held in bgColor: WHITE, RED and DARK.
     */
    @Keep
    public static final int WHITE = 0;


    @Keep
    public static final String MOBILE_SEND_DATA = "mobileSendData";
    @Keep
    public static final String MOBILE_RECEIVED_DATA = "mobileReceivedData";
    @Keep
    public static final String WIFI_SEND_DATA = "wifiSendData";
    @Keep
    public static final String WIFI_RECEIVED_DATA = "wifiReceivedData";


    @Keep
    public static final String HISTORY_TOTAL_RECEIVED_DATA = "historyTotalReceivedData";
    @Keep
    public static final String HISTORY_TOTAL_SEND_DATA = "historyTotalSendData";

    @Keep
    public static final String RESET_TIME = "resetTime";

    /**
     * These two values are the same keys that initSetupParams reads the push price and news
     * counters from.
     */
    @Keep
    public static final String NEWS_NUM = "GCM_NEWS_NUM";
    @Keep
    public static final String PRICE_NUM = "GCM_PRICE_NUM";

    /**
     * Values for buttonType; RIGHT_PLUS is the default when no "stepUpButton" is stored.
     */
    @Keep
    public static final int RIGHT_PLUS = 0;
    @Keep
    public static final int LEFT_PLUS = 1;

    @Keep
    public static final int RED = 1;

    @Keep
    public static final int DARK = 2;

    @Keep
    public static final int HORIZONTAL = 0;
    @Keep
    public static final int VERTICAL = 1;

    /**
     * Values for blockType; THREE_BLOCK is the default when "investmentPortfolio" is unset.
     */
    @Keep
    public static final int TWO_BLOCK = 2;
    @Keep
    public static final int THREE_BLOCK = 3;

    /**
     * 背景顔色
     */
    @Deprecated
    @Keep
    public static int bgColor = DARK;
    /**
     * 漲跌顔色
     */
    @Keep
    public static int upDownColor4Widget;
    /**
     * 語音識別語言
     */
    @Keep
    public static int voiceInputLan;
    /**
     * 投資組合(2:兩欄;3:三欄)
     */
    @Keep
    public static int blockType;
    /**
     * 連續報價
     */
    @Keep
    public static int buttonType;
    /**
     * 浮動快速下單
     */
    @Keep
    public static boolean floatingIcon;
    /**
     * 下單Timeout時間
     */
    @Keep
    public static int timeout;
    /**
     * 震動
     */
    @Keep
    public static boolean enable_vibration;


    /**
     * 股息通知
     */
    @Keep
    public static boolean dividend_notice;
    /**
     * 除淨日
     */
    @Keep
    public static boolean exdate_notice;

    /**
     * 付息日
     */
    @Keep
    public static boolean paydate_notice;

    /*新闻*/
    @Keep
    public static boolean ipo_notice;
    /**
     * Market and news push flags; both default to true when nothing is stored, and they are
     * written only through saveMktNotice and saveNewsNotice.
     */
    @Keep
    public static boolean mkt_notice;
    @Keep
    public static boolean news_notice;

    /**
     * 自选股新闻通知
     */
    @Keep
    public static boolean watchListnews_notice;

    /**
     * 系统是否允许
     */
    @Keep
    public static boolean enable_notice;


    @Keep
    public static boolean isDebugging;


    public static boolean enabled;

    /**
     * 背景顔色
     */
    private static void saveBgColor(int bgColor) {
        // Both copies of the background colour are kept equal, so code that reads either class
        // sees the same theme.
        SettingHelper.bgColor = bgColor;
        com.talrotia.library.external.utils.SettingLibHelper.bgColor = bgColor;
        getSetupPref().edit().putInt("bgColor", SettingHelper.bgColor).apply();
    }

    /**
     * IPO通知
     */
    private static void saveIpoNotice(boolean ipo_notice) {
        // The private save methods change only the field and the stored value; topic subscription
        // is left to the matching FromSetting method.
        SettingHelper.ipo_notice = ipo_notice;
        getSetupPref().edit().putBoolean("ipoNotice", SettingHelper.ipo_notice).apply();
    }


    /**
     * 保存语言
     */
    private static void saveLanguage(int globalLan) {
        // The language lives only in SettingLibHelper.globalLan; this method stores it but does
        // not apply it, which is left to changeLanOnly.
        com.talrotia.library.external.utils.SettingLibHelper.globalLan = globalLan;
        getSetupPref().edit().putInt("language", com.talrotia.library.external.utils.SettingLibHelper.globalLan).apply();
    }


    public static void changeBgColor(int bgColor) {
        SettingHelper.bgColor = bgColor;
        com.talrotia.library.external.utils.SettingLibHelper.bgColor = bgColor;
        // The memory copies take the new colour, but -1 is stored. initBgColor reads -1 as "no
        // saved choice", so on the next start API 29+ devices follow the system night mode and
        // older ones keep SettingLibHelper's value.
        getSetupPref().edit().putInt("bgColor", -1).apply();
    }

    /**
     * 投资组合栏数
     */
    @Keep
    public static void changeBlockType(int blockType) {
        SettingHelper.blockType = blockType;
        getSetupPref().edit().putInt("investmentPortfolio", SettingHelper.blockType).apply();
    }

    /**
     * 股息通知
     */
    @Keep
    public static void changeDividendNotice(boolean dividend_notice) {
        SettingHelper.dividend_notice = dividend_notice;
        getSetupPref().edit().putBoolean("dividendNotice", SettingHelper.dividend_notice).apply();
    }

    /**
     * 除淨日
     */
    @Keep
    public static void changeExdateNotice(boolean exdate_notice) {
        SettingHelper.exdate_notice = exdate_notice;
        getSetupPref().edit().putBoolean("exdateNotice", SettingHelper.exdate_notice).apply();
    }

    /**
     * 浮動快速下單
     */
    @Keep
    public static void changeFloatingIcon(boolean floatingIcon) {
        SettingHelper.floatingIcon = floatingIcon;
        getSetupPref().edit().putBoolean("floatingIcon", SettingHelper.floatingIcon).apply();
    }

    /**
     * IPO通知
     */
    @Keep
    public static void changeIpoNoticeFromSetting(boolean ipo_notice) {
        // The analytics event is logged before the save. Unsubscribing needs the current language
        // code, while subscribing to "002" does not.
        AppUiHelper.setGAevent("Settings", "Settings_Push_IPO_" + (ipo_notice ? "ON" : "OFF"));
        saveIpoNotice(ipo_notice);
        if (ipo_notice) {
            NotificationUtils.subscribeToTopic("002");
        } else {
            NotificationUtils.unsubscribeFromTopic("002", com.talrotia.library.external.utils.SettingLibHelper.getLang());
        }
    }

    @Keep
    public static void changeLanFromSetting(int lan) {
        // Old-language registrations and topics are removed first, while getLang() still returns
        // the language being left.
        GcmRegistrar.unregister(null, NotificationUtils.getRegId(), "101");
        GcmRegistrar.unregister(null, NotificationUtils.getRegId(), "109");
        NotificationUtils.unSubscribeAll(com.talrotia.library.external.utils.SettingLibHelper.getLang());
        // A cancelled java.util.Timer cannot take new tasks, so a fresh Timer is made. Cancelling
        // also drops any cleanup still pending from an earlier switch.
        langTimer.cancel();
        langTimer = new Timer();
        LanguageResetTask languageResetTask = new LanguageResetTask(com.talrotia.library.external.utils.SettingLibHelper.getLang());
        // Repeats the old-language cleanup 30000 ms (30 s) later on the timer thread, using the
        // language captured before the switch.
        langTimer.schedule(languageResetTask, 30000);
        // temp is computed before changeLanOnly, so it names the language being left. tempLan is
        // computed after, so it names the new one; for example, going from TC to EN logs
        // "Settings_Language_TC_EN".
        String temp = com.talrotia.library.external.utils.SettingLibHelper.checkLan(SettingLibHelper.TC) ? "TC" : com.talrotia.library.external.utils.SettingLibHelper.checkLan(SettingLibHelper.SC) ? "SC" : "EN";
        com.talrotia.library.external.utils.SettingLibHelper.changeLanOnly(AppUtils.context, lan);
        saveLanguage(lan);
        NewsAuthorUtils.clearNewsList();
        String tempLan = com.talrotia.library.external.utils.SettingLibHelper.checkLan(SettingLibHelper.TC) ? "_TC" : com.talrotia.library.external.utils.SettingLibHelper.checkLan(SettingLibHelper.SC) ? "_SC" : "_EN";
        // New sort code per language: "2" for TC, "3" for SC, "4" otherwise.
        String sort = com.talrotia.library.external.utils.SettingLibHelper.checkLan(SettingLibHelper.TC) ? "2" : com.talrotia.library.external.utils.SettingLibHelper.checkLan(SettingLibHelper.SC) ? "3" : "4";
        AppUiHelper.setGAevent("Settings", "Settings_Language_" + temp + tempLan);
        // Only sort fields that hold a language code ("2", "3" or "4") are remapped; for example,
        // sortField1 "3" becomes "2" after switching to TC. Other values stay as they are. Each
        // sortField must be non-null, since equals is called on it.
        if (PortfolioManager.sortField4.equals("2") || PortfolioManager.sortField4.equals("3") || PortfolioManager.sortField4.equals("4")) {
            PortfolioManager.sortField4 = sort;
        }
        if (PortfolioManager.sortField3.equals("2") || PortfolioManager.sortField3.equals("3") || PortfolioManager.sortField3.equals("4")) {
            PortfolioManager.sortField3 = sort;
        }
        if (PortfolioManager.sortField2.equals("2") || PortfolioManager.sortField2.equals("3") || PortfolioManager.sortField2.equals("4")) {
            PortfolioManager.sortField2 = sort;
        }
        if (PortfolioManager.sortField1.equals("2") || PortfolioManager.sortField1.equals("3") || PortfolioManager.sortField1.equals("4")) {
            PortfolioManager.sortField1 = sort;
        }
        // Subscriptions and the registrar are refreshed last, after globalLan holds the new
        // language.
        NotificationUtils.initSubscribeAll();
        GcmRegistrar.changeLan(AppUtils.context, NotificationUtils.getRegId());
    }

    /**
     * 市場通知
     */
    @Keep
    public static void changeMktNoticeFromSetting(boolean mkt_notice) {
        AppUiHelper.setGAevent("Settings", "Settings_Push_News_" + (mkt_notice ? "ON" : "OFF"));
        saveMktNotice(mkt_notice);
        if (mkt_notice) {
            NotificationUtils.subscribeToTopic("001");
        } else {
            NotificationUtils.unsubscribeFromTopic("001", com.talrotia.library.external.utils.SettingLibHelper.getLang());
        }
    }

    /**
     * 新闻通知
     */
    @Keep
    public static void changeNewsNoticeFromSetting(boolean news_notice) {
        // Topic "105" is unsubscribed whatever the new value is; only "205" follows the toggle.
        AppUiHelper.setGAevent("Settings", "Settings_Push_Market_" + (news_notice ? "ON" : "OFF"));
        saveNewsNotice(news_notice);
        String lang = com.talrotia.library.external.utils.SettingLibHelper.getLang();
        NotificationUtils.unsubscribeFromTopic("105", lang);
        if (news_notice) {
            NotificationUtils.subscribeToTopic("205");
        } else {
            NotificationUtils.unsubscribeFromTopic("205", lang);
        }
    }

    /**
     * 付息日
     */
    @Keep
    public static void changePaydateNotice(boolean paydate_notice) {
        SettingHelper.paydate_notice = paydate_notice;
        getSetupPref().edit().putBoolean("paydateNotice", SettingHelper.paydate_notice).apply();
    }

    /**
     * 改变region
     */
    @Keep
    public static void changeServerRegion() {
        // Stores whatever LoginSessionManager.serverRegion holds, so callers set that first.
        // initSetupParams takes the region from MainHelper.getServerRegion() instead of reading
        // this key.
        getSetupPref().edit().putString("loginServer", LoginSessionManager.serverRegion).apply();
    }

    /**
     * 连续报价
     */
    @Keep
    public static void changeStepUpBtn(int buttonType) {
        SettingHelper.buttonType = buttonType;
        getSetupPref().edit().putInt("stepUpButton", SettingHelper.buttonType).apply();
    }

    /**
     * 改变背景在設置
     */
    @Keep
    public static void changeThemeFromSetting(int bgColor) {
        saveBgColor(bgColor);
        // Any value other than WHITE or RED is logged as "Dark".
        AppUiHelper.setGAevent("Settings", "Settings_Background_" + (bgColor == WHITE ? "White" : bgColor == RED ? "Red" : "Dark"));
    }
    /**
     * 下单timeout
     */
    @Keep
    public static void changeTimeout(final int _timeout, final TimeoutFragment timeoutFragment) {
        // Sends the session id and the new timeout as a string. Only onSuccess applies the change;
        // the three failure callbacks do nothing, so the field, the stored value and the quote
        // timeout keep their old values.
        RenewSessionRequest.getInstance().request(new GatewayRequest.GatewayCallback<RenewSessionResponse>() {
            @Override
            public void onSuccess(RenewSessionResponse response) {
                // In onSuccess the server token is stored first. Then the timeout is set and
                // saved, the quote timeout and server are renewed, and the session-expiry timer
                // restarts for the current session id.
                AdShowConfig.getInstance().setServerToken(response.getServerToken());
                timeout = _timeout;
                getSetupPref().edit().putInt("sessionTimeout", timeout).apply();
                LoginSessionManager.setQuoteTimeOut(timeout);
                LoginSessionManager.renewQuoteServer();
                LoginSessionManager.initTimerforSessionExpired(TradeLoginManager.getValue("sessionId"));
                // The response can come back after the fragment is gone, so its state is refreshed
                // only while it is non-null and still added.
                if(timeoutFragment!=null && timeoutFragment.isAdded()){
                    timeoutFragment.changeState();
                }
            }

            @Override
            public void onBadServerResponse() {

            }

            @Override
            public void onError(RenewSessionResponse response, String error) {

            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, new TimeoutRequest(TradeLoginManager.getValue("sessionId"), String.valueOf(_timeout)));
    }

     @Keep
    public static void changeTimeout(final int _timeout) {
         // Same renewal and success steps as the fragment overload, without any UI refresh.
         RenewSessionRequest.getInstance().request(new GatewayRequest.GatewayCallback<RenewSessionResponse>() {
             @Override
             public void onSuccess(RenewSessionResponse response) {
                 AdShowConfig.getInstance().setServerToken(response.getServerToken());
                 timeout = _timeout;
                 getSetupPref().edit().putInt("sessionTimeout", timeout).apply();
                 LoginSessionManager.setQuoteTimeOut(timeout);
                 LoginSessionManager.renewQuoteServer();
                 LoginSessionManager.initTimerforSessionExpired(TradeLoginManager.getValue("sessionId"));
             }

             @Override
             public void onBadServerResponse() {

             }

             @Override
             public void onError(RenewSessionResponse response, String error) {

             }

             @Override
             public void onErrorResponse(VolleyError error) {

             }
         }, new TimeoutRequest(TradeLoginManager.getValue("sessionId"), String.valueOf(_timeout)));
    }


    /**
     * 上下颜色在設置
     */
    @Keep
    public static void changeUpDownColorFronSetting(int upDownColor) {
        changeUpdownColor(upDownColor);
        // GREEN_UP is logged as green-up, and any other value as red-up.
        AppUiHelper.setGAevent("Settings", "Settings_UpDownColor_" + (upDownColor == SettingLibHelper.GREEN_UP ? "greenup" : "redup"));
    }

    /**
     * 同步更新数据类型
     */
    @Keep
    public static void changeUpdateType(int updateType) {
        // initSetupParams resets updateType to -1 at every start and never reads this stored value
        // back.
        com.talrotia.library.external.utils.SettingLibHelper.updateType = updateType;
        getSetupPref().edit().putInt("updateType", com.talrotia.library.external.utils.SettingLibHelper.updateType).apply();
    }


    public static void changeUpdownColor(int upDownColor) {
        // upDownColor4Widget is kept equal to SettingLibHelper.upDownColor; initSetupParams
        // restores both from "upDownColor".
        com.talrotia.library.external.utils.SettingLibHelper.upDownColor = upDownColor;
        upDownColor4Widget = upDownColor;
        getSetupPref().edit().putInt("upDownColor", com.talrotia.library.external.utils.SettingLibHelper.upDownColor).apply();
    }

    /**
     * 震动
     */
    @Keep
    public static void changeVibrarion(boolean enable_vibration) {
        SettingHelper.enable_vibration = enable_vibration;
        getSetupPref().edit().putBoolean("vibration", SettingHelper.enable_vibration).apply();
    }

    /**
     * 語音識別語言
     */
    @Keep
    public static void changeVoiceInputLan(int voiceInputLan) {
        SettingHelper.voiceInputLan = voiceInputLan;
        getSetupPref().edit().putInt("voiceInput", SettingHelper.voiceInputLan).apply();
    }

    /**
     * 自选新闻通知
     */
    @Keep
    public static void changeWatchListNewsNotice(boolean watchListnews_notice) {
        SettingHelper.watchListnews_notice = watchListnews_notice;
        getSetupPref().edit().putBoolean("watchListNewsNotice", SettingHelper.watchListnews_notice).apply();
    }

    public static void changeMarketViewMode() {
        // Stores BarLayoutHelper.viewMode, so callers set that first; initSetupParams reads it
        // back with a default of 0.
        getSetupPref().edit().putInt("marketViewMode", BarLayoutHelper.viewMode).apply();
    }

    public static void changeNewsFontSize(int sizeIndex) {
        // Only stores the index; NewsAuthorUtils.sizeIndex picks it up at the next
        // initSetupParams, with a default of 2.
        getSetupPref().edit().putInt("newsFontSize", sizeIndex).apply();
    }

    public static void changeUserUid() {
        // Stores AppUtils.uid as it is now; initSetupParams restores it, with "" when none is
        // stored.
        getSetupPref().edit().putString("userUid", AppUtils.uid).apply();
    }

    /**
     * 市場通知
     */
    private static void saveMktNotice(boolean mkt_notice) {
        SettingHelper.mkt_notice = mkt_notice;
        getSetupPref().edit().putBoolean("mktNotice", SettingHelper.mkt_notice).apply();
    }

    /**
     * 新闻通知
     */
    private static void saveNewsNotice(boolean news_notice) {
        SettingHelper.news_notice = news_notice;
        getSetupPref().edit().putBoolean("newsNotice", SettingHelper.news_notice).apply();
    }


    @Keep
    public static void checkNoticeRight() {
        // Must run before the stock notice flags are read, because their defaults come from
        // enable_notice.
        enable_notice = areNotificationsEnabled(AppUtils.context);
    }

    @Keep
    public static int[] getActivityAnim(Activity activity) {
        // The activity argument is not used; the same four animations are always returned, in the
        // order push-left in, push-left out, push-right in, push-right out.
        return new int[]{R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out};
    }

    public static String getLanguage() {
        // Maps TC, SC and ENG to "B", "G" and "E". Any other value falls back to "B".
        if (com.talrotia.library.external.utils.SettingLibHelper.globalLan == SettingLibHelper.TC) {
            return "B";
        } else if (com.talrotia.library.external.utils.SettingLibHelper.globalLan == SettingLibHelper.SC) {
            return "G";
        } else if (com.talrotia.library.external.utils.SettingLibHelper.globalLan == SettingLibHelper.ENG) {
            return "E";
        } else {
            return "B";
        }
    }

    /**
     * Set up when the class is first loaded, so AppUtils.context must be non-null by then.
     * initDefaultLanguage reads this field before initSetupParams replaces it.
     */
    public static SharedPreferences setupPref = AppUtils.context.getSharedPreferences("prefSetting", Context.MODE_PRIVATE);
    /**
     * Replaced on each language change; it holds at most the latest pending LanguageResetTask.
     */
    private static Timer langTimer = new Timer();
    /**
     * 下单时间限制
     */
    @Keep
    public static final int[] TIMEOUT_ARRAY = new int[]{0, 5, 10, 15, 30, 60};
    /**
     * Either 0 or 1, set from the device locale by initDefaultLanguage or initLan. It keeps 0 in a
     * process where neither sets it.
     */
    private static int defaultLan;

    private static void initDefaultLanguage() {
        // Runs only while "first" is unset or true, so the locale-based default is stored once.
        // After that, the saved "language" wins.
        if (setupPref.getBoolean("first", true)) {
            Locale curLocale = getCurrentLocale(AppUtils.context);
            String country = curLocale.getCountry();
            Logger.d("test_lan", "0 = " + curLocale);
            // Checks the whole locale string; for example, zh_CN gives 1, while zh_TW and en_US
            // give 0.
            if (curLocale.toString().contains("zh") && curLocale.toString().contains("CN")) {
                defaultLan = 1;
            } else {
                defaultLan = 0;
            }
            saveLanguage(defaultLan);
            setupPref.edit().putBoolean("first", false).apply();
        }
    }

    private static boolean areNotificationsEnabled(Context context) {
        try {
            // On API 24+ the NotificationManager answers directly. Older versions reach
            // AppOpsManager.checkOpNoThrow and OP_POST_NOTIFICATION through reflection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                return notificationManager.areNotificationsEnabled();
            } else {
                final AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                ApplicationInfo appInfo = context.getApplicationInfo();
                String pkg = context.getApplicationContext().getPackageName();
                int uid = appInfo.uid;

                Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

                // OP_POST_NOTIFICATION is a static field, so the argument passed to Field.get is
                // ignored.
                int value = (int) opPostNotificationValue.get(Integer.class);
                return ((int) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }


    //根据设置的语言返回对应的Locale
    public static Locale getCurLocale() {
        int lang = com.talrotia.library.external.utils.SettingLibHelper.globalLan;
        if (lang == SettingLibHelper.TC) {
            return Locale.TRADITIONAL_CHINESE;
        } else if (lang == SettingLibHelper.SC) {
            return Locale.SIMPLIFIED_CHINESE;
        } else if (lang == SettingLibHelper.ENG) {
            return Locale.ENGLISH;
        } else {
            return Locale.SIMPLIFIED_CHINESE;
        }
    }

    public static Locale getCurrentLocale(Context context) {
        // API 24+ returns the first locale in the user's preference list; older versions use the
        // single deprecated locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        } else {
            //noinspection deprecation
            return context.getResources().getConfiguration().locale;
        }
    }


    /**
     * Recreates the preferences if the field has been cleared; every change and save method goes
     * through here.
     */
    public static SharedPreferences getSetupPref() {
        if (setupPref == null) {
            setupPref = AppUtils.context.getSharedPreferences("prefSetting", Context.MODE_PRIVATE);
        }
        return setupPref;
    }

    public static void initBgColor(Context context) {
        // -1 means nothing stored, which is also what changeBgColor writes.
        int tempColor = setupPref.getInt("bgColor", -1);
        if (tempColor != -1) {
            com.talrotia.library.external.utils.SettingLibHelper.bgColor = tempColor;
            bgColor = tempColor;
        } else {
            // API 29+ (above P) records "Follow System" and maps NIGHT_NO to WHITE and NIGHT_YES
            // to DARK. An undefined night mode matches no case and leaves both colour fields
            // unchanged.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                getSetupPref().edit().putBoolean("Follow System", true).apply();
                int currentNightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                switch (currentNightMode) {
                    case Configuration.UI_MODE_NIGHT_NO:
                        com.talrotia.library.external.utils.SettingLibHelper.bgColor = WHITE;
                        bgColor = WHITE;
                        break;
                    case Configuration.UI_MODE_NIGHT_YES:
                        com.talrotia.library.external.utils.SettingLibHelper.bgColor = DARK;
                        bgColor = DARK;
                        break;
                }
            } else {
                // Below API 29, the theme is whatever SettingLibHelper.bgColor already holds.
                bgColor = com.talrotia.library.external.utils.SettingLibHelper.bgColor;
            }

        }
    }

    public static void initLan(Context context) {
        if (setupPref == null) {
            setupPref = context.getSharedPreferences("prefSetting", Context.MODE_PRIVATE);
        }
        // -1 means no language has been stored yet.
        com.talrotia.library.external.utils.SettingLibHelper.globalLan = setupPref.getInt("language", -1);
        if (com.talrotia.library.external.utils.SettingLibHelper.globalLan == -1) {
            Locale curLocale = getCurrentLocale(context);
            String country = curLocale.getCountry();
            Logger.d("test_lan", "1 = " + curLocale);
            // Tried in order: a "Hans" script tag gives 1; Chinese with TW, MO or HK gives 0; any
            // CN country gives 1; anything else gives 0. For example, zh-Hans-HK gives 1,
            // zh-Hant-TW gives 0, zh-CN (no script) reaches the CN branch and gives 1, and en-GB
            // gives 0.
            if (curLocale.toLanguageTag().contains("Hans")) {
                defaultLan = 1;
            } else if (curLocale.getLanguage().contains("zh") && (country.contains("TW") || country.contains("MO") || country.contains("HK"))) {
                defaultLan = 0;
            } else if (country.contains("CN")) {
                defaultLan = 1;
            } else {
                defaultLan = 0;
            }
            // Unlike initDefaultLanguage, this default is applied but not stored.
            com.talrotia.library.external.utils.SettingLibHelper.globalLan = defaultLan;
        }
        // The language is applied before the theme is set.
        com.talrotia.library.external.utils.SettingLibHelper.changeLanOnly(context, com.talrotia.library.external.utils.SettingLibHelper.globalLan);
        initBgColor(context);

    }

    public static void initNoticeSetup(Context context) {
        if (setupPref == null) {
            setupPref = context.getSharedPreferences("prefSetting", Context.MODE_PRIVATE);
        }
        // 检查推送权限
        checkNoticeRight();
        // Market, IPO and news pushes default to on. The dividend, ex-date, pay-date and watchlist
        // flags default to the current system permission.
        mkt_notice = setupPref.getBoolean("mktNotice", true);
        ipo_notice = setupPref.getBoolean("ipoNotice", true);
        news_notice = setupPref.getBoolean("newsNotice", true);

        dividend_notice = setupPref.getBoolean("dividendNotice", SettingHelper.enable_notice);
        exdate_notice = setupPref.getBoolean("exdateNotice", SettingHelper.enable_notice);
        paydate_notice = setupPref.getBoolean("paydateNotice", SettingHelper.enable_notice);
        watchListnews_notice = setupPref.getBoolean("watchListNewsNotice", SettingHelper.enable_notice);
    }

    public static void initSetupParams(Context context) {
        // Runs against the preferences opened at class load, before the field is replaced from the
        // given context.
        initDefaultLanguage();
        setupPref = context.getSharedPreferences("prefSetting", Context.MODE_PRIVATE);
        NotificationUtils.priceNum = setupPref.getInt("GCM_PRICE_NUM", 0);
        NotificationUtils.newsNum = setupPref.getInt("GCM_NEWS_NUM", 0);
        // The stored language wins. defaultLan is only the fallback when "language" is missing.
        com.talrotia.library.external.utils.SettingLibHelper.globalLan = setupPref.getInt("language", defaultLan);

        com.talrotia.library.external.utils.SettingLibHelper.upDownColor = setupPref.getInt("upDownColor", SettingLibHelper.GREEN_UP);
        upDownColor4Widget = com.talrotia.library.external.utils.SettingLibHelper.upDownColor;
        // The update type is reset to -1 at every start, whatever "updateType" holds.
        com.talrotia.library.external.utils.SettingLibHelper.updateType = -1;
        voiceInputLan = setupPref.getInt("voiceInput", 1);
        blockType = setupPref.getInt("investmentPortfolio", THREE_BLOCK);
        // The timeout is pushed to LoginSessionManager right after loading, so quote sessions use
        // it before any change.
        timeout = setupPref.getInt("sessionTimeout", TIMEOUT_ARRAY[3]);
        LoginSessionManager.setQuoteTimeOut(timeout);

        initNoticeSetup(context);

        buttonType = setupPref.getInt("stepUpButton", RIGHT_PLUS);
        floatingIcon = setupPref.getBoolean("floatingIcon", false);
        enable_vibration = setupPref.getBoolean("vibration", true);
        com.talrotia.library.external.utils.SettingLibHelper.changeLanOnly(context, com.talrotia.library.external.utils.SettingLibHelper.globalLan);
        // The theme is initialised after the language has been applied, as in initLan.
        initBgColor(context);
        HKQuoteHelper.ashareViewMode = setupPref.getInt("ashareViewMode", 0);
        BarLayoutHelper.viewMode = setupPref.getInt("marketViewMode", 0);
        NewsAuthorUtils.sizeIndex = setupPref.getInt("newsFontSize", 2);
        // setLevel runs after sizeIndex is restored, so it sees the stored font size.
        NewsAuthorUtils.setLevel();
        LoginSessionManager.serverRegion = MainHelper.getServerRegion();

        AppUtils.uid = setupPref.getString("userUid", "");
    }

    /**
     * Holds the language of the moment it was scheduled and, when run on the timer thread, repeats
     * that language's unregister and unsubscribe steps. It uses the four-argument unregister with
     * NotificationUtils.registrationId.
     */
    private static class LanguageResetTask extends TimerTask {

        String lang;

        LanguageResetTask(String lang) {
            this.lang = lang;
        }

        @Override
        public void run() {
            GcmRegistrar.unregister(null, NotificationUtils.registrationId, lang, "101");
            GcmRegistrar.unregister(null, NotificationUtils.registrationId, lang, "109");
            NotificationUtils.unSubscribeAll(lang);
        }
    }
}
