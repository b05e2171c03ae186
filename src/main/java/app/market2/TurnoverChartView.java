/*
 * Draws a stacked bar chart of turnover per date as a Drawable, with date labels under the bars,
 * three dashed value gridlines and a tooltip popup that opens on tap. setChartData stores the
 * per-series values and per-date totals and marks the data dirty, and setBounds flags a new
 * layout. draw then lays out the plot area, rebuilds the cumulative stacks, fixes the y range, and
 * draws axes and bars in that order. A touch listener on the anchor view maps a tap to a bar index
 * in selectedIndex, which drawing reads for the selection line, and dismissing the popup clears
 * it. The quoteTurnover flag switches label format, layout mode, theme colours and tooltip order.
 */
package app.market2;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TurnoverChartTooltipsView;

import app.chart2.ChartDrawUtil.LinearConverter;
import app.chart2.ChartDrawUtil.PlotPositions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static app.chart2.ChartDrawUtil.createFillPaint;
import static app.chart2.ChartDrawUtil.createLinePaint;
import static app.chart2.ChartDrawUtil.createTextPaint;
import static app.chart2.ChartDrawUtil.findRange;
import static app.chart2.ChartDrawUtil.strHeight;
import static app.chart2.ChartDrawUtil.strWidth;
import static com.talrotia.library.android.util.AppUtils.density;
import static com.talrotia.library.android.util.AppUtils.getColor;
import static com.talrotia.library.android.util.AppUtils.getResize;
import static com.talrotia.library.android.util.AppUtils.getString;
import static com.talrotia.library.android.util.AppUtils.mainActivity;

public class TurnoverChartView extends Drawable {
    private PopupWindow popup;
    private View anchorView;
    private Paint gridPaint;
    private Paint barPaints[];
    /**
     * Cumulative values per series, built by buildStackedData: entry i holds, for each date, the
     * sum of all enabled series 0..i, so it is the top edge of band i.
     */
    private List<? extends Number>[] stackedValues;
    private PlotPositions plotPositions;
    private boolean barEnabled[];
    /**
     * Values per series as supplied, one list per series and one entry per date; the tooltips show
     * these rather than the stacked sums.
     */
    private List<Double>[] rawValues;
    /**
     * Bar positions 0..n-1, one for each date label; touch handling treats null or empty as "no
     * data".
     */
    private List<Integer> indexes;
    private List<String> dateLabels;
    private int seriesCount = 0;
    private String[] seriesNames;
    private int[] seriesColors;
    private List<? extends Number> totalValues;
    /**
     * Smallest single value and largest per-date total seen by setChartData; maxValue sets the top
     * of the y range only when autoScale is off.
     */
    private double minValue = Double.NaN;
    private double maxValue = Double.NaN;
    private boolean quoteTurnover;
    private boolean showFirstBarLabel = false;
    /**
     * 3 draws date labels horizontally under each tick; any other value draws them vertically
     * along the bar.
     */
    private int layoutMode = 4;
    /**
     * 0 puts value labels left of the plot; any other value puts them on the right with a short
     * dashed tick.
     */
    private int axisSide = 0;
    private LinearConverter xConverter;
    private LinearConverter[] yConverters;
    private Rect chartBounds;
    /**
     * Set by setBounds and checked by drawChart, which reruns layoutChart while it is true.
     */
    private boolean boundsChanged;
    /**
     * Set whenever data or enabled series change, so the stacks are rebuilt lazily on the next
     * draw rather than at once.
     */
    private boolean dataDirty;
    private Paint dashPaint;

    private boolean autoScale = true;
    private int labelCount = 3;
    private float mScaleX = 1.0F;
    private Paint labelPaint, valuePaint;
    /**
     * Tick length and label spacing in pixels, scaled by screen density and the app resize factor.
     */
    private int tickSize = (int) (10 * density * getResize());
    private TurnoverChartTooltipsView tooltipView;
    /**
     * Bar index under the last tap, or -1 when nothing is selected; shared between the touch
     * listener, drawing and the popup dismiss listener.
     */
    private int selectedIndex = -1;

