package watchlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.Welcome;
import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.PortfolioKeypadDialog;
import com.talrotia.library.mq.basefragments.CommonActivity;
import com.talrotia.library.mq.quote.cnapp.AlertQuoteFragment;
import com.talrotia.library.mq.quote.cnapp.QuoteMainFragment;
import com.talrotia.library.mq.watchlist.WatchlistMainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import app.market2.MarketListsTest;
import field.FieldMapper;
import app.model.QuoteData;
import app.trade.TradeScreensTest;
import stubs.server.UnifiedLoginEndpoints;
import stubs.server.StandInServer;

/**
 * Job 34: the personal portfolio tracker keeps holdings (shares, average cost, fee, date) at the portfolio servlet.
 * (The trade login's gateway bodies go out plain, as in TradeScreensTest; one sandbox for the class, so the stand-in
 * that listens is the one the test tells which packages the account bought.)
 */
@RunWith(RobolectricTestRunner.class)
public class PortfolioManagerTest {

    private static final int[] DIGITS = {R.id.keyboard_btn0, R.id.keyboard_btn1, R.id.keyboard_btn2, R.id.keyboard_btn3,
            R.id.keyboard_btn4, R.id.keyboard_btn5, R.id.keyboard_btn6, R.id.keyboard_btn7, R.id.keyboard_btn8, R.id.keyboard_btn9};

    /** Types a number on the dialog's own keypad, then presses its "Next" key. */
    private static void key(Dialog keypad, String number) {
        for (char c : number.toCharArray()) keypad.findViewById(DIGITS[c - '0']).performClick();
        keypad.findViewById(R.id.keyboard_btn_search).performClick();
    }

