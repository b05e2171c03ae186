/*
 * Paints a price chart onto a SurfaceView from a dedicated HandlerThread. The chart has a main
 * panel, drawn by the candle drawer with the overlay indicator drawers on top, and one sub panel
 * below it for each lower indicator drawer. repaintChart posts a single task that locks the canvas
 * and runs drawChart, then drawOverlay. drawChart lays out the panels when layoutDirty is set,
 * works out the visible index range, configures value ranges, and draws the grid, axis labels and
 * drawers. drawOverlay draws the info text and the crosshair. xRange maps item index to x pixel
 * for every panel, yRanges[0] serves the main panel and yRanges[i + 1] serves downDrawers[i]. init
 * must run before any repaint, and setStyle must run before a crosshair is shown, because
 * drawCrosshair reads style.
 */
package app.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import app.chart.drawing.ChartColors;
import app.chart.drawing.IndicatorDrawer;
import app.chart.indicator.ChartData;
import app.chart.indicator.ChartDataHelper;
import app.chart2.ChartDrawUtil;
import app.chart2.ChartDrawUtil.IdentityIntList;
import app.chart2.ChartDrawUtil.LinearConverter;
import app.chart2.ChartDrawUtil.PlotPositions;
import app.marketdata.MarketDataStore;

import com.talrotia.library.android.request.ChartCommand;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.chart.ui.ti.TiParameter;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Data-driven chart painter.
 * Owns the drawer lists, coordinate converters, and panel layout.
 * Renders off the main thread via SurfaceHolder + HandlerThread.
 */
public class ChartPainter {

	/**
	 * Only the Stock type, for codes that are not US indexes, gets the tick-aligned main axis in
	 * configureRanges.
	 */
	private ChartCommand.ReqTypeOfChart chartType;
	/**
	 * Null means no data, and drawChart then falls back to the index range 0..1.
	 */
	private ChartData chartData;
	
	// Surface view and rendering
	public SurfaceView surfaceView;
	/**
	 * Read on the repaint thread by repaintTask. A null holder makes the task return without
	 * drawing.
	 */
	SurfaceHolder surfaceHolder;
	HandlerThread repaintThread;
	/**
	 * Null after destory. repaintChart then does nothing and post runs its runnable inline on the
	 * caller's thread.
	 */
	Handler repaintHandler;
	private Runnable repaintTask;
	
	// Layout
	public PlotPositions chartRect;
	/**
	 * Maps an item index, as a double, to a horizontal pixel. All panels share it, so candles line
	 * up vertically across panels.
	 */
	public LinearConverter xRange;
	/**
	 * Entry 0 belongs to the main panel and entry i + 1 to downDrawers[i]. With five entries, at
	 * most four lower drawers can be shown.
	 */
	public LinearConverter[] yRanges;
	/** Gap in pixels between adjacent plot panels. */
	public static int panelGap = 8;
	/** Largest width and smallest height seen, used for the surface size */
	public static int maxWidth;
	/**
	 * Static, so every painter instance shares these values through setChartSize.
	 */
	public static int maxHeight;

	// Drawers
	IndicatorDrawer.CandleDrawer mainDrawer;
	/**
	 * The upper drawers share yRanges[0] and the mainDrawer.bounds object. Each lower drawer owns
	 * its own panel.
	 */
	ArrayList<IndicatorDrawer.ParamDrawer<?>> upDrawers;
	ArrayList<IndicatorDrawer.ParamDrawer<?>> downDrawers;

	// Paints — created once, reused
	Paint gridPaint, xAxisPaint, yAxisPaint, borderPaint;
	/**
	 * Both paints are handed to every drawer built in setUpTiList and setDownTiList, so
	 * setInfoFontSize also changes the drawers' info text size.
	 */
	private Paint linePaint = ChartDrawUtil.createLinePaint(Color.BLACK, true, null);
	private Paint infoPaint = ChartDrawUtil.createTextPaint(Color.BLACK, true, 14f);
	private Paint headerPaint = ChartDrawUtil.createTextPaint(Color.BLACK, true, 14f);
	
	// Style
	private ChartColors style;
	/**
	 * Holds the five main-panel level values that configureRanges writes and drawAxisLabels reads.
	 * Any NaN is shown as 0.
	 */
	double[] axisValues = new double[5];
	NumberFormat axisValueFormat = new DecimalFormat("0.000");
	/**
	 * The price tick size used to snap the stock axis. setChartData resets it and fills it from
	 * the last close price. configureRanges fills it from MarketDataStore if it is still null.
	 */
	private Double smallestSpread = null;
	
	// Crosshair
	double crossX = Double.NaN, crossY = Double.NaN;
	/**
	 * Must be non-null whenever crossX and crossY are both numbers, because drawCrosshair measures
	 * these strings.
	 */
	private String crossLabelX, crossLabelY;
	
	/** Which candle index to show in info overlay. -1 = last. */
	private int showInfoIndex = -1;
	
	// host fragment, source of the stock code and TI settings
	ChartFragment host;

	public ChartPainter(ChartFragment hostActivity) {
		this.host = hostActivity;
		initPaints();
	}

