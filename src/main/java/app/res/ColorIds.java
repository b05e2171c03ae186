package app.res;

import com.talrotia.centaline.android.R;

/**
 * Colour resource ids of the chart menus (values of R.color).
 */
public final class ColorIds {

    public static final int com_talrotia_chart_pulldown_selected_text = R.color.com_talrotia_chart_pulldown_selected_text;
    public static final int com_talrotia_chart_pulldown_text = R.color.com_talrotia_chart_pulldown_text;
}
