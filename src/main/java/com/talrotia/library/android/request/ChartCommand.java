/*
 * Builds and sends the chart network requests and converts between the code formats used for
 * futures and indices. sendGetDataChart_New assembles the query from the chart type, bar interval
 * and record count, then sendGetHistoryData adds the delay and market flags and hands it to
 * RequestCommand. subscribeSSData and unsubscribeSSData run on AppUtils.threadPool and reuse one
 * pair of static lists under a lock, so each call sends one code and one field. Unsubscribing also
 * lowers the per-field counts in AppUtils.fieldCountMap. Future names and display codes come from
 * a map built lazily from two market-data screen lists.
 */
package com.talrotia.library.android.request;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.android.volley.Response;

import app.res.StringRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import app.marketdata.MarketDataStore;
import app.marketdata.StockInfo;

import app.chart.indicator.ChartDataHelper;
import app.chart2.ConnectionUtils;
import stockcode.IndexChecker;
import app.log.ChartDataResponse;
import network.NetErrorHandler;

/**
 * Class use to send chart request command.<br>
 * separate chart relative request to this class
 */
public class ChartCommand {
    /**
     * Scratch lists shared by subscribeSSData and unsubscribeSSData. They are cleared and refilled
     * inside a block synchronized on subscribeCodes, which keeps concurrent pool tasks from mixing
     * codes.
     */
    private static ArrayList<String> subscribeCodes = new ArrayList<String>(1);
    private static ArrayList<String> subscribeFields = new ArrayList<String>(1);
    /**
     * Maps a future code to its StockInfo. It stays null until the first name or display-code
     * lookup builds it.
     */
    private static Map<String, StockInfo> futureInfoMap;
    /**
     * Determine whether the code has to be requested as delayed data.
     */
    private static boolean isDelayed(String code) {
        // US indices return isUSQuoteTypeDL, and the four listed codes return the negation of
        // isHkQuoteTypeSs, even though two of them start with "CSI.". Other codes starting with
        // SZ., SZSE., SH. or CSI. return true, as does any code when the HK quote type is DL or
        // RT. Everything else returns false, e.g. "SH.600000" is always true.
        boolean userRT = true;
        if (ChartDataHelper.isUSStockIndex(code)) {
            userRT = ConfigurationUtils.isUSQuoteTypeDL();
        } else if ("CSI.HDQ".equals(code) || "SZSE.KDQ".equals(code)
                || "HSIS.SDQ".equals(code) || "HSIS.ZDQ".equals(code)) {// s
            userRT = !ConfigurationUtils.isHkQuoteTypeSs();
        } else if (code.startsWith("SZ.") || code.startsWith("SZSE.")
                || code.startsWith("SH.") || code.startsWith("CSI.")
                || ConfigurationUtils.isHkQuoteTypeDL()
                || ConfigurationUtils.isHkQuoteTypeRT()) {
            userRT = true;
        } else {
            userRT = false;
        }
        return userRT;
    }

    /**
     * function: sendGetHistoryData
     *
     * @param listener      Http listener
     * @param errorListener Http error listener
     * @param code          stock code
     * @param interval      select time period
     * @param type          enum Stock,Future Index
     * @param path          Http path
     * @param params        Http parameters
     */
    protected static void sendGetHistoryData(ChartDataResponse listener, Response.ErrorListener errorListener, String code, String interval, ReqTypeOfChart type, String path, String params) {
        // With a null listener nothing is sent.
        if(listener == null){
            return ;
        }
        /**
         * check "isDelay=y?" or not
         */
        if (isDelayed(code)) {
            // Both flags are appended to the end, so a US index that is also flagged delayed ends
            // with "&isDelay=y&market=US".
            params = params + "&isDelay=y";
        }
        if (ChartDataHelper.isUSStockIndex(code)) {
            params = params + "&market=US";
        }
        // The listener receives the original code, not the rewritten Index request code, along
        // with the interval and type.
        listener.setParams(code, interval, type);
        RequestCommand.send4ListCommon(listener, errorListener, path, params);
    }

