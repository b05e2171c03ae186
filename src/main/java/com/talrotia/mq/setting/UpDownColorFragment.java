/*
 * Lets the user choose between the red-up and green-up colour schemes, shown as two rows with a
 * tick on the selected one. redUpSelected records which row is ticked, and it is seeded from
 * SettingLibHelper.upDownColor when the views are created. Tapping the row that is not selected
 * moves the tick through changState and saves the choice through
 * SettingHelper.changeUpDownColorFronSetting. Tapping the row that is already selected does
 * nothing.
 */
package com.talrotia.mq.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

public class UpDownColorFragment extends RefreshContentFragment {

    private View rootView, redUpLayout, redDownLayout;
    private boolean redUpSelected;
    private ImageView redUpIcon, redDownIcon;

    private void initViews() {
        redUpLayout = rootView.findViewById(R.id.red_up_layout);
        redDownLayout = rootView.findViewById(R.id.red_down_layout);

        redUpIcon = (ImageView) rootView.findViewById(R.id.red_up);
        redDownIcon = (ImageView) rootView.findViewById(R.id.red_down);

        // If upDownColor is neither RED_UP nor GREEN_UP, no tick is shown and redUpSelected stays
        // false. The green row then ignores taps until red-up has been chosen once.
        if (SettingLibHelper.upDownColor == SettingLibHelper.RED_UP) {
            changState(true);
        } else if (SettingLibHelper.upDownColor == SettingLibHelper.GREEN_UP) {
            changState(false);
        }

        redUpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!redUpSelected) {
                    changState(true);
                    SettingHelper.changeUpDownColorFronSetting(SettingLibHelper.RED_UP);
                }
            }
        });
        redDownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (redUpSelected) {
                    changState(false);
                    SettingHelper.changeUpDownColorFronSetting(SettingLibHelper.GREEN_UP);
                }
            }
        });
    }

    /**
     * Changes only the flag and the icons, and persists nothing. Setting the transparent colour
     * resource clears the tick on the other row.
     */
    public void changState(boolean redUpSelected) {
        this.redUpSelected = redUpSelected;
        if (redUpSelected) {
            redUpIcon.setImageResource(R.drawable.com_talrotia_tick_dropdown);
            redDownIcon.setImageResource(R.color.com_talrotia_transparent);
        } else {
            redDownIcon.setImageResource(R.drawable.com_talrotia_tick_dropdown);
            redUpIcon.setImageResource(R.color.com_talrotia_transparent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_setting_updown_color, null);
        initViews();
        return rootView;
    }

    @Override
    public void _refreshUI(Message msg) {

    }

    @Override
    public boolean onBackPressed(){
        // Back is handled by clicking the settings screen's back icon, and returning true marks
        // the event as consumed.
        SettingMainFragment.getInstance().backIcon.performClick();
        return true;
    }

    @Override
    public void sendRequest(boolean isTimer) {

    }
}
