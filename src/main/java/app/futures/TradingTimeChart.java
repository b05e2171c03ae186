/*
 * Draws a two-panel intraday mini chart as an Android Drawable. The upper panel plots a
 * close-price line against a reference line, or against a flat previous-close line in night mode.
 * The lower panel plots per-minute bars of close minus reference around a zero midline.
 * setTradingTime must run before initChartData, because it sets up the time model that maps HHmm
 * times to minute orders, the x-axis range, the tick hours and the trading ranges. initChartData
 * turns the series into x orders and precomputes the bars, and draw lays out the panels, fits the
 * price axis and paints everything through the shared x and y converters.
 */
package app.futures;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.chart.indicator.ChartData;
import app.chart2.ChartDrawUtil;
import app.chart2.ChartDrawUtil.LinearConverter;
import app.chart2.ChartDrawUtil.PlotPositions;
import app.chart2.ChartDrawUtil.TradingTimeModel;
import app.marketdata.TradingHours;

public class TradingTimeChart extends Drawable {
	/**
	 * When set, the reference becomes a flat previous-close line, early-morning timestamps are
	 * shifted onto the prior evening, and trading ranges come from the primary hours only.
	 */
	private boolean nightMode = false;
	
	private String premiumLabel = AppUtils.context.getResources().getString(R.string.com_talrotia_future_prem);

	/**
	 * Slot 0 is the price panel and its y axis, and slot 1 is the difference panel and its y axis;
	 * indexTwo also serves as the panel count and the left inset.
	 */
	private final int indexZero = 0, indexOne = 1, indexTwo = 2, indexThree = 2;
	
	/**
	 * Rectangles of the two panels, recomputed by updateLayout whenever the bounds change.
	 */
	protected PlotPositions layout;
	/**
	 * Maps HHmm times to minute orders along the x axis; configured by setTradingTime.
	 */
	private TradingTimeModel timeModel;
	/**
	 * Hours at which vertical grid lines and time labels are drawn; values of 24 or more denote
	 * hours past midnight.
	 */
	private List<Integer> tickSteps;

	/* y axes settings */
	public LinearConverter[] yAxes;
	private TradingHours tradingHours;
	private TradingHours tradingHoursExtra;
	/* x axis settings */
	public LinearConverter xAxis;

	/**
	 * Open/close pairs, converted in place to minute orders at the end of setTradingTime;
	 * isTradingMinute tests against them.
	 */
	private int[][] tradingRanges;

	/**
	 * closeXs/closeValues and refXs/refValues are parallel x-order and value lists, and each entry
	 * of sampleXs has a matching entry in diffValues.
	 */
	private List<Integer> closeXs;
	private List<Integer> refXs;
	private List<? extends Number> closeValues;
	private List<? extends Number> refValues;
	private List<Integer> sampleXs;
	private List<? extends Number> diffValues;

	/**
	 * Bounds snapshot taken in updateLayout; setBounds compares against it to decide whether a
	 * relayout is needed.
	 */
	Rect chartBounds;

	/* styles */
	int upColor;
	int downColor;
	int textColor;
	int gridColor;
	private String preCloseText;

	private Paint textPaint;
	private Paint gridPaint;
	private Paint midLinePaint;
	private Paint closePaint;
	private Paint refPaint;
	private Paint barPaint;
	
	private DecimalFormat decimalFormat;

	/**
	 * Number of horizontal grid lines, which split the price panel into gridCount + 1 equal bands.
	 */
	int gridCount = 2;

	boolean initialized = false;
	boolean boundsChanged;

	public TradingTimeChart() {
		super();
		initPaints();
	}

