/*
 * Draws technical-indicator series and the main price series on an Android Canvas, and prints a
 * colored legend of values at a given data index. createTiDrawer picks the ParamDrawer subclass
 * that matches the runtime class of a TiParameter, attaches the line and info paints, and gives
 * some indicators their own number format. setTiColor and setDrawerColor then copy theme colors
 * from ChartColors into each drawer's fields. Each drawer reads series (one list per plotted line,
 * in an order fixed per indicator) and values (the x values), which are set from outside.
 * RangedDrawer.config widens a value range over the visible index window, and draw paints through
 * ChartDrawUtil with the given converters. drawInfo lays out labels left to right from an x
 * position, shrinks infoPaint for the call when they outgrow bounds, and returns where further
 * text may start.
 */
package app.chart.drawing;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.chart.ui.ti.TiParameter;
import com.talrotia.library.chart.ui.ti.parameter.BBollParameter;
import com.talrotia.library.chart.ui.ti.parameter.DmiParameter;
import com.talrotia.library.chart.ui.ti.parameter.KDJParameter;
import com.talrotia.library.chart.ui.ti.parameter.MaParameter;
import com.talrotia.library.chart.ui.ti.parameter.MacdParameter;
import com.talrotia.library.chart.ui.ti.parameter.ObvParameter;
import com.talrotia.library.chart.ui.ti.parameter.RocParameter;
import com.talrotia.library.chart.ui.ti.parameter.SarParameter;
import com.talrotia.library.chart.ui.ti.parameter.SriParameter;
import com.talrotia.library.chart.ui.ti.parameter.StcParameter;
import com.talrotia.library.chart.ui.ti.parameter.VolParameter;
import com.talrotia.library.chart.ui.ti.parameter.WillianParameter;

import app.chart.TiHelper;
import app.chart2.ChartDrawUtil;
import app.chart2.ChartDrawUtil.CandleRenderer;
import app.chart2.ChartDrawUtil.ItemValues;
import app.chart2.ChartDrawUtil.LinearConverter;
import app.chart2.ChartDrawUtil.OhlcRenderer;
import app.chart2.ChartDrawUtil.SerieRenderer;
import app.chart2.ChartDrawUtil.ValueToPixel;
import app.res.StringRes;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Indicator view drawing.<br>
 * Draw Indicator series data points on chart view.
 */
public abstract class IndicatorDrawer {

    /**
     * line paint
     */
    Paint paint;

    /**
     * current ti series
     */
    public List<? extends Number>[] series;

    /**
     * bound
     */
    public Rect bounds = new Rect();

    /**
     * current series x values, set when drawing
     */
    public List<? extends Number> values;
    ///////////////////////////////////////////////////////////////////////////

    public IndicatorDrawer() {
        super();
    }

    /**
     * draw series on screen
     */
    public abstract void draw(Canvas canvas,
                              LinearConverter xConverter,
                              LinearConverter yConverter,
                              int[] drawRange);

    /**
     * Base for drawers that carry their TiParameter settings and can print a legend. draw and
     * drawInfo read parameter, paint and infoPaint, and createTiDrawer sets all three, so these
     * must be in place before either method runs.
     */
    public static abstract class ParamDrawer<T extends TiParameter> extends RangedDrawer {
        /**
         * series parameter
         */
        public T parameter;

        /**
         * One DecimalFormat with three fixed decimals, shared by every drawer whose formatter is
         * not replaced; 12.3456 prints as 12.346. createTiDrawer gives the volume and OBV drawers
         * "#,###" and the MACD drawer "0.00000" instead.
         */
        static NumberFormat numberFormat = new DecimalFormat("0.000");
        public NumberFormat formatter = numberFormat;
        /**
         * When true, the MA, SAR and Bollinger legends format values with AppUtils.formatUsPriceD
         * instead of formatter; every other drawer ignores this flag.
         */
        public boolean usPriceFormat = false;

        /**
         * paint for title text
         */
        public Paint infoPaint;

        /**
         * draw series info on top of this series
         *
         * @param canvas
         * @param index
         * @param x
         * @param y
         *
         * @return the x pos of the next draw
         */
        public abstract float drawInfo(Canvas canvas, int index, float x, float y);

    }

    ///////////////////////////////////////////////////////////////////////////
    //  SPECIFIC INDICATOR DRAWER
    ///////////////////////////////////////////////////////////////////////////

    public static class MaDrawer extends ParamDrawer<MaParameter> {
        /**
         * colors for each list
         */
        public int[] colors = new int[]{Color.RED, Color.GREEN, Color.BLUE, Color.CYAN,
                Color.YELLOW};
        /**
         * infoTexts and infoColors are parallel lists: label k is drawn in color k. They are kept
         * as fields and cleared at the start of each drawInfo call, so stale labels never carry
         * over between calls.
         */
        List<String> infoTexts = new ArrayList<>(4);
        List<Integer> infoColors = new ArrayList<>(4);

        /**
         * Package-private, so outside this package the drawer is obtained through createTiDrawer,
         * which also sets its parameter and paints.
         */
        MaDrawer() {
        }

        @Override

        public void draw(Canvas canvas, LinearConverter xConverter,
                         LinearConverter yConverter, int[] drawRange) {
            if (series == null)
                return;

            // Position i in drawFlag, colors and series refers to the same moving average, so line
            // i is drawn only when its sma flag is on and its list exists. The flag array covers
            // five averages.
            boolean[] drawFlag = new boolean[]{parameter.getSma1(),
                    parameter.getSma2(),
                    parameter.getSma3(),
                    parameter.getSma4(),
                    parameter.getSma5()};

            for (int i = 0; i < series.length; i++) {
                if (!drawFlag[i] || series[i] == null)
                    continue;
                // All averages share one paint, so its color is set again before each line;
                // otherwise a line would keep the previous average's color.
                paint.setColor(colors[i]);
                // drawTrimHeadLineSerie gets the whole x list, one y list and drawRange, the index
                // window that RangedDrawer.config also scans.
                ChartDrawUtil.drawTrimHeadLineSerie(canvas, xConverter,
                        values, yConverter,
                        series[i],
                        drawRange,
                        paint);
            }
        }