	private void initPaints() {
		// Capacity 5 matches the five y converters: one main panel plus four sub panels.
		chartRect = new PlotPositions(5);
		upDrawers = new ArrayList<>(1);
		downDrawers = new ArrayList<>(4);
		xRange = new LinearConverter();
		yRanges = new LinearConverter[] {
				new LinearConverter(), new LinearConverter(),
				new LinearConverter(), new LinearConverter(),
				new LinearConverter(), 
		};
		yAxisPaint = ChartDrawUtil.createTextPaint(Color.BLACK, true, 12f);
		xAxisPaint = ChartDrawUtil.createTextPaint(Color.BLACK, true, 12f);
		borderPaint = ChartDrawUtil.createFillPaint(Color.BLACK, false);
		gridPaint = ChartDrawUtil.createLinePaint(Color.LTGRAY, false, null);
		mainDrawer = new IndicatorDrawer.CandleDrawer();
	}

	/**
	 * The font setters only mark the layout dirty. The new sizes take effect on the next frame,
	 * once repaintChart is called.
	 */
	public void setYAxisFontSize(float size) {
		yAxisPaint.setTextSize(size);
		layoutDirty = true;
	}

	public void setXAxisFontSize(float size) {
		xAxisPaint.setTextSize(size);
		layoutDirty = true;
	}

	public void setInfoFontSize(float size) {
		infoPaint.setTextSize(size);
		layoutDirty = true;
	}

