/*
 * Price input row whose title is the limit-price string only for a TARGET_BUY_SELL order with
 * action "B". Every other case falls back to the general price string, including a sell of that
 * type, other types, or a null type or action.
 */
package app.orderticket;

import android.content.Context;
import android.view.ViewGroup;

import com.talrotia.android.iq.trade.order_ticket.OrderType;
import com.talrotia.centaline.android.R;

import app.trade.OrderKeyboard;

import trade.placeorder.row.NumericInputRow;
import trade.placeorder.row.PriceInputRow;

public class OrderPriceRow extends PriceInputRow {

    public static String getTitleString(Context c, OrderType orderType,
                                        String ordAction) {
        // Calling equals on the constant accepts a null orderType, and likewise for a null
        // ordAction below.
        if (OrderType.TARGET_BUY_SELL.equals(orderType)) {
            if ("B".equals(ordAction)) {
                return c.getString(R.string.order_ticket_limit_price);

            }
        }

        // default
        return c.getString(R.string.OrdTicket_Price);
    }

    public OrderPriceRow(Context context, ViewGroup parentViewGroup, NumericInputRow.ValueCallback2 valueCallback,
                         boolean scrollViewRefreshEnabled,
                         OrderKeyboard.CustomKeyboardHost customKeyboardCallback) {
        super(context, parentViewGroup, null, valueCallback, scrollViewRefreshEnabled, customKeyboardCallback);
    }

    public void updateTitle(Context c, OrderType orderType, String ordAction) {
        // Applies the same rule as getTitleString, so callers update the title whenever the type
        // or side changes.
        this.setTitleString(getTitleString(c, orderType, ordAction));
    }
}
