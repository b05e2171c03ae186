package com.talrotia.library.mq.quote.cnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.Welcome;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.ModuleManager;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.mq.basefragments.CommonActivity;
import com.talrotia.library.mq.bs.more.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import app.brilerel.QuotePageFragment;
import app.market2.MarketListsTest;
import stubs.server.StandInServer;
import watchlist.PortfolioManager;
import watchlist.WatchListDelayFragment;

/** The stock quote pager (CA 1) opened from a watchlist row: swiping between codes (job 15), share and capital flow (job 17). */
@RunWith(RobolectricTestRunner.class)
public class StockPagerTest {

    /** MainActivity, its HK watchlist 00700, 00005; a tap on the 00700 row opens the quote pager on both codes. */
    static ActivityController<CommonActivity> openPager() throws InterruptedException {
        StandInServer.start();
        Welcome.mainStarted = true;
        ActivityController<MainActivity> mainPage = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainPage.get();
        PortfolioManager.editWatchList(Arrays.asList("700", "5"), 0);
        ModuleManager.changeMainMenuByChild(3, Menu.QuotePage.WATCH_LIST.getPosition());   // the quote tab's watchlist
        MarketListsTest.await(() -> MarketListsTest.find(main, QuotePageFragment.class) != null);
        MarketListsTest.find(main, QuotePageFragment.class).changeMenu(Menu.QuotePage.WATCH_LIST.getPosition());
        View[] row = new View[1];
        MarketListsTest.await(() -> (row[0] = row(main, "700")) != null);
        row[0].performClick();
        Intent open = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(1, open.getIntExtra("activity_type", -1));
        mainPage.pause();
        return Robolectric.buildActivity(CommonActivity.class, open).setup();
    }

    /** The watchlist row of code, as its list draws it. */
    private static View row(MainActivity main, String code) {
        WatchListDelayFragment list = MarketListsTest.find(main, WatchListDelayFragment.class);
        ListView rows = list == null || list.getView() == null ? null : list.getView().findViewById(R.id.pinnedHeaderListView1);
        for (int i = 0; rows != null && rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            TransTextView shown = row.findViewById(R.id.code);
            if (shown != null && String.valueOf(shown.getText()).replaceFirst("^0+", "").equals(code)) return row.findViewById(R.id.item);
        }
        return null;
    }

    /** The page the pager shows at position i, once it shows a price. */
    static AlertQuoteFragment page(FragmentActivity pager, int i) throws InterruptedException {
        StockQuoteFragment host = MarketListsTest.find(pager, StockQuoteFragment.class);
        AlertQuoteFragment page = (AlertQuoteFragment) ((ViewPager) host.getView().findViewById(R.id.view_pager)).getAdapter()
                .instantiateItem((ViewGroup) host.getView().findViewById(R.id.view_pager), i);
        MarketListsTest.await(() -> page.getView() != null && page.getView().findViewById(R.id.nominal) != null
                && ((TransTextView) page.getView().findViewById(R.id.nominal)).getText().length() > 0);
        return page;
    }

    static String nominal(AlertQuoteFragment page) {
        return String.valueOf(((TransTextView) page.getView().findViewById(R.id.nominal)).getText());
    }

    /** Job 15: swiping the pager from 00700 to the next code shows that code's own quote. */
    @Test
    public void swipingShowsTheNextCodesOwnQuote() throws Exception {
        FragmentActivity pager = openPager().get();
        AlertQuoteFragment first = page(pager, 0);
        // The stand-in's 00700 trades at 318.6, its 00005 at 62.8.
        assertTrue("00700: " + nominal(first), nominal(first).startsWith("318.6"));
        ViewPager viewPager = pager.findViewById(R.id.view_pager);
        viewPager.setCurrentItem(1, true);
        AlertQuoteFragment next = page(pager, 1);
        assertEquals("5", next.code);
        assertTrue("00005: " + nominal(next), nominal(next).startsWith("62.8"));
    }

    /** Job 17: share on the stock page shares a screenshot of it through the chooser. */
    @Test
    public void shareSendsAScreenshotOfThePage() throws Exception {
        FragmentActivity pager = openPager().get();
        AlertQuoteFragment page = page(pager, 0);
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*");
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "mail.example";
        mail.activityInfo.name = "mail.example.Send";
        Shadows.shadowOf(pager.getPackageManager()).addResolveInfoForIntent(send, mail);   // an app that takes images

        ((ViewGroup) page.getView().findViewById(R.id.bottom_menu)).findViewWithTag(2).performClick();
        Intent chooser = Shadows.shadowOf(AppUtils.mainActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri shot = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shot.getScheme());
        assertTrue(shot.getPath(), shot.getPath().endsWith("/screen.png"));
    }

    /** Job 17: capital flow (CA 38) from the stock page of 00700 shows the capital flow of 00700. */
    @Test
    public void capitalFlowOpensOnTheCodeOfThePage() throws Exception {
        FragmentActivity pager = openPager().get();
        AlertQuoteFragment page = page(pager, 0);
        page.getView().findViewById(R.id.name).performClick();                        // the top grid under the name
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewWithTag(8).performClick();
        Intent open = Shadows.shadowOf(AppUtils.mainActivity).getNextStartedActivity();
        assertEquals(38, open.getIntExtra("activity_type", -1));
        FragmentActivity flow = Robolectric.buildActivity(CommonActivity.class, open).setup().get();
        TradeTransPieFragment pie = MarketListsTest.find(flow, TradeTransPieFragment.class);
        TransTextView today = pie.getView().findViewById(R.id.pie1).findViewById(R.id.net_flow);
        MarketListsTest.await(() -> today.getText().length() > 0);
        // The stand-in's 00700 turned over 318.6 x 15.8M; today 80% of that, 53.12% of it bought (its change
        // +2.12%, plus 1): a net inflow of 251,291,290.
        assertEquals(StringUtil.format2KBMIncludeLan(251_291_290d, 2, true), today.getText());
    }
}
