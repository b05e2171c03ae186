/*
 * Base activity that keeps AppUtils.mainActivity pointing at itself, wraps its context in the
 * saved locale and applies the configured transition animations to startActivity,
 * startActivityForResult and finish. onCreate stores the night bits of uiMode. When the app
 * follows the system theme, onConfigurationChanged compares new bits with the stored ones,
 * switches the background colour setting and calls applyThemeChange, which dismisses tracked
 * dialogs and popups and refreshes the activity in a way that depends on its subclass.
 * onActivityResult routes results for request codes 8800 and 8900 to menu changes, login prompts
 * or a common page, and the nested interfaces pair a photo picker with a callback for its result.
 */
package com.talrotia.library.mq.basefragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.PopupWindow;

import app.log.LocaleContextWrapper;
import app.login.LoginDialogHelper;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.ModuleManager;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.external.MyActivityManager;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.mq.setting.SettingActivity;
import com.talrotia.mq.setting.SettingHelper;
import com.talrotia.mq.setting.SettingMainFragment;
import com.talrotia.personalcenter.PersonalCenterActivity;

public class ThemeAwareActivity extends PhotoCaptureActivity {
    /**
     * Animation resources from SettingHelper.getActivityAnim: entries 0 and 1 are used when
     * starting an activity, 2 and 3 when finishing, so it needs at least four and must be set in
     * onCreate first.
     */
    private int[] activityAnim;
    /**
     * Night bits of uiMode last applied; package-visible so RefreshContentFragment can read the
     * starting value.
     */
    int nightMode;

    /**
     * Dismisses showing dialogs and popups tracked in AppUtils and empties both lists, then takes
     * the first matching path by type. SettingActivity re-themes and reloads its main fragment,
     * PersonalCenterActivity recreates and closes the main activity's more popup, and MainActivity
     * closes the login popup and changes theme. CommonActivity reapplies the theme and rebuilds
     * its views, and any other activity is recreated.
     */
    private void applyThemeChange() {
        AppUtils.mainActivity = this;
        if (AppUtils.dialogs.size() > 0) {
            for (int i = 0; i < AppUtils.dialogs.size(); i++) {
                Dialog dialog = AppUtils.dialogs.get(i);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            AppUtils.dialogs.clear();
        }
        if (AppUtils.popupWindows.size() > 0) {
            for (int i2 = 0; i2 < AppUtils.popupWindows.size(); i2++) {
                PopupWindow pop = AppUtils.popupWindows.get(i2);
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                }
            }
            AppUtils.popupWindows.clear();
        }
        if (this instanceof SettingActivity) {
            ((SettingActivity) this).changeMainTheme();
            AuxiliaryUtil.switchFragment(this, R.id.main_content, new SettingMainFragment());
        } else if (this instanceof PersonalCenterActivity) {
            recreate();
            ((MainActivity) AuxiliaryUtil.getMainActivity()).operateMorePop("dismiss");
        } else if (this instanceof MainActivity) {
            AppUtils.getWindowHandleInterface().dismissLoginOrLogoutPop();
            ((MainActivity) this).changeMainTheme(false);
        } else if (this instanceof CommonActivity) {
            AppUiHelper.setTheme(this, true);
            ((CommonActivity) this).initView();
        } else {
            recreate();
        }
    }

    /**
     * The exit pair is applied right after super.finish, where overridePendingTransition takes
     * effect.
     */
    @Override
    public void finish() {
        super.finish();
        int[] iArr = this.activityAnim;
        overridePendingTransition(iArr[2], iArr[3]);
    }