	/**
	 * A range matches orders in (open, close], so the open minute itself is excluded: with {0,
	 * 150}, orders 1 to 150 match and 0 does not.
	 */
	private boolean isTradingMinute(int order) {
		if (tradingRanges != null) {
			for (int i = 0; i < tradingRanges.length; i++) {
				int[] range = tradingRanges[i];
				if (order > range[0] && order <= range[1]) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A -1 from either side is returned at once (value1 is checked first), so a missing bound is
	 * never merged. Otherwise opens take the earlier value and closes the later, e.g. 915 and 930
	 * with max false gives 915.
	 */
	private int pickBoundary(String raw1, String raw2, boolean max) {
		int value1 = FutureUtil.parseToInt(raw1);
		int value2 = FutureUtil.parseToInt(raw2);
		if (value1 == -1) {
			return value1;
		} else if (value2 == -1) {
			return value2;
		}
		if (max) {
			return value1 > value2 ? value1 : value2;
		} else {
			return value1 < value2 ? value1 : value2;
		}
	}

	/**
	 * Dashed frames around both panels, with the label baseline 2 px above the lower panel, inside
	 * the gap updateLayout reserves for it.
	 */
	private void drawBorders(Canvas canvas) {
		/* draw border for chart, axis and bother charts */
		canvas.drawRect(this.layout.left(indexZero), this.layout.top(indexZero)
				, this.layout.right(indexZero), this.layout.bottom(indexZero), gridPaint);

		canvas.drawRect(this.layout.left(indexOne), this.layout.top(indexOne)
				, this.layout.right(indexOne), this.layout.bottom(indexOne), gridPaint);

		canvas.drawText(this.premiumLabel, layout.left(indexOne)
				, layout.top(indexOne) - 1 * 2, this.textPaint);

		return;
	}

	private void drawSeries(Canvas canvas, int[] closeBounds, int[] closeAndRefBounds) {
		/* draw all ref and closes */
		if (nightMode) {
			// The night reference is a horizontal line at the previous close on the price axis,
			// spanning the lower panel's x extent.
			double preclose = getPreclose();
			float y = yAxes[indexZero].toPixel(preclose);
			canvas.drawLine(this.layout.left(indexOne), y, this.layout.right(indexOne), y, this.refPaint);
		} else {
			if (refXs != null && refValues != null) {
				ChartDrawUtil.drawLineSerie(canvas, this.xAxis, refXs, this.yAxes[indexZero], refValues, closeAndRefBounds, this.refPaint);
			}
		}

		if (closeXs != null && closeValues != null) {
			ChartDrawUtil.drawLineSerie(canvas, this.xAxis, closeXs, this.yAxes[indexZero], closeValues, closeBounds, this.closePaint);
		}

		// Vertical centre of the lower panel, which is where zero sits on the symmetric difference
		// axis.
		int middleY = (int) (this.layout.bottom(indexOne) - (this.layout.bottom(indexOne) - this.layout.top(indexOne)) / 2f);
		double diffRange[] = new double[] { Double.NaN, Double.NaN };
		if (sampleXs != null && diffValues != null) {
			int count = sampleXs.size();
			// Because diffValues is non-null, this clamps to its list indices, not to the axis
			// span.
			int[] valueRange = computeIndexRange(diffValues);

			diffRange = ChartDrawUtil.findRange(valueRange[0], valueRange[1], diffValues, null);
			if (diffRange == null) {
				diffRange = new double[] { Double.NaN, Double.NaN };
			} else if (!(Double.isNaN(diffRange[0]) && Double.isNaN(diffRange[1]))) {
				if (Double.isNaN(diffRange[0])) {
					diffRange[1] = Math.abs(diffRange[1]);
					diffRange[0] = -diffRange[1];
				} else if (Double.isNaN(diffRange[1])) {
					diffRange[1] = Math.abs(diffRange[0]);
					diffRange[0] = -diffRange[1];
				} else if (Math.abs(diffRange[0]) > Math.abs(diffRange[1])) {
					diffRange[1] = Math.abs(diffRange[0]);
					diffRange[0] = -diffRange[1];
				} else {
					diffRange[1] = Math.abs(diffRange[1]);
					diffRange[0] = -diffRange[1];
				}
			}
			// compute bar width
			int barWidth = 0;
			// Half-width of each bar: the pixel gap between the first two tick hours (scaled by
			// 100 to HHmm) divided by 24. If those hours are 240 px apart, the half-width is 10,
			// so bars are 20 px wide. With fewer than two ticks it stays 0.
			if (tickSteps != null && tickSteps.size() >= 2) {
				barWidth = (int) (Math.abs(xAxis.toPixel(timeModel.getModelOrder(tickSteps.get(indexZero) * 100))
						- xAxis.toPixel(timeModel.getModelOrder(tickSteps.get(indexOne) * 100))) / 24f);
			}

			// The difference axis range must be set before any value is mapped to pixels below.
			yAxes[indexOne].setValueRange(diffRange[0], diffRange[1]);

			for (int i = 0; i < count; i++) {
				int x = (int) xAxis.toPixel(sampleXs.get(i));
				double value = (Double) diffValues.get(i);
				int y = (int) yAxes[indexOne].toPixel(value);
				Rect rect = new Rect();
				// Positive bars rise from the value up to the midline and negative bars hang below
				// it; a zero value leaves the Rect empty, so nothing visible is drawn.
				if (value > 0) {
					barPaint.setColor(upColor);
					rect.set(x - barWidth, y, x + barWidth, middleY);
				} else if (value < 0) {
					barPaint.setColor(downColor);
					rect.set(x - barWidth, middleY, x + barWidth, y);
				}
				canvas.drawRect(rect, barPaint);
			}
		}

		// Labels are drawn only for a valid, non-degenerate range: the maximum at the top, 0 at
		// the midline and the minimum at the bottom, 4 px right of the panel.
		if (!Double.isNaN(diffRange[indexZero]) && !Double.isNaN(diffRange[indexOne])
				&& diffRange[indexZero] != diffRange[indexOne]) {
			canvas.drawText(formatNumber(diffRange[indexOne]), layout.right(indexOne) + 4, layout.top(indexOne), textPaint);

			String mid = formatNumber(0);
			float midY = middleY;
			canvas.drawText(mid, layout.right(indexOne) + 4, midY, textPaint);

			canvas.drawText(formatNumber(diffRange[indexZero]), layout.right(indexOne) + 4, layout.bottom(indexOne), textPaint);
		}
	}

	private void drawAxes(Canvas canvas) {
		Number priceValue = null;
		float priceX = 0f;
		/* draw the first chart first */
		float priceHeight = (layout.bottom(indexZero) - layout.top(indexZero)) / (gridCount + 1f);
		// The sample string only serves to measure text height for vertical centring.
		float textHeight = ChartDrawUtil.strHeight(textPaint, "234.900");

		for (int i = 0; i < gridCount; i++) {
			/* draw grid lines */
			float x1 = layout.left(indexZero);
			float y1 = layout.top(indexZero) + (i + 1) * priceHeight;
			float x2 = layout.right(indexZero);
			float y2 = y1;

			Path grid = new Path();
			grid.moveTo(x1, y1);
			grid.lineTo(x2, y2);
			canvas.drawPath(grid, gridPaint);

			// Reverse-maps the grid line's pixel to a price; the label is skipped when the axis
			// range is NaN.
			priceValue = yAxes[indexZero].toValue(y1);
			priceX = x2 + 4;

			/* draw price labels */
			if (priceValue != null && !Double.isNaN(priceValue.doubleValue())) {
				canvas.drawText(formatNumber(priceValue), priceX, y1 + textHeight / 2f, textPaint);
			}
		}

		// The top label is moved down by one text height so it stays inside the panel; the bottom
		// label sits on the bottom edge.
		float y1 = layout.top(indexZero) + textHeight;
		priceValue = yAxes[indexZero].toValue(layout.top(indexZero));
		if (priceValue != null && !Double.isNaN(priceValue.doubleValue())) {
			canvas.drawText(formatNumber(priceValue), priceX, y1, textPaint);
		}

		priceValue = yAxes[indexZero].toValue(layout.bottom(indexZero));
		y1 = layout.bottom(indexZero);
		if (priceValue != null && !Double.isNaN(priceValue.doubleValue())) {
			canvas.drawText(formatNumber(priceValue), priceX, y1, textPaint);
		}

		/* draw oscillation line */
		float oscillX1 = layout.left(indexOne);
		// Zero line of the difference panel, matching middleY in drawSeries.
		float oscillY1 = layout.bottom(indexOne) - (layout.bottom(indexOne) - layout.top(indexOne)) / 2;
		float oscillX2 = layout.right(indexOne);
		float oscillY2 = oscillY1;
		canvas.drawLine(oscillX1, oscillY1, oscillX2, oscillY2, midLinePaint);

		/* draw trading time axis and vertical grid line */
		if (tickSteps == null) {
			return;
		}
		for (int i = 0; i < tickSteps.size(); i++) {
			int timeTick = tickSteps.get(i);
			// The tick hour times 100 gives an HHmm value, e.g. 13 becomes 1300.
			int timeOrdTick = timeModel.getModelOrder(timeTick * 100);
			float p1x = xAxis.toPixel(timeOrdTick);
			float p1y = layout.top(indexZero);
			float p2y = layout.bottom(indexZero);

			float oscillY1a = layout.top(indexOne);
			float oscillY1b = layout.bottom(indexOne);

			Path grid = new Path();
			grid.moveTo(p1x, p1y);
			grid.lineTo(p1x, p2y);

			grid.moveTo(p1x, oscillY1a);
			grid.lineTo(p1x, oscillY1b);

			canvas.drawPath(grid, gridPaint);

			/* draw trading time label */
			String label = "" + (timeTick < 24 ? timeTick : timeTick - 24) + "";
			if (label.length() == 1) label = "0" + label;
			float pl = p1x;
			float width = ChartDrawUtil.strWidth(textPaint, label);
			// At the left edge the label is left-aligned, at the right edge it is shifted by its
			// full width, and elsewhere it is centred on the tick.
			if (pl != layout.left(indexZero)) {
				if (pl != layout.right(indexZero)) {
					width = width / 2f;
				}
				pl -= width;
			}
			canvas.drawText(label, pl, p2y + ChartDrawUtil.strHeight(textPaint, label) + 4, textPaint);
		}
	}

	/**
	 * Without a formatter it falls back to toString, giving "" for null.
	 */
	private String formatNumber(Number number) {
		if (this.decimalFormat== null) {
			return number == null ? "" : number.toString();
		}
		Double n = number == null ? null : number.doubleValue();
		return this.decimalFormat.format(n);
	}

	/**
	 * Returns the other argument when one is null; otherwise it keeps the earliest opens and
	 * latest closes. A -1 from pickBoundary is stored as the string "-1".
	 */
	private TradingHours mergeTradingHours(TradingHours th1, TradingHours th2) {
		if (th1 == null) {
			return th2;
		} else if (th2 == null) {
			return th1;
		}
		TradingHours result = new TradingHours();

		int amOpen = pickBoundary(th1.getAmOpen(), th2.getAmOpen(), false);
		int amClose = pickBoundary(th1.getAmClose(), th2.getAmClose(), true);
		int pmOpen = pickBoundary(th1.getPmOpen(), th2.getPmOpen(), false);
		int pmClose = pickBoundary(th1.getPmClose(), th2.getPmClose(), true);

		result.setAmOpen("" + amOpen);
		result.setAmClose("" + amClose);
		result.setPmOpen("" + pmOpen);
		result.setPmClose("" + pmClose);

		return result;
	}

	/**
	 * Returns raw HHmm pairs. Both sessions are merged only in day mode when th1 opens no later
	 * than th2 closes; otherwise th1 alone is used. A collapsed midday break yields one range.
	 */
	private int[][] buildTradingRanges(TradingHours th1, TradingHours th2) {
		if (th1 == null) {
			return null;
		}

		int[][] ranges;
		if (!nightMode && th2 != null && FutureUtil.parseToInt(th1.getAmOpen()) <= FutureUtil.parseToInt(th2.getPmClose())) {
			int amOpen = pickBoundary(th1.getAmOpen(), th2.getAmOpen(), false);
			int amClose = pickBoundary(th1.getAmClose(), th2.getAmClose(), true);
			int pmOpen = pickBoundary(th1.getPmOpen(), th2.getPmOpen(), false);
			int pmClose = pickBoundary(th1.getPmClose(), th2.getPmClose(), true);
			if (amClose == pmOpen) {
				ranges = new int[][] {{ amOpen, pmClose }};
			} else {
				ranges = new int[][] { { amOpen, amClose }, { pmOpen, pmClose } };
			}
		} else {
			int amOpen = FutureUtil.parseToInt(th1.getAmOpen());
			int pmClose = FutureUtil.parseToInt(th1.getPmClose());
			if (th1.getAmClose() == th1.getPmOpen()) {
				ranges = new int[][] {{ amOpen, pmClose }};
			} else {
				int amClose = FutureUtil.parseToInt(th1.getAmClose());
				int pmOpen = FutureUtil.parseToInt(th1.getPmOpen());
				ranges = new int[][] { { amOpen, amClose }, { pmOpen, pmClose } };
			}
		}
		return ranges;
	}

	/**
	 * Starts from the x-axis span widened by 1 and 1.5, replaces it with 0..size-1 when a list is
	 * given, then intersects with the rounded span. With an axis 0..330 and 100 values this gives
	 * [0, 99]; with a null list it gives [0, 330].
	 */
	private int[] computeIndexRange(List<? extends Number> values) {
		double[] xRange = xAxis.getValueRange();
		int[] range = new int[]{ (int) (xRange[indexZero] - 1), (int) (xRange[indexOne] + 1.5) };
		if (values != null) {
			range[indexZero] = 0;
			range[indexOne] = values.size() - indexOne;
		}
		int start = Math.max(range[indexZero], (int) Math.round(xRange[indexZero]));
		int end = Math.min(range[indexOne], (int) Math.round(xRange[indexOne]));
		return new int[]{ start, end };
	}

	/**
	 * Runs from the constructor, so the converters, lists and paints exist before any setter is
	 * called; theme colours are read from the main activity's attributes.
	 */
	private void initPaints() {
		layout = new PlotPositions(indexTwo);

		timeModel = new TradingTimeModel();

		xAxis = new LinearConverter();
		yAxes = new LinearConverter[]{ new LinearConverter(), new LinearConverter() };

		closeXs = new ArrayList<Integer>();
		refXs = new ArrayList<Integer>();
		sampleXs = new ArrayList<Integer>();

		TypedArray a = AppUtils.mainActivity.obtainStyledAttributes(new int[]{
				R.attr.com_talrotia_future_hsi,
				R.attr.com_talrotia_future_fhsi,
				R.attr.com_talrotia_txt01,
				R.attr.com_talrotia_small_chart_border,
		});

		// Indices follow the attribute array order, with fixed fallbacks when the theme lacks an
		// attribute.
		upColor = a.getColor(indexZero, Color.BLUE);
		downColor = a.getColor(indexOne, Color.RED);
		textColor = a.getColor(indexTwo, Color.BLACK);
		gridColor = a.getColor(3, Color.GRAY);
		a.recycle();

		// All sizes are scaled by the app resize factor and the screen density.
		textPaint = ChartDrawUtil.createTextPaint(textColor, true, 11.5f  * AppUtils.getResize() * AppUtils.density);
		textPaint.setStrokeWidth(1.7f * AppUtils.getResize() * AppUtils.density);

		// Dashes 8 px long with 8 px gaps, phase 1.
		DashPathEffect effect = new DashPathEffect(new float[]{ 8, 8, 8, 8 }, 1);
		gridPaint = ChartDrawUtil.createLinePaint(gridColor, false, effect);
		gridPaint.setStrokeWidth(1f  * AppUtils.getResize() * AppUtils.density);

		midLinePaint = ChartDrawUtil.createFillPaint(textColor, true);

		// The close line takes the down colour and the reference line takes the up colour.
		closePaint = ChartDrawUtil.createFillPaint(downColor, true);
		closePaint.setStrokeWidth(1.5f * AppUtils.getResize() * AppUtils.density);
		refPaint = ChartDrawUtil.createFillPaint(upColor, true);
		refPaint.setStrokeWidth(1.5f * AppUtils.getResize() * AppUtils.density);

		barPaint = new Paint();
		barPaint.setAntiAlias(true);
		barPaint.setStyle(Paint.Style.FILL);
		
	}

	/**
	 * Linear scan: tells whether any recorded order lies after value, i.e. whether data continues
	 * later in the session.
	 */
	private boolean hasValueAbove(List<Integer> array, int value) {
		for (int i = 0, size = array.size(); i < size; i++) {
			if (array.get(i) > value) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reserves two label rows between the panels and gives the price panel two thirds of the rest.
	 * For height 300 and label height 12: reserve 28, remain 272, bottom0 = 268 / 3 * 2 → 178,
	 * top1 = 206, bottom1 = 298.
	 */
	private void updateLayout() {
		chartBounds = copyBounds();

		layout.setTop(indexZero, 2);
		layout.setLeft(indexTwo);

		// The right edge leaves room for the value labels drawn to the right of both panels.
		layout.setRight((int) (chartBounds.width() - FutureUtil.getRigthDrawDataLength()));

		int totalHeight = chartBounds.height();
		int remainHeight = (int) (totalHeight - (ChartDrawUtil.strHeight(textPaint, premiumLabel) + 2) * 2);
		layout.setBottom(indexZero, (int) ((remainHeight - 4) / 3f * 2));

		layout.setTop(indexOne, layout.bottom(indexZero) + (ChartDrawUtil.strHeight(textPaint, premiumLabel) + 2) * 2);
		layout.setBottom(indexOne, totalHeight - 2);

		xAxis.setPixelRange(layout.left(indexZero), layout.right(indexZero));
		// Pixel ranges run bottom to top, so larger values plot higher.
		yAxes[indexZero].setPixelRange(layout.bottom(indexZero), layout.top(indexZero));
		yAxes[indexOne].setPixelRange(layout.bottom(indexOne), layout.top(indexOne));
	}

	@Override
	public void draw(Canvas canvas) {
		// Layout is recomputed only after setBounds reported a change.
		if (boundsChanged) {
			updateLayout();
		}
		
		if (chartBounds.width() <= 0 || chartBounds.height() <= 0) {
			return;
		}
		
		drawBorders(canvas);

		// Index ranges for the close series alone and for the reference series.
		int[] closeRange = computeIndexRange(closeValues);
		int[] closeAndRefRange = computeIndexRange(refValues);
		
		double[] priceRange = ChartDrawUtil.findRange(closeRange[0], closeRange[1], closeValues, null);
		// The second findRange call extends the first result, so the price axis fits both lines.
		priceRange = ChartDrawUtil.findRange(closeAndRefRange[0], closeAndRefRange[1], refValues, priceRange);
		if (priceRange == null) {
			priceRange = new double[] {Double.NaN, Double.NaN};
		} else if (!(Double.isNaN(priceRange[0]) && Double.isNaN(priceRange[1]))) {
			if (Double.isNaN(priceRange[0])) {
				priceRange[0] = priceRange[1] - Math.abs(priceRange[1]) * 0.1;
			} else if (Double.isNaN(priceRange[1])) {
				priceRange[1] = priceRange[0] + Math.abs(priceRange[0]) * 0.1;
			} else {
				double padding = Math.abs(priceRange[1] - priceRange[0]) * 0.05;
				priceRange[0] = priceRange[0] - padding;
				priceRange[1] = priceRange[1] + padding;
			}
		}

		yAxes[indexZero].setValueRange(priceRange[0], priceRange[1]);
		
		// Axes are drawn before the series so the lines and bars paint over the grid.
		drawAxes(canvas);
		drawSeries(canvas, closeRange, closeAndRefRange);
	}

	public double getPreclose() {
		// Empty text and the literal "null" give NaN; any other non-numeric text makes
		// Double.valueOf throw NumberFormatException.
		if (!TextUtils.isEmpty(preCloseText) && !preCloseText.equals("null")) {
			return Double.valueOf(preCloseText);
		} else {
			return Double.NaN;
		}
	}

	/// SERIES
	public void initChartData(ChartData priceSeries, ChartData refSeries) {
		// Works on clones of the inputs; if cloning fails, the trace is printed and both series
		// stay null, leaving no close or reference data.
		this.closeXs.clear();
		this.refXs.clear();
		this.sampleXs.clear();

		closeValues = null;
		refValues = null;

		ChartData tempPriceSeries = null, tempRefSeries = null;
		try {
			tempPriceSeries = priceSeries == null ? null : priceSeries.clone();
			tempRefSeries = refSeries == null ? null : refSeries.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		if (tempPriceSeries != null && tempPriceSeries.size() > 0) {
			List<String> dates = tempPriceSeries.getTimeList();
			SimpleDateFormat format = null;
			if (nightMode) {
				format = StringUtil.getSimpleDateFormat("yyyyMMddHHmm");
				for (int i = 0; i < dates.size(); i++) {
					String oldDate = dates.get(i);
					// For yyyyMMddHHmm stamps at or before 0600, it moves the time back 6 hours
					// and adds 600 to the number: 0130 on day D becomes 1930 on day D-1, then
					// 2530. Post-midnight minutes thus keep the previous date and an HHmm past
					// 2400.
					if (oldDate.length() > 4) {
						if (TextUtils.isDigitsOnly(oldDate) && 
								Integer.valueOf(oldDate.
										substring(oldDate.length() - 4, oldDate.length())) <= 600) {
							Date d = null;
							try {
								d = StringUtil.getSimpleDateFormat("yyyyMMddHHmm").parse(oldDate);
								dates.set(i, String.valueOf(Long.valueOf(format.format(new Date(d.getTime() - 6 * 3600000))) + 600L));
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					}
				}
				tempPriceSeries.setTimeList(dates);
				// Drops the last sample when its yyyyMMdd prefix differs from that of the sample
				// before it.
				if (dates.size() > 1) {
					String beforeLastDate = dates.get(dates.size() - 2);
					String lastDate = dates.get(dates.size() - 1);
					if (lastDate.length() > 8 && beforeLastDate.length() > 8 && !beforeLastDate.substring(0, 8).equals(lastDate.substring(0, 8))) {
						tempPriceSeries.remove(dates.size() - 1);
					}
				}
			}
			int count = tempPriceSeries.size();
			for (int i = 0; i < count; i++) {
				String date = dates.get(i);
				// The last four characters are taken as HHmm (0 if unparsable) and mapped to a
				// minute order.
				int time = StringUtil.parseToInt(date.substring(date.length() - 4), 0);
				int timeOrder = timeModel.getModelOrder(time);
				this.closeXs.add(timeOrder);
			}
			closeValues = tempPriceSeries.getCloseList();
		}
		
		// The x span set by setTradingTime decides how many minutes receive a difference value.
		double[] xOrdRange = xAxis.getValueRange();

		if (nightMode) {
			double preclose = getPreclose();
			if (!Double.isNaN(preclose)) {
				// In night mode the reference is the previous close, repeated at every close x.
				List<Double> refs = new ArrayList<Double>();
				for (int i = 0; i < this.closeXs.size(); i++) {
					refs.add(preclose);
				}
				this.refXs.addAll(this.closeXs);
				refValues = refs;
			}
		} else if (tempRefSeries != null && tempRefSeries.size() > 0) {
			List<String> dates = tempRefSeries.getTimeList();
			int count = tempRefSeries.size();
			for (int i = 0; i < count; i++) {
				String time = dates.get(i);
				// Integer.parseInt throws NumberFormatException when the last four characters are
				// not digits.
				int timeValue = Integer.parseInt(time.substring(time.length() - 4));
				int timeOrder = timeModel.getModelOrder(timeValue);
				this.refXs.add(timeOrder);
			}
			refValues = tempRefSeries.getCloseList();
		}
		List<Double> diffs = new ArrayList<Double>();
		if (xAxis != null) {
			// Minutes 1..count are scanned, and only trading minutes receive a sample.
			int count = (int) (xOrdRange[indexOne] - xOrdRange[indexZero]);
			// last seen close and reference values, -3 while none has been seen
			double diffClose = -3;
			double diffRef = -3;
			for (int i = 0; i < count; i++) {
				int index = i + 1;
				if (!isTradingMinute(index)) {
					continue;
				}
				if (!sampleXs.contains(index)) {
					sampleXs.add(index);
				}
				// indexOf is a linear search, so this loop costs close to minutes times points.
				int closeIndex = closeXs.indexOf(index);
				int refIndex = refXs.indexOf(index);
				boolean find_series = closeIndex >= 0;
				boolean find_ref = refIndex >= 0;// 是否找到昨日收市数据
				double diff = 0;
				// With both points the difference is taken directly. With only a reference, the
				// last close is reused if one has been seen and is nonzero. With only a close, the
				// day-mode previous close replaces a missing reference. With neither, the last
				// pair is carried forward while either series has later data.
				if (find_series && find_ref) {
					diffClose = (Double) closeValues.get(closeIndex);
					diffRef = (Double) refValues.get(refIndex);
					diff = diffClose - diffRef;
				} else if (!find_series && find_ref) {
					diffRef = (Double) refValues.get(refIndex);
					if (diffClose != -3 && diffClose != 0) {
						diff = diffClose - diffRef;
					}
				} else if (find_series && !find_ref) {
					diffClose = (Double) closeValues.get(closeIndex);
					if (diffRef == -3) {
						if (!nightMode) {
							diffRef = getPreclose();
							diff = diffClose - diffRef;
						}
					} else {
						if (diffRef != 0) {
							diff = diffClose - diffRef;
						}
					}
				} else {
					if (diffClose != -3 && diffRef != -3) {
						boolean find_series2 = hasValueAbove(closeXs, index);
						boolean find_ref2 = hasValueAbove(refXs, index);
						if ((find_series2 || find_ref2) && diffClose != 0 && diffRef != 0) {
							diff = diffClose - diffRef;
						}
					}
				}
				// A zero is appended whenever no pair applies, keeping diffs aligned one-to-one
				// with sampleXs.
				diffs.add(diff);
			}
			diffValues = diffs;
		}

		initialized = true;
	}

	/**
	 * Alpha and colour filters are ignored; the paints keep their own colours.
	 */
	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		// boundsChanged is true only if the new bounds differ from those last laid out.
		super.setBounds(left, top, right, bottom);
		boundsChanged = !getBounds().equals(chartBounds);
	}

	/////////0930-1600 合併成2節
	public void setTradingTime(TradingHours thInfo, TradingHours thInfoExtra) {
		// Merges the primary and extra hours in day mode when either is null or the primary opens
		// no later than the extra closes; otherwise it uses the primary hours alone. Missing hours
		// fall back to 0930–1200 and 1300–1600.
		this.tradingHours = thInfo;
		this.tradingHoursExtra = thInfoExtra;

		int amOpen, amClose, pmOpen, pmClose;
		
		if (!nightMode && (thInfoExtra == null || thInfo == null || FutureUtil.parseToInt(thInfo.getAmOpen()) <= FutureUtil.parseToInt(thInfoExtra.getPmClose()))) {
			TradingHours th = mergeTradingHours(thInfo, thInfoExtra);
			if (th == null) {
				amOpen = 930;
				amClose = 1200;
				pmOpen = 1300;
				pmClose = 1600;
			} else {
				amOpen = FutureUtil.parseToInt(th.getAmOpen());
				amClose = FutureUtil.parseToInt(th.getAmClose());
				pmOpen = FutureUtil.parseToInt(th.getPmOpen());
				pmClose = FutureUtil.parseToInt(th.getPmClose());
			}
		} else {
			if (thInfo == null) {
				amOpen = 930;
				amClose = 1200;
				pmOpen = 1300;
				pmClose = 1600;
			} else {
				amOpen = FutureUtil.parseToInt(thInfo.getAmOpen());
				amClose = FutureUtil.parseToInt(thInfo.getAmClose());
				pmOpen = FutureUtil.parseToInt(thInfo.getPmOpen());
				pmClose = FutureUtil.parseToInt(thInfo.getPmClose());
			}
		}

		timeModel.setTimeInfo(5, amOpen, amClose, pmOpen, pmClose);
		
		int[][] ranges;
		// When the morning close equals the afternoon open, the session is treated as one
		// continuous range.
		if (amClose == pmOpen) {
			ranges = new int[][] { { amOpen, pmClose } };
		} else {
			ranges = new int[][] { { amOpen, amClose }, { pmOpen, pmClose } };
		}
		
		tickSteps = ChartDrawUtil.TradingTimeModel.getTickUnitForMiniChart(ranges);
		// The x axis spans from order 0 to the model's last order.
		xAxis.setValueRange(0f, timeModel.getModelEndOrder());
		// The HHmm ranges are converted in place to minute orders, which isTradingMinute and
		// initChartData compare against.
		tradingRanges = buildTradingRanges(thInfo, thInfoExtra);
		if (tradingRanges == null) {
			tradingRanges = new int[][] { { amOpen, amClose }, { pmOpen, pmClose } };
		}
		
		if (tradingRanges != null) {
			for (int[] arr : tradingRanges) {
				for (int i = 0; i < arr.length; i++) {
					arr[i] = timeModel.getModelOrder(arr[i]);
				}
			}
		}
	}

	/**
	 * Formatter for every axis and bar label.
	 */
	public void setDf(DecimalFormat df) {
		decimalFormat = df;
	}

	/**
	 * Must be called before setTradingTime and initChartData, because both branch on this flag.
	 */
	public void setNightCode(boolean isNightCode) {
		nightMode = isNightCode;
	}
	
	/**
	 * Kept as text and parsed on each getPreclose call.
	 */
	public void setPreClose(String preClose) {
		this.preCloseText = preClose;
	}

}
