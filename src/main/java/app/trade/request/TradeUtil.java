/*
 * Maps the currency and order-criteria codes the trade API uses to display labels, and formats
 * booleans as Y/N flags. The code arrays are created on first use and then shared, and the
 * currency label array is built position by position from the code array.
 */
package app.trade.request;

import android.content.Context;

import com.talrotia.centaline.android.R;

public class TradeUtil {

    /**
     * Created on first use and returned without copying, so a caller that changes an element
     * changes it for every later caller.
     */
    private static String[] currencyArgs;
    private static String[] orderCriteriaArgs;

    public static String[] getCurrencyApiArgumentArray() {
        if (currencyArgs == null) {
            currencyArgs = new String[]{"HKD", "USD", "CNY"};
        }
        return currencyArgs;
    }

    public static String getCurrencyString(Context context, String currency) {
        if (currency == null) {
            return null;
        }
        int stringId = 0;
        switch (currency) {
            case "HKD":
                stringId = R.string.hkd;
                break;
            case "USD":
                stringId = R.string.usd;
                break;
            case "CNY":
                stringId = R.string.rmb;
                break;
        }
        // A code other than HKD, USD or CNY leaves stringId at 0 and gives null, and so does a
        // null currency; "CNY" is shown with the rmb label.
        if (stringId == 0) {
            return null;
        }
        return context.getString(stringId);
    }

    public static String[] getCurrencyStringArray(Context context) {
        String[] args = getCurrencyApiArgumentArray();
        // result[i] is the label for args[i], so {"HKD","USD","CNY"} gives the hkd, usd and rmb
        // strings in that order.
        String[] result = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            result[i] = getCurrencyString(context, args[i]);
        }
        return result;
    }

    public static String[] getOrderCriteriaApiArgumentArray() {
        if (orderCriteriaArgs == null) {
            orderCriteriaArgs = new String[]{"", "UT", "DT"};
        }
        return orderCriteriaArgs;
    }

    public static String[] getOrderCriteriaStringArray(Context context) {
        // These labels come from a resource array, separate from getOrderCriteriaApiArgumentArray.
        return context.getResources().getStringArray(R.array.OrdCriteriaArray);
    }

    public static String getYesNoFromBoolean(boolean b) {
        return b ? "Y" : "N";
    }
}
