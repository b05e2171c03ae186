/*
 * Spinner adapter that labels each PayMethod with its getName() value and returns true from
 * SelectionAdapter's nothing-selected hook.
 */
package app.ui.spinner;

import app.selection.SelectionAdapter;

import com.talrotia.library.mq.bs.more.Stock.Model.PayMethod;

public class PayMethodSpinnerAdapter extends SelectionAdapter<PayMethod> {

    @Override
    protected String onCreateTextForView(PayMethod item) {
        return item.getName();
    }

    @Override
    protected boolean shouldNothingSelectEnable() {
        return true;
    }
}
