package com.talrotia.library.mq.quote.cnapp;

import static org.junit.Assert.assertTrue;

import com.talrotia.library.components.TransTextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.Welcome;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.ModuleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StandInServer;

/** Job 15: the quote tab opens on the stock page, which shows the quote of its HK code from the quote server. */
@RunWith(RobolectricTestRunner.class)
public class QuoteMainFragmentTest {

    private static AlertQuoteFragment find(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof AlertQuoteFragment && f.getView() != null) return (AlertQuoteFragment) f;
            if (f.isAdded()) {
                AlertQuoteFragment inner = find(f.getChildFragmentManager());
                if (inner != null) return inner;
            }
        }
        return null;
    }

    @Test
    public void stockPageShowsTheQuoteOfItsCode() throws Exception {
        StandInServer.start();
        Welcome.mainStarted = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ModuleManager.changeMainMenu(3);

        String nominal = "";
        String name = "";
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            AlertQuoteFragment page = find(main.getSupportFragmentManager());
            if (page != null) {
                nominal = String.valueOf(((TransTextView) page.getView().findViewById(R.id.nominal)).getText());
                name = String.valueOf(((TransTextView) page.getView().findViewById(R.id.name)).getText());
                if (!nominal.isEmpty()) break;
            }
            Thread.sleep(50);
        }
        // The page opens on HK code 1; the stand-in's 00001 trades at 41.35.
        assertTrue("nominal: " + nominal, nominal.startsWith("41.35"));
        assertTrue("name: " + name, name.contains("CK HUTCHISON") || name.contains("長和"));
    }
}
