package app.chart;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.Welcome;
import com.talrotia.library.android.mq.chart.ChartActivity;
import com.talrotia.library.android.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StandInServer;

/** Job 20: a stock's daily chart opens full screen and loads its bars from the chart server. */
@RunWith(RobolectricTestRunner.class)
public class ChartFragmentTest {

    @Test
    public void dailyChartLoadsBars() throws Exception {
        StandInServer.start();
        Welcome.mainStarted = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppUtils.jumpToChartPage(main, "00700", "I100");
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, intent).setup().get();

        int bars = 0;
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end && bars == 0) {
            ShadowLooper.idleMainLooper();
            for (Fragment f : chart.getSupportFragmentManager().getFragments()) {
                if (f instanceof ChartFragment && ((ChartFragment) f).chartModel != null
                        && ((ChartFragment) f).chartModel.getChartData() != null) {
                    bars = ((ChartFragment) f).chartModel.getChartData().size();
                }
            }
            Thread.sleep(50);
        }
        assertTrue("no chart bars loaded", bars > 0);
    }
}
