/*
 * Holds the R.layout ids as static final ints under the same names, for code that inflates through
 * this holder. Each id is passed to LayoutInflater.inflate to build a view tree, so these ints
 * name layouts, not views.
 */
package app.res;

import com.talrotia.centaline.android.R;

/**
 * Layouts the library code inflates through this holder (values of R.layout).
 */
public final class LayoutRes {

    /**
     * This class holds no logic that chooses between main and main_prot, and each is a separate
     * layout id.
     */
    public static final int com_talrotia_activity_chart = R.layout.com_talrotia_activity_chart;
    /**
     * Menu layouts for interval and mainshape, plus the lasttrans_item layout.
     */
    public static final int com_talrotia_chart_interval_menu = R.layout.com_talrotia_chart_interval_menu;
    public static final int com_talrotia_chart_lasttrans_item = R.layout.com_talrotia_chart_lasttrans_item;
    public static final int com_talrotia_chart_main = R.layout.com_talrotia_chart_main;
    public static final int com_talrotia_chart_main_prot = R.layout.com_talrotia_chart_main_prot;
    public static final int com_talrotia_chart_mainshape_menu = R.layout.com_talrotia_chart_mainshape_menu;
    public static final int com_talrotia_chart_prosticks_main = R.layout.com_talrotia_chart_prosticks_main;
    /**
     * The setting layout comes with thirteen suffixed companions, one per name from bb to will,
     * plus left_adapter.
     */
    public static final int com_talrotia_chart_setting = R.layout.com_talrotia_chart_setting;
    public static final int com_talrotia_chart_setting_bb = R.layout.com_talrotia_chart_setting_bb;
    public static final int com_talrotia_chart_setting_dmi = R.layout.com_talrotia_chart_setting_dmi;
    public static final int com_talrotia_chart_setting_kdj = R.layout.com_talrotia_chart_setting_kdj;
    /**
     * left_adapter belongs to the setting group by name only, and the entries here are in
     * alphabetical order.
     */
    public static final int com_talrotia_chart_setting_left_adapter = R.layout.com_talrotia_chart_setting_left_adapter;
    public static final int com_talrotia_chart_setting_macd = R.layout.com_talrotia_chart_setting_macd;
    public static final int com_talrotia_chart_setting_obv = R.layout.com_talrotia_chart_setting_obv;
    public static final int com_talrotia_chart_setting_roc = R.layout.com_talrotia_chart_setting_roc;
    public static final int com_talrotia_chart_setting_rsi = R.layout.com_talrotia_chart_setting_rsi;
    public static final int com_talrotia_chart_setting_sar = R.layout.com_talrotia_chart_setting_sar;
    public static final int com_talrotia_chart_setting_sma = R.layout.com_talrotia_chart_setting_sma;
    public static final int com_talrotia_chart_setting_stc = R.layout.com_talrotia_chart_setting_stc;
    /**
     * stc and stcl are separate layouts with separate ids.
     */
    public static final int com_talrotia_chart_setting_stcl = R.layout.com_talrotia_chart_setting_stcl;
    public static final int com_talrotia_chart_setting_vol = R.layout.com_talrotia_chart_setting_vol;
    public static final int com_talrotia_chart_setting_will = R.layout.com_talrotia_chart_setting_will;
}
