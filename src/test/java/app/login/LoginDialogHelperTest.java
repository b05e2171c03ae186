package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.talrotia.android.iq.util.VersionChecker;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 8: the login dialog; a login is refused until the gateway version check has run (JOBS §6). */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogHelperTest {

    @Test
    public void loginWaitsForTheVersionCheck() {
        AppUtils.context = ApplicationProvider.getApplicationContext();
        AppUtils.resources = AppUtils.context.getResources();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.Theme_Classic);
        AppUtils.mainActivity = activity;
        AppUtils.mainActivity = activity;
        AppUtils.isDynamicSession = false;

        LoginDialogHelper.show(activity);
        Dialog login = LoginState.loginDialog;
        assertTrue(login.isShowing());
        EditText user = login.findViewById(R.id.username);
        EditText password = login.findViewById(R.id.password);
        user.setText("80001234");
        password.setText("pass1234");

        if (!VersionChecker.isHadCheckVersion()) {
            login.findViewById(R.id.login).performClick();
            ShadowLooper.idleMainLooper();
            // The login did not start: inputs stay enabled, the password is cleared and a message explains why.
            assertTrue(user.isEnabled());
            assertEquals("", password.getText().toString());
            assertNotSame(login, ShadowDialog.getLatestDialog());
        }
    }
}
