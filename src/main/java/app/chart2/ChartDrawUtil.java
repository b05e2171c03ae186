/*
 * Draws chart series on an Android Canvas. LinearConverter maps data values to pixels on one axis;
 * callers set its value and pixel ranges, which can be computed with findRange or
 * extendRange2IncludeValue and widened by correctRange. The static draw methods take x and y lists
 * plus an inclusive index range fromTo = {first, last}: drawLineSerie strokes segments between
 * points, drawHillSerie also fills down to a baseline, and drawItemSerie hands each index to a
 * SerieRenderer such as the candle or OHLC renderers, calling prepareDraw once before the per-item
 * draw calls. Paint factories scale stroke width by AppUtils.density times AppUtils.getResize, and
 * TradingTimeModel maps HHMM clock times to candle positions within trading sessions.
 */
package app.chart2;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import com.talrotia.library.android.util.AppUtils;

public class ChartDrawUtil {
    /**
     * Maps one data value to a pixel coordinate along a single axis; every draw method takes one
     * for x and one for y.
     */
    public static interface ValueToPixel<T> {
        float toPixel(T value);
    }

    /**
     * Linear mapping between valueRange and pixelRange. Either range may be reversed; for example,
     * pixels 500..0 on a y axis put larger values higher on screen.
     */
    public static class LinearConverter implements ValueToPixel<Number> {
        /**
         * Public, but writing it directly skips calV2PFacotr and leaves the ratio stale; use
         * setValueRange instead.
         */
        public double[] valueRange = new double[]{0, 1};
        protected float[] pixelRange = new float[2];

        /**
         * Value units per pixel, not pixels per value. It stays at its default of 0 until a setter
         * runs, and becomes NaN when both pixel ends are equal.
         */
        protected double valueToPixelRatio;

        /**
         * Example: values 0..100 over pixels 500..0 give (100 - 0) / (0 - 500) = -0.2 value units
         * per pixel.
         */
        protected void calV2PFacotr() {
            if (pixelRange[1] != pixelRange[0]) {
                valueToPixelRatio = (valueRange[1] - valueRange[0]) / (pixelRange[1] - pixelRange[0]);
            } else {
                valueToPixelRatio = Double.NaN;
            }
        }

        public void setPixelRange(float pixelStart, float pixelEnd) {
            this.pixelRange[0] = pixelStart;
            this.pixelRange[1] = pixelEnd;
            calV2PFacotr();
        }

        public void setValueRange(double valueStart, double valueEnd) {
            this.valueRange[0] = valueStart;
            this.valueRange[1] = valueEnd;
            calV2PFacotr();
        }

        @Override
        public float toPixel(Number value) {
            // Divides by the ratio, so a NaN ratio yields a NaN pixel. With the example ratio,
            // value 50 maps to 500 + 50 / -0.2 = 250.
            return (float) (pixelRange[0] + (value.doubleValue() - valueRange[0]) / valueToPixelRatio);
        }

        public float[] getPixelRange() {
            // Returns copies so that callers cannot change a range without the ratio being
            // recomputed.
            return pixelRange.clone();
        }

        public double[] getValueRange() {
            return valueRange.clone();
        }

        public Number toValue(float pixelPos) {
            // Inverse of toPixel: with the example ratio, pixel 250 maps to 0 + (250 - 500) * -0.2
            // = 50.
            return valueRange[0] + (pixelPos - pixelRange[0]) * valueToPixelRatio;
        }
    }

    /**
     * Draws each item as a bar from the pixel of y value 0 to the pixel of data value zero. When
     * seriesValues is set, it must hold at least four lists, each long enough to cover pos.
     */
    public static class CandleRenderer implements SerieRenderer<Number, Number> {
        public Paint fillPaint = createFillPaint(Color.RED, false);
        public Paint fillPaintAlt = createFillPaint(Color.BLUE, false);

        /**
         * Cached by prepareDraw, so draw assumes prepareDraw has already run with the same
         * converters.
         */
        public float zeroPixel;
        public float halfWidth;

        public List<? extends Number>[] seriesValues;

        @Override
        public void prepareDraw(Canvas canvas, ValueToPixel<Number> xConverter, ValueToPixel<Number> yConverter) {
            // Bars extend from their value to this baseline, so negative values draw downward from
            // zero.
            zeroPixel = yConverter.toPixel(0);
            halfWidth = getHalfPixelW(xConverter);
        }

