/*
 * Tests the main screen with Robolectric: the order of the tab bar's ids and a repeated tap
 * scrolling a list back to the top, a notification message shown only once across a rebuild, and
 * the back key asking before the app exits. setUp starts the server and sets Welcome.mainStarted
 * before building a MainActivity that each test uses or rebuilds.
 */
package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.ModuleManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubs.server.StandInServer;

/** Job 2 (tab bar) and job 4 (exit) of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity main;

    @Before
    public void setUp() {
        StandInServer.start();
        // Set before buildActivity so the activity sees it from its first lifecycle call.
        Welcome.mainStarted = true;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void tabBarOpensTheRootPages() throws Exception {
        RadioGroup bar = main.findViewById(R.id.menu_radiogroup);
        // Ids in bar order; index 1 holds id 4, the tab opened by changeMainMenu(4), which is why
        // the test later clicks child 1.
        int[] menuIds = {3, 4, 5, 6, 1000};
        assertEquals(menuIds.length, bar.getChildCount());
        for (int i = 0; i < menuIds.length; i++) {
            assertEquals(menuIds[i], bar.getChildAt(i).getId());
        }
        main.changeMainMenu(4);
        ShadowLooper.idleMainLooper();
        assertEquals(4, ModuleManager.curMenuId);

        // tapping the tab on screen again brings its scrolled list back to the top
        ListView news = null;
        // the list may load again (category selection) while the first page arrives: scroll once it holds a page
        long end = System.currentTimeMillis() + 30000;
        // Each pass runs 100 ms of main-looper time, and once the news list holds at least 10 rows
        // selects row 8; it repeats because a reload can put the list back at the top, stopping
        // once the list is scrolled or after 30 seconds.
        do {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            news = main.findViewById(R.id.news_talrotia_list);
            if (news != null && news.getCount() >= 10) {
                news.setSelection(8);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }
            Thread.sleep(50);
        } while ((news == null || news.getFirstVisiblePosition() == 0) && System.currentTimeMillis() < end);
        // If the loop timed out before the list appeared, news is null here and the test fails.
        assertTrue(news.getFirstVisiblePosition() > 0);
        // A second tap on the tab that is already selected.
        bar.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(0, news.getFirstVisiblePosition());
    }

    /** Job 2: the message of a notification the main screen was opened with is shown once, not again when the screen is rebuilt. */
    @Test
    public void notificationMessageIsShownOnce() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("title", "HSBC").putExtra("body", "Results out today");
        ActivityController<MainActivity> page = Robolectric.buildActivity(MainActivity.class, open).setup();
        // The latest dialog is the notification message; it is dismissed before recreate so any
        // repeat would be a separate dialog.
        ShadowDialog.getLatestDialog().dismiss();
        page.recreate();
        ShadowLooper.idleMainLooper();

        // Every dialog shown so far is scanned, and exactly one with the body text proves the
        // rebuild did not show it again.
        int shown = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(android.R.id.message);
            if (message != null && "Results out today".contentEquals(message.getText())) shown++;
        }
        assertEquals(1, shown);
    }

    @Test
    public void backAsksBeforeExiting() {
        // The back key-down goes straight to onKeyDown, which opens the exit confirmation.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button confirms the exit.
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Confirming both sets the application's exiting flag and finishes the activity.
        assertTrue(MyApplication.exiting);
        assertTrue(main.isFinishing());
    }
}
