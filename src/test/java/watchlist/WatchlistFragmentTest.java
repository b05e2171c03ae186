package watchlist;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.Welcome;
import com.talrotia.library.android.ModuleManager;
import com.talrotia.library.mq.bs.more.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import app.brilerel.QuotePageFragment;
import app.model.QuoteData;
import stubs.server.StandInServer;

/** Job 32: the quote tab's watchlist lists the HK watchlist with the quotes of its codes (delayed quotes by request). */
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
        // The quote tab opens first; its first sub-tab is the watchlist.
        ModuleManager.changeMainMenuByChild(3, Menu.QuotePage.WATCH_LIST.getPosition());
        ShadowLooper.idleMainLooper();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof QuotePageFragment) ((QuotePageFragment) f).changeMenu(Menu.QuotePage.WATCH_LIST.getPosition());
        }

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
        // The stand-in's 00700 trades at 318.6.
        assertTrue("nominal: " + nominal, nominal != null && nominal.startsWith("318.6"));
    }
}
