package app.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.android.volley.VolleyError;
import com.talrotia.android.iq.trade.AccountBarView;
import com.talrotia.android.iq.trade.OrderStatusFragment;
import com.talrotia.android.iq.trade.api.response.GatewayResponse;
import com.talrotia.android.iq.trade.api.response.NewOrderResponse;
import com.talrotia.android.iq.trade.api.response.UserLoginResponse;
import com.talrotia.android.iq.trade.api.response.UserSecondLoginResponse;
import com.talrotia.android.iq.trade.api.response.VersionAdaptResponse;
import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.mq.basefragments.CommonActivity;
import com.talrotia.library.mq.basefragments.ContentHostFragment;
import com.talrotia.library.mq.bs.codelist.BSStockListUtil;
import com.talrotia.library.mq.quote.cnapp.AlertQuoteFragment;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.mq.setting.SettingHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import app.market2.MarketListsTest;
import app.order.request.OtpVerifyRequest;
import app.order.request.PlaceOrderRequest;
import app.order.request.UserLoginParams;
import app.order.request.VersionAdaptParams;
import app.trade.request.GatewayRequest;
import app.trade.request.LoginRequest;
import app.trade.request.NewOrderRequest;
import app.trade.request.SecondLoginRequest;
import app.trade.request.VersionAdaptRequest;
import stubs.server.TradeGatewayEndpoints;
import stubs.server.StandInData;
import stubs.server.StandInServer;

import static app.market2.MarketListsTest.await;

