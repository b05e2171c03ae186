/*
 * Price input row whose title follows the order side. "B" gives the lower-limit-price string, "S"
 * gives the upper-limit-price string, and anything else, including null, gives "--". updateTitle
 * applies the chosen text.
 */
package app.orderticket;

import android.content.Context;
import android.view.ViewGroup;

import com.talrotia.centaline.android.R;

import app.trade.OrderKeyboard;

import trade.placeorder.row.NumericInputRow;
import trade.placeorder.row.PriceInputRow;

public class LowerLimitPriceRow extends PriceInputRow {


    /**
     * Comparing from the literal lets a null ordAction reach the "--" branch instead of throwing.
     */
    public static String getTitleString(Context c, String ordAction) {
        if ("B".equals(ordAction)) {
            return c.getString(R.string.order_ticket_lower_limit_price);
        } else if ("S".equals(ordAction)) {
            return c.getString(R.string.order_ticket_upper_limit_price);
        } else {
            return "--";
        }
    }

    public LowerLimitPriceRow(Context context, ViewGroup parentViewGroup, NumericInputRow.ValueCallback2 valueCallback,
                              boolean scrollViewRefreshEnabled, OrderKeyboard.CustomKeyboardHost customKeyboardCallback) {
        super(context, parentViewGroup, null, valueCallback, scrollViewRefreshEnabled, customKeyboardCallback);
    }

    public void updateTitle(Context c, String ordAction) {
        this.setTitleString(getTitleString(c, ordAction));
    }
}
