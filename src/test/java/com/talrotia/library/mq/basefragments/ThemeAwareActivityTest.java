/*
 * Opens a CommonActivity page with "Follow System" switched on, then hands it a configuration
 * whose uiMode says night. The test expects the background setting to become 2 and the page's
 * resolved app background colour to change. The MainActivity setup and the preferences are written
 * before the page is built, so the page starts from them.
 */
package com.talrotia.library.mq.basefragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.Welcome;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.mq.setting.SettingHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

/** Themes: with "follow system" set, the night mode switching turns an open page from the light to the dark colours. */
@RunWith(RobolectricTestRunner.class)
public class ThemeAwareActivityTest {

    /**
     * Reads the background from the activity's current theme, giving 0 when the attribute is
     * unset. The TypedArray is recycled once the colour has been copied out.
     */
    private static int appBg(CommonActivity activity) {
        TypedArray a = activity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_app_bg});
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    @Test
    public void nightModeSwitchesAnOpenPageToTheDarkTheme() {
        StandInServer.start();
        Welcome.mainStarted = true;
        Robolectric.buildActivity(MainActivity.class).setup();
        // Starts from background setting 0, so the expected value 2 after the switch can only come
        // from onConfigurationChanged.
        SettingHelper.changeBgColor(0);
        SettingHelper.getSetupPref().edit().putBoolean("Follow System", true).apply();
        AppUiHelper.pendingTitle = "News";
        CommonActivity activity = Robolectric.buildActivity(CommonActivity.class, new Intent().putExtra("activity_type", 7)).setup().get();
        int light = appBg(activity);

        Configuration night = new Configuration(activity.getResources().getConfiguration());
        // Clears only the night bits and sets NIGHT_YES, keeping the type bits. For example, a
        // normal-type uiMode with NIGHT_NO becomes the same type with NIGHT_YES.
        night.uiMode = (night.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | Configuration.UI_MODE_NIGHT_YES;
        // Called directly on the same instance rather than through a recreate, so that instance
        // must re-read its theme for appBg to differ.
        activity.onConfigurationChanged(night);
        assertEquals(2, SettingHelper.bgColor);
        assertNotEquals(light, appBg(activity));
    }
}
