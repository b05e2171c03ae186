package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.ModuleManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StandInServer;

/** Job 2 (tab bar) and job 4 (exit) of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity main;

    @Before
    public void setUp() {
        StandInServer.start();
        Welcome.mainStarted = true;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void tabBarOpensTheRootPages() {
        RadioGroup bar = main.findViewById(R.id.menu_radiogroup);
        int[] menuIds = {3, 4, 5, 6, 1000};
        assertEquals(menuIds.length, bar.getChildCount());
        for (int i = 0; i < menuIds.length; i++) {
            assertEquals(menuIds[i], bar.getChildAt(i).getId());
        }
        main.changeMainMenu(4);
        ShadowLooper.idleMainLooper();
        assertEquals(4, ModuleManager.curMenuId);
    }

    @Test
    public void backAsksBeforeExiting() {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(MyApplication.exiting);
        assertTrue(main.isFinishing());
    }
}
