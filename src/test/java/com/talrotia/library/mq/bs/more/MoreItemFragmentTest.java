package com.talrotia.library.mq.bs.more;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Job 3: the Me tab list (MoreItemFragment 1013) and its rows opening their pages. */
@RunWith(RobolectricTestRunner.class)
public class MoreItemFragmentTest {

    @Test
    public void meListLoggedOutOffersLoginAndOpensNotificationCentre() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppUtils.mainActivity = activity;
        AppUtils.isDynamicSession = false;

        MoreItemFragment fragment = MoreItemFragment.newInstance(1013);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();

        ListView list = fragment.getView().findViewById(R.id.more_list);
        // Delayed quotes (no streaming package): messages, settings, my account, about, login.
        assertEquals(5, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0);
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(99911, next.getIntExtra("activity_type", -1));
    }
}