    private static void awaitLong(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 6 && !done.getAsBoolean(); i++) MarketListsTest.await(done);
    }

    /** From the start, the trade login and then the streaming quote login (the package bought by the caller). */
    private static ActivityController<MainActivity> startLoggedInStreaming(StandInServer server) throws Exception {
        Welcome.mainStarted = true;
        new FieldMapper(RuntimeEnvironment.getApplication());   // the code tables' formatters, as AppInitializer registers them
        ActivityController<MainActivity> mainPage = Robolectric.buildActivity(MainActivity.class).setup();
        TradeLoginManager.loginParams = new HashMap<>();
        TradeLoginManager.loginParams.put("accountId", server.data.accountId);
        TradeLoginManager.loginParams.put("accountList", "[\"" + server.data.accountId + "-01\"]");
        TradeLoginManager.loginParams.put("accountTypeList", "[\"C\"]");
        TradeScreensTest.login(server);
        TradeLoginManager.loginQuoteServer(TradeLoginManager.loginParams);   // the app's next step after the trade login
        // the streaming login loads the code tables again before it finishes (Bmp108Manager.initSs108DataInThread)
        awaitLong(() -> ConfigurationUtils.isHkQuoteTypeSs() && AppUtils.checkCodevalid("700") == 0);
        assertTrue(ConfigurationUtils.isHkQuoteTypeSs());
        return mainPage;
    }

    /**
     * From the start, logged in with the HK streaming package (bought for this test only): the first portfolio tab's
     * add button, the keypad (code, shares, average cost, fee; today's date) and save; the tab then shows the P/L of
     * the holding at the stand-in's streamed price (00700 at 318.6: 1000 x (318.6 - 300) - 50 = 18,550, 6.18% of the cost).
     * Entering the same code again asks whether to add to the holding or replace it.
     */
    @Test
    public void holdingEnteredByHandShowsItsProfitAndLoss() throws Exception {
        TradeScreensTest.repliesOnMainThread();
        StandInServer server = StandInServer.start();
        String[] bought = UnifiedLoginEndpoints.PACKAGES.put(server.data.accountId, new String[] {"7092", "7093", "11091"});
        try {
            ActivityController<MainActivity> mainPage = startLoggedInStreaming(server);
            MainActivity main = mainPage.get();

            WatchlistFragmentTest.openWatchlist(main);
            awaitLong(() -> MarketListsTest.find(main, WatchlistMainFragment.class) != null
                    && MarketListsTest.find(main, WatchlistMainFragment.class).tabStrip != null);
            WatchlistMainFragment lists = MarketListsTest.find(main, WatchlistMainFragment.class);
            ((ViewGroup) lists.tabStrip.getChildAt(0)).getChildAt(1).performClick();   // tab "Portfolio 1"
            PortfolioFragment first = (PortfolioFragment) lists.fragments.get(1);
            awaitLong(() -> first.getView() != null && first.getView().findViewById(R.id.add_ly) != null);
            first.getView().findViewById(R.id.add_ly).performClick();
            Intent open = Shadows.shadowOf(main).getNextStartedActivity();
            assertEquals(27, open.getIntExtra("activity_type", -1));
            mainPage.pause();
            ActivityController<CommonActivity> edit = Robolectric.buildActivity(CommonActivity.class, open).setup();
            edit.get().findViewById(R.id.bottom_ll).performClick();
            Dialog keypad = ShadowDialog.getLatestDialog();
            ((EditText) keypad.findViewById(R.id.code_edittext)).setText("700");
            keypad.findViewById(R.id.keyboard_btn_search).performClick();
            key(keypad, "1000");
            key(keypad, "300");
            key(keypad, "50");
            keypad.findViewById(R.id.save).performClick();
            awaitLong(() -> !keypad.isShowing() && PortfolioManager.getPorCodes(1).contains("700"));

            // the same code again: the tracker asks whether to add to the holding or replace it; cancel keeps it
            edit.get().findViewById(R.id.bottom_ll).performClick();
            Dialog again = ShadowDialog.getLatestDialog();
            ((EditText) again.findViewById(R.id.code_edittext)).setText("700");
            again.findViewById(R.id.keyboard_btn_search).performClick();
            key(again, "500");
            key(again, "310");
            key(again, "0");
            again.findViewById(R.id.save).performClick();
            awaitLong(() -> ShadowDialog.getLatestDialog() instanceof PortfolioDialog);
            PortfolioDialog held = (PortfolioDialog) ShadowDialog.getLatestDialog();
            assertEquals(AppUtils.getString(R.string.com_talrotia_portfolio) + " 1", ((TransTextView) held.findViewById(R.id.whichPor)).getText());
            assertEquals(AppUtils.getString(R.string.com_talrotia_portfolio_accumulate), ((TransTextView) held.findViewById(R.id.accumulate)).getText());
            held.findViewById(R.id.cancel).performClick();
            assertTrue(!held.isShowing());
            edit.pause().stop().destroy();
            mainPage.resume();

            TransTextView pl = first.getView().findViewById(R.id.portflio_total_pl);
            awaitLong(() -> pl.getText().length() > 0);
            assertEquals("+1.85萬(+6.18%)", pl.getText());   // the app's default language writes 10,000 as 萬
        } finally {
            UnifiedLoginEndpoints.PACKAGES.put(server.data.accountId, bought);
        }
    }

    private static int await(AtomicInteger result) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (result.get() == Integer.MIN_VALUE && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return result.get();
    }

    /** Job 17 with the HK streaming package: the stock page's More, Add asks watchlist or portfolio; portfolio opens the keypad. */
    @Test
    public void quotePageAddAsksWatchlistOrPortfolio() throws Exception {
        TradeScreensTest.repliesOnMainThread();
        StandInServer server = StandInServer.start();
        String[] bought = UnifiedLoginEndpoints.PACKAGES.put(server.data.accountId, new String[] {"7092", "7093", "11091"});
        try {
            startLoggedInStreaming(server).pause().stop();
            QuoteMainFragment.hkCode = "700";   // as a search pick sets it
            // a finished login restarts the main screen with the session on (LoginDialogHelper.restartMainActivity)
            MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("loginState", true)).setup().get();
            AlertQuoteFragment[] page = new AlertQuoteFragment[1];
            awaitLong(() -> (page[0] = MarketListsTest.find(main, AlertQuoteFragment.class)) != null && page[0].getView() != null
                    && ((TransTextView) page[0].getView().findViewById(R.id.nominal)).getText().length() > 0);
            PortfolioManager.getHKWatchListCode().remove("700");
            ViewGroup bar = page[0].getView().findViewById(R.id.bottom_menu);
            bar.findViewWithTag(22).performClick();                                    // more
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewWithTag(3).performClick();   // add
            View ask = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            assertEquals(AppUtils.getString(R.string.com_talrotia_add_to), ((TransTextView) ask.findViewById(R.id.text)).getText());
            assertEquals(AppUtils.getString(R.string.com_talrotia_portfolio), ((TransTextView) ask.findViewById(R.id.btn2)).getText());
            ask.findViewById(R.id.btn2).performClick();
            assertTrue(ShadowDialog.getLatestDialog() instanceof PortfolioKeypadDialog && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            AppUtils.isDynamicSession = false;
            UnifiedLoginEndpoints.PACKAGES.put(server.data.accountId, bought);
        }
    }

    @Test
    public void addedHoldingComesBackWhenThePortfolioIsSynced() throws Exception {
        StandInServer.start();
        AtomicInteger added = new AtomicInteger(Integer.MIN_VALUE);
        PortfolioManager.add2Porfolio(2, "941", "500", "70.5", "30", "20261201", added::set);
        assertEquals(0, await(added));

        AtomicInteger synced = new AtomicInteger(Integer.MIN_VALUE);
        PortfolioManager.getSyncPorfolio(2, synced::set);
        assertEquals(0, await(synced));
        assertTrue(PortfolioManager.getPorCodes(2).contains("941"));
        QuoteData holding = (QuoteData) PortfolioManager.getPorMap(2).get("941");
        assertEquals("500", holding.getShrHld());
        assertEquals("70.5", holding.getPriceAvg());
        assertEquals("20261201", holding.getDate());
    }

    @Test
    public void aCodeAlreadyHeldOrANegativeShareCountIsRefused() throws Exception {
        StandInServer.start();
        AtomicInteger first = new AtomicInteger(Integer.MIN_VALUE);
        PortfolioManager.add2Porfolio(4, "5", "400", "62", "0", "20261201", first::set);
        assertEquals(0, await(first));

        AtomicInteger again = new AtomicInteger(Integer.MIN_VALUE);
        PortfolioManager.add2Porfolio(4, "5", "100", "60", "0", "20261202", again::set);
        assertEquals(-1, await(again));

        AtomicInteger negative = new AtomicInteger(Integer.MIN_VALUE);
        PortfolioManager.add2Porfolio(4, "700", "-100", "300", "0", "20261202", negative::set);
        assertEquals(-1, await(negative));
    }
}
