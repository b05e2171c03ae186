package watchlist;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.Welcome;
import com.talrotia.library.android.ModuleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import app.model.QuoteData;
import stubs.server.StandInServer;

/** Job 32: the watchlist tab lists the HK watchlist with the quotes of its codes (delayed quotes by request). */
@RunWith(RobolectricTestRunner.class)
public class WatchlistFragmentTest {

    private static WatchListDelayFragment find(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof WatchListDelayFragment && f.getView() != null) return (WatchListDelayFragment) f;
            if (f.isAdded()) {
                WatchListDelayFragment inner = find(f.getChildFragmentManager());
                if (inner != null) return inner;
            }
        }
        return null;
    }

    @Test
    public void hkWatchlistShowsTheQuotesOfItsCodes() throws Exception {
        StandInServer.start();
        Welcome.mainStarted = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PortfolioManager.editWatchList(Arrays.asList("700", "5"), 0);
        ModuleManager.changeMainMenu(30);

        String nominal = null;
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            WatchListDelayFragment page = find(main.getSupportFragmentManager());
            QuoteData tencent = page == null ? null : (QuoteData) page.resultMap.get("700");
            if (tencent != null && tencent.getNominal() != null && !tencent.getNominal().isEmpty()) {
                nominal = tencent.getNominal();
                break;
            }
            Thread.sleep(50);
        }
        WatchListDelayFragment dbg = find(main.getSupportFragmentManager());
        System.out.println("DBG page=" + dbg + " codes=" + (dbg == null ? null : dbg.codes) + " map=" + (dbg == null ? null : dbg.resultMap.keySet())
                + " hk=" + PortfolioManager.getHKWatchListCode() + " frags=" + main.getSupportFragmentManager().getFragments());
        if (dbg != null && dbg.resultMap.get("700") != null) System.out.println("DBG 700 nominal=" + ((QuoteData) dbg.resultMap.get("700")).getNominal() + " name=" + ((QuoteData) dbg.resultMap.get("700")).getName());
        // The stand-in's 00700 trades at 318.6.
        assertTrue("nominal: " + nominal, nominal != null && nominal.startsWith("318.6"));
    }
}
