package watchlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.Welcome;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.ModuleManager;
import com.talrotia.library.components.DragListView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.mq.basefragments.CommonActivity;
import com.talrotia.library.mq.bs.more.Menu;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import app.brilerel.QuotePageFragment;
import app.market2.MarketListsTest;
import app.model.QuoteData;
import stubs.server.StandInServer;

/** Jobs 32/33: the quote tab's HK watchlist with the quotes of its codes (delayed quotes by request), and its editor. */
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

    /** The quote tab, then its watchlist sub-tab, as the tab bar and the quote page's tabs open them. */
    static void openWatchlist(MainActivity main) {
        ModuleManager.changeMainMenuByChild(3, Menu.QuotePage.WATCH_LIST.getPosition());
        ShadowLooper.idleMainLooper();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof QuotePageFragment) ((QuotePageFragment) f).changeMenu(Menu.QuotePage.WATCH_LIST.getPosition());
        }
    }

    /** The main screen with the stand-in up and its watchlist (code type 0 HK, 3 US) holding these codes, on screen. */
    private static MainActivity mainWithWatchlist(int codeType, String... codes) {
        StandInServer.start();
        Welcome.mainStarted = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PortfolioManager.editWatchList(Arrays.asList(codes), codeType);
        openWatchlist(main);
        return main;
    }

    @Test
    public void hkWatchlistShowsTheQuotesOfItsCodes() throws Exception {
        MainActivity main = mainWithWatchlist(0, "700", "5");

        String nominal = null;
        long end = System.currentTimeMillis() + 30_000;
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
        // Its turnover, 318.6 x 15.8 million = 5.03 billion, reads in 億 (10^8), the unit the amount is divided by.
        assertEquals("50.34億", ((QuoteData) find(main.getSupportFragmentManager()).resultMap.get("700")).getTurnover());
    }

    /** A row's yield (55) reads with its percent sign: the stand-in's 00700 at 318.6 yields 300 / 318.6 = 0.94. */
    @Test
    public void hkWatchlistRowShowsItsYieldInPercent() throws Exception {
        MainActivity main = mainWithWatchlist(0, "700");
        String[] yield = new String[1];
        MarketListsTest.await(() -> {
            WatchListDelayFragment page = find(main.getSupportFragmentManager());
            QuoteData row = page == null ? null : (QuoteData) page.resultMap.get("700");
            return row != null && (yield[0] = row.getYield()) != null && !yield[0].isEmpty();
        });
        assertEquals("0.94%", yield[0]);
    }

    /** Job 32: with HK streaming (7093, bought for this test only) a row is subscribed with its 1-month high and low (9, 10), which the extra values show. */
    @Test
    public void streamedRowsShowTheirMonthHighAndLow() throws Exception {
        app.trade.TradeScreensTest.repliesOnMainThread();
        StandInServer server = StandInServer.start();
        String[] bought = MarketListsTest.logInStreaming(server);
        try {
            MainActivity main = mainWithWatchlist(0, "700");
            QuoteData[] row = new QuoteData[1];
            MarketListsTest.await(() -> MarketListsTest.find(main, WatchListStreamFragment.class) != null
                    && (row[0] = (QuoteData) MarketListsTest.find(main, WatchListStreamFragment.class).resultMap.get("700")) != null && row[0].getMthLow() != null && row[0].getMthLow().length() > 0);
            assertTrue("1M H/L: " + row[0].getMthHigh() + " " + row[0].getMthLow(), row[0].getMthHigh().length() > 0 && row[0].getMthLow().length() > 0);
        } finally {
            stubs.server.UnifiedLoginEndpoints.PACKAGES.put(server.data.accountId, bought);
            com.talrotia.library.android.util.ConfigurationUtils.initConfig();           // quote types as after a logout
        }
    }

    /** Job 33: the edit button opens the editor (CH 27); a stock dragged to the end and one deleted are saved, and the watchlist then shows that list. */
    @Test
    public void editorSavesDraggedOrderAndDeletion() throws Exception {
        StandInServer.start();
        Welcome.mainStarted = true;
        ActivityController<MainActivity> mainPage = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainPage.get();
        PortfolioManager.editWatchList(Arrays.asList("700", "5", "941"), 0);
        openWatchlist(main);
        MarketListsTest.await(() -> find(main.getSupportFragmentManager()) != null);
        WatchListDelayFragment page = find(main.getSupportFragmentManager());
        WatchlistFragment.editButton.performClick();
        Intent open = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(27, open.getIntExtra("activity_type", -1));
        mainPage.pause();
        ActivityController<CommonActivity> edit = Robolectric.buildActivity(CommonActivity.class, open).setup();
        DragListView list = edit.get().findViewById(R.id.draglist);
        MarketListsTest.await(() -> list.getChildCount() == 3);

        int y = list.getChildAt(2).getTop() + 1;   // drag 00700 from the top onto the last row
        list.startDrag(0, list.getChildAt(0).getTop() + 1);
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, y, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, y, 0));
        ShadowLooper.idleMainLooper();
        list.getChildAt(0).findViewById(R.id.check_del).performClick();   // 00005, now first: delete it
        list.getChildAt(0).findViewById(R.id.click_remove).performClick();
        edit.pause().stop().destroy();
        mainPage.resume();

        assertEquals(Arrays.asList("941", "700"), PortfolioManager.getHKWatchListCode());
        MarketListsTest.await(() -> page.codes.equals(Arrays.asList("941", "700")));
        assertEquals(Arrays.asList("941", "700"), page.codes);
    }

    /** Job 33: in the editor (CH 27) each row shows the stock's name and code within its 50dp height, and a finger on the drag handle moves the row. */
    @Test
    public void editorRowShowsNameAndCodeAndDragsByFinger() throws Exception {
        MainActivity main = mainWithWatchlist(0, "700", "5");
        MarketListsTest.await(() -> find(main.getSupportFragmentManager()) != null);
        WatchlistFragment.editButton.performClick();
        CommonActivity edit = Robolectric.buildActivity(CommonActivity.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        DragListView list = edit.findViewById(R.id.draglist);
        MarketListsTest.await(() -> list.getChildCount() == 2 && ((TextView) list.getChildAt(0).findViewById(R.id.drag_list_item_text)).length() > 0);

        View row = list.getChildAt(0);
        for (int id : new int[] {R.id.drag_list_item_text, R.id.drag_list_item_text1, R.id.drag_handle}) {
            Rect r = new Rect();
            View v = row.findViewById(id);
            v.getDrawingRect(r);
            ((ViewGroup) row).offsetDescendantRectToMyCoords(v, r);
            assertTrue(row.getResources().getResourceEntryName(id) + " at " + r, !r.isEmpty() && r.top >= 0 && r.bottom <= row.getHeight());
        }
        assertEquals("00700", ((TransTextView) row.findViewById(R.id.drag_list_item_text1)).getText());

        int[] handle = new int[2], to = new int[2];
        row.findViewById(R.id.drag_handle).getLocationInWindow(handle);
        list.getChildAt(1).getLocationInWindow(to);
        float x = handle[0] + 5, y = handle[1] + 5, y2 = to[1] + row.getHeight() - 2;
        View window = edit.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) window.dispatchTouchEvent(MotionEvent.obtain(0, 20 * i, MotionEvent.ACTION_MOVE, x, y + (y2 - y) * i / 5, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 120, MotionEvent.ACTION_UP, x, y2, 0));
        ShadowLooper.idleMainLooper();
        assertEquals("00005", ((TransTextView) list.getChildAt(0).findViewById(R.id.drag_list_item_text1)).getText());
    }

    /** Job 32: a tap on the Nominal heading sorts the user's rows only, highest price first; Remove then takes one off. */
    @Test
    public void nominalSortOrdersOnlyTheUsersRows() throws Exception {
        MainActivity main = mainWithWatchlist(0, "700", "5", "941");
        MarketListsTest.await(() -> find(main.getSupportFragmentManager()) != null);
        WatchListDelayFragment page = find(main.getSupportFragmentManager());
        page.getView().findViewById(R.id.nominal).performClick();
        MarketListsTest.await(() -> page.codes.equals(Arrays.asList("700", "941", "5")));
        assertEquals(Arrays.asList("700", "941", "5"), page.codes);
        page.delete("5");
        assertEquals(Arrays.asList("700", "941"), page.codes);
    }

    /** The watchlist's US tab (delayed US quotes by request) shows its stocks with their quotes and the trading status. */
    @Test
    public void usWatchlistTabShowsTheQuotesOfItsCodes() throws Exception {
        MainActivity main = mainWithWatchlist(3, "US.AAPL", "US.MSFT");
        MarketListsTest.await(() -> MarketListsTest.find(main, WatchlistFragment.class) != null);
        ((ViewGroup) MarketListsTest.find(main, WatchlistFragment.class).tabStrip.getChildAt(0)).getChildAt(1).performClick();
        MarketListsTest.await(() -> MarketListsTest.find(main, USWatchListFragment.class) != null);
        USWatchListFragment us = MarketListsTest.find(main, USWatchListFragment.class);
        MarketListsTest.await(() -> us.resultMap.get("US.MSFT") != null && ((QuoteData) us.resultMap.get("US.MSFT")).getNominal().length() > 0);
        assertEquals(Arrays.asList("US.AAPL", "US.MSFT"), us.codes);
        assertEquals("227.480", ((QuoteData) us.resultMap.get("US.AAPL")).getNominal());
        // The trading status and its time head the first section.
        assertEquals(app.market2.UsQuoteUtils.getUsStatus(app.market2.UsQuoteUtils.usTradeStatus) + " " + app.market2.UsQuoteUtils.updateTime, us.times[0]);
        ((ViewGroup) MarketListsTest.find(main, WatchlistFragment.class).tabStrip.getChildAt(0)).getChildAt(0).performClick();   // back to HK: the tab is remembered
    }

    /** Job 32: a list-mode row has no holding (P/L) line; a tap on it (the row itself) opens that stock's quote page (CA 1). */
    @Test
    public void tapOnARowOpensItsQuote() throws Exception {
        MainActivity main = mainWithWatchlist(0, "700", "5");
        MarketListsTest.await(() -> find(main.getSupportFragmentManager()) != null);
        ListView list = find(main.getSupportFragmentManager()).getView().findViewById(R.id.pinnedHeaderListView1);
        MarketListsTest.await(() -> list.getChildCount() > 2
                && "00005".equals(((TransTextView) list.getChildAt(2).findViewById(R.id.code)).getText()));
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.expand_view1).getVisibility());   // no empty P/L line in list mode
        list.getChildAt(2).performClick();   // header, 00700, 00005
        assertEquals(1, Shadows.shadowOf(main).getNextStartedActivity().getIntExtra("activity_type", -1));
        assertEquals("5", QuoteHelper.quoteCodes.get(QuoteHelper.quoteIndex));
    }
}
