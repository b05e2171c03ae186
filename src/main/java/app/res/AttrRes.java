/*
 * Holds the R.attr theme attribute ids as static final ints under the same names, for code that
 * reads them through this holder. Each value is an attribute id, not a colour or drawable, and a
 * Theme must resolve it, for example through resolveAttribute, to get the styled value.
 */
package app.res;

import com.talrotia.centaline.android.R;

/**
 * Theme attributes the library code reads through this holder (values of R.attr).
 */
public final class AttrRes {

    /**
     * These two differ only by the _active suffix and are separate attributes, each resolved on
     * its own against the theme.
     */
    public static final int com_talrotia_chart_control_bg = R.attr.com_talrotia_chart_control_bg;
    public static final int com_talrotia_chart_control_bg_active = R.attr.com_talrotia_chart_control_bg_active;
    public static final int com_talrotia_chart_last_close = R.attr.com_talrotia_chart_last_close;
    public static final int com_talrotia_chart_pulldown_selected_text = R.attr.com_talrotia_chart_pulldown_selected_text;
    public static final int com_talrotia_chart_pulldown_text = R.attr.com_talrotia_chart_pulldown_text;
    /**
     * The ti_ attributes come as active and inactive sets of text, text2 and title_text, plus an
     * active bg and a list active bg.
     */
    public static final int com_talrotia_chart_ti_active_bg = R.attr.com_talrotia_chart_ti_active_bg;
    public static final int com_talrotia_chart_ti_active_text = R.attr.com_talrotia_chart_ti_active_text;
    public static final int com_talrotia_chart_ti_active_text2 = R.attr.com_talrotia_chart_ti_active_text2;
    public static final int com_talrotia_chart_ti_active_title_text = R.attr.com_talrotia_chart_ti_active_title_text;
    public static final int com_talrotia_chart_ti_inactive_text = R.attr.com_talrotia_chart_ti_inactive_text;
    public static final int com_talrotia_chart_ti_inactive_text2 = R.attr.com_talrotia_chart_ti_inactive_text2;
    public static final int com_talrotia_chart_ti_inactive_title_text = R.attr.com_talrotia_chart_ti_inactive_title_text;
    public static final int com_talrotia_chart_ti_list_active_bg = R.attr.com_talrotia_chart_ti_list_active_bg;
    /**
     * Three list price attributes, named down, unchange and up.
     */
    public static final int com_talrotia_list_price_down = R.attr.com_talrotia_list_price_down;
    public static final int com_talrotia_list_price_unchange = R.attr.com_talrotia_list_price_unchange;
    public static final int com_talrotia_list_price_up = R.attr.com_talrotia_list_price_up;
    /**
     * Six ids in start and end pairs for green, other and red, and each member of a pair is a
     * separate attribute.
     */
    public static final int com_talrotia_quote_trans_record_green_end = R.attr.com_talrotia_quote_trans_record_green_end;
    public static final int com_talrotia_quote_trans_record_green_start = R.attr.com_talrotia_quote_trans_record_green_start;
    public static final int com_talrotia_quote_trans_record_other_end = R.attr.com_talrotia_quote_trans_record_other_end;
    public static final int com_talrotia_quote_trans_record_other_start = R.attr.com_talrotia_quote_trans_record_other_start;
    public static final int com_talrotia_quote_trans_record_red_end = R.attr.com_talrotia_quote_trans_record_red_end;
    public static final int com_talrotia_quote_trans_record_red_start = R.attr.com_talrotia_quote_trans_record_red_start;
    /**
     * This status_bg is an attribute id, while ColorRes holds a colour id of the same name, and
     * one cannot be used in place of the other.
     */
    public static final int com_talrotia_status_bg = R.attr.com_talrotia_status_bg;
    public static final int com_talrotia_txt01 = R.attr.com_talrotia_txt01;
}
