/*
 * Static helpers shared by the quote, news, trade and push screens: they style small badges on
 * price rows, pick up/down colours from the theme and the red-up or green-up setting, build push
 * notifications and route taps on them, and send Google Analytics hits. Nearly every theme lookup
 * calls obtainStyledAttributes on AppUtils.mainActivity, so that activity must be set first.
 * jumpToMenuFromNotification acts on the code held in AppUtils.pendingUrl and then clears it. Two
 * region lookups set AppUtils.fieldPrefix and fieldSuffix, the second only as a fallback, and both
 * end in resetWidgetUpDownColor. The Analytics tracker is built lazily on the first hit.
 */
package com.talrotia.library.android.util;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.futures.FutureUtil;
import app.log.Logger;
import app.log.StatusBarUtil;
import app.login.LoginDialogHelper;
import app.market2.MarketIndexFragment;
import app.news2.NewsListFragment;
import app.model.QuoteData;
import app.chart2.NewsAuthorUtils;
import app.pricealert.AlertMainFragment;
import app.brilerel.QuotePageFragment;
import app.request.RequestApi;
import app.quote.search.SearchLauncher;
import app.trade.TradeHomeFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.talrotia.android.iq.fcm.GCMNotificationService;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.ModuleManager;
import com.talrotia.library.android.mq.chart.ChartActivity;
import com.talrotia.library.component.TalrotiaCustomToast;
import com.talrotia.library.components.TitleArrowTextView;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseLibFragment;
import com.talrotia.library.external.MyActivityManager;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.CommonActivity;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.mq.notification.NotificationUtils;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.library.mq.quote.cnapp.StockQuoteFragment;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talrotia.mq.setting.SettingHelper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Everything here is static; the theme-driven helpers throw a NullPointerException when
 * AppUtils.mainActivity is null, and each one recycles its TypedArray as soon as the colours are
 * read.
 */
public class AppUiHelper {
    public static ArrayList<Integer> colorResIds = new ArrayList<>();
    public static ArrayList<Integer> widgetColorIds = new ArrayList<>();
    // Flags and values one screen leaves for another (login dialog, main screen, deep links).
    public static boolean pendingTradeLogin;
    public static boolean pendingReviewLogin;
    public static boolean pendingHeaderLogin;
    public static boolean pendingIpoLogin;
    public static boolean pendingNotificationLogin;
    public static boolean refreshTradeAfterLogin;
    public static boolean refreshReviewAfterLogin;
    public static boolean refreshHeaderAfterLogin;
    public static boolean afterLoginJump;
    public static boolean afterLoginReload;
    public static boolean afterLoginRedirect;
    public static boolean afterLoginRefresh;
    public static boolean afterLoginReopen;
    public static boolean jumpAfterLogin;
    public static boolean reloginPrompt;
    public static boolean reloginCancelled;
    public static boolean switchingAccount;
    public static boolean addingAccount;
    public static boolean reopenMorePop;
    public static boolean pendingTradeMenu;
    public static boolean pendingLoginPop;
    public static String pendingLoginText = "";
    public static String pendingLoginNumber;
    public static boolean pendingPromotionMessage;
    public static boolean pendingAccountMessage;
    public static boolean pendingIpoJump;
    public static boolean pendingEddaCashIn;
    public static boolean tradeLoginRequested;
    public static boolean reloadOnResume;
    public static Bundle pendingArguments;
    public static String pendingQuoteCode = "";
    public static String currentCode = "";
    public static String industryCode;
    public static String industryName;
    public static String sortOrder;
    public static String industrySortOrder;
    public static int hotSectorJumpIndex;

    public static HashMap<Integer,String> idStringMap  = new HashMap<>();
    public static Bundle lastNotificationBundle;
    public static Bundle pendingNewsBundle;
    public static boolean flagD =false;
    public static boolean flagE =false;
    public static boolean flagF =false;
    /**
     * Resolved once, when the class is first loaded, so it keeps the text returned at that moment
     * and is not refreshed by a later language change.
     */
    public static String defaultFinStatusText =AuxiliaryUtil.getString(R.string.com_talrotia_trade_place_order);
    public static boolean flagH=false;
    public static boolean flagI=false;
    public static boolean flagJ=false;
    public static boolean pendingLoginJump=false;
    /**
     * Defaults to 2001; jumpToMenuFromNotification sets it to 9992, together with
     * pendingLoginJump, when a typeId 101 push is tapped without a session. 9992 is also the
     * activity type that startCommonAct opens for the alert screen once logged in.
     */
    public static int notificationTargetId =2001;
    public static boolean flagM=false;
    public static boolean flagN=false;
    /**
     * startNewsContentAct fills this field with a copy of the news list and fills newsBundle with
     * news_type, news_pos and new_has_ad. Both are handed over through static fields instead of
     * the intent before CommonActivity type 0 starts.
     */
    public static ArrayList<HashMap<String, Object>> newsListData =null;
    public static Bundle newsBundle=null;
    public static String defaultSymbolS= "HSIS.HSI";
    public static String pendingTitle="";
    public static String pendingUrl="";

    public static String defaultSymbolV="HSIS.HSI";
    public static String pendingSearchText="";
    public static HashMap<String, Object> extraParamsMap=new HashMap<>();
    public static int pendingIndex=0;
    public static boolean flagZ=false;
    public static boolean flagA=false;
    public static boolean flagB=false;
    public static boolean flagC=false;
    public static boolean flagDValue=false;
    public static boolean flagEValue=false;
    public static boolean flagFValue=false;
    public static String pendingTextG="";

    /**
     * showErrorMsg creates it lazily with a confirm-only button, bound to whatever
     * AppUtils.mainActivity was then. jumpToMenuFromNotification leaves the login pop open while
     * it shows, and onMainActivityDestroy dismisses it.
     */
    public static TradeMsgDialog msgDialog;
    /**
     * showLoadingDialog replaces this on every call, so dismissLoadingDialog and
     * onMainActivityDestroy only reach the most recent instance.
     */
    public static TradeMsgDialog loadingDialog;

    /**
     * Padding passed to setPadding on every badge this class styles: financial status, reminder,
     * suspend, VCM, and the high/low badges.
     */
    static int fontPaddingDp = 4;
    /**
     * Both are set together by initializeGa; other code reaches the tracker through getTracker,
     * which builds it on first use.
     */
    private static GoogleAnalytics analytics;
    private static Tracker tracker;
    /**
     * Kept in a static field because SharedPreferences holds its change listeners only weakly.
     * Without this reference the opt-out listener could be garbage collected and stop firing.
     */
    private static SharedPreferences.OnSharedPreferenceChangeListener trackingPrefListener;
    /**
     * One popup shared by all showPopMessage calls; only its content view changes between calls.
     */
    private static PopupWindow popMessageWindow;

    /**
     * Simplified and traditional spellings. isChineseRegion matches them as substrings of the
     * country name returned by the region lookup.
     */
    private static final List<String> chineseRegionNames = Arrays.asList(
            "中国", "中國");

    /**
     * Region names of Hong Kong, Macau and Taiwan.
     */
    private static final List<String> hkTwRegionNames = Arrays.asList(
            "香港", "澳门", "澳門", "台湾", "台灣");

    /**
     * initializeGa reads this only when it first creates the tracker, so setGAPropertyId must run
     * before the first Analytics hit to take effect.
     */
    static String gaPropertyId = "UA-00000000-0";

    /**
     * handleOnKeyBack offers the back key to this fragment first. It is set through
     * setRefreshSelectedFragment or setSelectedRefresh.
     */
    static RefreshContentFragment selectedRefreshFragment;

    /**
     * reminderColor is passed to AppUtils.getString, so it must be a string resource id.
     * changeNameColor sets the text colour, and then the text is cleared and replaced with that
     * string. A null view is ignored.
     */
    public static void changeSpecifiedFieldColor(TransTextView tv, int reminderColor, int changeNameColor) {
        if (tv != null) {
            tv.setTextColor(changeNameColor);
            tv.setText("");
            tv.setText(AppUtils.getString(reminderColor));
        }

    }

    /**
     * 判斷news是否是收藏
     */
    public static void checkCollected(ImageView iv, TransTextView tv, String tag) {
        // Toggles a news bookmark. An empty tag, or one containing the text null, only resets the
        // icon and label to the unbookmarked state, with no toast and no save. Otherwise the tag
        // is prepended to NewsAuthorUtils.collectionsStr or removed from it. The whole string is
        // then written to the myCollectedNews preferences with commit, which blocks until the disk
        // write finishes.
        SharedPreferences sp = AppUtils.context.getSharedPreferences("myCollectedNews", Context.MODE_PRIVATE);
        if (TextUtils.isEmpty(tag) || (!TextUtils.isEmpty(tag) && tag.contains("null"))) {
            iv.setImageResource(R.drawable.com_talrotia_news_shortcut_bookmark);
            tv.setText(AppUtils.getString(R.string.com_talrotia_news_bookmark));
        } else {
            // Membership is a plain substring test on the concatenated string, and replace removes
            // every occurrence of the tag, not just the first.
            if (!NewsAuthorUtils.collectionsStr.contains(tag)) {
                showCollectedToast(true);
                NewsAuthorUtils.collectionsStr = tag + NewsAuthorUtils.collectionsStr;
                iv.setImageResource(R.drawable.com_talrotia_news_shortcut_bookmarked);
                tv.setText(AppUtils.getString(R.string.com_talrotia_news_bookmarked));
                AppUiHelper.setGAevent("Article", "ActionBar_bookmark");
            } else {
                showCollectedToast(false);
                NewsAuthorUtils.collectionsStr = NewsAuthorUtils.collectionsStr.replace(tag, "");
                iv.setImageResource(R.drawable.com_talrotia_news_shortcut_bookmark);
                tv.setText(AppUtils.getString(R.string.com_talrotia_news_bookmark));
            }
            sp.edit().putString(AppUtils.newsIdKey, NewsAuthorUtils.collectionsStr).commit();
        }
    }

