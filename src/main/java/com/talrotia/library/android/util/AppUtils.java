/*
 * Holds app-wide mutable state in static fields and offers helpers that read it. The state
 * includes the main activity, context, resources, search and quote codes, tokens, screen metrics
 * and lazily opened SharedPreferences. Resource lookups (getString, getColor, getDrawable,
 * getArray) retry once through context.getResources() when the cached resources field is null, so
 * context must be set before any of them runs. Formatting helpers turn raw quote values into
 * display strings, and getTradingTime builds, caches and patches a market-to-product table of
 * TradingHours. The search-file loaders fill parallel code, name and alias lists that the
 * getSearch* lookups read by matching index. Fragment helpers swap fragments with
 * commitAllowingStateLoss and can overwrite private Fragment fields by reflection; of all the
 * methods, only reformToRealFieldID is synchronized.
 */
package com.talrotia.library.android.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.log.StatusBarUtil;

import com.talrotia.library.android.interfaces.AppStatus;
import com.talrotia.library.android.interfaces.MenuChangeCallBack;
import com.talrotia.library.android.interfaces.RetryInterface;
import com.talrotia.library.android.interfaces.TradeAPIInterface;
import com.talrotia.library.android.interfaces.WindowHandleInterface;
import com.talrotia.library.android.mq.chart.ChartActivity;
import com.talrotia.library.android.request.ChartCommand;
import com.talrotia.library.component.LibTransTextView;
import com.talrotia.library.external.BaseLibFragment;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonElement;

import app.res.AttrRes;
import app.res.StringIds;
import app.res.StringRes;
import app.res.ViewIds;

import app.market.data.PricePercent;
import app.market.data.TransRecord;
import app.marketdata.MarketDataStore;
import app.marketdata.TradingHours;
import app.trade.format.Formatter;
import app.chart.indicator.ChartDataHelper;

import field.FieldMapper;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// **************************************
// AppUtils
// **************************************
public class AppUtils {

    /**
     * Rewrites newsPostParams in place: every "&"-separated segment containing "type=RELATEDSTOCK"
     * becomes exactly "type=RELATEDSTOCK" plus lan, and the segments are rejoined, each followed
     * by "&". Example: "a=1&type=RELATEDSTOCKEN" with lan "SC" becomes "a=1&type=RELATEDSTOCKSC&".
     * Calling it again does not pile up separators, because String.split drops the trailing empty
     * piece left by the last "&".
     */
    public static void FilterNewsPostString(String lan) {
        String origin = newsPostParams;
        String[] split = origin.split("&");
        for (int i = 0; i < split.length; i++) {
            if (split[i].contains("type=RELATEDSTOCK")) {
                split[i] = "type=RELATEDSTOCK" + lan;
            }
        }
        String resultStr = "";
        for (int i = 0; i < split.length; i++) {
            resultStr = resultStr + split[i] + "&";
        }
        origin = resultStr;
        newsPostParams = origin;
    }

    /**
     * A null view is ignored. The colour is applied first, and then the text is blanked before the
     * label for the string resource fieldStrInt is set through getString.
     */
    public static void changeSpecifiedFieldColor(LibTransTextView view, int fieldStrInt, int color) {
        if (view != null) {
            view.setTextColor(color);
            view.setText("");
            view.setText(AppUtils.getString(fieldStrInt));
        }
    }

    // 0: HK, 1: SH, 2: SZ, 3: US, -1: not recognized
    public static int checkCodevalid(String codeStr) {
        // The checks run in a fixed order, and the first match wins: A-share, then SZ, then US (or
        // a literal "US." prefix), and only then the HK lookup. The HK lookup strips leading zeros
        // that are followed by a digit, so "00700" is looked up as "700", while "000" keeps one
        // zero and becomes "0". Any code that none of these accept returns -1.
        int secType = -1;
        if (MarketDataStore.isAShareCode(codeStr)) {
            secType = 1;
        } else if (MarketDataStore.isSZShareCode(codeStr)) {
            secType = 2;
        } else if (MarketDataStore.isUSCode(codeStr) || codeStr.startsWith("US.")) {
            secType = 3;
        } else if (MarketDataStore.getSecType(codeStr.replaceFirst("^0+(?=\\d)", "")) != -1) {
            secType = 0;
        }
        return secType;
    }

    public static void clearFutureMap() {
        // Emptying the cache makes the next getFutureMap call reload it from MarketDataStore.
        if (futureMap != null)
            futureMap.clear();
    }

    public static <T, R> List<R> collectionMap(Collection<T> collection, AppUtils.Transformer<T, R> transformer) {
        // Applies transformer to each element in the collection's iteration order and collects the
        // results into a new ArrayList; the input collection is left as it is.
        List<R> result = new ArrayList<R>();
        for (T item : collection) {
            result.add(transformer.apply(item));
        }
        return result;
    }

    // split str by symbol into a list<string>
    public static List<String> convertStringToList(String str, String symbol) {
        // symbol is a regular expression for String.split, so "." or "|" must be escaped. A null
        // or empty str gives an empty list, and trailing empty pieces are dropped, so "a,b,,"
        // gives [a, b].
        List<String> itemList = new ArrayList<> ();
        if(!TextUtils.isEmpty(str)) {
            String[] splitStr = str.split(symbol);
            for (String string : splitStr) {
                itemList.add(string);
            }
        }
        return itemList;
    }

    // transfer list<string> to string with  ","
    public static String convertToString(List<String> itemList) {
        // Joins the items with "," and then drops the final comma, so [a, b] gives "a,b" and an
        // empty list gives "". Empty items still add their separator, so ["", ""] gives ",".
        String objString = "";
        for (String string : itemList) {
            objString += string + ",";
        }
        if (!TextUtils.isEmpty(objString) && objString.endsWith(",")) {
            objString = objString.substring(0, objString.length() - 1);
        }
        return objString;
    }


