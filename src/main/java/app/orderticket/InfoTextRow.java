/*
 * Row that shows one piece of text from its layout's info text view. Color, gravity and text go
 * straight to that view. resetRow and clearFocus do nothing, so the text stays after a reset.
 */
package app.orderticket;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrotia.centaline.android.R;

import trade.placeorder.row.BaseRow;

public class InfoTextRow extends BaseRow {

    private final TextView infoTextView;

    public InfoTextRow(Context c, ViewGroup parentViewGroup) {
        super(c, parentViewGroup);
        // rowView is read after the BaseRow constructor has run, which is what makes the lookup
        // possible here.
        infoTextView = rowView.findViewById(R.id.info_text_ttv);
    }

    public void setColor(int color) {
        infoTextView.setTextColor(color);
    }

    public void setGravity(int gravity) {
        infoTextView.setGravity(gravity);
    }

    public void setText(String text) {
        infoTextView.setText(text);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.com_talrotia_trade_placeorder_dynamic_ticket_text_row;
    }

    @Override
    public void resetRow() {
    }

    @Override
    public void clearFocus() {
    }
}
