package com.talrotia.library.mq.basefragments;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.Welcome;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.mq.quote.cnapp.IndexQuoteFragment;
import com.talrotia.library.mq.quote.cnapp.StockQuoteFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import app.broker.BrokerTabFragment;
import stubs.server.StandInServer;

/** Page routing (P02): CommonActivity opens the page its callers ask for; ContentHostFragment hosts the child page. */
@RunWith(RobolectricTestRunner.class)
public class CommonActivityTest {

    private static Fragment open(int type) {
        AppUiHelper.pendingTitle = "T" + type;
        Intent intent = new Intent().putExtra("activity_type", type);
        CommonActivity activity = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.news_content);
    }

    @Test
    public void quoteRowsOpenTheStockQuoteAndIndexRowsTheIndexQuote() {
        StandInServer.start();
        Welcome.mainStarted = true;
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(open(1) instanceof StockQuoteFragment);
        assertTrue(open(7) instanceof IndexQuoteFragment);
        assertTrue(open(10) instanceof BrokerTabFragment);
    }

    @Test
    public void contentHostShowsTheChildPageOfItsId() {
        StandInServer.start();
        Welcome.mainStarted = true;
        Robolectric.buildActivity(MainActivity.class).setup();
        AppUiHelper.pendingQuoteCode = "00001";
        Fragment host = open(2);
        assertTrue(host instanceof ContentHostFragment);
        assertTrue(((ContentHostFragment) host).childFM instanceof news.related.RelatedNewsFragment);
        host.getView().findViewById(R.id.search).performClick();
        assertTrue(Shadows.shadowOf(host.requireActivity()).getNextStartedActivity().getComponent().getClassName().endsWith("SearchActivity"));
        host.getView().findViewById(R.id.back).performClick();
        assertTrue(host.requireActivity().isFinishing());
    }
}
