/*
 * Checks that HkidrStatusChecker.handleThenRun asks the server whether the acceptance is recorded,
 * using the BrokerageEndpoints.hkidrAccepted flag to pick the answer. When it is not recorded a
 * WebViewDialog is shown and the task runs only after that dialog is dismissed; when it is
 * recorded the task runs without the dialog. Each test builds a fresh FragmentActivity and makes
 * it AppUtils.mainActivity.
 */
package app.webdialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.fragment.app.FragmentActivity;

import com.talrotia.library.android.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import stubs.server.BrokerageEndpoints;
import stubs.server.StandInServer;

/** Job 57: the HKIDR acceptance form comes before the task until the server records the acceptance. */
@RunWith(RobolectricTestRunner.class)
public class HkidrStatusCheckerTest {
    private FragmentActivity activity;

    @Before
    public void setUp() {
        StandInServer.start();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // handleThenRun gets the activity directly, and app code reading the static field finds
        // the same one.
        AppUtils.mainActivity = activity;
    }

    /**
     * Polls for up to 30 seconds, pumping the main looper, and returns the last check so the
     * caller can assert on it.
     */
    private static boolean await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    @Test
    public void notAcceptedShowsFormAndRunsTaskWhenItCloses() throws Exception {
        BrokerageEndpoints.hkidrAccepted = false;
        AtomicBoolean ran = new AtomicBoolean();
        HkidrStatusChecker.getInstance().handleThenRun(activity, () -> ran.set(true));
        assertTrue("form not shown", await(() -> ShadowDialog.getLatestDialog() instanceof WebViewDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        // While the form is open the task must not have run.
        assertFalse(ran.get());
        Dialog form = ShadowDialog.getLatestDialog();
        form.dismiss();
        // Dismissing posts work to the main looper, so it is idled before checking that the task
        // ran.
        ShadowLooper.idleMainLooper();
        assertTrue(ran.get());
    }

    @Test
    public void acceptedRunsTaskAtOnce() throws Exception {
        BrokerageEndpoints.hkidrAccepted = true;
        AtomicBoolean ran = new AtomicBoolean();
        HkidrStatusChecker.getInstance().handleThenRun(activity, () -> ran.set(true));
        assertTrue(await(ran::get));
        // The task ran without any acceptance form becoming the latest dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof WebViewDialog);
    }
}
