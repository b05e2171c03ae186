/*
 * Base for order-ticket rows: each row inflates its subclass's layout into rowView, which getView
 * returns, and subclasses supply focus clearing and reset.
 */
package trade.placeorder.row;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseRow {
    protected final View rowView;
    public BaseRow(Context context, ViewGroup viewParent) {
        // getLayoutRes runs before subclass fields are initialized, so overrides must not depend
        // on them.
        this.rowView = LayoutInflater.from(context).inflate(getLayoutRes(), viewParent, false);
    }

    public View getView() {
        return rowView;
    }

    public abstract int getLayoutRes();

    public abstract void clearFocus();

    public abstract void resetRow();

    public interface KeyboardFocusListener {
        boolean onCustomKeyboardFocusRequest();
    }
}
