package com.talrotia.personalcenter;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.talrotia.centaline.android.R;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.ThemeAwareActivity;

import app.settings.UserCenterFragment;

/**
 * Personal centre: hosts UserCenterFragment (login, notifications, settings, user guide, data
 * usage, voice, disclaimer, update mode, trade timeout) in main_content. Settings returns here on
 * back.
 */
public class PersonalCenterActivity extends ThemeAwareActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.main_content);
        setContentView(content);
        AuxiliaryUtil.switchFragment(this, R.id.main_content, new UserCenterFragment());
    }

    /**
     * Back first closes an open option page of the centre; only then does it leave.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof UserCenterFragment
                && ((UserCenterFragment) getSupportFragmentManager().findFragmentById(R.id.main_content)).onBackPressed()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
