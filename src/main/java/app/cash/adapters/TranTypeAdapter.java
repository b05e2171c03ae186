/*
 * Selection adapter for TranType items that labels each one by name and returns true from
 * shouldNothingSelectEnable.
 */
package app.cash.adapters;

import com.talrotia.library.mq.bs.more.Cash.Model.deposit.TranType;

import app.selection.SelectionAdapter;

public class TranTypeAdapter extends SelectionAdapter<TranType>{
    @Override
    protected String onCreateTextForView(TranType item) {
        return item.getName();
    }

    @Override
    protected boolean shouldNothingSelectEnable() {
        return true;
    }
}
