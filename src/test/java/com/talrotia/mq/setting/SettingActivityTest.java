/*
 * Drives the Settings screen under Robolectric. Each test points the static AppUtils context and
 * resources at the test application, builds the activity and flushes the main looper, then finds
 * the main settings fragment in R.id.main_content. Option and notice pages are found through a
 * child fragment manager under the tag "CURRENT", so a page opened by a click can only be found
 * after the looper has been idled. The save-failure test polls against a deadline because its
 * outcome arrives later. The theme test never builds the activity and reads the saved choice
 * through AppInitializer.
 */
package com.talrotia.mq.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.CheckBox;

import androidx.test.core.app.ApplicationProvider;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppInitializer;
import com.talrotia.library.android.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Job 12: Settings opens on its list; an option page opens in place and back returns to the list first. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void optionPageClosesOnBackBeforeTheScreen() {
        // AppUtils.context and resources are static and shared across tests, so each test sets
        // them before building an activity that reads them.
        AppUtils.context = ApplicationProvider.getApplicationContext();
        AppUtils.resources = AppUtils.context.getResources();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // setup() leaves posted work such as fragment transactions on the main looper; idling runs
        // it so findFragmentById sees the added fragment.
        ShadowLooper.idleMainLooper();
        SettingMainFragment settings = (SettingMainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
        assertTrue(settings != null && settings.isAdded());

        settings.getView().findViewById(R.id.setting_updown_color_layout).performClick();
        // The click commits the option page asynchronously, so the looper is idled before the tag
        // lookup.
        ShadowLooper.idleMainLooper();
        assertTrue(settings.getChildFragmentManager().findFragmentByTag("CURRENT") instanceof UpDownColorFragment);

        // The back key goes straight to onKeyDown; it passes only if the key closes the option
        // page, so the activity is not finishing and the R.id.setting_main list is visible again.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        assertTrue(settings.getView().findViewById(R.id.setting_main).getVisibility() == android.view.View.VISIBLE);
    }

    /** A language change starts a new Settings before the old one is destroyed; its notice pages still open. */
    @Test
    public void noticePageOpensAfterSettingsRestart() {
        AppUtils.context = ApplicationProvider.getApplicationContext();
        AppUtils.resources = AppUtils.context.getResources();
        // The first controller is kept so it can be torn down after a second instance is set up.
        ActivityController<SettingActivity> old = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Destroying the old instance only after the new one exists reproduces the overlap of a
        // restart; the new instance's pages must still open afterwards.
        old.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        SettingMainFragment settings = (SettingMainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content);

        NoticeSettingFragment notices = openTradeNotices(settings);
        assertTrue(notices.getChildFragmentManager().findFragmentByTag("CURRENT") instanceof TradeNoticeFragment);
        // noticeEditing is read straight off the settings fragment and must be true while a notice
        // page is open.
        assertTrue(settings.noticeEditing);
    }

    /** A trade notice switch whose save fails (no server) goes back to its old state. */
    @Test
    public void tradeNoticeSwitchTurnsBackWhenSaveFails() throws Exception {
        AppUtils.context = ApplicationProvider.getApplicationContext();
        AppUtils.resources = AppUtils.context.getResources();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        SettingMainFragment settings = (SettingMainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
        NoticeSettingFragment notices = openTradeNotices(settings);
        android.view.View page = notices.getChildFragmentManager().findFragmentByTag("CURRENT").getView();
        CheckBox q = page.findViewById(R.id.trade_q_btn);
        // The starting state is recorded so the test holds whether the switch starts on or off.
        boolean before = q.isChecked();

        page.findViewById(R.id.trade_q_layout).performClick();
        // The box flips at once on the tap, before the save reply comes back.
        assertEquals(!before, q.isChecked());
        // Polls for up to 30 seconds, idling the main looper every 20 ms so the failed save's
        // callback can run; the loop stops as soon as the box is back to its old state.
        long end = System.currentTimeMillis() + 30_000;
        while (q.isChecked() != before && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(before, q.isChecked());
    }

    /** Taps Settings' notices row, then the trade notices row; returns the notices page. */
    private static NoticeSettingFragment openTradeNotices(SettingMainFragment settings) {
        // Each click is followed by an idle because the new page is added asynchronously as
        // "CURRENT" in the clicked fragment's child manager: notices under settings, trade notices
        // under the notices page.
        settings.getView().findViewById(R.id.setting_notice_layout).performClick();
        ShadowLooper.idleMainLooper();
        NoticeSettingFragment notices = (NoticeSettingFragment) settings.getChildFragmentManager().findFragmentByTag("CURRENT");
        notices.getView().findViewById(R.id.trade_notice_layout).performClick();
        ShadowLooper.idleMainLooper();
        return notices;
    }

    /** White chosen in Settings is the theme of the next start, on a phone in night mode too. */
    @Test
    @Config(qualifiers = "night")
    public void savedThemeIsAppliedAtStart() {
        AppUtils.context = ApplicationProvider.getApplicationContext();
        // apply() updates the in-memory preferences at once, so the initializer below sees
        // "bgColor" even before the disk write; the night qualifier makes the saved choice compete
        // with the system's night mode.
        AppUtils.context.getSharedPreferences("prefSetting", Context.MODE_PRIVATE).edit().putInt("bgColor", SettingHelper.WHITE).apply();
        // The check below expects this call to copy the stored colour into the static
        // SettingHelper.bgColor.
        AppInitializer.initCommonIQ(AppUtils.context);
        assertEquals(SettingHelper.WHITE, SettingHelper.bgColor);
    }
}
