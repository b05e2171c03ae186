/*
 * Supplies three-way comparison helpers that callers use to sort rows by text, stock code or
 * numeric fields, breaking ties with a second code or reference string. The sort direction comes
 * from the shared ascNum field set by setAsc, and each ordered result is either multiplied by it
 * or taken from it, so one instance flips every comparison at once. Empty or null values get fixed
 * signs that ignore direction. The ORDER_BY constants are plain int ids that callers use to pick a
 * sort column; nothing in the class reads them.
 */
package com.talrotia.android.iq.util;

import android.text.TextUtils;

import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.utils.SettingLibHelper;

public class OrderComparator {

    /**
     * Column ids for callers choosing a sort key; no method here reads them.
     */
    public static final int ORDER_BY_CODE = 0;
    public static final int ORDER_BY_NAME = 1;
    public static final int ORDER_BY_PRICE = 2;
    public static final int ORDER_BY_AVG_PRIVE = 4;
    public static final int ORDER_BY_ONHAND = 5;
    public static final int ORDER_BY_MKTVALUE = 6;
    public static final int ORDER_BY_TYPE = 7;
    public static final int ORDER_BY_BUY_SELL = 8;
    public static final int ORDER_BY_STATUS = 9;
    public static final int ORDER_BY_REF_NO = 10;
    public static final int ORDER_BY_marginVal = 11;
    public static final int ORDER_BY_EXE_TIME = 12;
    public static final int ORDER_BY_ORDER_TIME = 13;
    public static final int ORDER_BY_NOMINAL = 14;
    public static final int EXCHANGE_CODE = 15;
    public static final int QUANTITY = 16;
    public static final int EXE_QTY = 17;

    public static final int ORDER_BY_AVGCOST = 18;
    public static final int ORDER_BY_ProfitLoss = 19;
    public static final int ORDER_BY_CURRENCY=20;

    /**
     * Direction multiplier: -1 after setAsc(true) and 1 after setAsc(false). It is 0 until setAsc
     * runs, and then every branch that uses it returns 0, so setAsc must be called before
     * comparing.
     */
    public int ascNum;
    boolean isAsc = false;

    /**
     * Empty strings sort before non-empty ones here, whatever the direction. When the language
     * setting is not English, strings are compared by raw code points through getIntVersionByLan;
     * in English they are compared case-insensitively. A tie falls back to ref1.compareTo(ref2),
     * and both results are scaled by -ascNum, so ascending (ascNum -1) keeps natural order.
     * Example in English: "apple" vs "Banana" gives comResult -1, which is returned as -1 when
     * ascending and 1 when descending.
     */
    public int compareStringAndRef(String str1, String str2, String ref1, String ref2) {
        int comResult;

        if (TextUtils.isEmpty(str1) && TextUtils.isEmpty(str2)) {
            comResult = 0;
        } else if (TextUtils.isEmpty(str1)) {
            comResult = -1;
        } else if (TextUtils.isEmpty(str2)) {
            comResult = 1;
        } else if (!SettingLibHelper.checkLan(SettingLibHelper.ENG)) {
            comResult = getIntVersionByLan(str1, str2);
        } else {
            comResult = str1.compareToIgnoreCase(str2);
        }

        if (comResult == 0) {
            return ref1.compareTo(ref2) * -ascNum;
        } else {
            int result = -ascNum;
            return comResult * result;
        }
    }

    /**
     * Non-empty names sort before empty ones whatever the direction; two non-empty names use
     * case-sensitive String.compareTo, scaled by -ascNum.
     */
    public int compareName(String name1, String name2) {
        if (!StringUtil.isEmpty(name1) && !StringUtil.isEmpty(name2))
            return name1.compareTo(name2) * -ascNum;
        else if (!StringUtil.isEmpty(name1)) return -1;
        else if (!StringUtil.isEmpty(name2)) return 1;
        else return 0;
    }

    /**
     * 按名称排序，名称相同时按编号排序
     */
    public int compareNameAndRef(String name1, String name2, String code1, String code2) {
        // Ties are found with equals, so names that differ only in case are ordered by compareTo;
        // code1 and code2 are only read when both names are non-empty and equal.
        if (!StringUtil.isEmpty(name1) && !StringUtil.isEmpty(name2)) {
            if (!name1.equals(name2)) return name1.compareTo(name2) * -ascNum;
            else return code1.compareTo(code2) * -ascNum;
        } else if (!StringUtil.isEmpty(name1)) return -1;
        else if (!StringUtil.isEmpty(name2)) return 1;
        else return 0;
    }