    /**
     * Handles only request codes 8800 and 8900. Result 1 or 10 closes the more popup, clears
     * background activities when this is not the main activity, and switches the main menu: IPO
     * with focusIndex 0 for 10, menu 3 for 1. Result 2 sets flagB when logged out and the data
     * asks to add an account, then opens LoginDialogHelper for a given number or else the login
     * popup. Result 4 sets flagC and shows the login popup only when logged out. Result 5 opens
     * startCommonAct(21002) with the edda_cashin title when logged in, or else sets flagFValue and
     * shows the login popup.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 8800 || requestCode == 8900) {
            if (resultCode == 1 || resultCode == 10) {
                if (AuxiliaryUtil.getMainActivity() instanceof MainActivity) {
                    ((MainActivity) AuxiliaryUtil.getMainActivity()).operateMorePop("dismiss");
                }
                if (!(AuxiliaryUtil.getCurActivity() instanceof MainActivity) && (AuxiliaryUtil.getMainActivity() instanceof MainActivity)) {
                    MyActivityManager.getInstance().clearBackgroundActivity(AuxiliaryUtil.getMainActivity());
                }
                if (resultCode == 10) {
                    AppUtils.focusIndex = 0;
                    ModuleManager.changeMainMenu(ModuleManager.IPO);
                    return;
                } else {
                    ModuleManager.changeMainMenu(3);
                    return;
                }
            } else if (resultCode == 2) {
                if (!MainHelper.isLoginOn() && data != null && data.getBooleanExtra("loginAddAccount", false)) {
                    AppUiHelper.flagB = true;
                }
                if (data != null && !TextUtils.isEmpty(data.getStringExtra("number"))) {
                    LoginDialogHelper.show(this, data.getStringExtra("number"));
                    return;
                } else {
                    MainHelper.getWindowHandleInterface().showLoginOrLogoutPop(this);
                    return;
                }
            } else if (resultCode == 4) {
                if (!MainHelper.isLoginOn()) {
                    AppUiHelper.flagC = true;
                    MainHelper.getWindowHandleInterface().showLoginOrLogoutPop(this);
                    return;
                }
                return;
            } else if (resultCode == 5) {
                if (MainHelper.isLoginOn()) {
                    AppUiHelper.pendingTitle = AppUtils.getString(R.string.edda_cashin);
                    AppUiHelper.startCommonAct(21002);
                    return;
                }
                AppUiHelper.flagFValue = true;
                MainHelper.getWindowHandleInterface().showLoginOrLogoutPop(this);
                return;
            } else {
                return;
            }
        }
    }

    @Override
    public void onConfigurationChanged(@androidx.annotation.NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && SettingHelper.getSetupPref().getBoolean("Follow System", false)) {
            // night mode bits of uiMode
            int newUiMode = newConfig.uiMode & 48;
            // Ignores a change whose night bits match the stored ones.
            if (this.nightMode == newUiMode) {
                return;
            }
            this.nightMode = newUiMode;
            // 16 is UI_MODE_NIGHT_NO and 32 is UI_MODE_NIGHT_YES; any other value is stored above
            // but changes nothing.
            switch (newUiMode) {
                case 16:
                    SettingHelper.changeBgColor(0);
                    applyThemeChange();
                    return;
                default:
                    return;
                case 32:
                    SettingHelper.changeBgColor(2);
                    applyThemeChange();
                    return;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers itself here and again in onResume, so AppUtils.mainActivity follows the most
        // recently created or resumed activity.
        AppUtils.mainActivity = this;
        AppUiHelper.setTheme(this, false);
        this.activityAnim = SettingHelper.getActivityAnim(this);
        Configuration config = getResources().getConfiguration();
        // Baseline for onConfigurationChanged here and for RefreshContentFragment.onCreate.
        int currentNightMode = config.uiMode & 48;
        this.nightMode = currentNightMode;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.mainActivity = this;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        int[] iArr = this.activityAnim;
        overridePendingTransition(iArr[0], iArr[1]);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        int[] iArr = this.activityAnim;
        overridePendingTransition(iArr[0], iArr[1]);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource lookup through this context uses the locale from
        // SettingHelper.getCurLocale().
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase, SettingHelper.getCurLocale()));
    }

    /**
     * onICameraReady hands over the picker, and onPhotoResult delivers an int with a Bitmap.
     */
    public interface CameraCallback {
        void onICameraReady(PhotoPicker photoPicker);

        void onPhotoResult(int i, Bitmap bitmap);
    }

    public interface PhotoPicker {
        void pickPhoto(int i, CameraCallback cameraCallback);
    }
}