        @Override
        public void draw(Canvas canvas, int pos, ValueToPixel<Number> xConverter, Number xValue, ValueToPixel<Number> yConverter, ItemValues<Number> yValue) {
            float xPixel = xConverter.toPixel(xValue);
            float yPixel = yConverter.toPixel(yValue.getValue(0));
            Paint paintUsed = fillPaint;
            // The alternate paint is used when list 0's value at this index exceeds list 3's
            // value; without seriesValues, every bar uses fillPaint.
            if (seriesValues != null && seriesValues[0].get(pos).doubleValue() > seriesValues[3].get(pos).doubleValue()) {
                paintUsed = fillPaintAlt;
            }
            canvas.drawRect(xPixel - halfWidth, yPixel, xPixel + halfWidth, zeroPixel, paintUsed);
        }
    }

    /**
     * Draws each item from four y values: a body between the pixels of values 0 and 3, plus wicks
     * reaching out to the pixels of values 1 and 2.
     */
    public static class OhlcRenderer implements SerieRenderer<Number, Number> {
        public Paint linePaint = createLinePaint(Color.RED, false, null);
        public Paint fillPaint = createFillPaint(Color.BLUE, false);
        public float halfWidth;

        /**
         * Scratch array reused by every draw call; it holds the pixels of values 0 to 3 for the
         * current item.
         */
        float[] pixels = new float[4];

        @Override
        public void draw(Canvas canvas, int pos, ValueToPixel<Number> xConverter, Number xValue, ValueToPixel<Number> yConverter, ItemValues<Number> yValue) {
            float xPixel = xConverter.toPixel(xValue);
            pixels[0] = yConverter.toPixel(yValue.getValue(0));
            pixels[1] = yConverter.toPixel(yValue.getValue(1));
            pixels[2] = yConverter.toPixel(yValue.getValue(2));
            pixels[3] = yConverter.toPixel(yValue.getValue(3));
            Paint paintUsed = linePaint;
            // Only linePaint is reset here; fillPaint keeps the width set by createFillPaint.
            paintUsed.setStrokeWidth(1 * AppUtils.density * AppUtils.getResize());

            // By default the body runs from the pixel of value 3 down to the pixel of value 0.
            // This matches screen order when value 3 is at least value 0 on an axis where larger
            // values get smaller pixels.
            float bodyTop = pixels[3];
            float bodyBottom = pixels[0];

            // When value 0 is greater, fill is used and the edges swap. With pixels 500..0 for
            // values 0..100, value 0 = 60 gives 200 px and value 3 = 40 gives 300 px, so the top
            // edge becomes 200.
            if (yValue.getValue(0).doubleValue() > yValue.getValue(3).doubleValue()) {
                paintUsed = fillPaint;
                bodyTop = pixels[0];
                bodyBottom = pixels[3];
            }

            // Upper wick is drawn only when value 1's pixel lies above the body.
            if (pixels[1] < bodyTop) {
                canvas.drawLine(xPixel, pixels[1], xPixel, bodyTop, paintUsed);
            }
            // Lower wick is drawn only when value 2's pixel lies below the body.
            if (pixels[2] > bodyBottom) {
                canvas.drawLine(xPixel, pixels[2], xPixel, bodyBottom, paintUsed);
            }
            canvas.drawRect(xPixel - halfWidth, bodyBottom, xPixel + halfWidth, bodyTop, paintUsed);
        }

        @Override
        public void prepareDraw(Canvas canvas, ValueToPixel<Number> xConverter, ValueToPixel<Number> yConverter) {
            halfWidth = getHalfPixelW(xConverter);
        }
    }

    /**
     * Holds one item's values across several y series. drawItemSerie reuses a single instance for
     * every item, so a slot that is not refreshed keeps its earlier value.
     */
    public static class ItemValues<T> {
        private Object[] values;

        ItemValues(int length) {
            values = new Object[length];
        }

        public T getValue(int pos) {
            return (T) values[pos];
        }

        public void setValue(int pos, T val) {
            values[pos] = val;
        }

        public int length() {
            return values.length;
        }
    }

