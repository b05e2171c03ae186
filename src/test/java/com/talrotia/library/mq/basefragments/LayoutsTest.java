/*
 * Checks layouts, and the pages built from them, under Robolectric. Layout tests inflate resources
 * alone with inflate, which supplies the Classic theme and a detached FrameLayout parent. Page
 * tests start from main(), which boots StandInServer and MainActivity on the quote page. From
 * there they move between tabs and CommonActivity pages with MarketListsTest's open, find and
 * await, and read words through texts. logIn writes the static login state under which the logout
 * popup and the notification centre open. Tests that call it set AppUtils.isDynamicSession back to
 * false at their end, as main() does at its start.
 */
package com.talrotia.library.mq.basefragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.android.iq.Welcome;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.MyHScrollView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.bs.more.Menu;
import com.talrotia.library.mq.bs.more.MoreItemFragment;
import com.talrotia.mq.setting.BgColorFragment;
import com.talrotia.mq.setting.SettingActivity;
import com.talrotia.mq.setting.SettingHelper;
import com.talrotia.mq.setting.SettingMainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.brilerel.GlobalMarketFragment;
import app.brilerel.MarketTabFragment;
import app.brilerel.QuotePageFragment;
import app.cbbc.CbbcListFragment;
import app.cbbc.WarrantDistributionFragment;
import app.login.LoginState;
import app.market2.MarketListsTest;
import com.talrotia.android.iq.util.TradeLoginManager;
import notification.NotificationCenterFragment;
import stubs.server.StandInServer;