/**
 * Jobs 43-48: each trade page opens the way the app opens it (CommonActivity with a page id, ContentHostFragment
 * picking the child, arguments in AppUiHelper.lastNotificationBundle), logged in to the stand-in's gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeScreensTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        repliesOnMainThread();
        server = StandInServer.start();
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

    /**
     * On a device Retrofit hands the gateway's replies to the main thread (its Android platform, chosen by the VM
     * name); the same here, so the reply dialogs are built on the main thread as there.
     */
    public static void repliesOnMainThread() throws ClassNotFoundException {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        Class.forName("retrofit2.Platform");
        System.setProperty("java.vm.name", vm);
    }

    /** Sends one gateway request through the app's request class and waits for its reply. */
    private static <T extends GatewayResponse> T reply(Consumer<GatewayRequest.GatewayCallback<T>> send) throws Exception {
        AtomicReference<T> got = new AtomicReference<>();
        send.accept(new GatewayRequest.GatewayCallback<T>() {
            public void onSuccess(T r) { got.set(r); }
            public void onError(T r, String m) { got.set(r); }
            public void onBadServerResponse() { }
            public void onErrorResponse(VolleyError e) { }
        });
        await(() -> got.get() != null);
        return got.get();
    }

    /** Logs in to the stand-in's gateway (password, then the one-time password it sent) and keeps the session. */
    public static void login(StandInServer server) throws Exception {
        String id = server.data.accountId;
        VersionAdaptResponse token = reply(cb -> VersionAdaptRequest.getInstance().request(cb, new VersionAdaptParams(id)));
        UserLoginResponse first = reply(cb -> LoginRequest.getInstance().request(cb, new UserLoginParams(token.getLoginSessionToken(),
                server.data.accountPassword, "B", "h8", "h8", "ANP", "N", "Y", "N")));
        String sid = first.getSessionId();
        TradeScreensTest.<UserSecondLoginResponse>reply(cb -> SecondLoginRequest.getInstance().request(cb, new OtpVerifyRequest(sid, first.getOtpPrefix() + "-" + TradeGatewayEndpoints.lastOtp(sid), id)));
        TradeLoginManager.loginParams.put("sessionId", sid);
    }

    /** The text of view id in each row of a list, as the user reads it. */
    private static List<String> column(ListView list, int id) {
        List<String> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            View v = a.getView(i, null, list).findViewById(id);
            if (v != null) out.add(v instanceof TransTextView ? ((TransTextView) v).getText() : ((TextView) v).getText().toString());
        }
        return out;
    }

    /** Opens CommonActivity on a page id and returns the page ContentHostFragment put in it. */
    /** The HK ticket as a quote's buy opens it for code. */
    private PlaceOrderFragment hkBuyTicket(String code) {
        Bundle order = new Bundle();
        order.putString("STOCK_CODE", code);
        order.putString("BID_ASK", "B");
        order.putInt("SRC", 2001);
        AppUiHelper.lastNotificationBundle = order;
        return ((TradeOrderFragment) open(2011)).firstPage;
    }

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

    /**
     * Job 43: a buy below the market typed on the HK ticket (opened as the quote page's buy button opens it) goes to
     * the gateway, the confirmation shows its reference, and today's orders list it as queued.
     */
    @Test
    public void placedOrderIsConfirmedAndShowsInOrderStatus() throws Exception {
        login(server);
        Bundle order = new Bundle();
        order.putString("STOCK_CODE", "00700");
        order.putString("BID_ASK", "B");
        order.putDouble("PRICE", 300);
        order.putInt("QTY", 200);
        order.putInt("SRC", 2001);
        AppUiHelper.lastNotificationBundle = order;
        TradeOrderFragment page = (TradeOrderFragment) open(2011);
        assertNotNull(page.secondPage);
        PlaceOrderFragment ticket = page.firstPage;
        await(() -> ticket.stockInfo.getLotSize() > 0);
        int before = server.data.orders.size();
        ticket.getView().findViewById(R.id.confirm_button_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        await(() -> server.data.orders.size() > before);
        String ref = server.data.orders.get(before).get("refNumber");
        await(() -> dialogText().contains(ref));
        assertTrue(dialogText().contains(ref));
        assertEquals("200", server.data.orders.get(before).get("orderQty"));

        ListView list = open(2012).getView().findViewById(R.id.listView);
        await(() -> column(list, R.id.order_refno).contains(ref));
        assertEquals(context().getString(R.string.order_status_REG), column(list, R.id.order_status).get(column(list, R.id.order_refno).indexOf(ref)));
    }

    /**
     * Job 43: a day/night switch (theme following the system) while the HK ticket's quantity is still empty saves the
     * ticket, and the ticket made again opens on the same stock.
     */
    @Test
    public void nightSwitchWithAnEmptyQuantityKeepsTheTicketsStock() throws Exception {
        PlaceOrderFragment ticket = hkBuyTicket("00005");
        SettingHelper.getSetupPref().edit().putBoolean("Follow System", true).apply();
        try {
            Configuration night = new Configuration(ticket.getResources().getConfiguration());
            night.uiMode = (night.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | Configuration.UI_MODE_NIGHT_YES;
            ticket.requireActivity().onConfigurationChanged(night);
        } finally {
            SettingHelper.getSetupPref().edit().putBoolean("Follow System", false).apply();
        }
        AppUiHelper.lastNotificationBundle = new Bundle();
        PlaceOrderFragment again = ((TradeOrderFragment) open(2011)).firstPage;
        assertEquals("00005", ((EditText) again.getView().findViewById(R.id.serch_code)).getText().toString());
    }

    /** Job 43: with only a decimal point typed as the HK ticket's price, the keyboard's price list still opens. */
    @Test
    public void priceListOpensOnABarePoint() throws Exception {
        PlaceOrderFragment ticket = hkBuyTicket("00005");
        await(() -> ticket.stockInfo.getLotSize() > 0);
        EditText price = ticket.getView().findViewById(R.id.trade_order_ticket_view).findViewById(R.id.input_et);
        price.requestFocus();
        price.setText(".");
        View keys = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        keys.findViewById(R.id.tableRowSpinner).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SpinnerDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /** Job 46: a queued order is cancelled from its row in today's orders, which then show it cancelled. */
    @Test
    public void cancelledOrderShowsCancelled() throws Exception {
        login(server);
        String sid = TradeLoginManager.loginParams.get("sessionId");
        String ref = TradeScreensTest.<NewOrderResponse>reply(cb -> NewOrderRequest.getInstance().request(cb, new PlaceOrderRequest(sid, server.data.accountId + "-01", "B",
                "00005", "L", "HKD", "60", "400", null, null, "HK", null, null, null, null, null, null, null))).getRefNum();
        ListView list = open(2012).getView().findViewById(R.id.listView);
        await(() -> column(list, R.id.order_refno).contains(ref));
        int row = column(list, R.id.order_refno).indexOf(ref);
        // the list's header rows come before the order rows
        list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list).findViewById(R.id.cancle_ll).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.confirm).performClick();
        await(() -> ShadowDialog.getLatestDialog() != ask && dialogText().contains(ref));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        await(() -> column(list, R.id.order_status).contains(context().getString(R.string.order_status_CAN)));
        assertEquals(context().getString(R.string.order_status_CAN), column(list, R.id.order_status).get(column(list, R.id.order_refno).indexOf(ref)));
    }

    /** Job 46: today's orders, opened while there are none, list an order placed since once the user pulls to refresh. */
    @Test
    public void pullToRefreshListsAnOrderPlacedSinceAnEmptyList() throws Exception {
        login(server);
        View page = open(2012).getView();
        ListView list = page.findViewById(R.id.listView);
        await(() -> page.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        String sid = TradeLoginManager.loginParams.get("sessionId");
        String ref = TradeScreensTest.<NewOrderResponse>reply(cb -> NewOrderRequest.getInstance().request(cb, new PlaceOrderRequest(sid, server.data.accountId + "-01", "B",
                "00005", "L", "HKD", "60", "400", null, null, "HK", null, null, null, null, null, null, null))).getRefNum();
        PullToRefreshLayout swipe = page.findViewById(R.id.refresh_layout);
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
        for (int y = 25; y <= 500; y += 25) swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 50, 500, 0));
        // Robolectric ends the spinner's animation without the view's onAnimationEnd, where a device calls onRefresh.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        animationEnd.invoke(swipe.getChildAt(1));
        await(() -> column(list, R.id.order_refno).contains(ref));
        assertTrue(column(list, R.id.order_refno).contains(ref));
    }

    /** In today's orders the first row's stock code sits under the Stock Code heading, on one line with its quantity. */
    @Test
    public void orderStatusValuesSitUnderTheirHeadings() throws Exception {
        login(server);
        String sid = TradeLoginManager.loginParams.get("sessionId");
        TradeScreensTest.<NewOrderResponse>reply(cb -> NewOrderRequest.getInstance().request(cb, new PlaceOrderRequest(sid, server.data.accountId + "-01", "B",
                "00005", "L", "HKD", "60", "400", null, null, "HK", null, null, null, null, null, null, null)));
        View page = open(2012).getView();
        ListView list = page.findViewById(R.id.listView);
        await(() -> list.getChildCount() > list.getHeaderViewsCount());
        View row = list.getChildAt(list.getHeaderViewsCount());
        int[] head = new int[2], code = new int[2], qty = new int[2];
        page.findViewById(R.id.code).getLocationInWindow(head);
        row.findViewById(R.id.order_stock_code).getLocationInWindow(code);
        row.findViewById(R.id.order_amount).getLocationInWindow(qty);
        assertEquals(head[0], code[0]);
        assertEquals(code[1], qty[1]);
    }

    /** The message of the dialog on top, as the user reads it. */
    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView info = d == null ? null : d.findViewById(R.id.info);
        return info == null ? "" : info.getText().toString();
    }

    private static Context context() {
        return ApplicationProvider.getApplicationContext();
    }

    /**
     * Job 44: the A-share ticket shows the stock's quote from the stand-in (the delayed quote: the port-8000 feed is
     * used only for codes in BSStockListUtil's CCOG list, which AppInitializer loads at start and this test does not).
     */
    @Test
    public void aShareTicketShowsTheQuote() throws Exception {
        Bundle order = new Bundle();
        order.putString("STOCK_CODE", "SH.600519");
        order.putInt("SRC", 2001);
        AppUiHelper.lastNotificationBundle = order;
        AShareOrderTicket page = (AShareOrderTicket) open(2004);
        TransTextView nominal = page.getView().findViewById(R.id.nominal);
        await(() -> nominal.getText().length() > 0);
        assertEquals("1688.00", nominal.getText());
    }

    /**
     * Jobs 15, 44: with the broker's Connect list loaded as at start, 600519's stock page and its ticket follow the
     * port-8000 feed under real-time labels: a trade at 1692.50 shows on both.
     */
    @Test
    public void aShareTicketFollowsTheConnectFeed() throws Exception {
        BSStockListUtil.requestCCOGStockList();                                            // as AppInitializer at start
        await(() -> BSStockListUtil.isCCOG("SH.600519"));
        QuoteHelper.InitQuoteData(List.of("SH.600519"), "SH.600519");                     // as a watchlist row opens it
        View quote = MarketListsTest.find(MarketListsTest.open(1), AlertQuoteFragment.class).getView();
        Bundle order = new Bundle();
        order.putString("STOCK_CODE", "SH.600519");
        order.putInt("SRC", 2001);
        AppUiHelper.lastNotificationBundle = order;
        View v = open(2004).getView();
        TransTextView nominal = v.findViewById(R.id.nominal), quoteNominal = quote.findViewById(R.id.nominal);
        StandInData.Stock moutai = server.data.stocks.get("600519");
        try {
            await(() -> "1688.00".equals(nominal.getText()) && "1688.00".equals(quoteNominal.getText()));
            moutai.last = 1692.50;
            await(() -> "1692.50".equals(nominal.getText()) && "1692.50".equals(quoteNominal.getText()));
        } finally {
            moutai.last = 1688.00;
        }
        assertEquals("Real-time 1692.50 -9.00 Bid (RT) 1692.49 Ask (RT) 1692.51", ((TransTextView) v.findViewById(R.id.currency)).getText() + " "
                + nominal.getText() + " " + ((TransTextView) v.findViewById(R.id.change)).getText() + " " + ((TransTextView) v.findViewById(R.id.bid_text)).getText() + " "
                + ((TransTextView) v.findViewById(R.id.bid_price)).getText() + " " + ((TransTextView) v.findViewById(R.id.ask_text)).getText() + " "
                + ((TransTextView) v.findViewById(R.id.ask_price)).getText());
        assertEquals(View.VISIBLE, v.findViewById(R.id.connect_icon).getVisibility());
        assertEquals("1692.50 Bid(Real-time)", quoteNominal.getText() + " " + ((TransTextView) quote.findViewById(R.id.bid_text)).getText());
    }

    /** Jobs 44, 46: Modify on an A-share row of today's orders opens the A-share ticket, which amends the order in CNY. */
    @Test
    public void aShareOrderIsAmendedOnTheAShareTicket() throws Exception {
        login(server);
        String sid = TradeLoginManager.loginParams.get("sessionId");
        String ref = TradeScreensTest.<NewOrderResponse>reply(cb -> NewOrderRequest.getInstance().request(cb, new PlaceOrderRequest(sid, server.data.accountId + "-01", "B",
                "600519", "L", "CNY", "1680", "100", null, null, "SH-A", null, null, null, null, null, null, null))).getRefNum();
        ListView list = open(2012).getView().findViewById(R.id.listView);
        await(() -> column(list, R.id.order_refno).contains(ref));
        list.getAdapter().getView(column(list, R.id.order_refno).indexOf(ref) + list.getHeaderViewsCount(), null, list).findViewById(R.id.modify_ll).performClick();
        RefreshContentLibFragment page = open(Shadows.shadowOf(AppUtils.mainActivity).getNextStartedActivity().getIntExtra("activity_type", 0));
        assertTrue(page.getClass().getName(), page instanceof AShareOrderTicket);
        android.widget.EditText price = page.getView().findViewById(R.id.EditTextPrice);
        await(() -> price.getText().length() > 0);
        price.setText("1682.00");
        page.getView().findViewById(R.id.bidButton).performClick();
        View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.confirm).getRootView();
        assertEquals("CNY 1,682.00 CNY 168,200.00 SH-A", ((TransTextView) confirm.findViewById(R.id.Price_Val)).getText() + " "
                + ((TransTextView) confirm.findViewById(R.id.Amount_Val)).getText() + " " + ((TransTextView) confirm.findViewById(R.id.exchange_code)).getText());
        confirm.findViewById(R.id.confirm).performClick();
        Map<String, String> order = server.data.orders.get(server.data.orders.size() - 1);
        await(() -> "1682.000".equals(order.get("orderPrice")) && dialogText().contains(ref));
        assertEquals(ref + " 1682.000 100", order.get("refNumber") + " " + order.get("orderPrice") + " " + order.get("orderQty"));
        assertTrue(dialogText(), dialogText().contains(ref));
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

    /**
     * Job 47: the history page offers the seven days before the trade date (newest first, across a month end) and
     * lists the order the account filled on the first of them.
     */
    @Test
    public void tradeHistoryListsTheFilledOrder() throws Exception {
        login(server);
        Map<String, String> filled = new HashMap<>(Map.of("refNumber", "00000047", "tradeRef", "T00000047", "stockCode", "00005",
                "stockName", "HSBC HOLDINGS", "stockCcy", "HKD", "market", "HK", "orderType", "B", "avgExePrice", "62.800", "exeQty", "400"));
        filled.put("exeTime", "20260228103000");
        filled.put("orderDatetime", "20260228100000");
        filled.put("status", "FFL");
        server.data.orders.add(filled);
        TradeHistoryFragment page = (TradeHistoryFragment) open(2007);
        AccountBarView bar = page.getView().findViewById(R.id.account_bar_view);
        assertEquals("2026-02-28", bar.getSpinnerDataString());
        ListView list = page.getView().findViewById(R.id.listView);
        await(() -> column(list, R.id.order_no).contains("00000047"));
        assertEquals("00005", column(list, R.id.order_stock_code).get(column(list, R.id.order_no).indexOf("00000047")));
    }

    /** The grey-market page lists the stand-in's pre-IPO book and streams the first stock from the port-8000 feed. */
    @Test
    public void preIpoTicketStreamsTheGreyMarketQuote() throws Exception {
        PreIpoOrderFragment page = (PreIpoOrderFragment) open(2005);
        TransTextView nominal = page.getView().findViewById(R.id.nominal);
        for (int i = 0; i < 300 && !"5.020".equals(nominal.getText()); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("5.020", nominal.getText());
        // job 48: the last trade of the feed, and the amount of one lot at that price in the stock's currency
        assertEquals("5.02 HKD 2,510.00", ((TransTextView) page.getView().findViewById(R.id.tran_val)).getText() + " "
                + ((TransTextView) page.getView().findViewById(R.id.total_money)).getText());
    }

    /** Job 42: the holdings page (2010) counts the account's two HK holdings on its All and HK tabs. */
    @Test
    public void holdingsPageListsTheHoldingsByMarket() throws Exception {
        login(server);
        PortfolioFragment page = (PortfolioFragment) open(2010);
        String two = context().getString(R.string.trade_portfolio_onhand) + " (2)";
        for (int tab : new int[]{0, 1}) {
            page.viewPager.setCurrentItem(tab);
            TextView count = page.pages.get(tab).getView().findViewById(R.id.bottom_summary_stock_count_tv);
            await(() -> two.equals(count.getText().toString()));
            assertEquals(two, count.getText().toString());
        }
    }
}
