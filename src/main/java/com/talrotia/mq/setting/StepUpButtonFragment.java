/*
 * Shows two checkboxes for SettingHelper.buttonType, LEFT_PLUS or RIGHT_PLUS. Tapping a row saves
 * the change through SettingHelper.changeStepUpBtn and moves the tick to that row. Back is
 * forwarded to the main settings page.
 */
package com.talrotia.mq.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.talrotia.centaline.android.R;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

public class StepUpButtonFragment extends RefreshContentFragment{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.com_talrotia_setting_step_up_btn, null);
		setupButtons(rootView);
		return rootView;
	}

	@Override
	public void sendRequest(boolean allowRefresh) {
	}

	@Override
	public void _refreshUI(Message msg) {
	}

	private void setupButtons(View rootView) {
		final View layoutLeft = rootView.findViewById(R.id.setting_left_plus_layout);
		final View layoutRight = rootView.findViewById(R.id.setting_right_plus_layout);
		final CheckBox btnLeft = (CheckBox) rootView.findViewById(R.id.setting_left_plus);
		final CheckBox btnRight = (CheckBox) rootView.findViewById(R.id.setting_right_plus);

		// buttonType LEFT_PLUS checks the left option; any other value checks the right one.
		if (SettingHelper.buttonType == SettingHelper.LEFT_PLUS) {
			btnLeft.setChecked(true);
			btnRight.setChecked(false);
		} else {
			btnLeft.setChecked(false);
			btnRight.setChecked(true);
		}
		layoutLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only when the stored type is RIGHT_PLUS, so tapping the already-chosen left
				// row changes nothing. The right row mirrors this with LEFT_PLUS.
				if (SettingHelper.buttonType == SettingHelper.RIGHT_PLUS) {
					btnLeft.setChecked(true);
					btnRight.setChecked(false);
					SettingHelper.changeStepUpBtn(SettingHelper.LEFT_PLUS);
				}
			}
		});

		layoutRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SettingHelper.buttonType == SettingHelper.LEFT_PLUS) {
					btnLeft.setChecked(false);
					btnRight.setChecked(true);
					SettingHelper.changeStepUpBtn(SettingHelper.RIGHT_PLUS);
				}
			}
		});
	}
	
	@Override
	public boolean onBackPressed() {
		// Always consumes Back by clicking the main settings page's back icon.
		SettingMainFragment.getInstance().backIcon.performClick();
		return true;
	}
}