    /**
     * @param code          stock code
     * @param weeks         select time period
     * @param col           pre or cmp
     * @param type          enum Stock,Future Index
     * @param record        amount record
     */
    public static void sendGetDataChart_New(ChartDataResponse listener, Response.ErrorListener errorListener, String code, String weeks, String col, ReqTypeOfChart type, boolean hasPP, int record) {
        // interval is weeks without its first character. It is used only when none of the
        // ChartDataHelper checks below matches, and a null or empty weeks leaves it null.
        String interval = null;
        String rtParam = "";
        String requestCode = code;

        if (weeks != null && weeks.length() > 0) {
            interval = weeks.substring(1);
        }
        String path = AppUtils.getString(StringRes.com_talrotia_chart_stock_url);
        // Index requests also pass the code through exchangeIndexCode, e.g. "HSIS.HSI" becomes
        // "HSI". The original code still goes to sendGetHistoryData.
        switch (type) {
            case Stock:
                rtParam = "&minType=";
                path = AppUtils.getString(StringRes.com_talrotia_chart_stock_url);
                break;
            case Future:
                rtParam = "&minType=";
                path = AppUtils.getString(StringRes.com_talrotia_chart_future_url);
                break;
            case Index:
                rtParam = "&minType=";
                requestCode = exchangeIndexCode(code);
                path = AppUtils.getString(StringRes.com_talrotia_chart_index_url);
                break;
            default:
                rtParam = "";
                break;
        }


        // Minute bars send their minute count. Day, week and month/year send fixed codes that
        // differ for Index (103, 104, 105) from Stock and Future (100, 101, 102), and year shares
        // the month code.
        if (ChartDataHelper.is1Min(weeks)) {
            rtParam += "1";
        } else if (ChartDataHelper.is3Min(weeks)) {
            rtParam += "3";
        } else if (ChartDataHelper.is5Min(weeks)) {
            rtParam += "5";
        } else if (ChartDataHelper.is15Min(weeks)) {
            rtParam += "15";
        } else if (ChartDataHelper.is30Min(weeks)) {
            rtParam += "30";
        } else if (ChartDataHelper.is60Min(weeks)) {
            rtParam += "60";
        } else if (ChartDataHelper.isDay(weeks)) {
            rtParam += (type == ReqTypeOfChart.Index ? "103" : "100");//day
        } else if (ChartDataHelper.isWeek(weeks)) {
            rtParam += (type == ReqTypeOfChart.Index ? "104" : "101");
        } else if (ChartDataHelper.isMonth(weeks) || ChartDataHelper.isYear(weeks)) {
            rtParam += (type == ReqTypeOfChart.Index ? "105" : "102");
        } else {
            rtParam += interval;
        }
        // For example, a Stock chart at 5 minutes with record 200, code "CODE", col "cmp" and
        // hasPP false builds "&minType=5&limit=200&code=CODE&col=cmp&dataType=hist_today" followed
        // by the uid/token string.
        rtParam += ("&limit=" + record + "&code=" + requestCode + "&col=" + col);

        if(hasPP) {
            rtParam += "&dataType=today";
        } else {
            rtParam += "&dataType=hist_today";
        } rtParam += AppUtils.getUid_Token();
        // Each of the three type branches starts rtParam with "&minType=", so the first character
        // removed here is that '&'.
        rtParam = rtParam.substring(1);// remove '&', for cmd split.
        sendGetHistoryData(listener, errorListener, code, weeks, type, path, rtParam);
    }

    public static void getProstickImage(Response.Listener<Bitmap> listener, String code, int interval, ReqTypeOfChart type, int yAxisNo, int gridTypeNo, int barNo) {
        // Parameters are appended straight after the configured image URL with no separator, e.g.
        // "x=1&y=2&barno=3&code=...&exch=HK&interval=5".
        StringBuffer sb = new StringBuffer(AppUtils.getString(StringRes.com_talrotia_chart_prostick_img));

        sb.append("x=");
        sb.append(yAxisNo);
        sb.append("&y=");
        sb.append(gridTypeNo);
        sb.append("&barno=");
        sb.append(barNo);


        // Stock codes go through StringUtil.formatCode(code, 5) with exch=HK; every other type
        // sends the code as given with exch=IX.
        if (ReqTypeOfChart.Stock.equals(type)) {
            sb.append("&code=");
            sb.append(StringUtil.formatCode(code, 5));
            sb.append("&exch=HK");
        } else {
            sb.append("&code=");
            sb.append(code);
            sb.append("&exch=IX");
        }
        sb.append("&interval=");
        sb.append(interval);
        // yAxisNo and gridTypeNo are passed to requestImage again alongside the URL.
        ConnectionUtils.requestImage(sb.toString(), listener, yAxisNo, gridTypeNo);
    }

