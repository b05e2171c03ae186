/*
 * Keeps the 8x checkbox, its 81/82 radio group and the 8x remark consistent. A checked box with no
 * choice shows the remark, and picking 81 or 82 checks the box.
 */
package com.talrotia.library.mq.bs.openacc.FormPartFM;

import android.widget.CompoundButton;
import android.widget.RadioGroup;

class EightXAccountTypeHandler extends AccountTypeHandlerBase implements RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {

    @Override
    void refresh() {
        if (isCheckedEightX()) {
            if (!isRadio81Selected() && !isRadio82Selected()) {
                showRemark8x();
                return;
            }
            hideRemark8x();
            return;
        }

        if (!isRadio82Selected() && !isRadio81Selected()) {
            hideRemark8x();
            return;
        }
        // Box unchecked while a choice remains: the box is re-checked rather than the choice
        // dropped.
        setEightXChecked(true);
    }

    @Override
    public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
        compoundButton.setOnCheckedChangeListener(null);
        try {
            // Unchecking the box drops any 81/82 choice, so a choice never sits under an unchecked
            // box.
            if (!isChecked) {
                clearEightXRadio();
            }
            run();
        } finally {
            compoundButton.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onCheckedChanged(final RadioGroup radioGroup, final int checkedId) {
        radioGroup.setOnCheckedChangeListener(null);
        // RadioGroup reports -1 for a cleared selection. Example: picking 82 with the box
        // unchecked checks the box, which also runs the still-attached checkbox listener.
        final boolean isChecked = -1 != checkedId;
        try {
            setEightXChecked(isChecked);
            run();
        } finally {
            radioGroup.setOnCheckedChangeListener(this);
        }
    }

    EightXAccountTypeHandler(AccountTypeViews views)
    {
        super(views);
    }

}
