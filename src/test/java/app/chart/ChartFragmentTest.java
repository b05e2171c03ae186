package app.chart;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.talrotia.android.iq.Welcome;
import com.talrotia.library.android.mq.chart.ChartActivity;
import com.talrotia.library.android.request.ChartCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import field.FieldMapper;
import stubs.server.StandInServer;

/**
 * Job 20: a stock's daily chart opens full screen (ChartActivity with the extras AppUtils.jumpToChartPage puts) and
 * loads its bars from the chart server once the code tables it needs have arrived.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartFragmentTest {

    @Test
    public void dailyChartLoadsBars() throws Exception {
        StandInServer.start();
        Welcome.mainStarted = true;
        // The code tables' formatters, as AppInitializer registers them at start.
        new FieldMapper(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChartActivity.class)
                .putExtra("code", "00700").putExtra("interval", "I100").putExtra("type", ChartCommand.ReqTypeOfChart.Stock);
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
