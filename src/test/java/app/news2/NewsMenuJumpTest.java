package app.news2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.Welcome;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.ModuleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import app.market2.MarketListsTest;
import stubs.server.StandInServer;

/** The full menu's news entries (MoreNavigator.jumpToInfoPage) on the News tab's module, kept in ModuleManager.basesLists. */
@RunWith(RobolectricTestRunner.class)
public class NewsMenuJumpTest {

    /** Broker Reports from the full menu (here the Me tab's) lands on the broker reports, also after the News tab was opened. */
    @Test
    public void fullMenuOpensBrokerReportsAfterTheNewsTab() throws Exception {
        StandInServer.start();
        Welcome.mainStarted = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ModuleManager.changeMainMenu(4);                                               // the News tab, on Latest News
        MarketListsTest.await(() -> MarketListsTest.find(main, NewsListFragment.class) != null);
        ModuleManager.changeMainMenu(1000);                                            // the Me tab
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.menu_icon).performClick();                              // its full menu
        GridView info = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.info_gridview);
        info.performItemClick(null, 1, 1);                                             // Broker Reports
        ListView[] rows = new ListView[1];
        MarketListsTest.await(() -> (rows[0] = main.findViewById(R.id.a_share_list)) != null && rows[0].getAdapter().getCount() > 0);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpage)).getCurrentItem());
        assertTrue("no broker-report rows shown", rows[0] != null && rows[0].getAdapter().getCount() > 0);
    }
}
