package app.ipo;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.calendar.IpoAllotmentFragment;
import stubs.server.StandInServer;

/** Job 49: the IPO tabs' "Upcoming" page lists the IPOs open for application. */
@RunWith(RobolectricTestRunner.class)
public class IpoTabsFragmentTest {

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            if (f.isAdded()) {
                T inner = find(f.getChildFragmentManager(), type);
                if (inner != null) return inner;
            }
        }
        return null;
    }

    @Test
    public void upcomingIposAreListed() throws Exception {
        StandInServer.start();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppUtils.mainActivity = activity;
        IpoTabsFragment tabs = IpoTabsFragment.newInstance(3);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tabs).commitNow();

        int rows = 0;
        boolean asked = false;
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end && rows == 0) {
            ShadowLooper.idleMainLooper();
            if (tabs.viewPager != null && tabs.viewPager.getCurrentItem() != 3) tabs.viewPager.setCurrentItem(3);
            IpoAllotmentFragment upcoming = find(activity.getSupportFragmentManager(), IpoAllotmentFragment.class);
            if (upcoming != null && upcoming.getView() != null) {
                if (!asked) {
                    upcoming.sendRequest(true);
                    asked = true;
                }
                ListView list = upcoming.getView().findViewById(R.id.list);
                rows = list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount();
            }
            Thread.sleep(100);
        }
        // The stand-in has three IPOs open for application or opening.
        assertTrue("no upcoming IPOs listed", rows >= 3);
    }
}