    /**
     * The number of colours sets the number of series, so the value arrays passed later must have
     * at least that many lists.
     */
    public TurnoverChartView(int[] mSeriesColor,View anchorView,boolean quoteTurnover) {
        this.anchorView = anchorView;
        this.quoteTurnover = quoteTurnover;
        // Without an anchor view there is no popup and no touch handling; the chart only draws.
        if(anchorView != null){
            popup = new PopupWindow();
            tooltipView = (TurnoverChartTooltipsView) LayoutInflater.from(mainActivity).
                    inflate(R.layout.com_talrotia_turnover_tooltips_pop, null);
            tooltipView.setQuoteTurnover(quoteTurnover);
            popup.setContentView(tooltipView);
            // A background drawable is set together with outside-touchable so that taps outside
            // the popup can dismiss it.
            popup.setBackgroundDrawable(new BitmapDrawable());
            popup.setOutsideTouchable(true);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Clearing the selection and invalidating the anchor removes the selection
                    // line drawn by drawBarSeries.
                    selectedIndex = -1;
                    anchorView.invalidate();
                }
            });
            anchorView.setOnTouchListener(new ChartTouchListener());
        }
        if(quoteTurnover){
            layoutMode = 3;
            axisSide = 1;
            labelCount = 3;
            seriesNames = new String[]{getString(R.string.com_talrotia_trans_turnover_buy),
                    getString(R.string.com_talrotia_trans_turnover_sell),
                    getString(R.string.com_talrotia_trans_turnover_others)};
            showFirstBarLabel = false;
        } else {
            layoutMode = 4;
            axisSide = 1;
            seriesNames = new String[]{getString(R.string.com_talrotia_market_turnover_chart_warrant),
                    getString(R.string.com_talrotia_market_turnover_chart_cbbc),
                    getString(R.string.com_talrotia_market_turnover_chart_stock)};
            showFirstBarLabel = true;
        }

        // Returning here leaves paints and converters unset, so this instance should not be drawn.
        if (mSeriesColor == null) {
            // cannot draw anything without series
            return;
        }

        seriesColors = mSeriesColor;
        seriesCount = seriesColors.length;
        this.barEnabled = new boolean[seriesCount];
        stackedValues = new List[seriesCount];
        barPaints = new Paint[seriesCount];

        for (int i = 0; i < seriesCount; i++) {
            barPaints[i] = createFillPaint(mSeriesColor[i], false);
            barEnabled[i] = true;
        }

        initPaints();

        // A single plot area holds every series; all bars share one x converter and one y
        // converter.
        plotPositions = new PlotPositions(1);
        plotPositions.setPlotCount(1);

        xConverter = new LinearConverter();
        yConverters = new LinearConverter[]{new LinearConverter()};
    }
    /**
     * this is the function that sets the limit of the trans data
     */
    private void updateValueRange(Canvas canvas, int[] displayRange) {
        // Both bounds start as NaN so that findRange can fill them from the data.
        double[] valueRange = {Double.NaN, Double.NaN};
        // use the stacked bar values as the range reference
        if (autoScale) {
            if (stackedValues != null) {
                for (int i = 0; i < stackedValues.length; i++) {
                    findRange(displayRange[0], displayRange[1], stackedValues[i], valueRange);
                }
            }
            // The lower bound is pinned to zero so every bar grows from the plot bottom, whatever
            // the smallest stacked value is.
            valueRange[0] = 0;

        } else {
            valueRange[0] = 0;
            valueRange[1] = maxValue;
        }
        // Together with the pixel range set in layoutChart, this maps value 0 to the plot bottom
        // and the maximum to a point slightly below the plot top.
        yConverters[0].setValueRange(valueRange[0], valueRange[1]);
    }

    private void drawAxes(Canvas canvas, int[] displayRange) {
        for (int i = 0; i < plotPositions.getPlotCount(); i++) {
            canvas.drawRect(plotPositions.left(i), plotPositions.top(i),
                    plotPositions.right(i), plotPositions.bottom(i), gridPaint);
        }
        // The axis labels and gridlines are skipped when no series is enabled; only the plot frame
        // stays.
        boolean isHasChecked = false;
        if (barEnabled != null && indexes != null && indexes.size() >= 0) {
            for (boolean b : barEnabled) {
                if (b) {
                    isHasChecked = true;
                    break;
                }
            }
        }
        if (!isHasChecked) {
            return;
        }
        // Height of a two-digit sample, used as the line height for text placement below and
        // beside the plot.
        int dummyHeight = strHeight(labelPaint, "12");  // dummy day text
        int labelY = plotPositions.bottom(0);

        //Draw split Line
        if (indexes != null && indexes.size() > 0) {
            if(!quoteTurnover){
                // Width of one bar slot less a pixel; ticks sit half a slot left of each bar
                // centre, so n+1 ticks bound the n slots.
                float lineSpace = Math.max(0, xConverter.toPixel(1) - xConverter.toPixel(0) - 1);
                for (int i = 0; i <= indexes.size(); i++) {
                    float centerX1 = xConverter.toPixel(i) - lineSpace / 2;
                    canvas.drawLine(centerX1, plotPositions.bottom(0), centerX1,
                            plotPositions.bottom(0) + tickSize / 2, gridPaint);
                }
            }
            //Draw date text
            if (displayRange != null) {
                float step;
                // Spacing between date labels: the pixel span of the display range split into
                // labelCount-1 gaps. With five dates and totals set, the range is 0..4 and three
                // labels fall at indexes 0, 2 and 4.
                step = Math.abs((xConverter.toPixel(displayRange[0]) - xConverter.toPixel(displayRange[1])) / (labelCount - 1) * 1F);
                float pixel;
                int label;
                String dayText;
                for (int i = 0; i < labelCount; i++) {
                    pixel = (xConverter.toPixel(0) + step * i);
                    // The label position is converted back to an index, rounded and clamped to
                    // 0..n-1, and then snapped to that bar centre so each label sits under a bar.
                    label = Math.min(Math.max(0, (int) Math.round(xConverter.toValue(pixel).doubleValue())), indexes.size() - 1);
                    pixel = xConverter.toPixel(label);
                    dayText = dateLabels != null ? dateLabels.get(label) : null;
                    if(!TextUtils.isEmpty(dayText)){
                        // Keeps the text from the sixth character onward, up to the tenth in the
                        // market chart, so each date label must be at least that long.
                        dayText = quoteTurnover ? dayText.substring(5):dayText.substring(5,10);
                    }
                    int strWidth = strWidth(labelPaint, dayText);
                    if (!TextUtils.isEmpty(dayText)) {
                        if(layoutMode == 3){
                            canvas.drawText(dayText, pixel - strWidth / 2, labelY + tickSize + dummyHeight, labelPaint);
                            if(quoteTurnover) {
                                canvas.drawLine(pixel, plotPositions.bottom(0), pixel,
                                        plotPositions.bottom(0) + tickSize / 2, gridPaint);
                            }
                        } else {
                            // Vertical labels are drawn along a path that runs upward from below
                            // the tick, so the text reads bottom to top; shifting x by half the
                            // text height centres the glyphs on the bar.
                            Path p = new Path();
                            float startX = pixel + dummyHeight / 2;
                            p.moveTo(startX, labelY + tickSize + strWidth);
                            p.lineTo(startX, labelY + tickSize);
                            p.close();
                            canvas.drawTextOnPath(dayText, p, 0, 0, labelPaint);
                        }
                    }
                }
            }
        }
        // Middle of the plot height; the three value gridlines sit at the top, this middle and the
        // bottom.
        float startY = plotPositions.top(0) + Math.abs(plotPositions.top(0) - plotPositions.bottom(0)) / 2;
        canvas.drawLine(plotPositions.left(0), startY, plotPositions.right(0), startY, dashPaint);
        float valueScaleY;
        Number value;
        float labelX, valY1;
        int valTextWidth;
        String valStr;
        LinearConverter temp = yConverters[0];
        float[] valuesY = new float[]{plotPositions.top(0), startY, plotPositions.bottom(0)};
        for (int j = 0; j < valuesY.length; j++) {
            valueScaleY = valuesY[j];
            canvas.drawLine(plotPositions.left(0), valueScaleY, plotPositions.right(0), valueScaleY, dashPaint);
            // Each gridline's value is read back from its pixel through the y converter; because
            // the range top sits below the plot top, the top label is a little above the data
            // maximum.
            value = temp.toValue(valueScaleY);
            valStr = quoteTurnover?StringUtil.formatToKBM(value,2,false):StringUtil.formatToKBM(value,2,false);
            labelX = plotPositions.right(0) + tickSize;
            // The top label is moved down one text height to stay inside the plot, the middle one
            // half a height to centre it on its line, and the bottom one sits on its line.
            if (j == 0) {
                valY1 = valueScaleY + dummyHeight;
            } else if (j == valuesY.length - 1) {
                valY1 = valueScaleY;
            } else {
                valY1 = valueScaleY + dummyHeight / 2;
            }
            if (axisSide == 0) {
                // Measuring the text with an extra digit leaves a gap between left-side labels and
                // the plot edge.
                valTextWidth = strWidth(labelPaint, valStr + "0");
                labelX = plotPositions.left(0) - valTextWidth - 2;
            } else {
                canvas.drawLine(plotPositions.right(0), valueScaleY, labelX - tickSize / 2, valueScaleY, dashPaint);
            }
            canvas.drawText(valStr, labelX, valY1, labelPaint);
        }
    }

    /**
     * Refreshes the open tooltip with new values, but only while it is showing for the date given;
     * any other date or a closed popup leaves it as it is.
     */
    public void updatePopData(String date) {
        if (popup != null && popup.isShowing() && selectedIndex >= 0) {
            if (dateLabels != null && selectedIndex < dateLabels.size()
                    && dateLabels.get(selectedIndex).equals(date)) {
                if (tooltipView != null) {
                    // Raw values of enabled series at one decimal place, reversed in the market
                    // chart so their order matches the tooltip built on tap.
                    List<String> value = new ArrayList<>();
                    for (int i = 0; i < barEnabled.length; i++) {
                        if (barEnabled[i])
                            value.add(StringUtil.formatToKBM(rawValues[i].get(selectedIndex),1,false));
                    }
                    if(!quoteTurnover){
                        Collections.reverse(value);
                    }
                    tooltipView.updateValue(value);
                }
            }
        }
    }

    /**
     * Draws one series as bars centred on each index, from the plot bottom up to the series'
     * stacked value.
     */
    private <X, Y> void drawBars(Canvas canvas, LinearConverter xScale, List<? extends X> xValues,
                       LinearConverter yScale, List<? extends Number> yValues, int[] displayRange, boolean isWarrantChart, Paint barPaint) {
        if (yValues != null) {
            int bottom = plotPositions.bottom(0);
            for (int i = 0; i < yValues.size() * mScaleX; i++) {
                float x = xScale.toPixel(i);
                float yPixelBottom = bottom;
                // With mScaleX at 1 this is just the pixel of the value; the factor scales the bar
                // height about the bottom.
                float yPixelTop = yPixelBottom - (yPixelBottom - yScale.toPixel(yValues.get(i))) * mScaleX;
                // Each bar spans 0.4 of a slot: with a 50-pixel slot, delta is 49 × 0.2 = 9.8
                // pixels on each side of the centre.
                float delta = Math.max(0, xScale.toPixel(1) - xScale.toPixel(0) - 1) * 0.2f;
                float xStart = x - delta;
                float xEnd = x + delta;
                // Zero values draw no bar, yet their label is still drawn when labels are enabled.
                if (yValues.get(i).doubleValue()!=0) {
                    //Bar
                    canvas.drawRect(xStart , yPixelTop, xEnd, yPixelBottom, barPaint);
                }
                //Show Bar value
                if (isWarrantChart) {
                    String value = StringUtil.formatToKBM(yValues.get(i), 0, false);
                    canvas.drawText(value, x - strWidth(valuePaint, value) / 2, yPixelTop - tickSize / 2, valuePaint);
                }
            }
        }
    }

    private void drawBarSeries(Canvas canvas, int[] displayRange) {
        if (stackedValues == null) {
            return;
        }
        if (selectedIndex != -1) {
            // The selection is marked by a full-height vertical line through the selected bar
            // centre.
            float selectedXPosition = xConverter.toPixel(selectedIndex);
            //Draw Selected seek bar
            canvas.drawLine(selectedXPosition, plotPositions.top(0), selectedXPosition, plotPositions.bottom(0), labelPaint);
        }
        // draws in reverse order of series; only the first drawn series may show its values
        boolean isWarrantChart = showFirstBarLabel;
        // Higher series hold larger cumulative sums, so drawing them first and the lower ones on
        // top leaves each band visible in its own colour. Example: raw 2, 3 and 5 stack to 2, 5
        // and 10.
        for (int i = seriesCount - 1; i >= 0; i--) {
            if (!barEnabled[i])
                continue;
            drawBars(canvas, xConverter, indexes, yConverters[0], stackedValues[i], displayRange, isWarrantChart, barPaints[i]);
            // Only the first drawn enabled series, whose stack is the total of the enabled series,
            // gets value labels.
            isWarrantChart = false;
        }

    }

    private void initPaints() {
        // Resource colours serve as defaults; the grid and axis use the same colour.
        int colorGrid = getColor(R.color.com_talrotia_index_inner_grid);
        int colorAxis = getColor(R.color.com_talrotia_index_inner_grid);
        int colorTextPrice = getColor(R.color.com_talrotia_txt01);
        int colorTextSeekBar = getColor(R.color.com_talrotia_market_trans_xy_value_txt);

        if (quoteTurnover) {
            // In quote mode the current theme's attributes override these colours, read in the
            // same order as the array indexes below.
            TypedArray attr = mainActivity.obtainStyledAttributes(new int[]{
                    R.attr.com_talrotia_index_inner_grid,
                    R.attr.com_talrotia_index_inner_grid,
                    R.attr.com_talrotia_txt01,
                    R.attr.com_talrotia_market_trans_xy_value_txt});

            // A theme attribute that is missing keeps the resource colour above.
            colorGrid = attr.getColor(0, colorGrid);
            colorAxis = attr.getColor(1, colorAxis);
            colorTextPrice = attr.getColor(2, colorTextPrice);
            colorTextSeekBar = attr.getColor(3, colorTextSeekBar);
            // The typed array must be recycled once its colours are read.
            attr.recycle();
        }

        // Dashes are 5 pixels on and 2 off; this paint draws the value gridlines and their ticks.
        dashPaint = createLinePaint(colorAxis, false, new DashPathEffect(new float[]{5, 2}, 1));
        dashPaint.setStrokeWidth(1);
        labelPaint = createTextPaint(colorTextSeekBar, true, getResize() * 10 * density);
        // Bar value labels use a slightly smaller text size than the axis labels.
        valuePaint = createTextPaint(colorTextSeekBar, true, getResize() * 9 * density);

        gridPaint = createLinePaint(colorGrid, false, null);

    }

    private void buildStackedData() {
        // Without values the previous stacks and indexes are kept.
        if (rawValues == null || rawValues.length == 0) {
            return;
        }

        indexes = new ArrayList<>();

        if (dateLabels != null) {
            int i = 0;
            while (i < dateLabels.size()) {
                indexes.add(i);
                i++;
            }
        }
        // The market chart labels every bar; quote mode keeps its fixed three labels.
        if(!quoteTurnover){
            labelCount = indexes.size();
        }

        List<Double> results[] = new List[]{new ArrayList(), new ArrayList(), new ArrayList()};
        double cuml;
        for (int i = 0; i < seriesCount; i++) {
            for (int j = 0; j < rawValues[i].size(); j++) {
                cuml = 0;
                // Sums only enabled series from 0 up to i, so a disabled series adds nothing to
                // the bands above it. With series 1 off, raw 2, 3 and 5 stack to 2, 2 and 7.
                for (int k = i; k >= 0; k--) {
                    if (barEnabled[k])
                        cuml += rawValues[k].get(j);
                }
                results[i].add(cuml);
            }
        }
        stackedValues = results;
        // Each index is centred in a slot one unit wide: for five dates, -0.5..4.5 places index 0
        // a tenth of the width from the left.
        xConverter.setValueRange(-0.5, indexes.size() - 0.5);
    }

    private void layoutChart(Canvas canvas) {
        // Width of a sample number, used to reserve room for the value labels beside the plot.
        int maxTextWidth = strWidth(labelPaint, "0000.0000");
        // Horizontal date labels need one text height under the plot; vertical ones need the
        // length of a sample label.
        int xAxisHeight = layoutMode == 3 ? strHeight(labelPaint, "20-12") : strWidth(labelPaint, "20-12");
        // The copy is compared with later bounds in setBounds to detect a change.
        chartBounds = copyBounds();

        plotPositions.setPlotCount(1);
        if (axisSide == 0) {
            plotPositions.setLeft(chartBounds.left + maxTextWidth);
            plotPositions.setRight(chartBounds.right - 4 - maxTextWidth / 3);
        } else {
            plotPositions.setLeft(chartBounds.left + 4 + maxTextWidth / 3);
            plotPositions.setRight(chartBounds.right - maxTextWidth - tickSize);
        }
        plotPositions.setTop(0, chartBounds.top + 2);

        // The space below the plot holds the tick, the date labels and 6 pixels of padding.
        plotPositions.setBottom(0, chartBounds.bottom - xAxisHeight - 6 - tickSize);  // 6 is the label padding
        int length = plotPositions.bottom(0) - plotPositions.top(0);
        // The top of the value range sits a twentieth of the plot height below the top, leaving
        // headroom above the tallest bar.
        float y0 = plotPositions.top(0) + length / 20f;
        if (showFirstBarLabel) {
            // leave room for the bar value labels
            y0 = y0 + strHeight(valuePaint, "1B") + tickSize / 2;
        }
        // The pixel range runs from bottom to top, so larger values map to smaller y.
        yConverters[0].setPixelRange(plotPositions.bottom(0), y0);
        xConverter.setPixelRange(plotPositions.left(0), plotPositions.right(0));
    }

    public void dismissPop() {
        if( popup != null && popup.isShowing()){
            popup.dismiss();
        }
    }

    /**
     * Layout must run before the stacks are rebuilt, because buildStackedData only sets the x
     * value range and relies on the pixel range set here.
     */
    protected void drawChart(Canvas canvas) {
        if (boundsChanged) {
            layoutChart(canvas);
        }

        if (chartBounds.width() <= 0 || chartBounds.height() <= 0) {
            // no chart area
            return;
        }

        if (dataDirty) {
            buildStackedData();
            dataDirty = false;
        }

        double[] valueScale = xConverter.getValueRange();
        // Range widened beyond the data: for -0.5..4.5 it becomes -1..6, and with totals set it is
        // replaced by 0..n-1.
        int[] displayRange = new int[]{(int) (valueScale[0] - 1), (int) (valueScale[1] + 1.5)};
        if (totalValues != null) {
            displayRange[0] = 0;
            displayRange[1] = totalValues.size() - 1;
        }
        // The y range is computed over the indexes actually inside the x range; rounding -0.5
        // gives 0 and 4.5 gives 5, which the min then cuts to 4 for five dates.
        updateValueRange(canvas, new int[]{Math.max(displayRange[0], (int) Math.round(valueScale[0])),
                Math.min(displayRange[1], (int) Math.round(valueScale[1]))});
        drawAxes(canvas, displayRange);
        drawBarSeries(canvas, displayRange);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Compares the new bounds with those used at the last layout; equal bounds skip a new
        // layout.
        boundsChanged = !getBounds().equals(chartBounds);
    }

    public void setChartData(List<String> dateLabels, List<Double>[] rawValues) {
        this.dateLabels = dateLabels;
        this.rawValues = rawValues;
        // Builds per-date totals over all series, enabled or not; each series needs at least as
        // many entries as series 0.
        if (rawValues != null) {
            double sum;
            List<Double> total = new ArrayList<>();
            for (int i = 0; i < this.rawValues[0].size(); i++) {
                sum = 0;
                for (int j = 0; j < seriesCount; j++) {
                    double value = this.rawValues[j].get(i);
                    sum += value;
                    if (Double.isNaN(minValue) || minValue > value) {
                        minValue = value;
                    }
                    // The running sum, not the single value, is compared, so maxValue tracks the
                    // tallest stack.
                    if (Double.isNaN(maxValue) || maxValue < sum) {
                        maxValue = sum;
                    }
                }
                total.add(sum);
            }
            totalValues = total;
        }
        dataDirty = true;
    }

    /**
     * Replaces the enabled flags; a null array does not mark the data dirty, so the stacks stay as
     * they were.
     */
    public void setNeedDrawBar(boolean[] barEnabled) {
        this.barEnabled = barEnabled;
        if (barEnabled != null) {
            dataDirty = true;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        drawChart(canvas);
    }

    /**
     * Alpha and colour filters are ignored; the paints keep their own colours.
     */
    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }

    /**
     * Turns a tap inside the plot into a bar selection and a tooltip, and closes the tooltip on
     * drags and cancels.
     */
    private class ChartTouchListener implements View.OnTouchListener {
        float downX, downY;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false when there is no data lets the touch pass to the view; every other
            // event is consumed.
            if (indexes == null || indexes.size() == 0) {
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Each new touch first closes any open tooltip, which clears the selection through
                // the dismiss listener.
                if (popup != null && popup.isShowing()){
                    popup.dismiss();
                }
                if (event.getPointerCount() == 1) {
                    downX = event.getX();
                    downY = event.getY();
                    // Only taps strictly inside the plot select a bar; taps on the label margins
                    // are ignored.
                    if (downX > plotPositions.left(0) && downX < plotPositions.right(0)
                            && downY > plotPositions.top(0) && downY < plotPositions.bottom(0)) {
                        double downIndex = xConverter.toValue(downX).doubleValue();
                        double[] valueScale = xConverter.getValueRange();
                        int lastIndex = indexes.size() - 1;
                        // The tapped value is rounded and clamped to the first index in the x
                        // range and to the last index: with range -0.5..4.5, a tap at value 2.6
                        // selects bar 3.
                        int flooredIndex = Math.max(0, (int) Math.ceil(valueScale[0]));
                        int selectedIndex = Double.valueOf(Math.round(downIndex)).intValue();
                        selectedIndex = Math.max(flooredIndex, selectedIndex);
                        TurnoverChartView.this.selectedIndex = Math.min(lastIndex, selectedIndex);
                        if (barEnabled != null) {
                            List<String> datas = new ArrayList<>();
                            List<String> valueData = new ArrayList<>();
                            List<Integer> colorData = new ArrayList<>();
                            boolean flag = false;
                            for (int i = 0; i < barEnabled.length; i++) {
                                if (barEnabled[i]){
                                    Number value = stackedValues[i].get(TurnoverChartView.this.selectedIndex);
                                    // The popup opens only if some enabled series has a non-zero
                                    // stacked value at the tapped index.
                                    if (value.doubleValue() != 0){
                                        flag = true;
                                    }
                                    datas.add(seriesNames[i]);
                                    valueData.add(StringUtil.formatToKBM(rawValues[i].get(TurnoverChartView.this.selectedIndex),1,false));
                                    colorData.add(seriesColors[i]);
                                }
                            }
                            // The market chart stacks series 0 at the bottom, so reversing lists
                            // the tooltip rows top to bottom like the bands.
                            if(!quoteTurnover){
                                Collections.reverse(datas);
                                Collections.reverse(valueData);
                                Collections.reverse(colorData);
                            }
                            if (datas.size() > 0 && tooltipView != null) {
                                String date = dateLabels.get(selectedIndex);
                                date = quoteTurnover?date.substring(5):date.substring(5,10);
                                tooltipView.setText(date, datas, valueData ,colorData);
                                int width = (int) (getResize() * 130 * density);
                                // Height allows one text line per row plus four and a half lines
                                // for the date and padding.
                                int height = (int) ((datas.size()+4.5) * strHeight(labelPaint,"000我"));
                                popup.setWidth(width);
                                popup.setHeight(height);
                            }
                            if( flag) {
                                // The y offset is negative, lifting the popup from below the
                                // anchor up towards the tap point.
                                popup.showAsDropDown(anchorView, (int) downX, (int) (downY - chartBounds.bottom));
                                anchorView.invalidate();
                            }else{
                                // With nothing to show, the selection is cleared so no line is
                                // drawn.
                                TurnoverChartView.this.selectedIndex = -1;
                            }
                        }
                    }
                }
                return true;
            } else if (MotionEvent.ACTION_MOVE == event.getAction()) {
                float moveX = event.getX();
                float moveY = event.getY();
                // A drag of more than 20 pixels on either axis closes the tooltip, so scrolling
                // does not leave it open.
                if ((Math.abs(moveX - downX) > 20) || (Math.abs(moveY - downY) > 20)) {
                    if (popup != null && popup.isShowing()){
                        popup.dismiss();
                    }
                }
            } else if (MotionEvent.ACTION_CANCEL == event.getAction()) {
                if (popup != null && popup.isShowing()){
                    popup.dismiss();
                }
            }
            return true;

        }
    }
}