/** The layouts of the host page, the sort popup and the synced quote rows hold the views their code looks up, nested where it looks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LayoutsTest {

    private static View inflate(int layout) {
        // Most tests here run with a plain Application, so Theme_Classic is applied through this
        // wrapper to let theme attributes in the layouts resolve.
        Context c = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Classic);
        // The FrameLayout parent lets the root's layout params be built; attachToRoot false
        // returns the inflated root itself, not the parent.
        return LayoutInflater.from(c).inflate(layout, new FrameLayout(c), false);
    }

    @Test
    public void hostSortPopupAndRowsHaveTheirViews() {
        View host = inflate(R.layout.com_talrotia_common_baseflg_layout);
        assertTrue(host.findViewById(R.id.refresh) instanceof ImageView);
        assertTrue(host.findViewById(R.id.title) instanceof TransTextView);
        assertTrue(host.findViewById(R.id.common_main) instanceof ViewGroup);
        assertTrue(inflate(R.layout.com_talrotia_full_screen_progressbar) instanceof RelativeLayout);

        View popup = inflate(R.layout.com_talrotia_sortbyfield_popup);
        // Each lookup starts inside asc_view or dec_view, so the test proves nesting: a name or
        // radioButton elsewhere would not count.
        assertTrue(popup.findViewById(R.id.asc_view).findViewById(R.id.name) instanceof TransTextView);
        assertTrue(popup.findViewById(R.id.dec_view).findViewById(R.id.radioButton) instanceof ImageView);

        for (int row : new int[]{R.layout.com_talrotia_synced_quote_listitem, R.layout.com_talrotia_warrant_cbbc_listitem_layout}) {
            MyHScrollView strip = inflate(row).findViewById(R.id.scroll_field);
            // The horizontal strip's first child holds the columns; both row layouts need five or
            // more.
            assertTrue(((ViewGroup) strip.getChildAt(0)).getChildCount() >= 5);
        }
    }

    /** Pull-to-refresh pulls its one child, so each list page's list (or the scroll view around it) stands inside R.id.refresh_layout. */
    @Test
    public void listPagesHaveTheirListInsideTheRefreshLayout() {
        AppUtils.context = RuntimeEnvironment.getApplication();
        // Pairs: even entries are layouts, and each odd entry is the id that must sit under that
        // layout's refresh_layout.
        int[] pages = {   // layout, the view the page pulls (or one inside it)
                R.layout.com_talrotia_ashare_northbound, R.id.list,
                R.layout.com_talrotia_broker_stock, R.id.list,
                R.layout.com_talrotia_cn_market_connect_listview_main, R.id.my_listview,
                R.layout.com_talrotia_industry_ashare, R.id.industry_up,
                R.layout.com_talrotia_industry_hk, R.id.industry_up,
                R.layout.com_talrotia_interval_gainer_layout, R.id.list,
                R.layout.com_talrotia_marginable_layout, R.id.list,
                R.layout.com_talrotia_market_constituent, R.id.list,
                R.layout.com_talrotia_market_etf_main, R.id.list,
                R.layout.com_talrotia_market_global_layout, R.id.listview,
                R.layout.com_talrotia_market_hk_layout, R.id.layout_stock,
                R.layout.com_talrotia_market_hot_sector, R.id.list,
                R.layout.com_talrotia_market_index_main, R.id.list,
                R.layout.com_talrotia_market_industryoverview, R.id.list,
                R.layout.com_talrotia_market_rank, R.id.list,
                R.layout.com_talrotia_market_sector_main, R.id.list,
                R.layout.com_talrotia_market_trans_turnover_main, R.id.listview,
                R.layout.com_talrotia_market_us_layout, R.id.layout_index,
                R.layout.com_talrotia_trade_status, R.id.listView,
                R.layout.com_talrotia_warrant_cbbc_layout, R.id.list,
                R.layout.com_talrotia_warrant_distribution_layout, R.id.listview};
        for (int i = 0; i < pages.length; i += 2) {
            // refresh_layout may sit anywhere in the tree, but the second id is searched only
            // beneath it, so a list placed beside it fails.
            ViewGroup swipe = inflate(pages[i]).findViewById(R.id.refresh_layout);
            assertTrue(swipe.findViewById(pages[i + 1]) != null);
        }
    }

    /**
     * Each page test starts here: isDynamicSession is forced off before MainActivity is built, and
     * menu 3 is chosen so the quote page is up before this returns.
     */
    private static MainActivity main() throws InterruptedException {
        StandInServer.start();
        Welcome.mainStarted = true;
        AppUtils.isDynamicSession = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.changeMainMenu(3);
        // The page is added through the looper, so it is found by polling rather than right after
        // changeMainMenu.
        MarketListsTest.await(() -> MarketListsTest.find(main, QuotePageFragment.class) != null);
        return main;
    }

    /** The words of the text views under v, in layout order. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // A view that is not VISIBLE yields nothing, and its children are skipped too.
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        // A hint is added whenever one is set, after any text, so a filled field gives both.
        if (v instanceof TextView && ((TextView) v).getHint() != null) out.add(((TextView) v).getHint().toString());
        if (v instanceof TransTextView && ((TransTextView) v).getText().length() > 0) out.add(((TransTextView) v).getText());
        // Children are walked depth first in index order, which puts the words in layout order.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** The state a finished login leaves (as MoreItemFragmentTest sets it): the stand-in's account, session on. */
    private static void logIn() {
        // A new map replaces any earlier login params; the account id is read from StandInServer's
        // data.
        TradeLoginManager.loginParams = new java.util.HashMap<>();
        TradeLoginManager.loginParams.put("sessionId", "S-none");
        TradeLoginManager.loginParams.put("accountId", StandInServer.start().data.accountId);
        // Passing loginState true through handleMainExtra marks the app as logged in for the taps
        // that follow.
        MainHelper.handleMainExtra(new Intent().putExtra("loginState", true));
    }

    /** The full menu (quote tab's menu icon) opens and its back closes it; Settings, Theme switches by its labelled choices. */
    @Test
    @Config(application = MyApplication.class)
    public void fullMenuClosesOnBackAndThemeChoicesSwitch() throws Exception {
        MainActivity main = main();
        // The menu icon sits on the quote page's own view; clicking it shows a PopupWindow, which
        // the shadow reports as the latest.
        MarketListsTest.find(main, QuotePageFragment.class).getView().findViewById(R.id.menu_icon).performClick();
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        android.widget.GridView quotes = menu.getContentView().findViewById(R.id.quote_gridview);
        // Cell 0's title must equal the first entry of Menu.QuotePage's string array, so the grid
        // follows that array's order.
        assertEquals(Menu.QuotePage.getStringArray(main)[0], ((TransTextView) quotes.getAdapter().getView(0, null, quotes).findViewById(R.id.menu_title)).getText());
        menu.getContentView().findViewById(R.id.back).performClick();
        assertFalse(menu.isShowing());

        // The theme is set to WHITE first, so choosing dark afterwards is a visible change in
        // bgColor.
        SettingHelper.changeThemeFromSetting(SettingHelper.WHITE);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SettingMainFragment list = (SettingMainFragment) settings.getSupportFragmentManager().findFragmentById(R.id.main_content);
        list.getView().findViewById(R.id.setting_theme_color_layout).performClick();
        // Runs the queued child-fragment transaction so the theme page exists before it is looked
        // up under the tag CURRENT.
        ShadowLooper.idleMainLooper();
        View theme = list.getChildFragmentManager().findFragmentByTag("CURRENT").getView();
        CheckBox dark = theme.findViewById(R.id.setting_btn_bg3);
        assertEquals(main.getString(R.string.com_talrotia_setting_bg_dark), dark.getText().toString());
        // The click goes to the row layout, not the CheckBox, and still switches bgColor to DARK.
        theme.findViewById(R.id.setting_bg3_layout).performClick();
        assertEquals(SettingHelper.DARK, SettingHelper.bgColor);
    }

    /** CBBC of the HSI (CA 52), distribution tab: with its rows shown the "No data" line is hidden; a row opens level 2 (CA 53) on the CBBC whose call price lies in that range. */
    @Test
    @Config(application = MyApplication.class)
    public void warrantDistributionRowOpensLevelTwo() throws Exception {
        main();
        // The default symbol is set before page 52 opens, so the CBBC list is for the HSI.
        AppUiHelper.defaultSymbolV = "HSIS.HSI";
        FragmentActivity warrants = MarketListsTest.open(52);
        warrants.findViewById(R.id.market).performClick();
        // One-element arrays let the await lambda store the fragment and list it finds, since a
        // lambda can only capture effectively final locals.
        WarrantDistributionFragment[] dist = new WarrantDistributionFragment[1];
        ListView[] rows = new ListView[1];
        // Waits until the fragment exists, has a view, and its list shows more than one row.
        MarketListsTest.await(() -> (dist[0] = MarketListsTest.find(warrants, WarrantDistributionFragment.class)) != null && dist[0].getView() != null
                && (rows[0] = dist[0].getView().findViewById(R.id.listview)).getAdapter().getCount() > 1);
        assertTrue(rows[0].isShown() && !dist[0].getView().findViewById(R.id.nodata_txt).isShown());
        // Row 0 is clicked with a view made by the adapter; the activity the click starts is read
        // back from the shadow.
        rows[0].performItemClick(rows[0].getAdapter().getView(0, null, rows[0]), 0, 0);
        Intent next = Shadows.shadowOf(warrants).getNextStartedActivity();
        assertEquals(53, next.getIntExtra("activity_type", -1));
        // Level 2 is built from the very intent the click produced, then the looper runs so its
        // fragment gets attached.
        CommonActivity level2 = Robolectric.buildActivity(CommonActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        CbbcListFragment cbbc = MarketListsTest.find(level2, CbbcListFragment.class);
        // The CBBC fragment's view must sit directly in the R.id.content container of level 2.
        assertTrue(cbbc != null && cbbc.getView() != null && cbbc.getView().getParent() == level2.findViewById(R.id.content));
        MarketListsTest.await(() -> cbbc.codes.size() > 0);
        // Exactly one code, 67890, is expected in the level-2 list.
        assertEquals(java.util.Arrays.asList("67890"), cbbc.codes);
    }

    /** The News, IPO and Me tabs' header icons (menu, search, bell) each show an image and have a size. */
    @Test
    @Config(application = MyApplication.class)
    public void tabHeaderIconsShow() throws Exception {
        MainActivity main = main();
        // tabs and pages are parallel arrays: menu 4 pairs with NewsMainFragment, 5 with
        // IpoFragment and 1000 with MeMainFragment.
        int[] tabs = {4, 5, 1000};
        Class<?>[] pages = {app.news2.NewsMainFragment.class, app.calendar.IpoFragment.class, mainpage.MeMainFragment.class};
        for (int t = 0; t < tabs.length; t++) {
            int tab = tabs[t];
            main.changeMainMenu(tab);
            ShadowLooper.idleMainLooper();
            // asSubclass turns the Class<?> back into a Fragment class, as find's parameter
            // requires.
            View page = MarketListsTest.find(main, pages[t].asSubclass(androidx.fragment.app.Fragment.class)).getView();
            for (int id : new int[]{R.id.menu_icon, R.id.search, R.id.notification}) {
                ImageView icon = page.findViewById(id);
                // The failure message names the tab number and the id's entry name; a width and
                // height above zero show the icon was laid out with a size.
                assertTrue(tab + " " + main.getResources().getResourceEntryName(id), icon.getDrawable() != null && icon.getWidth() > 0 && icon.getHeight() > 0);
            }
        }
    }

    /** From the Me tab: the login dialog reads its fields in fill order with hints and its links' words; logged in, the logout popup its message and buttons. */
    @Test
    @Config(application = MyApplication.class)
    public void loginDialogAndLogoutPopupRead() throws Exception {
        MainActivity main = main();
        main.changeMainMenu(1000);
        ShadowLooper.idleMainLooper();
        ListView me = MarketListsTest.find(main, MoreItemFragment.class).getView().findViewById(R.id.more_list);
        // The last row of the Me list opens the login dialog when logged out and the logout popup
        // after logIn; performItemClick is given a null view.
        me.performItemClick(null, me.getAdapter().getCount() - 1, 0);
        Dialog login = LoginState.loginDialog;
        // Words are read from the dialog's whole root view, so text outside login_ll counts too.
        List<String> words = texts(login.findViewById(R.id.login_ll).getRootView());
        int account = words.indexOf(main.getString(R.string.com_talrotia_login_account_hint));
        // The account hint must appear, and before the password hint; on failure the message
        // prints all the words.
        assertTrue(words.toString(), account >= 0 && account < words.indexOf(main.getString(R.string.com_talrotia_login_password_hint)));
        for (int link : new int[]{R.id.reset_password_tv, R.id.open_account, R.id.finger_login_tv})
            assertTrue(((TextView) login.findViewById(link)).getText().length() > 0);
        // The login dialog is closed before logging in.
        login.dismiss();

        logIn();
        me.performItemClick(null, me.getAdapter().getCount() - 1, 0);
        Dialog logout = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.com_talrotia_logout_msg), ((TransTextView) logout.findViewById(R.id.tv_msg)).getText());
        assertEquals(main.getString(R.string.yes), ((TransTextView) logout.findViewById(R.id.sure)).getText());
        assertEquals(main.getString(R.string.no), ((TransTextView) logout.findViewById(R.id.backLogout)).getText());
        // Sets the session flag back to false for the tests that follow.
        AppUtils.isDynamicSession = false;
    }

    /** Global markets (quote tab, market, tab 3) name their three tabs and show the index link; logged in, the notification centre (bell, 99911) names its three pages. */
    @Test
    @Config(application = MyApplication.class)
    public void globalMarketTabsAndNotificationPagesAreNamed() throws Exception {
        MainActivity main = main();
        // The quote page's market menu, then tab 3 of MarketTabFragment, leads to
        // GlobalMarketFragment; each step is awaited because the page is added through the looper.
        MarketListsTest.find(main, QuotePageFragment.class).changeMenu(Menu.QuotePage.MARKET.getPosition());
        MarketListsTest.await(() -> MarketListsTest.find(main, MarketTabFragment.class) != null);
        MarketListsTest.find(main, MarketTabFragment.class).changeMenu(3);
        MarketListsTest.await(() -> MarketListsTest.find(main, GlobalMarketFragment.class) != null);
        View global = MarketListsTest.find(main, GlobalMarketFragment.class).getView();
        assertEquals(main.getString(R.string.com_talrotia_global_tab_index), ((TransTextView) global.findViewById(R.id.global_index_tv)).getText());
        assertEquals(main.getString(R.string.com_talrotia_global_tab_commodity), ((TransTextView) global.findViewById(R.id.commodity_tv)).getText());
        // global_popup_textview is a plain TextView, so its CharSequence is turned into a String
        // before comparing.
        assertEquals(main.getString(R.string.com_talrotia_global_index_open), ((TextView) global.findViewById(R.id.global_popup_textview)).getText().toString());

        logIn();
        // After logIn, the bell on the quote page starts an activity; that intent is replayed into
        // a CommonActivity.
        MarketListsTest.find(main, QuotePageFragment.class).getView().findViewById(R.id.notification).performClick();
        FragmentActivity bell = Robolectric.buildActivity(CommonActivity.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        NotificationCenterFragment centre = MarketListsTest.find(bell, NotificationCenterFragment.class);
        List<String> tabs = texts(centre.getView().findViewById(R.id.id_tab));
        // The tab strip's visible words, in order, must equal the notification centre string
        // array.
        assertEquals(java.util.Arrays.asList(main.getResources().getStringArray(R.array.com_talrotia_centaline_notification_center_array)), tabs);
        // The pager holds one page per tab, three in all.
        assertEquals(3, ((androidx.viewpager.widget.ViewPager) centre.getView().findViewById(R.id.viewpage)).getAdapter().getCount());
        AppUtils.isDynamicSession = false;
    }

    /** US constituents (CA 65): the sortable headings read their column words in one row, left to right as the rows' columns. */
    @Test
    @Config(application = MyApplication.class)
    public void constituentHeadingsReadInOneRow() throws Exception {
        main();
        FragmentActivity page = MarketListsTest.open(65);
        MarketListsTest.await(() -> MarketListsTest.find(page, app.market2.MarketConstituentFragment.class).getView() != null);
        View list = MarketListsTest.find(page, app.market2.MarketConstituentFragment.class).getView();
        // ids and words are parallel: each heading id sits at the same index as its expected
        // label.
        int[] ids = {R.id.code, R.id.name, R.id.nominal, R.id.change, R.id.changePer};
        int[] words = {R.string.com_talrotia_list_code, R.string.com_talrotia_list_name, R.string.com_talrotia_list_nominal, R.string.com_talrotia_list_change, R.string.com_talrotia_list_changePer};
        // The first heading's top is the line that every other heading must share.
        View first = list.findViewById(ids[0]);
        for (int i = 0; i < ids.length; i++) {
            com.talrotia.library.components.TitleArrowTextView h = list.findViewById(ids[i]);
            assertEquals(page.getString(words[i]), h.getText());
            // Each heading's left edge must lie right of the one before it; the failure message
            // gives the index and the left edge.
            assertTrue(i + ": " + h.getLeft(), h.getTop() == first.getTop() && (i == 0 || h.getLeft() > list.findViewById(ids[i - 1]).getLeft()));
        }
    }
}