    /**
     * Maps a one-letter or one-digit status code to its description string. When shown, the badge
     * displays the fixed fin-status label, and the description appears only in the popup opened by
     * a tap when isShowBubble is true. A non-String value or an unknown code leaves the
     * description empty and hides the view.
     */
    public static void checkFinStatus(final TransTextView tv, Object finStatus, boolean isShowBubble) {
        int color = Color.parseColor("#567B9F");
        String finStatusStr = "";
        if (finStatus instanceof String) {
            switch ((String) finStatus) {
                case "C":
                    finStatusStr = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_C);
                    break;
                case "D":
                    finStatusStr = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_D);
                    break;
                case "E":
                    finStatusStr = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_E);
                    break;
                case "G":
                    finStatusStr = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_G);
                    break;
                case "H":
                    finStatusStr = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_H);
                    break;
                case "J":
                    finStatusStr = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_J);
                    break;
                case "K":
                    finStatusStr = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_K);
                    break;
                case "Q":
                    finStatusStr = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_Q);
                    break;
                case "A":
                    finStatusStr = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_ARCA_NY_A);
                    break;
                case "1":
                    finStatusStr = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_ARCA_NY_1);
                    break;
                case "2":
                    finStatusStr = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_ARCA_NY_2);
                    break;
                case "3":
                    finStatusStr = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_ARCA_NY_3);
                    break;
                case "4":
                    finStatusStr = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_ARCA_NY_4);
                    break;
                case "5":
                    finStatusStr = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_ARCA_NY_5);
                    break;
                case "6":
                    finStatusStr = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_ARCA_NY_6);
                    break;
                case "7":
                    finStatusStr = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_ARCA_NY_7);
                    break;
                case "8":
                    finStatusStr = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_ARCA_NY_8);
                    break;
                case "9":
                    finStatusStr = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_ARCA_NY_9);
                    break;
                default:
                    break;
            }
        }
        if (!TextUtils.isEmpty(finStatusStr)) {
            tv.setVisibility(View.VISIBLE);
            tv.setPadding(fontPaddingDp, fontPaddingDp, fontPaddingDp, fontPaddingDp);
            tv.setTextSize(9);
            tv.setText(AppUtils.getString(R.string.com_talrotia_fid_fin_status));
            // With isShowBubble false no listener is set or removed, so a listener attached by an
            // earlier call stays on the view.
            if (isShowBubble) {
                final String finStatusStrFinal = finStatusStr;
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUiHelper.showPopMessage(tv, finStatusStrFinal);
                    }
                });
            }
            GradientDrawable gd = new GradientDrawable();
            // The radius is 3 scaled by the app resize factor and screen density: a factor of 1.0
            // at density 2.0 gives 6 px. The other badges use the same formula.
            gd.setCornerRadius(3 * AppUtils.getResize() * AppUtils.density);
            gd.setColor(color);
            AppUtils.setBackgroundDrawable(tv, gd);
            tv.setTextColor(Color.WHITE);
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * check labels is or not displayed.
     * @param reminder
     * @param exDiv
     * @param status
     * @param vcm
     */
    public static void checkLabels(View reminder, View exDiv, View status, View vcm) {
        // Same checks as the five-view form, with no extra label.
        checkLabels(reminder, exDiv, status, vcm, null);
    }

    /**
     * Rebuilds the row with the high badge from handleHi and the low badge from handleLo, and
     * returns how many are visible, from 0 to 2. With isRelative, a visible high badge ends the
     * method at 1 before the low badge is even added. A null quote, or no visible badge, hides the
     * whole layout.
     */
    public static int checkMth52HighLow(QuoteData data, LinearLayout ll, boolean isRelative) {
        int count = 0;
        if (data == null) {
            ll.setVisibility(View.GONE);
            return count;
        }
        ll.setVisibility(View.VISIBLE);
        // Clearing first keeps repeated calls from stacking more badges into the same row.
        ll.removeAllViews();
        TransTextView highView = handleHi(data);
        TransTextView lowView = handleLo(data);
        ll.addView(highView);
        if (highView.getVisibility() == View.VISIBLE) {
            count = 1;
            if (isRelative) {
                return count;
            }
        }
        ll.addView(lowView);
        if (lowView.getVisibility() == View.VISIBLE) {
            count++;
        }
        if (count == 0) {
            ll.setVisibility(View.GONE);
        }
        return count;
    }

    /**
     * check Google Service whether is available in this phone,
     * if it is available, return true
     * @param activity
     * @return
     */
    public static boolean checkPlayServices(Activity activity) {
        // Any code other than SUCCESS counts as unavailable, including states the user could
        // repair, such as Play services needing an update. The outcome is also sent as a Launcher
        // event.
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            setGAevent("Launcher", "GoogleService_N");
            return false;
        }
        setGAevent("Launcher", "GoogleService_Y");
        return true;
    }

    /**
     * Looks up the reminder text for the trimmed code in the HK or A-share table, so a null code
     * throws. A text containing a pipe is a disclosure: everything up to and including the first
     * pipe is dropped and true is returned. For example abc|def is shown as def with result true.
     * Empty text hides the view and returns false.
     */
    public static boolean checkReminder(boolean isHK, String code, TransTextView tv, boolean isShort) {
        boolean checkDisc = false;
        String remStr = "";
        if (isHK) {
            remStr = QuoteHelper.getReminderHk(code.trim(), isShort);
        } else {
            remStr = QuoteHelper.getRemiderAShare(code.trim(), isShort);
        }
        if (!TextUtils.isEmpty(remStr)) {
            if (remStr.contains("|")) {
                checkDisc = true;
                remStr = remStr.substring(remStr.indexOf("|") + 1);
            } else {
                checkDisc = false;
            }
            tv.setText(remStr);
            tv.setTextSize(9);
            tv.setPadding(fontPaddingDp, fontPaddingDp, fontPaddingDp, fontPaddingDp);
            tv.setVisibility(View.VISIBLE);
            // Eight colour attributes are requested but only indexes 0 and 1, the ex-date
            // background and text, are read, so every reminder uses those colours.
            TypedArray a = AppUtils.mainActivity.obtainStyledAttributes(new int[]{
                    R.attr.com_talrotia_ex_date_bg,
                    R.attr.com_talrotia_ex_date_text,
                    R.attr.com_talrotia_results_bg,
                    R.attr.com_talrotia_results_text,
                    R.attr.com_talrotia_dividend_bg,
                    R.attr.com_talrotia_dividend_text,
                    R.attr.com_talrotia_ashare_bg,
                    R.attr.com_talrotia_ashare_text});
            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadius(3 * AppUtils.getResize() * AppUtils.density);
            gd.setColor(a.getColor(0, Color.WHITE));
            AppUtils.setBackgroundDrawable(tv, gd);
            tv.setTextColor(a.getColor(1, Color.WHITE));
            a.recycle();
        } else {
            tv.setVisibility(View.GONE);
        }
        return checkDisc;
    }

    /**
     * Shows the suspended badge only when the flag equals the string 1; null or any other value
     * hides it. The colours come from the suspend background and text attributes.
     */
    public static void checkSuspend(String suspend, TransTextView transTextView) {
        TypedArray a = AppUtils.mainActivity.obtainStyledAttributes(new int[]{
                R.attr.com_talrotia_suspend_bg, R.attr.com_talrotia_suspend_text});
        int bgColor = a.getColor(0, Color.WHITE);
        int txtColor = a.getColor(1, Color.WHITE);
        a.recycle();
        if ("1".equals(suspend)) {
            transTextView.setPadding(fontPaddingDp, fontPaddingDp, fontPaddingDp, fontPaddingDp);
            transTextView.setTextSize(9);
            transTextView.setText(AppUtils.getString(R.string.com_talrotia_suspend));
            transTextView.setVisibility(View.VISIBLE);
            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadius(3 * AppUtils.getResize() * AppUtils.density);
            gd.setColor(bgColor);
            AppUtils.setBackgroundDrawable(transTextView, gd);
            transTextView.setTextColor(txtColor);
        } else {
            transTextView.setVisibility(View.GONE);
        }
    }

    /**
     * With isShort the text size is left as the view already had it; otherwise it is forced to 9.
     */
    public static void checkVCM(TransTextView transTextView, boolean vcm_flag, boolean isShort) {
        TypedArray a = AppUtils.mainActivity.obtainStyledAttributes(new int[]{
                R.attr.com_talrotia_quote_vcm_bg, R.attr.com_talrotia_quote_vcm_txt});
        int bgColor = a.getColor(0, Color.WHITE);
        int txtColor = a.getColor(1, Color.WHITE);
        a.recycle();
        if (vcm_flag) {
            transTextView.setPadding(fontPaddingDp, fontPaddingDp, fontPaddingDp, fontPaddingDp);
            if (!isShort) {
                transTextView.setTextSize(9);
            }
            transTextView.setText(AppUtils.getString(R.string.com_talrotia_fid_vcm_short));
            transTextView.setVisibility(View.VISIBLE);
            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadius(3 * AppUtils.getResize() * AppUtils.density);
            gd.setColor(bgColor);
            AppUtils.setBackgroundDrawable(transTextView, gd);
            transTextView.setTextColor(txtColor);
        } else {
            transTextView.setVisibility(View.GONE);
        }
    }

    public static void dismissLoadingDialog(){
        if(loadingDialog!=null&&loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    /**
     * Gets the shared {@link Tracker}, initializing Google Analytics on first use.
     */
    private static synchronized Tracker getTracker() {
        // getTracker is synchronized, so two threads sending their first hit at the same time do
        // not both run initializeGa.
        if (tracker == null) {
            initializeGa();
        }
        return tracker;
    }

    /**
     * True when the name contains either spelling; empty or null never matches. Because this is a
     * substring match, any longer name that includes the word also counts.
     */
    private static boolean isChineseRegion(String regionName) {
        if (!TextUtils.isEmpty(regionName)) {
            for (String name : chineseRegionNames) {
                if (regionName.contains(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void generateNotification(Context context, Bundle data) {
        SharedPreferences mPref=SettingHelper.getSetupPref();
        // The GCM_NUM counter gives each notification its own id and PendingIntent request code,
        // so a new push neither replaces an earlier notification nor reuses its extras. A missing
        // key reads as 0, so the first push gets 1. When the stored value is 1000000, the next
        // value is 1000001, which is over the limit and wraps to 1.
        int mTargetId = mPref.getInt("GCM_NUM", 0) + 1;
        if (mTargetId > 1000000)
            mTargetId = 1;
        mPref.edit().putInt("GCM_NUM", mTargetId).apply();
        final String message = data.getString("message");
        final String typeId = data.getString("typeId");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = null;
        // From Android 8 a channel is required. It is keyed by the package name and named after
        // the app. Creating a channel whose id already exists does not reset an importance the
        // user has changed.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Logger.d("BS_CN_push", "mChannel ID = " + context.getPackageName());
            NotificationChannel mChannel = new NotificationChannel(
                    context.getPackageName(),
                    AuxiliaryUtil.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(mChannel);
            mBuilder = new NotificationCompat.Builder(context, context.getPackageName());
        } else {
            mBuilder = new NotificationCompat.Builder(context);
        }
        mBuilder.setContentTitle(data.getString("app_name"));
        // A sender can override the small icon by putting a drawable resource id under
        // my_fcm_icon.
        if (data.containsKey("my_fcm_icon")) {
            mBuilder.setSmallIcon(data.getInt("my_fcm_icon"));
        } else {
            mBuilder.setSmallIcon(R.drawable.fcm_push_icon);

        }
        int color = 0;
        // The accent colour comes from the bundle's color string, or else from the push_color
        // resource rebuilt as a hex string; for example 0xFF3366CC becomes #ff3366cc. Any parse
        // failure is swallowed and leaves the colour at 0.
        try {
            if (data.containsKey("color")&&!TextUtils.isEmpty(data.get("color").toString())) {
                //use color from bundle
                color = Color.parseColor(data.get("color").toString());
            } else {
                //use color from resource
                color = Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(AuxiliaryUtil.getGlobalContext(), R.color.push_color)));
            }
        } catch (Exception e) {
        }
        mBuilder.setColor(color);

        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        mBuilder.setContentText(message);
        mBuilder.setAutoCancel(true);
        // With vibration off, an empty pattern is set, which gives no vibration. On Android 8 and
        // later the channel's own settings govern sound and vibration instead.
        if (SettingHelper.enable_vibration) {
            mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        } else {
            mBuilder.setVibrate(new long[0]);
        }
        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // Both branches set high priority. The value matters only below Android 8, where no
        // channel importance exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            mBuilder.setPriority(Notification.PRIORITY_HIGH);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        if (notificationManager != null) {
            // A tap goes to GCMNotificationService with the whole push bundle as extras and the
            // clickAction action. FLAG_IMMUTABLE exists only from API 23, hence the version check;
            // Android 12 and later require a mutability flag.
            final Intent notificationIntent = new Intent(context, GCMNotificationService.class);
            notificationIntent.putExtras(data);
            notificationIntent.setAction(GCMNotificationService.clickAction);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            PendingIntent intent = PendingIntent.getService(context, mTargetId, notificationIntent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(intent);

            // With an image URL, the notification is posted from onResourceReady. If the
            // bitmap fails to load, it is posted from onLoadFailed without the picture.
            if (data.containsKey("image_url")) {
                // Glide loads the bitmap asynchronously, so this method returns before the
                // notification is posted. The builder and id are copied into effectively final
                // locals so the callback can use them.
                NotificationCompat.Builder finalMBuilder = mBuilder;
                int finalMTargetId = mTargetId;
                Glide.with(context)
                        .asBitmap()
                        .load(data.getString("image_url"))
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onLoadCleared(Drawable placeholder) {

                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                notificationManager.notify(finalMTargetId, finalMBuilder.build());
                            }

                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                finalMBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(resource));
                                notificationManager.notify(finalMTargetId, finalMBuilder.build());
                            }
                        });
            } else {
                notificationManager.notify(mTargetId, mBuilder.build());
            }
        }

        // Diagnostic logging only. getNotificationChannel returns null for an id that was never
        // created, so a missing channel lands in the catch and is logged instead of thrown.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Logger.d("BS_CN_push", "No. of NotificationChannel = " + notificationManager.getNotificationChannels().size());
                Logger.d("BS_CN_push", " NotificationChannel = " + notificationManager.getNotificationChannels());
                Logger.d("BS_CN_push", "Importance - app_name = " + notificationManager.getNotificationChannel(context.getPackageName()).getImportance());
                Logger.d("BS_CN_push", "Importance - app default = " + notificationManager.getNotificationChannel(AuxiliaryUtil.getString(R.string.com_talrotia_setting_notice)).getImportance());
                Logger.d("BS_CN_push", "Importance - system default = " + notificationManager.getNotificationChannel("fcm_fallback_notification_channel").getImportance());
            } catch (Exception e) {
                Logger.e("BS_CN_push", "Get Importance error", e);
            }
        }
        // The posted work touches fragments, so it runs on the main looper whatever thread called
        // this method.
        Handler mainHandler = new Handler(AppUtils.context.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                // Only typeId 101 under the SS HK quote type reaches the open quote screen: either
                // a StockQuoteFragment, or the stocks child of a QuotePageFragment when it exists.
                if ("101".equals(typeId) && ConfigurationUtils.isHkQuoteTypeSs()) {
                    BaseLibFragment baseLibFragment = AppUtils.mainFragment;
                    if (baseLibFragment instanceof StockQuoteFragment) {
                        ((StockQuoteFragment) baseLibFragment).handleNotification(message);
                    }
                    if (AppUtils.mainFragment instanceof QuotePageFragment) {
                        QuotePageFragment qpf = (QuotePageFragment) AppUtils.mainFragment;
                        if (qpf.stocksFragment != null) {
                            qpf.stocksFragment.handleNotification(message);
                        }
                    }
                }
            }
        };
        mainHandler.post(myRunnable);
    }

    /**
     * Returns the theme's price_up colour for a rise under RED_UP and price_down under GREEN_UP,
     * and the reverse for a fall. For example, GREEN_UP with isUp true gives price_down. When
     * upDownColor is neither value the result is 0, which is fully transparent.
     */
    public static int getColorByUpDown(boolean isUp) {
        TypedArray a = AppUtils.mainActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_list_price_up, R.attr.com_talrotia_list_price_down, R.attr.com_talrotia_list_price_unchange});
        int p_up = a.getColor(0, Color.WHITE);
        int p_down = a.getColor(1, Color.WHITE);
        a.recycle();
        if (isUp) {
            if (SettingLibHelper.upDownColor == SettingLibHelper.RED_UP) {
                return p_up;
            } else if (SettingLibHelper.upDownColor == SettingLibHelper.GREEN_UP) {
                return p_down;
            }
        } else {
            if (SettingLibHelper.upDownColor == SettingLibHelper.RED_UP) {
                return p_down;
            } else if (SettingLibHelper.upDownColor == SettingLibHelper.GREEN_UP) {
                return p_up;
            }
        }
        return 0;

    }

    /**
     * Returns five slots for a change string: [0] text colour, [1] arrow drawable, [2] arrow
     * visibility (0 VISIBLE, 4 INVISIBLE), [3] grid background drawable id, [4] background colour.
     * An empty string gives neutral values without any parsing. An optional normalColorResId
     * replaces the colour used for no change.
     */
    public static Object[] getCurColorSource(String curString, int... normalColorResId) {
        boolean changeTxt = !StringUtil.isEmpty(curString);

        TypedArray a = AppUtils.mainActivity.obtainStyledAttributes(new int[]{
                R.attr.com_talrotia_quote_arrow_down_green, R.attr.com_talrotia_quote_arrow_down_red, R.attr.com_talrotia_quote_arrow_up_green,
                R.attr.com_talrotia_quote_arrow_up_red, R.attr.com_talrotia_txt01
        });
        Drawable upArrowGreen = a.getDrawable(2);
        Drawable upArrowRed = a.getDrawable(3);
        Drawable downArrowGreen = a.getDrawable(0);
        Drawable downArrowRed = a.getDrawable(1);
        int txtColor = a.getColor(4, Color.WHITE);
        a.recycle();

        Object[] result = new Object[5];

        if (!changeTxt) {
            if (normalColorResId != null && normalColorResId.length > 0) {
                result[0] = AppUtils.getColor(normalColorResId[0]);
            } else {
                result[0] = txtColor;
            }

            result[1] = downArrowGreen;
            result[2] = 4;// No Visible
            if (SettingHelper.bgColor == SettingHelper.DARK) {
                result[3] = R.drawable.com_talrotia_gridview_dark_normal;
            } else {
                result[3] = R.drawable.com_talrotia_gridview_normal;
            }
            result[4] = AppUtils.getColor(R.color.com_talrotia_transparent);
            return result;
        }

        TypedArray b = AppUtils.mainActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_list_price_up, R.attr.com_talrotia_list_price_down, R.attr.com_talrotia_list_price_unchange,
                R.attr.com_talrotia_list_bg_up, R.attr.com_talrotia_list_bg_down, R.attr.com_talrotia_list_bg_unchange});

        int p_up = b.getColor(0, Color.WHITE);
        int p_down = b.getColor(1, Color.WHITE);
        int p_unchange = b.getColor(2, Color.WHITE);
        int p_bg_up = b.getColor(3, Color.WHITE);
        int p_bg_down = b.getColor(4, Color.WHITE);
        int p_bg_unchange = b.getColor(5, Color.WHITE);
        b.recycle();

        if (normalColorResId != null && normalColorResId.length > 0) {
            p_unchange = AppUtils.getColor(normalColorResId[0]);
        }
        // Plus signs, spaces, percent signs, commas and parentheses are removed before parsing,
        // but the minus sign is kept. So +1.25% becomes 1.25 and -0.30% becomes -0.30; only the
        // sign picks the branch, and 0 counts as unchanged.
        curString = curString.replaceAll("[+ % , ( )]", "");
        double change = StringUtil.parseDouble(curString);
        // WHITE and RED backgrounds give identical results; DARK differs only in using the dark
        // grid drawables. Under RED_UP a rise takes the up colour and the red up arrow. Otherwise
        // the up and down attributes swap, so a rise takes price_down and the green up arrow.
        if (SettingHelper.bgColor == SettingHelper.WHITE) {
            if (SettingLibHelper.upDownColor == SettingLibHelper.RED_UP) {
                if (change > 0) {
                    result[0] = p_up;
                    result[1] = upArrowRed;
                    result[2] = 0;
                    result[3] = R.drawable.com_talrotia_gridview_red;
                    result[4] = p_bg_up;
                } else if (change < 0) {
                    result[0] = p_down;
                    result[1] = downArrowGreen;
                    result[2] = 0;
                    result[3] = R.drawable.com_talrotia_gridview_green;
                    result[4] = p_bg_down;
                } else {
                    result[0] = p_unchange;
                    result[1] = downArrowGreen;
                    result[2] = 4; //No Visible
                    result[3] = R.drawable.com_talrotia_gridview_normal;
                    result[4] = p_bg_unchange;
                }
            } else {
                if (change > 0) {
                    result[0] = p_down;
                    result[1] = upArrowGreen;
                    result[2] = 0;
                    result[3] = R.drawable.com_talrotia_gridview_green;
                    result[4] = p_bg_down;
                } else if (change < 0) {
                    result[0] = p_up;
                    result[1] = downArrowRed;
                    result[2] = 0;
                    result[3] = R.drawable.com_talrotia_gridview_red;
                    result[4] = p_bg_up;
                } else {
                    result[0] = p_unchange;
                    result[1] = downArrowRed;
                    result[2] = 4; //No Visible
                    result[3] = R.drawable.com_talrotia_gridview_normal;
                    result[4] = p_bg_unchange;
                }
            }
        } else if (SettingHelper.bgColor == SettingHelper.RED) {
            if (SettingLibHelper.upDownColor == SettingLibHelper.RED_UP) {
                if (change > 0) {
                    result[0] = p_up;
                    result[1] = upArrowRed;
                    result[2] = 0;
                    result[3] = R.drawable.com_talrotia_gridview_red;
                    result[4] = p_bg_up;
                } else if (change < 0) {
                    result[0] = p_down;
                    result[1] = downArrowGreen;
                    result[2] = 0;
                    result[3] = R.drawable.com_talrotia_gridview_green;
                    result[4] = p_bg_down;
                } else {
                    result[0] = p_unchange;
                    result[1] = downArrowGreen;
                    result[2] = 4; //No Visible
                    result[3] = R.drawable.com_talrotia_gridview_normal;
                    result[4] = p_bg_unchange;
                }
            } else {
                if (change > 0) {
                    result[0] = p_down;
                    result[1] = upArrowGreen;
                    result[2] = 0;
                    result[3] = R.drawable.com_talrotia_gridview_green;
                    result[4] = p_bg_down;
                } else if (change < 0) {
                    result[0] = p_up;
                    result[1] = downArrowRed;
                    result[2] = 0;
                    result[3] = R.drawable.com_talrotia_gridview_red;
                    result[4] = p_bg_up;
                } else {
                    result[0] = p_unchange;
                    result[1] = downArrowRed;
                    result[2] = 4; //No Visible
                    result[3] = R.drawable.com_talrotia_gridview_normal;
                    result[4] = p_bg_unchange;
                }
            }
        } else if (SettingHelper.bgColor == SettingHelper.DARK) {
            if (SettingLibHelper.upDownColor == SettingLibHelper.RED_UP) {
                if (change > 0) {
                    result[0] = p_up;
                    result[1] = upArrowRed;
                    result[2] = 0;
                    result[3] = R.drawable.com_talrotia_gridview_dark_red;
                    result[4] = p_bg_up;
                } else if (change < 0) {
                    result[0] = p_down;
                    result[1] = downArrowGreen;
                    result[2] = 0;
                    result[3] = R.drawable.com_talrotia_gridview_dark_green;
                    result[4] = p_bg_down;
                } else {
                    result[0] = p_unchange;
                    result[1] = downArrowGreen;
                    result[2] = 4; //No Visible
                    result[3] = R.drawable.com_talrotia_gridview_dark_normal;
                    result[4] = p_bg_unchange;
                }
            } else {
                if (change > 0) {
                    result[0] = p_down;
                    result[1] = upArrowGreen;
                    result[2] = 0;
                    result[3] = R.drawable.com_talrotia_gridview_dark_green;
                    result[4] = p_bg_down;
                } else if (change < 0) {
                    result[0] = p_up;
                    result[1] = downArrowRed;
                    result[2] = 0;
                    result[3] = R.drawable.com_talrotia_gridview_dark_red;
                    result[4] = p_bg_up;
                } else {
                    result[0] = p_unchange;
                    result[1] = downArrowRed;
                    result[2] = 4; //No Visible
                    result[3] = R.drawable.com_talrotia_gridview_dark_normal;
                    result[4] = p_bg_unchange;
                }
            }
        }
        return result;
    }

    /**
     * Same mapping as getCurColorSource but without the list background colours. Slot 4 holds the
     * plain text colour only in the unchanged case on WHITE and DARK backgrounds; in every other
     * case it is left null, so read it with a null check.
     */
    public static Object[] getCurrentColorArrowInt(Context con,
                                            String curString, int... normalColorResId) {
        boolean changeTxt = !StringUtil.isEmpty(curString);

        TypedArray a = AppUtils.mainActivity.obtainStyledAttributes(new int[]{
                R.attr.com_talrotia_quote_arrow_down_green, R.attr.com_talrotia_quote_arrow_down_red, R.attr.com_talrotia_quote_arrow_up_green,
                R.attr.com_talrotia_quote_arrow_up_red, R.attr.com_talrotia_txt01
        });
        Drawable upArrowGreen = a.getDrawable(2);
        Drawable upArrowRed = a.getDrawable(3);
        Drawable downArrowGreen = a.getDrawable(0);
        Drawable downArrowRed = a.getDrawable(1);
        int txtColor = a.getColor(4, Color.WHITE);
        a.recycle();

        Object[] result = new Object[5];

        if (!changeTxt) {
            if (normalColorResId != null && normalColorResId.length > 0) {
                result[0] = AppUtils.getColor(normalColorResId[0]);
            } else {
                result[0] = txtColor;
            }
            result[1] = downArrowGreen;
            result[2] = 4;// No Visible
            if (SettingHelper.bgColor == SettingHelper.DARK) {
                result[3] = R.drawable.com_talrotia_gridview_dark_normal;
            } else {
                result[3] = R.drawable.com_talrotia_gridview_normal;
            }

            return result;
        }

        TypedArray b = AppUtils.mainActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_list_price_up, R.attr.com_talrotia_list_price_down, R.attr.com_talrotia_list_price_unchange});
        int p_up = b.getColor(0, Color.WHITE);
        int p_down = b.getColor(1, Color.WHITE);
        int p_unchange = b.getColor(2, Color.WHITE);

        b.recycle();

        if (normalColorResId != null && normalColorResId.length > 0) {
            p_unchange = AppUtils.getColor(normalColorResId[0]);
        }
        // Same stripping as in getCurColorSource, so 1,234.5 parses as 1234.5.
        curString = curString.replaceAll("[+ % , ( )]", "");
        double change = StringUtil.parseDouble(curString);
        if (SettingHelper.bgColor == SettingHelper.WHITE) {
            if (SettingLibHelper.upDownColor == SettingLibHelper.RED_UP) {
                if (change > 0) {
                    result[0] = p_up;
                    result[1] = upArrowRed;
                    result[2] = 0;
                    result[3] = R.drawable.com_talrotia_gridview_red;
                } else if (change < 0) {
                    result[0] = p_down;
                    result[1] = downArrowGreen;
                    result[2] = 0;
                    result[3] = R.drawable.com_talrotia_gridview_green;
                } else {
                    result[0] = p_unchange;
                    result[1] = downArrowGreen;
                    result[2] = 4; //No Visible
                    result[3] = R.drawable.com_talrotia_gridview_normal;
                    result[4] = txtColor;
                }
            } else {
                if (change > 0) {
                    result[0] = p_down;
                    result[1] = upArrowGreen;
                    result[2] = 0;
                    result[3] = R.drawable.com_talrotia_gridview_green;
                } else if (change < 0) {
                    result[0] = p_up;
                    result[1] = downArrowRed;
                    result[2] = 0;
                    result[3] = R.drawable.com_talrotia_gridview_red;
                } else {
                    result[0] = p_unchange;
                    result[1] = downArrowRed;
                    result[2] = 4; //No Visible
                    result[3] = R.drawable.com_talrotia_gridview_normal;
                    result[4] = txtColor;
                }
            }
        } else if (SettingHelper.bgColor == SettingHelper.RED) {
            if (SettingLibHelper.upDownColor == SettingLibHelper.RED_UP) {
                if (change > 0) {
                    result[0] = p_up;
                    result[1] = upArrowRed;
                    result[2] = 0;
                    result[3] = R.drawable.com_talrotia_gridview_red;
                } else if (change < 0) {
                    result[0] = p_down;
                    result[1] = downArrowGreen;
                    result[2] = 0;
                    result[3] = R.drawable.com_talrotia_gridview_green;
                } else {
                    result[0] = p_unchange;
                    result[1] = downArrowGreen;
                    result[2] = 4; //No Visible
                    result[3] = R.drawable.com_talrotia_gridview_normal;
                }
            } else {
                if (change > 0) {
                    result[0] = p_down;
                    result[1] = upArrowGreen;
                    result[2] = 0;
                    result[3] = R.drawable.com_talrotia_gridview_green;
                } else if (change < 0) {
                    result[0] = p_up;
                    result[1] = downArrowRed;
                    result[2] = 0;
                    result[3] = R.drawable.com_talrotia_gridview_red;
                } else {
                    result[0] = p_unchange;
                    result[1] = downArrowRed;
                    result[2] = 4; //No Visible
                    result[3] = R.drawable.com_talrotia_gridview_normal;
                }
            }
        } else if (SettingHelper.bgColor == SettingHelper.DARK) {
            if (SettingLibHelper.upDownColor == SettingLibHelper.RED_UP) {
                if (change > 0) {
                    result[0] = p_up;
                    result[1] = upArrowRed;
                    result[2] = 0;
                    result[3] = R.drawable.com_talrotia_gridview_dark_red;
                } else if (change < 0) {
                    result[0] = p_down;
                    result[1] = downArrowGreen;
                    result[2] = 0;
                    result[3] = R.drawable.com_talrotia_gridview_dark_green;
                } else {
                    result[0] = p_unchange;
                    result[1] = downArrowGreen;
                    result[2] = 4; //No Visible
                    result[3] = R.drawable.com_talrotia_gridview_dark_normal;
                    result[4] = txtColor;
                }
            } else {
                if (change > 0) {
                    result[0] = p_down;
                    result[1] = upArrowGreen;
                    result[2] = 0;
                    result[3] = R.drawable.com_talrotia_gridview_dark_green;
                } else if (change < 0) {
                    result[0] = p_up;
                    result[1] = downArrowRed;
                    result[2] = 0;
                    result[3] = R.drawable.com_talrotia_gridview_dark_red;
                } else {
                    result[0] = p_unchange;
                    result[1] = downArrowRed;
                    result[2] = 4; //No Visible
                    result[3] = R.drawable.com_talrotia_gridview_dark_normal;
                    result[4] = txtColor;
                }
            }
        }
        return result;
    }

    /**
     * Compares v1 with v2: a larger v1 gives the up colour and a smaller one the down colour,
     * while a tie or a null side keeps initColor. For example, v1 10.5 against v2 10.0 returns
     * getColorByUpDown(true).
     */
    public static int getOHLCColor(Double v1, Double v2, int initColor) {
        if (v1 == null || v2 == null)
            return initColor;
        int value = v1.compareTo(v2);
        if (value > 0) {
            initColor = getColorByUpDown(true);
        } else if (value < 0) {
            initColor = getColorByUpDown(false);
        }
        return initColor;
    }

    /**
     * get textColor by text
     *
     * @param text      change Value
     * @param upColor   up color
     * @param downColor down color
     * @param initColor init color
     * @return
     */
    public static int getUpDownColor(String text, int upColor, int downColor, int initColor) {
        // The condition reduces to upDownColor == GREEN_UP, which swaps the two colours. For
        // example, -1.2% becomes -1.2 and gives downColor under RED_UP but upColor under GREEN_UP.
        // Zero or empty text keeps initColor.
        if (TextUtils.isEmpty(text))
            return initColor;
        text = text.replaceAll("[+ % , ( )]", "");
        double value = StringUtil.parseDouble(text);
        int textColor = initColor;
        int targetUpColor = upColor;
        int targetDownColor = downColor;
        if (SettingLibHelper.upDownColor != SettingLibHelper.RED_UP && SettingLibHelper.upDownColor == SettingLibHelper.GREEN_UP) {
            targetUpColor = downColor;
            targetDownColor = upColor;
        }
        if (value > 0) {
            textColor = targetUpColor;
        } else if (value < 0) {
            textColor = targetDownColor;
        }
        return textColor;
    }

    /**
     * Substring test against the Hong Kong, Macau and Taiwan names; empty or null never matches,
     * so both region checks test for emptiness on their own.
     */
    private static boolean isHkTwRegion(String regionName) {
        if (!TextUtils.isEmpty(regionName)) {
            for (String name : hkTwRegionNames) {
                if (regionName.contains(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * While FutureUtil.loadingFlag is set, a call only raises updatingFlag and returns, so the
     * hint does not replay. The animation start shows the hand icon and a toast and sets
     * loadingFlag; the end hides the icon and sets updatingFlag. This method never clears
     * loadingFlag. The swipe goes left when FutureUtil.defaultDecimals equals unusedCounter, and
     * right otherwise.
     */
    public static void handleGesture(View v) {
        if (v == null) return;
        final String tag;
        Animation a;
        if (FutureUtil.loadingFlag) {
            if (!FutureUtil.updatingFlag) {
                FutureUtil.updatingFlag = true;
            }
            return;
        }
        final ImageView gesture = (ImageView) v.findViewById(R.id.gesture);
        if (gesture == null) return;
        // The icon's parent must be a LinearLayout, since its layout params are cast. The icon is
        // lifted 100 scaled units from the bottom and sized 50 by 50 through reSizeView.
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) gesture.getLayoutParams();
        p.setMargins(0, 0, 0, (int) (100 * AppUtils.getResize() * AppUtils.density));
        AppUtils.reSizeView(gesture, 50, 50);
        if (FutureUtil.defaultDecimals == FutureUtil.unusedCounter) {
            a = AnimationUtils.loadAnimation(AppUtils.context, R.anim.com_talrotia_future_swipe_left);
            tag = AppUtils.getString(R.string.com_talrotia_future_swape_left);
        } else {
            a = AnimationUtils.loadAnimation(AppUtils.context, R.anim.com_talrotia_future_swipe_right);
            tag = AppUtils.getString(R.string.com_talrotia_future_swape_right);
        }
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                gesture.setVisibility(View.VISIBLE);
                new TalrotiaCustomToast(AppUtils.context).setText(tag).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16).show();
                FutureUtil.loadingFlag = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                gesture.setVisibility(View.GONE);
                FutureUtil.updatingFlag = true;
            }
        });
        gesture.startAnimation(a);
    }

    /**
     * Builds a hidden high badge and shows it when the day high beats the one-month high or the
     * 52-week high. The 52-week test runs second, so it wins when both hold. High 120 with month
     * high 100 and 52-week high 110 shows the 52-week label; high 105 shows only the month label.
     * An empty day high stays at -1E20 and beats nothing.
     */
    public static TransTextView handleHi(QuoteData mStockData) {
        TypedArray a = AppUtils.mainActivity.obtainStyledAttributes(new int[]{
                R.attr.com_talrotia_52wh_text, R.attr.com_talrotia_52wl_text,
                R.attr.com_talrotia_1mh_text, R.attr.com_talrotia_1ml_text,
                R.attr.com_talrotia_52wh_bg, R.attr.com_talrotia_52wl_bg,
                R.attr.com_talrotia_1mh_bg, R.attr.com_talrotia_1ml_bg});
        int w52_high_text = a.getColor(0, Color.WHITE);
        int w52_low_text = a.getColor(1, Color.WHITE);
        int m_high_text = a.getColor(2, Color.WHITE);
        int m_low_text = a.getColor(3, Color.WHITE);
        int w52_high_bg = a.getColor(4, Color.WHITE);
        int w52_low_bg = a.getColor(5, Color.WHITE);
        int m_high_bg = a.getColor(6, Color.WHITE);
        int m_low_bg = a.getColor(7, Color.WHITE);
        a.recycle();
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(3 * AppUtils.getResize() * AppUtils.density);
        TransTextView highView = new TransTextView(AppUtils.mainActivity, null);
        highView.setTextSize(9);
        int padding = fontPaddingDp;
        highView.setPadding(padding, padding, padding, padding);
        highView.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.rightMargin = (int) (AppUtils.getResize() * AppUtils.density);
        highView.setLayoutParams(params);

        double high = -1E20;

        if (!TextUtils.isEmpty(mStockData.getHigh())) {
            high = StringUtil.parseDouble(mStockData.getHigh());
        }
        // Under RED_UP a new high takes the low colour attributes, and otherwise the high ones,
        // following the swapped up/down colour convention.
        if (SettingLibHelper.upDownColor == SettingLibHelper.RED_UP) {
            if (!TextUtils.isEmpty(mStockData.getMthHigh()) && high > StringUtil.parseDouble(mStockData.getMthHigh())) {
                highView.setTextColor(m_low_text);
                gd.setColor(m_low_bg);
                AppUtils.setBackgroundDrawable(highView, gd);
                highView.setText(AppUtils.getString(R.string.com_talrotia_fid_onemthhigh_short));
                highView.setVisibility(View.VISIBLE);

            }
            if ((!TextUtils.isEmpty(mStockData.getWkHigh52()) && high > StringUtil.parseDouble(mStockData.getWkHigh52()))) {
                highView.setTextColor(w52_low_text);
                gd.setColor(w52_low_bg);
                AppUtils.setBackgroundDrawable(highView, gd);
                highView.setText(AppUtils.getString(R.string.com_talrotia_fid_nhigh_short));
                highView.setVisibility(View.VISIBLE);
            }
        } else {
            if (!TextUtils.isEmpty(mStockData.getMthHigh()) && high > StringUtil.parseDouble(mStockData.getMthHigh())) {
                highView.setTextColor(m_high_text);
                gd.setColor(m_high_bg);
                AppUtils.setBackgroundDrawable(highView, gd);
                highView.setText(AppUtils.getString(R.string.com_talrotia_fid_onemthhigh_short));
                highView.setVisibility(View.VISIBLE);
            }
            if ((!TextUtils.isEmpty(mStockData.getWkHigh52()) && high > StringUtil.parseDouble(mStockData.getWkHigh52()))) {
                highView.setTextColor(w52_high_text);
                gd.setColor(w52_high_bg);
                AppUtils.setBackgroundDrawable(highView, gd);
                highView.setText(AppUtils.getString(R.string.com_talrotia_fid_nhigh_short));
                highView.setVisibility(View.VISIBLE);
            }
        }
        return highView;
    }

    /**
     * Returns false and changes nothing when either view is null. When
     * StringUtil.compareStockNominal reports true for the main price against the high or the low,
     * both views take getColorByUpDown(isReverse) and the result is true. Otherwise each view gets
     * its own default colour and the result is false.
     */
    public static boolean handleHighLow(boolean isReverse,
                                        TransTextView tvHigh, TransTextView tvLow, String mainprice,
                                        String high, String low, int hColor, int lColor) {
        if (tvHigh == null || tvLow == null) {
            return false;
        }
        if (StringUtil.compareStockNominal(isReverse, mainprice, high) || StringUtil.compareStockNominal(isReverse, mainprice, low)) {
            tvHigh.setTextColor(getColorByUpDown(isReverse));
            tvLow.setTextColor(getColorByUpDown(isReverse));
            return true;
        }
        tvHigh.setTextColor(hColor);
        tvLow.setTextColor(lColor);
        return false;
    }

    /**
     * Mirror of handleHi for lows. An empty day low stays at 1E20 and is never below a limit. The
     * 52-week test runs last and wins: low 8 with month low 9 and 52-week low 8.5 shows the
     * 52-week label. Under RED_UP a new low takes the high colour attributes.
     */
    public static TransTextView handleLo(QuoteData mStockData) {
        TypedArray a = AppUtils.mainActivity.obtainStyledAttributes(new int[]{
                R.attr.com_talrotia_52wh_text, R.attr.com_talrotia_52wl_text,
                R.attr.com_talrotia_1mh_text, R.attr.com_talrotia_1ml_text,
                R.attr.com_talrotia_52wh_bg, R.attr.com_talrotia_52wl_bg,
                R.attr.com_talrotia_1mh_bg, R.attr.com_talrotia_1ml_bg});
        int w52_high_text = a.getColor(0, Color.WHITE);
        int w52_low_text = a.getColor(1, Color.WHITE);
        int m_high_text = a.getColor(2, Color.WHITE);
        int m_low_text = a.getColor(3, Color.WHITE);
        int w52_high_bg = a.getColor(4, Color.WHITE);
        int w52_low_bg = a.getColor(5, Color.WHITE);
        int m_high_bg = a.getColor(6, Color.WHITE);
        int m_low_bg = a.getColor(7, Color.WHITE);
        a.recycle();
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(3 * AppUtils.getResize() * AppUtils.density);

        TransTextView lowView = new TransTextView(AppUtils.mainActivity, null);
        lowView.setTextSize(9);
        int padding = fontPaddingDp;
        lowView.setPadding(padding, padding, padding, padding);
        lowView.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.rightMargin = (int) (AppUtils.getResize() * AppUtils.density);
        lowView.setLayoutParams(params);
        double low = 1E20;
        if (!TextUtils.isEmpty(mStockData.getLow())) {
            low = StringUtil.parseDouble(mStockData.getLow());
        }
        if (SettingLibHelper.upDownColor == SettingLibHelper.RED_UP) {
            if (!TextUtils.isEmpty(mStockData.getMthLow()) && low < StringUtil.parseDouble(mStockData.getMthLow())) {
                lowView.setTextColor(m_high_text);
                gd.setColor(m_high_bg);
                AppUtils.setBackgroundDrawable(lowView, gd);
                lowView.setText(AppUtils.getString(R.string.com_talrotia_fid_onemthlow_short));
                lowView.setVisibility(View.VISIBLE);
            }
            if ((!TextUtils.isEmpty(mStockData.getWkLow52()) && low < StringUtil.parseDouble(mStockData.getWkLow52()))) {
                lowView.setTextColor(w52_high_text);
                gd.setColor(w52_high_bg);
                AppUtils.setBackgroundDrawable(lowView, gd);
                lowView.setText(AppUtils.getString(R.string.com_talrotia_fid_nlow_short));
                lowView.setVisibility(View.VISIBLE);
            }
        } else {
            if (!TextUtils.isEmpty(mStockData.getMthLow()) && low < StringUtil.parseDouble(mStockData.getMthLow())) {
                lowView.setTextColor(m_low_text);
                gd.setColor(m_low_bg);
                AppUtils.setBackgroundDrawable(lowView, gd);
                lowView.setText(AppUtils.getString(R.string.com_talrotia_fid_onemthlow_short));
                lowView.setVisibility(View.VISIBLE);
            }
            if ((!TextUtils.isEmpty(mStockData.getWkLow52()) && low < StringUtil.parseDouble(mStockData.getWkLow52()))) {
                lowView.setTextColor(w52_low_text);
                gd.setColor(w52_low_bg);
                AppUtils.setBackgroundDrawable(lowView, gd);
                lowView.setText(AppUtils.getString(R.string.com_talrotia_fid_nlow_short));
                lowView.setVisibility(View.VISIBLE);
            }
        }
        return lowView;
    }

    /**
     * Generate Notification when device receive message
     *
     * @param context
     * @param data
     */
    public static void handleMessage(Context context, Bundle data) {
        if (data != null) {
            // When no main activity is set, language and the vibration preference (default true)
            // are loaded first, because generateNotification reads SettingHelper.enable_vibration.
            if (AppUtils.mainActivity == null) {
                SettingHelper.initLan(context);
                SettingHelper.enable_vibration = SettingHelper.getSetupPref().getBoolean("vibration", true);
            }
            generateNotification(context, data);
            // A typeId 101 push refreshes the alert list in place when notices are on and the
            // chart or secondary activity is on top: through the edit fragment in edit mode,
            // otherwise through the child fragment. Other screens only get the notification.
            if (SettingHelper.enable_notice && AppUtils.mainActivity != null && (AppUtils.mainActivity instanceof ChartActivity || AppUtils.mainActivity == AppUtils.secActivity) && NotificationUtils.isTopActivity()
                    && "101".equals(data.getString("typeId"))) {
                if (AppUtils.mainFragment instanceof AlertMainFragment) {
                    AlertMainFragment f = (AlertMainFragment) AppUtils.mainFragment;
                    if (!f.editMode) {
                        f.childFM.sendRequest(false);
                    } else {
                        f.editFragment.sendRequest(false);
                    }
                }
            }
        }
    }

    /**
     * The back key goes first to the selected refresh fragment and then to the base selected
     * fragment. If neither consumes it, a dynamic session shows the login/logout pop and otherwise
     * the exit pop. The method always returns true, even with no window handler, so the key is
     * never passed on from here.
     */
    public static boolean handleOnKeyBack() {
        setGAevent("Back", "Back_device");
        if (getRefreshSelectedFragment()!=null&&getRefreshSelectedFragment().onBackPressed()) {
            return true;
        } else if (AppUtils.getBaseSelectedFragment()!=null&&AppUtils.getBaseSelectedFragment().onBackPressed()) {
            return true;
        } else {
            if (AppUtils.isDynamicSession) {
                if (AppUtils.getWindowHandleInterface() != null) {
                    AppUtils.getWindowHandleInterface().showLoginOrLogoutPop(AppUtils.mainActivity);
                }
            } else {
                if (AppUtils.getWindowHandleInterface() != null) {
                    AppUtils.getWindowHandleInterface().showExitPop();
                }
            }
        }
        return true;
    }

    /**
     * Splits viewWidth among three counts in proportion to their size. Each non-zero count gets at
     * least 10 scaled units per digit so its number fits, while a zero count gets width 0 and is
     * hidden. The largest count takes whatever width is left, so the three always add up to
     * viewWidth. With a 20 px unit and a 300 px view, counts 50, 30 and 20 give 90 and 60, and up
     * gets 150.
     */
    public static void handleUpDownBar(TransTextView up, TransTextView down, TransTextView total, long tUp, long tDown, long tTotal, float viewWidth) {
        up.setIsPost(false);
        down.setIsPost(false);
        total.setIsPost(false);
        int unitWidth = (int) (10 * AppUtils.density * AppUtils.resizeFactor);
        long count = tUp + tDown + tTotal;

        int mUpWidth = 0;
        int mDownWidth = 0;
        int mTotalWidth = 0;
        boolean upEsyHorFlag = false;
        boolean downEsyHorFlag = false;
        boolean totalEsyHorFlag = false;

        // Ties go to the first of up, down, total. If all three counts are zero, up counts as
        // largest but stays hidden because its width is 0.
        if (tUp >= tDown && tUp >= tTotal) {
            upEsyHorFlag = true;
        } else if (tDown >= tUp && tDown >= tTotal) {
            downEsyHorFlag = true;
        } else if (tTotal >= tUp && tTotal >= tDown) {
            totalEsyHorFlag = true;
        }

        // A zero total makes this ratio NaN, which casts to 0, and the zero-count branch forces 0
        // anyway. The minimum matters for small shares: counts 98, 1 and 1 over 300 px give 20 px
        // each to down and total, and 260 px to up.
        mUpWidth = (int) ((tUp / (double) count) * viewWidth);
        int mupmin = String.valueOf(tUp).length() * unitWidth;
        if (((int) tUp) != 0) {
            mUpWidth = mUpWidth > mupmin ? mUpWidth : mupmin;
        } else {
            mUpWidth = 0;
        }

        mDownWidth = (int) ((tDown / (double) count) * viewWidth);
        int mdownmin = String.valueOf(tDown).length() * unitWidth;
        if (((int) tDown) != 0) {
            mDownWidth = mDownWidth > mdownmin ? mDownWidth : mdownmin;
        } else {
            mDownWidth = 0;
        }

        mTotalWidth = (int) ((tTotal / (double) count) * viewWidth);
        int mtotalmin = String.valueOf(tTotal).length() * unitWidth;
        if (((int) tTotal) != 0) {
            mTotalWidth = mTotalWidth > mtotalmin ? mTotalWidth : mtotalmin;
        } else {
            mTotalWidth = 0;
        }

        if (mUpWidth == 0) {
            up.setVisibility(View.GONE);
        } else {
            up.setVisibility(View.VISIBLE);
        }
        if (mDownWidth == 0) {
            down.setVisibility(View.GONE);
        } else {
            down.setVisibility(View.VISIBLE);
        }
        if (mTotalWidth == 0) {
            total.setVisibility(View.GONE);
        } else {
            total.setVisibility(View.VISIBLE);
        }

        if (upEsyHorFlag) {
            int tempUpWidth = (int) viewWidth - mDownWidth - mTotalWidth;
            up.setWidth(tempUpWidth, LayoutParams.MATCH_PARENT);
            down.setWidth(mDownWidth, LayoutParams.MATCH_PARENT);
            total.setWidth(mTotalWidth, LayoutParams.MATCH_PARENT);
        } else if (downEsyHorFlag) {
            int tempDownWidth = (int) viewWidth - mUpWidth - mTotalWidth;
            down.setWidth(tempDownWidth, LayoutParams.MATCH_PARENT);
            up.setWidth(mUpWidth, LayoutParams.MATCH_PARENT);
            total.setWidth(mTotalWidth, LayoutParams.MATCH_PARENT);
        } else if (totalEsyHorFlag) {
            int tempTotalWidth = (int) viewWidth - mUpWidth - mDownWidth;
            total.setWidth(tempTotalWidth, LayoutParams.MATCH_PARENT);
            up.setWidth(mUpWidth, LayoutParams.MATCH_PARENT);
            down.setWidth(mDownWidth, LayoutParams.MATCH_PARENT);
        }

        // Only the down segment gets a fixed grey background here. Up and total keep whatever
        // background they already had, and all three get white text.
        down.setBackgroundColor(Color.rgb(214, 222, 228));
        down.setTextColor(Color.WHITE);
        up.setTextColor(Color.WHITE);
        total.setTextColor(Color.WHITE);
        up.setText(tUp + "");
        down.setText(tDown + "");
        total.setText(tTotal + "");
    }

    /**
     * Runs only when MainHelper reports "N" and the user has never stored an upDownColor. It then
     * resets the widget colour to RED_UP and broadcasts a refresh to the 2x1, 4x1, 4x2 and 4x3
     * widgets. Failures are printed and not rethrown.
     */
    private static void resetWidgetUpDownColor() {

        try {
            // The check for a stored upDownColor key means any saved user choice is left
            // untouched, even one equal to RED_UP.
            if ("N".equals(MainHelper.getIsRestricted())) {
                if (SettingHelper.setupPref == null)
                    SettingHelper.setupPref = AppUtils.context.getSharedPreferences("prefSetting", Context.MODE_PRIVATE);
                if (!SettingHelper.setupPref.contains("upDownColor")) {
                    SettingHelper.upDownColor4Widget = SettingLibHelper.RED_UP;

                    // One broadcast action per widget size: 2x1, 4x1, 4x2 and 4x3.
                    Intent intent = new Intent();
                    intent.setAction("com.talrotia.library.android.widget.click.refresh.2x1");
                    AppUtils.context.sendBroadcast(intent);

                    Intent intent41 = new Intent();
                    intent41.setAction("com.talrotia.library.android.widget.click.refresh.4x1");
                    AppUtils.context.sendBroadcast(intent41);

                    Intent intent42 = new Intent();
                    intent42.setAction("com.talrotia.library.android.widget.click.refresh.4x2");
                    AppUtils.context.sendBroadcast(intent42);

                    Intent intent43 = new Intent();
                    intent43.setAction("com.talrotia.library.android.widget.click.refresh.4x3");
                    AppUtils.context.sendBroadcast(intent43);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * All six ids must exist inside v; a missing one causes a NullPointerException at its
     * setTextColor call.
     */
    public static void initHeaderTitle(View v) {
        TypedArray a = AppUtils.mainActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_unsorted_field_header_txt});
        int txtColor = a.getColor(0, Color.WHITE);
        a.recycle();
        TitleArrowTextView name = (TitleArrowTextView) v.findViewById(R.id.name);
        TitleArrowTextView code = (TitleArrowTextView) v.findViewById(R.id.code);
        final TitleArrowTextView change = (TitleArrowTextView) v.findViewById(R.id.change);
        TitleArrowTextView changePer = (TitleArrowTextView) v.findViewById(R.id.changePer);
        TitleArrowTextView lastp = (TitleArrowTextView) v.findViewById(R.id.nominal);
        TitleArrowTextView highlo = (TitleArrowTextView) v.findViewById(R.id.high_low);
        name.setTextColor(txtColor);
        code.setTextColor(txtColor);
        change.setTextColor(txtColor);
        changePer.setTextColor(txtColor);
        lastp.setTextColor(txtColor);
        highlo.setTextColor(txtColor);

    }

    /**
     * Configure Google Analytics tracker
     */
    public static void initializeGa() {
        // The body runs only while analytics is still null. Hits are batched and dispatched every
        // 30 seconds, advertising id collection is on, and dry run is off, so hits are actually
        // sent.
        if (analytics == null) {
            // Obtain the shared Tracker instance.
            analytics = GoogleAnalytics.getInstance(AppUtils.context);
            analytics.setLocalDispatchPeriod(30);
            tracker = analytics.newTracker(gaPropertyId);
            tracker.enableAdvertisingIdCollection(true);

            // Screen views are sent manually through setGAscreen
            tracker.enableAutoActivityTracking(false);
            // Configure log level
            analytics.getLogger().setLogLevel(app.log.Logger.LogLevel.VERBOSE);
            analytics.setDryRun(false);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppUtils.context);
            // Changing the boolean trackingPreference in the default preferences switches the
            // app-wide Analytics opt-out, and a missing value means opted in. Only changes made
            // after registration fire the listener; a value already stored is not applied here.
            prefs.registerOnSharedPreferenceChangeListener(trackingPrefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                                                               @Override
                                                               public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                                                                   if (key.equals("trackingPreference")) {
                                                                       GoogleAnalytics.getInstance(AppUtils.context).setAppOptOut(sharedPreferences.getBoolean(key, false));
                                                                   }
                                                               }
                                                           }
            );
        }
    }

    public static void jumpToMenuFromNotification() {
        // A ChartActivity on top is finished first. The login/logout pop is then closed, unless a
        // message or loading dialog is showing or the pending target requires login.
        if (TextUtils.isEmpty(AppUtils.pendingUrl)) {
            return;
        }
        if (AppUtils.mainActivity instanceof ChartActivity) {
            AppUtils.mainActivity.finish();
        }
        if (AppUtils.windowHandler != null && (msgDialog == null || !msgDialog.isShowing())
                && (loadingDialog == null || !loadingDialog.isShowing())
                && !AePushUtil.isCurrentTargetRequireLogin()) {
            AppUtils.windowHandler.dismissLoginOrLogoutPop();
        }
        if (!TextUtils.isEmpty(AppUtils.pendingUrl)) {
            // The AE code is handed to AePushUtil; this branch clears the code itself and returns.
            if ("AE".equals(AppUtils.pendingUrl)) {
                AePushUtil.handleAePush();
                AppUtils.pendingUrl = null;
                return;
            } else if ("001".equals(AppUtils.pendingUrl)) {
                // 001 opens the HK index screen (CommonActivity type 6) unless the main fragment
                // already shows a news list or market index child.
                if (AppUtils.mainFragment != null) {
                    if (!(AppUtils.mainFragment.childFM instanceof NewsListFragment) && !(AppUtils.mainFragment.childFM instanceof MarketIndexFragment)) {
                        pendingTitle = AuxiliaryUtil.getString(R.string.com_talrotia_market_hk_index);
                        startCommonAct(6);
                    }
                }else{
                    pendingTitle = AuxiliaryUtil.getString(R.string.com_talrotia_market_hk_index);
                    startCommonAct(6);
                }
            } else if ("002".equals(AppUtils.pendingUrl)) {
                // 002 clears background activities through MyActivityManager, closes the more pop
                // and switches the main menu to IPO.
                MyActivityManager.getInstance().clearBackgroundActivity(AppUtils.secActivity);
                AppUtils.getMenuChangedCallback().operateMorePop("dismiss");
                AppUtils.getMenuChangedCallback().changeMainMenu(ModuleManager.IPO);
            } else if ("101".equals(AppUtils.pendingUrl)) {
                // Without a session, 101 sets pendingLoginJump and target 9992 and opens the login
                // dialog. With a session, the RT and DL quote types, and SS without a registration
                // id, return at once, which also skips the pendingUrl reset at the end. Otherwise
                // the unread price count is zeroed in memory and in GCM_PRICE_NUM. The alert
                // screen then opens, or changeMenu(0) is called if it is already the main
                // fragment.
                if (!AppUtils.isDynamicSession) {
                    pendingLoginJump = true;
                    notificationTargetId = 9992;
                    LoginDialogHelper.show(AuxiliaryUtil.getCurActivity());
                } else {
                    if ((ConfigurationUtils.isHkQuoteTypeSs() && TextUtils.isEmpty(NotificationUtils.registrationId)) ||
                            (ConfigurationUtils.isHkQuoteTypeRT() || ConfigurationUtils.isHkQuoteTypeDL())) {
                        return;
                    }
                    NotificationUtils.priceNum = 0;
                    SettingHelper.getSetupPref().edit().putInt("GCM_PRICE_NUM", NotificationUtils.priceNum).apply();
                    if (AppUtils.mainFragment != null) {
                        if (!(AppUtils.mainFragment instanceof AlertMainFragment)) {
                            startCommonAct(9992);
                        } else {
                            AppUtils.mainFragment.changeMenu(0);
                        }
                    }
                }
            } else if ("105".equals(AppUtils.pendingUrl) || "205".equals(AppUtils.pendingUrl)
                    || "109".equals(AppUtils.pendingUrl) || "104".equals(AppUtils.pendingUrl) || "103".equals(AppUtils.pendingUrl)) {
                // 105, 205 and 109 open one news item, built from the pushNews fields in AppUtils,
                // as a one-item list at index 0 without ads. 103 and 104 switch to child 1 of the
                // market calendar module.
                if ("105".equals(AppUtils.pendingUrl) || "205".equals(AppUtils.pendingUrl)||
                        "109".equals(AppUtils.pendingUrl)) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("headline", AppUtils.pushNewsTitle);
                    map.put("refid", AppUtils.pushNewsRefId);
                    map.put("language", AppUtils.pushNewsLang);
                    ArrayList<HashMap<String, Object>> arrayList = new ArrayList<>();
                    arrayList.add((HashMap) map);
                    startNewsContentAct(6, arrayList, 0, false);
                } else {
                    ModuleManager.changeMainMenuByChild(ModuleManager.MARKET_CALENDAR, 1);
                }
            } else if ("X".equals(AppUtils.pendingUrl) || "Q".equals(AppUtils.pendingUrl) || "PF".equals(AppUtils.pendingUrl) || "FF".equals(AppUtils.pendingUrl)) {
                // X, Q, PF and FF all lead to trade row 2. This happens directly when
                // TradeHomeFragment is already the main fragment, or else through lastRowIndex and
                // a main menu change. Without a session only the login dialog opens.
                if (AppUtils.isDynamicSession) {
                    if (AppUtils.mainFragment != null && AppUtils.mainFragment instanceof TradeHomeFragment) {
                        AppUtils.mainFragment.changeMenu(2);
                    } else {
                        AppUtils.lastRowIndex = 2;
                        MyActivityManager.getInstance().clearBackgroundActivity(AppUtils.secActivity);
                        AppUtils.getMenuChangedCallback().operateMorePop("dismiss");
                        AppUtils.getMenuChangedCallback().changeMainMenu(ModuleManager.TRADE);
                    }
                } else {
                    LoginDialogHelper.show(AuxiliaryUtil.getCurActivity());
                }
            }
            // Codes matched by no branch are simply cleared here.
            AppUtils.pendingUrl = null;
        }
    }

    public static void onMainActivityDestroy() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (msgDialog != null && msgDialog.isShowing()) {
            msgDialog.dismiss();
        }
    }

    public static String onMainActivityResult(int requestCode, int resultCode, Intent data, boolean isBright) {
        // Handles only the speech result for request 1234, and only while SearchLauncher.active,
        // which is then cleared; any other result returns null. Spaces are removed from the first
        // match, and with isBright that text is returned as is.
        if (requestCode == 1234 && resultCode == Activity.RESULT_OK
                && SearchLauncher.active) {
            SearchLauncher.active = false;
            String result = "";

            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String toBeProcessedStr = matches.get(0);
            toBeProcessedStr = toBeProcessedStr.replaceAll("[ ]", "");
            if (isBright)
                return toBeProcessedStr;

            // A whole number of up to five digits is returned without leading zeros: spoken 0 0 7
            // 0 0 becomes 00700, then 700. Anything else, including 123456, is looked up as a
            // keyword, then in the HK and CN search files. An unmatched phrase shows a toast and
            // returns an empty string.
            try {
                toBeProcessedStr = "" + Integer.parseInt(toBeProcessedStr);
                if (toBeProcessedStr.length() > 5)
                    throw new Exception();

            } catch (Exception ex) {
                if (toBeProcessedStr == null || toBeProcessedStr.equals("")) {
                    return result;
                }

                String compId = AppUtils.getSearchKeywordFile(toBeProcessedStr);
                if (compId == null || compId.equals("")) {
                    compId = AppUtils.getSearchFile_HK(toBeProcessedStr);
                }
                if (compId == null || compId.equals("")) {
                    compId = AppUtils.getSearchFile_CN(toBeProcessedStr);
                }
                if (compId == null || compId.equals("")) {
                    new TalrotiaCustomToast(AppUtils.context).setText(AppUtils.getString(R.string.com_talrotia_recognition_cannotRecoding)).setDuration(Toast.LENGTH_LONG).show();
                    return result;
                }
                toBeProcessedStr = compId;
            }
            result = toBeProcessedStr;
            return result;
        }
        return null;
    }

    public static void setCurrentActivity(FragmentActivity activity) {
        // The dark theme is applied whatever SettingHelper.bgColor holds, and then the activity
        // becomes the one every theme lookup here reads. A theme set this way only affects views
        // inflated afterwards, so call this before setContentView.
        activity.setTheme(R.style.Theme_Dark);
        AppUtils.mainActivity = activity;
    }

    public static void setGAevent(final String category, final String action) {
        // Analytics mode 1 suppresses every event. Otherwise getTracker creates the tracker if
        // needed and a category/action event is sent.
        if (ConfigurationUtils.getCurrentAnalyticsMode() == 1) {
            return;
        }
        if (getTracker() != null){
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action).build());
        }
    }
    /**
     * Screens viewed in a dynamic session get the AF_ prefix. The screen name is cleared after
     * sending because tracker fields persist and would otherwise be attached to later event hits.
     */
    public static void setGAscreen(final String screenName) {
        if (ConfigurationUtils.getCurrentAnalyticsMode() == 1) {
            return;
        }
        if (getTracker() != null){
            String screen = screenName;
            if (AppUtils.isDynamicSession) {
                screen = "AF_" + screenName;
            }
            tracker.setScreenName(screen);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
            tracker.setScreenName(null);
        }
    }

    /**
     * Only WHITE and DARK change anything; any other bgColor, such as RED, leaves the theme,
     * window background and status bar as they were. The status bar flag is true only for the
     * light classic theme.
     */
    public static void setTheme(Activity a, boolean isSetBackground) {
        if (SettingHelper.bgColor == SettingHelper.WHITE) {
            a.setTheme(R.style.Theme_Classic);
            if (isSetBackground)
                a.getWindow().setBackgroundDrawableResource(R.color.com_talrotia_classic_app_bg);
            StatusBarUtil.setStaustBarTheme(a, true);
        } else if (SettingHelper.bgColor == SettingHelper.DARK) {
            a.setTheme(R.style.Theme_Dark);
            if (isSetBackground)
                a.getWindow().setBackgroundDrawableResource(R.color.com_talrotia_dark_app_bg);
            StatusBarUtil.setStaustBarTheme(a, false);
        }
    }

    /**
     * v must contain a LinearLayout with the id field_ll.
     */
    public static void setTitleSortBG(View v) {
        TypedArray a = AppUtils.mainActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_reit_field_header_bg});
        int field_bg = a.getColor(0, Color.WHITE);
        a.recycle();
        LinearLayout field_ll = (LinearLayout) v.findViewById(R.id.field_ll);
        field_ll.setBackgroundColor(field_bg);
    }

    /**
     * Language SC maps to "sc", ENG to "en", and anything else to "tc".
     */
    public static void setWelcomeGA() {
        // The starting en is always overwritten by one of the three branches.
        String lan = "en";
        if (SettingLibHelper.checkLan(SettingLibHelper.SC)) {
            lan = "sc";
        } else if (SettingLibHelper.checkLan(SettingLibHelper.ENG)) {
            lan = "en";
        } else {
            lan = "tc";
        }
        setGAevent("Launcher", "Welcome_" + lan);
    }

    public static void showCollectedToast(boolean isFavourite) {
        // true shows the bookmarked icon with the success text, and false the plain icon with the
        // removal text, both tinted white at 18 sp.
        TalrotiaCustomToast ect = new TalrotiaCustomToast(AppUtils.mainActivity).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        if (isFavourite) {
            ect.setText(AppUtils.getString(R.string.com_talrotia_collect_success)).setTint(Color.WHITE).setDrawable(AppUtils.getDrawable(R.drawable.com_talrotia_news_shortcut_bookmarked));
        } else {
            ect.setText(AppUtils.getString(R.string.com_talrotia_uncollect_success)).setTint(Color.WHITE).setDrawable(AppUtils.getDrawable(R.drawable.com_talrotia_news_shortcut_bookmark));
        }
        ect.show();
    }

    public static void showErrorMsg(String msg) {
        // The dialog is created once and stays tied to the activity that was current then. After
        // AppUtils.mainActivity changes, call setMsgDialog to bind a new one.
        if (msgDialog == null) {
            setMsgDialog();
        }
        msgDialog.showMsg(msg);
    }

    public static void showLoadingDialog() {
        // A new dialog showing the logging-in text is built on every call and only the latest is
        // kept, so dismiss one with dismissLoadingDialog before showing the next.
        loadingDialog = new TradeMsgDialog(AppUtils.mainActivity, TradeMsgDialog.LOADING);
        loadingDialog.Loading(AuxiliaryUtil.getString(R.string.com_talrotia_logining));
    }

    public static void showMessage(String msg) {
        new TalrotiaCustomToast(AppUtils.mainActivity).setText(msg).show();
    }

    public static void showPopMessage(View refView, String report) {
        // Each call builds a new white 12-unit TextView for the shared popup. A call while the
        // popup is open only closes it, so repeated taps toggle it. The popup is 140 scaled units
        // wide, with its right edge aligned to refView's: a 100 px view and a 280 px popup give an
        // x offset of -180, 5 px below.
        TextView tv = new TextView(AuxiliaryUtil.getCurActivity());
        int popwidth = (int) (140 * AppUtils.getResize() * AppUtils.density);
        int padding = (int) (5 * AppUtils.getResize() * AppUtils.density);
        AuxiliaryUtil.setTextSize(tv, 12);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setTextColor(Color.WHITE);
        tv.setPadding(padding, padding, padding, padding);

        if (popMessageWindow == null) {
            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadius(5 * AppUtils.getResize() * AppUtils.density);
            gd.setColor(Color.parseColor("#515661"));
            popMessageWindow = new PopupWindow();
            popMessageWindow.setWidth(popwidth);
            popMessageWindow.setHeight(LayoutParams.WRAP_CONTENT);
            popMessageWindow.setBackgroundDrawable(gd);
            popMessageWindow.setFocusable(true);
        }
        tv.setText(report);
        popMessageWindow.setContentView(tv);
        if (popMessageWindow.isShowing()) {
            popMessageWindow.dismiss();
        } else {
            popMessageWindow.showAsDropDown(refView, (refView.getWidth() - popwidth), 5);
        }
    }

    public static void startAniFIFO(View v) {
        // Animates the view background from the flash-start to the flash-end colour over 300 ms,
        // then back once in reverse, 600 ms in all. ArgbEvaluator blends each channel separately
        // instead of stepping through raw integer values.
        TypedArray a = AppUtils.mainActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_nominal_flash_start,
                R.attr.com_talrotia_nominal_flash_end});
        int flash_start = a.getColor(0, Color.WHITE);
        int flash_finish = a.getColor(1, Color.WHITE);
        a.recycle();

        ValueAnimator colorAnim = ObjectAnimator.ofInt(v, "backgroundColor", flash_start, flash_finish);
        colorAnim.setEvaluator(new ArgbEvaluator());
        colorAnim.setDuration(300);
        colorAnim.setRepeatCount(1);
        colorAnim.setRepeatMode(ValueAnimator.REVERSE);
        colorAnim.start();
    }

    /**
     * Request code 10086, so the result returns to AppUtils.mainActivity.
     */
    public static void startCommonAct(int activityType) {
        Intent intent = new Intent(AppUtils.mainActivity, CommonActivity.class);
        intent.putExtra("activity_type", activityType);
        AppUtils.mainActivity.startActivityForResult(intent, 10086);
    }

    public static void startNewsContentAct(int newsType, ArrayList<HashMap<String, Object>> list, int selectedIndex, boolean hasAd) {
        // The list is copied, so adding or removing items in the caller's list afterwards does not
        // change newsListData.
        Bundle bundle = new Bundle();
        bundle.putInt("news_type", newsType);
        bundle.putInt("news_pos", selectedIndex);
        bundle.putBoolean("new_has_ad", hasAd);
        newsListData = new ArrayList<>(list);
        newsBundle = bundle;
        startCommonAct(0);
    }

    public static void startWarantCbbc(String token, Bundle bundle,
                                       int activityCode) {
        // The bundle's extras are merged after activity_type, so a bundle key named activity_type
        // would replace activityCode. The result also comes back under request code 10086.
        Intent intent = new Intent(AppUtils.mainActivity, CommonActivity.class);
        intent.putExtra("activity_type", activityCode);
        intent.putExtras(bundle);
        AppUtils.mainActivity.startActivityForResult(intent, 10086);
    }

    public static void checkLabels(View reminder, View exDiv, View status, View vcm, View extra) {
        // A visible reminder hides every other label. Otherwise a visible VCM hides exDiv, status
        // and extra. Without either of them, extra is hidden only when exDiv and status are also
        // visible, so those three visible leave exDiv and status. Null views count as not visible.
        boolean flag_0 = false, flag_1 = false, flag_2 = false, flag_3 = false, flag_4 = false;
        if (reminder != null && reminder.getVisibility() == View.VISIBLE) {
            flag_0 = true;
        }
        if (exDiv != null && exDiv.getVisibility() == View.VISIBLE) {
            flag_1 = true;
        }
        if (status != null && status.getVisibility() == View.VISIBLE) {
            flag_2 = true;
        }
        if (vcm != null && vcm.getVisibility() == View.VISIBLE) {
            flag_3 = true;
        }
        if (extra != null && extra.getVisibility() == View.VISIBLE) {
            flag_4 = true;
        }
        if (flag_0) {
            // reminder shown: hide all other labels
            if (flag_1) {
                exDiv.setVisibility(View.GONE);
            }
            if (flag_2) {
                status.setVisibility(View.GONE);
            }
            if (flag_3) {
                vcm.setVisibility(View.GONE);
            }
            if (flag_4) {
                extra.setVisibility(View.GONE);
            }
        } else if (flag_3) {
            // vcm shown: hide exDiv, status and extra
            if (flag_1) {
                exDiv.setVisibility(View.GONE);
            }
            if (flag_2) {
                status.setVisibility(View.GONE);
            }
            if (flag_4) {
                extra.setVisibility(View.GONE);
            }
        } else if (flag_1 && flag_2 && flag_4) {
            extra.setVisibility(View.GONE);
        }
    }

    public static void showMessage(final String msg, boolean isRequestFromSubThread) {
        // Pass true from a background thread. The toast is then posted to the main looper, so this
        // returns before it appears.
        if (isRequestFromSubThread) {
            Handler mainHandler = new Handler(AppUtils.context.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    showMessage(msg);
                }
            };
            mainHandler.post(myRunnable);
        } else {
            showMessage(msg);
        }
    }

    public static void showMessage(int id, boolean isRequestFromSubThread) {
        // The string resource is resolved on the calling thread, before any hand-off to the main
        // looper.
        String msg = AppUtils.getString(id);
        showMessage(msg, isRequestFromSubThread);
    }

    /**
     * The third and fourth strings become the 52-week high and low, and the fifth and sixth the
     * one-month high and low. dayHigh and dayLow are taken through toString() as the day high and
     * low, and null leaves them empty.
     */
    public static void checkMth52HighLow(Object dayHigh, Object dayLow, String wkHigh52, String wkLow52, String mthHigh, String mthLow, LinearLayout ll) {
        QuoteData mStockData = new QuoteData();
        if (dayHigh != null) {
            mStockData.setHigh(dayHigh.toString());
        }
        if (dayLow != null) {
            mStockData.setLow(dayLow.toString());
        }
        mStockData.setWkHigh52(wkHigh52);
        mStockData.setWkLow52(wkLow52);
        mStockData.setMthHigh(mthHigh);
        mStockData.setMthLow(mthLow);
        // isRelative is false, so both badges can appear; the visible count returned is discarded.
        checkMth52HighLow(mStockData, ll, false);
    }


    static void applyRestrictionFlags() {
        // Both region lookups call this after setting the field flags; all it does is reset the
        // widget colour.
        resetWidgetUpDownColor();
    }

    /*
     *  Fallback: check restriction by IP when the region lookup fails
     */
    static void fallbackRestrictionCheck() {
        checkRestrictionByIp();
    }

    /*
     * Check restriction by the device's public IP
     */
    private static void checkRestrictionByIp() {
        // Reads the pro field of the response. A non-empty name outside Hong Kong, Macau and
        // Taiwan sets fieldPrefix and fieldSuffix to N. Anything else, including an empty name,
        // clears the prefix and sets the suffix to Y. Unlike getRegionForNewsFilter, no country is
        // checked here.
        RequestApi.requestisRestrictedWhosIp(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String pro = json.getString("pro");
                    if (!TextUtils.isEmpty(pro) && !isHkTwRegion(pro)) {
                        AppUtils.fieldPrefix = "N";
                        AppUtils.fieldSuffix = "N";
                    } else {
                        AppUtils.fieldPrefix = "";
                        AppUtils.fieldSuffix = "Y";
                    }
                    applyRestrictionFlags();
                } catch (Exception e) {
                    // A bad response or a request error only clears fieldPrefix. fieldSuffix keeps
                    // its earlier value, and applyRestrictionFlags is not called.
                    e.printStackTrace();
                    AppUtils.fieldPrefix = "";
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.fieldPrefix = "";
            }
        });
    }

    public static RefreshContentFragment getRefreshSelectedFragment() {
        return selectedRefreshFragment;
    }

    /**
     * Country/Region lookup for the news filter restriction;
     * falls back to {@link #fallbackRestrictionCheck()} on failure.
     */
    public static void getRegionForNewsFilter() {
        // Restricted means data.country names China in either spelling and data.region is
        // non-empty and not Hong Kong, Macau or Taiwan. For example, China with a Hong Kong region
        // is not restricted. A missing data, country or region key makes org.json throw, which,
        // like a network error, falls back to the IP check.
        RequestApi.requestisRestrictedTaobaoIp(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject json = jsonObject.getJSONObject("data");
                    String country = json.getString("country");
                    String region = json.getString("region");
                    if (isChineseRegion(country) && !TextUtils.isEmpty(region) && !isHkTwRegion(region)) {
                        AppUtils.fieldPrefix = "N";
                        AppUtils.fieldSuffix = "N";
                    } else {
                        AppUtils.fieldPrefix = "";
                        AppUtils.fieldSuffix = "Y";
                    }
                    applyRestrictionFlags();
                } catch (Exception e) {
                    fallbackRestrictionCheck();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                fallbackRestrictionCheck();
            }

        });
    }

    public static boolean isDark() {
        return SettingHelper.bgColor == SettingHelper.DARK;
    }

    public static Response.ErrorListener newRequestErrorListener(boolean isBackground) {
        return new AppUtils.RefreshErrorListener(isBackground);
    }

    public static void setGAPropertyId(String gapropertyTV) {
        // Has no effect on a tracker that already exists; call it before the first Analytics hit.
        gaPropertyId = gapropertyTV;
    }

    public static void setMsgDialog() {
        // Binds a new message dialog to the current AppUtils.mainActivity; showErrorMsg calls this
        // only when none exists yet.
        msgDialog = new TradeMsgDialog(AppUtils.mainActivity, TradeMsgDialog.NOLY_CONFIRM_BTN);
    }

    public static void setRefreshSelectedFragment(RefreshContentFragment fragm) {
        selectedRefreshFragment = fragm;
    }

    /**
     * An alias for setRefreshSelectedFragment with the same effect.
     */
    public static void setSelectedRefresh(RefreshContentFragment fragm) {
        setRefreshSelectedFragment(fragm);
    }
}
