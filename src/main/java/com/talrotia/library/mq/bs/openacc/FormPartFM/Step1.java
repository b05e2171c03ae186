package com.talrotia.library.mq.bs.openacc.FormPartFM;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.talrotia.centaline.android.R;

/**
 * Account-type step: which accounts to open (cash A, margin M, futures T, stock options K, forex
 * 6x, bullion 8x). AccountTypeViews binds the step's controls to the account-type handlers.
 */
public class Step1 extends FormPartLayout {

    private AccountTypeViews accountTypeViews;

    public Step1(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.bs_accreg_step1;
    }

    @Override
    public void onViewInit(Context context, View view) {

    }

    @Override
    public void onViewReactionSet(Context context, View view) {
        // Runs after construction and inflation, so every control AccountTypeViews wires exists.
        accountTypeViews = new AccountTypeViews(this);
    }
}
