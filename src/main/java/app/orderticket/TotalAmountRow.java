/*
 * Read-only row showing a total amount, optionally prefixed by a currency name; resetRow sets it
 * back to "--".
 */
package app.orderticket;

import android.content.Context;
import android.view.ViewGroup;

import com.talrotia.centaline.android.R;
import com.talrotia.library.components.TransTextView;

import trade.placeorder.row.BaseRow;

public class TotalAmountRow extends BaseRow {

    TransTextView totalAmountView;

    public TotalAmountRow(Context context, ViewGroup parentViewGroup) {
        super(context, parentViewGroup);
        totalAmountView = rowView.findViewById(R.id.total_amount_ttv);
    }

    public void setTotalAmount(String currencyName, String amount) {
        // A null amount shows "--" whatever the currency. Otherwise, currency and amount are
        // joined by a space, e.g. ("USD", "1,000") gives "USD 1,000". A null currency shows the
        // amount alone.
        amount = amount == null ? "--" : currencyName == null ? amount : currencyName + " " + amount;
        totalAmountView.setText(amount);

    }

    @Override
    public void clearFocus() {}

    @Override
    public void resetRow() {
        setTotalAmount(null, null);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.com_talrotia_trade_placeorder_dynamic_ticket_row_total_amount;
    }
}
