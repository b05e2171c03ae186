/*
 * Tests drive the disclaimer dialog in a Robolectric activity. setUp fills the static context,
 * resources, main activity and login parameters that the dialog and TradeUtil read, confirm sets
 * the box and presses confirm, and each test then reads the stored flag back.
 */
package app.trade;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** The trading disclaimer gate (JOBS §6): "do not show again" is kept per account and read back by TradeUtil. */
@RunWith(RobolectricTestRunner.class)
public class DisclaimerDialogTest {

    @Before
    public void setUp() {
        AppUtils.context = ApplicationProvider.getApplicationContext();
        AppUtils.resources = AppUtils.context.getResources();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.Theme_Classic);
        AppUtils.mainActivity = activity;
        // A fresh map per test means every test starts on account 80001234, whatever another test
        // switched it to.
        TradeLoginManager.loginParams = new HashMap<>();
        TradeLoginManager.loginParams.put("accountId", "80001234");
    }

    private void confirm(boolean dontShowAgain) {
        DisclaimerDialog dialog = new DisclaimerDialog(AppUtils.mainActivity, true);
        dialog.show();
        ((CheckBox) dialog.findViewById(R.id.is_show)).setChecked(dontShowAgain);
        // The box is set before the click, so the flag reflects its state when confirm is pressed.
        dialog.findViewById(R.id.disclaimer1_confirm).performClick();
    }

    @Test
    public void agreeingWithoutTheBoxShowsItAgainNextTime() {
        confirm(false);
        assertFalse(TradeUtil.haveShownDisclaimerDialogSharedPreference());
    }

    @Test
    public void dontShowAgainIsRememberedForThatAccountOnly() {
        confirm(true);
        assertTrue(TradeUtil.haveShownDisclaimerDialogSharedPreference());
        // Only the account changes, with no new confirm, so the lookup now misses the flag stored
        // under 80001234.
        TradeLoginManager.loginParams.put("accountId", "80005678");
        assertFalse(TradeUtil.haveShownDisclaimerDialogSharedPreference());
    }
}