        @Override
        public float drawInfo(Canvas canvas, int index, float x, float y) {
            if (series == null)
                return x;
            // Moves the baseline down by the height of "j" plus 2 pixels so the legend row sits
            // below the given y. Every drawInfo in this file starts with this same step.
            y += ChartDrawUtil.strHeight(infoPaint, "j") + 2;

            String infoPartStr = "-";
            // Parameter type 1 labels the row EMA, 2 labels it WMA, and any other value labels it
            // SMA. With day 20, type 1 and a value of 12.3456, the label reads "20-EMA: 12.346"
            // under the default formatter.
            switch (parameter.getType()) {
                default:
                    infoPartStr += "SMA: ";
                    break;
                case 1:
                    infoPartStr += "EMA: ";
                    break;
                case 2:
                    infoPartStr += "WMA: ";
                    break;
            }
            infoTexts.clear();
            infoColors.clear();
            int[] days = new int[]{parameter.getDay1(),
                    parameter.getDay2(),
                    parameter.getDay3(),
                    parameter.getDay4(),
                    parameter.getDay5()};
            boolean[] flags = new boolean[]{parameter.getSma1(),
                    parameter.getSma2(),
                    parameter.getSma3(),
                    parameter.getSma4(),
                    parameter.getSma5()};
            for (int i = 0; i < series.length; i++) {
                if (!flags[i] || series[i] == null)
                    continue;
                // An average is left out of the legend when its list is shorter than index or
                // holds null there, so only averages with a point at that index are listed.
                if (series[i].size() > index && series[i].get(index) != null) {
                    infoColors.add(colors[i]);
                    infoTexts.add(days[i] + infoPartStr +(usPriceFormat?
                            AppUtils.formatUsPriceD(series[i].get(index))
                            :formatter.format(series[i].get(index))));
                }
            }
            // Saved so the shrink below is undone at the end of this call. Otherwise infoPaint
            // would stay smaller for whatever draws with it next, and createTiDrawer may hand the
            // same paint to several drawers.
            float fontSize = infoPaint.getTextSize();
            // Room for the legend is the bounds width less the drop spinner width and a 3-pixel
            // margin. With a 400-pixel bound and a 100-pixel spinner, space is 297.
            int space = bounds.width() - TiHelper.getDropSpnnerWidth() - 3;
            // The labels are measured with the same 15-pixel gap the drawing loop adds after each
            // one, and the paint is shrunk only when the row would not fit.
            if (getCurrentInfoWidth(infoTexts,15,infoPaint)>space){
                resizeInfoPaint(infoTexts,space,15,infoPaint);
            }
            for (int i = 0; i < infoTexts.size(); i++) {
                String txt = infoTexts.get(i);
                infoPaint.setColor(infoColors.get(i));
                canvas.drawText(txt, x, y, infoPaint);
                // Advances past the label plus the 15-pixel gap. The returned x lets the caller
                // place more text after this legend.
                x += ChartDrawUtil.strWidth(infoPaint, txt) + 15;
            }
            infoPaint.setTextSize(fontSize);
            return x;
        }

    }

    public static class SarDrawer extends ParamDrawer<SarParameter> {
        /**
         * Paint for dots color
         */
        public Paint dotPaint = ChartDrawUtil.createFillPaint(Color.RED, true);

        /**
         * Draws one circle of radius 3 pixels per item, centered on the item's x pixel and on the
         * pixel of its first value. prepareDraw has nothing to precompute.
         */
        SerieRenderer<Number, Number> pointRenderer = new SerieRenderer<Number, Number>() {
            @Override
            public void prepareDraw(Canvas canvas, ValueToPixel<Number> xConverter, ValueToPixel<Number> yConverter) {

            }

            @Override
            public void draw(Canvas canvas, int index, ValueToPixel<Number> xConverter, Number xValue,
                             ValueToPixel<Number> yConverter, ItemValues<Number> yValues) {

                final float x = xConverter.toPixel(xValue);
                final float y = yConverter.toPixel(yValues.getValue(0));

                canvas.drawCircle(x, y, 3, dotPaint);
            }
        };

        @Override
        public void draw(Canvas canvas, LinearConverter xConverter,
                         LinearConverter yConverter, int[] drawRange) {
            // Nothing is drawn when there are no series or the SAR list is missing or empty.
            if (series == null)
                return;
            if (series[0] == null || series[0].isEmpty())
                return;

            // The whole series array is passed on, but pointRenderer reads only value 0 of each
            // item.
            ChartDrawUtil.drawItemSerie(canvas, xConverter,
                    values, yConverter,
                    series,
                    drawRange, pointRenderer);
        }

        @Override
        public float drawInfo(Canvas canvas, int index, float x, float y) {
            if (series == null)
                return x;
            y += ChartDrawUtil.strHeight(infoPaint, "j") + 2;

            // Only the first list appears in the legend, and only when it has a value at index.
            if (series[0] != null && series[0].size() > index && series[0].get(index) != null) {
                infoPaint.setColor(dotPaint.getColor());

                String txt = "SAR: " +(usPriceFormat?
                        AppUtils.formatUsPriceD(series[0].get(index))
                        :formatter.format(series[0].get(index)));
                canvas.drawText(txt, x, y, infoPaint);
                x += ChartDrawUtil.strWidth(infoPaint, txt) + 15;
            }
            return x;
        }
    }

    /**
     * Draws three lines from series: index 0 is the lower band, 1 the middle band and 2 the upper
     * band, as the legend labels show. Both outer bands use bandColor.
     */
    public static class BBollDrawer extends ParamDrawer<BBollParameter> {
        public int bandColor;
        public int middleColor;


        @Override
        public void draw(Canvas canvas, LinearConverter xConverter,
                         LinearConverter yConverter, int[] drawRange) {
           if (series == null)
                return;

            // The lines are drawn lower, middle, then upper, and the shared paint is recolored
            // before each one so the middle line keeps its own color.
            paint.setColor(bandColor);
            ChartDrawUtil.drawTrimHeadLineSerie(canvas, xConverter,
                    values, yConverter,
                    series[0],
                    drawRange,
                    paint);


            paint.setColor(middleColor);
            ChartDrawUtil.drawTrimHeadLineSerie(canvas, xConverter,
                    values, yConverter,
                    series[1],
                    drawRange,
                    paint);


            paint.setColor(bandColor);
            ChartDrawUtil.drawTrimHeadLineSerie(canvas, xConverter,
                    values, yConverter,
                    series[2],
                    drawRange,
                    paint);
        }

        @Override
        public float drawInfo(Canvas canvas, int index, float x, float y) {
            if (series == null)
                return x;
            y += ChartDrawUtil.strHeight(infoPaint, "j") + 2;

            // The legend reads from the top down, upper band first, which is the reverse of the
            // series order. Each label appears only when its list has a value at index.
            if (series[2] != null && series[2].size() > index && series[2].get(index) != null) {
                infoPaint.setColor(bandColor);

                String txt = "Upper BB: " +(usPriceFormat?
                        AppUtils.formatUsPriceD(series[2].get(index))
                        :formatter.format(series[2].get(index)));
                canvas.drawText(txt, x, y, infoPaint);
                x += ChartDrawUtil.strWidth(infoPaint, txt) + 15;
            }
            if (series[1] != null && series[1].size() > index && series[1].get(index) != null) {
                infoPaint.setColor(middleColor);

                String txt = "Middle BB: "+(usPriceFormat?
                        AppUtils.formatUsPriceD(series[1].get(index))
                        :formatter.format(series[1].get(index)));
                canvas.drawText(txt, x, y, infoPaint);
                x += ChartDrawUtil.strWidth(infoPaint, txt) + 15;
            }
            if (series[0] != null && series[0].size() > index && series[0].get(index) != null) {
                infoPaint.setColor(bandColor);

                String txt = "Lower BB: "+(usPriceFormat?
                        AppUtils.formatUsPriceD(series[0].get(index))
                        :formatter.format(series[0].get(index)));
                canvas.drawText(txt, x, y, infoPaint);
                x += ChartDrawUtil.strWidth(infoPaint, txt) + 15;
            }
            return x;
        }
    }

    /**
     * Draws volume as bars from series[0] through a CandleRenderer, adds an optional SMA line from
     * series[1], and labels both in the legend.
     */
    public static class VolDrawer extends ParamDrawer<VolParameter> {
        /**
         * volume info text color
         */
        public int volumeColor = Color.GRAY;

