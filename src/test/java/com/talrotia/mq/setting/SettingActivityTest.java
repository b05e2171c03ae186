package com.talrotia.mq.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import androidx.test.core.app.ApplicationProvider;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Job 12: Settings opens on its list; an option page opens in place and back returns to the list first. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void optionPageClosesOnBackBeforeTheScreen() {
        AppUtils.context = ApplicationProvider.getApplicationContext();
        AppUtils.resources = AppUtils.context.getResources();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        SettingMainFragment settings = (SettingMainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
        assertTrue(settings != null && settings.isAdded());

        settings.getView().findViewById(R.id.setting_updown_color_layout).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(settings.getChildFragmentManager().findFragmentByTag("CURRENT") instanceof UpDownColorFragment);

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        assertTrue(settings.getView().findViewById(R.id.setting_main).getVisibility() == android.view.View.VISIBLE);
    }
}
