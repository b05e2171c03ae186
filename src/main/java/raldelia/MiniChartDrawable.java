/*
 * Draws a small intraday volume chart on a Canvas: a dashed grid with time ticks and value labels,
 * a filled hill of volumes, and an optional previous-close line with a tagged label. Callers
 * supply data through setChartData, setPrevClose and setTimeInfo. draw lays out the plot again
 * when setBounds reported new bounds, reloads data after setChartData, fits the value axis to the
 * volumes and prevClose, then paints grid, hill and reference line in that order. A trading-time
 * model turns clock times such as 930 into horizontal orders, and timeOrders holds one order for
 * each entry of volumeList, matched by index.
 */
package raldelia;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;

import app.chart.indicator.ChartData;
import app.chart2.ChartDrawUtil;
import app.futures.FutureUtil;
import app.marketdata.TradingHours;

import java.util.ArrayList;
import java.util.List;

public class MiniChartDrawable extends Drawable {
	private int gridColor = 0xffcccccc;
	private int borderColor = Color.GRAY;
	/**
	 * NaN means no reference line is drawn and the value range is not widened to include it.
	 */
	private double prevClose = Double.NaN;
	/**
	 * Null until loadVolumeData succeeds; null makes the grid show placeholder labels and skips
	 * the hill.
	 */
	private List<? extends Number> volumeList;
	private TradingHours timeInfo;
	private int tickCount = 10;
	double[] gridValues = new double[4];
	private Paint gridPaint;
	/**
	 * Set by setBounds when the new bounds differ from chartBounds, which is the signal for
	 * drawChart to call layoutPlot.
	 */
	private boolean boundsChanged;
	/**
	 * Assigned only in layoutPlot, so drawChart needs setBounds to have run with a change before
	 * the first draw.
	 */
	Rect chartBounds;
	private ChartData chartData;
	/**
	 * One plot area; its edges come from layoutPlot and are shared by the grid, hill and reference
	 * line.
	 */
	public ChartDrawUtil.PlotPositions plotArea;
	public ChartDrawUtil.LinearConverter timeAxis;
	public ChartDrawUtil.LinearConverter[] valueAxes;

	private GradientDrawable fillDrawable;
	/**
	 * Times for vertical grid lines, rebuilt by setTimeInfo from the trading sessions.
	 */
	private List<Integer> tickValues;
	private Paint textPaint;
	private Paint fillPaint;
	private Paint lineSeriesPaint;
	/**
	 * Set by setChartData so the next draw rebuilds timeOrders and volumeList from chartData.
	 */
	private boolean dataDirty;

	private Paint prevClosePaint;
	private int decimalPlaces = 2;
	private Paint dashedLinePaint;
	private ChartDrawUtil.TradingTimeModel timeModel;
	/**
	 * 横轴的数据点换算成时间顺序存储
	 */
	private List<Integer> timeOrders;

	public MiniChartDrawable() {
		plotArea = new ChartDrawUtil.PlotPositions(1);
		plotArea.setPlotCount(1);
		timeAxis = new ChartDrawUtil.LinearConverter();
		valueAxes = new ChartDrawUtil.LinearConverter[1];
		valueAxes[0] = new ChartDrawUtil.LinearConverter();
		// Attribute indexes follow this array's order: 0 gives the grid, border and fill color, 1
		// the grid and dashed paints, 2 the series line, 5 the text, and 6 and 7 the gradient
		// ends.
		TypedArray ta = AppUtils.mainActivity.obtainStyledAttributes(new int[] { R.attr.com_talrotia_index_chart_body, R.attr.com_talrotia_index_chart_border, R.attr.com_talrotia_index_chart_line,
				R.attr.com_talrotia_index_chart_prv_line, R.attr.com_talrotia_index_inner_grid, R.attr.com_talrotia_txt01
				, R.attr.com_talrotia_mini_chart_start, R.attr.com_talrotia_mini_chart_end });
		textPaint = ChartDrawUtil.createTextPaint(ta.getColor(5, Color.WHITE), true, AppUtils.getResize() * 11f * AppUtils.density);

		int color = ta.getColor(0, Color.WHITE);
		gridColor = color;
		borderColor = color;

		fillPaint = ChartDrawUtil.createFillPaint(color, false);
		lineSeriesPaint = ChartDrawUtil.createLinePaint(ta.getColor(2, Color.WHITE), true, null);
		lineSeriesPaint.setStrokeWidth(4);
		gridPaint = ChartDrawUtil.createLinePaint(ta.getColor(1, Color.WHITE), false, new DashPathEffect(new float[] { 5f, 2f }, 1));
		gridPaint.setStrokeWidth(3);
		prevClosePaint = ChartDrawUtil.createFillPaint(0xffa6a6a6, true);
		prevClosePaint.setStrokeWidth(4);

		// Two-color gradient used to fill under the volume line, at alpha 100 of 255.
		fillDrawable = ChartDrawUtil.createHillG(new int[] { ta.getColor(6, Color.WHITE), ta.getColor(7, Color.WHITE) });
		fillDrawable.setAlpha(100);
		dashedLinePaint = ChartDrawUtil.createLinePaint(ta.getColor(1, Color.WHITE), false, null);
		dashedLinePaint.setStrokeWidth(3);
		timeModel = new ChartDrawUtil.TradingTimeModel();
		// Needs timeModel and timeAxis to exist already; with null it installs the default
		// sessions 930-1200 and 1300-1600.
		setTimeInfo(null);
		timeOrders = new ArrayList<Integer>(75);
		// Recycled only after every index has been read, since reading a recycled TypedArray is
		// not allowed.
		ta.recycle();
	}

