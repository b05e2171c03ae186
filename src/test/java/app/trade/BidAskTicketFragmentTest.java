package app.trade;

import static app.market2.MarketListsTest.await;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.Welcome;
import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.android.iq.util.VersionChecker;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.login.LoginState;
import app.market2.MarketListsTest;
import stubs.server.P05Endpoints;
import stubs.server.StandInServer;

/** Job 45: the bid/ask ticket (CA 2006) after a login through the trade tab's dialog. */
@RunWith(RobolectricTestRunner.class)
public class BidAskTicketFragmentTest {

    /** The exchange choices are those of the login reply, less Hong Kong and the A-share markets the ticket leaves out. */
    @Test
    public void exchangeChoicesComeFromTheLogin() throws Exception {
        TradeScreensTest.repliesOnMainThread();
        StandInServer server = StandInServer.start();
        Welcome.mainStarted = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.changeMainMenu(6);
        Dialog login = LoginState.loginDialog;
        ((EditText) login.findViewById(R.id.username)).setText(server.data.accountId);
        login.findViewById(R.id.login).performClick();   // the version check the gateway asks for first
        await(VersionChecker::isHadCheckVersion);
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) login.findViewById(R.id.password)).setText(server.data.accountPassword);
        login.findViewById(R.id.login).performClick();
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.edit_box) != null);
        Dialog otp = ShadowDialog.getLatestDialog();
        ((EditText) otp.findViewById(R.id.edit_box)).setText(P05Endpoints.lastOtp(TradeLoginManager.loginParams.get("sessionId")));
        otp.findViewById(R.id.submit_btn).performClick();
        await(() -> ShadowDialog.getLatestDialog() != otp);

        AppUiHelper.lastNotificationBundle = new Bundle();
        BidAskTicketFragment ticket = MarketListsTest.find(MarketListsTest.open(2006), BidAskTicketFragment.class);
        ticket.getView().findViewById(R.id.tv_market).performClick();
        ListView choices = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.sort_list);
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < choices.getAdapter().getCount(); i++) names.add(choices.getAdapter().getItem(i));
        // The stand-in trades HK, A-shares and US; US is offered, named in the app's language (here Simplified Chinese).
        assertEquals(List.of("Select exchange", "美国"), names);
    }
}
