package app.trade;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.widget.ListView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import app.market2.MarketListsTest;

/** Job 45: the bid/ask ticket (CA 2006) after a login through the trade tab's dialog (StandInAccountTest.logIn). */
@RunWith(RobolectricTestRunner.class)
public class BidAskTicketFragmentTest {

    /** The exchange choices are those of the login reply, less Hong Kong and the A-share markets the ticket leaves out. */
    @Test
    public void exchangeChoicesComeFromTheLogin() throws Exception {
        StandInAccountTest.logIn();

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
