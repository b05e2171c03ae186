package com.talrotia.library.android.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.Welcome;
import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.brilerel.QuotePageFragment;
import app.marketdata.MarketDataStore;
import app.market.data.StockStruct;
import app.market2.MarketListsTest;
import stubs.server.StandInServer;

/** Job 14: the quote page's search icon opens the search; a typed code lists the matching stock, and picking it returns its code. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void typedCodeListsTheStockAndPickingItReturnsTheCode() throws Exception {
        Intent open = tapSearch();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();

        ((EditText) search.findViewById(R.id.search_bar_edit_text)).setText("700");
        ListView results = search.findViewById(R.id.popup_search_result_stock_listview);
        MarketListsTest.await(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0);
        StockStruct first = (StockStruct) results.getAdapter().getItem(0);
        assertTrue(first.getCode(), first.getCode().endsWith("700"));
        results.performItemClick(null, 0, 0);

        ShadowActivity shadow = Shadows.shadowOf(search);
        assertEquals(10000, shadow.getResultCode());
        assertEquals(first.getCode(), shadow.getResultIntent().getStringExtra("code"));
        assertTrue(search.isFinishing());
    }

    /** Job 14: once the start has loaded the code tables, a Shenzhen code typed on the keypad is taken, as SZ.000001. */
    @Test
    public void typedShenzhenCodeIsTaken() throws Exception {
        StandInServer.start();
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();   // the start, which loads the code tables
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Shadows.shadowOf(welcome).getNextStartedActivity()).setup().get();
        MarketListsTest.await(() -> MarketDataStore.getSZShareCodeList().size() > 0);
        // job 32: the HK code table the start loaded also holds the ETF 02800 and the REIT 00823 (HK, 0), which the
        // watchlist and the search take
        assertEquals("0 0", AppUtils.checkCodevalid("2800") + " " + AppUtils.checkCodevalid("823"));
        MarketListsTest.find(main, QuotePageFragment.class).getView().findViewById(R.id.search).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        for (int key : new int[]{R.id.keyboard_btn0, R.id.keyboard_btn0, R.id.keyboard_btn0, R.id.keyboard_btn0, R.id.keyboard_btn0,
                R.id.keyboard_btn1, R.id.keyboard_btn_search}) search.findViewById(key).performClick();
        assertEquals("SZ.000001", Shadows.shadowOf(search).getResultIntent().getStringExtra("code"));
    }

    /** Job 14: while the device binding check is pending (the HK results only), swiping the hot codes to the US page keeps the search open. */
    @Test
    public void hotCodesSwipeToUsWhileTheBindCheckIsPending() throws Exception {
        Intent open = tapSearch();
        TradeLoginManager.bindCheckPending = true;
        try {
            SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
            ViewPager hot = search.findViewById(R.id.hot_search_viewpager);
            hot.setCurrentItem(1);
            assertEquals(1, hot.getCurrentItem());
        } finally {
            TradeLoginManager.bindCheckPending = false;
        }
    }

    /** Starts the main screen on the stand-in and taps the quote page's search icon; returns the intent that opens the search. */
    private static Intent tapSearch() {
        StandInServer.start();
        Welcome.mainStarted = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MarketListsTest.find(main, QuotePageFragment.class).getView().findViewById(R.id.search).performClick();
        return Shadows.shadowOf(main).getNextStartedActivity();
    }
}
