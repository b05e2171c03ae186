/*
 * Looks up the account-type widgets of a Step1 by resource id and wires three handlers to them.
 * One handler serves A, M, K and the K radio group, one the 6x checkbox and group, and one the 8x
 * pair. The handlers reach the widgets only through the getters here. getStep1() lets them set the
 * disable-UI flag during a refresh.
 */
package com.talrotia.library.mq.bs.openacc.FormPartFM;

import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;

import com.talrotia.centaline.android.R;

class AccountTypeViews {

    /**
     * Source of every lookup below, and owner of the disable-UI flag that
     * AccountTypeHandlerBase.run() sets.
     */
    private Step1 step1;

    private AppCompatTextView subtitleStep;

    private AppCompatCheckBox checkboxA;
    private AppCompatCheckBox checkboxM;
    private AppCompatCheckBox checkboxT;
    private AppCompatCheckBox checkboxK;

    private AppCompatTextView kRemark;

    private AppCompatTextView sixXRemark;
    private AppCompatTextView eightXRemark;

    /**
     * setKWithVisible() shows it only when K, A and M are all checked, and clears its selection
     * whenever its visibility changes.
     */
    private RadioGroup kWithRadio;

    private AppCompatCheckBox sixXCheckBox;
    private RadioGroup sixXRadio;

    private AppCompatCheckBox eightXCheckBox;
    private RadioGroup eightXRadio;

    private AppCompatTextView aWith;
    private AppCompatTextView mWith;
    private AppCompatTextView tWith;

    private AppCompatTextView kWithWord;
    private AppCompatTextView sixXWord;
    private AppCompatTextView eightXWord;

    /**
     * Warning labels that showKRemark4() reveals when K is checked without A or M.
     */
    private AppCompatTextView aWarn;
    private AppCompatTextView mWarn;

    AccountTypeViews(final Step1 step1) {
        // The handlers only keep this reference now. They read widgets later, on events, after the
        // lookups below have filled the fields.
        AccountTypeMainHandler accountTypeMainHandler = new AccountTypeMainHandler(this);
        SixXAccountTypeHandler sixXAccountTypeHandler = new SixXAccountTypeHandler(this);
        EightXAccountTypeHandler eightXAccountTypeHandler = new EightXAccountTypeHandler(this);

        this.step1 = step1;

        subtitleStep = step1.findViewById(R.id.bs_subtitle_step);

        checkboxA = step1.findViewById(R.id.cb_accreg_accountype_A);
        checkboxM = step1.findViewById(R.id.cb_accreg_accountype_M);
        checkboxT = step1.findViewById(R.id.cb_accreg_accountype_T);

        checkboxK = step1.findViewById(R.id.cb_accreg_accountype_K);

        kRemark = step1.findViewById(R.id.tv_accountype_k_remark);

        sixXRemark = step1.findViewById(R.id.tv_accountype_6x_remark);
        eightXRemark = step1.findViewById(R.id.tv_accountype_8x_remark);

        kWithRadio = step1.findViewById(R.id.accountype_K_with);

        sixXCheckBox = step1.findViewById(R.id.cb_accreg_accountype_6x);
        sixXRadio = step1.findViewById(R.id.accountype_6x);

        eightXCheckBox = step1.findViewById(R.id.cb_accreg_accountype_8x);
        eightXRadio = step1.findViewById(R.id.accountype_8x);

        aWith = step1.findViewById(R.id.accountype_A_with);
        mWith = step1.findViewById(R.id.accountype_M_with);
        tWith = step1.findViewById(R.id.accountype_T_with);

        kWithWord = step1.findViewById(R.id.accountype_K_with_word);
        sixXWord = step1.findViewById(R.id.accountype_6x_with_word);
        eightXWord = step1.findViewById(R.id.accountype_8x_with_word);

        aWarn = step1.findViewById(R.id.accountype_A_warn);
        mWarn = step1.findViewById(R.id.accountype_M_warn);

        // Listeners are attached only after every lookup, so no event reaches a handler while
        // fields are still unset. Each checkbox and its radio group share one handler, so a change
        // to either re-runs the same refresh().
        sixXCheckBox.setOnCheckedChangeListener(sixXAccountTypeHandler);
        sixXRadio.setOnCheckedChangeListener(sixXAccountTypeHandler);

        eightXCheckBox.setOnCheckedChangeListener(eightXAccountTypeHandler);
        eightXRadio.setOnCheckedChangeListener(eightXAccountTypeHandler);

        // The T checkbox gets no listener, so it has no effect on the K logic.
        kWithRadio.setOnCheckedChangeListener(accountTypeMainHandler);

        checkboxK.setOnCheckedChangeListener(accountTypeMainHandler);
        checkboxM.setOnCheckedChangeListener(accountTypeMainHandler);
        checkboxA.setOnCheckedChangeListener(accountTypeMainHandler);

    }

    AppCompatCheckBox getACheckBox() {
        return checkboxA;
    }

    AppCompatCheckBox getKCheckBox() {
        return checkboxK;
    }

    AppCompatCheckBox getMCheckBox() {
        return checkboxM;
    }

    AppCompatTextView getKRemark() {
        return kRemark;
    }

    AppCompatTextView getSixXRemark() {
        return sixXRemark;
    }

    AppCompatTextView getEightXRemark() {
        return eightXRemark;
    }

    AppCompatTextView getAWithLabel() {
        return aWith;
    }

    AppCompatTextView getMWithLabel() {
        return mWith;
    }

    AppCompatTextView getTWithLabel() {
        return tWith;
    }

    AppCompatTextView getKWordLabel() {
        return kWithWord;
    }

    RadioGroup getKRadioGroup() {
        return kWithRadio;
    }

    AppCompatTextView getSixXWordLabel() {
        return sixXWord;
    }

    AppCompatCheckBox getSixXCheckBox() {
        return sixXCheckBox;
    }

    RadioGroup getSixXRadioGroup() {
        return sixXRadio;
    }

    AppCompatTextView getEightXWordLabel() {
        return eightXWord;
    }

    AppCompatCheckBox getEightXCheckBox() {
        return eightXCheckBox;
    }

    RadioGroup getEightXRadioGroup() {
        return eightXRadio;
    }

    AppCompatTextView getAWarnLabel() {
        return aWarn;
    }

    AppCompatTextView getMWarnLabel() {
        return mWarn;
    }

    /**
     * Gives the handlers access to the disable-UI flag they set around each refresh.
     */
    public Step1 getStep1() {
        return step1;
    }
}
