/*
 * Draws a bar chart of signed values as a Drawable. Bars above a zero baseline use the up colour
 * and bars below it use the down colour, with dates under every third bar, the extreme values
 * labelled in a left column and an optional two-entry legend. setData stores reversed copies of
 * the strings and marks the chart dirty; the next draw parses them in loadData, lays out
 * rectangles in layoutChart, fits the y scale and paints. When built with an anchor view, touches
 * on that view pick the nearest bar, highlight it and show a popup with its date and amount;
 * dismissing the popup clears the selection.
 */
package raldelia;

import android.annotation.SuppressLint;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import app.chart2.ChartDrawUtil;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class NetFlowChart extends Drawable {

    /**
     * Bar positions on the x axis, rebuilt by loadData as 0..n-1 in step with labels; the touch
     * handler uses its size to tell whether any data is loaded.
     */
    private final List<Integer> xIndices = new ArrayList<Integer>();
    /**
     * Parsed values in display order; entries that parse to NaN are kept, though not drawn, so
     * indices keep matching labels.
     */
    private final ArrayList<Double> values = new ArrayList<Double>();
    private final List<String> labels = new ArrayList<String>();
    /**
     * Value strings as given to setData, reversed; they are parsed into values on the next draw.
     */
    private final List<String> rawValues = new ArrayList<String>();
    /**
     * Paddings are base units scaled by both the app resize factor and the screen density.
     */
    private final int leftPad = (int) (10 * AppUtils.getResize() * AppUtils.density);
    private final int topPad = (int) (5 * AppUtils.getResize() * AppUtils.density);
    private final int rightPad = (int) (10 * AppUtils.getResize() * AppUtils.density);
    private final int bottomPad = (int) (5 * AppUtils.getResize() * AppUtils.density);
    private final int legendGap = (int) (10 * AppUtils.getResize() * AppUtils.density);
    private final int legendOffset = (int) (5 * AppUtils.getResize() * AppUtils.density);
    private final int axisPad = (int) (10 * AppUtils.getResize() * AppUtils.density);
    /**
     * plotArea holds the edges of a single plot; xAxis maps bar indices and yAxis maps values to
     * pixels, with their ranges set in layoutChart, loadData and updateValueRange.
     */
    private final ChartDrawUtil.PlotPositions plotArea;
    private final ChartDrawUtil.LinearConverter xAxis;
    private final ChartDrawUtil.LinearConverter yAxis;
    private final Paint axisPaint;
    private final Paint dateTextPaint;
    private final Paint valueTextPaint;
    private final Paint upPaint;
    private final Paint downPaint;
    private final Paint legendTextPaint;
    private final Paint highlightPaint;
    private final String[] legendLabels;
    private final int[] legendWidths;
    private final int[] legendHeights;
    private final DecimalFormat decimalFormat;
    private Rect legendRect;
    private Rect dateRect;
    private Rect valueLabelRect;
    private Rect plotBounds;
    /**
     * Set by setData; draw clears it, reloads the data and lays out again before painting.
     */
    private boolean dirty;
    /**
     * True when the bounds last set differ from those layoutChart last copied; draw then runs the
     * layout again.
     */
    private boolean boundsChanged;
    private int labelWidth;
    private int labelHeight;
    private int labelTextHeight;
    private int labelBoxHeight;
    private double minValue;
    private double maxValue;
    private int maxLegendHeight = 0;
    private String widestLegendLabel = "";
    /**
     * A date label is drawn under bar indices divisible by this value, so under bars 0, 3, 6 and
     * so on.
     */
    private int labelInterval = 3;
    private boolean showLegend = false;
    private String minLabel = "";
    private String maxLabel = "";
    private String longestLabel = "";
    /**
     * Index of the highlighted bar, or -1 for none; the touch handler sets it and the popup's
     * dismiss listener resets it.
     */
    private int selectedIndex = -1;
    /**
     * Starting width only; loadData replaces it with half the pixel step between neighbouring
     * bars.
     */
    private float barWidth = (int) (10 * AppUtils.getResize() * AppUtils.density);
    /**
     * Gap between the right edge of the value-label column and the left edge of the plot.
     */
    private int barGap = (int) (2 * AppUtils.getResize() * AppUtils.density);
    private View anchorView;
    private PopupWindow popupWindow;
    private View popupView;
    private TransTextView dateText;
    private TransTextView amountText;

    /**
     * Theme colours fall back to white when an attribute is undefined. The popup and touch
     * listener are created only when an anchor view is given, so without one the chart still draws
     * but never selects a bar.
     */
    @SuppressLint("InflateParams")
    NetFlowChart(View anchorView) {
        this.anchorView = anchorView;
        TypedArray a = AppUtils.mainActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_stock_conn_axixs_grid,
                R.attr.com_talrotia_stock_conn_axixs_txt, R.attr.com_talrotia_stock_conn_quota_pn_selected_bg});
        int axisGrid = a.getColor(0, Color.WHITE);
        int axisTxt = a.getColor(1, Color.WHITE);
        int quotaSelected = a.getColor(2, Color.WHITE);
        a.recycle();

        plotArea = new ChartDrawUtil.PlotPositions(1);
        plotArea.setPlotCount(1);
        xAxis = new ChartDrawUtil.LinearConverter();
        yAxis = new ChartDrawUtil.LinearConverter();

        int upColor = AppUtils.getColorByUpDown(true);
        int downColor = AppUtils.getColorByUpDown(false);

        dateTextPaint = ChartDrawUtil.createTextPaint(axisTxt, true, AppUtils.getResize() * 13 * AppUtils.density);
        valueTextPaint = ChartDrawUtil.createTextPaint(axisTxt, true, AppUtils.getResize() * 13 * AppUtils.density);
        axisPaint = ChartDrawUtil.createTextPaint(axisGrid, true, AppUtils.getResize() * 15 * AppUtils.density);
        legendTextPaint = ChartDrawUtil.createTextPaint(axisTxt, true, AppUtils.getResize() * 13 * AppUtils.density);
        upPaint = ChartDrawUtil.createFillPaint(upColor, true);
        downPaint = ChartDrawUtil.createFillPaint(downColor, true);
        highlightPaint = ChartDrawUtil.createFillPaint(quotaSelected, true);

        legendLabels = new String[]{AppUtils.getString(R.string.com_talrotia_connect_quota_capital_inflow),
                AppUtils.getString(R.string.com_talrotia_connect_quota_capital_outflow)};
        legendWidths = new int[legendLabels.length];
        legendHeights = new int[legendLabels.length];

        // US symbols keep a dot as the decimal separator on any device locale, so the touch
        // handler can parse the formatted text back into a number.
        decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
        if (anchorView != null) {
            popupWindow = new PopupWindow();
            popupView = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_smallchart_pn_tip_layout, null);
            dateText = (TransTextView) popupView.findViewById(R.id.tv_date);
            amountText = (TransTextView) popupView.findViewById(R.id.tv_net_flow);
            popupWindow.setContentView(popupView);
            // A background drawable together with outside-touchable lets a touch outside the popup
            // dismiss it, and the listener below turns that dismissal into clearing the highlight
            // and redrawing.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    selectedIndex = -1;
                    NetFlowChart.this.anchorView.invalidate();
                }
            });

            anchorView.setOnTouchListener(new ChartTouchHandler());
        }
    }

    /**
     * Places the date row across the plot width, directly above the legend when the legend is
     * shown and otherwise above the bottom padding; its height is the measured "00/00" height plus
     * legendGap.
     */
    private void computeDateRect() {
        Rect rect = measureText(dateTextPaint, "00/00");
        int x1 = this.plotBounds.left + this.leftPad;
        int y1 = showLegend ? this.legendRect.top - rect.height() - this.legendGap : this.plotBounds.bottom - this.bottomPad - rect.height() - this.legendGap;
        int x2 = this.plotBounds.right - this.rightPad;
        int y2 = showLegend ? this.legendRect.top : this.plotBounds.bottom - this.bottomPad;
        this.dateRect = new Rect(x1, y1, x2, y2);
    }

    /**
     * The value column is as wide as the longest min/max label and runs down the padded height;
     * edge labels are right-aligned to its right edge, and the plot starts barGap to the right of
     * it.
     */
    private void computeValueRect() {
        Rect rect = measureText(valueTextPaint, longestLabel);
        int x1 = this.plotBounds.left + this.leftPad;
        int x2 = x1 + rect.width();
        int y1 = this.plotBounds.top + this.topPad;
        int y2 = this.plotBounds.bottom - this.bottomPad;
        this.valueLabelRect = new Rect(x1, y1, x2, y2);
    }

    /**
     * Copies the bounds, measures the labels and recomputes the rectangles, then sets the pixel
     * ranges of both axes. It depends on longestLabel, so draw runs it again after loadData
     * changes that label.
     */
    private void layoutChart() {
        this.plotBounds = this.copyBounds();
        Rect rect = measureText(valueTextPaint, this.longestLabel);
        this.labelBoxHeight = rect.height();
        this.labelTextHeight = ChartDrawUtil.strHeight(valueTextPaint, this.longestLabel);
        this.labelWidth = ChartDrawUtil.strWidth(dateTextPaint, "00/00");
        this.labelHeight = ChartDrawUtil.strHeight(dateTextPaint, "00/00");

        for (int i = 0; i < this.legendLabels.length; ++i) {
            this.legendWidths[i] = ChartDrawUtil.strWidth(this.legendTextPaint, this.legendLabels[i]);
            this.legendHeights[i] = ChartDrawUtil.strHeight(this.legendTextPaint, this.legendLabels[i]);
            // Because the comparison is strict, the first label wins among equal heights;
            // widestLegendLabel ends up as the tallest label, which computeLegendRect measures.
            if (this.legendHeights[i] > this.maxLegendHeight) {
                this.maxLegendHeight = this.legendHeights[i];
                this.widestLegendLabel = this.legendLabels[i];
            }
        }

        // The legend band has to exist before computeDateRect, which stacks the date row on top of
        // it.
        if (this.showLegend) {
            this.computeLegendRect();
        }
        this.computeValueRect();
        this.computeDateRect();
        this.plotArea.setPlotCount(1);
        // The plot spans from just right of the value column to the right padding, and from the
        // top padding down to the date row.
        this.plotArea.setLeft(this.valueLabelRect.right + this.barGap);
        this.plotArea.setTop(0, this.plotBounds.top + this.topPad);
        this.plotArea.setRight(this.plotBounds.right - this.rightPad);
        this.plotArea.setBottom(0, this.dateRect.top);
        this.xAxis.setPixelRange(this.plotArea.left(0), this.plotArea.right(0));
        // The range is given bottom first, so larger values map higher on screen. Each end is
        // inset by a label height plus axisPad, so an edge label centred on the min or max still
        // fits. Example: with a plot from 10 to 210, a label height of 12 and a pad of 10, the
        // range runs from 198-10=188 up to 32.
        this.yAxis.setPixelRange(this.plotArea.bottom(0) - this.labelBoxHeight - this.axisPad, this.plotArea.top(0) + this.labelBoxHeight + this.axisPad);
    }

    /**
     * coords hold the first and last bar index. The range found is widened to include zero, so the
     * baseline lies inside the scale. Example: values 5 to 20 give 0..20, and values -8 to -2 give
     * -8..0. A range of exactly zero becomes -1..1, so the scale does not collapse to a single
     * value.
     */
    private void updateValueRange(int[] coords) {
        int x1 = coords[0];
        int x2 = coords[1];
        double[] range = ChartDrawUtil.findRange(x1, x2, values, null);
        double minv = Math.min(0.0, range[0]);
        double maxv = Math.max(0.0, range[1]);
        if (minv == 0 && maxv == 0) {
            this.yAxis.setValueRange(-1, 1);
        } else {
            this.yAxis.setValueRange(Math.min(0.0, range[0]), Math.max(0.0, range[1]));
        }
    }

    /**
     * Paints each bar with its highlight strip and date label, then the zero line, the y-axis line
     * and the extreme labels; with no values nothing is drawn.
     */
    private void drawBars(Canvas canvas) {
        if (this.values.size() > 0) {
            for (int i = 0; i < this.values.size(); i++) {
                float x = this.xAxis.toPixel(this.xIndices.get(i));
                float zero = this.yAxis.toPixel(0);
                float y = this.yAxis.toPixel(this.values.get(i));

                if (i == selectedIndex) {
                    Rect highlight = new Rect();
                    highlight.top = this.plotArea.top(0);
                    highlight.bottom = this.plotArea.bottom(0);
                    // The strip reaches half a step on either side of the bar and the full plot
                    // height; it is painted before the bar so the bar stays on top.
                    highlight.left = (int) this.xAxis.toPixel(i - 0.5);
                    highlight.right = (int) this.xAxis.toPixel(i + 0.5);
                    canvas.drawRect(highlight, highlightPaint);
                }

                // non-zero bars are at least 2px high
                double delta = y - zero;
                // Example: a 0.6px difference truncates to 0 and is widened to 2px, while a value
                // lying exactly on the baseline keeps height 0.
                int bh = (int) Math.abs(delta);
                bh = (delta != 0 && bh < 2) ? 2 : bh;
                drawBar(canvas, (int) x, (int) zero, bh, values.get(i));

                if (i % labelInterval == 0) {
                    // drawCenteredText starts the text at the box's left edge, so horizontal
                    // centring comes from starting the box half a "00/00" width left of the bar.
                    Rect dr = new Rect((int) (x - this.labelWidth / 2), this.dateRect.top, (int) (x + this.labelWidth / 2), this.dateRect.bottom);
                    drawCenteredText(canvas, this.dateTextPaint, dr, this.labels.get(i));
                }
            }

            // A horizontal line at zero across the plot, then a vertical axis along the plot's
            // left edge covering the inset y pixel range.
            canvas.drawLine(this.plotArea.left(0), this.yAxis.toPixel(0), this.plotArea.right(0), this.yAxis.toPixel(0), axisPaint);
            float[] yRange = this.yAxis.getPixelRange();
            canvas.drawLine(this.plotArea.left(0), yRange[0], this.plotArea.left(0), yRange[1], axisPaint);

            // Only an extreme lying on the far side of zero gets a label, since zero itself is the
            // baseline; minValue and maxValue come from loadData.
            if (this.minValue < 0) {
                drawEdgeLabel(canvas, valueTextPaint, this.minLabel, this.minValue);
            }
            if (this.maxValue > 0) {
                drawEdgeLabel(canvas, valueTextPaint, this.maxLabel, this.maxValue);
            }
        }
    }

    /**
     * Treats bounds as a square: the radius is half its width, and the centre sits that far from
     * the top-left corner.
     */
    private void drawDot(Canvas canvas, Paint paint, Rect bounds) {
        int radius = bounds.width() / 2;
        canvas.drawCircle(bounds.left + radius, bounds.top + radius, radius, paint);
    }

    /**
     * Lays out dot, label, gap, dot, label as one row centred in legendRect; a row wider than the
     * rect starts at the rect's left edge instead. The dot radius gap3 is half the first label's
     * height less 3dp, and t insets each dot so it is vertically centred.
     */
    private void drawLegend(Canvas canvas) {
        int gap = (int) (5 * AppUtils.getResize() * AppUtils.density);
        int gap2 = (int) (10 * AppUtils.getResize() * AppUtils.density);
        int gap3 = this.legendHeights[0] / 2 - (int) (3 * AppUtils.getResize() * AppUtils.density);
        int sumWidth = gap3 * 4 + gap * 2 + this.legendWidths[0] + gap2 + this.legendWidths[1];
        int startx = this.legendRect.left;
        startx = Math.max(startx, startx + (this.legendRect.width() - sumWidth) / 2);
        Rect rect = new Rect(startx, this.legendRect.top, startx + sumWidth, this.legendRect.bottom);
        int t = (rect.height() / 2) - gap3;
        Rect dot1 = new Rect(rect.left, rect.top + t, rect.left + gap3 * 2, rect.bottom - t);
        startx = dot1.right;
        startx = startx + gap;
        Rect text1 = new Rect(startx, this.legendRect.top, startx + this.legendWidths[0], this.legendRect.top + (rect.height() + this.legendHeights[0]) / 2);
        startx = text1.right;
        startx = startx + gap2;
        Rect dot2 = new Rect(startx, rect.top + t, startx + gap3 * 2, rect.bottom - t);
        startx = dot2.right;
        startx = startx + gap;
        Rect text2 = new Rect(startx, this.legendRect.top, startx + this.legendWidths[1], this.legendRect.top + (rect.height() + this.legendHeights[1]) / 2);
        this.drawDot(canvas, this.upPaint, dot1);
        this.drawCenteredText(canvas, this.legendTextPaint, text1, this.legendLabels[0]);
        this.drawDot(canvas, this.downPaint, dot2);
        this.drawCenteredText(canvas, this.legendTextPaint, text2, this.legendLabels[1]);
    }

    /**
     * Draws a bar barWidth wide centred on x. Positive values rise from the baseline y and all
     * others hang below it, with each bar kept 1px clear of the zero line; NaN values are skipped.
     */
    private void drawBar(Canvas canvas, int x, int y, int height, double value) {
        if (Double.isNaN(value) || height < 0) {
            return;
        }
        boolean up = value > 0;
        int buffer = 1;
        float verticalBarWidth = this.barWidth;

        int top = up ? y - height - buffer : y + buffer;
        int bottom = up ? y - buffer : y + height + buffer;
        Rect rect = new Rect(x - (int) (verticalBarWidth / 2), top, x + (int) (verticalBarWidth / 2), bottom);
        canvas.drawRect(rect, up ? upPaint : downPaint);
    }

    /**
     * The baseline is chosen so the middle of the font's top-to-bottom extent sits at the middle
     * of the box. Example: a box from 0 to 20 with a font top of -15 and bottom of 4 gives a
     * baseline of (20 - 4 + 15) / 2 = 15.
     */
    private void drawCenteredText(Canvas canvas, Paint paint, Rect bounds, String text) {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int y = (bounds.bottom + bounds.top - fm.bottom - fm.top) / 2;
        canvas.drawText(text, bounds.left, y, paint);

    }

    /**
     * Right-aligns the label against the value column and centres it vertically on the pixel of v,
     * level with the end of that extreme's bar.
     */
    private void drawEdgeLabel(Canvas canvas, Paint paint, String text, double v) {
        Rect vBounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), vBounds);
        Rect bounds = new Rect(this.valueLabelRect.right - vBounds.width(), (int) (this.yAxis.toPixel(v) - vBounds.height() / 2), this.valueLabelRect.right, (int) (this.yAxis.toPixel(v) + vBounds.height() / 2));
        drawCenteredText(canvas, paint, bounds, text);
    }

    /**
     * Returns the glyph bounds with bottom rewritten by the same centring formula as
     * drawCenteredText; callers read height() of this rect as the label box height, not the raw
     * glyph height.
     */
    private static Rect measureText(Paint paint, String text) {
        Rect bounds = new Rect();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        paint.getTextBounds(text, 0, text.length(), bounds);
        bounds.bottom = (bounds.bottom + bounds.top - fm.bottom - fm.top) / 2;
        return bounds;
    }

    /**
     * Rebuilds xIndices and values from labels and rawValues, and tracks the smallest and largest
     * non-NaN values with their formatted labels. It relies on setData having reset minValue and
     * maxValue, and it sizes the bars from the x pixel range left by the previous layout.
     */
    private void loadData() {
        this.xIndices.clear();
        this.values.clear();
        this.xAxis.setValueRange(0, 1);
        if (this.labels != null && this.labels.size() > 0) {
            // One empty slot is kept at each end: n labels map to -1..n, so the first and last
            // bars do not sit on the plot edges.
            this.xAxis.setValueRange(-1, this.labels.size());
            for (int i = 0; i < this.labels.size(); i++) {
                this.xIndices.add(i);
            }
            for (String v : this.rawValues) {
                double value = StringUtil.parseDouble(v);
                this.values.add(value);
                if (Double.isNaN(value)) {
                    continue;
                }

                // A new extreme replaces its label, and an equal value rewrites it with the same
                // text. longestLabel keeps whichever label has more characters (maxLabel on a tie)
                // and sets the width of the value column.
                String text = StringUtil.format2KBMIncludeLan(value, 2, true);
                maxValue = Math.max(value, maxValue);
                minValue = Math.min(value, minValue);
                if (minValue == value) {
                    minLabel = text;
                }
                if (maxValue == value) {
                    maxLabel = text;
                }
                if (minLabel.length() > maxLabel.length()) {
                    longestLabel = minLabel;
                } else {
                    longestLabel = maxLabel;
                }
            }
            if(this.labels.size() >= 2) {
                // Bars are half the spacing between neighbours and at least 1px wide. Example: 10
                // labels map -1..10 onto a 220px plot, so the step is 20px and bars are 10px wide.
                // With a single label, half the whole pixel range is used.
                float w = (this.xAxis.toPixel(this.xIndices.get(1)) - this.xAxis.toPixel(this.xIndices.get(0))) / 2.0F;
                this.barWidth = Math.max(1.0F, w);
            } else {
                float w = (this.xAxis.getPixelRange()[1] - this.xAxis.getPixelRange()[0]) / 2.0F;
                this.barWidth = Math.max(1.0F, w);
            }
        }
    }

    /**
     * The legend band sits on the bottom padding across the plot width, as tall as the measured
     * widestLegendLabel plus legendOffset.
     */
    private void computeLegendRect() {
        Rect rect = measureText(legendTextPaint, this.widestLegendLabel);
        int x1 = this.plotBounds.left + leftPad;
        int y1 = this.plotBounds.bottom - this.bottomPad - rect.height() - this.legendOffset;
        int x2 = this.plotBounds.right - this.rightPad;
        int y2 = this.plotBounds.bottom - this.bottomPad;
        this.legendRect = new Rect(x1, y1, x2, y2);
    }

    /**
     * Hides the popup if it is showing, which also clears the highlight through the dismiss
     * listener.
     */
    public void dismiss() {
        if (this.popupWindow != null && popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        }
    }

    /**
     * The layout runs when the bounds changed. Empty bounds skip painting but leave dirty set, so
     * new data still loads once the chart has a size. Data is loaded before a second layout
     * because the longest value label changes the width of the column.
     */
    @Override
    public void draw(Canvas canvas) {
        if (this.boundsChanged) {
            this.layoutChart();
        }

        if (this.plotBounds.width()  <= 0 || this.plotBounds.height() <= 0) {
            return;
        }

        if (this.dirty) {
            this.dirty = false;
            this.loadData();
            this.layoutChart();
        }

        double[] xRange = this.xAxis.getValueRange();
        int[] xr = new int[]{
                (int) (xRange[0] - 1),
                (int) (xRange[1] + 1.5)
        };
        if (this.values != null) {
            xr[0] = 0;
            xr[1] = this.values.size() - 1;
        }

        // Clamps the scanned index range to the loaded bars. With 10 values and an x range of
        // -1..10, xr becomes 0..9 and bound runs from max(0, -1) to min(9, 10), that is 0..9.
        int[] bound = new int[]{
                Math.max(xr[0], (int) Math.round(xRange[0])),
                Math.min(xr[1], (int) Math.round(xRange[1]))
        };
        this.updateValueRange(bound);
        this.drawBars(canvas);
        if (this.showLegend) {
            this.drawLegend(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    /**
     * Flags a new layout when the bounds differ from those layoutChart last copied; before the
     * first layout plotBounds is null, so equals returns false and the flag is set.
     */
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        this.boundsChanged = !this.getBounds().equals(this.plotBounds);
    }

    /**
     * Takes value strings and labels as parallel lists and reverses both, so the last entry is
     * drawn at index 0 on the left. minValue and maxValue start at opposite extremes, so the first
     * non-NaN value parsed replaces both; the data is processed on the next draw.
     */
    public void setData(List<String> values, List<String> labels) {
        this.rawValues.clear();
        this.rawValues.addAll(values);
        this.labels.clear();
        this.labels.addAll(labels);
        Collections.reverse(this.rawValues);
        Collections.reverse(this.labels);

        minValue = Double.MAX_VALUE;
        maxValue = -Double.MAX_VALUE;

        minLabel = "";
        maxLabel = "";
        longestLabel = "";

        this.dirty = true;
    }

    /**
     * Selects the bar nearest a single-finger press inside the plot and shows its popup. Moving
     * more than 20px or cancelling dismisses the popup, while lifting the finger leaves it open.
     * Events are consumed once data is loaded.
     */
    private class ChartTouchHandler implements View.OnTouchListener {
        float downX, downY;

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int size = xIndices.size();
            if (size == 0) {
                return false;
            }

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Any earlier popup is closed first, which resets the selection through the
                // dismiss listener.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }

                if (event.getPointerCount() == 1) {
                    downX = event.getX();
                    downY = event.getY();
                    // A press outside the plot is consumed without selecting a bar.
                    if (!(downX > plotArea.left(0) && downX < plotArea.right(0) && downY > plotArea.top(0) && downY < plotArea.bottom(0))) {
                        return true;
                    }
                    // nearest bar index to the touch point
                    double x = xAxis.toValue(downX).doubleValue();
                    double[] range = xAxis.getValueRange();
                    int nIndex = xIndices.size() - 1;
                    // Example: with a range of -1..10, a touch mapping to 3.4 selects bar 3, and
                    // one mapping to -0.7 rounds to -1 and is raised to 0; positions past the last
                    // bar are lowered to n-1.
                    int left = Math.max(0, (int)Math.ceil(range[0]));
                    int mIndex = Math.min(nIndex, Math.max(left, Double.valueOf(Math.round(x)).intValue()));
                    selectedIndex = mIndex;
                    boolean showPopupWindow = false;
                    boolean isUp = false;
                    int w = 0;
                    int h = 0;
                    if (values.size() > selectedIndex && values.get(selectedIndex) != null && popupView != null) {
                        String date = labels.get(selectedIndex);
                        // Round-trips through the two-decimal format, so the popup shows and tests
                        // the amount at two decimals; a NaN value leaves the popup hidden and
                        // clears the selection further down.
                        double net = StringUtil.parseDouble(decimalFormat.format(values.get(selectedIndex)), Double.NaN);
                        showPopupWindow = !Double.isNaN(net);
                        isUp = net > 0;
                        if(dateText != null) {
                            dateText.setText(date);
                        }
                        if(amountText != null) {
                            amountText.setText(StringUtil.format2KBMIncludeLan(Double.valueOf(net), 2, true));
                            amountText.setTextColor(AppUtils.getColorByUpDown(net > 0));
                        }
                        w = (int) (AppUtils.getResize() * 100 * AppUtils.density);
                        // The popup height is 3.3 times the height of one glyph in the date font.
                        h = (int) (6.6 * ChartDrawUtil.strHeight(dateTextPaint, "我") / 2);
                        popupWindow.setWidth(w);
                        popupWindow.setHeight(h);
                    }

                    if (showPopupWindow) {
                        if(isUp) {
                            // showAsDropDown offsets from the anchor's bottom-left corner, so
                            // subtracting plotBounds.bottom turns the bar's drawable y into that
                            // offset. Rising bars put the popup h+10px above the value's pixel and
                            // falling bars put it 10px below, centred on the bar.
                            popupWindow.showAsDropDown(anchorView, (int) xAxis.toPixel(selectedIndex) - w / 2, (int) yAxis.toPixel(values.get(selectedIndex)) - plotBounds.bottom - h - 10);
                        } else {
                            popupWindow.showAsDropDown(anchorView, (int) xAxis.toPixel(selectedIndex) - w / 2, (int) yAxis.toPixel(values.get(selectedIndex)) - plotBounds.bottom + 10);
                        }
                        anchorView.invalidate();
                    } else {
                        selectedIndex = -1;
                        return true;
                    }
                }

            } else if (MotionEvent.ACTION_MOVE == event.getAction()) {
                // Dragging more than 20px from the press point on either axis closes the popup.
                if (Math.abs(event.getX() - downX) > 20 || Math.abs(event.getY() - downY) > 20) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            } else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
                if (MotionEvent.ACTION_CANCEL == event.getAction()) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            }
            return true;
        }
    }
}
