/*
 * Snaps a price to two decimals through a shared DecimalFormat, whose default rounding mode is
 * half-even. Example: 0.004 formats to "0.00" and is returned as 0.01, and 0.996 formats to "1.00"
 * and is returned as 0.99.
 */
package app.util;

import java.text.DecimalFormat;

public class PriceRounder {

    static DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");
    static DecimalFormat fiveDigitFormat = new DecimalFormat("00000");

    /**
     * 0 與 1 原樣返回，其餘取兩位小數；
     * 取整後為 0.00 時返回 0.01，為 1.00 時返回 0.99
     */
    public static double format(double price) {

        if (price == 0) return 0.000;
        if (price != 1.000) {

            String ret = twoDecimalFormat.format(price);
            if (ret.equals("0.00")) return 0.01;
            if (ret.equals("1.00")) return 0.99;
            return Double.parseDouble(ret);
        }

        return 1.000;

    }


}
