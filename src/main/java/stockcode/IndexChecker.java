package stockcode;

import android.text.TextUtils;

import com.talrotia.library.android.util.AppUtils;

import app.marketdata.TradingHours;

/**
 * Classifies stock codes by market and groups intraday times into chart bars.
 * Codes look like "00700" (HK stock), "HSIS.HSI" (HK index), "SH.600000"/"SZ.000001" (A-share),
 * "SH.000001"/"SZ.399001"/"CSI.000300" (A-share index), "HSI.1" (HK future) and "US.AAPL" (US).
 */
public class IndexChecker {

    public static final int TYPE_HK_STOCK = 0;
    public static final int TYPE_INDEX = 2;
    public static final int TYPE_FUTURE = 1;
    public static final int TYPE_A_SHARE = 21;
    public static final int TYPE_US = 31;

    private static final String[] FUTURE_PREFIXES = {"HSI.", "HHI.", "MHI.", "MCH.", "HTI.", "VHS.", "CUS."};

    public static boolean is_SH_Stock_Index(String code) {
        return code != null && code.toUpperCase().startsWith("SH.");
    }

    public static boolean is_SZ_Stock_Index(String code) {
        return code != null && code.toUpperCase().startsWith("SZ.");
    }

    /**
     * One of TYPE_*, the numbers the callers test (ChartCommand.getTypeForChart: 1 future, 0/21/31 stock, any other
     * index; RequestApi and ChartDataHelper: 2 index, 31 US): US and index codes first, then futures, A-shares, and
     * HK stocks for the rest.
     */
    public static int getSecurityType(String code) {
        if (TextUtils.isEmpty(code)) {
            return TYPE_HK_STOCK;
        }
        String upper = code.toUpperCase();
        if (upper.startsWith("US")) {
            return TYPE_US;
        }
        if (upper.startsWith("HSIS.") || upper.startsWith("CSI.") || upper.startsWith("SZSE.")
                || upper.startsWith("SH.000") || upper.startsWith("SZ.399")) {
            return TYPE_INDEX;
        }
        for (String prefix : FUTURE_PREFIXES) {
            if (upper.startsWith(prefix)) {
                return TYPE_FUTURE;
            }
        }
        if (is_SH_Stock_Index(code) || is_SZ_Stock_Index(code)) {
            return TYPE_A_SHARE;
        }
        return TYPE_HK_STOCK;
    }

    /**
     * The "MARKET.PRODUCT" key of the trading-hours table (AppUtils.getTradingTime) for the code,
     * or "" for US codes, which the table doesn't hold.
     */
    public static String getTradingKey(String code, int securityType) {
        if (code == null) {
            return "";
        }
        String upper = code.toUpperCase();
        switch (securityType) {
            case TYPE_US:
                return "";
            case TYPE_FUTURE:
                return "PRS.DEFAULT";
            case TYPE_INDEX:
                if (upper.startsWith("CSI.")) {
                    return "CSI.DEFAULT";
                } else if (is_SH_Stock_Index(code)) {
                    return "SSCC.DEFAULT";
                } else if (is_SZ_Stock_Index(code) || upper.startsWith("SZSE.")) {
                    return "SZSE.DEFAULT";
                }
                return "HSIL.DEFAULT";
            case TYPE_A_SHARE:
                return is_SH_Stock_Index(code) ? "SSCC.DEFAULT" : "SZSE.DEFAULT";
            default:
                return "MDF.DEFAULT";
        }
    }

    /**
     * The "HHmm" key of the chartType-minute bar that holds time ("HHmm"): bars are counted from
     * the session's open, a time is put in the bar that ends at or after it, and a bar never ends
     * past its session's close. A time in the lunch break goes to the morning's last bar. Without
     * trading hours bars are counted from the hour. Unparsable times come back unchanged.
     */
    public static String groupMin(String code, int securityType, int chartType, String time) {
        int minute = toMinutes(time);
        if (minute < 0 || chartType <= 0) {
            return time;
        }
        TradingHours hours = null;
        String key = getTradingKey(code, securityType);
        if (!TextUtils.isEmpty(key)) {
            try {
                hours = AppUtils.getTradingTime(key);
            } catch (Exception e) {
                hours = null;
            }
        }
        int amOpen = hours == null ? -1 : toMinutes(hours.getAmOpen());
        int amClose = hours == null ? -1 : toMinutes(hours.getAmClose());
        int pmOpen = hours == null ? -1 : toMinutes(hours.getPmOpen());
        int pmClose = hours == null ? -1 : toMinutes(hours.getPmClose());

        int open = minute - minute % 60;
        int close = -1;
        if (amOpen >= 0 && minute >= amOpen && (amClose < 0 || minute <= amClose)) {
            open = amOpen;
            close = amClose >= 0 ? amClose : pmClose;
        } else if (amClose >= 0 && pmOpen >= 0 && minute > amClose && minute < pmOpen) {
            return format(amClose);
        } else if (pmOpen >= 0 && minute >= pmOpen) {
            open = pmOpen;
            close = pmClose;
        } else if (amOpen >= 0 && minute < amOpen) {
            return format(amOpen);
        }
        int elapsed = minute - open;
        int end = open + Math.max(1, (elapsed + chartType - 1) / chartType) * chartType;
        if (elapsed == 0) {
            end = open + chartType;
        }
        if (close >= 0 && end > close) {
            end = close;
        }
        return format(end);
    }

    private static int toMinutes(String hhmm) {
        if (TextUtils.isEmpty(hhmm)) {
            return -1;
        }
        String digits = hhmm.replace(":", "").trim();
        if (!TextUtils.isDigitsOnly(digits) || digits.length() < 3 || digits.length() > 4) {
            return -1;
        }
        int value = Integer.parseInt(digits);
        return (value / 100) * 60 + value % 100;
    }

    private static String format(int minutes) {
        int h = minutes / 60;
        int m = minutes % 60;
        return (h < 10 ? "0" : "") + h + (m < 10 ? "0" : "") + m;
    }
}
