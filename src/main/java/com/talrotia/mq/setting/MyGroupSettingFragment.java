/*
 * Shows two mutually exclusive checkboxes for choosing between the two-block and three-block group
 * layout, seeded from SettingHelper.blockType when the view is created. Tapping either row checks
 * its box, unchecks the other and stores the choice through SettingHelper.changeBlockType, and
 * back presses are handed to SettingMainFragment's back icon.
 */
package com.talrotia.mq.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.talrotia.centaline.android.R;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

public class MyGroupSettingFragment extends RefreshContentFragment {
    private View rootView;
    private CheckBox blockTwoCheck;
    private CheckBox blockThreeCheck;

    /**
     * Must run after rootView is inflated, because every lookup here goes through it.
     */
    private void initViews() {
        LinearLayout blockTwoLayout = rootView.findViewById(R.id.setting_two_layout);
        LinearLayout blockThreeLayout = rootView.findViewById(R.id.setting_three_layout);
        blockTwoCheck = rootView.findViewById(R.id.setting_btn_two);
        blockThreeCheck = rootView.findViewById(R.id.setting_btn_three);
        // Only TWO_BLOCK and THREE_BLOCK are mirrored. Any other value leaves both boxes as the
        // layout sets them.
        if (SettingHelper.blockType == SettingHelper.TWO_BLOCK) {
            blockTwoCheck.setChecked(true);
            blockThreeCheck.setChecked(false);
        } else if (SettingHelper.blockType == SettingHelper.THREE_BLOCK) {
            blockTwoCheck.setChecked(false);
            blockThreeCheck.setChecked(true);
        }
        blockTwoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row whose box is already checked does nothing, so changeBlockType
                // runs only when the selection actually switches.
                if (!blockTwoCheck.isChecked()) {
                    blockTwoCheck.setChecked(true);
                    blockThreeCheck.setChecked(false);
                    SettingHelper.changeBlockType(2);
                }
            }
        });
        blockThreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!blockThreeCheck.isChecked()) {
                    blockTwoCheck.setChecked(false);
                    blockThreeCheck.setChecked(true);
                    SettingHelper.changeBlockType(3);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout root is not attached to or measured against the
        // container.
        rootView = inflater.inflate(R.layout.com_talrotia_setting_mygroup, null);
        initViews();
        return rootView;
    }

    /**
     * Nothing to load from the server for this page, so the refresh hooks are left empty.
     */
    @Override
    public void sendRequest(boolean changeLang) {

    }

    @Override
    public void _refreshUI(Message msg) {

    }

    @Override
    public boolean onBackPressed() {
        // While this page is shown the parent is in option mode, so clicking its back icon makes
        // it close this sub-page. Returning true marks the back press as handled.
        SettingMainFragment.getInstance().backIcon.performClick();
        return true;
    }
}