    public static ReqTypeOfChart getTypeForChart(String code) {
        // Security types 0, 21, 10 and 31 map to Stock, 1 maps to Future, and every other value
        // maps to Index.
        int securityType = IndexChecker.getSecurityType(code);
        if (securityType != 0 && securityType != 21 && securityType != 10 && securityType != 31) {
            if (securityType == 1) {
                return ReqTypeOfChart.Future;
            }
            return ReqTypeOfChart.Index;
        }
        return ReqTypeOfChart.Stock;
    }

    /**
     * isTablet is optional, and its first element, if any, becomes the 1/0 flag for the
     * connectivity and send calls. The work runs on AppUtils.threadPool, so the method returns
     * before anything is sent.
     */
    public static void subscribeSSData(final String code, final String field, final String period, final boolean... isTablet) {
        AppUtils.threadPool.submit(new Runnable() {
            @Override
            public void run() {
                String requestPeriod = period;
                // For a day, week, month or year field, period "0" is replaced by "2" before
                // sending; other periods pass through unchanged.
                if (ChartDataHelper.isDayWeekMonthYear(field) && "0".equals(requestPeriod)) {
                    requestPeriod = "2";
                }
                int isTab = 0;
                if (isTablet != null && isTablet.length > 0)
                    isTab = isTablet[0] ? 1 : 0;

                // Connectivity is checked before the code is validated, so an empty code with no
                // connection still reports a network error.
                boolean hasInternet = ConnectionUtils.checkTcpConnectivity(isTab);

                if (!hasInternet) {
                    NetErrorHandler.processorNetError(1, isTab);
                    return;
                }

                if (code == null || code.length() == 0)
                    return;

                boolean isSubscribe = true;
                // Locking on subscribeCodes keeps the clear, fill and send steps of one task from
                // interleaving with another subscribe or unsubscribe task.
                synchronized (subscribeCodes) {
                    subscribeCodes.clear();
                    subscribeFields.clear();
                    subscribeCodes.add(code);
                    subscribeFields.add(field);
                    Vector realField = AppUtils.reformToRealFieldID(subscribeFields, !isSubscribe, subscribeCodes);
                    ConnectionUtils.sendAddQuoteCommand("1", subscribeCodes, realField, requestPeriod, isTab);
                }
            }
        });
    }

    /**
     * Also runs on the pool, but skips the connectivity check and returns early on a null or empty
     * code. After sending the remove command it lowers the reference counts kept in
     * AppUtils.fieldCountMap.
     */
    public static void unsubscribeSSData(final String code, final String field, final boolean... isTablet) {

        AppUtils.threadPool.submit(new Runnable() {
            @Override
            public void run() {

                if (TextUtils.isEmpty(code))
                    return;
                synchronized (subscribeCodes) {
                    subscribeCodes.clear();
                    subscribeFields.clear();

                    subscribeCodes.add(code);
                    subscribeFields.add(field);
                    Vector realField = AppUtils.reformToRealFieldID(subscribeFields, false, subscribeCodes);
                    int isTab = isTablet != null && isTablet.length > 0 ? (isTablet[0] ? 1 : 0) : 0;
                    ConnectionUtils.sendRemoveQuoteCommand(subscribeCodes, realField, isTab);

                    // fieldCountMap is nested as code, then real field id, then field, then count.
                    // Each real id's count for this field drops by one: 2 becomes 1 and is stored,
                    // while 1 or a missing count falls to 0 or below and the entry is removed.
                    // Emptied inner maps and then the code entry are pruned. Once the code is
                    // gone, the null check skips the remaining ids.
                    for (int i = 0; i < realField.size(); i++) {
                        if (AppUtils.fieldCountMap.get(code) != null) {
                            Map<String, Integer> tmp = AppUtils.fieldCountMap.get(code).get(realField.get(i));
                            if (tmp != null) {
                                int num = (tmp.get(field) == null) ? 0 : tmp.get(field);
                                if (--num <= 0) {
                                    tmp.remove(field);
                                } else {
                                    tmp.put(field, num);
                                }
                                if (tmp.isEmpty())
                                    AppUtils.fieldCountMap.get(code).remove(realField.get(i));
                                if (AppUtils.fieldCountMap.get(code).isEmpty())
                                    AppUtils.fieldCountMap.remove(code);
                            }

                        }


                    }

                }
            }
        });
    }


