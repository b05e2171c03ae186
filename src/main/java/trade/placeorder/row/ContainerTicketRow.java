/*
 * Row whose layout root is a LinearLayout that subclasses fill with child views through
 * getContainer.
 */
package trade.placeorder.row;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talrotia.centaline.android.R;

public abstract class ContainerTicketRow extends BaseRow {
    public ContainerTicketRow(Context context, ViewGroup viewParent) {
        super(context, viewParent);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.com_talrotia_trade_placeorder_dynamic_ticket_container_row;
    }

    protected LinearLayout getContainer() {
        // The cast requires the container row layout's root view to be a LinearLayout.
        return (LinearLayout) rowView;
    }
}
