package com.talrotia.library.mq.bs.openacc.FormPartFM;

import android.widget.CompoundButton;
import android.widget.RadioGroup;

/**
 * Keeps the 6x checkbox, its 61/62 radio group and the 6x remark consistent. A checked box without
 * a choice shows the remark, and any choice forces the box checked.
 */
class SixXAccountTypeHandler extends AccountTypeHandlerBase implements RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {
    @Override
    void refresh() {
        if (isCheckedSixX()) {
            if (!isRadio61Selected() && !isRadio62Selected()) {
                showRemark6x();
                return;
            }
            hideRemark6x();
            return;
        }

        // Example: with the box unchecked and 61 still selected, the box is checked again instead
        // of the choice being cleared.
        if (!isRadio62Selected() && !isRadio61Selected()) {
            hideRemark6x();
            return;
        }
        setSixXChecked(true);
    }

    @Override
    public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
        compoundButton.setOnCheckedChangeListener(null);
        try {
            // Clearing here runs the radio listener, which finds the box already unchecked and
            // leaves it alone.
            if (!isChecked) {
                clearSixXRadio();
            }
            run();
        } finally {
            compoundButton.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onCheckedChanged(final RadioGroup radioGroup, final int checkedId) {
        radioGroup.setOnCheckedChangeListener(null);
        // -1 means the group was cleared. Picking 61 or 62 checks the box and hides the remark;
        // clearing the group unchecks the box.
        final boolean isChecked = -1 != checkedId;
        try {
            setSixXChecked(isChecked);
            run();
        } finally {
            radioGroup.setOnCheckedChangeListener(this);
        }
    }

    SixXAccountTypeHandler(final AccountTypeViews views) {
        super(views);
    }
}
