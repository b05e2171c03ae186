/*
 * Checks that indicator settings saved under one chart key through TiConfigs.setTiUsedConfig come
 * back from getTiUsedConfig for that key only, while any other key still gets the hard-coded
 * defaults. Values are written through the config objects the settings page edits (maConfig,
 * stcSlowConfig, bbConfig) and read back through the fields the chart draws from (sma,
 * slowStcParams, bb).
 */
package app.chart.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TiConfigsTest {

    @Test
    public void settingsSavedForOneChartComeBackForItOnly() {
        SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("chartParameterForPref", Context.MODE_PRIVATE);
        TiConfigs.TiConfig config = TiConfigs.getHardCodeConfig();
        // The setting page edits maConfig; the chart draws sma: one object.
        assertSame(config.sma, config.maConfig);
        config.maConfig.setDay1(7);
        config.stcSlowConfig.setpKDay(21);
        config.bbConfig.setNoStdDev(2.5);
        SharedPreferences.Editor editor = pref.edit();
        // setTiUsedConfig only writes into the editor; per the SharedPreferences API nothing
        // reaches pref until commit, so the commit must come before the load.
        TiConfigs.setTiUsedConfig("TI-Chart1", config, editor);
        editor.commit();

        TiConfigs.TiConfig loaded = TiConfigs.getTiUsedConfig("TI-Chart1", pref);
        assertEquals(7, loaded.sma.getDay1());
        assertEquals(21, loaded.slowStcParams.getpKDay());
        // A double compared with a tolerance, so rounding on the way through the preferences does
        // not fail the check.
        assertEquals(2.5, loaded.bb.getNoStdDev(), 1e-6);
        // Another chart key keeps the defaults.
        assertEquals(TiConfigs.getHardCodeConfig().sma.getDay1(), TiConfigs.getTiUsedConfig("small", pref).sma.getDay1());
    }
}
