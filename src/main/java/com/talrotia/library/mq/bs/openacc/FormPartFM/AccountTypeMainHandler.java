/*
 * Keeps the K remark, the A and M warnings and the K radio group in step with the A, M and K
 * checkboxes. It listens to all four widgets, detaches from the source while refresh() runs, and
 * reattaches afterwards.
 */
package com.talrotia.library.mq.bs.openacc.FormPartFM;

import android.widget.CompoundButton;
import android.widget.RadioGroup;

class AccountTypeMainHandler extends AccountTypeHandlerBase implements RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {
    @Override
    void refresh() {
        // Starts each pass from a hidden state. Example: K and A checked but not M hides the group
        // and shows remark2; K alone shows remark4 with both warnings.
        hideRemarks();
        if (isCheckedK()) {
            if (isCheckedA() && isCheckedM()) {
                setKWithVisible(true);
                // With A and M both checked, MK gives remark3, AK gives remark2, and no choice
                // falls through to the plain remark.
                if (isMOnlyOrMk() || isAOnlyOrAk()) {
                    if (isMOnlyOrMk()) {
                        showKRemark3();
                        return;
                    } else if (isAOnlyOrAk()) {
                        showKRemark2();
                        return;
                    }
                }
                showKRemark();
                return;
            } else if (isCheckedA() && !isCheckedM()) {
                setKWithVisible(false);
                showKRemark2();
                return;
            } else if (!isCheckedA() && isCheckedM()) {
                setKWithVisible(false);
                showKRemark3();
                return;
            }
            setKWithVisible(false);
            showKRemark4();
            return;
        }
        setKWithVisible(false);
    }

    @Override
    public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
        compoundButton.setOnCheckedChangeListener(null);
        try {
            run();
        } finally {
            compoundButton.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onCheckedChanged(final RadioGroup radioGroup, final int checkedId) {
        // setKWithVisible() may clear this group during refresh(), so detaching keeps that clear
        // from calling back in.
        radioGroup.setOnCheckedChangeListener(null);
        try {
            run();
        } finally {
            radioGroup.setOnCheckedChangeListener(this);
        }
    }

    AccountTypeMainHandler(AccountTypeViews views) {
        super(views);
    }
}
