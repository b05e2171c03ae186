package app.market2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talrotia.android.iq.Welcome;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.mq.basefragments.CommonActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.model.QuoteData;
import stubs.server.StandInServer;

/** Market lists (P10), opened as their callers open them: CommonActivity with the page id, quotes from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MarketListsTest {

    @Before
    public void start() {
        StandInServer.start();
        Welcome.mainStarted = true;
    }

    public static FragmentActivity open(int type) {
        AppUiHelper.pendingTitle = "T" + type;
        ActivityController<CommonActivity> page = Robolectric.buildActivity(CommonActivity.class, new Intent().putExtra("activity_type", type));
        AppUtils.mainActivity = page.get();
        return page.setup().get();
    }

    public static <T extends Fragment> T find(FragmentActivity a, Class<T> type) {
        return find(a.getSupportFragmentManager().getFragments(), type);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T find(java.util.List<Fragment> list, Class<T> type) {
        for (Fragment f : list) {
            if (type.isInstance(f)) return (T) f;
            T inner = f.isAdded() ? find(f.getChildFragmentManager().getFragments(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Job 25: the HK top gainers (menu 18, first tab) are the rising stocks by percentage change, with their quotes. */
    @Test
    public void topGainersListTheRisingStocksByChange() throws Exception {
        MarketRankFragment rank = find(open(18), MarketRankFragment.class);
        await(() -> rank.codes.size() > 0 && ((QuoteData) rank.resultMap.get(rank.codes.get(0))).getNominal().length() > 0);
        assertEquals(Arrays.asList("00700", "00001", "02800"), rank.codes);
        assertEquals("318.600", ((QuoteData) rank.resultMap.get("00700")).getNominal());
    }

    /** Job 27: capital flow (100) opens on its tab pages. */
    @Test
    public void capitalFlowOpensItsPages() {
        CapFlowTabFragment flow = find(open(100), CapFlowTabFragment.class);
        assertTrue(flow.fragments.size() > 0);
    }
}
