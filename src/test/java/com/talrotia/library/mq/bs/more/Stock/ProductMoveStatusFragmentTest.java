package com.talrotia.library.mq.bs.more.Stock;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import com.talrotia.library.components.TransTextView;

import androidx.fragment.app.FragmentActivity;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.bs.more.Stock.Model.ProductMoveStatus;
import com.talrotia.library.mq.bs.openacc.Common.TelsaRaAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.BrokerageEndpoints;
import stubs.server.StandInServer;

/** Job 52: the stock transfer status page lists the account's transfers, newest first, from the BS server. */
@RunWith(RobolectricTestRunner.class)
public class ProductMoveStatusFragmentTest {

    /**
     * Polls for up to 30 seconds, idling the main looper and sleeping 20 ms between checks so
     * callbacks posted from other threads get delivered. On timeout it returns quietly, leaving
     * the next assertion to report the failure.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void withdrawalTakesSharesAndShowsInStatus() throws Exception {
        StandInServer server = StandInServer.start();
        // Clearing the moves and seeding one IN move makes the count exact: the seeded move plus
        // the withdrawal gives 2 rows.
        BrokerageEndpoints.moves.clear();
        BrokerageEndpoints.addMove(server.data, "00005", "IN", "SI", 400, "Done");
        MainHelper.setAccountId(server.data.accountId);
        // The holding before the withdrawal; the qty of 100 sent below must bring it to held -
        // 100.
        long held = server.data.holdings.get("00700");

        // The request WithdrawIsiFragment sends after the second confirmation.
        java.util.concurrent.atomic.AtomicReference<Object> reply = new java.util.concurrent.atomic.AtomicReference<>();
        // reply::set stores whatever the callback receives, so a non-null value marks the request
        // as finished.
        TelsaRaAPI.requestProductWithdrawDoAPI(AppUtils.context, reply::set, null, TelsaRaAPI.getTokenParamsToBSServer()
                + "&product_tran_type=ISI&si_name=&isi_id=123456&contact_no=91234567&contact_person=&payment_amt="
                + "&ddlPayMethod=PayMethodNo&product_list=[{\"product_id\":\"00700\",\"qty\":100}]");
        idleUntil(() -> reply.get() != null);
        try {
            assertEquals(held - 100, (long) server.data.holdings.get("00700"));
        } finally {
            server.data.holdings.put("00700", held);   // the stand-in is shared by every test of the run
        }

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppUtils.mainActivity = activity;
        ProductMoveStatusFragment fragment = ProductMoveStatusFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();

        ListView list = fragment.getView().findViewById(R.id.record_list);
        // Waits until the adapter exists and holds both moves.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is the 00700 withdrawal, not the seeded 00005 move.
        assertEquals("00700", ((ProductMoveStatus) list.getAdapter().getItem(0)).getProductId());
        // The empty-list placeholder is hidden once rows exist.
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.no_data).getVisibility());
        // The account shown is the one set through MainHelper.setAccountId above.
        assertEquals(server.data.accountId, ((TransTextView) fragment.getView().findViewById(R.id.acc_code)).getText());

        // The deposit StockTransferDepositFragment sends: the HK code as typed, "941", is taken (00941).
        java.util.concurrent.atomic.AtomicReference<Object> deposit = new java.util.concurrent.atomic.AtomicReference<>();
        TelsaRaAPI.requestProductDepositDoAPI(AppUtils.context, deposit::set, null, TelsaRaAPI.getTokenParamsToBSServer()
                + "&product_tran_type=SI&si_name=Bank&isi_id=&contact_no=&contact_person=&payment_amt=&ddlPayMethod=PayMethodNo"
                + "&product_list=[{\"exchange\":\"HKEX\",\"product_id\":\"941\",\"qty\":500}]");
        idleUntil(() -> deposit.get() != null);
        // Compared as an exact string, so any change in field order or spacing of the reply fails.
        assertEquals("{\"isSuccess\":true,\"err_code\":\"\",\"remark\":\"Stock deposit request received\"}", deposit.get());
    }
}