        /**
         * sma line and info text color
         */
        public int smaColor = Color.GREEN;

        /**
         * renderer for the volume bars
         */
        CandleRenderer volumeSerie = new CandleRenderer();

        /**
         * show sma part data
         */
        public boolean showSmaInfo = true;


        public VolDrawer() {
        }

        @Override
        public void config(Canvas canvas, LinearConverter xConverter, LinearConverter yConverter, int[] drawRange, double[] valueRange) {
            // The base scan widens valueRange first, then the lower bound is pinned to zero so the
            // bars grow from the axis. A scanned range of 1200 to 5000 becomes 0 to 5000. When the
            // lower bound is still NaN, the range becomes 0 to 1 so the axis has a finite span.
            super.config(canvas, xConverter, yConverter, drawRange, valueRange);
            if (Double.isNaN(valueRange[0])) {
                valueRange[0] = 0;
                valueRange[1] = 1;
            } else {
                valueRange[0] = 0;
            }
        }

        @Override
        public void draw(Canvas canvas, LinearConverter xConverter,
                         LinearConverter yConverter, int[] drawRange) {
            // Nothing is drawn without series. Only the volume list is wrapped into a one-element
            // array for drawItemSerie, so volumeSerie sees each bar's volume as value 0 and never
            // reads the SMA list.
            if (series == null)
                return;

            // series[0] vol,
            // series[1] sma optional
            ChartDrawUtil.drawItemSerie(canvas, xConverter,
                    values, yConverter,
                    new List[]{series[0]},
                    drawRange, volumeSerie);

            //sma
            if (parameter.getShowSma() && series[1] != null) {
                // The SMA line is drawn only when the parameter enables it and its list exists. It
                // is drawn after the bars, so it lies on top of them.
                paint.setColor(smaColor);
                ChartDrawUtil.drawTrimHeadLineSerie(canvas, xConverter,
                        values, yConverter,
                        series[1], drawRange,
                        paint);
            }
        }

        @Override
        public float drawInfo(Canvas canvas, int index, float x, float y) {
            if (series == null)
                return x;
            y += ChartDrawUtil.strHeight(infoPaint, "j") + 2;

            // The label prefix comes from the string resources, and the label is printed only when
            // the volume list has a value at index. Volume always uses formatter, which
            // createTiDrawer sets to "#,###", so 1234567.8 shows as 1,234,568.
            String txt = AppUtils.getString(StringRes.com_talrotia_chart_summary_volume) + ": ";
            if (series[0] != null && series[0].size() > index && series[0].get(index) != null) {
                infoPaint.setColor(volumeColor);
                txt += formatter.format(series[0].get(index));
                canvas.drawText(txt, x, y, infoPaint);
                x += ChartDrawUtil.strWidth(infoPaint, txt) + 15;
            }

            // showSmaInfo set to false hides the SMA label even when parameter.getShowSma() is on;
            // draw still paints the SMA line.
            if (!showSmaInfo)
                return x;

            if (parameter.getShowSma()) {
                int i = 1;
                if (series[i] != null && series[i].size() > index && series[i].get(index) != null) {
                    infoPaint.setColor(smaColor);
                    txt = parameter.getSmaDay() + "-SMA: " + formatter.format(series[i].get(index));
                    canvas.drawText(txt, x, y, infoPaint);
                    x += ChartDrawUtil.strWidth(infoPaint, txt) + 15;
                }
            }
            return x;
        }

        /**
         * Stores the price arrays in volumeSerie.seriesValues for the renderer. setTiColor gives
         * the same renderer its fillPaint and fillPaintAlt colors from the up and down volume
         * colors.
         */
        public void setOhlcData(List<? extends Number>[] ohloValues) {
            volumeSerie.seriesValues = ohloValues;
        }
    }

    /**
     * Draws +DI, -DI and ADX from series 0, 1 and 2, and ADXR from series 3 only when the
     * parameter enables it. The legend follows the same order and the same ADXR rule.
     */
    public static class DmiDrawer extends ParamDrawer<DmiParameter> {
        public int plusDiColor;
        public int minusDiColor;
        public int adxColor;
        public int adxrColor;

        @Override
        public void draw(Canvas canvas, LinearConverter xConverter, LinearConverter yConverter, int[] drawRange) {
            if (series == null)
                return;

            paint.setColor(plusDiColor);
            ChartDrawUtil.drawTrimHeadLineSerie(canvas, xConverter,
                    values, yConverter,
                    series[0],
                    drawRange,
                    paint);

            paint.setColor(minusDiColor);
            ChartDrawUtil.drawTrimHeadLineSerie(canvas, xConverter,
                    values, yConverter,
                    series[1], drawRange,
                    paint);

            paint.setColor(adxColor);
            ChartDrawUtil.drawTrimHeadLineSerie(canvas, xConverter,
                    values, yConverter,
                    series[2], drawRange,
                    paint);

            // series[3] is read only inside this check, so with ADXR switched off the fourth list
            // is never touched.
            if (parameter.getShowADXR()) {
                paint.setColor(adxrColor);
                ChartDrawUtil.drawTrimHeadLineSerie(canvas, xConverter,
                        values, yConverter,
                        series[3], drawRange,
                        paint);
            }
        }

        @Override
        public float drawInfo(Canvas canvas, int index, float x, float y) {
            if (series == null)
                return x;
            y += ChartDrawUtil.strHeight(infoPaint, "j") + 2;

            if (series[0] != null && series[0].size() > index && series[0].get(index) != null) {
                infoPaint.setColor(plusDiColor);
                String txt = "+DI: " + formatter.format(series[0].get(index));
                canvas.drawText(txt, x, y, infoPaint);
                x += ChartDrawUtil.strWidth(infoPaint, txt) + 15;
            }
            if (series[1] != null && series[1].size() > index && series[1].get(index) != null) {
                infoPaint.setColor(minusDiColor);
                String txt = "-DI: " + formatter.format(series[1].get(index));
                canvas.drawText(txt, x, y, infoPaint);
                x += ChartDrawUtil.strWidth(infoPaint, txt) + 15;
            }
            if (series[2] != null && series[2].size() > index && series[2].get(index) != null) {
                infoPaint.setColor(adxColor);
                String txt = "ADX: " + formatter.format(series[2].get(index));
                canvas.drawText(txt, x, y, infoPaint);
                x += ChartDrawUtil.strWidth(infoPaint, txt) + 15;
            }
            if (parameter.getShowADXR()) {
                if (series[3] != null && series[3].size() > index && series[3].get(index) != null) {
                    infoPaint.setColor(adxrColor);
                    String txt = "ADXR: " + formatter.format(series[3].get(index));
                    canvas.drawText(txt, x, y, infoPaint);
                    x += ChartDrawUtil.strWidth(infoPaint, txt) + 15;
                }
            }
            return x;
        }
    }

    /**
     * Draws the DIFF list as a histogram around a zero line, with the two MACD lines over it.
     * histogramColors gives the legend colors for the MACD1, MACD2 and DIFF labels, and its first
     * two entries also color the two lines.
     */
    public static class MacdDrawer extends ParamDrawer<MacdParameter> {

