package com.talrotia.library.mq.bs.more.Stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.bs.more.Stock.Model.ProductMoveStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.P14Endpoints;
import stubs.server.StandInServer;

/** Job 52: the stock transfer status page lists the account's transfers, newest first, from the BS server. */
@RunWith(RobolectricTestRunner.class)
public class ProductMoveStatusFragmentTest {

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void listsTransfersNewestFirst() throws Exception {
        StandInServer server = StandInServer.start();
        P14Endpoints.moves.clear();
        P14Endpoints.addMove(server.data, "00005", "IN", "SI", 400, "Done");
        P14Endpoints.addMove(server.data, "00700", "OUT", "ISI", 100, "Processing");
        MainHelper.setAccountId(server.data.accountId);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppUtils.mainActivity = activity;
        ProductMoveStatusFragment fragment = ProductMoveStatusFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        fragment.sendRequest(false);

        ListView list = fragment.getView().findViewById(R.id.record_list);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("00700", ((ProductMoveStatus) list.getAdapter().getItem(0)).getProductId());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.no_data).getVisibility());
        assertTrue(((TextView) fragment.getView().findViewById(R.id.acc_code)).getText().toString().contains(server.data.accountId));
    }
}