    /**
     * Both strings are parsed as doubles with 0.0 as the fallback, so unparseable text ranks as
     * zero. A larger first value returns -ascNum, e.g. "12.5" vs "3" gives 1 when ascending, so
     * smaller values come first; equal values defer to compareCode on the codes.
     */
    public int compareMKT(String str1, String str2, String code1, String code2) {
        if (StringUtil.isEmpty(str1) || StringUtil.isEmpty(str2)) {
            if (!StringUtil.isEmpty(str1)) return -1;
            else if (!StringUtil.isEmpty(str2)) return 1;
            else return 0;
        } else {
            Double data1 = StringUtil.parseDouble(str1, 0.0);
            Double data2 = StringUtil.parseDouble(str2, 0.0);
            double result = data1 - data2;
            if (result > 0) return -ascNum;
            else if (result < 0) return ascNum;
            else return compareCode(code1, code2);
        }
    }

    /**
     * Strips a leading SH. or SZ. prefix, then parses the rest as an int with 0 as the fallback.
     * Codes that parse to non-zero sort before codes that parse to 0 (such as USD), whatever the
     * direction; two zero codes fall back to compareName. Example: "SZ.000001" becomes 1 and "700"
     * stays 700, so the result is ascNum, which is -1 when ascending.
     */
    public int compareCode(String str1, String str2) {
        int sortResult;
        if (StringUtil.isEmpty(str1) || StringUtil.isEmpty(str2)) {
            if (!StringUtil.isEmpty(str1)) return -1;
            else if (!StringUtil.isEmpty(str2)) return 1;
            else return 0;
        } else {
            if (str1.startsWith("SH.") || str1.startsWith("SZ.")) {
                str1 = str1.replaceAll("SH.", "").replace("SZ.", "");
            }
            if (str2.startsWith("SH.") || str2.startsWith("SZ.")) {
                str2 = str2.replaceAll("SH.", "").replace("SZ.", "");
            }
            Integer i1 = StringUtil.parseToInt(str1, 0);
            Integer i2 = StringUtil.parseToInt(str2, 0);

            if (i1 == 0 || i2 == 0) { //數字代號排在非數字代號(USD,JPY)之前
                if (i1 != 0) {
                    return -1;
                } else if (i2 != 0) {
                    return 1;
                } else {
                    return compareName(str1, str2);
                }
            } else {
                double result = i1 - i2;
                if (result > 0) {
                    sortResult = -ascNum;
                } else if (result < 0) {
                    sortResult = ascNum;
                } else {
                    // Equal numbers compare as 0 even when the strings differ, e.g. "SH.600000"
                    // and "600000".
                    sortResult = 0;
                }
            }
        }
        return sortResult;
    }

    /**
     * Works like compareCode, except that equal numeric codes are ordered by ref1.compareTo(ref2)
     * scaled by -ascNum; when both codes are non-numeric, the refs are not consulted.
     */
    public int compareCodeAndRef(String str1, String str2, String ref1,String ref2) {
        int sortResult;
        if (StringUtil.isEmpty(str1) || StringUtil.isEmpty(str2)) {
            if (!StringUtil.isEmpty(str1)) return -1;
            else if (!StringUtil.isEmpty(str2)) return 1;
            else return 0;
        } else {
            if (str1.startsWith("SH.") || str1.startsWith("SZ.")) {
                str1 = str1.replaceAll("SH.", "").replace("SZ.", "");
            }
            if (str2.startsWith("SH.") || str2.startsWith("SZ.")) {
                str2 = str2.replaceAll("SH.", "").replace("SZ.", "");
            }
            Integer i1 = StringUtil.parseToInt(str1, 0);
            Integer i2 = StringUtil.parseToInt(str2, 0);

            if (i1 == 0 || i2 == 0) { //數字代號排在非數字代號(USD,JPY)之前
                if (i1 != 0) {
                    return -1;
                } else if (i2 != 0) {
                    return 1;
                } else {
                    return compareName(str1, str2);
                }
            } else {
                double result = i1 - i2;
                if (result > 0) {
                    sortResult = -ascNum;
                } else if (result < 0) {
                    sortResult = ascNum;
                } else {
                    sortResult = -ascNum*ref1.compareTo(ref2);
                }
            }
            return sortResult;


        }
    }
    /**
     * Nulls go after non-null values whatever the direction; two non-null values are ordered by
     * the sign of their difference, with the larger after the smaller when ascending.
     */
    public int compareDouble(Double data1, Double data2) {
        if (data1 != null && data2 != null) {
            double result = data1 - data2;
            if (result > 0) return -ascNum;
            else if (result < 0) return ascNum;
            else return 0;
        } else {
            if (data1 != null) return -1;
            else if (data2 != null) return 1;
            else return 0;

        }
    }