        public int[] histogramColors = new int[]{Color.RED, Color.GREEN, Color.LTGRAY};
        public int lineColor = Color.CYAN;

        /**
         * Bar paints are chosen per item: positivePaint for values of zero or more, negativePaint
         * for values below zero.
         */
        public Paint positivePaint = ChartDrawUtil.createFillPaint(Color.RED, false);
        public Paint negativePaint = ChartDrawUtil.createFillPaint(Color.CYAN, false);

        /**
         * zeroY and halfWidth are written only by histogramRenderer.prepareDraw and are read by
         * its draw and by the zero line in draw. They hold the values from the latest histogram
         * pass.
         */
        private float zeroY;
        private float halfWidth;


        private SerieRenderer<Number, Number> histogramRenderer =
                new SerieRenderer<Number, Number>() {

                    @Override
                    public void prepareDraw(Canvas canvas, ValueToPixel<Number> xConverter, ValueToPixel<Number> yConverter) {
                        // The pixel of value 0 is the edge every bar runs to. Half the width of
                        // one bar slot comes from the x converter.
                        zeroY = yConverter.toPixel(0);
                        halfWidth = ChartDrawUtil.getHalfPixelW(xConverter);
                    }

                    @Override
                    public void draw(Canvas canvas, int index, ValueToPixel<Number> xConverter, Number xValue,
                                     ValueToPixel<Number> yConverter, ItemValues<Number> yValues) {

                        // Items with no DIFF value draw nothing, which leaves a gap in the
                        // histogram.
                        if (yValues.getValue(0) == null)
                            return;

                        final float x = xConverter.toPixel(xValue);
                        final float y = yConverter.toPixel(yValues.getValue(0));

                        // A value of exactly 0 takes positivePaint, and its bar has zero height
                        // because y equals zeroY.
                        Paint p = positivePaint;
                        if (yValues.getValue(0).doubleValue() < 0)
                            p = negativePaint;

                        // Each bar spans halfWidth on both sides of the x pixel and runs
                        // vertically between the value's pixel and zeroY.
                        canvas.drawRect(x - halfWidth,
                                y,
                                x + halfWidth, zeroY, p);
                    }
                };
        List<String> infoTexts = new ArrayList<>(3);

        MacdDrawer() {
        }

        @Override
        public void draw(Canvas canvas, LinearConverter xConverter,
                         LinearConverter yConverter, int[] drawRange) {
            if (series == null)
                return;

            // series[0],[1] is MACD Line, MACD2
            // series[2] is DIFF. histogram
            if (series[2] != null) {
                // The histogram pass runs first, so the MACD lines that follow are painted over
                // the bars.
                ChartDrawUtil.drawItemSerie(canvas, xConverter,
                        values, yConverter,
                        new List[]{series[2]},
                        drawRange,
                        histogramRenderer);

                // The zero line spans the whole x value range in lineColor, which setTiColor sets
                // to the grid color. It reuses zeroY from the histogram pass above, so it is drawn
                // only inside this branch.
                paint.setColor(lineColor);
                canvas.drawLine(xConverter.toPixel(xConverter.valueRange[0]), zeroY,
                        xConverter.toPixel(xConverter.valueRange[1]), zeroY, paint);
            }

            // MACD1 and MACD2 take the first two histogramColors entries, and each line is skipped
            // when its list is missing.
            if (series[0] != null) {
                paint.setColor(histogramColors[0]);
                ChartDrawUtil.drawTrimHeadLineSerie(canvas, xConverter,
                        values, yConverter,
                        series[0], drawRange,
                        paint);
            }
            if (series[1] != null) {
                paint.setColor(histogramColors[1]);
                ChartDrawUtil.drawTrimHeadLineSerie(canvas, xConverter,
                        values, yConverter,
                        series[1], drawRange,
                        paint);
            }

        }

        @Override
        public float drawInfo(Canvas canvas, int index, float x, float y) {
            if (series == null)
                return x;
            y += ChartDrawUtil.strHeight(infoPaint, "j") + 2;

            // The titles carry the parameter periods: a macd1 of 12 gives "12 MACD1: ". Values use
            // the five-decimal formatter set by createTiDrawer, so 0.0123456 reads 0.01235.
            String[] infoTitles = new String[]{parameter.getMacd1() + " MACD1: ",
                    parameter.getMacd2() + " MACD2: ",
                    parameter.getDiff() + " DIFF: "
             };
            infoTexts.clear();
            // Reads exactly three series indexes. The labels are collected first so the whole row
            // can be measured, and shrunk if needed, before any text is drawn.
            for (int i = 0; i < 3; i++) {
                if (series[i] != null && series[i].size() > index && series[i].get(index) != null) {
                    infoTexts.add(infoTitles[i] +formatter.format(series[i].get(index)));
                }
            }
            // The same fit-and-restore as the MA legend: the text size is saved, shrunk only on
            // overflow, and put back after drawing.
            float fontSize = infoPaint.getTextSize();
            int space = bounds.width() - TiHelper.getDropSpnnerWidth() - 3;
            if (getCurrentInfoWidth(infoTexts,15,infoPaint)>space){
               resizeInfoPaint(infoTexts,space,15,infoPaint);
            }
            for (int i = 0; i < infoTexts.size(); i++) {
                String txt = infoTexts.get(i);
                // The color is picked by position in infoTexts, so the nth label drawn gets
                // histogramColors[n].
                infoPaint.setColor(histogramColors[i]);
                canvas.drawText(txt, x, y, infoPaint);
                x += ChartDrawUtil.strWidth(infoPaint, txt) + 15;
            }
            infoPaint.setTextSize(fontSize);
            return x;
        }


    }

    /**
     * Draws one ROC line from series[0] and a horizontal line at value 0 across the full x value
     * range.
     */
    public static class RocDrawer extends ParamDrawer<RocParameter> {
        public int rocColor = Color.RED;
        public int zeroLineColor = Color.CYAN;

        @Override
        public void draw(Canvas canvas, LinearConverter xConverter,
                         LinearConverter yConverter, int[] drawRange) {
            if (series == null)
                return;

            paint.setColor(rocColor);
            ChartDrawUtil.drawTrimHeadLineSerie(canvas, xConverter,
                    values, yConverter,
                    series[0],
                    drawRange,
                    paint);

            // The zero line is drawn after the ROC line, so it is painted over the ROC line where
            // the two cross.
            paint.setColor(zeroLineColor);
            canvas.drawLine(xConverter.toPixel(xConverter.valueRange[0]), yConverter.toPixel(0),
                    xConverter.toPixel(xConverter.valueRange[1]), yConverter.toPixel(0), paint);
        }

        @Override
        public float drawInfo(Canvas canvas, int index, float x, float y) {
            if (series == null)
                return x;
            y += ChartDrawUtil.strHeight(infoPaint, "j") + 2;

            // The period comes from getDayInterval. The label is drawn only when series[0] has a
            // value at index.
            String txt = parameter.getDayInterval() + " ROC: ";
            if (series[0] != null && series[0].size() > index && series[0].get(index) != null) {
                infoPaint.setColor(rocColor);
                txt += formatter.format(series[0].get(index));
                canvas.drawText(txt, x, y, infoPaint);
                x += ChartDrawUtil.strWidth(infoPaint, txt) + 15;
            }
            return x;
        }
    }

