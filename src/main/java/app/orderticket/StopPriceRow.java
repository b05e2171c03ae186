/*
 * Price input row whose title follows the order side. "B" gives the stop-price string, "S" gives
 * the stop-loss-price string, and anything else, null included, gives "--". updateTitle applies
 * the chosen text.
 */
package app.orderticket;

import android.content.Context;
import android.view.ViewGroup;

import com.talrotia.centaline.android.R;

import app.trade.OrderKeyboard;

import trade.placeorder.row.NumericInputRow;
import trade.placeorder.row.PriceInputRow;

public class StopPriceRow extends PriceInputRow {

    /**
     * Comparing from the literal keeps a null ordAction from throwing; it maps to "--".
     */
    public static String getTitleString(Context c, String ordAction) {
        if ("B".equals(ordAction)) {
            return c.getString(R.string.order_ticket_stop_price);
        } else if ("S".equals(ordAction)) {
            return c.getString(R.string.order_ticket_stop_loss_price);
        } else {
            return "--";
        }
    }

    public StopPriceRow(Context context, ViewGroup parentViewGroup,
                        NumericInputRow.ValueCallback2 valueCallback, boolean scrollViewRefreshEnabled, OrderKeyboard.CustomKeyboardHost customKeyboardCallback) {
        super(context, parentViewGroup, null, valueCallback, scrollViewRefreshEnabled, customKeyboardCallback);
    }

    public void updateTitle(Context c, String ordAction) {
        this.setTitleString(getTitleString(c, ordAction));
    }

}
