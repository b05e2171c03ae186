/*
 * Shared base for the three account-type handlers. It reads and changes the A, M, K, 6x and 8x
 * checkboxes, radio groups and remark labels through an AccountTypeViews. Subclasses put their
 * rules in refresh(). Listeners call run(), which raises the Step1's disable-UI flag around
 * refresh().
 */
package com.talrotia.library.mq.bs.openacc.FormPartFM;

import android.view.View;

import com.talrotia.centaline.android.R;

abstract class AccountTypeHandlerBase implements Runnable {

    /**
     * Same holder that created this handler and its two siblings; every widget read and write
     * below goes through its getters.
     */
    private AccountTypeViews views;

    AccountTypeHandlerBase(AccountTypeViews views) {
        this.views = views;
    }

    abstract void refresh();

    boolean isCheckedA() {
        return views.getACheckBox().isChecked();
    }

    boolean isCheckedM() {
        return views.getMCheckBox().isChecked();
    }

    boolean isCheckedK() {
        return views.getKCheckBox().isChecked();
    }

    boolean isCheckedSixX() {
        return views.getSixXCheckBox().isChecked();
    }

    boolean isCheckedEightX() {
        return views.getEightXCheckBox().isChecked();
    }

    /**
     * getCheckedRadioButtonId() gives -1 when nothing is selected, so all four of these checks are
     * false for an empty group.
     */
    boolean isRadio61Selected() {
        return views.getSixXRadioGroup().getCheckedRadioButtonId() == R.id.rb_accreg_accountype_61;
    }

    boolean isRadio62Selected() {
        return views.getSixXRadioGroup().getCheckedRadioButtonId() == R.id.rb_accreg_accountype_62;
    }

    boolean isRadio81Selected() {
        return views.getEightXRadioGroup().getCheckedRadioButtonId() == R.id.rb_accreg_accountype_81;
    }

    boolean isRadio82Selected() {
        return views.getEightXRadioGroup().getCheckedRadioButtonId() == R.id.rb_accreg_accountype_82;
    }

    /**
     * The four K remark methods write the same TextView, so only the latest text shows.
     */
    void showKRemark() {
        views.getKRemark().setText(R.string.accreg_accountype_K_remark);
        views.getKRemark().setVisibility(View.VISIBLE);
    }

    void showKRemark2() {
        views.getKRemark().setText(R.string.accreg_accountype_K_remark2);
        views.getKRemark().setVisibility(View.VISIBLE);
    }

    void showKRemark3() {
        views.getKRemark().setText(R.string.accreg_accountype_K_remark3);
        views.getKRemark().setVisibility(View.VISIBLE);
    }

    /**
     * Also reveals the A and M warning labels, which hideRemarks() hides again.
     */
    void showKRemark4() {
        views.getKRemark().setText(R.string.accreg_accountype_K_remark4);
        views.getKRemark().setVisibility(View.VISIBLE);
        views.getAWarnLabel().setVisibility(View.VISIBLE);
        views.getMWarnLabel().setVisibility(View.VISIBLE);
    }

    void showRemark6x() {
        views.getSixXRemark().setVisibility(View.VISIBLE);
    }

    void showRemark8x() {
        views.getEightXRemark().setVisibility(View.VISIBLE);
    }

    /**
     * The 6x and 8x remarks are not touched here; they have their own show and hide methods.
     */
    void hideRemarks() {
        views.getKRemark().setVisibility(View.GONE);
        views.getAWarnLabel().setVisibility(View.GONE);
        views.getMWarnLabel().setVisibility(View.GONE);
    }

    void hideRemark6x() {
        views.getSixXRemark().setVisibility(View.GONE);
    }

    void hideRemark8x() {

        views.getEightXRemark().setVisibility(View.GONE);
    }

    // True when only M is checked, or both A and M are checked with the MK option selected
    boolean isMOnlyOrMk() {
        if (!isCheckedA() && isCheckedM()) {
            return true;
        }
        if (isCheckedA() && isCheckedM()) {
            return views.getKRadioGroup().getCheckedRadioButtonId() == R.id.rb_accreg_accountype_MK;
        }
        return false;
    }

    // True when only A is checked, or both A and M are checked with the AK option selected
    boolean isAOnlyOrAk() {
        if (isCheckedA() && !isCheckedM()) {
            return true;
        }
        if (isCheckedA() && isCheckedM()) {
            return views.getKRadioGroup().getCheckedRadioButtonId() == R.id.rb_accreg_accountype_AK;
        }
        return false;
    }

    /**
     * Skips setChecked when the box already has the wanted state.
     */
    void setSixXChecked(final boolean isChecked) {
        if (views.getSixXCheckBox().isChecked() != isChecked) {
            views.getSixXCheckBox().setChecked(isChecked);
        }
    }

    void setEightXChecked(final boolean isChecked) {
        if (views.getEightXCheckBox().isChecked() != isChecked) {
            views.getEightXCheckBox().setChecked(isChecked);
        }
    }

    void clearSixXRadio() {
        if (views.getSixXRadioGroup().getCheckedRadioButtonId() != -1) {
            views.getSixXRadioGroup().clearCheck();
        }
    }

    void clearEightXRadio() {
        if (views.getEightXRadioGroup().getCheckedRadioButtonId() != -1) {
            views.getEightXRadioGroup().clearCheck();
        }
    }

    /**
     * Acts only on a real visibility change and clears the selection both ways. A K group shown
     * again therefore starts with neither MK nor AK picked.
     */
    void setKWithVisible(boolean visible) {
        if (visible) {
            if (views.getKRadioGroup().getVisibility() == View.GONE) {
                views.getKRadioGroup().clearCheck();
                views.getKRadioGroup().setVisibility(View.VISIBLE);
            }
        } else {
            if (views.getKRadioGroup().getVisibility() == View.VISIBLE) {
                views.getKRadioGroup().clearCheck();
                views.getKRadioGroup().setVisibility(View.GONE);
            }
        }
    }

    /**
     * The finally lowers the flag even if refresh() throws, so a failing refresh cannot leave it
     * raised.
     */
    @Override
    public void run() {
        views.getStep1().setDisableUI(true);
        try {
            refresh();
        } finally {
            views.getStep1().setDisableUI(false);
        }
    }

}