	/**
	 * Fits the value axis to the min and max volume between the two indexes, widened to include
	 * prevClose when it is set.
	 */
	private void applyValueRange(Canvas canvas, int[] rangereal) {
		double[] valueRange = findRange(rangereal[0], rangereal[1], volumeList, null);
		if (!Double.isNaN(prevClose))
			ChartDrawUtil.extendRange2IncludeValue(valueRange, prevClose);

		// When correctRange returns false the span is padded by a tenth on each side; for 100 to
		// 200 the span is 100, the low becomes 90 and the high 90 + 120 = 210.
		if (!ChartDrawUtil.correctRange(valueRange)) {
			double rg = valueRange[1] - valueRange[0];
			valueRange[0] = valueRange[0] - rg * 0.1;
			valueRange[1] = valueRange[0] + rg * 1.2;
		}
		valueAxes[0].setValueRange(valueRange[0], valueRange[1]);
	}
	/**
	 * Paints the plot frame, one vertical line and time label per tick, and four value labels at
	 * equal heights from top to bottom.
	 */
	private void drawGridLabels(Canvas canvas) {

		final int fontSize = 12;
		int th = ChartDrawUtil.strHeight(textPaint, "" + fontSize);

		// Time labels sit one text height plus 6 px below the plot.
		float baseLineY = plotArea.bottom(0) + 6 + th;
		//先画框框
		for (int i = 0; i < plotArea.getPlotCount(); i++) {
			canvas.drawRect(plotArea.left(i), plotArea.top(i), plotArea.right(i), plotArea.bottom(i), gridPaint);
		}
		//画竖线和时间文字
		for (int i = 0; i < tickValues.size(); i++) {
			int time = tickValues.get(i);
			// Each tick is multiplied by 100 before conversion to a model order, then to an x
			// pixel.
			float tt = timeAxis.toPixel(timeModel.getModelOrder(time * 100));
			for (int pl = 0; pl < plotArea.getPlotCount(); pl++) {
				canvas.drawLine(tt, plotArea.top(pl), tt, plotArea.bottom(pl), gridPaint);
			}

			String VS = "" + time;
			float offset = ChartDrawUtil.strWidth(textPaint, VS) / 2;
			// The label is centered on its line but clamped at x 0 so the first one is not cut
			// off.
			canvas.drawText(VS, Math.max(0, tt - offset), baseLineY, textPaint);
		}

		//画横线和纵坐标文字
		float mm = (plotArea.bottom(0) - plotArea.top(0)) / 3f;
		// The four y positions split the plot into thirds; y is turned back into a value with the
		// axis set by applyValueRange.
		for (int i = 0; i < 4; i++) {
			float y = plotArea.top(0) + i * mm;

			// Top and bottom already lie on the frame, so only the two inner lines are drawn.
			if (i != 0 && i != 3) {
				canvas.drawLine(plotArea.left(0), y, plotArea.right(0), y, gridPaint);
			}
			Number value = valueAxes[0].toValue(y);
			String VS = null;
			// With no volumes the label is a placeholder followed by a unit string instead of a
			// number.
			if (volumeList == null || volumeList.size() == 0) {
				VS = " -- " + AppUtils.getString(R.string.com_talrotia_measurement_billion);
			} else {
				VS = StringUtil.formatToE(value, decimalPlaces);
			}
			canvas.drawText(VS, plotArea.right(0) + 2, Math.min(plotArea.bottom(0), y + th / 2), textPaint);
		}
	}

