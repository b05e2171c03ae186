/*
 * Shows four background choices (white, red, dark, follow system) as checkboxes and keeps exactly
 * one ticked. The starting selection comes from the stored "Follow System" flag, or else from
 * SettingHelper.bgColor. Tapping a row sets its checkbox, applies the colour through
 * SettingHelper, and stores the flag. It then restyles the hosting SettingActivity and the main
 * activity. When hosted in SettingActivity, it also swaps in a fresh SettingMainFragment.
 */
package com.talrotia.mq.setting;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

public class BgColorFragment extends RefreshContentFragment {

    /**
     * This class only ever sets this to true, whenever a colour change is applied while the host
     * is SettingActivity.
     */
    public static boolean themeChanged;

    private View rootView;
    private CheckBox bg1CheckBox, bg2CheckBox, bg3CheckBox, followSystemCheckBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_setting_bg_color, null);
        initViews();
        return rootView;
    }

    @Override
    public void sendRequest(boolean allowRefresh) {
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    private void initViews() {
        LinearLayout bg1 = rootView.findViewById(R.id.setting_bg1_layout);
        LinearLayout bg2 = rootView.findViewById(R.id.setting_bg2_layout);
        LinearLayout bg3 = rootView.findViewById(R.id.setting_bg3_layout);
        LinearLayout bg4 = rootView.findViewById(R.id.setting_bg4_layout);
        bg1CheckBox = rootView.findViewById(R.id.setting_btn_bg1);
        bg2CheckBox = rootView.findViewById(R.id.setting_btn_bg2);
        bg3CheckBox = rootView.findViewById(R.id.setting_btn_bg3);
        followSystemCheckBox = rootView.findViewById(R.id.setting_btn_bg4);
        // The follow-system row is shown only above Android P, that is on API 29 and up; older
        // devices get just the three fixed colours.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
            bg4.setVisibility(View.VISIBLE);
        } else{
            bg4.setVisibility(View.GONE);
        }

        // The stored Follow System flag takes priority over SettingHelper.bgColor. A bgColor
        // matching none of the three cases leaves every box unchecked.
        boolean followSystem = SettingHelper.getSetupPref().getBoolean("Follow System", false);
        if (followSystem){
            bg1CheckBox.setChecked(false);
            bg2CheckBox.setChecked(false);
            bg3CheckBox.setChecked(false);
            followSystemCheckBox.setChecked(true);
        }else{
            switch (SettingHelper.bgColor) {
                case SettingHelper.WHITE:
                    bg1CheckBox.setChecked(true);
                    bg2CheckBox.setChecked(false);
                    bg3CheckBox.setChecked(false);
                    followSystemCheckBox.setChecked(false);
                    break;
                case SettingHelper.RED:
                    bg1CheckBox.setChecked(false);
                    bg2CheckBox.setChecked(true);
                    bg3CheckBox.setChecked(false);
                    followSystemCheckBox.setChecked(false);
                    break;
                case SettingHelper.DARK:
                    bg1CheckBox.setChecked(false);
                    bg2CheckBox.setChecked(false);
                    bg3CheckBox.setChecked(true);
                    followSystemCheckBox.setChecked(false);
                    break;
            }
        }

        // Each row listens on its whole layout, not on the checkbox. The isChecked guard makes
        // tapping the current choice a no-op, so the theme is not rebuilt for an unchanged
        // selection.
        bg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!bg1CheckBox.isChecked()) {
                    bg1CheckBox.setChecked(true);
                    bg2CheckBox.setChecked(false);
                    bg3CheckBox.setChecked(false);
                    followSystemCheckBox.setChecked(false);
                    // The theme is applied first; then the follow-system flag is cleared with
                    // apply(), which writes asynchronously.
                    applyTheme(SettingHelper.WHITE);
                    SettingHelper.getSetupPref().edit().putBoolean("Follow System", false).apply();
                }
            }
        });
        bg2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!bg2CheckBox.isChecked()) {
                    bg1CheckBox.setChecked(false);
                    bg2CheckBox.setChecked(true);
                    bg3CheckBox.setChecked(false);
                    followSystemCheckBox.setChecked(false);
                    applyTheme(SettingHelper.RED);
                    SettingHelper.getSetupPref().edit().putBoolean("Follow System", false).apply();
                }
            }
        });
        bg3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!bg3CheckBox.isChecked()) {
                    bg1CheckBox.setChecked(false);
                    bg2CheckBox.setChecked(false);
                    bg3CheckBox.setChecked(true);
                    followSystemCheckBox.setChecked(false);
                    applyTheme(SettingHelper.DARK);
                    SettingHelper.getSetupPref().edit().putBoolean("Follow System", false).apply();
                }
            }
        });
        bg4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!followSystemCheckBox.isChecked()) {
                    bg1CheckBox.setChecked(false);
                    bg2CheckBox.setChecked(false);
                    bg3CheckBox.setChecked(false);
                    followSystemCheckBox.setChecked(true);
                    // Masks uiMode down to its night bits: day maps to white and night maps to
                    // dark. Any other value, such as UI_MODE_NIGHT_UNDEFINED, matches no case and
                    // applies nothing. The flag itself is stored inside applyBgColor.
                    switch (AppUtils.mainActivity.getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
                        case Configuration.UI_MODE_NIGHT_NO:
                            applyBgColor(SettingHelper.WHITE);
                            break;
                        case Configuration.UI_MODE_NIGHT_YES:
                            applyBgColor(SettingHelper.DARK);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Applies an explicit colour choice and updates SettingHelper first. If hosted by
     * SettingActivity, it restyles that activity, marks themeChanged and replaces this fragment
     * with a new SettingMainFragment so the list redraws in the new theme. The main activity held
     * in AppUtils.secActivity is restyled in every case.
     */
    private void applyTheme(int colorCode) {
        SettingHelper.changeThemeFromSetting(colorCode);
        if (getActivity() != null && getActivity() instanceof SettingActivity) {
            ((SettingActivity) getActivity()).changeMainTheme();
            themeChanged = true;
            AuxiliaryUtil.switchFragment(getActivity(), R.id.main_content, new SettingMainFragment());
        }
        ((MainActivity) AppUtils.secActivity).changeMainTheme(true);
    }

    /**
     * Runs the same refresh sequence as applyTheme, but goes through SettingHelper.changeBgColor
     * and records Follow System as true. The next initViews therefore restores the follow-system
     * box rather than a fixed colour.
     */
    private void applyBgColor(int colorCode) {
        SettingHelper.changeBgColor(colorCode);
        SettingHelper.getSetupPref().edit().putBoolean("Follow System", true).apply();
        if (getActivity() != null && getActivity() instanceof SettingActivity) {
            ((SettingActivity) getActivity()).changeMainTheme();
            themeChanged = true;
            AuxiliaryUtil.switchFragment(getActivity(), R.id.main_content, new SettingMainFragment());
        }
        ((MainActivity) AppUtils.secActivity).changeMainTheme(true);
    }

    @Override
    public boolean onBackPressed() {
        // Forwards Back to the main settings page's back icon when that page and its icon exist,
        // and reports the event as handled. Otherwise it returns false so the default Back
        // handling runs.
        if (SettingMainFragment.getInstance() != null && SettingMainFragment.getInstance().backIcon != null) {
            SettingMainFragment.getInstance().backIcon.performClick();
            return true;
        }
        return false;
    }
}
