/*
 * Static helpers for the futures screens. They round prices to a per-code number of decimals and
 * format bid/ask values. They look up contract codes and months in AppUtils' future map, map codes
 * to underlying index codes and names, and build text paints. They also keep the futures
 * watchlist, stored in the "futureWatchlist" preference as a pipe-separated string and loaded into
 * the shared static futureWatchlist list.
 */
package app.futures;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import app.marketdata.MarketDataStore;
import app.marketdata.StockInfo;
import watchlist.PortfolioManager;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FutureUtil {

    /**
     * The stroke width is scaled by the app resize factor and screen density, but textSize is used
     * as given, so callers must scale it themselves.
     */
    public static Paint createTextPaint(int textColor, boolean antiAlias, float textSize) {
        Paint vertPaint = new Paint();
        vertPaint.setAntiAlias(antiAlias);
        vertPaint.setStyle(Paint.Style.FILL);
        vertPaint.setColor(textColor);
        vertPaint.setStrokeWidth(AppUtils.getResize() * 1.0F * AppUtils.density);
        vertPaint.setTextSize(textSize);
        return vertPaint;
    }

    /**
     * Does nothing when PortfolioManager has no preferences object. Otherwise it saves the list
     * under the "futureWatchlist" key.
     */
    public static void editFutureWatchList(List<String> stockList) {
        if (PortfolioManager.getPref() != null) {
            PortfolioManager.editList(futureWatchlist, stockList, "futureWatchlist");
        }
    }

    /**
     * A zero price with a positive numeric volume gives "A.O.", and a zero price without one gives
     * "". Any other price is rounded by returnDifferentDP, and a null or empty price reaches it
     * and yields "". Examples: ("0","5") gives "A.O.", ("0","0") gives "". A non-numeric price
     * makes parseDouble throw NumberFormatException.
     */
    public static String formatBidAsk(String price, String volumn, String code) {
        Double priceInDouble = null;
        if (!TextUtils.isEmpty(price)) {
            priceInDouble = Double.parseDouble(price);
        }

        if (priceInDouble != null) {
            // The volume is checked as numeric before Long.parseLong, so a bad volume cannot throw
            // here.
            if ((priceInDouble == 0 || priceInDouble == 0.0 || priceInDouble == 0.000) && volumn != null && !(volumn.length() <= 0)
                    && StringUtil.isNumeric(volumn) && Long.parseLong(volumn) > 0l) {
                return "A.O.";
            }
            if (priceInDouble == 0)
                return "";
        }

        return returnDifferentDP(price, code);
    }

    /**
     * Appends root + "." + month for each month listed under the root, without clearing
     * codesArray. Example: months A and B under HSI add "HSI.A" and "HSI.B". Nothing is added when
     * the map is null or lacks the root.
     */
    public static void getFutureCodes(List<String> codesArray, String firstParameter) {
        if (AppUtils.getFutureMap() == null) {
            return;
        }
        if (AppUtils.getFutureMap().containsKey(firstParameter)) {
            List<String> monthArray = AppUtils.getFutureMap().get(firstParameter);
            for (String str : monthArray) {
                String realCode = firstParameter + "." + str;
                codesArray.add(realCode);
            }
        }
    }

    /**
     * Decimals are chosen by code prefix: CHH or GLD gives 1, CUS or CU1 gives 4, VHS gives 2, and
     * anything else, including an empty code, gives 0.
     */
    public static int getFutureDP(String code) {
        if (TextUtils.isEmpty(code)) return 0;
        int d = 0;
        if (code.startsWith("CHH") || code.startsWith("GLD")) {
            d = 1;
        } else if (code.startsWith("CUS") || code.startsWith("CU1")) {
            d = 4;
        } else if (code.startsWith("VHS")) {
            d = 2;
        }
        return d;
    }

    /**
     * Returns null both when the map is absent and when it has no entry for the root.
     */
    public static List<String> getFutureMonth(String firstParameter) {
        if (AppUtils.getFutureMap() == null) {
            return null;
        }
        if (AppUtils.getFutureMap().containsKey(firstParameter)) {
            return AppUtils.getFutureMap().get(firstParameter);
        }
        return null;
    }

    /**
     * Keeps the part before the first '.', so a code without '.' makes substring throw. Codes
     * ending in "1" are renamed: "MC1" becomes "MCH", otherwise every '1' becomes 'I'. Example:
     * "HH1.X" gives "HHI". The renamed code is then resolved without a month.
     */
    public static String getFutureUnderlyWMth(String code) {
        if (TextUtils.isEmpty(code)) return null;
        String someCode = code.substring(0, code.indexOf("."));
        if (someCode.endsWith("1")) {
            if(someCode.equals("MC1"))
                someCode = "MCH";
            else
                someCode = someCode.replace("1", "I");
        }
        return getFutureUnderlyWOMth(someCode);

    }

    /**
     * Adds "HSIS." only to a non-empty underlying. A null or empty lookup result is returned
     * unchanged.
     */
    public static String getFutureUnderlyWOMth(String code) {
        if (TextUtils.isEmpty(code))
            return null;
        String ret =  MarketDataStore.getFutureUnderlying(code);
        return !TextUtils.isEmpty(ret) ? "HSIS." + ret : ret;
    }

    // maps each future index code, and its AHFT code if any, to the index name
    public static Map<String, String> getNamesMap() {
        // Returns an empty map when there is no index list. If a code repeats, the later name
        // overwrites the earlier one.
        Map<String, String> namesMap = new HashMap<String, String>();
        List<StockInfo> stockList = MarketDataStore.getFutureIndexList();
        if (stockList != null) {
            for (StockInfo info : stockList) {
                namesMap.put(info.getCode(), info.getName());
                String ahftCode = MarketDataStore.getAHFTCode(info.getCode());
                if (!TextUtils.isEmpty(ahftCode)) {
                    namesMap.put(ahftCode, info.getName());
                }
            }
        }
        return namesMap;
    }

    /**
     * Gives the pixel width of the six-character sample "239600" at scaled size 11.5, for sizing
     * space for numbers of that length.
     */
    public static float getRigthDrawDataLength() {
        Paint textPaint = createTextPaint(Color.WHITE, true, AppUtils.getResize() * 11.5f * AppUtils.density);
        textPaint.setStrokeWidth(AppUtils.getResize() * 1.7f * AppUtils.density);
        return textPaint.measureText("239600");
    }

    /**
     * Five known underlying codes map to localized names. Any other code has every "HSIS."
     * removed, for example "HSIS.ABC" gives "ABC".
     */
    public static String getUnderlyName(String code) {
        if (TextUtils.isEmpty(code)) return "";
        switch (code) {
            case "HSIS.CEC":
                return AppUtils.getString(R.string.com_talrotia_future_index_cec);
            case "HSIS.CEI":
                return AppUtils.getString(R.string.com_talrotia_future_index_cei);
            case "HSIS.HSI":
                return AppUtils.getString(R.string.com_talrotia_future_index_hsi);
            case "HSIS.TEH":
                return AppUtils.getString(R.string.com_talrotia_future_index_teh);
            case "HSIS.VHS":
                return AppUtils.getString(R.string.com_talrotia_future_index_vhs);
            default:
                return code.replace("HSIS.", "");
        }
    }

    /**
     * Clears codeList and fills it in step with the returned names, so nameList[i] names
     * codeList.get(i). If there is no index list, the result is null and codeList stays empty.
     */
    public static String[] initFutureCodesAndNames(List<String> codeList) {
        String[] nameList = null;
        codeList.clear();
        List<StockInfo> stockList = MarketDataStore.getFutureIndexList();
        if (stockList != null) {
            int num = stockList.size();
            codeList.clear();
            nameList = new String[num];
            codeList.clear();
            for (int i = 0; i < num; i++) {
                StockInfo info = stockList.get(i);
                nameList[i] = info.getName();
                codeList.add(info.getCode());
            }
        }
        return nameList;
    }

    /**
     * Loads the stored codes into the static futureWatchlist, appending to what it already holds.
     */
    public static void initFutureWatchList() {
        if (PortfolioManager.getPref() != null) {
            initList(futureWatchlist, "futureWatchlist");
        }
    }

    /**
     * Splits the stored string on '|', skipping empty parts and codes already present, and never
     * clears stockList. Example: "HSI1|HHI1|" adds HSI1 and HHI1. If nothing is stored, four
     * default codes are saved instead, and stockList is left unchanged on this call.
     */
    public static void initList(ArrayList<String> stockList, String pref) {
        String stockStr = PortfolioManager.getPref().getString(pref, null);
        if (stockStr != null) {
            int pos = stockStr.indexOf("|");
            if (pos >= 0) {
                String[] stocks = stockStr.split("\\|");
                for (int i = 0; i < stocks.length; i++) {
                    if (stocks[i].length() > 0 && !stockList.contains(stocks[i]))
                        stockList.add(stocks[i]);
                }
            } else {
                if (stockStr.length() > 0 && !stockList.contains(stockStr)) {
                    stockList.add(stockStr);
                }
            }
        } else {
            List<String> codeList = new ArrayList<String>();
            codeList.add("HSI1");
            codeList.add("HSI2");
            codeList.add("HHI1");
            codeList.add("HHI2");
            FutureUtil.editFutureWatchList(codeList);
        }
    }

    /**
     * Drops any month suffix after '.'. When the AHFT code map is null or empty, the fallback rule
     * is: codes ending in "1", or equal to "HT2", count as night codes. For example, "HSI1.X"
     * gives true. Otherwise the store decides.
     */
    public static boolean isNightCode(String code) {
        if(TextUtils.isEmpty(code)) return false;
        if(code.contains(".")) code = code.substring(0,code.indexOf("."));
        Map<String, String> map = MarketDataStore.ahftCodes;
        if(map==null || map.isEmpty()){
            return (code.endsWith("1") || code.equals("HT2"));
        }
        return MarketDataStore.isAHFTIndex(code);
    }

    public static int parseToInt(String value) {
        // Gives -1 for null or empty input. Non-numeric text throws NumberFormatException.
        return (!TextUtils.isEmpty(value))?Integer.parseInt(value):-1;
    }

    /**
     * A null or empty value gives "". A null or empty code returns the value unrounded. Otherwise
     * the value is rounded to getFutureDP(code) places, for example 1 place for a GLD code.
     */
    public static String returnDifferentDP(String value, String code) {
        String ret = "";
        if (value == null || value.equals(""))
            return ret;
        if (TextUtils.isEmpty(code)) return value;
        ret = value;
        int dp = FutureUtil.getFutureDP(code);
        ret = StringUtil.formatRoundNumber(value, dp);
        return ret;
    }

    /**
     * Maps 1 to 12 onto upper-case three-letter month names. Any other number gives "".
     */
    public static String MonthEng(int monthNumber) {
        String month;
        switch (monthNumber) {
            case 1:
                month = "JAN";
                break;
            case 2:
                month = "FEB";
                break;
            case 3:
                month = "MAR";
                break;
            case 4:
                month = "APR";
                break;
            case 5:
                month = "MAY";
                break;
            case 6:
                month = "JUN";
                break;
            case 7:
                month = "JUL";
                break;
            case 8:
                month = "AUG";
                break;
            case 9:
                month = "SEP";
                break;
            case 10:
                month = "OCT";
                break;
            case 11:
                month = "NOV";
                break;
            case 12:
                month = "DEC";
                break;
            default:
                month = "";
                break;
        }
        return month;
    }

    public static int defaultDecimals = 3;

    /**
     * Digits map to 0 to 9, and lower-case letters map from 10 upward, so 'f' gives 15. Any other
     * character, such as 'A', gives a negative or meaningless value ('A' gives -22).
     */
    public static int getCharToInt(char value) {
        return Character.isDigit(value)
                ? value - '0'
                : value - 'a' + 10;
    }

    /**
     * The inverse of getCharToInt for values from 0: 7 gives '7' and 15 gives 'f'.
     */
    public static char getIntToChar(int value) {
        return value < 10
                ? Character.forDigit(value, 10)
                : (char) (value + 'a' - 10);
    }

    public static int unusedCounter;

    /**
     * The shared in-memory futures watchlist that initFutureWatchList fills.
     */
    public static ArrayList<String> futureWatchlist = new ArrayList<String>();


    public static int defaultIndex = 1;

    public static boolean loadingFlag = false, updatingFlag = false;
}
