/*
 * Shows a popup of minute intervals, highlights the one matching the given default, and reports a
 * choice through TiChangeListener.changeInterval. A click maps the option's view id to an interval
 * code, choosing a US or A variant from flags set by setChartCode. It then moves the highlight
 * from the previous option to the clicked one and dismisses the popup. The selected and normal
 * text colors come from the current activity's theme when defined there.
 */
package app.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.chart.indicator.ChartDataHelper;
import app.res.AttrRes;
import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.LayoutRes;
import app.res.ViewIds;

import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.external.utils.AuxiliaryUtil;

public class IntervalPopupMenu extends PopupWindow {
    /**
     * Set only for non-US codes in setChartCode; it picks the codes ending in A when usStock is
     * false.
     */
    private boolean aShareStock = false;
    /**
     * Set by setChartCode. It is checked before aShareStock, so the US codes win when both flags
     * are true.
     */
    private boolean usStock = false;

    /**
     * The highlighted option, or null when the default interval matched none of the six minute
     * options and nothing has been clicked yet.
     */
    protected TextView selectedView;
    /**
     * These are defaults only. The constructor replaces them with theme attributes when defined.
     */
    private int selectedTextColor = AppUtils.getColor(ColorIds.com_talrotia_chart_pulldown_selected_text);
    private int textColor = AppUtils.getColor(ColorIds.com_talrotia_chart_pulldown_text);

    public IntervalPopupMenu(final Context context, String defaultInterval, final TiChangeListener chartInterface) {
        int viewD = LayoutRes.com_talrotia_chart_interval_menu;

        // The inflater comes from the app's main activity, not from the passed context.
        LayoutInflater inflater = (LayoutInflater) AppUtils.mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(viewD, null);

        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);

        setContentView(view);
        // Theme colors override the defaults, which are kept when an attribute is missing. The
        // TypedArray must be recycled after reading.
        TypedArray a = AuxiliaryUtil.getCurActivity().obtainStyledAttributes(new int[]{AttrRes.com_talrotia_chart_pulldown_selected_text,
                AttrRes.com_talrotia_chart_pulldown_text});
        selectedTextColor = a.getColor(0, selectedTextColor);
        textColor = a.getColor(1, textColor);
        a.recycle();
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String interval;
                // Each of the six options has three codes: the US form when usStock is set, else
                // the A form when aShareStock is set, else the plain form. For example, the
                // 15-minute option gives I15US, I15A or I15. Any other view id falls back to I5.
                if (v.getId() == ViewIds.optMin1) {
                    if (usStock) {
                        interval = "I1US";
                    } else if (aShareStock) {
                        interval = "I1A";
                    } else {
                        interval = "I1";
                    }
                } else if (v.getId() == ViewIds.optMin3) {
                    if (usStock) {
                        interval = "I3US";
                    } else if (aShareStock) {
                        interval = "I3A";
                    } else {
                        interval = "I3";
                    }
                } else if (v.getId() == ViewIds.optMin5) {
                    if (usStock) {
                        interval = "I5US";
                    } else if (aShareStock) {
                        interval = "I5A";
                    } else {
                        interval = "I5";
                    }
                } else if (v.getId() == ViewIds.optMin15) {
                    if (usStock) {
                        interval = "I15US";
                    } else if (aShareStock) {
                        interval = "I15A";
                    } else {
                        interval = "I15";
                    }
                } else if (v.getId() == ViewIds.optMin30) {
                    if (usStock) {
                        interval = "I30US";
                    } else if (aShareStock) {
                        interval = "I30A";
                    } else {
                        interval = "I30";
                    }
                } else if (v.getId() == ViewIds.optMin60) {
                    if (usStock) {
                        interval = "I60US";
                    } else if (aShareStock) {
                        interval = "I60A";
                    } else {
                        interval = "I60";
                    }
                } else {
                    interval = "I5";
                }
                chartInterface.changeInterval(interval);
                // The previous option loses its background, color and bold text before the clicked
                // one gains them, so only one option looks selected.
                if (selectedView != null) {
                    AppUtils.setBackgroundDrawable(selectedView, null);
                    selectedView.setTextColor(textColor);
                    selectedView.getPaint().setFakeBoldText(false);
                }
                selectedView = (TextView) v;
                selectedView.setBackgroundResource(DrawableIds.com_talrotia_chart_pulldown_selected_bg);
                selectedView.setTextColor(selectedTextColor);
                selectedView.getPaint().setFakeBoldText(true);
                dismiss();
            }
        };

        // The default starts as the daily option, which is not in opts. A default interval that is
        // not one of the six minute lengths therefore leaves no option highlighted, though every
        // option still gets the listener.
        int defaultOpt = ViewIds.optDaily;
        if (ChartDataHelper.is1Min(defaultInterval)) {
            defaultOpt = ViewIds.optMin1;
        } else if (ChartDataHelper.is3Min(defaultInterval)) {
            defaultOpt = ViewIds.optMin3;
        } else if (ChartDataHelper.is5Min(defaultInterval)) {
            defaultOpt = ViewIds.optMin5;
        } else if (ChartDataHelper.is15Min(defaultInterval)) {
            defaultOpt = ViewIds.optMin15;
        } else if (ChartDataHelper.is30Min(defaultInterval)) {
            defaultOpt = ViewIds.optMin30;
        } else if (ChartDataHelper.is60Min(defaultInterval)) {
            defaultOpt = ViewIds.optMin60;
        }

        int[] opts = new int[]{ViewIds.optMin1, ViewIds.optMin3, ViewIds.optMin5, ViewIds.optMin15, ViewIds.optMin30, ViewIds.optMin60};

        for (int i = 0; i < opts.length; i++) {
            if (opts[i] == defaultOpt) {
                selectedView = (TextView) view.findViewById(opts[i]);
                selectedView.setBackgroundResource(DrawableIds.com_talrotia_chart_pulldown_selected_bg);
                selectedView.setTextColor(selectedTextColor);
                selectedView.getPaint().setFakeBoldText(true);
                selectedView.setOnClickListener(listener);
            } else {
                ((TextView) view.findViewById(opts[i])).setOnClickListener(listener);
            }
        }
    }

    /**
     * Called with the chart's code to choose which variant of interval codes later clicks produce.
     * US codes hide the three-minute option; any other code shows it again and sets aShareStock.
     */
    public void setChartCode(String chartCode) {
        usStock = ChartDataHelper.isUSStockIndex(chartCode);
        if (usStock) {
            getContentView().findViewById(ViewIds.optMin3).setVisibility(View.GONE);
        } else {
            getContentView().findViewById(ViewIds.optMin3).setVisibility(View.VISIBLE);
            // For US codes aShareStock keeps its last value, but the listener checks usStock
            // first.
            aShareStock = ChartDataHelper.isAShareStockIndex(chartCode);
        }
    }

}
