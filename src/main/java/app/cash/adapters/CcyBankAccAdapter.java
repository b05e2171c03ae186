/*
 * Selection adapter for CcyBankAcc items that shows each item's display name and returns true from
 * the base shouldNothingSelectEnable hook.
 */
package app.cash.adapters;

import com.talrotia.library.mq.bs.more.Cash.Model.deposit.CcyBankAcc;

import app.selection.SelectionAdapter;

public class CcyBankAccAdapter extends SelectionAdapter<CcyBankAcc> {

    @Override
    protected String onCreateTextForView(CcyBankAcc item) {
        return item.getDisplayName();
    }

    @Override
    protected boolean shouldNothingSelectEnable() {
        return true;
    }
}
