/*
 * Formats order and share counts as short labels such as "13H", "12K", "1.6M" or "2B", rounding
 * half up at the last digit shown. The String overloads accept only digit strings with an optional
 * leading minus, parse them as long and delegate to the long overloads. Anything else, including
 * values outside the long range, yields "".
 */
package app.util;

import java.util.regex.Pattern;

public class NumberDisplay {


    public static String getNumberOfOrderDisplay(String sorder) {
        String notrncOrder = sorder.trim();
        // isNumeric is checked on the untrimmed string, so padded input such as " 12" yields "".
        if (!"".equals(notrncOrder) && isNumeric(sorder)) {
            try {
                long order = Long.parseLong(sorder);
                return getNumberOfOrderDisplay(order);
            } catch (NumberFormatException e) {
            }
        }
        return "";


    }

    public static String getNumberOfShareDisplay(String sShare) {
        String notrncShare = sShare.trim();

        if (!"".equals(notrncShare) && isNumeric(sShare)) {
            try {
                long Share = Long.parseLong(sShare);
                return getNumberOfShareDisplay(Share);
            } catch (NumberFormatException e) {
            }
        }
        return "";

    }

    public static boolean isNumeric(String str) {

        // Allows one optional leading minus followed by at least one digit, and nothing else.
        Pattern pattern = Pattern.compile("[-]?[0-9]+");
        if (pattern.matcher(str).matches()) {
            return true;
        }
        return false;

    }


    /**
     * Only positive values give a label. 1 to 999 is padded to width 3, 1000 to 9949 is rounded to
     * hundreds with H, 9950 to 99499 is rounded to thousands with K, and anything larger is ">9K".
     * Example: 1250 is 12 remainder 50, and 50 > 49 gives "13H"; 9950 is 9 remainder 950, which
     * gives "10K".
     */
    public static String getNumberOfOrderDisplay(long order) {
        if (order > 0) {
            if (order > 999 && order <= 9949) {
                if (order % 100 > 49) {
                    return String.format("%2dH", (order / 100 + 1));
                } else {
                    return String.format("%2dH", (order / 100));
                }
            } else if (order <= 999) {
                return String.format("%3d", order);
            } else if (order > 9949 && order <= 99499) {
                if (order % 1000 > 499) {
                    return String.format("%2dK", (order / 1000 + 1));
                } else {
                    return String.format("%2dK", (order / 1000));
                }
            }

            return ">9K";
        } else {
            return "";
        }

    }


    /**
     * Each tier rounds half up by checking the next digit. Above 9,949,999,999 it shows whole
     * billions; from 999,500,000 it shows billions with one decimal. The M tiers work the same
     * way, 10,000 to 999,499 shows whole K, and 1 to 9,999 is shown as is. Example: 1,560,000
     * gives round 15 and next digit 156 - 150 = 6, so round becomes 16 and the label is "1.6M".
     */
    public static String getNumberOfShareDisplay(long nShare) {
        if (nShare > 999499999) {
            if (nShare > 9949999999L) {
                long round = nShare / 1000000000L;
                if ((nShare / 100000000L - round * 10L) >= 5L) {
                    round++;
                }

                return String.format("%1dB", round);
            } else {
                long round = nShare / 100000000L;
                if ((nShare / 10000000L - round * 10) >= 5) {
                    round++;
                }
                long q = round / 10;
                long div = round % 10;
                return String.format("%1d.%01dB", q, div);
            }
        } else if (nShare > 999499) {
            if (nShare > 9949999) {
                long round = nShare / 1000000L;
                if ((nShare / 100000L - round * 10L) >= 5L) {
                    round++;
                }

                return String.format("%3dM", round);
            } else {
                long round = nShare / 100000L;
                if ((nShare / 10000L - round * 10) >= 5) {
                    round++;
                }
                long q = round / 10;
                long div = round % 10;
                return String.format("%1d.%01dM", q, div);
            }
        } else if (nShare > 9999) {
            long round = nShare / 1000L;
            if ((nShare / 100L - round * 10L) >= 5L) {
                round++;
            }

            return String.format("%1dK", round);
        } else if (nShare > 0) {
            // The value is at most 9,999 here, so it fits in a short unchanged.
            return String.format("%1d", (short) nShare);
        } else {
            return "";
        }
    }
}