	/**
	 * Rebuilds timeOrders and volumeList from chartData, leaving both empty or null when there is
	 * no data.
	 */
	private void loadVolumeData() {

		timeOrders.clear();
		volumeList = null;

		if (chartData == null || chartData.size() <= 0) {
			return;
		}


		List<String> time = chartData.getTimeList();
		int count = chartData.size();
		String timeStr;
		for (int k = 0; k < count; k++) {
			timeStr = time.get(k);
			// Only the last four characters of each time string are parsed, so a value ending in
			// 0930 yields 930; a shorter string or non-digits there throws.
			timeOrders.add(timeModel.getModelOrder(Integer.parseInt(timeStr.substring(timeStr.length() - 4))));
		}
		volumeList = chartData.getVolumeList();
	}
	/**
	 * Places the plot inside the bounds, leaving on the right the width of a sample label plus a
	 * small gap for the value labels.
	 */
	private void layoutPlot(Canvas canvas) {
		int m = (int) (4 * AppUtils.density * AppUtils.getResize());
		int labelFontM = (int) (18 * AppUtils.density * AppUtils.getResize());
		ChartDrawUtil.strHeight(textPaint, "101.000亿");
		int tw = ChartDrawUtil.strWidth(textPaint, "101.000亿");
		chartBounds = copyBounds();
		plotArea.setPlotCount(1);
		plotArea.setLeft(chartBounds.left + labelFontM);
		plotArea.setRight(chartBounds.right - tw - m);
		plotArea.setTop(0, chartBounds.top + labelFontM);
		plotArea.setBottom(0, chartBounds.bottom - labelFontM);
		int h = plotArea.bottom(0) - plotArea.top(0);
		// The value axis is inverted (low value at the bottom) and inset by a twentieth of the
		// height at each end, so the extremes do not touch the frame.
		valueAxes[0].setPixelRange(plotArea.bottom(0) - h / 20f, plotArea.top(0) + h / 20f);

		timeAxis.setPixelRange(plotArea.left(0), plotArea.right(0));
	}

	protected void drawChart(Canvas canvas) {

		if (boundsChanged)
			layoutPlot(canvas);

		if (chartBounds.width() <= 0 || chartBounds.height() <= 0)
			return;

		if (dataDirty) {
			loadVolumeData();
		}
		double[] vvv = timeAxis.getValueRange();
		int[] rangereal;
		// Without data the index range is the time range widened by one step on each side; with
		// data it becomes the full index range of the volumes.
		rangereal = new int[] { (int) (vvv[0] - 1), (int) (vvv[1] + 1.5) };
		if (volumeList != null) {
			rangereal[0] = 0;
			rangereal[1] = volumeList.size() - 1;
		} 
		// The value range uses only indexes visible on the time axis, clamped to the data range.
		applyValueRange(canvas, new int[] { Math.max(rangereal[0], (int) Math.round(vvv[0])),
				Math.min(rangereal[1], (int) Math.round(vvv[1])) });
		drawGridLabels(canvas);
		drawVolumeHill(canvas, rangereal);
		drawPrevCloseLine(canvas);
	}


	/**
	 * Draws a text above the right end of the prevClose level, then a line across the plot that
	 * runs into a pointed tag right of the plot holding the formatted value.
	 */
	private void drawPrevCloseLine(Canvas canvas) {
		if (Double.isNaN(prevClose)) {
			return;
		}
		if (volumeList == null || volumeList.size() <= 0) {
			return;
		}
		float y = valueAxes[0].toPixel(prevClose);
		// Padding unit for the tag, 2 dp scaled by the app resize factor.
		float fonSize = AppUtils.density * 2 * AppUtils.getResize();
		float offsetR = 1 * fonSize;
		String strMinus = AppUtils.getString(R.string.com_talrotia_connect_quota_limit);
		float tm = ChartDrawUtil.strWidth(textPaint, strMinus);
		canvas.drawText(strMinus, plotArea.right(0) - tm - offsetR, y - fonSize, textPaint);

		//画标注
		String st = StringUtil.formatToE(prevClose, decimalPlaces);
		int fontH = ChartDrawUtil.strHeight(textPaint, st);
		int stw = ChartDrawUtil.strWidth(textPaint, st);
		// The path runs from the plot's left edge to its right edge, then around a box three units
		// to the right whose point touches the line at y.
		Path path = new Path();
		path.moveTo(plotArea.left(0), y);
		path.lineTo(plotArea.right(0), y);
		path.lineTo(plotArea.right(0) + 3 * fonSize, y - fontH / 2 - fonSize);
		path.lineTo(plotArea.right(0) + 3 * fonSize + stw + fonSize, y - fontH / 2 - fonSize);
		path.lineTo(plotArea.right(0) + 3 * fonSize + stw + fonSize, y + fontH / 2 + fonSize);
		path.lineTo(plotArea.right(0) + 3 * fonSize, y + fontH / 2 + fonSize);
		path.lineTo(plotArea.right(0), y);
		canvas.drawPath(path, prevClosePaint);

		canvas.drawText(st, plotArea.right(0) + 3 * fonSize, y + fontH / 2 - fonSize, textPaint);
	}

