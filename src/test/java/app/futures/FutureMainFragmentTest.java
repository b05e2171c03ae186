package app.futures;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.mq.basefragments.CommonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.request.RequestApi;
import field.FieldMapper;
import stubs.server.StandInServer;

/** Job 31: the futures page (CommonActivity 11) opens on its quote tab with the contracts of the code tables. */
@RunWith(RobolectricTestRunner.class)
public class FutureMainFragmentTest {

    @Test
    public void futuresPageListsContracts() throws Exception {
        StandInServer.start();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppUtils.mainActivity = host;
        // The futures months and screens come with the "108" code tables, as at start-up.
        new FieldMapper(RuntimeEnvironment.getApplication());
        RequestApi.request108Data(null, "37,43");
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end && AppUtils.getFutureMap().isEmpty()) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        Intent intent = new Intent(host, CommonActivity.class).putExtra("activity_type", 11);
        CommonActivity page = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        ListView list = null;
        end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            list = page.findViewById(R.id.future_listview);
            if (list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0) break;
            Thread.sleep(50);
        }
        assertTrue("futures list not shown", list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0);
    }
}
