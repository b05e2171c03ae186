/*
 * Opens the change-password page (CH 1013301) inside a CommonActivity and checks it through its
 * views. One test compares each field's hint with its string resource. The other fills the three
 * fields with a mismatched confirmation, taps confirm, then reads the latest dialog and the fields
 * back. Both tests start from open(), which sets the static AppUtils context and resources before
 * the activity is built.
 */
package com.talrotia.mq.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.mq.basefragments.CommonActivity;
import com.talrotia.library.mq.basefragments.ContentHostFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


/** Job 11: Me → My account → Change password (CH 1013301); a mismatched confirmation is caught before the gateway. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordFragmentTest {

    /**
     * Set by each call to open(); the tests read string resources through it.
     */
    private CommonActivity activity;

    /**
     * Returns the view of the host's child fragment, and fails the test if that child is not a
     * ChangePasswordFragment.
     */
    private android.view.View open() {
        AppUtils.context = ApplicationProvider.getApplicationContext();
        AppUtils.resources = AppUtils.context.getResources();
        AppUiHelper.pendingTitle = "Change password";
        activity = Robolectric.buildActivity(CommonActivity.class,
                new Intent().putExtra("activity_type", 1013301)).setup().get();
        // Runs whatever setup left queued on the main looper before the host's child fragment is
        // read.
        ShadowLooper.idleMainLooper();
        ContentHostFragment host = (ContentHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.news_content);
        assertTrue(host.childFM instanceof ChangePasswordFragment);
        return host.childFM.getView();
    }

    /** Each of the three empty fields says what it takes. */
    @Test
    public void emptyFieldsNameWhatTheyTake() {
        android.view.View page = open();
        // Each pair is a field id followed by its hint string id. String.valueOf turns an absent
        // hint into the text "null", so the comparison fails instead of throwing.
        for (int[] f : new int[][] {{R.id.old_pwd, R.string.old_pwd}, {R.id.new_pwd, R.string.new_pwd}, {R.id.confirm_new_pwd, R.string.confirm_new_pwd}}) {
            assertEquals(activity.getString(f[1]), String.valueOf(((EditText) page.findViewById(f[0])).getHint()));
        }
    }

    @Test
    public void mismatchedConfirmationClearsBothNewFields() {
        android.view.View page = open();
        ((EditText) page.findViewById(R.id.old_pwd)).setText("pass1234");
        ((EditText) page.findViewById(R.id.new_pwd)).setText("abcd1234");
        ((EditText) page.findViewById(R.id.confirm_new_pwd)).setText("abcd1235");
        // The confirmation differs from the new password only in its last character: abcd1234
        // against abcd1235.
        page.findViewById(R.id.confirm).performClick();
        // Idles the main looper so the dialog and the cleared fields are in place before they are
        // read.
        ShadowLooper.idleMainLooper();

        Dialog message = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.alert), ((TextView) message.findViewById(R.id.info)).getText().toString());
        // Both new-password fields must come back empty, while the old password still holds
        // pass1234.
        assertEquals("", ((EditText) page.findViewById(R.id.new_pwd)).getText().toString());
        assertEquals("", ((EditText) page.findViewById(R.id.confirm_new_pwd)).getText().toString());
        assertEquals("pass1234", ((EditText) page.findViewById(R.id.old_pwd)).getText().toString());
    }
}