	private void drawVolumeHill(Canvas canvas, int[] indexRange) {
		if(volumeList != null) {
			int bottom = plotArea.bottom(0);
			fillDrawable.setBounds(plotArea.left(0), plotArea.top(0), plotArea.right(0), plotArea.bottom(0));
			ChartDrawUtil.drawHillSerie(canvas, timeAxis, timeOrders, valueAxes[0], volumeList, indexRange, lineSeriesPaint, fillDrawable, bottom);
		}
	}



	/**
	 * Returns the min and max of the non-null values from xstart to xend, with xend clamped to the
	 * last index; for [3, null, 7, 5] over 0..10 it gives [3, 7]. Values stay NaN when none are
	 * found, and a passed array is extended rather than reset.
	 */
	public double[] findRange(int xstart, int xend, List<? extends Number> serie, double[] rangeReal) {
		if (rangeReal == null) {
			rangeReal = new double[] { Double.NaN, Double.NaN };
		}
		if (serie == null || serie.isEmpty()) {
			return rangeReal;
		}
		xend = Math.min(xend, serie.size() - 1);
		Number v;
		for (int ix = xstart; ix <= xend; ix++) {
			v = serie.get(ix);
			if (v != null) {
				if (Double.isNaN(rangeReal[0])) {
					rangeReal[0] = v.doubleValue();
				} else {
					rangeReal[0] = Math.min(rangeReal[0], v.doubleValue());
				}
				if (Double.isNaN(rangeReal[1])) {
					rangeReal[1] = v.doubleValue();
				} else {
					rangeReal[1] = Math.max(rangeReal[1], v.doubleValue());
				}
			}
		}
		return rangeReal;
	}


	/**
	 * Comparing against chartBounds means only a real change of size or position triggers a new
	 * layout.
	 */
	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		boundsChanged = !getBounds().equals(chartBounds);
	}


	@Override
	public void draw(Canvas canvas) {
		drawChart(canvas);
	}


	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {

	}

	@Override
	public int getOpacity() {
		return 0;
	}

	public void setChartData(ChartData chartData) {
		this.chartData = chartData;
		this.dataDirty = true;
	}

	/**
	 * Empty input gives NaN. Commas are dropped, so "1,234.5" becomes 1234.5. A value with "|" is
	 * parsed from its first part only when "|" plus the second part equals AppUtils.zeroDpMarker;
	 * any other value with "|" gives NaN.
	 */
	public void setPrevClose(String prevClose) {
		double preClo = Double.NaN;
		if (!TextUtils.isEmpty(prevClose)) {
			if (prevClose.contains(",")) {
				prevClose =  prevClose.replace(",", "");
			}
			if (prevClose.contains("|")) {
				// The limit -1 keeps a trailing empty part, so index 1 exists even when the text
				// ends with "|".
				if (AppUtils.zeroDpMarker.equals("|" + prevClose.split("\\|", -1)[1])) {
					preClo = StringUtil.parseDouble(prevClose.split("\\|")[0]);
				}
			} else if(!prevClose.equals("")){
				preClo = StringUtil.parseDouble(prevClose);
			} else {
				preClo = 0;
			}

		}
		this.prevClose = preClo;

	}

	/**
	 * Reads the session times, or keeps the defaults when null, and rebuilds the time model, the
	 * grid ticks and the time-axis range from them.
	 */
	public void setTimeInfo(TradingHours timeInfo) {
		this.timeInfo = timeInfo;
		int AM_OPEN = 930;
		int AM_CLOSE = 1200;
		int PM_OPEN = 1300;
		int PM_CLOSE = 1600;
		if (timeInfo != null) {
			AM_OPEN = FutureUtil.parseToInt(timeInfo.getAmOpen());
			AM_CLOSE = FutureUtil.parseToInt(timeInfo.getAmClose());
			PM_OPEN = FutureUtil.parseToInt(this.timeInfo.getPmOpen());
			PM_CLOSE = FutureUtil.parseToInt(this.timeInfo.getPmClose());
		}
		timeModel.setTimeInfo(5, AM_OPEN, AM_CLOSE, PM_OPEN, PM_CLOSE);
		int[][] timeInfos_Already;
		// Touching sessions are merged into one range so no lunch gap is counted for ticks.
		if (AM_CLOSE == PM_OPEN) {
			timeInfos_Already = new int[][] { { AM_OPEN, PM_CLOSE } };
		} else {
			timeInfos_Already = new int[][] { { AM_OPEN, AM_CLOSE }, { PM_OPEN, PM_CLOSE } };
		}
		// The time axis spans model orders from 0 to the end of the last session, so each order
		// maps onto the plot width.
		tickValues = ChartDrawUtil.TradingTimeModel.getTickUnitForMiniChart(timeInfos_Already);
		timeAxis.setValueRange(0, timeModel.getModelEndOrder());
	}
}