    /**
     * Decides the URL, the interval codes and whether the index code is rewritten when a chart
     * request is built; getTypeForChart derives it from a code.
     */
    public enum ReqTypeOfChart {
        Stock, Future, Index
    }

    /**
     * Entries are keyed by code, so a later list overwrites an earlier one on a duplicate code. A
     * null list adds nothing.
     */
    private static void cacheFutureInfos(List<StockInfo> list) {
        if (list != null) {
            StockInfo u;
            for (int i = 0, size = list.size(); i < size; i++) {
                u = list.get(i);
                futureInfoMap.put(u.getCode(), u);
            }
        }
    }

    public static String getFutureIndexName(String futureCode) {
        // Built on first use from the "Chart" and then the "ProsticksChart" screen lists. If both
        // are empty, the map stays empty and the lists are read again on the next lookup.
        if (futureInfoMap == null || futureInfoMap.size() == 0) {
            futureInfoMap = new HashMap<String, StockInfo>();
            cacheFutureInfos(MarketDataStore.getScreenList("Chart"));
            cacheFutureInfos(MarketDataStore.getScreenList("ProsticksChart"));
        }
        if (futureInfoMap==null){
            return null;
        }
        StockInfo fi = futureInfoMap.get(futureCode);
        return fi == null ? null : fi.getName();
    }

    public static String getFutureDisplayCode(String futureCode) {
        // Same lazy build as getFutureIndexName. It returns the display code instead of the name,
        // or null for an unknown code.
        if (futureInfoMap == null || futureInfoMap.size() == 0) {
            futureInfoMap = new HashMap<String, StockInfo>();
            cacheFutureInfos(MarketDataStore.getScreenList("Chart"));
            cacheFutureInfos(MarketDataStore.getScreenList("ProsticksChart"));
        }
        if (futureInfoMap==null){
            return null;
        }
        StockInfo fi = futureInfoMap.get(futureCode);
        return fi == null ? null : fi.getDisplayCode();
    }

    /**
     * Composes two conversions, e.g. "FHSI12" → "FHSII2*" → "HSI1.B" when the future map lists [A,
     * B] for "HSI1".
     */
    public static String change108ToMonth(String code108) {
        return changeShowToMonth(change108ToShow(code108));
    }

    /**
     * Inverse of change108ToMonth. For example, "HSI1.B" with [A, B] listed for "HSI1" becomes
     * "FHSII2*" and then "FHSI12".
     */
    public static String changeMonthTo108(String code) {
        return changeShowTo108(changeMonthToShow(code));
    }

    /**
     * Only codes whose part before the last character ends in "1" are changed. Every "1" in that
     * part becomes "I", except that "FMC1" becomes "FMCH", and "*" is added. So "FHSI12" becomes
     * "FHSII2*" and "FMC13" becomes "FMCH3*", while "FMMU5" is returned as is.
     */
    public static String change108ToShow(String code108) {
        if (TextUtils.isEmpty(code108)) {
            return code108;
        }

        int length = code108.length();
        String codeSub = code108.substring(0, length-1);
        if (codeSub.endsWith("1")) {
            String character = code108.substring(length-1, length);
            if (codeSub.equals("FMC1")) {
                codeSub = "FMCH";
            } else {
                codeSub = codeSub.replace("1", "I");
            }
            code108 = codeSub + character + "*";
        }
        return code108;
    }

    /**
     * Undoes change108ToShow for starred codes by dropping the "*" and replacing the
     * second-to-last character with "1", e.g. "FMCH3*" becomes "FMC13". Codes without "*" are
     * returned unchanged.
     */
    public static String changeShowTo108(String code108) {
        if (TextUtils.isEmpty(code108)) {
            return code108;
        }
        if (code108.endsWith("*")) {
            code108 = code108.substring(0, code108.length()-1);
            code108 =  code108.substring(0, code108.length()-2) + "1" + code108.substring(code108.length()-1);
        }
        return code108;
    }

