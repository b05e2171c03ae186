/*
 * Shows a popup of four main chart shapes, highlights the one named by the default type, and
 * reports a choice through TiChangeListener.setMainShapeType as Candle, HighLow, Line or Area. A
 * click moves the highlight from the previous option to the clicked one and dismisses the popup.
 * Text colors come from the current activity's theme when defined there, else from the color
 * resources.
 */
package app.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.res.AttrRes;
import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.LayoutRes;
import app.res.ViewIds;

import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.external.utils.AuxiliaryUtil;

public class ShapePopupMenu extends PopupWindow {

    /**
     * The highlighted option. The constructor always sets it, because an unknown default type
     * falls back to Candle.
     */
    protected TextView selectedView;
    /**
     * These are defaults only. The constructor replaces them with theme attributes when defined.
     */
    private int selectedColor = AppUtils.getColor(ColorIds.com_talrotia_chart_pulldown_selected_text);
    private int textColor = AppUtils.getColor(ColorIds.com_talrotia_chart_pulldown_text);

    public ShapePopupMenu(final Context context, String defaultType, final TiChangeListener chartInterface) {
        // Unlike the interval menu, the inflater here comes from the passed context.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(LayoutRes.com_talrotia_chart_mainshape_menu, null);

        setBackgroundDrawable(new ColorDrawable());
        setFocusable(true);

        setContentView(view);
        // Theme colors override the defaults, which are kept when an attribute is missing. The
        // TypedArray is recycled after reading.
        TypedArray a = AuxiliaryUtil.getCurActivity().obtainStyledAttributes(new int[]{AttrRes.com_talrotia_chart_pulldown_selected_text,
                AttrRes.com_talrotia_chart_pulldown_text});
        selectedColor = a.getColor(0, selectedColor);
        textColor = a.getColor(1, textColor);
        a.recycle();
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A view id other than the four shapes sends no shape change, but still moves the
                // highlight and dismisses the popup.
                if (v.getId() == ViewIds.optCandle) {
                    chartInterface.setMainShapeType("Candle");
                } else if (v.getId() == ViewIds.optHighLow) {
                    chartInterface.setMainShapeType("HighLow");
                } else if (v.getId() == ViewIds.optLine) {
                    chartInterface.setMainShapeType("Line");
                } else if (v.getId() == ViewIds.optArea) {
                    chartInterface.setMainShapeType("Area");
                }
                // The previous option loses its background, color and bold text before the clicked
                // one gains them, so exactly one option looks selected.
                if (selectedView != null) {
                    AppUtils.setBackgroundDrawable(selectedView, null);
                    selectedView.setTextColor(textColor);
                    selectedView.getPaint().setFakeBoldText(false);
                }
                selectedView = (TextView) v;
                selectedView.setBackgroundResource(DrawableIds.com_talrotia_chart_pulldown_selected_bg);
                selectedView.setTextColor(selectedColor);
                selectedView.getPaint().setFakeBoldText(true);
                dismiss();
            }
        };
        int[] opts = new int[]{ViewIds.optCandle, ViewIds.optArea, ViewIds.optLine, ViewIds.optHighLow};
        // Any defaultType other than the four names, including null, leaves Candle selected. The
        // comparisons cannot throw on null because each literal is the receiver of equals.
        int defaultOpt = ViewIds.optCandle;

        if ("Candle".equals(defaultType)) {
            defaultOpt = ViewIds.optCandle;
        } else if ("HighLow".equals(defaultType)) {
            defaultOpt = ViewIds.optHighLow;
        } else if ("Line".equals(defaultType)) {
            defaultOpt = ViewIds.optLine;
        } else if ("Area".equals(defaultType)) {
            defaultOpt = ViewIds.optArea;
        }

        // Each of the four options gets the shared listener; the default option also gets the
        // selected background, color and bold text.
        for (int i = 0; i < opts.length; i++) {
            if (opts[i] == defaultOpt) {
                selectedView = (TextView) view.findViewById(opts[i]);
                selectedView.setOnClickListener(listener);
                selectedView.setBackgroundResource(DrawableIds.com_talrotia_chart_pulldown_selected_bg);
                selectedView.setTextColor(selectedColor);
                selectedView.getPaint().setFakeBoldText(true);
            } else {
                ((TextView) view.findViewById(opts[i])).setOnClickListener(listener);
            }
        }
    }

}
