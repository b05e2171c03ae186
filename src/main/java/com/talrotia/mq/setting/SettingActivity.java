package com.talrotia.mq.setting;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.ThemeAwareActivity;

/**
 * Settings screen: hosts SettingMainFragment in main_content. Opened with request code 200 from
 * the Me page and the main activity; a theme or language change sets result 201, which makes the
 * caller recreate itself.
 */
public class SettingActivity extends ThemeAwareActivity {

    /** Result code that tells the caller (MainActivity, request 200) to recreate. */
    public static final int RESULT_RECREATE = 201;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.main_content);
        setContentView(content);
        AuxiliaryUtil.switchFragment(this, R.id.main_content, new SettingMainFragment());
    }

    /**
     * Applies the newly chosen theme to this screen and asks the caller to rebuild in it.
     */
    public void changeMainTheme() {
        AppUiHelper.setTheme(this, true);
        setResult(RESULT_RECREATE);
    }

    /**
     * A changed language also needs the caller rebuilt, in the new locale.
     */
    public void setActivityResultLanguageChanged(boolean changed) {
        if (changed) {
            setResult(RESULT_RECREATE);
        }
    }

    /**
     * Back first closes an open option page of the settings fragment; only then does it leave.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof SettingMainFragment
                && ((SettingMainFragment) getSupportFragmentManager().findFragmentById(R.id.main_content)).onBackPressed()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