    /**
     * Equal values fall through to compareCode on the two code strings.
     */
    public int compareDoubleAndCode(Double data1, Double data2,String str1, String str2) {
        if (data1 != null && data2 != null) {
            double result = data1 - data2;
            if (result > 0) return -ascNum;
            else if (result < 0) return ascNum;
            else return compareCode(str1,str2);
        } else {
            if (data1 != null) return -1;
            else if (data2 != null) return 1;
            else return 0;

        }
    }
    /**
     * Equal ints break the tie with str1.compareTo(str2) scaled by -ascNum, so str1 must then be
     * non-null.
     */
    public int compareInt(Integer data1, Integer data2, String str1, String str2) {
        if (data1 != null && data2 != null) {
            int result = data1 - data2;
            if (result > 0) return -ascNum;
            else if (result < 0) return ascNum;
            else return str1.compareTo(str2) * -ascNum;
        } else {
            if (data1 != null) return -1;
            else if (data2 != null) return 1;
            else return 0;
        }
    }

    /**
     * The signs are the reverse of compareInt: a larger first value returns ascNum, so with
     * setAsc(true) larger values sort first. Ties go to compareCode.
     */
    public int compareIntAndCode(Integer data1, Integer data2, String str1, String str2) {
        if (data1 != null && data2 != null) {
            int result = data1 - data2;
            if (result > 0) return ascNum;
            else if (result < 0) return -ascNum;
            else return compareCode(str1,str2);
        } else {
            if (data1 != null) return -1;
            else if (data2 != null) return 1;
            else return 0;
        }
    }

    public int compareDoubleAndRef(Double data1, Double data2, String str1, String str2) {
        if (data1 != null && data2 != null) {
            double result = data1 - data2;
            if (result > 0) return -ascNum;
            else if (result < 0) return ascNum;
            else return str1.compareTo(str2) * -ascNum;
        } else {
            if (data1 != null) return -1;
            else if (data2 != null) return 1;
            else return 0;

        }
    }

    /**
     * Uses the same rules as compareDoubleAndRef, with the difference taken as a long.
     */
    public int compareLongAndRef(Long data1, Long data2, String str1, String str2) {
        if (data1 != null && data2 != null) {
            long result = data1 - data2;
            if (result > 0) return -ascNum;
            else if (result < 0) return ascNum;
            else return str1.compareTo(str2) * -ascNum;
        } else {
            if (data1 != null) return -1;
            else if (data2 != null) return 1;
            else return 0;

        }
    }

    /**
     * Walks both strings by index up to the shorter length and returns the raw difference of the
     * first unequal code points, which can have any magnitude, so callers use only its sign. If
     * one string is a prefix of the other, the shorter comes first: "ab" vs "abc" gives -1.
     */
    private int getIntVersionByLan(String val1, String val2) {
        int sortResult;
        int lim1 = val1.length();
        int lim2 = val2.length();
        int lim = Math.min(lim1, lim2);
        int k = 0;
        int c1, c2, result;
        while (k < lim) {
            c1 = val1.codePointAt(k);
            c2 = val2.codePointAt(k);

            result = c1 - c2;

            if (result != 0) {//first differing code point decides
                return result;
            }
            k++;
        }
        if (lim1 > lim2) sortResult = 1;
        else if (lim1 < lim2) sortResult = -1;
        else sortResult = 0;
        return sortResult;
    }

    /**
     * Ascending stores -1 because the compare methods multiply by -ascNum; descending stores 1.
     */
    public void setAsc(boolean isAsc) {
        this.isAsc = isAsc;
        if (isAsc) ascNum = -1;
        else ascNum = 1;
    }

    public boolean isAsc() {
        return isAsc;
    }
}
