/*
 * Selection adapter for DepositChannel items that labels each one with its description and answers
 * true to the base shouldNothingSelectEnable hook.
 */
package app.cash.adapters;

import com.talrotia.library.mq.bs.more.Cash.Model.deposit.DepositChannel;

import app.selection.SelectionAdapter;

public class DepositChannelAdapter extends SelectionAdapter<DepositChannel> {
    @Override
    protected String onCreateTextForView(DepositChannel item) {
        return item.getDescription();
    }

    @Override
    protected boolean shouldNothingSelectEnable() {
        return true;
    }
}
