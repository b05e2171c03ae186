/*
 * Static helpers for an Android market-data app. Most of them turn numbers into display strings,
 * either rounded with BigDecimal or shortened with unit suffixes: Latin K/M/B, or localized
 * ten-thousand and hundred-million strings from StringRes, chosen by SettingLibHelper.checkLan.
 * The rest split CSV lines, parse numbers leniently, pad or strip stock codes, and build date
 * formats and calendars for a fixed GMT+8 offset or New York time. The class keeps no state, so
 * any method can be called on its own. The CSV path runs buildCsvArray, which hands each field to
 * parseCsvField or processingCSV; each returns the offset where the next field starts. The
 * no-default parsers return -1 on failure, and formatStockNominal and formatKMBToDouble rely on
 * that value.
 */
package com.talrotia.library.android.util;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.talrotia.library.external.utils.SettingLibHelper;

import app.marketdata.MarketDataStore;
import app.res.StringRes;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class StringUtil {


    /**
     * Maps each char to its full-width form: space (32) becomes the ideographic space 12288, and
     * every other char below 127 is shifted by 65248, so 'A' (65) becomes 65313. Chars from 127 up
     * pass through unchanged, and a null input throws NullPointerException.
     */
    public static String ToSBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 32) {
                c[i] = (char) 12288;
                continue;
            }
            if (c[i] < 127)
                c[i] = (char) (c[i] + 65248);
        }
        return new String(c);
    }

    /**
     * 以十億為單位格式化，後綴 "B"，四舍五入保留scale位小數
     *
     * @param o       傳入數字
     * @param scale   保留小數位數
     * @return formatted string
     */
    private static String formatToEnglishBillion(Number o, int scale) {
        double d;
        if (o == null)
            return "";
        try {
            d = Double.valueOf(o.toString());
        } catch (Exception e) {
            return "";
        }
        // Divides by 10^9, so 1,500,000,000 at scale 1 gives "1.5B" and 250,000,000 at scale 2
        // gives "0.25B". Scale 0 rounds half-up through BigDecimal instead of the pattern.
        DecimalFormat dfNumber = createDecimalFormat(scale);
        if (d > 0) {
            Double dd = d / 1000000000;
            if (scale == 0) {
                return new BigDecimal(dd).setScale(0, BigDecimal.ROUND_HALF_UP) + "B";
            } else {
                return dfNumber.format(dd) + "B";
            }
        } else if (d < 0) {
            // A negative value is formatted as its absolute value behind a minus, and zero returns
            // "0" whatever the scale.
            return "-" + formatToEnglishBillion(-d, scale);
        } else {
            return "0";
        }
    }

    /**
     * 將數字按千(K)、百萬(M)、十億(B)單位縮短為字符串，小數位、“+”號及負數規則同formatToChineseUnit
     *
     * @param o       傳入數字
     * @param digit   保留小數位數
     * @param isLable 是否需要“+”號
     * @return 縮短後字符串
     */
    private static String formatToEnglishUnit(Number o, int digit, boolean... isLable) {
        double d;
        if (o == null || o.toString().equals(""))
            return "";
        try {
            d = Double.valueOf(o.toString());
        } catch (Exception e) {
            return "";
        }
        if (d > 0) {
            // Example: 52,800,000,000 with digit 2 gives "52.80B", and 1234 gives "1.23K".
            double unit = d >= 1000000000d ? 1000000000d : d >= 1000000d ? 1000000d : d >= 1000d ? 1000d : 1d;
            String suffix = unit == 1000000000d ? "B" : unit == 1000000d ? "M" : unit == 1000d ? "K" : "";
            Double dd = d / unit;
            if (digit == 0)
                return new BigDecimal(dd).setScale(0, BigDecimal.ROUND_HALF_UP) + suffix;
            String str = createDecimalFormat(digit).format(dd) + suffix;
            // The "+" is added only on this path, for positive values with a non-zero digit count;
            // the digit 0 return above and the negative recursion below both leave it off.
            return isLable.length > 0 && isLable[0] ? "+" + str : str;
        } else if (d < 0) {
            return "-" + formatToEnglishUnit(-d, digit);
        } else {
            return "0";
        }
    }

    /**
     * Same flow as formatToEnglishBillion, but it also rejects an empty toString, divides by 10^8
     * and appends the localized billion resource. For example, 350,000,000 at scale 2 gives "3.50"
     * plus that suffix.
     */
    private static String formatToLocalBillion(Number o, int scale) {
        double d;
        if (o == null || o.toString().equals(""))
            return "";
        try {
            d = Double.valueOf(o.toString());
        } catch (Exception e) {
            return "";
        }
        DecimalFormat dfNumber = createDecimalFormat(scale);
        if (d > 0) {
            Double dd = d / 100000000;
            if (scale == 0) {
                return new BigDecimal(dd).setScale(0, BigDecimal.ROUND_HALF_UP) + AppUtils.getString(StringRes.com_talrotia_measurement_billion);
            } else {
                return dfNumber.format(dd) + AppUtils.getString(StringRes.com_talrotia_measurement_billion);
            }
        } else if (d < 0) {
            return "-" + formatToLocalBillion(-d, scale);
        } else {
            return "0";
        }
    }

    // 英文以十億(B)、中文以億為單位
    public static String formatToE(Number o, int scale) {
        // checkLan(ENG) selects the English scale; any other result uses 億.
        if (SettingLibHelper.checkLan(SettingLibHelper.ENG))
            return formatToEnglishBillion(o, scale);
        else
            return formatToLocalBillion(o, scale);
    }

    /**
     * Groups digits in threes with no decimal part, so 1234567 gives "1,234,567" and 0 gives "0".
     * A negative value recurses on its absolute value behind a minus.
     */
    public static String bigNumFormatByComma(Long L) {
        if (L == null)
            return "";

        if (L >= 0) {
            return new DecimalFormat("###,###").format(L);
        } else {
            return "-" + bigNumFormatByComma(-L);
        }
    }

    /**
     * Values under the threshold get plain rounding, and values from the threshold up are
     * shortened by formatToChineseUnit, even when isZh is false. The threshold is 1,000,000 when
     * isZh is false and the caller's standard otherwise. Example with isZh false and scale 2:
     * 2,500,000 gives "250.00" plus the ten-thousand suffix, while 999,999.5 gives "999999.50".
     */
    public static String bigNumVolumeFormatEx4Double(Double doubleV, int scale, boolean isZh, int standard) {
        if (doubleV == null || doubleV.toString().equals("") || doubleV.toString() == null)
            return "";
        else {
            double d = doubleV;
            // Zero returns "0" before the sign test, so it never reaches rounding.
            if (d == 0) {
                return "0";
            }
            if (d > 0) {
                int threshold = !isZh ? 1000000 : standard;
                if (d < threshold)
                    return formatRoundNumber(doubleV, scale);
                else
                    return formatToChineseUnit(doubleV, scale, false);
            } else {
                return "-" + bigNumVolumeFormatEx4Double(-doubleV, scale, isZh, standard);
            }
        }
    }

    /**
     * Walks the line field by field; each helper appends one field and returns the offset after
     * the comma and any spaces that follow it. Trace for a,"b,c",d: parseCsvField takes "a" and
     * returns 2, the quote moves the offset to 3, processingCSV takes "b,c" and returns 8, and
     * parseCsvField takes "d". The result is three fields.
     */
    public static String[] buildCsvArray(String csv) throws Exception {
        List<String> list = new ArrayList<String>();

        int offset = 0;
        int maxCount = csv.length();
        while (offset < maxCount) {
            char c = csv.charAt(offset);
            int quoteStart = 0;
            // A leading quote marks a quoted field. The quote is stepped over so processingCSV
            // starts on the field's first character.
            if (maxCount > 0 && '"' == c) {
                quoteStart = 1;
                offset++;
            }
            if (offset < maxCount) {
                if (quoteStart != 0) {
                    offset = processingCSV(list, csv, offset);
                } else {
                    offset = parseCsvField(list, csv, offset);
                }
            }
        }
        // A trailing comma ends the loop without adding a field, so an empty last field is added
        // here. An empty csv throws StringIndexOutOfBoundsException at this charAt.
        if (',' == csv.charAt(maxCount - 1)) {
            list.add("");
        }
        return list.toArray(new String[0]);
    }

    /**
     * Builds the pattern "0" followed by digit zeros after a point, e.g. "0.00" for 2. A digit of
     * zero or less gives "0". The pattern rounds half-up instead of DecimalFormat's default
     * half-even.
     */
    private static DecimalFormat createDecimalFormat(int digit) {
        StringBuilder sbFormat = new StringBuilder("0");
        if (digit > 0) {
            sbFormat.append(".");
            for (int i = 0; i < digit; i++)
                sbFormat.append("0");
        }
        DecimalFormat decimalFormat = new DecimalFormat(sbFormat.toString());
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        return decimalFormat;
    }

    /**
     * @param isNeedAdd      :true 大於
     * @param stockNominal   :外部參數 當前的nominal
     * @param oppositeNomina :要比較的 nominal
     */
    public static boolean compareStockNominal(boolean isNeedAdd, String stockNominal, String oppositeNomina) {
        // With isNeedAdd the result is stockNominal > oppositeNomina, otherwise stockNominal <
        // oppositeNomina. Equal values give false, and so does any parse failure, including null,
        // which is only logged.
        boolean isTransStockPrice = false;
        try {
            if (isNeedAdd) {
                if (Double.parseDouble(stockNominal) > Double.parseDouble(oppositeNomina)) {
                    isTransStockPrice = true;
                }
            } else {
                if (Double.parseDouble(stockNominal) < Double.parseDouble(oppositeNomina)) {
                    isTransStockPrice = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTransStockPrice;
    }

    /**
     * Joins the items with commas and drops the single trailing comma, so ["a","b"] gives "a,b"
     * and an empty list gives "". A null list throws NullPointerException.
     */
    public static String convertToString(List<String> sequences) {
        String valueString = "";
        for (String value : sequences) {
            valueString += value + ",";
        }
        if (!TextUtils.isEmpty(valueString)&&valueString.endsWith(","))
            valueString = valueString.substring(0, valueString.length() - 1);
        return valueString;
    }

    /**
     * Advances past plain ' ' characters only, so tabs are kept. It returns the line length when
     * the spaces run to the end, and returns an offset already at or past the end unchanged.
     */
    private static int skipSpaces(String line, int offset) {
        int lineLength = line.length();
        if (offset >= lineLength) {
            return offset;
        }
        char c;
        for (c = line.charAt(offset); ' ' == c; c = line.charAt(offset)) {
            offset++;
            if (offset >= lineLength) {
                break;
            }
        }
        return offset;
    }

    public static double add(double v1, double v2) {

        // Going through Double.toString gives BigDecimal the shortest decimal form of each double,
        // so add(0.1, 0.2) returns 0.3 rather than 0.30000000000000004. The same applies to sub,
        // mul and div. NaN or infinite inputs make the BigDecimal constructor throw
        // NumberFormatException.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));

        BigDecimal b2 = new BigDecimal(Double.toString(v2));

        return b1.add(b2).doubleValue();

    }

    public static double sub(double v1, double v2) {

        BigDecimal b1 = new BigDecimal(Double.toString(v1));

        BigDecimal b2 = new BigDecimal(Double.toString(v2));

        return b1.subtract(b2).doubleValue();

    }

    public static double mul(double v1, double v2) {

        BigDecimal b1 = new BigDecimal(Double.toString(v1));

        BigDecimal b2 = new BigDecimal(Double.toString(v2));

        return b1.multiply(b2).doubleValue();

    }

    public static double div(double v1, double v2) {

        BigDecimal b1 = new BigDecimal(Double.toString(v1));

        BigDecimal b2 = new BigDecimal(Double.toString(v2));

        // Rounds the quotient half-up to 10 decimal places, so div(1, 3) gives 0.3333333333. A
        // zero divisor throws ArithmeticException.
        return b1.divide(b2, 10, BigDecimal.ROUND_HALF_UP).doubleValue();

    }

    public static double div(double v1, double v2, int scale) {

        // A negative scale is rejected before any division. Otherwise the quotient is rounded
        // half-up to scale places, so div(2, 3, 2) gives 0.67.
        if (scale < 0) {

            throw new IllegalArgumentException(

                    "The scale must be a positive integer or zero");

        }

        BigDecimal b1 = new BigDecimal(Double.toString(v1));

        BigDecimal b2 = new BigDecimal(Double.toString(v2));

        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();

    }

    private static int parseCsvField(List<String> container, String line, int offset) {
        StringBuffer field = new StringBuffer("");
        char c;
        int lineLength = line.length();
        // Called at or past the end, it still records an empty field and leaves the offset as is.
        if (offset >= lineLength) {
            container.add(field.toString());
            return offset;
        }
        while (offset < lineLength) {
            c = line.charAt(offset);
            if (c == ',')
                break;
            else
                field.append(c);
            offset++;
        }
        container.add(field.toString());
        // Steps over the terminating comma, or one past the end when no comma was found;
        // buildCsvArray's loop test stops on either value.
        offset++;
        offset = skipSpaces(line, offset);
        return offset;
    }

    public static int processingCSV(List<String> container, String line, int offset) {

        StringBuffer field = new StringBuffer("");
        char c;
        int lineLength = line.length();
        int nextOffset = offset + 1;
        // With at most one character left, an empty field is recorded and the offset is returned
        // unchanged, so buildCsvArray reads the remaining character again as an unquoted field.
        if (nextOffset >= lineLength) {
            container.add(field.toString());
            return offset;
        }
        c = line.charAt(offset);
        char nextChar = line.charAt(nextOffset);

        // The field ends at a quote followed by a comma. Scanning also stops when the current char
        // is the last one in the line; that char, normally the closing quote, is not appended.
        while (c != '"' || nextChar != ',') {
            // A doubled quote inside the field is collapsed: the first quote is skipped and the
            // second is appended as a literal quote.
            if (c == '"' && nextChar == '"') {
                offset++;
            }
            field.append(c);
            offset++;
            c = line.charAt(offset);
            nextOffset = offset + 1;
            if (nextOffset >= lineLength) {
                break;
            }
            nextChar = line.charAt(nextOffset);
        }
        // These two increments step over the closing quote and the comma that follows it.
        offset++;
        container.add(field.toString());
        offset++;
        offset = skipSpaces(line, offset);
        return offset;
    }

    @Keep
    public static double parseDouble(String str, double defValue) {
        try {
            return Double.parseDouble(str);
        } catch (Exception e) {
            e.printStackTrace();
            return defValue;
        }
    }

    @Keep
    public static int parseToInt(String str, int defValue) {
        int value = defValue;
        try {
            value = Integer.parseInt(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static long parseToLong(String str, long defValue) {
        long value = defValue;
        try {
            value = Long.parseLong(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static boolean isNumeric(String str) {
        if (str == null || str.equals("")) return false;
        // The pattern accepts an optional sign followed by any mix of digits and dots. So "1.2.3",
        // "." and a lone "-" all count as numeric.
        return Pattern.compile("^[-\\+]?[.\\d]*$").matcher(str).matches();
    }


    /**
     * 格式化碼
     */
    public static String formatCode(String symbol, int len) {
        // null, "" and "-" give "".
        if (symbol != null && !symbol.equals("") && !symbol.equals("-")) {
            try {
                // Only strings that Integer.valueOf accepts are padded. Letters, decimals and
                // values beyond int range are returned unchanged.
                Integer.valueOf(symbol);
            } catch (NumberFormatException e) {
                //charcode
                return symbol;
            }
            String str = "";
            int length = symbol.length();
            if (length != 0) {
                // Left-pads with zeros up to len, so "700" with len 5 gives "00700". Codes already
                // len or longer are returned as they are.
                for (int i = 0; i < len - length; i++)
                    symbol = "0" + symbol;
                str = symbol;
            }
            return str;
        } else
            return "";
    }

    /**
     * 格式化碼。美股為IBCode，大陸為去掉SH、SZ之后的code
     */
    public static String formatCodeByRealCode(String symbolcode) {
        if (symbolcode == null) return "";
        // "US." codes are looked up through MarketDataStore. Other dotted codes keep what follows
        // the first dot, so "SH.600418" gives "600418", and codes without a dot are zero-padded to
        // 5.
        if (symbolcode.startsWith("US.")) {
            return MarketDataStore.getUSIBCode(symbolcode);
        }
        if (symbolcode.contains("."))
            return symbolcode.substring(symbolcode.indexOf(".") + 1);
        return StringUtil.formatCode(symbolcode, 5);
    }

    public static String formatAShareAndHkCode(String code, int len) {
        if (TextUtils.isEmpty(code)) {
            return "";
        }
        if (code.indexOf(".") >= 0) {//大陸code和HK的code处理 例如SH.600418，SZ.600723
            String market = code.substring(0, code.indexOf("."));
            String marketshort = "";
            if (market.equals("SH")) {
                marketshort = AppUtils.getString(StringRes.com_talrotia_sh_short);
            } else if (market.equals("SZ")) {
                marketshort = AppUtils.getString(StringRes.com_talrotia_sz_short);
            }
            // Prefixes other than SH and SZ map to an empty short name, so "HK.00700" gives "
            // 00700" with a leading space.
            return marketshort + " " + code.substring(code.indexOf(".") + 1);
        } else {
            return formatCode(code, len);
        }
    }

    /**
     * * 格式化用于UI显示，对数字四舍五入
     *
     * @param la 传入数字
     * @param i  保留i位小数
     */
    public static String formatRoundNumber(Object la, int i) {
        return formatRoundNumber(la, i, BigDecimal.ROUND_HALF_UP, false);
    }

    public static String formateChg(Object o, int digit, boolean isLable) {
        return formatChgOrChgPer(o, digit, isLable, false, false);
    }

    public static String formatChgPer(Object o, int digit, boolean isLable) {
        return formatChgOrChgPer(o, digit, isLable, true, true);
    }

    public static String formatChgPer(Object o, int digit, boolean isLable, boolean isChg) {
        return formatChgOrChgPer(o, digit, isLable, isChg, true);
    }

    /**
     * Rounds and signs first, then adds "%" when isChgPer is true and wraps the result in
     * parentheses when isChg is true. Example: 1.234 with digit 2 and all flags true gives
     * "+1.23", then "+1.23%", then "(+1.23%)". Unparseable input gives "" before any decoration.
     */
    public static String formatChgOrChgPer(Object o, int digit, boolean isLable, boolean isChg, boolean isChgPer) {
        boolean isLabelTemp = isLable;
        String _str = formatRoundNumber(o, digit, isLabelTemp);
        if ("".equals(_str))
            return "";
        if (isChgPer)
            _str += "%";
        if (!isChg)
            return _str;
        return "(" + _str + ")";
    }

    /**
     * 将数值四舍五入保留digit位小数
     *
     * @param o       : Double / float / int
     * @param digit   : 保留digit位小数
     * @param isLable 正数是否需要“+”號
     */
    public static String formatRoundNumber(Object o, int digit, boolean isLable) {
        return formatRoundNumber(o, digit, BigDecimal.ROUND_HALF_UP, isLable);
    }

    public static String formatRoundNumber(Object o, int digit, int roundMode, boolean isLable) {
        String _str = "";
        try {
            // null, "", "--" and "--.000" are treated as no value and give "".
            if (o != null && !o.equals("") && !o.equals("--.000") && !o.equals("--")) {
                // Building from the string form rounds the decimal exactly as written, so "2.345"
                // at digit 2 with half-up gives "2.35". Any parse failure is logged and gives "".
                BigDecimal bd = new BigDecimal(o.toString());
                bd = bd.setScale(digit, roundMode);
                _str = bd.toString();
            } else
                _str = "";
        } catch (Exception e) {
            e.printStackTrace();
            _str = "";
        }
        // Only values above zero get a "+"; zero and negative values are returned as rounded.
        if (isLable && !_str.equals("")) {
            double db = Double.parseDouble(_str);
            if (db > 0)
                return "+" + _str;
            else
                return _str;
        } else
            return _str;
    }

    /**
     * 將數字按萬、億、萬億單位縮短為字符串
     *
     * @param o       傳入數字
     * @param digit   保留小數位數
     * @param isLable 是否需要“+”號
     * @return 縮短後字符串
     */
    public static String formatToChineseUnit(Number o, int digit, boolean... isLable) {

        double d = 0.0;

        if (o == null) {
            return "";
        } else if (o.toString().equals("")) {
            return "";
        }
        try {

            d = Double.valueOf(o.toString());

        } catch (Exception e) {
            return "";
        }

        DecimalFormat dfNumber = createDecimalFormat(digit);

        if (d > 0) {
            Double dd;

            String str = "";
            // Three tiers are checked from the largest down. Values from 999,999,995,904 are
            // divided by that number, values from 10^8 by 10^8, and values from 10^4 by 10^4, each
            // taking its localized suffix. Example: 123,456,789 at digit 2 gives "1.23" plus the
            // billion suffix.
            if (d >= 999999995904d) {
                dd = (d / 999999995904d);
                if (digit == 0) {
                    return new BigDecimal(dd).setScale(0, BigDecimal.ROUND_HALF_UP) + AppUtils.getString(StringRes.com_talrotia_measurement_tenthousand_billion);
                } else {
                    str = dfNumber.format(dd) + AppUtils.getString(StringRes.com_talrotia_measurement_tenthousand_billion);
                }
            } else if (d >= 100000000d) {
                dd = (d / 100000000d);
                if (digit == 0) {
                    return new BigDecimal(dd).setScale(0, BigDecimal.ROUND_HALF_UP) + AppUtils.getString(StringRes.com_talrotia_measurement_billion);
                } else {
                    str = dfNumber.format(dd) + AppUtils.getString(StringRes.com_talrotia_measurement_billion);
                }
            } else if (d >= 10000d) {
                dd = (d / 10000d);
                if (digit == 0) {
                    return new BigDecimal(dd).setScale(0, BigDecimal.ROUND_HALF_UP) + AppUtils.getString(StringRes.com_talrotia_measurement_tenthousand);
                } else {
                    str = dfNumber.format(dd) + AppUtils.getString(StringRes.com_talrotia_measurement_tenthousand);
                }
            } else {
                dd = d;
                if (digit == 0) {
                    return "" + new BigDecimal(dd).setScale(0, BigDecimal.ROUND_HALF_UP);
                } else {
                    str = "" + dfNumber.format(dd);
                }
            }
            // The "+" only appears for positive values with a non-zero digit count. The digit 0
            // branches return earlier, and the negative recursion below passes no label.
            return isLable.length > 0 && isLable[0] ? "+" + str : str;
        } else if (d < 0) {
            return "-" + formatToChineseUnit(-d, digit);
        } else {
            return "0";
        }
    }

    /**
     * @return 1234.5K   ==>  1234500
     */
    public static Double formatKMBToDouble(String str) {
        if (str == null) {
            return null;
        }
        // Thousands separators are removed first. A string that is then empty, or a null input,
        // gives null.
        str = str.replaceAll(",", "");
        if (str.equals(""))
            return null;
        // Each suffix branch drops exactly one trailing character and scales the rest, so
        // "1,234.5K" gives 1234.5 × 1000 = 1234500. Latin K, M and B are tested before the
        // localized suffixes. A bad number part parses to -1, so "xK" gives -1000.
        if (str.endsWith("K")) {
            return parseDouble(str.substring(0, str.length() - 1)) * 1000;
        } else if (str.endsWith("M")) {
            return parseDouble(str.substring(0, str.length() - 1)) * 1000000;
        } else if (str.endsWith("B")) {
            return parseDouble(str.substring(0, str.length() - 1)) * 1000000000;
        } else if (str.endsWith(AppUtils.getString(StringRes.com_talrotia_measurement_billion))) {
            return parseDouble(str.substring(0, str.length() - 1)) * 100000000;
        } else if (str.endsWith(AppUtils.getString(StringRes.com_talrotia_measurement_tenthousand))) {
            return parseDouble(str.substring(0, str.length() - 1)) * 10000;
        } else if (str.endsWith(AppUtils.getString(StringRes.com_talrotia_measurement_thousand))) {
            return parseDouble(str.substring(0, str.length() - 1)) * 1000;
        } else {
            // Input with no known suffix is parsed as a plain number, and a parse failure returns
            // -1.
            return parseDouble(str);
        }
    }

    //英/中文自動切換
    public static String format2KBMIncludeLan(Number o, int digit, boolean... isLable) {
        if (SettingLibHelper.checkLan(SettingLibHelper.ENG))
            return formatToEnglishUnit(o, digit, isLable);
        else
            return formatToChineseUnit(o, digit, isLable);
    }

    public static String formatToKBM(Number o, int digit, boolean... isLable) {
        if (o == null)
            return "";
        // Unlike the String overload, this one has three tiers and no small-value nudge.
        return formatToChineseUnit(o, digit, isLable);
    }

    // 去掉千分位符後，按萬、億單位縮短
    public static String formatToKBM(String str, int digit, boolean... isLable) {
        if (str == null)
            return "";
        String value = str.contains(",") ? str.replace(",", "") : str;
        double d;
        try {
            d = Double.valueOf(value);
        } catch (Exception e) {
            return "";
        }
        DecimalFormat dfNumber = createDecimalFormat(digit);
        if (d > 0) {
            Double dd;
            String result;
            // Only two tiers are used here, 10^8 and 10^4 with their localized suffixes. For
            // example, "12,345" at digit 1 gives "1.2" plus the ten-thousand suffix.
            if (d >= 100000000d) {
                dd = (d / 100000000d);
                if (digit == 0) {
                    result = new BigDecimal(dd).setScale(0, BigDecimal.ROUND_HALF_UP) + AppUtils.getString(StringRes.com_talrotia_measurement_billion);
                } else {
                    result = dfNumber.format(dd) + AppUtils.getString(StringRes.com_talrotia_measurement_billion);
                }
            } else if (d >= 10000d) {
                dd = (d / 10000d);
                if (digit == 0) {
                    result = new BigDecimal(dd).setScale(0, BigDecimal.ROUND_HALF_UP) + AppUtils.getString(StringRes.com_talrotia_measurement_tenthousand);
                } else {
                    result = dfNumber.format(dd) + AppUtils.getString(StringRes.com_talrotia_measurement_tenthousand);
                }
            } else {
                // Adds the float constant 0.0001f, about 1.0E-4, before rounding. So 2.49995 at
                // digit 0 becomes about 2.50005 and rounds to "3", where it would otherwise give
                // "2".
                dd = d + 0.0001f;
                if (digit == 0) {
                    result = "" + new BigDecimal(dd).setScale(0, BigDecimal.ROUND_HALF_UP);
                } else {
                    result = "" + dfNumber.format(dd);
                }
            }
            return isLable.length > 0 && isLable[0] ? "+" + result : result;
        } else if (d < 0) {
            // Double.valueOf selects the Number overload, so negative values go through
            // formatToChineseUnit with three tiers and no nudge. The label is not passed on.
            return "-" + formatToKBM(Double.valueOf(-d), digit);
        } else {
            // Zero gives "0.00" here whatever the digit count, while the Number overload gives
            // "0".
            return "0.00";
        }
    }

    public static String formatToKBMVolume(Number o, int digit) {
        if (o == null)
            return "";
        // longValue truncates toward zero, so 999.9 gives "999". Every negative value also takes
        // this branch and comes back as a plain integer.
        if (o.longValue() < 1000)
            return o.longValue() + "";
        else
            return formatToKBM(o, digit);
    }

    @Keep
    public static SimpleDateFormat getSimpleDateFormat(String formate) {

        // Each call returns a new SimpleDateFormat, which is not thread-safe, so callers do not
        // share one. The zone is a fixed +08:00 offset with no daylight saving.
        SimpleDateFormat format = new SimpleDateFormat(formate, Locale.CHINA);
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return format;
    }

    @Keep
    public static SimpleDateFormat getSimpleDateFormatUS(String formate) {
        SimpleDateFormat format = new SimpleDateFormat(formate, Locale.US);
        // America/New_York follows US daylight saving, so the offset from UTC changes during the
        // year.
        format.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        return format;
    }


    public static Calendar getCalendar(boolean isUS) {
        if (isUS) {
            // Uses the same two zones and locales as the date-format factories above.
            return Calendar.getInstance(TimeZone.getTimeZone("America/New_York"), Locale.US);
        } else
            return Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"), Locale.CHINA);
    }

    public static boolean isEmpty(String str) {
        // null, "", any casing of "null", and strings that trim to nothing (chars at or below
        // space) all count as empty.
        if (TextUtils.isEmpty(str))
            return true;
        if ("null".equalsIgnoreCase(str))
            return true;
        return "".equals(str.trim());
    }

    public static float parseFloat(String str) {
        // Failure gives -1, so an input of "-1" cannot be told apart from a failed parse. The same
        // holds for parseDouble, parseToInt and parseToLong below.
        float value = -1f;
        try {
            value = Float.parseFloat(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    @Keep
    public static double parseDouble(String str) {
        double value = -1;
        try {
            value = Double.parseDouble(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    @Keep
    public static int parseToInt(String str) {
        int value = -1;
        try {
            value = Integer.parseInt(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static long parseToLong(String str) {
        long value = -1;
        try {
            value = Long.parseLong(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 格式化股價，scale為3且數值大於999.999時保留2位小數
     *
     * @param val
     * @param scale
     */
    public static String formatStockNominal(Object val, int scale) {
        if (val == null) {
            return "";
        }
        String valType = val.toString();
        double doubleVal = StringUtil.parseDouble(valType);
        // A -1 result marks an unparseable value such as "--", which is returned as given. A real
        // value of -1 is also returned unformatted.
        if (doubleVal == -1) {
            return valType;
        }
        // Example: "1234.5678" at scale 3 is above 999.999, so it is rounded to 2 places as
        // "1234.57". "12.3456" keeps 3 places and gives "12.346".
        if (scale == 3) {//大於999.999時使用2位
            if (doubleVal > 999.999) {
                scale = 2;
            }
        }
        return formatRoundNumber(valType, scale);
    }

    /**
     * 將流量字節數格式化為 B / K / M / G
     */
    public static String formatToTrafficUnit(Object l) {
        DecimalFormat dfNumber = createDecimalFormat(1);
        String s;
        // The value goes through its string form, so a null argument becomes "null" and throws
        // NumberFormatException.
        Double ll = Double.valueOf(l + "");
        // Negative byte counts give "0.0B". Otherwise the value is divided by the largest power of
        // 1024 it reaches and shown with one decimal, e.g. 1536 gives "1.5K".
        if (ll < 0) {
            s = "0.0B";
        } else if (ll >= 1024 * 1024 * 1024) {
            ll = (ll / (1024d * 1024d * 1024d));
            s = dfNumber.format(ll) + "G";
        } else if (ll >= 1024 * 1024) {
            ll = (ll / (1024d * 1024d));
            s = dfNumber.format(ll) + "M";
        } else if (ll >= 1024) {
            ll = (ll / 1024d);
            s = dfNumber.format(ll) + "K";
        } else {
            s = dfNumber.format(ll) + "B";
        }
        return s;
    }

    /**
     * Distribution格式化：1B以上取B，以下分别取M或K，保留1位小數
     */
    public static String formatDistribution(Number o) {
        double d;
        if (o == null) {
            return "";
        }
        try {
            d = o.doubleValue();
        } catch (Exception e) {
            return "";
        }
        String str = "";
        if (d > 0) {
            Double dd;
            int digitPoint = 0;
            if (d >= 1000000000d) {
                dd = (d / 1000000000d);
                str = "B";
                digitPoint = 1;
            } else if (d >= 1000000d) {
                dd = (d / 1000000d);
                str = "M";
                digitPoint = 1;
            } else if (d >= 1000d) {
                dd = (d / 1000d);
                str = "K";
                digitPoint = 1;
            } else {
                //小於1000時加上0.0001後只取整數部分
                dd = d + 0.0001f;
                // Values under 1000 keep only the integer part, so 999.9 gives "999"; the other
                // tiers keep one digit after the point.
                digitPoint = -1;
            }
            String strDouble = dd.toString();
            // Cuts Double.toString at digitPoint places after the point, so the value is truncated
            // rather than rounded. Example: 1,234,567 becomes 1.234567, the cut gives "1.2", and
            // the result is "1.2M".
            int end = strDouble.indexOf(".") + digitPoint + 1;
            str = strDouble.substring(0, end) + str;
            return str;
        } else if (d < 0) {
            return "-" + formatDistribution(-d);
        } else {
            return "0";
        }
    }
}
