/*
 * Starts StandInServer and MainActivity, shows the collected toast twice with different flags,
 * then inspects the toasts Robolectric recorded: the one before last must be cancelled, and the
 * last must be centred and carry the uncollect text.
 */
package com.talrotia.library.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.Welcome;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;

/** Custom toast: a new toast replaces the one on screen; it is centred and carries its text. */
@RunWith(RobolectricTestRunner.class)
public class TalrotiaCustomToastTest {

    @Test
    public void bookmarkToastReplacesTheOneOnScreen() {
        StandInServer.start();
        Welcome.mainStarted = true;
        Robolectric.buildActivity(MainActivity.class).setup();
        AppUiHelper.showCollectedToast(true);
        // Called with false right after true, so the second toast arrives while the first one is
        // still up.
        AppUiHelper.showCollectedToast(false);

        // getShownToasts keeps toasts in the order they were shown, so the last two entries are
        // the two calls above.
        List<Toast> shown = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        Toast last = shown.get(shown.size() - 1);
        assertTrue(Shadows.shadowOf(shown.get(shown.size() - 2)).isCancelled());
        assertEquals(Gravity.CENTER, last.getGravity());
        // The toast's custom view is a ViewGroup whose child at index 1 is the text; moving that
        // child in the layout breaks this cast.
        TextView text = (TextView) ((ViewGroup) last.getView()).getChildAt(1);
        assertEquals(AppUtils.getString(R.string.com_talrotia_uncollect_success), text.getText().toString());
    }
}