    /**
     * Draws an RSI line from series[0] and its SMA from series[1]. The legend adds the SMA label
     * only when parameter.getShowSma() is true, while draw paints both lines either way.
     */
    public static class SriDrawer extends ParamDrawer<SriParameter> {
        public int rsiColor = Color.RED;
        public int rsiSmaColor = Color.CYAN;

        @Override
        public void draw(Canvas canvas, LinearConverter xConverter,
                         LinearConverter yConverter, int[] drawRange) {
            if (series == null)
                return;

            paint.setColor(rsiColor);
            ChartDrawUtil.drawTrimHeadLineSerie(canvas, xConverter,
                    values, yConverter,
                    series[0],
                    drawRange,
                    paint);

            paint.setColor(rsiSmaColor);
            ChartDrawUtil.drawTrimHeadLineSerie(canvas, xConverter,
                    values, yConverter,
                    series[1], drawRange,
                    paint);
        }

        @Override
        public float drawInfo(Canvas canvas, int index, float x, float y) {
            if (series == null)
                return x;
            y += ChartDrawUtil.strHeight(infoPaint, "j") + 2;

            // With day 14 and a value of 55.5, the label reads "14 RSI: 55.500" under the default
            // formatter.
            String txt = parameter.getDay() + " RSI: ";
            if (series[0] != null && series[0].size() > index && series[0].get(index) != null) {
                infoPaint.setColor(rsiColor);
                txt += formatter.format(series[0].get(index));
                canvas.drawText(txt, x, y, infoPaint);
                x += ChartDrawUtil.strWidth(infoPaint, txt) + 15;
            }

            if (parameter.getShowSma()) {
                if (series[1] != null && series[1].size() > index && series[1].get(index) != null) {
                    infoPaint.setColor(rsiSmaColor);
                    txt = parameter.getSmaDay() + "-SMA: " + formatter.format(series[1].get(index));
                    canvas.drawText(txt, x, y, infoPaint);
                    x += ChartDrawUtil.strWidth(infoPaint, txt) + 15;
                }
            }
            return x;
        }
    }

    public static class ObvDrawer extends ParamDrawer<ObvParameter> {

        public int obvColor = Color.RED;

        /**
         * Only adds "(Weighted)" to the legend title; draw never reads it.
         */
        public boolean weighted;

        @Override
        public void draw(Canvas canvas, LinearConverter xConverter,
                         LinearConverter yConverter, int[] drawRange) {
            if (series == null)
                return;

            paint.setColor(obvColor);
            ChartDrawUtil.drawTrimHeadLineSerie(canvas, xConverter,
                    values, yConverter,
                    series[0],
                    drawRange,
                    paint);

        }

        @Override
        public float drawInfo(Canvas canvas, int index, float x, float y) {
            if (series == null)
                return x;
            y += ChartDrawUtil.strHeight(infoPaint, "j") + 2;

            // With weighted set and a value of 1234567, the label reads "OBV(Weighted): 1,234,567"
            // under the "#,###" formatter from createTiDrawer.
            String txt = "OBV" + (weighted ? "(Weighted)": "") + ": ";
            if (series[0] != null && series[0].size() > index && series[0].get(index) != null) {
                infoPaint.setColor(obvColor);
                txt += formatter.format(series[0].get(index));
                canvas.drawText(txt, x, y, infoPaint);
                x += ChartDrawUtil.strWidth(infoPaint, txt) + 15;
            }
            return x;
        }
    }

    /**
     * Draws the fast stochastic %K and %D lines from series 0 and 1. kDay and dDay only feed the
     * legend titles, and createTiDrawer leaves them at 0.
     */
    public static class FastStcDrawer extends ParamDrawer<StcParameter> {
        public int kColor = Color.RED;
        public int dColor = Color.GREEN;

        public int kDay;
        public int dDay;

        List<String> infoTexts = new ArrayList<>(2);

        FastStcDrawer() {
        }

        @Override
        public void draw(Canvas canvas, LinearConverter xConverter,
                         LinearConverter yConverter, int[] drawRange) {
            if (series == null)
                return;

            // Each line is skipped when its list is null.
            if (series[0] != null) {
                paint.setColor(kColor);
                ChartDrawUtil.drawTrimHeadLineSerie(canvas, xConverter,
                        values, yConverter,
                        series[0], drawRange,
                        paint);
            }

            if (series[1] != null) {
                paint.setColor(dColor);
                ChartDrawUtil.drawTrimHeadLineSerie(canvas, xConverter,
                        values, yConverter,
                        series[1], drawRange,
                        paint);
            }

        }

        @Override
        public float drawInfo(Canvas canvas, int index, float x, float y) {
            if (series == null)
                return x;
            y += ChartDrawUtil.strHeight(infoPaint, "j") + 2;

            int[] colors = new int[]{kColor, dColor};
            infoTexts.clear();
            // The %D label ends with the " STC" suffix. With kDay 5 and a value of 80, the first
            // label reads "5%K: 80.000".
            String[] infoTitles = new String[]{kDay + "%K: ", dDay + "%D: "};
            String[] infoSufs = new String[]{"","  STC"};
            for (int i = 0; i < 2; i++) {
                if (series[i] != null && series[i].size() > index && series[i].get(index) != null) {
                    infoTexts.add(infoTitles[i] + formatter.format(series[i].get(index)) + infoSufs[i]);
                }
            }
            // The same fit-and-restore of infoPaint as in the MA legend, so the shrink lasts only
            // for this call.
            float fontSize = infoPaint.getTextSize();
            int space = bounds.width() - TiHelper.getDropSpnnerWidth() - 3;
            if (getCurrentInfoWidth(infoTexts,15,infoPaint)>space){
                resizeInfoPaint(infoTexts,space,15,infoPaint);
            }
            for (int i = 0; i < infoTexts.size(); i++) {
                String txt = infoTexts.get(i);
                infoPaint.setColor(colors[i]);
                canvas.drawText(txt, x, y, infoPaint);
                x += ChartDrawUtil.strWidth(infoPaint, txt) + 15;
            }
            infoPaint.setTextSize(fontSize);

            return x;
        }
    }

    /**
     * Works like FastStcDrawer but with %SK and %SD titles and a "  STC(Slow)" suffix.
     * createTiDrawer uses it for every StcParameter whose type is not 1.
     */
    public static class SlowStcDrawer extends ParamDrawer<StcParameter> {
        public int kColor = Color.RED;
        public int dColor = Color.GREEN;

        public int kDay;
        public int dDay;

        List<String> infoTexts = new ArrayList<>(2);

        SlowStcDrawer() {
        }

        @Override
        public void draw(Canvas canvas, LinearConverter xConverter,
                         LinearConverter yConverter, int[] drawRange) {
            if (series == null)
                return;

            paint.setColor(kColor);
            ChartDrawUtil.drawTrimHeadLineSerie(canvas, xConverter,
                    values, yConverter,
                    series[0], drawRange,
                    paint);

            paint.setColor(dColor);
            ChartDrawUtil.drawTrimHeadLineSerie(canvas, xConverter,
                    values, yConverter,
                    series[1], drawRange,
                    paint);

        }