    /**
     * Parses a line-based quote response starting at index 2. Index 2 is stored as "time". The
     * lines after it, up to the first "*****" marker, are queued for background processing. Lines
     * between the first and second markers are ignored, and so is the line right after the second
     * marker. The next line is a comma-separated header, and every later line is a CSV row whose
     * values are put into rs under the matching header. Example: [a, b, t, x, y, *****, m, *****,
     * s, "F1,F2", "1,2"] gives {time=t, F1=1, F2=2} and queues "1,1,1", x, y.
     */
    public static HashMap<String, Object> formatQuoteAPI(List<String> valList) {
        HashMap<String, Object> rs = new HashMap<String, Object> ();
        Vector<String> vector = new Vector<String> ();
        vector.add("1,1,1");
        String[] colToFID = null;
        int idx1 = -1;
        int idx2 = -1;
        // Indices 0 and 1 are never read. A marker line sets idx1 the first time it is seen and
        // idx2 every time after that, so the header is always located relative to the last marker.
        for (int i = 2; valList.size() > i; i++) {
            String str = valList.get(i);
            if ("*****".equals(str)) {
                if (idx1 == -1)
                    idx1 = i;
                else
                    idx2 = i;
            }
            if (i == 2) {
                rs.put("time", str);
            } else if (idx1 == -1 && i > 2) {
                vector.add(str);
            } else if (idx2 != -1) {
                if (i == idx2 + 2) {
                    colToFID = str.split(",");
                } else if (i > idx2 + 2) {
                    // A row with more values than the header has names overruns colToFID inside
                    // the try; the exception is caught, and the pairs already put for that row
                    // remain in rs. Later rows overwrite keys from earlier rows.
                    try {
                        String[] value = StringUtil.buildCsvArray(str);
                        for (int j = 0; j < value.length; j++) {
                            rs.put(colToFID[j], value[j]);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The sender is initialised on the calling thread before the lines are handed to
        // threadPool, so the returned map can come back before processData has finished.
        Bmp108Manager.initBmpBrokerNameSender();
        final Vector<String> dataLines = vector;
        threadPool.execute(new Runnable() {
            public void run() {
                Bmp108Manager.getBmpProcess().processData(dataLines);
            }
        });
        return rs;
    }

    /**
     * Converts "dd/MM/yyyy HH:mm" text into "yyyy-MM-dd HH:mm" using the two shared formatters.
     * Empty input gives "", and text that fails to parse is returned unchanged.
     */
    public static String formatTime(String time) {
        if (StringUtil.isEmpty(time)) {
            return "";
        }
        try {
            Date date = dateFormatSlash.parse(time);
            return dateFormatDash.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return time;
        }
    }

    /**
     * rule: 1) value < 100, fix to 3 dec when it has fewer than 3 dec
     * 2) value >= 100k, fix to 0 dec 3) value >= 100 && value < 100k, fix to 3 dec
     */
    public static String formatUsPrice(Object value) {
        // The value goes through BigDecimal.toPlainString, so an exponent form such as "1E+2"
        // becomes "100"; text that is not a number is returned as value.toString(). Below 100, a
        // whole number such as "42" is returned unchanged. Values with up to three decimals, such
        // as "12.5", are rounded to three places. With more decimals, "1.234500" is cut to
        // "1.2345", but "1.23400" is returned unchanged because only zeros follow the third
        // decimal.
        String str = "";
        if (value != null) {
            try {
                str = new BigDecimal(value.toString()).toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
                return value.toString();
            }
            double d = StringUtil.parseDouble(str);
            if (d < 100) {
                int index = str.indexOf(".");
                if (index > 0 && (str.length() - index) < 4) { // fewer than 3 dec
                    str = StringUtil.formatRoundNumber(str, 3);
                } else if (index > 0) {
                    // more dec: drop trailing zeros, unless only zeros follow the third dec
                    for (int len = str.length(); len > index + 4; len--) {
                        if (str.charAt(len - 1) != '0') {
                            return str.substring(0, len);
                        }
                    }
                    return str;
                }
            } else {
                // From 100 up to 99999.x the value is rounded to three decimals; from 100000 up it
                // is rounded to none.
                if (d >= 100000) {
                    str = StringUtil.formatRoundNumber(str, 0);
                } else {
                    str = StringUtil.formatRoundNumber(str, 3);
                }
            }
        }
        return str;
    }

    public static String formatUsPriceD(Object value) {
        // Unlike formatUsPrice, the BigDecimal parse here is outside any try, so a non-numeric
        // value throws NumberFormatException. A null value gives "". Otherwise there is a single
        // threshold: below 100000 the value gets three decimals, and from 100000 up it gets none.
        String str = value != null ? new BigDecimal(value.toString()).toPlainString() : "";
        if (value != null)
            if (StringUtil.parseDouble(str) < 100000)
                return StringUtil.formatRoundNumber(str, 3);
            else
                return StringUtil.formatRoundNumber(str, 0);
        return str;
    }

    /**
     * isAdd marks a leading minus. The sign is removed so that formatUsQuotePrice grades the
     * magnitude rather than the signed value; otherwise every negative change would fall into its
     * "below 1" branch.
     */
    public static String formatUsQuoteChg(Object value) {
        String rs = "";
        if (value != null) {
            rs = value.toString();
            boolean isAdd = false;
            if (rs.startsWith("-")) {
                isAdd = true;
                rs = rs.substring(1);
            }
            // The sign is then put back: "-" for a negative input, "+" for a value above zero, and
            // nothing for zero or text that cannot be parsed, since parseDouble falls back to 0.0.
            // Example: "-0.1234" becomes "-" followed by a three-decimal rounding of 0.1234, and
            // "2.5" becomes "+" followed by a two-decimal rounding.
            rs = (isAdd ? "-" : (0 < StringUtil.parseDouble(rs, 0.0) ? "+" : "")) + formatUsQuotePrice(rs);
        }
        return rs;
    }

    /**
     * rule: 1) else fix to 2 dec 2) value < 1 fix to 3 dec
     */
    public static String formatUsQuotePrice(Object value) {
        // Exponent input is normalised through BigDecimal first, and text that is not a number is
        // returned as is. Negative values also count as below 1, so they get three decimals.
        String str = "";
        if (value != null) {
            try {
                str = new BigDecimal(value.toString()).toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
                return value.toString();
            }
            double d = StringUtil.parseDouble(str);
            if (d < 1) {
                str = StringUtil.formatRoundNumber(str, 3);
            } else {
                str = StringUtil.formatRoundNumber(str, 2);
            }
        }
        return str;
    }

    public static String get5thDay(Vector<String> vector) {
        // The result is the element at index 1 when there are two or more entries, the only
        // element when there is exactly one, and null for a null or empty vector.
        if (vector != null && vector.size() >= 2) {
            return vector.get(1);
        } else if (vector != null && vector.size() == 1) {
            return vector.get(0);
        } else {
            return null;
        }
    }

    public static String[] getArray(int i) {
        // When resources is still null, the lookup throws NullPointerException inside the try. The
        // field is then loaded from context and the call retries once, and the retry cannot
        // recurse again because resources is now set. A failed lookup with resources already set
        // returns null.
        String[] arr = null;
        try {
            arr = resources.getStringArray(i);
        } catch (Exception e) {
            if (resources == null) {
                resources = context.getResources();
                return AppUtils.getArray(i);
            }
        }
        return arr;
    }

    public static List<String> getArrayToList(String[] str) {
        // A null array gives an empty list rather than null.
        List<String> list = new ArrayList<String> ();
        if (str == null) {
            return list;
        }
        for (String s : str) {
            list.add(s);
        }
        return list;
    }

    //for 	chart parameter for pref
    public static SharedPreferences getChartParameterForPref() {
        // The private "chartParameterForPref" file is opened once and then cached, so context must
        // be set before the first call.
        if (chartPref == null)
            chartPref = context.getSharedPreferences("chartParameterForPref", Context.MODE_PRIVATE);
        return chartPref;
    }

    public static int getColor(int colorId) {
        // Color.BLACK is returned when the lookup fails while resources is already set. When
        // resources was null, the retry after reloading it runs outside any try, so a bad id then
        // throws.
        int colotInt = Color.BLACK;
        try {
            colotInt = resources.getColor(colorId);
        } catch (Exception e) {
            if (resources == null) {
                resources = context.getResources();
                colotInt = resources.getColor(colorId);
            }
        }
        return colotInt;
    }

    public static int getColorByUpDown(boolean isUp) {
        // Reads the themed up and down colours from mainActivity, so it needs an activity; a
        // missing attribute gives -1, which as an ARGB int is opaque white. With RED_UP, "up" uses
        // the price-up attribute and "down" uses the price-down attribute; GREEN_UP swaps them.
        // Any other setting returns 0.
        TypedArray typedArray = mainActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_list_price_up, AttrRes.com_talrotia_list_price_down, AttrRes.com_talrotia_list_price_unchange});
        int priceUpColor = typedArray.getColor(0, -1);
        int priceDownColor = typedArray.getColor(1, -1);
        typedArray.recycle();
        int returnColor=0;
        if (isUp) {
            switch (SettingLibHelper.upDownColor) {
                case SettingLibHelper.RED_UP:
                    returnColor = priceUpColor;
                    break;
                case SettingLibHelper.GREEN_UP:
                    returnColor = priceDownColor;
                    break;
                default:
                    break;
            }
        } else {
            switch (SettingLibHelper.upDownColor) {
                case SettingLibHelper.RED_UP:
                    returnColor = priceDownColor;
                    break;
                case SettingLibHelper.GREEN_UP:
                    returnColor = priceUpColor;
                    break;
                default:
                    break;
            }
        }
        return returnColor;
    }

    public static int getColorFromAttr(Context context, int attr) {
        // Resolves attr against the given context's theme and returns 0 when the attribute is not
        // a colour there; the TypedArray is recycled before returning.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{attr});
        int color = typedArray.getColor(0, 0);
        typedArray.recycle();
        return color;
    }

    public static String getCurrencyFromMap(Map<String, Object> map, String key) {
        // Removes every "()" from the stored text, so "HKD()" becomes "HKD". A value that is not a
        // String, or a null map, raises an exception that is caught, and the method returns "".
        String data = "";
        try {
            if (map.get(key) != null) {
                data = ((String) map.get(key)).replace("()", "");
            } else {
                data = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public static Drawable getDrawable(int i) {
        // Uses the same retry as getArray: a null resources field is reloaded from context and the
        // lookup repeats once. Any other failure prints the stack trace and returns null.
        Drawable drawable = null;
        try {
            drawable = resources.getDrawable(i);
        } catch (Exception e) {
            e.printStackTrace();
            if (resources == null) {
                resources = context.getResources();
                return AppUtils.getDrawable(i);
            }
        }
        return drawable;
    }

    public static int getDrawableResFromAttr(Context context, int attr) {
        // Returns 0 when attr does not resolve to a resource reference in the context's theme.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{attr});
        int resource_id = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        return resource_id;
    }

    public static Map<String, List<String>> getFutureMap() {
        // The cache reloads whenever it is null or empty, so an empty source is queried again on
        // every call. Callers get the cached map itself, and clearFutureMap empties that same
        // object.
        if (futureMap == null || futureMap.size() == 0)
            futureMap = MarketDataStore.getFUTURE_MAP();
        return futureMap;
    }

    public static String getLastDay(Vector<String> vector) {
        // Returns the element at index 4 when there are five or more entries, and the only element
        // when there is exactly one. A vector of two to four entries, like a null one, gives null.
        if (vector != null && vector.size() >= 5) {
            return vector.get(4);
        } else if (vector != null && vector.size() == 1) {
            return vector.get(0);
        } else {
            return null;
        }
    }

    public static String getLaunchActivityName() {
        // Looks in three places in order: the in-memory field, then the "launchActivityName" key
        // of the "prefName" preferences, then a scan of the installed packages for this app's own
        // launch component. The scanned class name is returned but not stored. If this package is
        // not found, the empty or null preference value is returned.
        if (TextUtils.isEmpty(launchActivityName)) {
            SharedPreferences pref = context.getSharedPreferences("prefName", Context.MODE_PRIVATE);
            String value = pref.getString("launchActivityName", null);
            if (TextUtils.isEmpty(value)) {
                PackageManager packageManager = context.getPackageManager();
                List<PackageInfo> apps = packageManager.getInstalledPackages(0);
                for (int i = 0; i < apps.size(); i++) {
                    String packagename = apps.get(i).packageName;
                    if (context.getPackageName().equals(packagename)) {
                        return packageManager.getLaunchIntentForPackage(apps.get(i).packageName).getComponent().getClassName();
                    }
                }
                return value;
            } else {
                return value;
            }
        } else {
            return launchActivityName;
        }
    }

    public static String[] getListToArray(List<String> list) {
        // A null list gives null, not an empty array; otherwise the elements are copied in order.
        if (list == null) {
            return null;
        }
        String[] array = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    public static String getLow_High(String low, String high) {
        // Both sides empty gives "", and a single missing side shows "N/A", so (null, "12") gives
        // "N/A - 12".
        if (TextUtils.isEmpty(low) && TextUtils.isEmpty(high)) {
            return "";
        }
        String rs = "";
        rs += (TextUtils.isEmpty(low)? "N/A":low) + " - ";
        rs += TextUtils.isEmpty(high)? "N/A":high;
        return rs;
    }

    public static String getLow_HighCASPOS(String low, String high) {
        // The same as getLow_High, but with "--" as the placeholder, including when both sides are
        // empty.
        if (TextUtils.isEmpty(low) && TextUtils.isEmpty(high)) {
            return "--";
        }
        String rs = "";
        rs += (TextUtils.isEmpty(low) ? "--" : low) + " - ";
        rs += TextUtils.isEmpty(high) ? "--" : high;
        return rs;
    }

    /**
     * Starts from the system navigation_bar_height dimension, which is used only when
     * isNavigationBarExist finds the bar. When screenBaseHeight plus the status bar plus the bar
     * is taller than the real display height, the excess is taken off the bar. Example: 2000 + 80
     * + 130 - 2160 = 50, so 130 becomes 80. With screenBaseHeight still 0, that sum is negative
     * and the bar height is kept.
     */
    @SuppressLint("NewApi")
    public static int getNavigationBarHeight() {
        int navigationBarHeight = 0;
        DisplayMetrics dm = new DisplayMetrics();
        mainActivity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        int appUsableHeight = dm.heightPixels;
        boolean show = isNavigationBarExist();
        if (show) {
            Resources resources = mainActivity.getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                navigationBarHeight = resources.getDimensionPixelSize(resourceId);
            }
        }
        if (navigationBarHeight > 0) {
            int calculated = screenBaseHeight + StatusBarUtil.getStatusBarHeight(mainActivity) + navigationBarHeight - appUsableHeight;
            if (calculated > 0) {
                navigationBarHeight -= calculated;
            }
        }
        return navigationBarHeight;
    }

    public static int getOHLCColor(Double compared, Double compare, int defaultColor) {
        int color = defaultColor;
        if (compared != null && compare != null) {
            // Double.compareTo is used, so -0.0 sorts below 0.0 and counts as down, and NaN sorts
            // above everything. Equal values, or a null on either side, keep defaultColor.
            int compareResult = compared.compareTo(compare);
            if (compareResult > 0) {
                //up list color
                color = getColorByUpDown(true);
            } else if (compareResult < 0) {
                //down list color
                color = getColorByUpDown(false);
            }
        }
        return color;
    }

    public static SharedPreferences getPref() {
        // Opens the private "PrefAll" file on first use and caches it, so context must already be
        // set.
        if (pref == null) {
            pref = context.getSharedPreferences("PrefAll", Context.MODE_PRIVATE);
        }
        return pref;
    }

    public static SharedPreferences getPrefPriceAlert() {
        // Opens "PrefPriceAlert" lazily and caches it in the same way as getPref.
        if (prefPriceAlert == null) {
            prefPriceAlert = context.getSharedPreferences("PrefPriceAlert", Context.MODE_PRIVATE);
        }
        return prefPriceAlert;
    }

    public static String getSearchFile_CN(String codeName) {
        // An exact code match is returned as given. Otherwise the first matching name maps to the
        // code at the same index, which relies on initSearchFile_CN having filled both lists in
        // step. Both lists stay null until that loader runs, and an unknown input gives "".
        if (searchCnCodes.contains(codeName)) {
            return codeName;
        } else if (searchCnNames.contains(codeName)) {
            for (int j = 0; j < searchCnNames.size(); j++) {
                if (searchCnNames.get(j).equals(codeName)) {
                    return searchCnCodes.get(j);
                }
            }
        }
        return "";
    }

    public static String getSearchFile_HK(String codeName) {
        // Works like getSearchFile_CN, reading the HK lists filled by initSearchFile_HK.
        if (searchHkCodes.contains(codeName)) {
            return codeName;
        } else if (searchHkNames.contains(codeName)) {
            for (int j = 0; j < searchHkNames.size(); j++) {
                if (searchHkNames.get(j).equals(codeName)) {
                    return searchHkCodes.get(j);
                }
            }
        }
        return "";
    }

    public static String getSearchKeywordFile(String codeName) {
        // Tries codes first, then names, then aliases. A name or alias match returns the code on
        // the same line of the keyword file, because the three lists share indices.
        if (searchKeywordCodes.contains(codeName)) {
            return codeName;
        } else if (searchKeywordNames.contains(codeName)) {
            for (int j = 0; j < searchKeywordNames.size(); j++) {
                if (searchKeywordNames.get(j).equals(codeName)) {
                    return searchKeywordCodes.get(j);
                }
            }
        } else if (searchKeywordAliases.contains(codeName)) {
            for (int j = 0; j < searchKeywordAliases.size(); j++) {
                if (searchKeywordAliases.get(j).equals(codeName)) {
                    return searchKeywordCodes.get(j);
                }
            }
        }
        return "";
    }

    public static String getString(int resid, Object... formatArgs) {
        // Uses the formatted overload only when arguments are passed. On failure with resources
        // null, the field is reloaded and the call retries. With resources set, the call falls
        // back to mainActivity.getString, which is not guarded; if mainActivity is also null, it
        // returns null.
        String msg = null;
        try {
            if (formatArgs.length > 0) {
                msg = resources.getString(resid, formatArgs);
            } else {
                msg = resources.getString(resid);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (resources == null) {
                resources = context.getResources();
                return AppUtils.getString(resid, formatArgs);
            } else {
                if (mainActivity != null) {
                    return mainActivity.getString(resid, formatArgs);
                }
            }
        }
        return msg;
    }

    public static String getStringFromMap(Map<String, Object> map, String key) {
        // Any value type is rendered with toString(). A missing key or a null value gives "", and
        // a null map throws inside the try and also gives "".
        String data = "";
        try {
            if (map.get(key) != null) {
                data = map.get(key).toString();
            } else {
                data = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public static String getToday_HK() {
        // With six or more entries, the result is the sixth entry from the end: index 0 for six
        // entries, index 4 for ten. A single entry is returned as is. The SH, SZ and US variants
        // below do not handle the single-entry case and return null for it.
        Vector<String> vector = MarketDataStore.getTradingDay_HK();
        if (vector != null && vector.size() >= 6) {
            return vector.get(vector.size() - 6);
        } else if (vector != null && vector.size() == 1) {
            return vector.get(0);
        } else {
            return null;
        }
    }

    public static String getToday_SH() {
        Vector<String> vector = MarketDataStore.getTradingDay_SH();
        if (vector != null && vector.size() >= 6) {
            return vector.get(vector.size() - 6);
        } else {
            return null;
        }
    }

    public static String getToday_SZ() {
        Vector<String> vector = MarketDataStore.getTradingDay_SZ();
        if (vector != null && vector.size() >= 6) {
            return vector.get(vector.size() - 6);
        } else {
            return null;
        }
    }

    public static String getToday_US() {
        Vector<String> vector = MarketDataStore.getTradingDay_US();
        if (vector != null && vector.size() >= 6) {
            return vector.get(vector.size() - 6);
        } else {
            return null;
        }
    }

    public static TradingHours getTradingTime(String code) {
        // Splits "MARKET.PRODUCT" on every dot and keeps only the first two pieces, so "PRS.HS1"
        // gives market PRS and product HS1, while "CSI" gives market CSI with a null product.
        if (code== null || code.trim().equals("")) return null;
        String market = "";
        String product = null;
        if (code.split("\\.").length > 1) {
            market = code.split("\\.")[0];
            product = code.split("\\.")[1];
        } else {
            market = code.split("\\.")[0];
            product = null;
        }
        // The table is cached in tradingTimeMap and is reloaded from MarketDataStore only while
        // the cache is null or empty.
        if (tradingTimeMap == null || tradingTimeMap.size() == 0)
            tradingTimeMap = MarketDataStore.getTRADING_TIME_MAP();
        if (tradingTimeMap == null || tradingTimeMap.size() == 0) {
            // fill the map with built-in trading times, then look up again
            Formatter formatter = MarketDataStore.formatters != null ? MarketDataStore.formatters.get("18") : null;
            if (formatter == null)
                formatter = new MarketDataStore.TradingTimeFormatter();
            formatter.formatData("18", "108",
                    "MDF,DEFAULT,930,1200,1230,1300,1600|MDF,4362,930,,,,1600|MDF,4363,930,,,,1600|HSIL,DEFAULT,930,1200,1230,1300,1600|HSIL,AHA,,,,,|HSIL,AHP,,,,,|HSIL,AHX,,,,,|HSIL,AHC,,,,,|PRS,DEFAULT,915,1200,1240,1300,1630|PRS,GDR,830,,,,1630|PRS,HS1,,,,,|PRS,HH1,,,,,|PRS,MH1,,,,,|PRS,MC1,,,,,|PRS,CU1,,,,,|ETNET,UPG_MTS,845,1200,,1230,1630|CIIS,DEFAULT,930,1130,1200,1300,1500|CSI,DEFAULT,930,1130,1200,1300,1500|SSCC,DEFAULT,930,1130,1230,1300,1500|SZSE,DEFAULT,930,1130,1230,1300,1500|PRS,CUS,830,,,,1630|PRS,CEU,830,,,,1630|PRS,CJP,830,,,,1630|PRS,CAU,830,,,,1630|PRS,UCN,830,,,,1630|PRS,CE1,,,,,|PRS,CJ1,,,,,|PRS,CA1,,,,,|PRS,UC1,,,,,|PRS,GDU,830,,,,1630|PRS,GR1,,,,,|PRS,GU1,,,,,");
            return AppUtils.getTradingTime(code);
        }
        Map<String, TradingHours> marketMap = tradingTimeMap.get(market);
        TradingHours th = null;
        boolean shouldSetDefalutTradingTime = false;
        // A product without its own entry falls back to the market's "DEFAULT" entry. The patches
        // below change the TradingHours objects in place, so they persist in the cached table for
        // later calls.
        if (marketMap != null && product != null) {
            th = marketMap.get(product);
            if (th == null) {
                th = marketMap.get("DEFAULT");
            }
            if (market.equals("MS") && TextUtils.isEmpty(th.getAmOpen()) && TextUtils.isEmpty(th.getPmOpen())) {
                th.setAmOpen("930");
                th.setPmClose("1600");
            }
            // For PRS, a numeric pmClose of 600 or less gets 2400 added and is stored back: "530"
            // becomes "2930" and "0" becomes "2400". Because the stored value is now above 600,
            // later lookups do not add it again.
            if (market.equals("PRS") && !TextUtils.isEmpty(th.getPmClose()) && TextUtils.isDigitsOnly(th.getPmClose())) {
                try {
                    int pmCLose = Integer.valueOf(th.getPmClose());
                    if (pmCLose <= 600) {
                        pmCLose += 2400;
                        th.setPmClose(String.valueOf(pmCLose));
                    }
                } catch (Exception e) {
                }

            }
            // PRS products ending in HS1, MH1, HH1, HT2, MC1 or CU1 get only their empty fields
            // filled, with 1715 as amOpen and 2700 as pmClose. These fills come after the 2400
            // adjustment, so that step does not see them on this call.
            if (market.equals("PRS") && (product.endsWith("HS1") || product.endsWith("MH1"))) {
                if (TextUtils.isEmpty(th.getAmOpen())) {
                    th.setAmOpen("1715");
                }
                if (TextUtils.isEmpty(th.getPmClose())) {
                    th.setPmClose("2700");
                }
            }
            if (market.equals("PRS") && product.endsWith("HH1")) {
                if (TextUtils.isEmpty(th.getAmOpen())) {
                    th.setAmOpen("1715");
                }
                if (TextUtils.isEmpty(th.getPmClose())) {
                    th.setPmClose("2700");
                }
            }
            if (market.equals("PRS") && product.endsWith("HT2")) {
                if (TextUtils.isEmpty(th.getAmOpen())) {
                    th.setAmOpen("1715");
                }
                if (TextUtils.isEmpty(th.getPmClose())) {
                    th.setPmClose("2700");
                }
            }
            if (market.equals("PRS") && product.endsWith("MC1")) {
                if (TextUtils.isEmpty(th.getAmOpen())) {
                    th.setAmOpen("1715");
                }
                if (TextUtils.isEmpty(th.getPmClose())) {
                    th.setPmClose("2700");
                }
            }
            if (market.equals("PRS") && product.endsWith("CU1")) {
                if (TextUtils.isEmpty(th.getAmOpen())) {
                    th.setAmOpen("1715");
                }
                if (TextUtils.isEmpty(th.getPmClose())) {
                    th.setPmClose("2700");
                }
            }
            // This test looks at the product suffix, not at which entry was chosen. A product that
            // fell back to the DEFAULT entry therefore skips these 915 and 1630 fills.
            if (market.equals("PRS") && product.endsWith("DEFAULT")) {
                if (TextUtils.isEmpty(th.getAmOpen())) {
                    th.setAmOpen("915");
                }
                if (TextUtils.isEmpty(th.getPmClose())) {
                    th.setPmClose("1630");
                }
            }
        } else if ("CIIS".equals(market)) {
            shouldSetDefalutTradingTime = true;
        } else if ("CSI".equals(market)) {
            shouldSetDefalutTradingTime = true;
        } else if ("SZSE".equals(market)) {
            shouldSetDefalutTradingTime = true;
        } else if ("SSCC".equals(market)) {
            shouldSetDefalutTradingTime = true;
        } else if ("PRS".equals(market)) {
            shouldSetDefalutTradingTime = true;
        } else if ("HSIL".equals(market)) {
            shouldSetDefalutTradingTime = true;
        } else if ("MDF".equals(market)) {
            shouldSetDefalutTradingTime = true;
        }
        // A new TradingHours is built on every call from five comma-separated times, in the order
        // amOpen, amClose, cutOff, pmOpen and pmClose. These objects are not stored in the cache.
        if (shouldSetDefalutTradingTime) {
            String times = null;
            if ("CIIS".equals(market)) {
                times = "930,1130,1200,1300,1500";
            } else if ("SZSE".equals(market)) {
                times = "930,1130,1230,1300,1500";
            } else if ("CSI".equals(market)) {
                times = "930,1130,1200,1300,1500";
            } else if ("PRS".equals(market)) {
                times = "915,1200,1240,1300,1630";
            } else if ("HSIL".equals(market)) {
                times = "930,1200,1230,1300,1600";
            } else if ("MDF".equals(market)) {
                times = "930,1200,1230,1300,1600";
            } else if ("SSCC".equals(market)) {
                times = "930,1130,1230,1300,1500";
            }
            if (!TextUtils.isEmpty(times)) {
                th = new TradingHours();
                String dates[] = times.split(",");
                if (dates != null && dates.length == 5) {
                    th.setAmOpen(dates[0]);
                    th.setAmClose(dates[1]);
                    th.setCutOff(dates[2]);
                    th.setPmOpen(dates[3]);
                    th.setPmClose(dates[4]);
                }
            }
        }
        return th;
    }

    public static void handleHigh(LibTransTextView tvExt, int lableId, LibTransTextView tvVal, String high, String nHigh, String mHigh, int defaultHoloColor, int defaultBlackColor) {
        // An empty high only resets the two colours and leaves the label text alone. Otherwise the
        // first comparison with nHigh takes priority over the one with mHigh. When neither
        // matches, the label goes back to lableId in defaultHoloColor.
        if (TextUtils.isEmpty(high)) {
            tvExt.setTextColor(defaultHoloColor);
            tvVal.setTextColor(defaultBlackColor);
            return;
        }
        if (StringUtil.compareStockNominal(true, high, nHigh)) {
            int color = getColorByUpDown(true);
            tvVal.setTextColor(color);
            changeSpecifiedFieldColor(tvExt, StringRes.com_talrotia_fid_nhigh_short, color);
        } else if (StringUtil.compareStockNominal(true, high, mHigh)) {
            int color = getColorByUpDown(true);
            tvVal.setTextColor(color);
            changeSpecifiedFieldColor(tvExt, StringRes.com_talrotia_fid_onemthhigh_short, color);
        } else {
            tvVal.setTextColor(defaultBlackColor);
            changeSpecifiedFieldColor(tvExt, lableId, defaultHoloColor);
        }
    }

    public static void handleLow(LibTransTextView tvExt, int lableId, LibTransTextView tvVal, String low, String nLow, String mLow, int defaultHoloColor, int defaultBlackColor) {
        // The mirror of handleHigh: it passes false to compareStockNominal, uses the down colour,
        // and checks nLow before mLow.
        if (TextUtils.isEmpty(low)) {
            tvExt.setTextColor(defaultHoloColor);
            tvVal.setTextColor(defaultBlackColor);
            return;
        }
        if (StringUtil.compareStockNominal(false, low, nLow)) {
            int color = getColorByUpDown(false);
            tvVal.setTextColor(color);
            changeSpecifiedFieldColor(tvExt, StringRes.com_talrotia_fid_nlow_short, color);
        } else if (StringUtil.compareStockNominal(false, low, mLow)) {
            int color = getColorByUpDown(false);
            tvVal.setTextColor(color);
            changeSpecifiedFieldColor(tvExt, StringRes.com_talrotia_fid_onemthlow_short, color);
        } else {
            tvVal.setTextColor(defaultBlackColor);
            changeSpecifiedFieldColor(tvExt, lableId, defaultHoloColor);
        }
    }

    public static void hideSoftInput(EditText et_search) {
        // Focus is requested first, and then the window is told to keep the keyboard hidden. When
        // the activity's class name contains "MainActivity", SOFT_INPUT_ADJUST_NOTHING is added so
        // the layout is not resized either.
        et_search.requestFocus();
        if (mainActivity.getLocalClassName().contains("MainActivity"))
            mainActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        else
            mainActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // getMethod only finds public methods, so each reflective call runs only where that method
        // name exists. The missing one throws an exception that is swallowed, and at most the
        // available one disables the keyboard on focus.
        try {
            Method setSoftInputShownOnFocus = EditText.class.getMethod("setSoftInputShownOnFocus", boolean.class);
            setSoftInputShownOnFocus.setAccessible(true);
            setSoftInputShownOnFocus.invoke(et_search, false);
        } catch (Exception x) {
        }
        try {
            Method setShowSoftInputOnFocus = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
            setShowSoftInputOnFocus.setAccessible(true);
            setShowSoftInputOnFocus.invoke(et_search, false);
        } catch (Exception x) {
        }
    }

    public static void initMenuParam() {
        // int division happens before the float store: 2200 / 11 gives 200.0, so the icon size is
        // 20 and the spacing 40. With 2000, the width is 181.0, the icon size 18 and the spacing
        // 36. Padding is a fifth of the short side, so 1080 gives 216.
        menuItemWidth = screenLongSide / 11;
        menuIconSize = (int) (menuItemWidth / 10);
        menuSpacing = (int) (2 * (menuItemWidth / 10));
        menuPadding = screenShortSide / 5;
    }

    public static void initSearchCode() {
        // Reads the saved code, which defaults to "1". The type is graded only on the scale 1 for
        // an SH prefix, 2 for SZ and 0 otherwise, whereas setSearchCode uses checkCodevalid, which
        // can also give 3 or -1.
        searchCode = readSearchCode();
        if (searchCode.startsWith("SH")) {
            currentCodeType = 1;
        } else if (searchCode.startsWith("SZ")) {
            currentCodeType = 2;
        } else {
            currentCodeType = 0;
        }
    }

    public static void initSearchFile_CN(Context context) {
        // The lists are replaced with new ones on each call, so the clear calls below always find
        // them empty. A failed parse leaves them empty or partly filled.
        searchCnCodes = new ArrayList<String> ();
        searchCnNames = new ArrayList<String> ();
        InputStream inputStream = null;
        try {
            if (!searchCnCodes.isEmpty()) {
                searchCnCodes.clear();
            }
            if (!searchCnNames.isEmpty()) {
                searchCnNames.clear();
            }
            inputStream = context.getResources().openRawResource(StringIds.stocklistcn);
            // The buffer is sized from available() and filled in one read. The next read returns
            // -1 and ends the loop. new String(buffer) decodes with the platform default charset.
            byte[] buffer = new byte[inputStream.available()];
            while (inputStream.read(buffer) != -1) {
                String jsonString = new String(buffer);
                JSONArray jsonArray = new JSONArray(jsonString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // Keys are matched without regard to case and values are trimmed. Codes
                        // and names are appended separately, so the lists stay aligned only while
                        // every object carries both keys.
                        if ("Code".equalsIgnoreCase(key)) {
                            searchCnCodes.add(jsonObject.get(key).toString().trim());
                        }
                        if ("Name".equalsIgnoreCase(key)) {
                            searchCnNames.add(jsonObject.get(key).toString().trim());
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(inputStream);
        }
    }

    public static void initSearchFile_HK(Context context) {
        // Works like initSearchFile_CN, reading the HK raw resource into the HK lists.
        searchHkCodes = new ArrayList<String> ();
        searchHkNames = new ArrayList<String> ();
        InputStream inputStream = null;

        try {
            if (!searchHkCodes.isEmpty()) {
                searchHkCodes.clear();
            }
            if (!searchHkNames.isEmpty()) {
                searchHkNames.clear();
            }
            inputStream = context.getResources().openRawResource(StringIds.stocklisthk);
            byte[] buffer = new byte[inputStream.available()];
            while (inputStream.read(buffer) != -1) {
                String jsonString = new String(buffer);
                JSONArray jsonArray = new JSONArray(jsonString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        if ("Code".equalsIgnoreCase(key)) {
                            searchHkCodes.add(jsonObject.get(key).toString().trim());
                        }
                        if ("Name".equalsIgnoreCase(key)) {
                            searchHkNames.add(jsonObject.get(key).toString().trim());
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(inputStream);
        }
    }

    public static void initSearchKeywordFile(Context context) {
        // Each line of the keyword file must be "name,alias,code", with at least three
        // comma-separated fields; extra fields are ignored. The three lists are appended together,
        // so the same index refers to the same line.
        searchKeywordNames = new ArrayList<> ();
        searchKeywordAliases = new ArrayList<> ();
        searchKeywordCodes = new ArrayList<> ();

        InputStream inputStream = context.getResources().openRawResource(StringIds.keyword);
        InputStreamReader inputreader = null;
        try {
            inputreader = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // The buffered reader wraps the UTF-8 reader, and closing it in the finally block also
        // closes the raw stream.
        BufferedReader buffreader = new BufferedReader(inputreader);
        try {
            if (!searchKeywordNames.isEmpty()) {
                searchKeywordNames.clear();
            }
            if (!searchKeywordAliases.isEmpty()) {
                searchKeywordAliases.clear();
            }
            if (!searchKeywordCodes.isEmpty()) {
                searchKeywordCodes.clear();
            }
            String line;
            while ((line = buffreader.readLine()) != null) {
                String[] lines = line.split("\\,");
                searchKeywordNames.add(lines[0].toString().trim());
                searchKeywordAliases.add(lines[1].toString().trim());
                searchKeywordCodes.add(lines[2].toString().trim());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(buffreader);
        }
    }

    public static boolean isIndex60DLwithNonStreaming() {
        // isTradeCore always returns false, so the answer depends only on index_type being "2"
        // while HK quotes are not streaming.
        String index_type = AppUtils.getString(StringRes.index_type);
        if(isTradeCore()&& !ConfigurationUtils.isHkQuoteTypeSs()){
            return true;
        }else{
            if(!TextUtils.isEmpty(index_type) && index_type.equals("2")){
                return !ConfigurationUtils.isHkQuoteTypeSs();
            }
            return false;
        }
    }

    public static boolean isNavigationBarExist() {
        // Only the direct children of the decor view are checked, for one whose resource entry
        // name is "navigationBarBackground". Views without an id are skipped, because
        // getResourceEntryName needs a real id.
        ViewGroup vp = (ViewGroup) mainActivity.getWindow().getDecorView();
        if (vp != null) {
            for (int i = 0; i < vp.getChildCount(); i++) {
                vp.getChildAt(i).getContext().getPackageName();
                if (vp.getChildAt(i).getId() != View.NO_ID && "navigationBarBackground".equals(mainActivity.getResources().getResourceEntryName(vp.getChildAt(i).getId()))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isStreaming(String code) {
        // The security type from checkCodevalid picks the matching market setting: 0 is HK, 1 SH,
        // 2 SZ and 3 US. An unrecognised code (-1) is never treated as streaming.
        int sectype = checkCodevalid(code);
        boolean isSubscribe = false;
        switch (sectype) {
            case 2:
                isSubscribe = ConfigurationUtils.isSzQuoteTypeSs();
                break;
            case 1:
                isSubscribe = ConfigurationUtils.isShQuoteTypeSs();
                break;
            case 0:
                isSubscribe = ConfigurationUtils.isHkQuoteTypeSs();
                break;
            case 3:
                isSubscribe = ConfigurationUtils.isUSQuoteTypeSs();
                break;

            default:
                break;
        }
        return isSubscribe;
    }

    public static void jumpToChartPage(Activity activity, String code,String p) {
        // For SH. and SZ. codes whose interval passes ChartDataHelper.isMin, an "A" is appended
        // unless one is already there; "5" would become "5A". The chart type comes from
        // ChartCommand.getTypeForChart.
        Intent i = new Intent(activity, ChartActivity.class);
        i.putExtra("code", code);
        String period = p;
        if(code!=null&&(code.startsWith("SH.")||code.startsWith("SZ.")) && !TextUtils.isEmpty(p) && ChartDataHelper.isMin(p)&&!p.endsWith("A")){
        		period = p +"A";
        }
        i.putExtra("type", ChartCommand.getTypeForChart(code));
        i.putExtra("interval", period);
        activity.startActivity(i);
    }

    public static <T> List<List<T>> listChunk(List<T> data, int pageSize) {
        // The chunk count is the ceiling of size / pageSize: 7 items with a page size of 3 give (6
        // / 3) + 1 = 3 chunks, [0,3), [3,6) and [6,7). Each chunk is a subList view backed by
        // data, not a copy. pageSize must be positive, because 0 divides by zero.
        if (data.size() == 0) {
            return new ArrayList<> ();
        }
        List<List<T>> result = new ArrayList<> ();
        int size = (data.size() - 1) / pageSize + 1;
        for (int i = 0; i < size; i++) {
            result.add(data.subList(i * pageSize, Math.min((i + 1) * pageSize, data.size())));
        }
        return result;
    }

    public static long praseStrTimeToLongTime(String time,String format) {
        // -1 stands for both empty input and text that does not match format; otherwise the result
        // is epoch milliseconds.
        if (TextUtils.isEmpty(time)) return -1;
        SimpleDateFormat dateFormat = StringUtil.getSimpleDateFormat(format);
        Date date = null;
        try {
            date = dateFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date == null) return -1;
        else return date.getTime();
    }

    /**
     * Empty strings count as missing. Language SC prefers keyCN2, then keyCN. Language ENG prefers
     * keyCN, then key. Any other language prefers key, then keyCN. The result is "" when both are
     * missing. The preferred value may be of any type, but the fallback is cast to String.
     */
    public static String processCodeName(Object key, Object keyCN2, Object keyCN) {
        // Example: in ENG, with key "ABC" and keyCN "", the empty keyCN is nulled first, so key is
        // used and the result is "ABC".
        String str = "";
        if ("".equals(key)) {
            key = null;
        }
        if ("".equals(keyCN2)) {
            keyCN2 = null;
        }
        if ("".equals(keyCN)) {
            keyCN = null;
        }
        if (SettingLibHelper.checkLan(SettingLibHelper.SC)) {
            if (keyCN2 == null) {
                str = keyCN==null?"":(String) keyCN;
            } else {
                str = "" + keyCN2;
            }
        } else if (SettingLibHelper.checkLan(SettingLibHelper.ENG)) {
            if (keyCN == null) {
                str = key==null?"":(String) key;
            } else {
                str = "" + keyCN;
            }
        } else {
            if (key == null) {
                str = keyCN==null?"":(String) keyCN;
            } else {
                str = "" + key;
            }
        }
        return str;
    }

    public static void reSizeView(View view, int getWidth, int getHeight) {
        // Positive sizes are scaled by resizeFactor and density, so 16 with a resize of 1 and a
        // density of 3 becomes 48 px. Negative layout constants such as -2 (WRAP_CONTENT) pass
        // through unscaled. A 0 leaves that dimension unchanged, and so does a scaled result of 0
        // while density is still unset.
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (getWidth > 0) {
            getWidth = (int) (getWidth * getResize() * density);
        }
        if (getHeight > 0) {
            getHeight = (int) (getHeight * getResize() * density);
        }
        if (getWidth != 0) lp.width = getWidth;
        if (getHeight != 0) lp.height = getHeight;
        view.setLayoutParams(lp);

    }

    public static String readRawData(int id) {
        // Reads from the cached resources field without the null retry used by getString. The
        // bytes are decoded with the default charset, and a read failure gives "".
        InputStream res = resources.openRawResource(id);
        try {
            byte[] buffer = new byte[res.available()];
            if (res.read(buffer) != -1) {
                return new String(buffer);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(res);
        }
        return "";
    }

    /**
     * Accepts null. A failing close is printed and not rethrown, so the finally blocks that call
     * it never throw from it.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 重新建立fragment與activity之間的關係
     *
     * @param fragment
     * @param activity
     */
    public static void reassociatedWithActivity(Fragment fragment, Activity activity) {
        // getDeclaredField searches only Fragment itself. When "mActivity" is absent there, the
        // exception is printed and the fragment is left unchanged.
        Field f;
        try {
            f = Fragment.class.getDeclaredField("mActivity");
            f.setAccessible(true);
            f.set(fragment, activity);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * change realfield
     */
    public synchronized static Vector<String> reformToRealFieldID(List<String> fields, boolean isChangeAll, List<String> subList) {
        // The static synchronized modifier locks AppUtils.class while fieldCountMap is updated.
        // With isChangeAll, fields "2", "3" and "4" are dropped. A field with no special mapping
        // is added as given, even if it is a duplicate. A mapped field adds each of its real
        // fields once and, for every sub, counts fieldCountMap[sub][real][field]. Example: "10"
        // mapped to ["20","21"] with subList ["A"] returns [20, 21], and A/20/10 and A/21/10
        // become 1; a second call makes them 2. A null special map gives an empty result.
        Vector<String> removeSpecialFields = new Vector<String> ();
        for (int i = 0; i < fields.size(); i++) {
            // when isChangeAll is set, fields "2", "3" and "4" are skipped
            if (!isChangeAll ||
                    (!fields.get(i).equals("2")
                            && !fields.get(i).equals("3")
                            && !fields.get(i).equals("4"))) {
                if (FieldMapper.getSpecialFieldMap() != null) {
                    String[] realFields = (String[]) FieldMapper.getSpecialFieldMap().get(fields.get(i));
                    if (realFields == null) {
                        removeSpecialFields.add(fields.get(i));
                    } else {
                        for (int j = 0; j < realFields.length; j++) {
                            if (!removeSpecialFields.contains(realFields[j])) {
                                removeSpecialFields.add(realFields[j]);
                            }
                            for (String sub : subList) {
                                Map<String, Map<String, Integer>> subIdMap = fieldCountMap.get(sub);
                                if (subIdMap == null) {
                                    subIdMap = new HashMap<String, Map<String, Integer>>();
                                    fieldCountMap.put(sub, subIdMap);
                                }
                                Map<String, Integer> realIdMap = subIdMap.get(realFields[j]);
                                if (realIdMap == null) {
                                    realIdMap = new HashMap<> ();
                                    subIdMap.put(realFields[j], realIdMap);
                                }
                                int realIdCount = realIdMap.get(fields.get(i)) == null ? 0 : realIdMap.get(fields.get(i)).intValue();
                                realIdCount++;
                                realIdMap.put(fields.get(i), realIdCount);
                            }
                        }
                    }
                }
            }
        }

        return removeSpecialFields;
    }

    public static void removeFragment(Fragment parentFragment, Fragment selectedFragment) {
        // A null parent does nothing. commitAllowingStateLoss lets the removal commit even after
        // the host's state is saved, and any exception is printed.
        if (parentFragment == null) return;
        try {
            FragmentTransaction ft = parentFragment.getChildFragmentManager().beginTransaction();
            ft.remove(selectedFragment);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setArgumentsNull(Fragment f) {
        // Writes the private mArguments field directly, so none of the checks in setArguments run;
        // a missing field only prints the exception.
        Field argsField = null;
        try {
            argsField = Fragment.class.getDeclaredField("mArguments");
            argsField.setAccessible(true);
            argsField.set(f, null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static void setLaunchActivityName(Activity launchActivity) {
        // The name is cached in memory and saved with commit(), which writes synchronously, so
        // getLaunchActivityName finds it even after a restart.
        launchActivityName = launchActivity.getClass().getName();
        SharedPreferences pref = launchActivity.getSharedPreferences("prefName", Context.MODE_PRIVATE);
        pref.edit().putString("launchActivityName", launchActivityName).commit();
    }

    /**
     * set search keyword
     */
    public static void setSearchCode(String search) {

        // Numeric input is normalised through Integer.parseInt, so "00700" becomes "700" and "+5"
        // becomes "5". Text, or numbers beyond the int range, are kept exactly as typed.
        // currentCodeType then uses checkCodevalid's scale from -1 to 3.
        try {
            searchCode = Integer.parseInt(search) + "";
        } catch (Exception e1) {
            searchCode = search;
        }
        currentCodeType = checkCodevalid(searchCode);

    }

    public static void setSecQuoteCode(String search) {
        // Works like setSearchCode but stores into secQuoteCode and prints the stack trace for
        // each non-numeric code. Both methods write the same currentCodeType, so the last one
        // called wins.
        try {
            secQuoteCode = Integer.parseInt(search) + "";
        } catch (Exception e1) {
            e1.printStackTrace();
            secQuoteCode = search;
        }
        currentCodeType = checkCodevalid(secQuoteCode);
    }

    public static void setShowSec(boolean show) {
        // Nothing changes when the flag already matches. Turning it on copies mainFragment into
        // secFragment, and turning it off copies secFragment back. getQuoteCode reads this flag to
        // choose between secQuoteCode and searchCode.
        if (showSec == show) return;
        showSec = show;
        if (showSec) {
            secFragment = mainFragment;
        }else {
            mainFragment = secFragment;
        }
    }

    public static void setSnackbar(View layout, String msg) {
        // A null layout shows nothing. The action's listener is empty, so tapping it only
        // dismisses the bar.
        if (layout != null) {
            Snackbar snackbar = Snackbar.make(layout, msg, Snackbar.LENGTH_LONG).setAction(AppUtils.getString(StringRes.com_talrotia_confirm), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            snackbar.setActionTextColor(Color.argb(0xff, 0x5f, 0x9d, 0xf0));
            View snackView = snackbar.getView();
            if (null != snackView) {
                snackView.setBackgroundColor(Color.argb(0xE6, 0x3d, 0x43, 0x49));
                // The message view is looked up by ViewIds.snackbar_text, and if it is not found,
                // the default text colour stays.
                TextView textView = (TextView) snackView.findViewById(ViewIds.snackbar_text);
                if (null != textView) {
                    textView.setTextColor(Color.WHITE);
                }
            }
            snackbar.show();
        }
    }

    public static void setTextSize(View v, float f) {
        // f is taken as dp, converted to px with density, back to sp with scaledDensity, and
        // multiplied by getResize(). Example: 14 dp at density 3 is 42 px; with a font scale that
        // makes scaledDensity 3.9, that is about 10.77 sp, which TextView turns back into 42 px.
        // The user font scale therefore has no effect. Views that are not TextViews are ignored.
        if (v instanceof TextView) {
            ((TextView) v).setTextSize(px2sp(context, dip2px(context, f)) * getResize());
        }
    }

    public static void startAniFIFO(final View view, String isAorB, final TransRecord item) {
        // Runs only while HK quotes stream and SettingLibHelper.updateType is 1. Six themed
        // colours are read, with white as the default for each.
        if (ConfigurationUtils.isHkQuoteTypeSs()) { //HK only
            if (SettingLibHelper.updateType != 1) return;
            int colorStartInt = Color.WHITE;
            int colorEndInt = Color.WHITE;
            int colorAStartInt = Color.WHITE;
            int colorAEndInt = Color.WHITE;
            int colorBStartInt = Color.WHITE;
            int colorBEndInt = Color.WHITE;
            TypedArray colors = mainActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_quote_trans_record_other_start, AttrRes.com_talrotia_quote_trans_record_other_end, AttrRes.com_talrotia_quote_trans_record_green_start, AttrRes.com_talrotia_quote_trans_record_green_end, AttrRes.com_talrotia_quote_trans_record_red_start, AttrRes.com_talrotia_quote_trans_record_red_end});
            colorStartInt = colors.getColor(0, Color.WHITE);
            colorEndInt = colors.getColor(1, Color.WHITE);
            colorAStartInt = colors.getColor(2, Color.WHITE);
            colorAEndInt = colors.getColor(3, Color.WHITE);
            colorBStartInt = colors.getColor(4, Color.WHITE);
            colorBEndInt = colors.getColor(5, Color.WHITE);
            colors.recycle();
            // "A" uses the red pair under RED_UP and the green pair under GREEN_UP; "B" does the
            // opposite. Any other side or setting keeps the "other" pair.
            if ("A".equals(isAorB)) {
                switch (SettingLibHelper.upDownColor) {
                    case SettingLibHelper.RED_UP:
                        colorStartInt = colorBStartInt;
                        colorEndInt = colorBEndInt;
                        break;
                    case SettingLibHelper.GREEN_UP:
                        colorStartInt = colorAStartInt;
                        colorEndInt = colorAEndInt;
                        break;
                }
            } else if ("B".equals(isAorB)) {
                switch (SettingLibHelper.upDownColor) {
                    case SettingLibHelper.RED_UP:
                        colorStartInt = colorAStartInt;
                        colorEndInt = colorAEndInt;
                        break;
                    case SettingLibHelper.GREEN_UP:
                        colorStartInt = colorBStartInt;
                        colorEndInt = colorBEndInt;
                        break;
                }
            }
            // The view's background goes from start to end in 100 ms and then plays back once in
            // reverse, about 200 ms in all, ending on the start colour. ArgbEvaluator blends each
            // colour channel instead of the raw int.
            ValueAnimator colorAnim = ObjectAnimator
                    .ofInt(view, "backgroundColor", colorStartInt, colorEndInt);
            colorAnim.setEvaluator(new ArgbEvaluator());
            colorAnim.setDuration(100);
            colorAnim.setRepeatCount(1);
            colorAnim.setRepeatMode(ValueAnimator.REVERSE);
            colorAnim.addListener(new AnimatorListenerAdapter() {

                // onAnimationEnd also runs when the animation is cancelled, so the row's lasted
                // flag is cleared either way.
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    item.setLasted(false);
                }

            });
            colorAnim.start();
        }
    }

    public static void startLanchActivity(Context c) {
        // Builds a MAIN/LAUNCHER intent for the class from getLaunchActivityName.
        // FLAG_ACTIVITY_NEW_TASK is needed when c is not an activity.
        Intent intent = new Intent();
        intent.setClassName(c, getLaunchActivityName());
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        c.startActivity(intent);
    }

    public static void switchFragment(FragmentActivity activity, int id, Fragment fragment) {
        // An active retry interface is told to finish before the container id is replaced, and the
        // commit is allowed after state is saved.
        if (getmRetry() != null)
            getmRetry().retryFinish();
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.replace(id, fragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * Needs at least four views, and only the first four get text and widths; the reset branches
     * blank every view in tvs. A null statistic, or four zero ratios, resets each view to
     * wrap-content width and a height of 16 and clears its text.
     */
    @SuppressLint("NewApi")
    public static void updateBuySellBarStruct(final LibTransTextView[] tvs, PricePercent statistic, final LinearLayout llBuySellBar) {
        if (tvs.length < 4) return;

        if (statistic != null) {
            setBackgroundDrawable(llBuySellBar, null);

            // bidAM, bidPM, askPM, askAM
            final double[] ratios = new double[]{
                    statistic.getBidPer() * statistic.getBidAMPer(),
                    statistic.getBidPer() * statistic.getBidPMPer(),
                    statistic.getAskPer() * statistic.getAskPMPer(),
                    statistic.getAskPer() * statistic.getAskAMPer()
            };

            // Percent labels round half up: a ratio of 0.123 gives (int)(12.3 + 0.5) = 12, shown
            // as "12%", and a rounded 0 leaves the label empty.
            int temp = 0;
            if (ratios[0] == 0 && ratios[1] == 0 && ratios[2] == 0 && ratios[3] == 0) {
                for (LibTransTextView v : tvs) {
                    reSizeView(v, -2, 16);
                    v.setText("");
                }
            } else {
                //set %
                for (int i = 0; i < 4; i++) {
                    temp = (int) ((ratios[i] * 100.0) + 0.5);
                    tvs[i].setText(temp > 0 ? temp + "%" : "");
                }
                //set length
                double total = 1.0;// 100%
                // Widths are reshaped so that small shares stay visible. Ratios below 0.005 become
                // 0, ratios from 0.005 to 0.1 become exactly 0.1 and take 0.1 off total, and
                // larger ratios are summed here for scaling.
                double more10percentTotal = 0.0;// sum of the ratios above 10%
                for (int i = 0; i < 4; i++) {
                    if (ratios[i] < 0.005) {
                        // <0.5% save as 0
                        ratios[i] = 0;
                        total += ratios[i];
                    } else if (ratios[i] < 0.005 || 0.1 < ratios[i]) {
                        // >10%: scaled in the second loop
                        more10percentTotal += ratios[i];
                    } else {
                        // >=0.5% but <=10%, save as 10%
                        total -= 0.1;
                        ratios[i] = 0.1;
                    }
                }

                // process >10%
                for (int i = 0; i < 4; i++) {
                    // The larger shares are scaled to fill what remains. Example: [0.6, 0.05, 0.3,
                    // 0.003] gives total 0.9 and a large-share sum of 0.9, so the widths are 0.6,
                    // 0.1, 0.3 and 0, adding up to 1.0.
                    if (ratios[i] > 0.1) {
                        ratios[i] = ratios[i] * total / more10percentTotal;
                    }
                }

                //set width pixel
                final int w = llBuySellBar.getMeasuredWidth();
                // Before the bar is measured, its width reads 0, so the widths are set in a
                // one-shot pre-draw listener. That listener removes itself and returns false,
                // which cancels the current frame so the next one draws with the new widths.
                if (w > 0) {
                    for (int i = 0; i < 4; i++) {
                        tvs[i].setWidth((int) (w * ratios[i]), -1);
                    }
                } else {
                    llBuySellBar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            final int w = llBuySellBar.getMeasuredWidth();
                            for (int i = 0; i < 4; i++) {
                                tvs[i].setWidth((int) (w * ratios[i]), -1);
                            }
                            llBuySellBar.getViewTreeObserver().removeOnPreDrawListener(this);
                            return false;
                        }
                    });
                }
            }
        } else {
            for (LibTransTextView v : tvs) {
                reSizeView(v, -2, 16);
                v.setText("");
            }
        }
    }

    public static void switchFragment(Fragment f, int id, Fragment target) {
        // A fragment whose getActivity() is null first has its private activity field pointed at
        // mainActivity, so that its child fragment manager can be used. Any failure is printed,
        // not thrown.
        try {
            if (f.getActivity() == null) {
                reassociatedWithActivity(f, mainActivity);
            }
            FragmentTransaction ft = f.getChildFragmentManager().beginTransaction();
            ft.replace(id, target);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static float dip2px(Context c, float dipValue) {
        // Multiplies dp by the display density; at density 2.75, 16 dp becomes 44 px.
        final float scale = c.getResources().getDisplayMetrics().density;
        return dipValue * scale;
    }

    public static AppStatus getAppStatus() {
        return appStatus;
    }

    public static BaseLibFragment getBaseSelectedFragment() {
        return baseSelectedFragment;
    }

    public static String getComma() {
        // Language ENG uses the ASCII comma. All other languages use the full-width "，".
        return SettingLibHelper.globalLan == SettingLibHelper.ENG ? "," : "，";
    }

    public static int getCurrentCodeType() {
        return currentCodeType;
    }

    public static MenuChangeCallBack getMenuChangedCallback() {
        return menuChangeCallBack;
    }

    public static String getQuoteCode() {
        // Returns the secondary quote code while setShowSec(true) is in effect, and the main
        // search code otherwise.
        if (isShowSec()) {
            return secQuoteCode;
        } else {
            return searchCode;
        }
    }

    public static float getResize() {
        return resizeFactor;
    }

    public static BaseLibFragment getSecBase() {
        return secBase;
    }

    public static String getTime() {
        // Formats the stored timeString through formatTime; an empty value gives "".
        return com.talrotia.library.android.util.AppUtils.formatTime(timeString);
    }

    public static String getToken() {
        return token;
    }

    public static String getTokenDynamic() {
        // A dynamic session uses token, and otherwise tokenFallback is returned.
        if (isDynamicSession) {
            return token;
        } else {
            return tokenFallback;
        }
    }

    public static Map<String, Map<String, TradingHours>> getTradingTimeMap() {
        return tradingTimeMap;
    }

    public static String getUMSQuoteApi() {
         return AppUtils.getString(StringRes.com_talrotia_quote_url);
    }

    public static String getUMSVerifyCompanyApi() {
        return AppUtils.getString(StringRes.com_talrotia_verify_url);
    }

    public static String getUMSVerifySessionApi() {
        return AppUtils.getString(StringRes.com_talrotia_session_url);
    }

    public static String getUMSloginApi() {
         return AppUtils.getString(StringRes.com_talrotia_cams_url);
    }

    public static String getUidDynamic() {
        // Outside a dynamic session, the fixed id "BMPuser" is used instead of uid.
        if (isDynamicSession) {
            return uid;
        } else {
            return "BMPuser";
        }
    }

    public static String getUid_Token() {
        // Builds a query-string suffix such as "&token=T&uid=U". A null token or uid appears as
        // the literal text "null".
        return "&token=" + getTokenDynamic() + "&uid=" + getUidDynamic();
    }

    public static String getUserCount() {
        return userCount;
    }

    public static int getUserCountAsInt() {
        // A null or non-numeric userCount gives 0.
        try {
            return Integer.parseInt(userCount);
        } catch (Exception e) {
            return 0;
        }
    }

    public static WindowHandleInterface getWindowHandleInterface() {
        return windowHandler;
    }

    public static OrientationEventListener getmOrientationEventListener() {
        return orientationListener;
    }

    public static RetryInterface getmRetry() {
        return retryInterface;
    }

    public static boolean isDefaultOrientationLand() {
        return defaultOrientationLand;
    }

    public static boolean isShowSec() {
        return showSec;
    }

    public static boolean isTradeCore() {
        // The constant false means every isTradeCore check in this class takes its non-trade
        // branch.
        return false;
    }

    public static long praseTradeDayToLongTime(String time) {
        return praseStrTimeToLongTime(time,"yyyyMMdd");
    }

    public static float px2sp(Context c, float pxValue) {
        // Divides px by scaledDensity, so the user font scale is included, unlike dip2px.
        final float scale = c.getResources().getDisplayMetrics().scaledDensity;
        return pxValue / scale;
    }

    public static String readSearchCode() {
        // Reads the "SearchCode" key of "PrefAll", falling back to "1".
        return getPref().getString("SearchCode", "1");
    }

    public static void setAppStatus(AppStatus appStatus) {
        AppUtils.appStatus = appStatus;
    }

    @SuppressLint("NewApi")
    public static void setBackgroundDrawable(View v, Drawable d) {
        v.setBackground(d);
    }

    public static void setBaseSelectedFragment(BaseLibFragment currentFragment) {
        baseSelectedFragment = currentFragment;
    }

    public static void setHandler(Handler handler) {
        AppUtils.handler = handler;
    }

    public static void setIsCNServer(boolean isCnServer) {
        AppUtils.isCnServer = isCnServer;
    }

    public static void setIsShowTradingOfAshare(boolean isShowTradingOfAshare) {
        AppUtils.isShowTradingOfAshare = isShowTradingOfAshare;
    }

    public static void setMenuChangeCallBack(MenuChangeCallBack menuChangeCallBack) {
        AppUtils.menuChangeCallBack = menuChangeCallBack;
    }

    public static void setPushNewsLang(String pushNewsLang) {
        AppUtils.pushNewsLang = pushNewsLang;
    }

    public static void setPushNewsRefId(String pushNewsRefId) {
        AppUtils.pushNewsRefId = pushNewsRefId;
    }

    public static void setPushNewsTitle(String pushNewsTitle) {
        AppUtils.pushNewsTitle = pushNewsTitle;
    }

    public static void setRetryInterface(RetryInterface r) {
        retryInterface = r;
    }

    public static void setSecBase(BaseLibFragment f) {
        secBase = f;
    }

    public static void setTime(String str) {
        timeString = str;
    }

    public static void setTradeAPIInterface(TradeAPIInterface f) {
        tradeApiCallback = f;
    }

    public static void setWindowHandleInterface(WindowHandleInterface w) {
        windowHandler = w;
    }

    public static void setmOrientationEventListener(OrientationEventListener orientationEventListener) {
        AppUtils.orientationListener = orientationEventListener;
    }

    /**
     * Package-private; getTokenDynamic chooses between token and tokenFallback based on
     * isDynamicSession.
     */
    static String tokenFallback, token, pushData;

    public static String pushNewsTitle;

    // for SearchKeyword
    private static List<String> searchKeywordNames;
    /**
     * These three lists run in parallel, filled line by line by initSearchKeywordFile; they are
     * null until it runs.
     */
    private static List<String> searchKeywordAliases;
    private static List<String> searchKeywordCodes;
    // for 	SearchFile_HK
    private static List<String> searchHkNames;
    /**
     * These two lists run in parallel, filled by initSearchFile_HK and matched by index in
     * getSearchFile_HK.
     */
    private static List<String> searchHkCodes;
    // for 	SearchFile_CN
    private static List<String> searchCnNames;
    /**
     * These two lists run in parallel, filled by initSearchFile_CN and matched by index in
     * getSearchFile_CN.
     */
    private static List<String> searchCnCodes;

    /**
     * Written on two scales: initSearchCode uses 0 to 2, while setSearchCode and setSecQuoteCode
     * use checkCodevalid's -1 to 3.
     */
    private static int currentCodeType;

    public static ArrayList <Dialog> dialogs = new ArrayList <> ();

    public static ArrayList <PopupWindow> popupWindows = new ArrayList <> ();
    public static ArrayList<Integer> indexList = new ArrayList<>();
    /**
     * Nested as sub, then real field id, then source field id, then count; only
     * reformToRealFieldID updates it.
     */
    public static Map<String, Map<String, Map<String, Integer>>> fieldCountMap = new HashMap<>();
    public static String lastChartCode = "";
    public static String lastTitle = "";
    public static String userCount = "0";
    public static String pushNewsRefId;
    public static JsonElement quoteJson;
    public static interface Transformer<T, R> {
        R apply(T input);
    }

    // for retry
    public static RetryInterface retryInterface;
    public static BaseLibFragment mainFragment;
    /**
     * dateFormatSlash and dateFormatDash are the parse and output patterns of formatTime.
     */
    private static SimpleDateFormat dateFormatSlash = StringUtil.getSimpleDateFormat("dd/MM/yyyy HH:mm");
    private static SimpleDateFormat dateFormatDash = StringUtil.getSimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Starts empty, so the first getFutureMap call loads it from MarketDataStore.
     */
    private static Map<String, List<String>> futureMap = new HashMap <> ();
    public static boolean isMenuInitialized = false;
    public static boolean isLayoutInitialized = false;
    public static String pushNewsLang;
    private static int pendingCount = 0;
    private static AppStatus appStatus;
    private static OrientationEventListener orientationListener;
    public static Dialog currentDialog;

    public static Object lock = new Object();
    public static boolean isRunning = false;
    public static ExecutorService threadPool;

    static {
        // Runs at class load, while screenLongSide and screenShortSide are still 0, so all four
        // menu sizes start at 0 until initMenuParam runs after the screen sizes are set. The later
        // declarations of these fields have no initializer, so they keep these values. The
        // 20-thread pool created here runs formatQuoteAPI's background processing.
        menuItemWidth = AppUtils.screenLongSide / 11;
        menuIconSize = (int) (AppUtils.menuItemWidth / 10);
        menuSpacing = (int) (2 * (AppUtils.menuItemWidth / 10));
        menuPadding = AppUtils.screenShortSide / 5;
        threadPool = Executors.newFixedThreadPool(20);
    }

    public static int orientationMode = Configuration.ORIENTATION_PORTRAIT; // default portrait

    /**
     * A one-thread pool runs its tasks one at a time, in submission order.
     */
    public static ExecutorService singleThreadPool = Executors.newFixedThreadPool(1);
    public static BaseLibFragment secFragment;
    public static FragmentActivity mainActivity;
    public static FragmentActivity secActivity;
    /**
     * Lazily filled by getTradingTime; the TradingHours it holds are patched in place by that
     * method.
     */
    private static Map<String, Map<String, TradingHours>> tradingTimeMap;
    static String timeString;

    private static int searchIndex = 0;
    public static boolean isPaused = false;

    public static String sessionId2 = null;
    public static int lastChartIndex = -1;

    public static String refreshIntervalMs = "120000";
    public static boolean isLoggedIn = false;
    public static boolean isMenuOpen = false;
    public static int retryCount = 3;

    private static boolean isCnServer = false;
    private static boolean isShowTradingOfAshare = false;

    public static Set<String> fieldIdSet = new HashSet <> ();

    private static MenuChangeCallBack menuChangeCallBack = null;
    private static String launchActivityName = null;
    private static boolean isLaunchNameCached = false;


    public static boolean isTradeEnabled = false;
    public static String appCode = "ET-005";
    public static String appType = "C";

    public static float sideMargin = 35;
    /**
     * Multiplies sizes in reSizeView and text sizes in setTextSize; the default 1 leaves them
     * unscaled.
     */
    static float resizeFactor = 1;

    public static float menuItemWidth;
    public static int menuIconSize;
    public static int menuSpacing;
    public static int menuPadding;
    public static int paddingSmall = 8;
    public static int paddingMedium = 7;
    public static int paddingLarge = 16;
    public static int paddingXLarge = 48;

    /**
     * Used by reSizeView; while it is 0, every positive size scales to 0 and the view is left
     * unchanged.
     */
    public static float density;
    public static int screenShortSide;
    public static int screenBaseHeight;
    public static int screenLongSide;

    /**
     * Must be set before the resource helpers run; getString, getColor, getDrawable and getArray
     * reload resources from context when it is null.
     */
    public static Resources resources;
    public static Context context;

    public static boolean isSearchReady;
    public static String searchCode;
    public static String secQuoteCode;

    public static boolean isTokenRefreshed;

    public static boolean isDynamicSession;
    public static String uid;

    private static boolean defaultOrientationLand=false;

    public static boolean isNewsEnabled;
    public static WindowHandleInterface windowHandler = null;
    public static TradeAPIInterface tradeApiCallback = null;
    public static String uidStatic;
    private static boolean showSec = false;
    public static int pageCount = 0;
    public static boolean isStreamEnabled = true;

    public static Handler handler;
    public static boolean isFirstLaunch = false;
    public static boolean isRefreshing = false;

    public static boolean isQuoteReady;

    /** isrestricted flag of the news requests ("N" when the IP check found no restriction). */
    public static String fieldPrefix = "";
    /** The same restriction as "Y"/"N", kept for MainHelper.getIsRestrictedCopy. */
    public static String fieldSuffix = "";
    /** Purchased quote products of the UMS login (JSON text of "productid"). */
    public static String productId;
    /** The trading account logged in (MainHelper.getAccountId/setAccountId). */
    public static String accountId;
    /** Code a chart opens with when it is given none and no chart was open before. */
    public static String defaultCode = "1";
    /** Set when the back key leaves the chart screen. */
    public static boolean isBackKeyPressed;
    /** Set when a chart is closed, and when the chart drawer jumps to another page. */
    public static boolean chartClosed;
    public static boolean jumpFromChart;
    /** Index-bar tab on screen (0 HK, 1 China, 2 global). */
    public static int selectedIndexPosition;
    /** Whether the search popup of the quote page is open. */
    public static boolean searchPopupShowing;
    /** Size (resize units, like the other list arrows) of the up/down arrow of quote rows and of the index-bar icon. */
    public static int arrowWidth = 13;
    /**
     * arrowHeight and iconSize use the same resize units as arrowWidth above.
     */
    public static int arrowHeight = 13;
    public static int iconSize = 13;

    /**
     * Query string rewritten by FilterNewsPostString, whose segments are joined with "&".
     */
    private static String newsPostParams = "";

    private static SharedPreferences pref;
    private static SharedPreferences prefPriceAlert;

    private static BaseLibFragment baseSelectedFragment;
    private static BaseLibFragment secBase;
    private static SharedPreferences chartPref;

    public static String pushMessage = "";

    public static String pushUrl = "";

    public static String zeroDpMarker = "|zeroDP";
    public static String newsIdKey = "newsIdStr";
    public static boolean isNewsRefreshing = false;
    public static boolean isNewsLoaded = false;
    public static List<String> pendingCodes = new ArrayList<String> ();
    /**
     * Keys are ordered by their parsed int values, so "9" comes before "10". Keys that parse to
     * the same number, such as "01" and "1", are treated as one key, and a later put replaces the
     * earlier value.
     */
    public static Map<String, String> sortedFieldMap= new TreeMap<String, String>(
			new Comparator() {
				@Override
				public int compare(Object lhs, Object rhs) {
					if (lhs == null || rhs == null)
						return 0;
					return StringUtil.parseToInt(String.valueOf(lhs))
							- StringUtil.parseToInt(String.valueOf(rhs));
				}
			});

	public static boolean isQuoteLoaded =false;

	public static ArrayList<HashMap<String, Object>> quoteRows=new ArrayList<HashMap<String, Object>>();

    public static int selectedRowIndex=-1;


	public static int lastRowIndex = -1;
	public static int focusIndex=-1;

    public static String lastNews="";

    public static boolean isPriceAlertOn = false;

	public static String pendingUrl =null;

    /**
     * Captures mainFragment and its child and grandchild fragments when the listener is built, not
     * when the error arrives. An error is therefore reported against the fragments that were
     * current when the request was created.
     */
    public static class RefreshErrorListener implements Response.ErrorListener {
        private boolean showError = true;
        private BaseLibFragment baseFragment = AppUtils.mainFragment;
        private RefreshContentLibFragment childFragment;
        private RefreshContentLibFragment grandChildFragment;

        public RefreshErrorListener() {
            // Each level is read only when its parent exists, so any of the three fragments may
            // stay null.
            if (baseFragment != null) {
                childFragment = baseFragment.childFM;
            }
            if (childFragment != null) {
                grandChildFragment = childFragment.child;
            }
        }

        public RefreshErrorListener(boolean showError) {
            this();
            this.showError = showError;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Relies on setAppStatus having been called, because appStatus is dereferenced without
            // a null check.
            AppUtils.appStatus.onErrorResponse(baseFragment, childFragment, grandChildFragment, showError);
        }
    }
}