	public void init(SurfaceView sv) {
		// Runs on the repaint thread. lockCanvas returns null while no surface exists, and the
		// frame is then skipped. The finally block posts the canvas even if drawing throws, so the
		// surface is never left locked.
		repaintTask = new Runnable() {
			@Override
			public void run() {
				SurfaceHolder sh = surfaceHolder;
				if (sh == null) return;
				Canvas cs = sh.lockCanvas();
				if (cs != null) {
					try {
						ChartPainter.this.drawChart(cs);
						ChartPainter.this.drawOverlay(cs);
					} finally {
						try {
		            		surfaceHolder.unlockCanvasAndPost(cs);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs after every frame that got a canvas, whether drawing succeeded or
						// threw.
						host.computeScroll();
					}
				}
			}
		};
		// A single background looper serialises all repaints, and drawChart and drawOverlay also
		// lock on this painter against setters on other threads.
		repaintThread = new HandlerThread("ChartRepaint");
		repaintThread.start();
		repaintHandler = new Handler(repaintThread.getLooper());

		surfaceView = sv;
		// Assumes the surface's parent is a View. Only a change in width or height triggers a
		// relayout; a pure move does not.
		View chartView = (View) sv.getParent();
		chartView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				int oldWidth = oldRight - oldLeft;
				int oldHeight = oldBottom - oldTop;
				int newWidth = right - left;
				int newHeight = bottom - top;
				if (newWidth != oldWidth || newHeight != oldHeight) {
					// Layout size changed → invalidate panel layout
					ChartPainter.this.layoutDirty = true;
					repaintChart();
				}
			}
		});
		surfaceHolder = sv.getHolder();
		// The first frame is drawn once the surface exists. Size changes arrive through the
		// parent's layout listener instead.
		surfaceHolder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				repaintChart();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
			}
		});
	}

	/**
	 * Stops the looper. After this, repaintChart is a no-op and post runs tasks synchronously.
	 */
	public void destory() {
		repaintThread.quit();
		repaintHandler = null;
	}

	/**
	 * Runs the task on the repaint thread when it is alive. Otherwise it runs in place, holding
	 * the thread object's monitor.
	 */
	public void post(Runnable runnable) {
		Handler handler = repaintHandler;
		if (handler != null) {
			handler.post(runnable);
		} else {
			synchronized (repaintThread) {
				runnable.run();
			}
		}
	}
	
	/** Trigger repaint. Called after any data/setting change. */
	public void repaintChart() {
		// Removing the pending task before posting coalesces bursts of calls, so many rapid
		// changes produce one frame.
		Handler handler = repaintHandler;
		if (handler != null) {
			handler.removeCallbacks(repaintTask);
			repaintHandler.post(repaintTask);
		}
	}
	
	/** Configure value ranges of all panels and the main axis levels. */
	private void configureRanges(Canvas canvas, int[] range) {
		// The main drawer and every upper drawer configure against the same r array, so together
		// they produce one shared value range for the main panel.
		double[] r = {Double.NaN, Double.NaN};
		mainDrawer.config(canvas, xRange, yRanges[0], range, r);
		for(int i=0;i<upDrawers.size();i++) {
			upDrawers.get(i).config(canvas, xRange, yRanges[0], range, r);
		}
		// Example, tick 0.01 and r = [10.023, 10.087], if the range is corrected: r snaps to
		// [10.02, 10.09] and count = 7. 7 % 4 = 3 keeps r[0], x2 = 2, r[1] = 10.10, and the levels
		// step by 0.02.
		if (chartType == ChartCommand.ReqTypeOfChart.Stock && !ChartDataHelper.isUSStockIndex(host.chartModel.getCode())) {
			boolean rangeCorrected = ChartDrawUtil.correctRangeForStock(r);
			if(smallestSpread == null) {
				smallestSpread = MarketDataStore.getSmallestSpread();
			}
			double x1;
			if(rangeCorrected) {
				r[0] = Math.floor(r[0]/smallestSpread) * smallestSpread;
				r[1] = Math.ceil(r[1]/smallestSpread) * smallestSpread;
				int count = (int) (((r[1]-r[0])/smallestSpread)+0.5);
				// A zero-tick span is lowered by two ticks and recounted. Remainders 0 and 3 keep
				// r[0], while 1 and 2 lower it by one tick; the top is then rebuilt as a whole
				// number of four-tick steps.
				if(count == 0) {
					r[0] = r[0]-(2*smallestSpread);
					count = (int) (((r[1]-r[0])/smallestSpread)+0.5);
				}else if(((int)Math.ceil( count % 4.0)) == 0) {
					r[0] = r[0];
				} else if(((int)Math.ceil( count % 4.0)) == 3) {
					r[0] = r[0];
				}else {
					r[0] = r[0]-smallestSpread;
				}
				int x2 = (int) Math.ceil(count/4.0);
				r[1] = r[0]+(x2*4*smallestSpread);
				x1 = x2*smallestSpread;
			}else {
				// When the range is not corrected, the axis falls back to 0 through four ticks,
				// one tick per level.
				r[0] = 0d;
				r[1] = smallestSpread*4;
				x1 = smallestSpread;
			}
			
			yRanges[0].setValueRange(r[0], r[1]);
			axisValues[0] = r[0];
			axisValues[1] = r[0]+(1*x1);
			axisValues[2] = r[0]+(2*x1);
			axisValues[3] = r[0]+(3*x1);
			axisValues[4] = r[0]+(4*x1);
		}else {
			// Example, r = [100, 120] when correctRange returns false: len = 20, r[0] becomes 98
			// and r[1] becomes 122.
			if (!ChartDrawUtil.correctRange(r)) {
				// widen a flat range
				double len = r[1] - r[0];
				r[0] -= len * 0.1;
				r[1] = r[0] + len * 1.2;
			}
			// Four equal steps give the five evenly spaced main levels.
			double x1 = (r[1] - r[0]) / 4;
			yRanges[0].setValueRange(r[0], r[1]);
			axisValues[0] = r[0];
			axisValues[1] = r[0]+(1*x1);
			axisValues[2] = r[0]+(2*x1);
			axisValues[3] = r[0]+(3*x1);
			axisValues[4] = r[0]+(4*x1);
		}
		// Each lower drawer starts from a fresh NaN range and sets its own converter. Volume
		// panels always start at zero.
		for (int i = 0; i < downDrawers.size(); i++) {
			r[0] = Double.NaN;
			r[1] = Double.NaN;
			IndicatorDrawer.ParamDrawer<?> drawer = downDrawers.get(i);
			drawer.config(canvas, xRange, yRanges[i + 1], range, r);
			if (!ChartDrawUtil.correctRange(r)) {
				// widen a flat range downwards
				double len = r[1] - r[0];
				r[0] -= len * 0.1;
			}
			if(downDrawers.get(i) instanceof IndicatorDrawer.VolDrawer) {
				r[0] = 0.0;
			}
			yRanges[i + 1].setValueRange(r[0], r[1]);
		}
	}
	
	/**
	 * Clears the whole canvas to the background and outlines each panel. The border style is set
	 * on every frame.
	 */
	private void drawGrid(Canvas canvas) {
		canvas.drawColor(backgroundColor);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(borderColor);
		for (int i = 0; i < chartRect.getPlotCount(); i++) {
			canvas.drawRect(chartRect.left(i), chartRect.top(i), chartRect.right(i), chartRect.bottom(i), borderPaint);
		}
	}
	
	/**
	 * Labels the x axis from chartData's time list and the y axes from axisValues and the sub
	 * converters, drawing a grid line with each label.
	 */
	private void drawAxisLabels(Canvas canvas) {
		final int plotCount = getPlotCount();
		
		// Draw about three date labels
		double[] r = xRange.getValueRange();
		// The right end is clamped to the last item so no label is looked up past the data.
		r[1] = Math.min(getItemCount() - 1, r[1]);
		float y = chartRect.bottom(0) + 4 + ChartDrawUtil.strHeight(xAxisPaint, "0");
		List<String> timeList = new ArrayList<>();
		if(chartData != null) {
			timeList = chartData.getTimeList();
		}
		if(r[1]-r[0] > 1) {
			//draw date on x-axis
			int step = (int)Math.round((r[1]-r[0])/ 3);
			if (step > 0) {
				int startVal = (int)Math.floor(r[0]);
				int endVal = (int)Math.ceil(r[1]);
				float lastRight = -1;
				for (int i = startVal; i <= endVal; i++) {
					if (i % step != 0) continue;

					float x = xRange.toPixel(i);

					// if tick location is out of chart
					if (x < chartRect.left(0) || x > chartRect.right(0))
						continue;

					if (i < 0) continue;
					if(chartData != null && timeList.size()>i) {
						String time = timeList.get(i);
						int length = time.length();
						// Longer strings have their last eight characters split 2-2-2-2 into
						// "ab-cd ef:gh". Shorter ones must hold at least eight characters, split
						// 4-2-2 with dashes.
						if(length > 8){
							time = ChartDataHelper.convertTime24To00(time);
							time = new StringBuffer(time.substring(length - 8, length - 6)).append("-")
									.append(time.substring(length - 6, length - 4)).append(" ")
									.append(time.substring(length - 4, length - 2)).append(":")
									.append(time.substring(length - 2)).toString();
						}else {
							time = new StringBuffer(time.substring(0,4)).append("-")
									.append(time.substring(4,6)).append("-")
									.append(time.substring(6,8)).toString();
						}
						String label = time;
						int strWidth = ChartDrawUtil.strWidth(xAxisPaint, label);
						// The label is centred on the tick, then kept inside the panel's left and
						// right edges.
						float label_x = Math.max(chartRect.left(0), x - strWidth / 2);
						// label shall never exceed right pos of chart rect
						if(label_x + strWidth > chartRect.right(0)) {
							label_x = chartRect.right(0) - strWidth;
						}
						// label shall not overlap with last label
						if (lastRight != -1 && lastRight > label_x) {
							// no recalculation to balance latter grid even
							// if previous one was truncated due to limit above
							label_x = lastRight;
						}

						canvas.drawText(label, label_x, y, xAxisPaint);
						// The next label may not start before this one's end plus a 10% gap; if it
						// would, it is pushed right.
						lastRight = label_x + strWidth * 1.1f;

						// draw grid line
						for (int p = 0; p < plotCount; p++) {
							canvas.drawLine(x, chartRect.top(p), x, chartRect.bottom(p), gridPaint);
						}
					}
				}
			}
		}else{
			//draw time on x-axis
			if(chartData != null && chartData.size() == 1){
				float x = xRange.toPixel(0);
				// if tick location is out of chart
				if (x < chartRect.left(0) || x > chartRect.right(0))
					return;
				String time = timeList.get(0);
				int length = time.length();
				if (length > 8) {
					time = ChartDataHelper.convertTime24To00(time);
					time = new StringBuffer(time.substring(length - 4, length - 2)).append(":")
							.append(time.substring(length - 2)).append(" ")
							.append(time.substring(length - 8, length - 6)).append("-")
							.append(time.substring(length - 6, length - 4)).toString();
				} else {
					time = new StringBuffer(time.substring(0, 4)).append("-")
							.append(time.substring(4, 6)).append("-")
							.append(time.substring(6, 8)).toString();
				}
				String label = time;
				int strWidth = ChartDrawUtil.strWidth(xAxisPaint, label);
				float label_x = Math.max(chartRect.left(0), x - strWidth / 2);
				canvas.drawText(label, label_x, y, xAxisPaint);
				for (int p = 0; p < plotCount; p++) {
					canvas.drawLine(x, chartRect.top(p), x, chartRect.bottom(p), gridPaint);
				}
			}
		}
		float grid_height = ChartDrawUtil.strHeight(yAxisPaint, "0");
		// Decimals apply only to K/M/B volume and OBV labels: 2 for codes starting "SZ." or "SH.",
		// and 3 otherwise.
		int decimal = 3;
		String code = "";
		if(host != null && host.chartModel != null) {
			code = host.chartModel.getCode();
		}
		if(!TextUtils.isEmpty(code) && (code.startsWith("SZ.") || code.startsWith("SH."))){
			decimal = 2;
		}
		boolean isUSIndex = ChartDataHelper.isUSStockIndex(code);
		//draw level on y-axis
		{
			final LinearConverter converter = yRanges[0];
			float[] yrange = converter.getPixelRange(); // [y1, y0] y1>y0
			converter.getValueRange();
			// Five lines are spaced evenly from the bottom pixel to the top pixel. Level i sits at
			// bottom minus i spacings and shows axisValues[i].
			float spacing = (yrange[0] - yrange[1]) / 4f;
			for(int i=0;i<5;i++){
				float gridy = yrange[0] - i * spacing;
				canvas.drawLine(chartRect.left(0), gridy, chartRect.right(0), gridy, gridPaint);
				String v;
				if(Double.isNaN(axisValues[i])){
					axisValues[i] = 0d;
				}
				if(isUSIndex){
					v = AppUtils.formatUsPriceD(axisValues[i]);
				}else{
					v = axisValueFormat.format(axisValues[i]);
				}
				// Labels are right-aligned so they end one digit's width left of the panel.
				float strw = ChartDrawUtil.strWidth(yAxisPaint, v + "0");
				canvas.drawText(v, chartRect.left(0) - strw, Math.min(chartRect.bottom(0), gridy + grid_height / 2f), yAxisPaint);
			}
		}
		//draw bottom and top levels of each sub panel
		for (int i = 1; i < plotCount; i++) {
			final LinearConverter converter = yRanges[i];
			double[] levels = converter.getValueRange();
			double incr = levels[1] - levels[0];
			for(int k=0;;k++){
				double top = levels[0] + k * incr;
				if(!(top <= levels[1] + 0.0001)) break;
				float gridy = converter.toPixel(top);
				canvas.drawLine(chartRect.left(i), gridy, chartRect.right(i), gridy, gridPaint);

				// draw grid label
				String v;
				if(Double.isNaN(top)){
					top = 0d;
				}
				// Panel i belongs to downDrawers[i - 1]. Volume and OBV values are truncated to a
				// long and shortened with a K/M/B suffix.
				if((downDrawers != null && downDrawers.size() > 0 && (downDrawers.get(i - 1) instanceof IndicatorDrawer.ObvDrawer || downDrawers.get(i - 1) instanceof IndicatorDrawer.VolDrawer))){
					long x = Double.valueOf(top).longValue();
					v = StringUtil.formatToKBM(x, decimal);

				}else{
					v = axisValueFormat.format(top);
				}
				float strw = ChartDrawUtil.strWidth(yAxisPaint, v + "0");
				canvas.drawText(v, chartRect.left(i) - strw, Math.min(chartRect.bottom(i), gridy + grid_height / 2f), yAxisPaint);
			}
		}
	}

	/**
	 * Draws the crosshair lines plus two label boxes. The x label box sits near the top of the
	 * main panel; the y label box sits at the right edge of the panel at the cross price.
	 */
	private void drawCrosshair(Canvas canvas) {
		if (Double.isNaN(crossX) || Double.isNaN(crossY)) return;
		
		float txtSize = 12.0f * 1 * AppUtils.getResize() * AppUtils.density;
		Paint labelPaint = ChartDrawUtil.createTextPaint(style.volumeLabelBg, true, txtSize);
		Paint paint = ChartDrawUtil.createLinePaint(style.tableBorder, true, null);
		float x = xRange.toPixel(crossX);
		float y = yRanges[0].toPixel(crossY);
		
		Rect bounds = new Rect();
		float boxLeft, h, boxRight, boxTop, boxBtm;
		Rect boxLabelX;
		Path labelXPath;

		// measure X label
		String tmp = crossLabelX;
		labelPaint.getTextBounds(tmp, 0, tmp.length(), bounds);
		float hgt = bounds.height();
		float wdt = bounds.width();
		float x1 = 0f;
		float right = chartRect.right(0);
		// Shifts the x box to stay inside the panel. Example: width 100, x = 60, left edge 50
		// gives x1 = 60, so the box spans 55 to 185.
		if (x - wdt * 0.65f <= chartRect.left(0)) { //left side
			x1 = chartRect.left(0) - (x - wdt * 0.65f) + 5;
		} else if (x + wdt * 0.65f >= right) { //right side
			x1 = right - (x + wdt * 0.65f) - 5;
		}
		
		// X label box at the top of the main panel
		h = ChartDrawUtil.strHeight(infoPaint, "j");
		boxLeft = (x - wdt * 0.65f + x1);
		boxRight = (x + wdt * 0.65f + x1);
		boxTop = (h * 1.5f);
		boxBtm = (boxTop + hgt * 2);
		boxLabelX = new Rect((int) boxLeft, (int) boxTop,
				(int) boxRight, (int) boxBtm);
		labelXPath = new Path();
		labelXPath.moveTo(boxLeft, boxTop);
		labelXPath.lineTo(boxRight, boxTop);
		labelXPath.lineTo(boxRight, boxBtm);
		labelXPath.lineTo(boxLeft, boxBtm);
		labelXPath.close();
		float ShadowAdjust = -5;
		float tagX = (x - wdt / 2 + x1);
		float tagY = (boxTop + hgt * 1.5f);

		// measure Y label
		tmp = crossLabelY;
		labelPaint.getTextBounds(tmp, 0, tmp.length(), bounds);
		hgt = bounds.height();
		wdt = bounds.width();
		float labelXBottom = boxBtm;
		float lineRight = boxRight;
		boxLeft = (right - 1.3f * wdt + ShadowAdjust);
		float boxLeft1 = (right - 1.15f * wdt + ShadowAdjust);
		boxTop = (y - hgt);
		// move the Y label below the X label when they overlap
		if (boxRight > boxLeft && boxTop < boxBtm) {
			boxTop = boxBtm + 5;
			if (!(y < boxTop)) {
				lineRight = boxLeft;
			}
		} else {
			lineRight = boxLeft;
		}
		boxRight = (right + ShadowAdjust);
		boxBtm = (hgt * 2 + boxTop);
		Rect boxLabelY = new Rect((int) boxLeft, (int) boxTop,
				(int) boxRight, (int) boxBtm);
		Path labelYPath = new Path();
		labelYPath.moveTo(boxLeft, boxTop);
		labelYPath.lineTo(boxRight, boxTop);
		labelYPath.lineTo(boxRight, boxBtm);
		labelYPath.lineTo(boxLeft, boxBtm);
		labelYPath.close();
		float valueTagY = (boxTop + hgt + hgt / 2);
		
		// draw cross line
		labelPaint.setColor(style.volumeLabelBg);
		labelPaint.setAlpha(255);
		// Lines appear only while x is strictly inside the main panel. The vertical line starts
		// under the x label and reaches each panel's bottom.
		if (chartRect.left(0) < x && chartRect.right(0) > x) {
			//main panel
			canvas.drawLine(chartRect.left(0), y, lineRight, y, labelPaint);
			//sub panel
			for (int i = 0; i < chartRect.getPlotCount(); i++) {
				canvas.drawLine(x, labelXBottom, x, chartRect.bottom(i), labelPaint);
			}
		}

		// draw label of date and rate
		labelPaint.setColor(style.tableBg);
		// An alpha of 204 out of 255 makes the label backgrounds 80% opaque.
		labelPaint.setAlpha(204);
		canvas.drawRect(boxLabelX, labelPaint);
		canvas.drawPath(labelXPath, paint);
		labelPaint.setColor(style.tableText);
		canvas.drawText(crossLabelX, tagX, tagY, labelPaint);

		labelPaint.setColor(style.tableBg);
		labelPaint.setAlpha(204);
		canvas.drawRect(boxLabelY, labelPaint);
		canvas.drawPath(labelYPath, paint);
		labelPaint.setColor(style.tableText);
		canvas.drawText(crossLabelY, boxLeft1, valueTagY, labelPaint);
	}
	
	/**
	 * Writes each drawer's values for the chosen item at the top left of its panel. Index -1 means
	 * the last item.
	 */
	protected void drawInfoOverlay(Canvas canvas) {
		int idx = showInfoIndex;
		if (getItemCount() == 0) return;
		if (idx == -1) { // no index chosen
			idx = mainDrawer.values.size() - 1; // last data
			if (idx == -1) return; // if no data yet
		}
		ChartDrawUtil.strHeight(headerPaint, "j");
		// Style id 1 gets light text (230, 230, 230); every other style gets dark text (26, 26,
		// 26).
		int k = ChartColors.currentStyleId == 1 ? 230 : 26;
		int fontColor = Color.rgb(k, k, k);
		headerPaint.setColor(fontColor);

		yRanges[0].getPixelRange();

		// 1 = US stock index, 2 = SZ/SH stock
		int priceFormatKind = 0;
		if(host != null && host.chartModel != null && host.chartModel.getCode() != null){
			String code = host.chartModel.getCode();
			if(!TextUtils.isEmpty(code)){
				if (ChartDataHelper.isUSStockIndex(code)) {
					priceFormatKind = 1;
				}else if(code.startsWith("SZ.") || code.startsWith("SH.")){
					priceFormatKind = 2;
				}
			}
		}

		// Upper drawers get their price format reset on every frame: the US format for US indexes,
		// two decimals for SZ./SH. codes, and three otherwise. Lower drawers keep their own
		// format.
		for (int i = 0; i < upDrawers.size(); i++) {
			IndicatorDrawer.ParamDrawer<?> t = upDrawers.get(i);
			//Handle usa stock index.
			if(priceFormatKind == 1){
				t.usPriceFormat = true;
			}else if(priceFormatKind == 2){
				t.formatter = new DecimalFormat("0.00");
				t.usPriceFormat = false;
			}else{
				t.formatter = new DecimalFormat("0.000");
				t.usPriceFormat = false;
			}
			t.drawInfo(canvas, idx, t.bounds.left + 4, t.bounds.top -1);
		}
		for (int i = 0; i < downDrawers.size(); i++) {
			IndicatorDrawer.ParamDrawer<?> t = downDrawers.get(i);
			t.drawInfo(canvas, idx, t.bounds.left + 4, t.bounds.top -1);
		}
	}

	/**
	 * The main and upper drawers share one clip to the main panel. Each lower drawer is clipped to
	 * its own panel, and every save is paired with a restore.
	 */
	private void drawDrawers(Canvas canvas, int[] range) {
		canvas.save();
		canvas.clipRect(mainDrawer.bounds);
		mainDrawer.draw(canvas, xRange, yRanges[0], range);
		synchronized (upDrawers) {
			for (int i = 0; i < upDrawers.size(); i++) {
				upDrawers.get(i).draw(canvas, xRange, yRanges[0], range);
			}
		}
		canvas.restore();

		synchronized (downDrawers) {
			for (int i = 0; i < downDrawers.size(); i++) {
				canvas.save();
				canvas.clipRect(downDrawers.get(i).bounds);
				downDrawers.get(i).draw(canvas, xRange, yRanges[i + 1], range);
				canvas.restore();
			}
		}
	}
	
	/** Set to true when size or layout config changes; triggers panel layout in drawChart */
	boolean layoutDirty;
	
	/**
	 * Draw grid, axis labels and all drawers into the given canvas.
	 */
	protected synchronized void drawChart(Canvas canvas) {
		// Set layout of plot panels
		if (layoutDirty) {
			// Runs again on every frame while layoutDirty is set.
			layoutPanels(canvas);
		}

		// Determine x range of data
		// x0, x1 are inclusive indeces.
		double[] selectedRange = xRange.getValueRange();
		// Widens the drawn range by one item on the left and by about 1.5 on the right, so partly
		// visible candles at the edges still draw. Example: [10.0, 40.0] becomes [9, 41], then is
		// clamped to the data.
		int[] range = new int[] {
			(int) (selectedRange[0] - 1),
			(int) (selectedRange[1] + 1.5),
		};
		if (this.chartData != null) {
			range[0] = Math.max(range[0], 0);
			range[1] = Math.min(range[1], getItemCount() - 1);
		} else {
			// Set a fault drawing range if data is null, prevent out of range exception.
			range[0] = 0;
			range[1] = 1;
		}

		// Configure all Drawer and ranges
		configureRanges(canvas, new int[] {
			Math.max(range[0], (int)Math.round(selectedRange[0])),
			Math.min(range[1], (int)Math.round(selectedRange[1])),
		});

		// You must config ranges before others
		drawGrid(canvas);
		drawAxisLabels(canvas);
		drawDrawers(canvas, range);
	}

	/** Layout plot panels. */
	private void layoutPanels(Canvas canvas) {
		PlotPositions rect = chartRect;
		final int plotCount = getPlotCount();
		rect.setPlotCount(plotCount);
		int surfaceWidth = surfaceView.getWidth();
		int surfaceHeight = surfaceView.getHeight();

		// Y-axis: account for widest label (10000.000M)
		int yal = ChartDrawUtil.strWidth(yAxisPaint, "10000.000M") + 4;
		rect.setLeft(yal);
		rect.setRight(surfaceWidth - 8);

		// Date axis height
		int axisHeight = ChartDrawUtil.strHeight(xAxisPaint, "2014") + 8;

		// Main panel takes the top half, the rest is split among sub panels
		rect.setTop(0, 4);
		if (plotCount > 1) {
			// Main panel: top 4px to half-screen
			rect.setBottom(0, (surfaceHeight - axisHeight) / 2);
			// Split remaining space: rest minus gap per sub-panel
			float mainBottom = rect.bottom(0);
			float avgHeight = (surfaceHeight - mainBottom - axisHeight + (panelGap - 4)) / (float) (plotCount - 1);
			for (int i = 1; i < plotCount; i++) {
				rect.setTop(i, Math.round(rect.bottom(0) + axisHeight + (avgHeight * (i - 1))));
				rect.setBottom(i, Math.round(rect.top(i) + avgHeight - panelGap));
			}
		} else {
			rect.setBottom(0, surfaceHeight - axisHeight - 4);
		}

		// Configure x-range pixel mapping
		xRange.setPixelRange(rect.left(0), rect.right(0));

		// Configure y-range pixel mapping.
		String text = "5-SMA:";
		// Reserves one line of info text at the top of each panel. The main panel also gets 5%
		// padding. Pixel ranges run from bottom to top, so larger values draw higher.
		int allh = ChartDrawUtil.strHeight(infoPaint, text) + 5;
		// Add some padding to top / bottom to make chart prettier
		int pad = (rect.bottom(0) - rect.top(0)) / 20; // 5%
		yRanges[0].setPixelRange(rect.bottom(0) - pad, rect.top(0) + allh + pad);
		mainDrawer.bounds.set(rect.left(0), rect.top(0), rect.right(0), rect.bottom(0));
		for (int i = 1; i < plotCount; i++) {
			yRanges[i].setPixelRange(rect.bottom(i), rect.top(i) + allh);
			// Setting mainDrawer.bounds in place also moves every upper drawer, because they share
			// that Rect.
			downDrawers.get(i - 1).bounds.set(rect.left(i), rect.top(i), rect.right(i), rect.bottom(i));
		}
	}
	
	/**
	 * Shares the painter's lock with drawChart and the data setters, so the overlay never sees
	 * half-updated drawers.
	 */
	protected synchronized void drawOverlay(Canvas canvas) {
		drawInfoOverlay(canvas);
		drawCrosshair(canvas);
	}
	
	/** Set crossline position. Visibility is driven by crossX/crossY validity. */
	public void setCrossline(double crossX, double crossY) {
		this.crossX = crossX;
		this.crossY = crossY;
	}
	public void setCrossStr(String crossLabelX, String crossLabelY){
		this.crossLabelX = crossLabelX;
		this.crossLabelY = crossLabelY;
	}
	
	public int getPlotCount() {
		return downDrawers.size() + 1;
	}
	/** Set the chart data. Wires data to all drawers. */
	public synchronized void setChartData(ChartData data) {
		this.chartData = data;
		smallestSpread = null;
		if(data != null) {
			List<Double> priceList = data.getCloseList();
			if(priceList.size()>0) {
				// Needs host.chartModel. The spread is looked up by code and by the last close
				// price as a string.
				smallestSpread = MarketDataStore.getSpreadByPrice(host.chartModel.getCode(),priceList.get(data.getCloseList().size()-1)+"");
			}
		}
		IdentityIntList valueList = new IdentityIntList();
		if (data != null) {
			valueList.setSize(data.size());
			mainDrawer.values = valueList;
			mainDrawer.series = new List[] { data.getOpenList(), data.getHighList(), data.getLowList(), data.getCloseList() };

			for (int i = 0; i < upDrawers.size(); i++) {
				IndicatorDrawer.ParamDrawer<?> d = upDrawers.get(i);
				d.values = valueList;
				// Each indicator's series comes from the data by the drawer's own parameter.
				// Volume also gets the OHLC lists, and the OBV and stochastic drawers take
				// settings from the host's TI config.
				d.series = data.getTiData(d.parameter);
			}
			for (int i = 0; i < downDrawers.size(); i++) {
				final IndicatorDrawer.ParamDrawer<?> d = downDrawers.get(i);
				d.values = valueList;
				d.series = data.getTiData(d.parameter);
				if(d instanceof IndicatorDrawer.VolDrawer)
					((IndicatorDrawer.VolDrawer)d).setOhlcData(mainDrawer.series);
				else if(d instanceof IndicatorDrawer.ObvDrawer && host != null){
					((IndicatorDrawer.ObvDrawer)d).weighted = host.tiConfig.obvParams.getbWc();
				}else if(d instanceof IndicatorDrawer.FastStcDrawer && host != null){
					((IndicatorDrawer.FastStcDrawer)d).dDay = host.tiConfig.fastStcParams.getDDay();
					((IndicatorDrawer.FastStcDrawer)d).kDay = host.tiConfig.fastStcParams.getKDay();
				}else if(d instanceof IndicatorDrawer.SlowStcDrawer && host != null){
					((IndicatorDrawer.SlowStcDrawer)d).dDay = host.tiConfig.slowStcParams.getpDDay();
					((IndicatorDrawer.SlowStcDrawer)d).kDay = host.tiConfig.slowStcParams.getpKDay();
				}
			}
		} else {
			// Without data, every drawer gets the empty list and null series, which makes
			// getItemCount 0.
			valueList.setSize(0);
			mainDrawer.values = valueList;
			mainDrawer.series = null;

			for (int i = 0; i < upDrawers.size(); i++) {
				IndicatorDrawer.ParamDrawer<?> d = upDrawers.get(i);
				d.values = valueList;
				d.series = null;
			}
			for (int i = 0; i < downDrawers.size(); i++) {
				IndicatorDrawer.ParamDrawer<?> d = downDrawers.get(i);
				d.values = valueList;
				d.series = null;
				if(d instanceof IndicatorDrawer.VolDrawer)
					((IndicatorDrawer.VolDrawer)d).setOhlcData(mainDrawer.series);
				else if(d instanceof IndicatorDrawer.ObvDrawer && host != null){
					((IndicatorDrawer.ObvDrawer)d).weighted = host.tiConfig.obvParams.getbWc();
				}else if(d instanceof IndicatorDrawer.FastStcDrawer && host != null){
					((IndicatorDrawer.FastStcDrawer)d).dDay = host.tiConfig.fastStcParams.getDDay();
					((IndicatorDrawer.FastStcDrawer)d).kDay = host.tiConfig.fastStcParams.getKDay();
				}else if(d instanceof IndicatorDrawer.SlowStcDrawer && host != null){
					((IndicatorDrawer.SlowStcDrawer)d).dDay = host.tiConfig.slowStcParams.getpDDay();
					((IndicatorDrawer.SlowStcDrawer)d).kDay = host.tiConfig.slowStcParams.getpKDay();
				}
			}
		}
	}
	
	/** Number of data points. */
	public int getItemCount() {
		return mainDrawer.values != null ? mainDrawer.values.size() : 0;
	}
	/** Chart type. */
	public ChartCommand.ReqTypeOfChart getType() {
		return chartType;
	}
	/** Set chart type. */
	public void setType(ChartCommand.ReqTypeOfChart type) {
		this.chartType = type;
	}
	/** Current x range as double. */
	public double[] getXRange() {
		// Values are item indexes. setXRange does not repaint.
		return xRange.getValueRange();
	}
	/** Set x range. */
	public void setXRange(double start, double stop) {
		xRange.setValueRange(start, stop);
	}
	
	/**
	 * Determine which plot panel (index) a touch point falls in.
	 * @return plot index (0=main, 1+=downDrawers), or -1 if outside all panels
	 */
	public int getPlotIndex(int touchX, int touchY) {
		// Check if in main panel
		if (mainDrawer.bounds.contains(touchX, touchY)) {
			return 0;
		}
		
		// Check sub-panels
		for (int i = 0; i < downDrawers.size(); i++) {
			if (downDrawers.get(i).bounds.contains(touchX, touchY)) {
				return i + 1;
			}
		}
		
		return -1;
	}
	
	/** Keep the largest width and smallest height and apply the height to the surface view. */
	protected void setChartSize(int surfaceWidth, int surfaceHeight) {
		if (maxWidth == 0 || maxWidth < surfaceWidth) {
			maxWidth = surfaceWidth;
			layoutDirty = true;
		}
		if (maxHeight == 0 || maxHeight > surfaceHeight) {
			maxHeight = surfaceHeight;
			layoutDirty = true;
		}
		if (maxHeight > 0) {
			ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
			layoutParams.height = maxHeight;
			surfaceView.setLayoutParams(layoutParams);
		}
	}
	/**
	 * Resets the shared extremes and measures again from the current surface size.
	 */
	public void setChartSize() {
		maxWidth = 0;
		maxHeight = 0;
		setChartSize(surfaceView.getWidth(), surfaceView.getHeight());
	}

	public void setAxisValueFmt(NumberFormat format) {
		this.axisValueFormat = format;
	}
	
	/**
	 * Rebuilds the upper drawers with the shared paints and the current style, points them at
	 * mainDrawer.bounds, and rewires any data. setChartData re-enters the same lock.
	 */
	public void setUpTiList(List<TiParameter> upTiList) {
		synchronized (this) {
			upDrawers.clear();
			for (int i = 0; i < upTiList.size(); i++) {
				upDrawers.add(IndicatorDrawer.createTiDrawer(upTiList.get(i), linePaint, infoPaint));
				IndicatorDrawer.setTiColor(upDrawers.get(i), style);
			}
			for (int i = 0; i < upDrawers.size(); i++) {
				upDrawers.get(i).bounds = mainDrawer.bounds;
			}
			if (chartData != null) setChartData(chartData);
		}
	}
	/**
	 * The new lower drawers get their panel bounds only in layoutPanels.
	 */
	public void setDownTiList(List<TiParameter> downTiList) {
		synchronized (this) {
			downDrawers.clear();
			for (int i = 0; i < downTiList.size(); i++) {
				downDrawers.add(IndicatorDrawer.createTiDrawer(downTiList.get(i), linePaint, infoPaint));
				IndicatorDrawer.setTiColor(downDrawers.get(i), style);
			}
			if (chartData != null) setChartData(chartData);
		}
	}
	public void setTiList(List<TiParameter> upTiList, List<TiParameter> downTiList) {
		setUpTiList(upTiList);
		setDownTiList(downTiList);
	}
	
	/** Set chart style. Wires style to all drawers. */
	public void setStyle(ChartColors style) {
		this.style = style;
		this.backgroundColor = style.background;
		this.borderColor = style.gridline;
		gridPaint.setColor(this.borderColor);
		yAxisPaint.setColor(style.priceText);
		xAxisPaint.setColor(style.borderLine);
		IndicatorDrawer.setDrawerColor(mainDrawer, style);
		for (int i = 0; i < upDrawers.size(); i++) {
			IndicatorDrawer.setTiColor(upDrawers.get(i), style);
		}
		for (int i = 0; i < downDrawers.size(); i++) {
			IndicatorDrawer.setTiColor(downDrawers.get(i), style);
		}
	}

	/**
	 * Set main chart shape type.
	 * Translates the shape name to the main drawer's draw mode.
	 */
	public void setMainShapeType(String type) {
		int drawMode = mainDrawer.drawMode;
		if ("Candle".equals(type))
			drawMode = 0;
		else if ("HighLow".equals(type))
			drawMode = 1;
		else if ("Line".equals(type))
			drawMode = 2;
		else if ("Area".equals(type))
			drawMode = 3;
		mainDrawer.drawMode = drawMode;
	}

	/**
	 * These defaults apply until setStyle is called.
	 */
	int backgroundColor = Color.LTGRAY, borderColor = Color.BLACK;

	/**
	 * Pass -1 to follow the last item.
	 */
	public void setShowInfoIndex(int index) {
		this.showInfoIndex = index;
	}
}