        @Override
        public float drawInfo(Canvas canvas, int index, float x, float y) {
            if (series == null)
                return x;
            y += ChartDrawUtil.strHeight(infoPaint, "j") + 2;

            int[] colors = new int[]{kColor, dColor};
            infoTexts.clear();
            // kDay and dDay, which createTiDrawer leaves at 0, prefix the titles, so by default
            // the first label starts "0%SK: ".
            String[] infoTitles = new String[]{kDay + "%SK: ", dDay + "%SD: "};
            String[] infoSufs = new String[]{"", "  STC(Slow)"};
            for (int i = 0; i < 2; i++) {
                if (series[i] != null && series[i].size() > index && series[i].get(index) != null) {
                    infoTexts.add(infoTitles[i] + formatter.format(series[i].get(index)) + infoSufs[i]);
                }
            }
            // The text size is saved, shrunk only when the two labels overflow space, and restored
            // after the loop.
            float fontSize = infoPaint.getTextSize();
            int space = bounds.width() - TiHelper.getDropSpnnerWidth() - 3;
            if (getCurrentInfoWidth(infoTexts,15,infoPaint)>space){
                resizeInfoPaint(infoTexts,space,15,infoPaint);
            }
            for (int i = 0; i < infoTexts.size(); i++) {
                String txt = infoTexts.get(i);
                infoPaint.setColor(colors[i]);
                canvas.drawText(txt, x, y, infoPaint);
                x += ChartDrawUtil.strWidth(infoPaint, txt) + 15;
            }
            infoPaint.setTextSize(fontSize);

            return x;
        }
    }

    /**
     * Draws Williams %R from series[0] and, when the parameter enables it and the list exists, its
     * SMA from series[1].
     */
    public static class WillianDrawer extends ParamDrawer<WillianParameter> {
        public int williamsColor = Color.RED;
        public int williamsSmaColor = Color.GREEN;

        @Override
        public void draw(Canvas canvas, LinearConverter xConverter,
                         LinearConverter yConverter, int[] drawRange) {
            if (series == null)
                return;

            paint.setColor(williamsColor);
            ChartDrawUtil.drawTrimHeadLineSerie(canvas, xConverter,
                    values, yConverter,
                    series[0],
                    drawRange,
                    paint);

            if (parameter.getShowSma() && series[1] != null) {
                paint.setColor(williamsSmaColor);
                ChartDrawUtil.drawTrimHeadLineSerie(canvas, xConverter,
                        values, yConverter,
                        series[1], drawRange,
                        paint);
            }


        }

        @Override
        public float drawInfo(Canvas canvas, int index, float x, float y) {
            if (series == null)
                return x;
            y += ChartDrawUtil.strHeight(infoPaint, "j") + 2;

            // getN_diff supplies the period in the title, so 14 gives "14 WILL %R: ".
            String txt = parameter.getN_diff() + " WILL %R: ";
            if (series[0] != null && series[0].size() > index && series[0].get(index) != null) {
                infoPaint.setColor(williamsColor);
                txt += formatter.format(series[0].get(index));
                canvas.drawText(txt, x, y, infoPaint);
                x += ChartDrawUtil.strWidth(infoPaint, txt) + 15;
            }

            if (parameter.getShowSma()) {
                if (series[1] != null && series[1].size() > index && series[1].get(index) != null) {
                    infoPaint.setColor(williamsSmaColor);
                    txt = parameter.getSmaDay() + "-SMA: " + formatter.format(series[1].get(index));
                    canvas.drawText(txt, x, y, infoPaint);
                    x += ChartDrawUtil.strWidth(infoPaint, txt) + 15;
                }
            }
            return x;
        }
    }

    /**
     * Draws the K, D and J lines, each controlled by its own show flag. kdjColors, the flags and
     * the titles all share the index order K, D, J.
     */
    public static class KdjDrawer extends ParamDrawer<KDJParameter> {
        public int[] kdjColors = new int[]{Color.RED, Color.GREEN, Color.BLUE};

        @Override
        public void draw(Canvas canvas, LinearConverter xConverter,
                         LinearConverter yConverter, int[] drawRange) {
            if (series == null)
                return;

            boolean[] flags = new boolean[]{parameter.isShowK(),
                    parameter.isShowD(),
                    parameter.isShowJ()};

            for (int i = 0; i < series.length; i++) {
                if (!flags[i] || series[i] == null)
                    continue;

                paint.setColor(kdjColors[i]);

                ChartDrawUtil.drawTrimHeadLineSerie(canvas, xConverter, values,
                        yConverter, series[i],
                        drawRange, paint);
            }
        }

        @Override
        public float drawInfo(Canvas canvas, int index, float x, float y) {
            if (series == null)
                return x;

            // J has no period of its own, so its title is just " J: ".
            String[] infoTitles = new String[]{parameter.getkDay() + " K: ",
                    parameter.getdDay() + " D: ",
                    " J: "};

            y += ChartDrawUtil.strHeight(infoPaint, "j") + 2;

            boolean[] flags = new boolean[]{parameter.isShowK(),
                    parameter.isShowD(),
                    parameter.isShowJ()};

            // Labels are drawn one by one without the shrink-to-fit step that the MA, MACD and
            // stochastic legends use.
            for (int i = 0; i < series.length; i++) {
                if (!flags[i] ||series[i] == null)
                    continue;
                if (series[i].size() > index && series[i].get(index) != null) {
                    infoPaint.setColor(kdjColors[i]);
                    String txt = infoTitles[i] + formatter.format(series[i].get(index));
                    canvas.drawText(txt, x, y, infoPaint);
                    x += ChartDrawUtil.strWidth(infoPaint, txt) + 15;
                }
            }
            return x;
        }
    }

    /**
     * draws the main price series as bars, ohlc, line or filled area
     */
    public static class CandleDrawer extends RangedDrawer {

        /**
         * line color used in line mode
         */
        public int lineColor;

        /**
         * Stroke paint for the OHLC mode ticks and stems. setDrawerColor gives it the splineOrOhlc
         * theme color.
         */
        public Paint linePaint = ChartDrawUtil.createLinePaint(Color.CYAN, false, null);

        /**
         * Held as Object but cast to Drawable in fill mode. setDrawerColor stores a gradient from
         * ChartDrawUtil.createHillG here.
         */
        public Object fillDrawable;
        public int fillColor;


        /**
         * Renderer for bar mode. setDrawerColor colors its linePaint with candleUp and its
         * fillPaint with candleDown.
         */
        private OhlcRenderer barRenderer = new OhlcRenderer();

        /**
         * Scratch buffer for one item's four y pixels, reused by ohlcRenderer for every item.
         */
        private float[] pixels = new float[4];

