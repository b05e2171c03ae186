package app.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.test.core.app.ApplicationProvider;

import com.talrotia.android.iq.trade.AccountBarView;
import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.mq.basefragments.CommonActivity;
import com.talrotia.library.mq.basefragments.ContentHostFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;

import stubs.server.StandInServer;

/**
 * Jobs 43-48: each trade page opens the way the app opens it (CommonActivity with a page id, ContentHostFragment
 * picking the child), logged in to the stand-in's account.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeScreensTest {

    @Before
    public void setUp() {
        StandInServer server = StandInServer.start();
        Context app = ApplicationProvider.getApplicationContext();
        AppUtils.context = app;
        AppUtils.resources = app.getResources();
        AppUtils.isDynamicSession = true;
        TradeLoginManager.loginParams = new HashMap<>();
        TradeLoginManager.loginParams.put("sessionId", "S-none");
        TradeLoginManager.loginParams.put("accountId", server.data.accountId);
        TradeLoginManager.loginParams.put("tradeDate", "20260301");
        TradeLoginManager.loginParams.put("goodTillDates", "20260302,20260303");
        TradeLoginManager.loginParams.put("accountList", "[\"" + server.data.accountId + "-01\"]");
        TradeLoginManager.loginParams.put("accountTypeList", "[\"C\"]");
        AppUiHelper.lastNotificationBundle = new Bundle();
    }

    /** Opens CommonActivity on a page id and returns the page ContentHostFragment put in it. */
    private RefreshContentLibFragment open(int pageId) {
        AppUiHelper.pendingTitle = "Trade";
        Intent intent = new Intent(AppUtils.context, CommonActivity.class).putExtra("activity_type", pageId);
        ActivityController<CommonActivity> controller = Robolectric.buildActivity(CommonActivity.class, intent);
        AppUtils.mainActivity = controller.get();
        controller.setup();
        ShadowLooper.idleMainLooper();
        ContentHostFragment host = (ContentHostFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.news_content);
        assertNotNull(host);
        return host.childFM;
    }

    @Test
    public void placeOrderHostsTheHkAndUsTickets() {
        TradeOrderFragment page = (TradeOrderFragment) open(2011);
        assertNotNull(page.firstPage);
        assertNotNull(page.secondPage);
        assertNotNull(page.firstPage.getView().findViewById(R.id.trade_order_ticket_view));
    }

    @Test
    public void aShareTicketOpens() {
        AShareOrderTicket page = (AShareOrderTicket) open(2004);
        assertNotNull(page.getView().findViewById(R.id.EditTextPrice));
    }

    @Test
    public void bidAskTicketOpens() {
        BidAskTicketFragment page = (BidAskTicketFragment) open(2006);
        assertNotNull(page.getView().findViewById(R.id.et_code));
    }

    @Test
    public void orderStatusPageSwitchesToHistory() {
        TradeStatusFragment page = (TradeStatusFragment) open(2013);
        page.getView().findViewById(R.id.trade_history_ll).performClick();
        androidx.viewpager.widget.ViewPager pager = page.getView().findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
    }

    /** The date list is the seven days before the trade date, newest first, across a month end. */
    @Test
    public void tradeHistoryOffersTheDaysBeforeTheTradeDate() {
        TradeHistoryFragment page = (TradeHistoryFragment) open(2007);
        AccountBarView bar = page.getView().findViewById(R.id.account_bar_view);
        assertEquals("2026-02-28", bar.getSpinnerDataString());
    }

    /** The grey-market page lists the stand-in's pre-IPO book and streams the first stock from the port-8000 feed. */
    @Test
    public void preIpoTicketStreamsTheGreyMarketQuote() throws Exception {
        PreIpoOrderFragment page = (PreIpoOrderFragment) open(2005);
        TransTextView nominal = page.getView().findViewById(R.id.nominal);
        for (int i = 0; i < 100 && !"5.020".equals(nominal.getText()); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("5.020", nominal.getText());
    }
}
