package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.ListView;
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

import java.util.concurrent.TimeUnit;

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
    public void tabBarOpensTheRootPages() throws Exception {
        RadioGroup bar = main.findViewById(R.id.menu_radiogroup);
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
        do {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            news = main.findViewById(R.id.news_talrotia_list);
            if (news != null && news.getCount() >= 10) {
                news.setSelection(8);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }
            Thread.sleep(50);
        } while ((news == null || news.getFirstVisiblePosition() == 0) && System.currentTimeMillis() < end);
        assertTrue(news.getFirstVisiblePosition() > 0);
        bar.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(0, news.getFirstVisiblePosition());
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