        /**
         * Draws one OHLC bar per item: a vertical stroke between the pixels of values 1 and 2, a
         * left tick at value 0 and a right tick at value 3, each tick halfWidth long.
         */
        private SerieRenderer<Number, Number> ohlcRenderer
                = new SerieRenderer<Number, Number>() {
            private float halfWidth;


            @Override
            public void draw(Canvas canvas, int index,
                             ValueToPixel<Number> xConverter,
                             Number xValue,
                             ValueToPixel<Number> yConverter,
                             ItemValues<Number> yValues) {

                float xv = xConverter.toPixel(xValue);


                // All four pixels are computed before drawing, so the stroke and both ticks read
                // from the same buffer.
                pixels[0] = yConverter.toPixel(yValues.getValue(0));
                pixels[1] = yConverter.toPixel(yValues.getValue(1));
                pixels[2] = yConverter.toPixel(yValues.getValue(2));
                pixels[3] = yConverter.toPixel(yValues.getValue(3));

                canvas.drawLine(xv, pixels[1], xv, pixels[2], linePaint);

                canvas.drawLine(xv - halfWidth, pixels[0],
                        xv,
                        pixels[0], linePaint);

                canvas.drawLine(xv,
                        pixels[3],
                        xv + halfWidth,
                        pixels[3], linePaint);
            }


            @Override
            public void prepareDraw(Canvas canvas,
                                    ValueToPixel<Number> xConverter,
                                    ValueToPixel<Number> yConverter) {

                // halfWidth is computed once per pass from the x converter, and every draw call
                // that follows uses it.
                halfWidth = ChartDrawUtil.getHalfPixelW(xConverter);
            }
        };

        /**
         * 0 selects bars, 1 OHLC, 2 a line and 3 a filled area. Any other value draws nothing.
         */
        public int drawMode = 0;

        /**
         * Set to bounds.bottom in fill mode and passed to drawHillSerie as the base of the filled
         * area.
         */
        public float bottomY;//for fill

        public CandleDrawer() {
            // lineColor has no initializer and is still 0 here, so line mode sets the paint color
            // again on each draw.
            paint = ChartDrawUtil.createLinePaint(lineColor, true, null);
        }

        @Override
        public void draw(Canvas canvas, LinearConverter xConverter,
                         LinearConverter yConverter, int[] drawRange) {
            if (series == null)
                return;

            switch (drawMode) {
                case 0://bar
                    // Bar and OHLC modes pass every series list, so each renderer sees all values
                    // of an item.
                    ChartDrawUtil.drawItemSerie(canvas, xConverter,
                            values, yConverter,
                            series,
                            drawRange,
                            barRenderer);
                    break;

                case 1://ohlc
                    ChartDrawUtil.drawItemSerie(canvas, xConverter,
                            values, yConverter,
                            series,
                            drawRange,
                            ohlcRenderer);
                    break;

                case 2://line
                    paint.setColor(lineColor);
                    // Line mode plots only series[3], the list whose value also gives the right
                    // tick of an OHLC bar.
                    ChartDrawUtil.drawTrimHeadLineSerie(canvas, xConverter,
                            values, yConverter,
                            series[3], drawRange,
                            paint);
                    break;

                case 3://fill
                    // Fill mode casts fillDrawable to Drawable and sizes it to bounds, so
                    // setDrawerColor must have stored a drawable first. The base of the area is
                    // the bottom edge of bounds.
                    paint.setColor(fillColor);
                    ((Drawable) fillDrawable).setBounds(bounds);
                    bottomY = bounds.bottom;
                    ChartDrawUtil.drawHillSerie(canvas, xConverter,
                            values, yConverter,
                            series[3], drawRange,
                            paint, fillDrawable, bottomY);
                    break;

            }

        }
    }

    ///////////////////////////////////////////////////////////////////////////

    public static abstract class RangedDrawer extends IndicatorDrawer {

        /**
         * Widens valueRange, which is updated in place, by calling ChartDrawUtil.findRange on
         * every series list over the index window from drawRange[0] to drawRange[1]. Without
         * series it leaves valueRange as passed. VolDrawer overrides this to pin the lower bound
         * afterwards.
         */
        public void config(Canvas canvas, LinearConverter xConverter,
                           LinearConverter yConverter,
                           int[] drawRange, double[] valueRange) {
            if (series == null)
                return;

            for (int i = 0, end = series.length; i < end; i++)
                ChartDrawUtil.findRange(drawRange[0], drawRange[1],
                        series[i], valueRange);
        }
    }
    ///////////////////////////////////////////////////////////////////////////
    public static ParamDrawer<?> createTiDrawer(TiParameter param, Paint indicatorPaint, Paint infoPaint) {
        // Builds the drawer that matches param's runtime class, so param must be one of the
        // handled types for rst to be set. A non-null indicatorPaint is shared by reference with
        // the new drawer. Otherwise a black line paint is created, because none of these drawers
        // sets paint itself. infoPaint is stored as given.
        ParamDrawer<?> rst = null;

        //new instance
        if (param instanceof MaParameter) {
            rst = new IndicatorDrawer.MaDrawer();
            ((MaDrawer) rst).parameter = (MaParameter) param;
        } else if (param instanceof SarParameter) {
            rst = new IndicatorDrawer.SarDrawer();
            ((SarDrawer) rst).parameter = (SarParameter) param;
        } else if (param instanceof BBollParameter) {
            rst = new IndicatorDrawer.BBollDrawer();
            ((BBollDrawer) rst).parameter = (BBollParameter) param;
        } else if (param instanceof VolParameter) {
            // Volume and OBV get "#,###" and MACD gets "0.00000". Every other drawer keeps the
            // shared three-decimal format.
            rst = new IndicatorDrawer.VolDrawer();
            ((VolDrawer) rst).parameter = (VolParameter) param;
            ((VolDrawer) rst).formatter = new DecimalFormat("#,###");
        } else if (param instanceof DmiParameter) {
            rst = new IndicatorDrawer.DmiDrawer();
            ((DmiDrawer) rst).parameter = (DmiParameter) param;
        } else if (param instanceof MacdParameter) {
            rst = new IndicatorDrawer.MacdDrawer();
            ((MacdDrawer) rst).parameter = (MacdParameter) param;
            ((MacdDrawer) rst).formatter = new DecimalFormat("0.00000");
        } else if (param instanceof RocParameter) {
            rst = new IndicatorDrawer.RocDrawer();
            ((RocDrawer) rst).parameter = (RocParameter) param;
        } else if (param instanceof SriParameter) {
            rst = new IndicatorDrawer.SriDrawer();
            ((SriDrawer) rst).parameter = (SriParameter) param;
        } else if (param instanceof ObvParameter) {
            rst = new IndicatorDrawer.ObvDrawer();
            ((ObvDrawer) rst).parameter = (ObvParameter) param;
            ((ObvDrawer) rst).formatter = new DecimalFormat("#,###");
        } else if (param instanceof StcParameter) {
            StcParameter stp = (StcParameter) param;
            // Type 1 selects the fast stochastic drawer, and any other type the slow one.
            if (1 == stp.getType()) {
                rst = new IndicatorDrawer.FastStcDrawer();
                ((FastStcDrawer) rst).parameter = stp;
            } else {
                rst = new IndicatorDrawer.SlowStcDrawer();
                ((SlowStcDrawer) rst).parameter = stp;
            }
        } else if (param instanceof WillianParameter) {
            rst = new IndicatorDrawer.WillianDrawer();
            ((WillianDrawer) rst).parameter = (WillianParameter) param;
        } else if (param instanceof KDJParameter) {
            rst = new IndicatorDrawer.KdjDrawer();
            ((KdjDrawer) rst).parameter = (KDJParameter) param;
        }

        //indicator Paint
        if (indicatorPaint != null)
            rst.paint = indicatorPaint;
        else if (rst.paint == null)
            rst.paint = ChartDrawUtil.createLinePaint(Color.BLACK, true,null);

        //info paint
        rst.infoPaint = infoPaint;
        return rst;
    }

