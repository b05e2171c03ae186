/*
 * Price input row whose title follows the order side. "B" gives the highest-buying-price string,
 * "S" gives the lowest-selling-price string, and any other action, null included, gives "--".
 * updateTitle applies the chosen text.
 */
package app.orderticket;

import android.content.Context;
import android.view.ViewGroup;

import com.talrotia.centaline.android.R;

import app.trade.OrderKeyboard;

import trade.placeorder.row.NumericInputRow;
import trade.placeorder.row.PriceInputRow;

public class HighestBuyingPriceRow extends PriceInputRow {


    /**
     * equals is called on the literal, so a null ordAction is safe to pass and falls through to
     * "--".
     */
    public static String getTitleString(Context c, String ordAction) {
        if ("B".equals(ordAction)) {
            return c.getString(R.string.order_ticket_highest_buying_price);
        } else if ("S".equals(ordAction)) {
            return c.getString(R.string.order_ticket_lowest_selling_price);
        } else {
            return "--";
        }
    }

    public HighestBuyingPriceRow(Context context, ViewGroup parentViewGroup, NumericInputRow.ValueCallback2 valueCallback,
                                 boolean scrollViewRefreshEnabled, OrderKeyboard.CustomKeyboardHost customKeyboardCallback) {
        // Passes null in the same constructor slot as the other price rows here, so the title
        // comes only from updateTitle.
        super(context, parentViewGroup, null, valueCallback, scrollViewRefreshEnabled, customKeyboardCallback);
    }

    public void updateTitle(Context c, String ordAction) {
        this.setTitleString(getTitleString(c, ordAction));
    }
}
