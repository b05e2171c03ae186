package app.ipo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static app.market2.MarketListsTest.await;
import static app.market2.MarketListsTest.find;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.Welcome;
import com.talrotia.centaline.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.calendar.IpoAllotmentFragment;
import app.calendar.IpoListedFragment;
import app.calendar.PlaceholderFragment;
import app.trade.TradeScreensTest;
import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.mq.eipo.EipoSubscriptionFragment;
import stubs.server.StandInServer;

/** Job 49: the IPO tab (menu 5) lists the IPOs open for application and the listed ones; eIPO and its history wait for a login. */
@RunWith(RobolectricTestRunner.class)
public class IpoTabsFragmentTest {

    @Test
    public void ipoTabListsUpcomingAndListedIpos() throws Exception {
        StandInServer.start();
        Welcome.mainStarted = true;
        AppUtils.isDynamicSession = false;                            // logged out, whichever test ran first
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.changeMainMenu(5);
        // The fragment is added after changeMainMenu returns, so find stays null until the wait
        // sees it.
        await(() -> find(main, IpoTabsFragment.class) != null);
        IpoTabsFragment tabs = find(main, IpoTabsFragment.class);
        // Not logged in: the eIPO subscription and application history tabs are login placeholders.
        assertTrue(tabs.fragments.get(0) instanceof PlaceholderFragment);
        assertTrue(tabs.fragments.get(1) instanceof PlaceholderFragment);

        tabs.viewPager.setCurrentItem(3);
        // Both the fragment and its view are awaited; the view is null until the pager has created
        // the page.
        await(() -> find(main, IpoAllotmentFragment.class) != null && find(main, IpoAllotmentFragment.class).getView() != null);
        ListView listing = find(main, IpoAllotmentFragment.class).getView().findViewById(R.id.list);
        // The wait only needs the list to reach three rows; the exact count is checked next.
        await(() -> listing.getAdapter() != null && listing.getAdapter().getCount() >= 3);
        // The stand-in's three IPOs: two open for application, one opening today.
        assertEquals(3, listing.getAdapter().getCount());

        // Listed IPOs: one per HK stock of the stand-in (four), each row drawn with its offer price range.
        tabs.viewPager.setCurrentItem(2);
        await(() -> find(main, IpoListedFragment.class) != null && find(main, IpoListedFragment.class).getView() != null);
        ListView listed = find(main, IpoListedFragment.class).getView().findViewById(R.id.list);
        // Same wait pattern as the allotment page: fragment, view, then adapter rows.
        await(() -> listed.getAdapter() != null && listed.getAdapter().getCount() >= 4);
        assertEquals(4, listed.getAdapter().getCount());
    }

    /** Job 49 after login: the eIPO tab lists the IPOs open for subscription, and an application is accepted. */
    @Test
    public void eipoTabSubscribesToAnOpenIpo() throws Exception {
        TradeScreensTest.repliesOnMainThread();
        StandInServer server = StandInServer.start();
        Welcome.mainStarted = true;
        // A fresh map, so no login values left by an earlier test reach this login.
        TradeLoginManager.loginParams = new java.util.HashMap<>();
        TradeLoginManager.loginParams.put("accountId", server.data.accountId);
        TradeLoginManager.loginParams.put("accountList", "[\"" + server.data.accountId + "-01\"]");
        TradeLoginManager.loginParams.put("accountTypeList", "[\"C\"]");
        TradeScreensTest.login(server);
        // The first test sets this false for the logged-out state; here it is true before
        // MainActivity is built, so the tab opens with its logged-in pages.
        AppUtils.isDynamicSession = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.changeMainMenu(5);
        await(() -> find(main, EipoSubscriptionFragment.class) != null && find(main, EipoSubscriptionFragment.class).getView() != null);
        ListView list = find(main, EipoSubscriptionFragment.class).getView().findViewById(R.id.sub_list_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        assertEquals(3, list.getAdapter().getCount());

        // subscribe to the first open IPO: disclaimer agreed, first quantity, confirmed
        EipoSubscriptionFragment eipo = find(main, EipoSubscriptionFragment.class);
        View row = null;
        // The loop keeps going while the row is null or its subscribe button is disabled or
        // hidden, so it stops at the first row whose button can be tapped.
        for (int i = 0; i < list.getAdapter().getCount() && (row == null || !row.findViewById(R.id.eipo_subscribe_btn).isEnabled()
                || row.findViewById(R.id.eipo_subscribe_btn).getVisibility() != View.VISIBLE); i++) {
            // getView with a null convertView inflates a new row each time.
            row = list.getAdapter().getView(i, null, list);
        }
        row.findViewById(R.id.eipo_subscribe_btn).performClick();
        CheckBox agree = eipo.getView().findViewById(R.id.eipodisclaimer_agreement_checkBox);
        await(agree::isShown);
        // The disclaimer must be agreed before its confirm button leads on to the subscription
        // form.
        agree.setChecked(true);
        eipo.getView().findViewById(R.id.eipodisclaimer_confirm).performClick();
        View form = eipo.getView().findViewById(R.id.eipo_subscription_content);
        await(form::isShown);
        // This is the form's own subscribe button, not the one in the list row; tapping it opens
        // the confirm dialog used next.
        form.findViewById(R.id.eipo_subscribe_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // Read from the string resource so the comparison follows whatever language the app
        // resources give.
        String success = main.getString(R.string.eipoalert_message_success);
        // The latest dialog is fetched again on each poll, because the confirm dialog can be
        // replaced by the result dialog while waiting.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.info) != null
                && success.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.info)).getText().toString()));
        assertEquals(success, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.info)).getText().toString());
    }
}
