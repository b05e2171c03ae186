package app.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.Welcome;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.component.LibTransTextView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.android.mq.chart.ChartActivity;
import com.talrotia.library.android.request.ChartCommand;
import com.talrotia.library.chart.ui.ti.parameter.MaParameter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.chart.indicator.ChartData;
import app.request.RequestApi;
import app.market2.MarketListsTest;
import field.FieldMapper;
import stubs.server.StandInServer;

/**
 * Job 20: a stock's daily chart opens full screen (ChartActivity with the extras AppUtils.jumpToChartPage puts) and
 * loads its bars from the chart server once the code tables it needs have arrived; jobs 16, 44: an A-share's and an
 * index's chart run at their own price.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartFragmentTest {

    /** The bars the full-screen chart of code loads, as AppUtils.jumpToChartPage opens it; null when none arrive. */
    private static ChartData dailyChart(String code, ChartCommand.ReqTypeOfChart type) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChartActivity.class)
                .putExtra("code", code).putExtra("interval", "I100").putExtra("type", type);
        ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, intent).setup().get();
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            for (Fragment f : chart.getSupportFragmentManager().getFragments()) {
                if (f instanceof ChartFragment && ((ChartFragment) f).chartModel != null
                        && ((ChartFragment) f).chartModel.getChartData() != null && ((ChartFragment) f).chartModel.getChartData().size() > 0) {
                    return ((ChartFragment) f).chartModel.getChartData();
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static String lastClose(String code, ChartCommand.ReqTypeOfChart type) throws Exception {
        ChartData bars = dailyChart(code, type);
        return bars == null ? "none" : String.valueOf(bars.closes.get(bars.closes.size() - 1));
    }

    @Test
    public void dailyChartLoadsBars() throws Exception {
        StandInServer.start();
        Welcome.mainStarted = true;
        // The code tables' formatters, as AppInitializer registers them at start.
        new FieldMapper(RuntimeEnvironment.getApplication());
        assertTrue("no chart bars loaded", dailyChart("00700", ChartCommand.ReqTypeOfChart.Stock) != null);
        // an A-share's and the HS China Ent. and Red Chips indexes' charts run at their own last price
        assertEquals("1688.0 7102.55 3701.85", lastClose("SH.600519", ChartCommand.ReqTypeOfChart.Stock) + " "
                + lastClose("HSIS.CEI", ChartCommand.ReqTypeOfChart.Index) + " " + lastClose("HSIS.CCI", ChartCommand.ReqTypeOfChart.Index));
    }

    /** Job 20 on a 480x800 screen: a chart icon opens the full-screen chart, whose chart takes most of the height and whose intervals have words. */
    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    public void fullScreenChartGivesTheChartMostOfTheScreen() throws Exception {
        StandInServer.start();
        Welcome.mainStarted = true;
        new FieldMapper(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RequestApi.request108Data(null, "8");                              // as at start-up: the code table of HK securities
        MarketListsTest.await(() -> AppUtils.fieldIdSet.contains("8"));
        AppUtils.jumpToChartPage(main, "00700", "I100");                   // what each chart icon calls
        ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        ChartFragment page = MarketListsTest.find(chart, ChartFragment.class);
        MarketListsTest.await(() -> page.chartModel.getChartData() != null);      // its bars, to be drawn over that height
        View root = chart.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);

        // the quote panel under the chart shows the stock's delayed quote: nominal, change, open, currency
        LibTransTextView open = root.findViewById(R.id.open);
        MarketListsTest.await(() -> open.getText().length() > 0);
        assertEquals("318.600 +6.600 312.000 HKD", ((LibTransTextView) root.findViewById(R.id.nominal)).getText() + " "
                + ((LibTransTextView) root.findViewById(R.id.chg)).getText() + " " + open.getText() + " "
                + ((LibTransTextView) root.findViewById(R.id.currency)).getText());
        int height = root.findViewById(R.id.chartView).getHeight();
        assertTrue("chart height " + height, height > 400);
        for (int id : new int[] {R.id.dayk, R.id.weekk, R.id.monthk}) {
            assertFalse(((TransTextView) root.findViewById(id)).getText().isEmpty());
        }

        // Indicators -> EMA -> Confirm: the main chart keeps EMA (MaParameter type 1)
        root.findViewById(R.id.tisTv).performClick();
        View popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.tiTvEMA).performClick();
        popup.findViewById(R.id.done).performClick();
        assertEquals("main chart indicator type", 1, ((MaParameter) page.chartModel.getUpTiParams().get(0)).getType());
    }

    /**
     * Jobs 15, 20: an A-share's full-screen chart sums it up from the A-share feed (port 8000), under a title, a slot
     * and labels that say the values are real-time.
     */
    @Test
    public void aShareSummaryComesFromTheFeed() throws Exception {
        StandInServer.start();
        Welcome.mainStarted = true;
        new FieldMapper(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RequestApi.request108Data(null, "60");                             // as at start-up: the code table of Shanghai A-shares
        MarketListsTest.await(() -> AppUtils.fieldIdSet.contains("60"));
        AppUtils.jumpToChartPage(main, "SH.600519", "I100");
        ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        View panel = chart.findViewById(R.id.quote_panel);
        MarketListsTest.await(() -> ((LibTransTextView) panel.findViewById(R.id.volume)).getText().length() > 0);

        // the stand-in's 600519 on the feed: last 1688.00, previous close 1701.50, high 1701.50, 2.5M shares
        StringBuilder summary = new StringBuilder(((LibTransTextView) chart.findViewById(R.id.btn_title)).getText());
        for (int id : new int[] {R.id.currency, R.id.nominal, R.id.chg, R.id.chg_per, R.id.high_name, R.id.high, R.id.low_name,
                R.id.low, R.id.name_close, R.id.close, R.id.name_turnover, R.id.turnover, R.id.name_volume, R.id.volume}) {
            summary.append(' ').append(((LibTransTextView) panel.findViewById(id)).getText());
        }
        assertEquals("Summary (Streaming) Real-time 1688.00 -13.50 -0.79% High(RT) 1701.50 Low(RT) 1688.00 Prev close(RT) 1701.50 "
                + "Turnover(RT) 42.20億 Volume(RT) 250.00萬", summary.toString());
        assertEquals("no delayed update line", View.GONE, chart.findViewById(R.id.update_ly).getVisibility());
    }

    /** Job 20: in the indicator settings, a Bollinger multiplier cleared to the keypad's lone dot is refused on Done. */
    @Test
    public void bollingerMultiplierOfALoneDotIsRefused() throws Exception {
        // Indicators -> settings -> BB: the multiplier is cleared, the keypad's dot pressed, then Done
        PopupWindow popup = openIndicatorSetting(3);
        View settings = popup.getContentView();
        ((EditText) settings.findViewById(R.id.chart_setting_bb_decimal)).setText("");
        settings.findViewById(R.id.keyboard_btn00).performClick();
        settings.findViewById(R.id.done).performClick();
        assertTrue("settings closed on a lone dot", popup.isShowing());
    }

    /** Job 20: in the indicator settings, an EMA period typed as "2.5" on the keypad is refused on Done, not half saved. */
    @Test
    public void emaPeriodWithADotIsRefused() throws Exception {
        // Indicators -> settings -> EMA: the fourth period becomes "2.5", then Done
        PopupWindow popup = openIndicatorSetting(1);
        View settings = popup.getContentView();
        ((EditText) settings.findViewById(R.id.chart_setting_sma_four_ed)).setText("2.5");
        settings.findViewById(R.id.done).performClick();
        assertTrue("settings closed on a period of 2.5", popup.isShowing());
    }

    /** Opens 00700's chart from the main screen, then Indicators -> settings -> the indicator in the given row. */
    private static PopupWindow openIndicatorSetting(int row) throws Exception {
        StandInServer.start();
        Welcome.mainStarted = true;
        new FieldMapper(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RequestApi.request108Data(null, "8");
        MarketListsTest.await(() -> AppUtils.fieldIdSet.contains("8"));
        AppUtils.jumpToChartPage(main, "00700", "I100");
        ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        ChartFragment page = MarketListsTest.find(chart, ChartFragment.class);
        MarketListsTest.await(() -> page.chartModel.getChartData() != null);

        chart.findViewById(R.id.tisTv).performClick();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.setting).performClick();
        ((ListView) popup.getContentView().findViewById(R.id.chart_setting_list)).performItemClick(null, row, row);
        return popup;
    }

    /** A next-month futures code set again stays next-month, so the chart keeps its minute intervals. */
    @Test
    public void nextMonthFuturesCodeSetAgainStaysNextMonth() {
        AppUtils.getFutureMap().put("CUS", java.util.Arrays.asList("A", "B"));   // CUS.B: the second listed month
        try {
            TiChartParams params = new TiChartParams();
            params.setCode("CUS.B");
            params.setCode("CUS.B");
            assertTrue(params.isNextMonthFut());
        } finally {
            AppUtils.getFutureMap().remove("CUS");
        }
    }
}
