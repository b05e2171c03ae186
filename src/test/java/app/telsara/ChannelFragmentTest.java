package app.telsara;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StandInServer;

/** Job 55: BSTV (CA 1009) lists the FinTV channel menu of the brokerage-services server. */
@RunWith(RobolectricTestRunner.class)
public class ChannelFragmentTest {

    @Test
    public void listsFinTvChannels() throws Exception {
        StandInServer.start();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppUtils.mainActivity = activity;
        ChannelFragment fragment = new ChannelFragment();
        // commitNow adds the fragment synchronously, so its view exists on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ListView list = fragment.getView().findViewById(R.id.channel_listview);
        long end = System.currentTimeMillis() + 30_000;
        // The list has no adapter until the menu reply arrives; each round idles the main looper
        // so posted work runs, for at most 30 seconds.
        while (list.getAdapter() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // If the wait timed out, the adapter is still null and this line throws.
        assertEquals(3, list.getAdapter().getCount());
        // The first menu entry is a ChannelEntry of type video.
        assertEquals("video", ((ChannelEntry) list.getAdapter().getItem(0)).getType());
    }
}