    /**
     * Read-only list whose element i is i itself for i in 0..size-1; nothing is stored. size,
     * setSize, get, isEmpty and both toArray methods work. iterator() throws, so a for-each loop
     * over this list fails.
     */
    public static class IdentityIntList implements List<Integer> {
        private int size = 0;

        @Override
        public int size() {
            return size;
        }

        /**
         * Zero makes the list empty; negative sizes are rejected.
         */
        public void setSize(int size) {
            if (size < 0) {
                throw new IllegalArgumentException("Size cannot be negative");
            }
            this.size = size;
        }

        @Override
        public Object[] toArray() {
            int size = size();
            Object[] data = new Object[size];
            for (int i = 0; i < size; ++i) {
                data[i] = i;
            }
            return data;
        }

        @Override
        public Integer get(int index) {
            // No bounds check is made: get(7) returns 7 even when size is 3.
            return index;
        }

        @Override
        public <T> T[] toArray(T[] ts) {
            return (T[]) toArray();
        }


        @Override
        public void add(int index, Integer integer) {
            throw new UnsupportedOperationException("Not support.");
        }


        @Override
        public boolean add(Integer integer) {
            throw new UnsupportedOperationException("Not support.");
        }

        @Override
        public void clear() {
            throw new UnsupportedOperationException("Not support.");
        }

        @Override
        public boolean contains(Object obj) {
            throw new UnsupportedOperationException("Not support.");
        }

        @Override
        public boolean containsAll(Collection<?> collection) {
            throw new UnsupportedOperationException("Not support.");
        }

        @Override
        public int indexOf(Object obj) {
            throw new UnsupportedOperationException("Not support.");
        }

        @Override
        public boolean isEmpty() {
            return size() == 0;
        }

        @Override
        public Iterator<Integer> iterator() {
            throw new UnsupportedOperationException("Not support.");
        }

        @Override
        public int lastIndexOf(Object obj) {
            throw new UnsupportedOperationException("Not support.");
        }

        @Override
        public boolean remove(Object obj) {
            throw new UnsupportedOperationException("Not support.");
        }


        @Override
        public boolean addAll(Collection<? extends Integer> collection) {
            throw new UnsupportedOperationException("Not support.");
        }


        @Override
        public boolean addAll(int index, Collection<? extends Integer> collection) {
            throw new UnsupportedOperationException("Not support.");

        }

        @Override
        public ListIterator<Integer> listIterator() {
            throw new UnsupportedOperationException("Not support.");
        }

        @Override
        public ListIterator<Integer> listIterator(int index) {
            throw new UnsupportedOperationException("Not support.");
        }

        @Override
        public Integer remove(int index) {
            throw new UnsupportedOperationException("Not support.");
        }

        @Override
        public boolean removeAll(Collection<?> collection) {
            throw new UnsupportedOperationException("Not support.");
        }

        @Override
        public boolean retainAll(Collection<?> collection) {
            throw new UnsupportedOperationException("Not support.");
        }

        @Override
        public Integer set(int index, Integer integer) {
            throw new UnsupportedOperationException("Not support.");
        }

        @Override
        public List<Integer> subList(int fromIndex, int toIndex) {
            return null;
        }
    }