    /**
     * function: 截掉最后一个'.'，和最后执行的日期.
     */
    public static String changeMonthToShow(String show) {
        if (TextUtils.isEmpty(show)) {
            return show;
        }
        int showIndex = 0;
        int monthIndex = 0;

        // The input must contain a '.', since element 1 of the split is read. The month's position
        // in the future map's list for the code, plus one, becomes the trailing digit. A month
        // missing from the list gives indexOf -1 and so digit 0, and a code missing from the map
        // gives digit 1.
        String [] codeArr = show.split("\\.");
        String code = codeArr[0];

        String month = show.split("\\.")[1];
        List<String> monthlist = AppUtils.getFutureMap().get(code);
        if(monthlist!=null){
            monthIndex = monthlist.indexOf(month);
        }

        // A code ending in "1" gets a trailing "*". "MC1" becomes "MCH", and other codes swap only
        // their last "1" for "I", unlike change108ToShow, which replaces every "1".
        if (code.endsWith("1")) {
            showIndex = 1;
            if (code.equals("MC1")) {// mini H-Share IndexMonthFuture
                code = "MCH";
            } else {
                code = code.substring(0,code.length() - 1) + "I";
            }
        }
        String str = new StringBuffer("F").append(code).append(monthIndex+1).toString();
        if (showIndex == 1) {
            str += "*";
        }
        return str;
    }

    /**
     * function: 加上最后一个'.'，未加最后执行的日期.
     * FHSI1*, FMMU5
     */
    public static String changeShowToMonth(String show) {
        if (TextUtils.isEmpty(show)) {
            return show;
        }
//        FHSI1*
        String str = "";
        String original = show;
        int showIndex = 0;
        // A trailing "*" means the last character of the name part is turned back into "1" after
        // the leading "F" and the month digit are stripped. For example, "FHSII2*" gives sub
        // "HSI1".
        if (show.endsWith("*")) {
            show = show.replace("*", "");
            showIndex = 1;
        }
        String sub = show.substring(1, show.length() - 1);
        if (showIndex == 1) {
            sub = sub.substring(0, sub.length() -1) + "1";
        }
        // Only the single last character is read as the month position, counted from 1. For
        // example, "FMMU5" looks up the fifth entry listed for "MMU".
        String lastDigit = show.substring(show.length() -1);
        int monthIndex = StringUtil.parseToInt(lastDigit);
        monthIndex = monthIndex - 1;
        List<String> monthlist = AppUtils.getFutureMap().get(sub);
        // An unknown code or a position outside the list returns the input unchanged, "*"
        // included.
        if(monthlist!=null&&monthIndex>=0&&monthlist.size()>monthIndex){
            str = sub + "." + monthlist.get(monthIndex);
        }else{
            str = original;
        }

        return str;
    }

    /**
     * The listed HSIS. and GLOBAL. codes map to fixed request codes, and CSI. and SZSE. codes pass
     * through unchanged. Any other code keeps only the part after its first '.', e.g. "X.ABC"
     * gives "ABC". A code without '.' comes back whole because indexOf returns -1.
     */
    public static String exchangeIndexCode(String indexCode) {
        if (indexCode.equals("HSIS.HSI")) {
            indexCode = "HSI";
        } else if (indexCode.equals("HSIS.CEI")) {
            indexCode = "CEI";
        } else if (indexCode.equals("HSIS.CCI")) {
            indexCode = "CCI";
        } else if (indexCode.equals("HSIS.FSI")) {
            indexCode = "FSI";
        } else if (indexCode.equals("HSIS.USI")) {
            indexCode = "USI";
        } else if (indexCode.equals("HSIS.PSI")) {
            indexCode = "PSI";
        } else if (indexCode.equals("HSIS.CSI")) {
            indexCode = "CSI";
        } else if (indexCode.equals("HSIS.VHS")) {
            indexCode = "VHS";
        } else if (indexCode.equals("GLOBAL.SHCI")) {
            indexCode = "CSI.000001";
        } else if (indexCode.equals("GLOBAL.SH180")) {
            indexCode = "CSI.000010";
        } else if (indexCode.equals("GLOBAL.SH380")) {
            indexCode = "CSI.000009";
        } else if (indexCode.equals("GLOBAL.SHEA")) {
            indexCode = "CSI.000002";
        } else {
            if (indexCode.startsWith("CSI.") || indexCode.startsWith("SZSE.")) {

            } else {
                indexCode = indexCode.substring(indexCode.indexOf(".")+1);// DJI.DIA change to DIA
            }
        }
        return indexCode;
    }
}
