/*
 * Sets up a form step in which onViewInit keeps the accept radio button and gives the agreement
 * text the shared LinkColorMovementMethod, while onViewReactionSet adds nothing.
 */
package com.talrotia.library.mq.bs.openacc.FormPartFM;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.mq.bs.openacc.Common.LinkColorMovementMethod;

public class Step5 extends FormPartLayout {

    private RadioButton acceptRadio;

    @Override
    public void onViewInit(Context context, View view) {
        // The agreement lookup on the next line is cast and used with no null check, so the layout
        // must contain accreg_agreement.
        acceptRadio = view.findViewById(R.id.rb_accreg_accept);
        ((TextView) view.findViewById(R.id.accreg_agreement)).setMovementMethod(LinkColorMovementMethod.getInstance());
    }

    public Step5(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.bs_accreg_step5;
    }

    @Override
    public void onViewReactionSet(Context context, View view) {

    }
}