    /**
     * Stroke-only paint about one scaled pixel wide; a null pathEffect gives a plain solid line.
     */
    public static Paint createLinePaint(int color, boolean antiAlias, PathEffect pathEffect) {
        Paint paint = new Paint();
        paint.setAntiAlias(antiAlias);
        paint.setStyle(Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(1 * AppUtils.density * AppUtils.getResize());
        paint.setPathEffect(pathEffect);

        return paint;
    }

    /**
     * FILL_AND_STROKE fills shapes and also outlines them in the same color at the scaled width.
     */
    public static Paint createFillPaint(int color, boolean antiAlias) {
        Paint paint = new Paint();
        paint.setAntiAlias(antiAlias);
        paint.setStyle(Style.FILL_AND_STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(1 * AppUtils.density * AppUtils.getResize());

        return paint;
    }

    /**
     * textSize is applied as given, without the density or resize scaling used for stroke width.
     */
    public static Paint createTextPaint(int color, boolean antiAlias, float textSize) {
        Paint paint = new Paint();
        paint.setAntiAlias(antiAlias);
        paint.setStyle(Style.FILL);
        paint.setColor(color);
        paint.setStrokeWidth(1 * AppUtils.density * AppUtils.getResize());
        paint.setTextSize(textSize);

        return paint;
    }

    /**
     * Vertical linear gradient from the first color at the top to the last at the bottom. It can
     * be passed as fillPaint to drawHillSerie, but it draws only inside its bounds, so the caller
     * must set them.
     */
    public static GradientDrawable createHillG(int color[]) {
        GradientDrawable gd;
        gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, color);
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gd.setShape(GradientDrawable.RECTANGLE);
        return gd;
    }

    /**
     * Pixel edges for plotCount plots that share one left and one right edge, each plot with its
     * own top and bottom.
     */
    public static class PlotPositions {
        private int left;

        private int right;


        private int[] tops;

        private int[] bottoms;

        private int plotCount;

        public PlotPositions(int plotCount) {
            this.tops = new int[plotCount];
            this.bottoms = new int[plotCount];

            this.plotCount = plotCount;
        }

        public int bottom(int plotIndex) {
            return bottoms[plotIndex];
        }

        public int getPlotCount() {
            return plotCount;
        }

        /**
         * plotIndex is ignored; every plot returns the shared edge.
         */
        public int left(int plotIndex) {
            return left;
        }

        public int right(int plotIndex) {
            return right;
        }

        public void setBottom(int plotIndex, int bottom) {
            bottoms[plotIndex] = bottom;
        }

        public void setLeft(int left) {
            this.left = left;
        }

        /**
         * Growing copies the arrays and keeps old entries, with new slots set to 0. Shrinking
         * keeps the arrays, so indexes past plotCount can still be read.
         */
        public void setPlotCount(int plotCount) {
            if (plotCount > tops.length) {
                tops = Arrays.copyOf(tops, plotCount);
                bottoms = Arrays.copyOf(bottoms, plotCount);
            }
            this.plotCount = plotCount;
        }

        public void setRight(int right) {
            this.right = right;
        }

        public void setTop(int plotIndex, int tops) {
            this.tops[plotIndex] = tops;
        }

        public int top(int plotIndex) {
            return tops[plotIndex];
        }
    }

    /**
     * drawItemSerie calls prepareDraw once per call, before any draw; draw then runs for each
     * index in the range, with pos set to that index.
     */
    public static interface SerieRenderer<X, Y> {
        /**
         * 準備繪圖狀態
         *
         * @param canvas
         * @param xConverter
         * @param yConverter
         */
        void prepareDraw(Canvas canvas, ValueToPixel<X> xConverter, ValueToPixel<Y> yConverter);


        void draw(Canvas canvas, int pos, ValueToPixel<X> xConverter, X xValue, ValueToPixel<Y> yConverter, ItemValues<Y> yValue);
    }

    /**
     * Fills the area between the series and the horizontal pixel line basePx, and strokes the
     * series when linePaint is set. The path starts on the baseline under the first point, climbs
     * to it, follows the points, drops to the baseline under the last point and closes. fillPaint
     * may be a Drawable, which is clipped to the path, or a Paint; any other type skips the fill.
     */
    public static <X, Y> void drawHillSerie(Canvas canvas, ValueToPixel<X> xConverter, List<? extends X> xs,
                                            ValueToPixel<Y> yConverter, List<? extends Y> ys, int[] fromTo, Paint linePaint, Object fillPaint, float basePx) {
        Path fillPath = null;
        // The range needs at least two indexes. A single-index range falls to the else branch,
        // which draws only when ys holds exactly one element.
        if (fromTo[1] > fromTo[0]) {
            fillPath = new Path();
            float xPixel = xConverter.toPixel(xs.get(fromTo[0]));
            float yPixel = yConverter.toPixel(ys.get(fromTo[0]));
            fillPath.moveTo(xPixel, basePx);
            fillPath.lineTo(xPixel, yPixel);

            if (linePaint != null) {
                for (int i = fromTo[0] + 1; i <= fromTo[1]; ++i) {
                    // With a line paint, indexes beyond either list are skipped, so the fill ends
                    // at the last existing point.
                    if ((xs.size() > i && ys.size() > i)) {
                        float xPixel2 = xConverter.toPixel(xs.get(i));
                        float yPixel2 = yConverter.toPixel(ys.get(i));

                        fillPath.lineTo(xPixel2, yPixel2);
                        canvas.drawLine(xPixel, yPixel, xPixel2, yPixel2, linePaint);
                        yPixel = yPixel2;
                        xPixel = xPixel2;
                    }
                }
            } else {
                // Without a line paint there is no size check, so fromTo[1] must lie within both
                // lists.
                for (int i = fromTo[0] + 1; i <= fromTo[1]; ++i) {
                    xPixel = xConverter.toPixel(xs.get(i));
                    yPixel = yConverter.toPixel(ys.get(i));

                    fillPath.lineTo(xPixel, yPixel);
                }
            }

            // Drops back to the baseline at the x of the last point added.
            fillPath.lineTo(xPixel, basePx);
            fillPath.close();
            if (fillPaint instanceof Drawable) {
                // save, clip and restore limit the clip to the drawable's draw; the drawable
                // paints its own bounds, which the clip trims to the hill shape.
                int cookie = canvas.save();
                canvas.clipPath(fillPath);
                ((Drawable) fillPaint).draw(canvas);
                canvas.restoreToCount(cookie);
            } else if (fillPaint instanceof Paint) {
                canvas.drawPath(fillPath, (Paint) fillPaint);
            }
        } else {
            // A one-element series has no line to draw, so a narrow bar is drawn to the right of
            // that point instead. This uses index 0 whatever fromTo holds.
            if (ys != null && ys.size() == 1) {
                // For example, density 2 and resize 1 give a 10 px bar.
                int barWidth = (int) (AppUtils.getResize() * 5.0F * AppUtils.density);
                fillPath = new Path();
                float xPixel = xConverter.toPixel(xs.get(0));
                float yPixel = yConverter.toPixel(ys.get(0));

                fillPath.moveTo(xPixel, basePx);
                fillPath.lineTo(xPixel, yPixel);
                fillPath.lineTo(xPixel + barWidth, yPixel);
                fillPath.lineTo(xPixel + barWidth, basePx);
                fillPath.close();
                if (fillPaint instanceof Drawable) {
                    int cookie = canvas.save();
                    canvas.clipPath(fillPath);
                    ((Drawable) fillPaint).draw(canvas);
                    canvas.restoreToCount(cookie);
                } else if (fillPaint instanceof Paint) {
                    canvas.drawPath(fillPath, (Paint) fillPaint);
                }

                if (linePaint != null) {
                    // Widens the stroke to 4 raw pixels for the vertical line, then restores it so
                    // the caller's paint is left unchanged.
                    float oldWidth = linePaint.getStrokeWidth();
                    linePaint.setStrokeWidth(4f);
                    canvas.drawLine(xPixel, yPixel, xPixel, basePx, linePaint);
                    linePaint.setStrokeWidth(oldWidth);
                }
            }
        }
    }

    /**
     * ys holds one list per value slot, and each item receives ys.length values. Unlike the line
     * and hill methods, a range of a single index is drawn here.
     */
    public static <X, Y> void drawItemSerie(Canvas canvas, ValueToPixel<X> xConverter, List<? extends X> xs,
                                            ValueToPixel<Y> yConverter, List<? extends Y>[] ys, int[] fromTo, SerieRenderer<X, Y> renderer) {
        if (fromTo[1] >= fromTo[0]) {
            renderer.prepareDraw(canvas, xConverter, yConverter);
            ItemValues<Y> yValues = new ItemValues<Y>(ys.length);
            for (int i = fromTo[0]; i <= fromTo[1]; ++i) {
                X xValue = xs.get(i);
                for (int j = 0; j < yValues.length(); ++j) {
                    // A slot whose list is too short keeps the value from the previous item, or
                    // null on the first item, because yValues is reused.
                    if (i >= 0 && ys[j].size() > i) {
                        yValues.setValue(j, ys[j].get(i));
                    }
                }
                // Passes the index itself, which CandleRenderer uses to look up its seriesValues.
                renderer.draw(canvas, i, xConverter, xValue, yConverter, yValues);
            }
        }
    }

    /**
     * 逐點連線繪製折線
     *
     * @param canvas
     * @param xConverter
     * @param xs
     * @param yConverter
     * @param ys
     * @param fromTo
     * @param paint
     */
    public static <X, Y> void drawLineSerie(Canvas canvas, ValueToPixel<X> xConverter, List<? extends X> xs,
                                            ValueToPixel<Y> yConverter, List<? extends Y> ys, int[] fromTo, Paint paint) {
        // Needs at least two indexes; a single point draws nothing.
        if (fromTo[1] > fromTo[0]) {
            float xPixel = xConverter.toPixel(xs.get(fromTo[0]));
            float yPixel = yConverter.toPixel(ys.get(fromTo[0]));
            for (int i = fromTo[0] + 1; i <= fromTo[1]; ++i) {
                // A failing point, such as a null value or an index past a list's end, is printed
                // and skipped. The previous point is kept, so with ys = [1, null, 3] the next
                // segment joins point 0 directly to point 2.
                try {
                    float xPixel2 = xConverter.toPixel(xs.get(i));
                    float yPixel2 = yConverter.toPixel(ys.get(i));
                    canvas.drawLine(xPixel, yPixel, xPixel2, yPixel2, paint);
                    yPixel = yPixel2;
                    xPixel = xPixel2;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 略過開頭的空值，由第一個非空值開始繪製折線
     */
    public static <X, Y> void drawTrimHeadLineSerie(Canvas canvas, ValueToPixel<X> xConverter, List<? extends X> xs,
                                                    ValueToPixel<Y> yConverter, List<? extends Y> ys, int[] fromTo, Paint paint) {
        // The search runs from fromTo[0] to the end of the list, not just to fromTo[1]. For
        // example, ys = [null, null, 5, 6] with fromTo {0, 3} draws over {2, 3}.
        int realRange1 = firstNotNullIndex(ys, fromTo[0]);

        int[] newFromTo = new int[]{realRange1, fromTo[1]};
        // -1 means ys is null or holds no non-null value, so nothing is drawn.
        if (newFromTo[0] >= 0) {
            drawLineSerie(canvas, xConverter, xs, yConverter, ys, newFromTo, paint);
        }
    }

    /**
     * A NaN low end marks an empty range. The array is changed in place and returned: {NaN, NaN}
     * plus 5 gives {5, 5}, and then 2 gives {2, 5}.
     */
    public static double[] extendRange2IncludeValue(double[] range, double value) {
        if (!Double.isNaN(range[0])) {
            range[0] = Math.min(range[0], value);
            range[1] = Math.max(range[1], value);
        } else {
            range[0] = value;
            range[1] = value;
        }
        return range;
    }

    /**
     * Returns true when it changes the range. An empty range becomes {0, 1}, and a span under
     * 0.001 widens by 0.001 on each side, so {5, 5} becomes {4.999, 5.001} and the converter ratio
     * is no longer 0.
     */
    public static boolean correctRange(double[] range) {
        boolean hasCorrect = false;
        if (Double.isNaN(range[0])) {
            range[0] = 0;
            range[1] = 1;
            hasCorrect = true;
        } else if ((range[1] - range[0]) < 0.001) {
            range[0] -= 0.001;
            range[1] += 0.001;
            hasCorrect = true;
        }
        return hasCorrect;
    }

    /**
     * Fills a NaN end from the other end. It returns true whenever at least one end is a number,
     * even if nothing changed; with both ends NaN, it returns false and leaves the range as it is.
     */
    public static boolean correctRangeForStock(double[] range) {
        boolean hasCorrect = false;
        if (!(Double.isNaN(range[0]) && Double.isNaN(range[1]))) {
            if (Double.isNaN(range[0])) {
                range[0] = range[1];
            } else if (Double.isNaN(range[1])) {
                range[1] = range[0];
            }
            hasCorrect = true;
        }
        return hasCorrect;
    }

    /**
     * Scans fromPos..toPos inclusive, skipping null and NaN values. When prevRange is given, it is
     * widened in place, so several series can build one shared range. The result stays {NaN, NaN}
     * if no valid value is found. fromPos is not checked.
     */
    public static double[] findRange(int fromPos, int toPos, List<? extends Number> ys, double[] prevRange) {
        double[] range;
        if (prevRange == null) {
            range = new double[]{Double.NaN, Double.NaN};
        } else {
            range = prevRange;
        }

        if (ys != null && !ys.isEmpty()) {
            // Only the upper end is clamped: toPos 100 on a 10-element list stops at index 9.
            int end = Math.min(toPos, ys.size() - 1);
            for (int i = fromPos; i <= end; ++i) {
                Number value = ys.get(i);
                if (value != null && !Double.isNaN(value.doubleValue())) {
                    if (Double.isNaN(range[0])) {
                        range[0] = value.doubleValue();
                    } else {
                        range[0] = Math.min(range[0], value.doubleValue());
                    }

                    if (Double.isNaN(range[1])) {
                        range[1] = value.doubleValue();
                    } else {
                        range[1] = Math.max(range[1], value.doubleValue());
                    }
                }
            }
        }
        return range;
    }

    /**
     * Scans from `from` to the end of the list and returns the first non-null index, or -1 when
     * there is none or the list is null.
     */
    public static <T> int firstNotNullIndex(List<T> data, int from) {
        if (data != null) {
            for (int i = from; i < data.size(); ++i) {
                T str = data.get(i);
                if (str != null) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Half the bar width: one x unit in pixels, minus a 1 px gap, truncated, times 0.4. For
     * example, 11.7 px per unit gives (int) 10.7 = 10, a half width of 4.0, and so an 8 px bar. A
     * reversed axis gives negative spacing, which clamps to 0.
     */
    public static float getHalfPixelW(ValueToPixel<Number> converter) {
        int pixelsPerValue = (int) Math.max(0, converter.toPixel(1) - converter.toPixel(0) - 1);
        return pixelsPerValue * 0.4f;
    }

    /**
     * Returns 0 for null or empty text; non-numeric text throws NumberFormatException.
     */
    public static int parseToInt(String source) {
        if (!TextUtils.isEmpty(source)) {
            return Integer.parseInt(source);
        }
        return 0;
    }

    /**
     * Shared scratch Rect. Both measuring methods lock it so that concurrent callers do not
     * overwrite each other's bounds.
     */
    static Rect tempBounds = new Rect();

    public static int strWidth(Paint paint, String str) {
        synchronized (tempBounds) {
            // getTextBounds reports the drawn ink bounds, which can differ from the advance width
            // that measureText returns.
            paint.getTextBounds(str, 0, str.length(), tempBounds);
            return tempBounds.width();
        }
    }

    public static int strHeight(Paint paint, String str) {
        synchronized (tempBounds) {
            paint.getTextBounds(str, 0, str.length(), tempBounds);
            return tempBounds.height();
        }
    }

    /**
     * Maps HHMM clock times to candle positions counted from the session start, where each candle
     * covers candleSpan minutes. segments holds {start, end} pairs in minutes of the day, and
     * accumulatedOrders[i] is the number of candles in segments 0..i. Defaults are created lazily
     * on first use.
     */
    public static class TradingTimeModel {
        private int[][] segments;

        private int[] accumulatedOrders;

        /**
         * Minutes per candle. It must not be 0, because it is used as a divisor.
         */
        private int candleSpan = 5;

        /**
         * Defaults: 570..720 minutes gives 150 / 5 = 30 candles and 780..960 gives 180 / 5 = 36,
         * so accumulatedOrders is {30, 66}.
         */
        private void initDefaultSegments() {
            segments = new int[][]{

                    {getMinuteOrderInDay(930), getMinuteOrderInDay(1200)},
                    {getMinuteOrderInDay(1300), getMinuteOrderInDay(1600)},
            };
            accumulatedOrders = new int[segments.length];
            accumulatedOrders[0] = getIntervalOrderInDay(segments[0][0], segments[0][1]);

            for (int i = 1; i < accumulatedOrders.length; ++i) {
                accumulatedOrders[i] = accumulatedOrders[i - 1] + getIntervalOrderInDay(segments[i][0], segments[i][1]);
            }

        }

        /**
         * Takes segments in HHMM form, not minutes, and returns hour numbers for ticks. For {{930,
         * 1200}, {1300, 1600}} the result is [10, 11, 12, 14, 15, 16]: 9 is skipped because 930 is
         * not on the hour, and 13 is skipped because the previous segment ended on the hour.
         */
        public static ArrayList<Integer> getTickUnitForMiniChart(int[][] segments) {
            ArrayList<Integer> target = new ArrayList<Integer>();
            int previous = 0;
            for (int i = 0; i < segments.length; i++) {
                int currentStart = segments[i][0] / 100;
                int currentEnd = segments[i][1] / 100;
                // A segment's starting hour is added only when the segment starts on the hour and
                // the previous segment ended off the hour.
                if (segments[i][0] % 100 == 0 && previous % 100 != 0) {
                    target.add(currentStart);
                }

                // The starting hour itself is included only for the first segment, and only when
                // it starts on the hour.
                for (int j = (i == 0 && currentStart * 100 == segments[i][0] ? currentStart : currentStart + 1); j <= currentEnd; j++) {
                    if (!target.contains(j)) {
                        target.add(j);
                    }
                }
                previous = segments[i][1];
            }
            return target;
        }

        /**
         * With the defaults, 1030 (630 min) lies in segment 0 and gives (630 - 570) / 5 = 12, and
         * 1400 (840 min) gives 30 + (840 - 780) / 5 = 42.
         */
        public int getModelOrder(int hhmm) {
            if (accumulatedOrders == null) {
                initDefaultSegments();
            }

            int orderInDay = getMinuteOrderInDay(hhmm);
            int segIndex = getSegIndex(orderInDay);

            int modelOrder;
            // Times in a gap return the candles before it: 1230 gives 30, a time before the open
            // (including exactly 930) gives 0, and a time after the close gives 66.
            if (segIndex < 0) {
                // in case of out of range, return 0 or accumulated size.
                segIndex = (-segIndex) - 1;
                modelOrder = segIndex > 0 ? accumulatedOrders[segIndex - 1] : 0;
            } else if (segIndex > 0) {
                modelOrder = accumulatedOrders[segIndex - 1] + getIntervalOrderInDay(segments[segIndex][0], orderInDay);
            } else {

                modelOrder = getIntervalOrderInDay(segments[segIndex][0], orderInDay);
            }
            return modelOrder;
        }

        /**
         * Returns i when start < t <= end for segment i. Otherwise it returns -(i + 1), where i is
         * the first segment whose start is at or after t, or -(length + 1) when t is past every
         * segment. Segments must be in ascending order.
         */
        protected int getSegIndex(int orderInDay) {
            if (segments == null) {
                initDefaultSegments();
            }
            for (int i = 0; i < segments.length; ++i) {
                if (orderInDay > segments[i][0] && orderInDay <= segments[i][1]) {
                    return i;
                } else if (orderInDay > segments[i][0]) {
                    continue;
                } else {
                    return -i - 1;
                }
            }
            return -segments.length - 1;
        }

        /**
         * Times are HHMM. When the morning end equals the afternoon start, the two sessions merge
         * into one segment. This replaces the defaults and recomputes the totals with the new
         * candleSpan.
         */
        public void setTimeInfo(int candleSpan, int timeStartAM, int timeEndAM, int timeStartPM, int timeEndPM) {
            this.candleSpan = candleSpan;

            if (timeEndAM == timeStartPM) {
                segments = new int[][]{
                        {getMinuteOrderInDay(timeStartAM), getMinuteOrderInDay(timeEndPM)},
                };
            } else {
                segments = new int[][]{
                        {getMinuteOrderInDay(timeStartAM), getMinuteOrderInDay(timeEndAM)},
                        {getMinuteOrderInDay(timeStartPM), getMinuteOrderInDay(timeEndPM)},
                };
            }

            accumulatedOrders = new int[segments.length];
            accumulatedOrders[0] = getIntervalOrderInDay(segments[0][0], segments[0][1]);

            for (int i = 1; i < accumulatedOrders.length; ++i) {
                accumulatedOrders[i] = accumulatedOrders[i - 1] + getIntervalOrderInDay(segments[i][0], segments[i][1]);
            }
        }

        /**
         * Example: 1345 becomes 13 * 60 + 45 = 825. Minutes of 60 or more are not rejected.
         */
        public static int getMinuteOrderInDay(int hhmm) {
            int hour = hhmm / 100;
            int min = hhmm % 100;

            return hour * 60 + min;
        }

        /**
         * Integer division truncates, so 7 minutes with a span of 5 counts as 1 candle.
         */
        protected int getIntervalOrderInDay(int start, int end) {
            return (int) ((end - start) / this.candleSpan);
        }

        /**
         * Total candles across all segments, 66 with the defaults.
         */
        public int getModelEndOrder() {
            if (accumulatedOrders == null) {
                initDefaultSegments();
            }
            return accumulatedOrders[accumulatedOrders.length - 1];
        }
    }
}
