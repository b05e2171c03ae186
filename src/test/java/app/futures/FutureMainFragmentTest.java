package app.futures;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.Welcome;
import com.talrotia.centaline.android.R;
import com.talrotia.library.mq.basefragments.CommonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StandInServer;

/** Job 31: the futures page (CommonActivity 11) opens on its quote tab with the contracts listed. */
@RunWith(RobolectricTestRunner.class)
public class FutureMainFragmentTest {

    @Test
    public void futuresPageListsContracts() throws Exception {
        StandInServer.start();
        Welcome.mainStarted = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = new Intent(main, CommonActivity.class).putExtra("activity_type", 11);
        CommonActivity page = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();

        ListView list = null;
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            list = page.findViewById(R.id.future_listview);
            if (list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0) break;
            Thread.sleep(50);
        }
        assertTrue("futures list not shown", list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0);
    }
}