    ///////////////////////////////////////////////////////////////////////////
    public static void setDrawerColor(CandleDrawer candleDrawer, ChartColors chartColors) {

        // Bar mode colors: candleUp on the bar renderer's line paint and candleDown on its fill
        // paint.
        candleDrawer.barRenderer.linePaint.setColor(chartColors.candleUp);
        candleDrawer.barRenderer.fillPaint.setColor(chartColors.candleDown);

        // The OHLC stroke paint, the line color and the fill color all take splineOrOhlc.
        candleDrawer.linePaint.setColor(chartColors.splineOrOhlc);
        candleDrawer.lineColor = chartColors.splineOrOhlc;
        candleDrawer.fillColor = chartColors.splineOrOhlc;

        // The fill gradient uses the highlight background's RGB at alpha 191, about 75 percent
        // opacity, for both stops, so it is an even tint. A background of 0xFF336699 becomes
        // 0xBF336699.
        int hg = chartColors.highlightBg;
        int r = Color.red(hg), g = Color.green(hg), b = Color.blue(hg);
        candleDrawer.fillDrawable = ChartDrawUtil.createHillG(new int[]{
                Color.argb(191, r, g, b),
                Color.argb(191, r, g, b)});
    }

    ///////////////////////////////////////////////////////////////////////////
    public static void setTiColor(IndicatorDrawer handler, ChartColors chartColors) {
        // Returns without changes when no colors are given. No drawer class here extends another,
        // so each handler matches at most one branch, and the branches without a return still
        // update only that drawer.
        if (chartColors==null)return;
            // Only the first four MA colors are themed; the fifth keeps its default.
            if (handler instanceof MaDrawer) {
                ((MaDrawer) handler).colors[0] = chartColors.maLine1;
                ((MaDrawer) handler).colors[1] = chartColors.maLine2;
                ((MaDrawer) handler).colors[2] = chartColors.maLine3;
                ((MaDrawer) handler).colors[3] = chartColors.maLine4;
                return;
            }
            if (handler instanceof SarDrawer) {
                ((SarDrawer) handler).dotPaint.setColor(chartColors.sar);
                return;
            }
            if (handler instanceof  BBollDrawer) {
                //bbol
                ((BBollDrawer) handler).bandColor = chartColors.bollingerUpDown;
                ((BBollDrawer) handler).middleColor = chartColors.bollingerMiddle;
                return;
            }
            // The label and SMA colors are plain fields, while the bar colors go onto the
            // renderer's two fill paints, volUp and volDown.
            if (handler instanceof VolDrawer) {
                //volume

                ((VolDrawer) handler).volumeColor = chartColors.volLabel;
                ((VolDrawer) handler).smaColor = chartColors.volSma;

                ((VolDrawer) handler).volumeSerie.fillPaint.setColor(chartColors.volUp);
                ((VolDrawer) handler).volumeSerie.fillPaintAlt.setColor(chartColors.volDown);
                return;
            }
            if( handler instanceof  DmiDrawer) {
                //dmi
                ((DmiDrawer) handler).plusDiColor = chartColors.dmiPlus ;
                ((DmiDrawer) handler).minusDiColor = chartColors.dmiMinus;
                ((DmiDrawer) handler).adxColor = chartColors.dmiAdx;
                ((DmiDrawer) handler).adxrColor = chartColors.dmiAdxr;
                return;
            }

            // lineColor draws the zero line and takes the grid color, while the bar paints take
            // the above and below colors.
            if( handler instanceof MacdDrawer) {
                //macd
                ((MacdDrawer) handler).histogramColors[0] = chartColors.macdLine1;
                ((MacdDrawer) handler).histogramColors[1] = chartColors.macdLine2;
                ((MacdDrawer) handler).histogramColors[2] = chartColors.macdDiff;
                ((MacdDrawer) handler).lineColor = chartColors.gridline;
                ((MacdDrawer) handler).positivePaint.setColor(chartColors.macdAboveDiff);
                ((MacdDrawer) handler).negativePaint.setColor(chartColors.macdBelowDiff);
            }

            if( handler instanceof RocDrawer) {
                //roc
                ((RocDrawer) handler).rocColor = chartColors.roc;
                ((RocDrawer) handler).zeroLineColor = chartColors.gridline;
                return;
            }

            if( handler instanceof SriDrawer) {
                ((SriDrawer) handler).rsiColor = chartColors.rsi;
                ((SriDrawer) handler).rsiSmaColor = chartColors.rsiSma;
            }

            if( handler instanceof ObvDrawer) {
                ((ObvDrawer) handler).obvColor = chartColors.obv;
            }

            // The fast and slow stochastic drawers read separate theme entries, stcK and stcD
            // versus stclK and stclD.
            if( handler instanceof FastStcDrawer) {
                //stc
                ((FastStcDrawer) handler).kColor = chartColors.stcK;
                ((FastStcDrawer) handler).dColor = chartColors.stcD;
            }

            if( handler instanceof SlowStcDrawer) {
                //stc
                ((SlowStcDrawer) handler).kColor = chartColors.stclK;
                ((SlowStcDrawer) handler).dColor = chartColors.stclD;
            }

            if( handler instanceof  WillianDrawer) {
                //willian
                ((WillianDrawer) handler).williamsColor = chartColors.will;
                ((WillianDrawer) handler).williamsSmaColor = chartColors.willSma;
            }
        if( handler instanceof  KdjDrawer) {
           //kdj
            ((KdjDrawer)handler).kdjColors[0] = chartColors.kdjK;
            ((KdjDrawer)handler).kdjColors[1] = chartColors.kdjD;
            ((KdjDrawer)handler).kdjColors[2] = chartColors.kdjJ;
        }
    }

    /**
     * Sums the label widths plus one gap between each pair and none after the last. Widths of 80,
     * 90 and 100 with a 15-pixel gap give 300, and an empty list gives 0.
     */
    public int getCurrentInfoWidth(List<String> infoTexts, int spaceBetweenLabels, Paint infoPaint) {
        int width = 0;
        for (int i = 0; i < infoTexts.size();i++){
            width += ChartDrawUtil.strWidth(infoPaint, infoTexts.get(i));
            if (i != infoTexts.size() - 1) {
                width += spaceBetweenLabels;
            }
        }
        return width;
    }

    /**
     * reduces the text size by 1 pix until the width of the texts is less than the given width.
     * @param infoTexts : txts
     * @param space : width
     * @param spaceBetweenLabels : space between
     * @param infoPaint : paint
     */
    public void resizeInfoPaint(List<String> infoTexts, int space, int spaceBetweenLabels, Paint infoPaint) {
        // Shrinks infoPaint by one pixel per pass and measures again, stopping at the first size
        // whose total width is below space. Callers enter only when the width already exceeds
        // space, and they put the original size back after drawing.
        while (getCurrentInfoWidth(infoTexts,spaceBetweenLabels,infoPaint) >= space
                && infoPaint.getTextSize() > 1)
            infoPaint.setTextSize(infoPaint.getTextSize() - 1);
    }
}
