package com.talrotia.library.mq.bs.openacc.OpenedAccount.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The box of the account-registration form that holds one currency's personal bank account fields
 * (declared in the step layout).
 */
public class PersonalBankAccountInfoBox extends LinearLayout {
    public PersonalBankAccountInfoBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
