/*
 * Draws a price chart on a canvas and drives its cross-line touch interaction. Setters load state
 * first: setCode and setTimeInfo pick market and period (setTimeInfo reads code for five-minute
 * charts, so setCode must come first), setStyle supplies colours, setUpTiList and setDownTiList
 * build indicator drawers, and setChartData gives every drawer the same x-value list and data
 * series. Each draw lays out panels when needed, fits value ranges, then paints borders, axis
 * labels, series and overlays. A touch picks a bar, and updateCrossValue passes its prices to
 * ChartListener and redraws. All panels share valueAxis; each has its own entry in axes.
 */
package app.chart.drawing;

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
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.request.ChartCommand;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.chart.ui.ti.TiParameter;
import com.talrotia.library.components.PullToRefreshLayout;

import stockcode.IndexChecker;

import app.chart.ChartPainter;
import app.chart.TiHelper;
import app.chart.indicator.ChartData;
import app.chart.indicator.ChartDataHelper;
import app.chart2.ChartDrawUtil;
import app.chart2.ChartDrawUtil.LinearConverter;
import app.chart2.ChartDrawUtil.PlotPositions;
import app.marketdata.MarketDataStore;
import app.marketdata.TradingHours;
import app.res.AttrRes;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * Drawable that renders the stock chart: the main price panel (Candle / High-Low / Line / Area draw
 * modes) with optional indicators drawn on it, and each lower indicator in its own panel below.
 * It also handles the cross-line touch interaction.
 */
public class StockChartDrawer extends Drawable {

	/**
	 * True for minute periods (set by setTimeInfo). In that case x positions come from
	 * trading-time slots rather than bar indices.
	 */
	private boolean isMinute = true;
	/**
	 * Tick times for the one-minute axis labels; null for non-minute periods.
	 */
	private List<Integer> tickUnits;
	private ChartDrawUtil.TradingTimeModel timeAxis;
	/**
	 * Five trading days for the five-minute chart, in the order get5TradeDayList returns them; a
	 * day's position in this list is its day index in x positions.
	 */
	private List<String> fiveTradeDays;

	/**
	 * Static, so every instance shares these label lists; buildTradeDayLabels clears and refills
	 * them, oldest label first, with one position per label.
	 */
	public static List<String> tradeDayLabels = new ArrayList<String>();
	public static List<Integer> tradeDayPositions = new ArrayList<Integer>();

	/**
	 * Picks the trading-day list by market (SH, SZ, US, otherwise HK) and copies entries 1 to 5,
	 * skipping entry 0. If the list is null or has fewer than six entries, the result is empty,
	 * and the five-minute axis then draws no day labels.
	 */
	public static List<String> get5TradeDayList(String code) {
		Vector<String> tradeDays = null;
		if (IndexChecker.is_SH_Stock_Index(code)) {
			tradeDays = MarketDataStore.getTradingDay_SH();
		} else if (IndexChecker.is_SZ_Stock_Index(code)) {
			tradeDays = MarketDataStore.getTradingDay_SZ();
		} else if (ChartDataHelper.isUSStockIndex(code)){
			tradeDays = MarketDataStore.getTradingDay_US();
		} else {
			tradeDays = MarketDataStore.getTradingDay_HK();
		}
		List<String> fiveDays = new ArrayList<String>();
		if(tradeDays != null && tradeDays.size() >= 6){
			for (int i = 1; i < 6; i++) {
				fiveDays.add(tradeDays.get(i));
			}
		}
		return fiveDays;
	}

	/**
	 * Indicators drawn over the main price panel; they share mainSeries.bounds and axes[0].
	 */
	ArrayList<IndicatorDrawer.ParamDrawer<?>> upIndicators;
	/**
	 * Indicators drawn in their own panels below the main one; entry i uses axes[i + 1] and plot i
	 * + 1.
	 */
	ArrayList<IndicatorDrawer.ParamDrawer<?>> downIndicators;
	IndicatorDrawer.CandleDrawer mainSeries;

	/**
	 * The shared (X) value dimension of all panels.
	 */
	public LinearConverter valueAxis;
	/**
	 * The (Y) value dimension of each sub-chart.
	 */
	public LinearConverter[] axes;
	Paint labelPaint;
	Paint axisLabelPaint;
	private Paint linePaint;
	private Paint textPaint;
	private Paint overlayTextPaint;

	Paint borderPaint;
	Paint gridPaint;
	private TradingHours tradingHours;
	private String periodType;
	ChartListener listener;

	private Handler handler;
	private View chartView;

	private PlotPositions plotLayout;
	/**
	 * Initial capacity of downIndicators.
	 */
	private final int fixedPlotCount = 4;
	private int decimalPlaces = 3;
	private ChartCommand.ReqTypeOfChart reqType = ChartCommand.ReqTypeOfChart.Stock;
	private String code;
	/**
	 * Cross-line position: x in valueAxis units and y as a price. NaN in either hides the cross
	 * line.
	 */
	double crossX = Double.NaN;
	double crossY = Double.NaN;
	double crossValue;

	private int currentTab = 0;

	/**
	 * Previous close. When it is set, the price range is stretched to include it, and one-minute
	 * charts draw a dashed line at it.
	 */
	private double prvClose = Double.NaN;
	/**
	 * Price step used to snap the main panel's range. Null means it is looked up again on the next
	 * configRanges call; setChartData resets it.
	 */
	private Double spread = null;
	private String crossValueText;

	private String crossPriceText;

	/**
	 * Maps a minute x position to its data index; rebuilt by setChartData and read by
	 * showCrossIndex for five-minute charts.
	 */
	private SparseIntArray indexMap = new SparseIntArray();

	private ChartData chartData;
	private int gridLineCount = 4;
	NumberFormat axisValueFormat;
	/**
	 * Price values of the four horizontal grid lines of the main panel, bottom first; the length
	 * matches gridLineCount.
	 */
	double[] axisValues = new double[4];
	int backgroundColor = Color.LTGRAY;
	int borderColor = Color.BLACK;
	
	private ChartColors style;
	// -1: idle, 1: cross line shown by a long press, 3: touch started on a lower panel
	int crossState = -1;

	private Rect bounds;

	/**
	 * Minimum press time, in milliseconds, before a touch on the main panel shows the cross line;
	 * a shorter tap there opens the chart page instead.
	 */
	private int longPressMillis = 200;

	/**
	 * Largest move, in pixels on each axis, that still counts a touch on a lower panel as a tap.
	 */
	private float touchSlop = 50;

	/**
	 * Time of the current ACTION_DOWN, or -1 when no touch is being tracked. The delayed
	 * long-press check gives up if this is -1.
	 */
	long touchStartTime = -1;

	/**
	 * Last value passed to setParentsDisallowInterceptTouch, so repeated calls with the same value
	 * do nothing.
	 */
	private boolean pullDisabled = false;
	float touchDownX;
	float touchDownY;
	
	/**
	 * Data index whose values are shown in the indicator info text, or -1 when none is selected.
	 */
	private int showInfoIndex = -1;
	private Paint lastClosePaint;
	private boolean fromTrade = false;

	private boolean dayLabelsEnabled = true;

	/**
	 * Set when data changes; the next drawChart recomputes panel rectangles before drawing.
	 */
	boolean needsLayout;

	public StockChartDrawer() {
		linePaint = ChartDrawUtil.createLinePaint(Color.BLACK, true, null);
		textPaint = ChartDrawUtil.createTextPaint(Color.BLACK, true, 14);
		overlayTextPaint = ChartDrawUtil.createTextPaint(Color.BLACK, true, 14);
		axisValueFormat = new DecimalFormat("0.000");
		initPaints();
	}

	/**
	 * Must run on a thread with a Looper, because the Handler binds to the calling thread. It also
	 * reads a theme colour from the main activity for the dashed previous-close line.
	 */
	private void initPaints() {
		handler = new Handler();
		// Room for five panels; axes also holds five converters, so the layout fits the main panel
		// plus up to four lower panels.
		plotLayout = new PlotPositions(5);

		upIndicators = new ArrayList<IndicatorDrawer.ParamDrawer<?>>(1);
		downIndicators = new ArrayList<IndicatorDrawer.ParamDrawer<?>>(fixedPlotCount);

		valueAxis = new ChartDrawUtil.LinearConverter();
		axes = new LinearConverter[] { new LinearConverter(), new LinearConverter(), new LinearConverter(),
				new LinearConverter(), new LinearConverter() };

		labelPaint = ChartDrawUtil.createTextPaint(Color.BLACK, true, 12);
		axisLabelPaint = ChartDrawUtil.createTextPaint(Color.BLACK, true, 12);
		borderPaint = ChartDrawUtil.createFillPaint(Color.BLACK, false);
		gridPaint = ChartDrawUtil.createLinePaint(Color.LTGRAY, false, null);
		gridPaint.setStrokeWidth(1);
		// Text sizes scale with both the app resize factor and screen density, e.g. 11 × 1.0 × 2.0
		// = 22 px on a density-2 screen.
		textPaint.setTextSize((AppUtils.getResize() * 11) * AppUtils.density);
		axisLabelPaint.setTextSize((AppUtils.getResize() * 12) * AppUtils.density);
		labelPaint.setTextSize((AppUtils.getResize() * 10) * AppUtils.density);
		mainSeries = new IndicatorDrawer.CandleDrawer();
		timeAxis = new ChartDrawUtil.TradingTimeModel();

		TypedArray ta = AppUtils.mainActivity.obtainStyledAttributes(new int[] {AttrRes.com_talrotia_chart_last_close});
		lastClosePaint = ChartDrawUtil.createLinePaint(ta.getColor(0, Color.WHITE), true,
				new DashPathEffect(new float[]{10, 5}, 1));
		lastClosePaint.setStrokeWidth(2);
		ta.recycle();
	}

	@Override
	public void draw(Canvas canvas) {
		drawChart(canvas);
	}

	/**
	 * Draw order matters: layout first so pixel ranges exist, then configRanges so value ranges
	 * match the visible bars, then border, labels, series, and the overlays last so they sit on
	 * top.
	 */
	protected synchronized void drawChart(Canvas canvas) {
		// synchronize the plot layout.
		if (needsLayout) {
			layoutPlots(canvas);
			needsLayout = false;
		}

		double[] xRange = valueAxis.getValueRange();
		// Converts the visible x range to whole bar positions. A range of [-0.5, 241.5] gives [0,
		// 241]; with data it is clamped to [0, itemCount - 1], without data it becomes [0, 1].
		int[] valueInterval = { (int) (xRange[0] + 0.5), (int) (xRange[1] - 0.5) };
		
		if (chartData != null) {
			valueInterval[0] = Math.max(valueInterval[0], 0);
			valueInterval[1] = Math.min(valueInterval[1], getItemCount() - 1);
		}else{
			valueInterval[0] = 0;
			valueInterval[1] = 1;
		}
		// Ranges are fitted over the overlap of the clamped interval and the rounded x range; for
		// [-0.5, 241.5] with 242 bars, Math.round gives 0 and 242, so the interval stays [0, 241].
		configRanges(canvas, new int[] { Math.max(valueInterval[0], (int) Math.round(xRange[0])),
				Math.min(valueInterval[1], (int) Math.round(xRange[1])) });

		drawBorder(canvas);
		drawAxisLabels(canvas);
		drawSeries(canvas, valueInterval);

		// The previous-close line is drawn only for one-minute charts and only across the main
		// panel.
		if(!Double.isNaN(prvClose) && ChartDataHelper.is1Min(periodType)){
			float y0 = axes[0].toPixel(Double.valueOf(prvClose));
			canvas.drawLine(plotLayout.left(0), y0, plotLayout.right(0), y0, lastClosePaint);
		}
		drawOverlay(canvas);
	}

	protected synchronized void drawOverlay(Canvas canvas) {
		drawInfoOverlay(canvas);
		drawCrossInfo(canvas);

	}

	/**
	 * Draws value captions at the top of each panel. Over the main panel they appear only when an
	 * index is selected and the tab is neither 0 nor 1; the volume panel always shows something,
	 * falling back to the last bar.
	 */
	protected void drawInfoOverlay(Canvas canvas){
		int dataIdx = showInfoIndex;
		if(getItemCount() == 0)
			return;
		if(dataIdx != -1){
			// Caption grey depends on the style: near white (230) for style 1, near black (26) for
			// any other.
			int col = style.styleId == 1 ? 230 : 26;
			int grayColor = Color.rgb(col, col, col);
			overlayTextPaint.setColor(grayColor);

			// Tabs 0 and 1 hide the over-price indicators here, matching drawSeries, which also
			// skips them on those tabs.
			if (currentTab != 0 && currentTab != 1) {
				for (int i = 0; i < upIndicators.size(); i++) {
					IndicatorDrawer.ParamDrawer<?> drawer = upIndicators.get(i);
					if(ChartDataHelper.isUSStockIndex(code)){
						drawer.usPriceFormat = true;
					} else if(!TextUtils.isEmpty(code) && (code.startsWith("SH.")||code.startsWith("SZ."))){
						drawer.formatter = new DecimalFormat("0.00");
						drawer.usPriceFormat = false;
					} else {
						drawer.formatter = new DecimalFormat("0.000");
						drawer.usPriceFormat = false;
					}
					drawer.drawInfo(canvas, dataIdx, drawer.bounds.left + 4 + TiHelper.getDropSpnnerWidth(), drawer.bounds.top - 1);
				}
			}
		}
		for (int i = 0; i < downIndicators.size(); i++) {
			IndicatorDrawer.ParamDrawer<?> drawer = downIndicators.get(i);
			if(drawer instanceof IndicatorDrawer.VolDrawer ){
				int dataIdxTmp;
				if(dataIdx == -1){
					((IndicatorDrawer.VolDrawer)drawer).showSmaInfo = false;
					// With nothing selected, the volume panel shows the last bar without its
					// moving-average text; with no bars the index is -1 and nothing is drawn.
					dataIdxTmp = mainSeries.values.size() - 1;
					if(dataIdxTmp != -1){
						drawer.drawInfo(canvas, dataIdxTmp, drawer.bounds.left + 4 + TiHelper.getDropSpnnerWidth(), drawer.bounds.top - 1);
					}
				}else{
					((IndicatorDrawer.VolDrawer)drawer).showSmaInfo = true;
					drawer.drawInfo(canvas, dataIdx, drawer.bounds.left + 4 + TiHelper.getDropSpnnerWidth(), drawer.bounds.top - 1);
				}
			}else{
				if(dataIdx != -1){
					drawer.drawInfo(canvas, dataIdx, drawer.bounds.left + 4 + TiHelper.getDropSpnnerWidth(), drawer.bounds.top - 1);
				}
			}
		}
	}

	/**
	 * Draws the cross line with its time box at the top and its price box at the right edge.
	 */
	private void drawCrossInfo(Canvas canvas) {
		// Relies on crossValueText and crossPriceText having been set by showCrossIndex whenever
		// crossX and crossY are numbers.
		if (Double.isNaN(crossX) || Double.isNaN(crossY))
			return;
		Paint crossPaint = ChartDrawUtil.createTextPaint(style.extraLine, true,
				AppUtils.getResize() * 12 * AppUtils.density);
		Paint boxBorderPaint = ChartDrawUtil.createLinePaint(style.borderLine, true, null);
		float crossPixelX = valueAxis.toPixel(Double.valueOf(crossX));
		float crossPixelY = axes[0].toPixel(Double.valueOf(crossY));
		Rect textBounds = new Rect();
		String timeText = crossValueText;
		crossPaint.getTextBounds(timeText, 0, timeText.length(), textBounds);
		float timeTextHeight = textBounds.height();
		float timeTextWidth = textBounds.width();
		float shift = 0;
		float right = plotLayout.right(0);
		// The time box is 1.3 times the text width, centred on the cross x; halfBoxWidth is half
		// of that.
		float halfBoxWidth = 0.65f * timeTextWidth;
		float boxLeft = crossPixelX - halfBoxWidth;
		// keep the time box inside the plot
		if (boxLeft <= plotLayout.left(0)) {
			// Example: cross at x = 10, text width 40 gives halfBoxWidth 26 and boxLeft -16; with
			// the plot left at 4, shift = 4 + 16 + 5 = 25, so the box spans 9 to 61.
			shift = plotLayout.left(0) - boxLeft + 5;
		} else {
			float boxRight = crossPixelX + halfBoxWidth;
			if (boxRight >= right) {
				shift = right - boxRight - 5;
			}
		}
		// The time box hangs below the top by 1.5 text heights of "j" and is twice the time text's
		// height tall.
		float timeBoxTop = ChartDrawUtil.strHeight(textPaint, "j") * 1.5f;
		float timeBoxLeft = boxLeft + shift;
		float timeBoxRight = halfBoxWidth + crossPixelX + shift;
		float timeBoxBottom = timeBoxTop + timeTextHeight * 2;
		Rect timeBox = new Rect((int) timeBoxLeft, (int) timeBoxTop, (int) timeBoxRight, (int) timeBoxBottom);
		Path timePath = new Path();
		timePath.moveTo(timeBoxLeft, timeBoxTop);
		timePath.lineTo(timeBoxRight, timeBoxTop);
		timePath.lineTo(timeBoxRight, timeBoxBottom);
		timePath.lineTo(timeBoxLeft, timeBoxBottom);
		timePath.close();
		float timeTextX = crossPixelX - timeTextWidth / 2 + shift;
		float timeTextY = timeBoxTop + timeTextHeight * 1.5f;

		String priceText = crossPriceText;
		crossPaint.getTextBounds(priceText, 0, priceText.length(), textBounds);
		float priceTextHeight = textBounds.height();
		float priceTextWidth = textBounds.width();
		// The price box sits at the right edge, 1.3 times the price text wide, with a 5 px margin;
		// its top is one text height above the cross y.
		float priceBoxLeft = right - 1.3f * priceTextWidth - 5;
		float priceBoxTop = crossPixelY - priceTextHeight;
		// end of the horizontal cross line
		float lineEnd = timeBoxRight;
		// Only when both boxes share columns and the price box would start above the time box's
		// bottom is the price box moved down. The horizontal line then stops at the time box if
		// the cross y is above the moved box, otherwise at the price box.
		if (timeBoxRight > priceBoxLeft && priceBoxTop < timeBoxBottom) {
			// move the price box below the time box
			priceBoxTop = timeBoxBottom + 5;
			if (!(crossPixelY < priceBoxTop)) {
				lineEnd = priceBoxLeft;
			}
		} else {
			lineEnd = priceBoxLeft;
		}
		float priceBoxRight = right - 5;
		float priceBoxBottom = priceTextHeight * 2 + priceBoxTop;
		Rect priceBox = new Rect((int) priceBoxLeft, (int) priceBoxTop, (int) priceBoxRight, (int) priceBoxBottom);
		Path pricePath = new Path();
		pricePath.moveTo(priceBoxLeft, priceBoxTop);
		pricePath.lineTo(priceBoxRight, priceBoxTop);
		pricePath.lineTo(priceBoxRight, priceBoxBottom);
		pricePath.lineTo(priceBoxLeft, priceBoxBottom);
		pricePath.close();
		float priceTextX = right - priceTextWidth * 1.15f - 5;
		float priceTextY = priceBoxTop + priceTextHeight + priceTextHeight / 2;

		crossPaint.setColor(style.extraLine);
		crossPaint.setAlpha(255);
		// The lines are drawn only while the cross x is strictly inside the main panel; the two
		// boxes are drawn in any case.
		if (plotLayout.left(0) < crossPixelX && plotLayout.right(0) > crossPixelX) {
			canvas.drawLine(plotLayout.left(0), crossPixelY, lineEnd, crossPixelY, crossPaint);
			// Each vertical segment runs from the time box bottom to that panel's bottom, so
			// together they cross every panel.
			for (int i = 0; i < plotLayout.getPlotCount(); i++) {
				canvas.drawLine(crossPixelX, timeBoxBottom, crossPixelX, plotLayout.bottom(i), crossPaint);
			}
		}
		// Alpha 204 fills the boxes at 80% opacity so the chart shows through.
		crossPaint.setColor(style.recordSelectBg);
		crossPaint.setAlpha(204);
		canvas.drawRect(timeBox, crossPaint);
		canvas.drawPath(timePath, boxBorderPaint);
		crossPaint.setColor(style.recordSelectText);
		canvas.drawText(timeText, timeTextX, timeTextY, crossPaint);
		crossPaint.setColor(style.recordSelectBg);
		crossPaint.setAlpha(204);
		canvas.drawRect(priceBox, crossPaint);
		canvas.drawPath(pricePath, boxBorderPaint);
		crossPaint.setColor(style.recordSelectText);
		canvas.drawText(crossPriceText, priceTextX, priceTextY, crossPaint);
	}

	/**
	 * Recompute the rectangle for each sub-chart. Note: the space above and below the plot bounds
	 * is used for drawing labels/info marks - don't draw over those areas.
	 */
	private void layoutPlots(Canvas canvas) {
		// Runs only inside drawChart when needsLayout is set, so bounds changes alone do not move
		// the panels.
		bounds = copyBounds();
		int plotCount = fromTrade ? 1: getPlotCount();
		plotLayout.setPlotCount(plotCount);
		plotLayout.setLeft(4);
		plotLayout.setRight(bounds.right-16);

		// Gap under the main panel for the time labels: twice the height of "2014" in the axis
		// label paint.
		int topBottomSingleSpacing = ChartDrawUtil.strHeight(axisLabelPaint,"2014")*2;
		plotLayout.setTop(0, 4);

		if (plotCount > 1) {
			// Example: height 1000, spacing 40 and two panels give 960 / (2 × 16 + 56) × 57 ≈ 621
			// as the main panel bottom; the rest goes to the lower panels.
			plotLayout.setBottom(0, (int) ((bounds.height()- topBottomSingleSpacing) / (getPlotCount() * 16.0 + 57 - 1) * 57));
			// The remaining height is split evenly between the lower panels; each then loses
			// panelGap at its bottom so neighbouring panels are separated.
			float smallChartHeight = (bounds.height() - plotLayout.bottom(0)-topBottomSingleSpacing+ChartPainter.panelGap-4) / ((float)plotCount -1);
			for (int i = 1; i < plotCount; i++) {
				plotLayout.setTop(i, Math.round(plotLayout.bottom(0)+topBottomSingleSpacing+(i-1)*smallChartHeight));
				plotLayout.setBottom(i, Math.round(plotLayout.top(i) + smallChartHeight - ChartPainter.panelGap));
			}
		} else {
			plotLayout.setBottom(0, bounds.height()-topBottomSingleSpacing-4);
		}
		valueAxis.setPixelRange(plotLayout.left(0), plotLayout.right(0));

		int dropSpinnerHeight = Math.max(TiHelper.getDropSpnnerHeight(),
				ChartDrawUtil.strHeight(textPaint, "5-SMA:")) + 5;

		// The main axis leaves a margin of one twentieth of the panel height above and below the
		// prices, plus room for the indicator spinner at the top. Example: top 4, bottom 404 gives
		// h1 = 20 and a bottom pixel of 384.
		int h1 = (plotLayout.bottom(0) - plotLayout.top(0)) / 20;
		axes[0].setPixelRange(plotLayout.bottom(0) - h1,
				plotLayout.top(0) + dropSpinnerHeight + h1);
		mainSeries.bounds.set(plotLayout.left(0), plotLayout.top(0), plotLayout.right(0), plotLayout.bottom(0));
		// A lower panel's axis starts at its bottom edge without margin; only the spinner height
		// is left at the top. Drawers get bounds only if they exist for that panel index.
		for (int i = 1, n = plotCount; i < n; i++) {
			// set its y-axis range.
			axes[i].setPixelRange(plotLayout.bottom(i),
					plotLayout.top(i) + dropSpinnerHeight);
			if (downIndicators != null && downIndicators.size() > (i - 1))
				downIndicators.get((i - 1)).bounds.set(plotLayout.left(i), plotLayout.top(i), plotLayout.right(i),
						plotLayout.bottom(i));
		}

		// Hands the new panel positions to the listener after every layout.
		if (listener != null)
			listener.handleSpinner(plotLayout);
	}

    /**
     * Touch handler for the chart view. A touch on the main panel starts a delayed long-press
     * check; a touch on a lower panel can become a tap that switches that panel's indicator.
     * Touches are ignored without a listener.
     */
    private class CrossTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(final View v, MotionEvent event) {
			if (listener == null)
				return false;
			if(MotionEvent.ACTION_DOWN == event.getAction()){
				// When the time layout is hidden a cross line is showing, so this touch only
				// clears it and restores the time layout.
				if(!listener.isTimeLayoutShow()){
					updateCrossValue(Double.NaN, Double.NaN, -1);
					listener.showTimeLayout(true);
					v.setTag(null);
					setParentsDisallowInterceptTouch(v, false);
					crossState = -1;
					touchStartTime = -1;

					return true;
				}
				touchDownX = event.getX();
				touchDownY = event.getY();
				touchStartTime = System.currentTimeMillis();
				// getPlotIndex gives 0 for the main panel, 1 and up for lower panels and -1
				// outside all panels.
				int _idx = getPlotIndex((int)touchDownX, (int)touchDownY);
				if(0 == _idx){
					CrossDelayTask _ctask = new CrossDelayTask(v, event);
					new Thread(_ctask).start();	// check long press in a separate thread
				}else{
					handleCrossTouch(v, event.getX(), event.getY(), false);
				}

				return true;
			}

			// Moves follow the finger only while a touch is tracked; handleCrossTouch itself
			// ignores the main panel until the long-press time has passed.
			if(MotionEvent.ACTION_MOVE == event.getAction()){
				if(touchStartTime != -1){
					handleCrossTouch(v, event.getX(), event.getY(), false);
					return true;
				}
			}
			if(MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()){
				// Each cross update stamps the view tag with the current time. The delayed task
				// hides the cross only if the tag still matches, so any later update keeps it
				// visible.
				if(crossState == 1 && !listener.isTimeLayoutShow()){
					final long startTag = v.getTag() == null?-1:(long)v.getTag();
					// hide the cross line after 2 seconds unless it was touched again
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							long tag = v.getTag() == null?-1:(long)v.getTag();
							if(startTag == tag){
								updateCrossValue(Double.NaN, Double.NaN, -1);
								listener.showTimeLayout(true);
								v.setTag(null);
							}

						}
					}, 2000);
				}

				int _idx = getPlotIndex((int)event.getX(), (int)event.getY());
				// A release on the main panel within longPressMillis of the press counts as a tap
				// and opens the chart page for the current code and period.
				if(0 == _idx && MotionEvent.ACTION_UP == event.getAction() && touchStartTime != -1){
					if((System.currentTimeMillis() - touchStartTime) < longPressMillis){
						AppUtils.jumpFromChart = true;
						AppUtils.jumpToChartPage(AppUtils.mainActivity,code, periodType);
					}
				}
				// Only a touch that began as a lower-panel touch (state 3), ends on a lower panel
				// and moved less than touchSlop on both axes switches that panel's indicator.
				if(3 == crossState && _idx > 0 && MotionEvent.ACTION_UP == event.getAction()&&
						Math.abs(event.getX() - touchDownX) < touchSlop && Math.abs(event.getY() - touchDownY) < touchSlop){
					if(listener != null)
						listener.changeTi(_idx);
				}
				crossState = -1;
				setParentsDisallowInterceptTouch(v, false);
				touchStartTime = -1;
			}
			return true;
		}

	}
    
    /**
     * Waits longPressMillis off the UI thread, then on the UI thread tries to show the cross at
     * the press point. The check is dropped if the touch has already ended, since ACTION_UP resets
     * touchStartTime to -1.
     */
    class CrossDelayTask implements Runnable{

    	private View v;
		private float startX;
		private float startY;

		public CrossDelayTask(View v,MotionEvent event) {
    		this.v = v;
 			this.startX = event.getX();
			this.startY = event.getY();
		}
    	
		@Override
		public void run() {
			try {
				Thread.sleep(longPressMillis);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			// The check runs on the UI thread, so the data and touch state are read there.
			v.post(new Runnable() {
				@Override
				public void run() {
					if(touchStartTime == -1){
						return;
					}
					handleCrossTouch(v,startX,startY,false);
				}
			});
		}
     	
     }
    
    /**
     * Snaps a touch to a bar and shows the cross there. On the main panel nothing happens until
     * more than longPressMillis has passed since the press. On a lower panel it only marks the
     * touch as state 3 when idle.
     */
    private void handleCrossTouch(final View v,float x, float y, boolean isCheckedTimeConsumed){
    	if(null == chartData || 0 == chartData.size())
			return;
		int _idx = getPlotIndex((int)x,(int) y);
		if(-1 == _idx)
			return;
		if(0 == _idx){
			if((System.currentTimeMillis() - touchStartTime) > longPressMillis){
				crossValue = valueAxis.toValue(x).doubleValue();
				//Round to the nearest index.
				double[] valueRange = valueAxis.getValueRange();
				// Rounds the touch value and clamps it between max(0, ceil of the range start) and
				// the range end (minute charts) or the last bar (other charts). Example: range
				// [-0.5, 241.5] and a touch at 100.4 give 100.
				int maxVal = Math.min(isMinute ? (int) valueRange[1] : chartData.size() - 1, Math .max(Math.max(0, (int) Math.ceil(valueRange[0])), Double.valueOf(Math.round(crossValue)).intValue()));
				final int _value;
				final int index ;
				if (isMinute) {
					List<? extends Number> x_values = mainSeries.values;
					// Minute x positions can skip slots with no trades, so a position not in the
					// list is moved to the nearest one. Example with values [0, 1, 2, 5, 6]: 4
					// goes to 5 (index 3), 3 goes to 2 (index 2); a tie picks the later slot.
					if(x_values.indexOf(maxVal) < 0){
						// snap to the nearest existing x value
						int nearestIndex = maxVal;
						// Past the last slot picks the last entry; before the first slot picks
						// entry 0.
						if(maxVal > x_values.get(x_values.size() - 1).intValue()){
							nearestIndex = x_values.size() - 1;
						}else	if(maxVal >= x_values.get(0).intValue()){
							for(int i = 1; i < x_values.size(); i ++){
								int  t= x_values.get(i).intValue();
								if( t > maxVal){
									if((t - maxVal) > (maxVal - x_values.get(i - 1).intValue())){
										nearestIndex = i - 1;
										break;
									}
									nearestIndex = i;
									break;
								}
							}
						}else{
							nearestIndex = 0;
						}
						index = nearestIndex;
						_value = x_values.get(nearestIndex).intValue();
					} else {
						index = x_values.indexOf(maxVal);
						_value = maxVal;
					}
				} else {
                    index = maxVal;
                    _value = maxVal;
                }
				if(index >= 0){
					// With the flag set the update is queued on the view's thread; otherwise it
					// runs at once. In both cases the tag stamp and crossState 1 mark the cross as
					// shown.
					if(isCheckedTimeConsumed){
						v.post(new Runnable() {
							@Override
							public void run() {
								try{
									setParentsDisallowInterceptTouch(v, true);
									updateCrossValue(_value, chartData.getCloseList().get(index),index);
									// hide the time layout
									v.setTag(System.currentTimeMillis());
									listener.showTimeLayout(false);
									crossState = 1;
								}catch(Exception ex){
									ex.printStackTrace();
								}
							}
						});
					}else{
						try{
							setParentsDisallowInterceptTouch(v, true);
							updateCrossValue(_value, chartData.getCloseList().get(index),index);
							// hide the time layout
							v.setTag(System.currentTimeMillis());
							listener.showTimeLayout(false);
							crossState = 1;
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}
				}
			}
		}else{
			// A touch that already shows a cross stays state 1; only an idle touch becomes state
			// 3.
			if(crossState == 1) 
				return;
            if (crossState == -1)
                crossState = 3;
		}
    }
    
    /**
     * Stops scrolling ancestors and pull-to-refresh from taking the gesture while the cross is
     * dragged, and restores them afterwards.
     */
    private void setParentsDisallowInterceptTouch(View v , boolean disallow){
    	if(pullDisabled == disallow)
    		return;
    	pullDisabled = disallow;
		// The loop advances before each check, so the ancestors examined run from the grandparent
		// up to the root.
		ViewParent vp = v.getParent();
		while(true){
			if(vp.getParent() == null){
				break;
			}
			vp = vp.getParent();
			// Pull-to-refresh is changed only when the listener asks for it.
			if(vp instanceof PullToRefreshLayout){
				if(listener != null && listener.needPullTorefresh()){
					((PullToRefreshLayout)vp).setCanTouch(!disallow);
					((PullToRefreshLayout)vp).setPullable(!disallow);
				}
			}
			if(vp instanceof ScrollView || vp instanceof ViewPager || vp instanceof AbsListView||vp instanceof NestedScrollView){
				 vp.requestDisallowInterceptTouchEvent(disallow);
			}
		}
    }

	/**
	 * Fills the whole canvas with the background colour, then outlines each panel laid out.
	 */
	private void drawBorder(Canvas canvas) {
		canvas.drawColor(backgroundColor);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(borderColor);
		for (int i = 0; i < plotLayout.getPlotCount(); i++) {
			canvas.drawRect(plotLayout.left(i), plotLayout.top(i), plotLayout.right(i), plotLayout.bottom(i), borderPaint);
		}
	}

	/**
	 * Draws time labels under the main panel with vertical grid lines through all panels, then the
	 * main panel's horizontal grid and price labels, then the lower panels' grid lines. The time
	 * labelling differs for one-minute, five-minute and longer periods.
	 */
	private void drawAxisLabels(Canvas canvas) {
		// Draw axis marks for the independent variable.
		int plotCount = fromTrade ? 1: getPlotCount();
		String dayLabel = null;
		double[] xValueRange = valueAxis.getValueRange();
		xValueRange[1] = (Math.min(getItemCount() - 1, xValueRange[1]));

		String fmtPattern = "0";
		float textHeight = ChartDrawUtil.strHeight(axisLabelPaint, fmtPattern);
		int top = plotLayout.bottom(0);
		float y = top + 4 + textHeight;
		// One-minute ticks: the last label is right-aligned to its grid line, the others are
		// centred; no label starts left of the panel.
		if(ChartDataHelper.is1Min(periodType)){
			if (tickUnits != null && timeAxis != null) {
				for (int j = 0, size = tickUnits.size(); j < size; j++) {
					int hhMm = tickUnits.get(j);
					int mmIdx = timeAxis.getModelOrder(hhMm * 100);
					float x = valueAxis.toPixel(
							Integer.valueOf(mmIdx));

					String text = String.valueOf(hhMm);
					if(j == size - 1){
						canvas.drawText(text, Math.max(plotLayout.left(0),x - ChartDrawUtil.strWidth(axisLabelPaint, text)), y, axisLabelPaint);
					}else{
						canvas.drawText(text, Math.max(plotLayout.left(0),x - (ChartDrawUtil.strWidth(axisLabelPaint, text) / 2)), y, axisLabelPaint);
					}
					for (int i = 0; i < plotCount; i++) {
						canvas.drawLine(x, plotLayout.top(i), x, plotLayout.bottom(i), gridPaint);
					}
				}
			}
		}else if(ChartDataHelper.is5Min(periodType)){
			if(fiveTradeDays != null && fiveTradeDays.size() > 0){
				// Half a day's width, so each date is centred in its day. Example: 500 px and five
				// days give 50 px.
				int addWidth = (int)((plotLayout.right(0) - plotLayout.left(0))/fiveTradeDays.size()/2.0);
				for(int i=0;i<fiveTradeDays.size();i++){
					String tm = fiveTradeDays.get(i);

					// Day i starts at i × modelEndOrder, matching how setChartData builds
					// five-minute x positions.
					float x = valueAxis.toPixel(Integer.valueOf(i*timeAxis.getModelEndOrder()));
					// a day not in yyyyMMdd form reuses the previous label
					if(tm.length() == 8)
						dayLabel = tm.substring(4, 6) + "-" + tm.substring(6, 8);
					canvas.drawText(dayLabel, Math.max(plotLayout.left(0), x+addWidth - ChartDrawUtil.strWidth(axisLabelPaint, dayLabel) / 2), y, axisLabelPaint);
					for (int j = 0; j < plotCount; j++) {
						canvas.drawLine(x, plotLayout.top(j), x, plotLayout.bottom(j), gridPaint);
					}
				}
			}
		}else if(ChartDataHelper.isDayWeekMonthYear(periodType)){
			// Label limits: with trade-day labels, 3 for day, 4 for week, 5 for month and 3 for
			// other periods; the other branch uses one more of each.
			int dateLabelCount=4;
			if(dayLabelsEnabled) {
				if (ChartDataHelper.isDay(periodType)) {
					dateLabelCount = 3;
				} else if (ChartDataHelper.isWeek(periodType)) {
					dateLabelCount = 4;
				} else if (ChartDataHelper.isMonth(periodType)) {
					dateLabelCount = 5;
				} else dateLabelCount = 3;

				if(tradeDayPositions != null){
					float preX = 0;
					int labelCount = 0;
					// Walks the labels from newest to oldest, keeping at most dateLabelCount. A
					// label is skipped when it would reach the previous label; preX holds the left
					// edge of the last drawn one.
					for(int i=tradeDayPositions.size()-1;i>=0;i--){
						if(labelCount >= dateLabelCount)
							break;
						float x = valueAxis.toPixel(Integer.valueOf(tradeDayPositions.get(i)));
						String tradDay = tradeDayLabels.get(i);
						int lenDay = ChartDrawUtil.strWidth(axisLabelPaint, tradDay)/2;
						if(preX == 0 || (preX-x) >= lenDay){
							preX = x - lenDay;
							// The newest label, when its line is within half a label width of the
							// right edge, is right-aligned so it stays inside the panel.
							if(labelCount==0 && Math.abs(plotLayout.right(0) - x)<lenDay){
								preX = plotLayout.right(0) - ChartDrawUtil.strWidth(axisLabelPaint, tradDay);
							}
							labelCount++;
							canvas.drawText(tradDay, Math.max(plotLayout.left(0), preX), y, axisLabelPaint);
							for (int j = 0; j < plotCount; j++) {
								canvas.drawLine(x, plotLayout.top(j), x, plotLayout.bottom(j), gridPaint);
							}
						}
					}

				}
			}else {
				// Without trade-day labels, the pixel width is cut into dateLabelCount equal parts
				// and the bar nearest each inner cut is labelled, e.g. 4 parts give 3 labels.
				if (xValueRange[1] - xValueRange[0] > 1.0d) {
					if (ChartDataHelper.isDay(periodType)) {
						dateLabelCount = 4;
					} else if (ChartDataHelper.isWeek(periodType)) {
						dateLabelCount = 5;
					} else if (ChartDataHelper.isMonth(periodType)) {
						dateLabelCount = 6;
					} else dateLabelCount = 4;

					if ((int) Math.round(((xValueRange[1] - xValueRange[0]) / dateLabelCount)) > 0) {
						float xRange = valueAxis.getPixelRange()[1] - valueAxis.getPixelRange()[0];
						for (int i = 1; i <= dateLabelCount - 1; i++) {
							float pix = xRange / dateLabelCount * i;
							int index = Math.round(valueAxis.toValue(pix).floatValue());
							if (index >= chartData.size()) {
								index = chartData.size() - 1;
							}
							float xx = valueAxis.toPixel(Integer.valueOf(index));

							String s = chartData.getTimeList().get(index);

							// Times start with yyyyMM: month charts show the year, other periods
							// show year-month.
							if (ChartDataHelper.isMonth(periodType)) {
								s = new StringBuffer(s.substring(0, 4)).toString();
							} else {
								s = new StringBuffer(s.substring(0, 4)).append("-").append(s.substring(4, 6)).toString();
							}

							canvas.drawText(s, Math.max(plotLayout.left(0), xx - ChartDrawUtil.strWidth(axisLabelPaint, s) / 2), y, axisLabelPaint);
							for (int j = 0; j < plotCount; j++) {
								canvas.drawLine(xx, plotLayout.top(j), xx, plotLayout.bottom(j), gridPaint);
							}
						}
					}
				}
			}
		}

		LinearConverter conv = axes[0];

		float refPix = conv.getPixelRange()[0];

		// Four grid lines spread evenly from the axis bottom pixel up to its top pixel;
		// gridLineCount - 1 gaps.
		float valueStep = (conv.getPixelRange()[0] - conv.getPixelRange()[1])/((gridLineCount-1)*1.0f);

		for (int i = 0, n = axisValues.length; i < n; i++) {
			float sy = refPix - (i)*valueStep;
			canvas.drawLine(plotLayout.left(0), sy, plotLayout.right(0), sy, gridPaint);
			if (Double.isNaN(axisValues[i]))
				axisValues[i] = 0;

			// Only the lowest and highest price values are labelled, and only while no bar is
			// selected.
			if (showInfoIndex == -1){
				if(i == 0){
					sy = Math.min(plotLayout.bottom(0), sy - 2);
					canvas.drawText(ChartDataHelper.isUSStockIndex(code)?AppUtils.formatUsPriceD(axisValues[i]) : axisValueFormat.format(axisValues[i]), plotLayout.left(0) + 2, sy, labelPaint);
				}
				else if(i == axisValues.length -1){
					sy = Math.min(plotLayout.bottom(0), sy - 2);
					canvas.drawText(ChartDataHelper.isUSStockIndex(code)?AppUtils.formatUsPriceD(axisValues[i]) : axisValueFormat.format(axisValues[i]), plotLayout.left(0) + 2, sy, labelPaint);
				}
			}
		}

		// Each lower panel gets lines at the minimum and, with the 1.0e-4 tolerance, at the
		// maximum of its range, since the step equals the range width.
		for (int p = 1; p < plotCount; p++) {
			// Draw axis marks for each dependent variable
			ChartDrawUtil.LinearConverter axis = axes[p];
			double[] valueRange = axis.getValueRange();
			double vStep = valueRange[1] - valueRange[0];
			for (int idx = 0; valueRange[0] + vStep * idx <= valueRange[1] + 1.0e-4; ++idx) {
				double value = valueRange[0] + vStep * idx;
				float sy = axis.toPixel(Double.valueOf(value));
				canvas.drawLine(plotLayout.left(p), sy, plotLayout.right(p), sy, gridPaint);
				
			}
		}
	}

	/**
	 * Bar count is the size of the shared x-value list, or 0 before any data is set.
	 */
	public int getItemCount() {
		List<?> values = mainSeries.values;
		if (values != null)
			return values.size();
		return 0;
	}

	/**
	 * The main series and over-price indicators are clipped to the main panel; each lower
	 * indicator is clipped to its own bounds and drawn against its own axis.
	 */
	private void drawSeries(Canvas canvas, int[] valueInterval){
		canvas.save();
		canvas.clipRect(mainSeries.bounds);
		mainSeries.draw(canvas, valueAxis, axes[0], valueInterval);
		if(currentTab != 0 && currentTab != 1) {
			synchronized (upIndicators) {
				for (int idx = 0; idx < upIndicators.size(); idx++) {
					upIndicators.get(idx).draw(canvas, valueAxis, axes[0], valueInterval);
				}
			}
		}
		canvas.restore();

		synchronized (downIndicators) {
			for(int idx = 0; idx < downIndicators.size(); idx ++){
				canvas.save();
				canvas.clipRect(downIndicators.get(idx).bounds);
				downIndicators.get(idx).draw(canvas, valueAxis, axes[idx + 1], valueInterval);
				canvas.restore();
			}
		}
	}
	/**
	 * Fits value ranges for the visible interval. The main series and over-price indicators widen
	 * one shared price range in xRange, which is then snapped and split into grid steps; each
	 * lower indicator gets its own range.
	 */
	private void configRanges(Canvas canvas, int[] valueInterval) {
		double[] xRange = new double[] { Double.NaN, Double.NaN };
		mainSeries.config(canvas, valueAxis, axes[0], valueInterval, xRange);
		for(int idx = 0; idx < upIndicators.size(); idx ++){
			upIndicators.get(idx).config(canvas, valueAxis, axes[0], valueInterval, xRange);
		}
		double yStep;
		// Non-US stock charts snap the price range to the market's price spread; other charts are
		// padded by 10% on each side.
		if (reqType == ChartCommand.ReqTypeOfChart.Stock && !ChartDataHelper.isUSStockIndex(code)) {
			boolean correctRageRration = ChartDrawUtil.correctRangeForStock(xRange);
			if (spread == null) {
				if (!Double.isNaN(prvClose)) {
					// The spread is looked up from the previous close when known, otherwise the
					// smallest one is used; a missing or NaN value falls back to 0.001.
					spread = MarketDataStore.getSpreadByPrice(code, prvClose + "");
				} else {
					spread = MarketDataStore.getSmallestSpread();
				}
			}
			if (spread == null || spread.isNaN())
				spread = 0.001;

			// When correctRangeForStock returns false and no previous close is set, a fixed range
			// of three spreads from zero is used instead.
			if (correctRageRration || !Double.isNaN(prvClose)) {
				if (!Double.isNaN(prvClose)) {
					ChartDrawUtil.extendRange2IncludeValue(xRange, prvClose);
				}
				// align the range to the price spread
				xRange[0] = Math.floor(xRange[0] / spread) * spread;
				xRange[1] = Math.ceil(xRange[1] / spread) * spread;
				// Example with spread 0.01 and range [10.023, 10.187]: snapping gives [10.02,
				// 10.19], so valueNum is 17.
				int valueNum = (int)((xRange[1] -xRange[0]) / spread + 0.5);
				// A zero-width range is lowered by two spreads, giving valueNum 2 and later one
				// spread per grid gap.
				if(valueNum == 0){
					xRange[0] = xRange[0] - spread * 2;
					valueNum = (int)((xRange[1] -xRange[0]) / spread + 0.5);
				}else {
					// A remainder of 1 after dividing by the three gaps lowers the start by one
					// spread; remainders 0 and 2 leave it.
					int ayStamp = (int) Math.ceil(valueNum % ((gridLineCount - 1) * 1.0));
					if (ayStamp == 0) {
						xRange[0] = xRange[0];
					} else if (ayStamp == 1) {
						xRange[0] = xRange[0] - spread;
					} else xRange[0] = xRange[0];
				}
				// Continuing the example: xStep = ceil(17 / 3) = 6, so the range becomes [10.02,
				// 10.20] with grid values 10.02, 10.08, 10.14 and 10.20.
				int xStep = (int) Math.ceil(valueNum / ((gridLineCount - 1) * 1.0));
				xRange[1] = xRange[0] + (gridLineCount - 1) * 1.0 * xStep * spread;
				yStep = xStep * spread;
			} else {
				xRange[0] = 0;
				xRange[1] = (gridLineCount - 1) * spread;
				yStep = spread;
			}
		}else{
			// Only one-minute charts stretch the non-stock range to include the previous close.
			if (ChartDataHelper.is1Min(periodType) && !Double.isNaN(prvClose)) {
				ChartDrawUtil.extendRange2IncludeValue(xRange, prvClose);
			}
			// When correctRange returns false, the range grows by 10% at each end, e.g. [100, 200]
			// becomes [90, 210].
			if(!ChartDrawUtil.correctRange(xRange)){
				double cr = xRange[1] - xRange[0];
				xRange[0] -= cr * 0.1;
				xRange[1] = xRange[0] + cr * 1.2;
			}
			// Three equal gaps; for [90, 210] the grid step is 40.
			yStep = (xRange[1] - xRange[0])/((gridLineCount-1)*1.0);
		}

		axes[0].setValueRange(xRange[0], xRange[1]);
		axisValues[0] = xRange[0];

		int iterBegin = 0;
		// Fills the remaining grid values upward from the range start in steps of yStep.
		for (int i = iterBegin + 1, n = axisValues.length; i < n; i++) {
			axisValues[i] = (i - iterBegin) * yStep + xRange[0];
		}

		for (int j = 0; j < downIndicators.size(); j++) {
			// apply their parameters and get their y-ranges.
			double[] dRange = new double[] { Double.NaN, Double.NaN };
			downIndicators.get(j).config(canvas,
					valueAxis, axes[j + 1], valueInterval, dRange);
			// When correctRange returns false, the lower bound drops by 10% of the width; volume
			// panels always start at zero.
			if (!ChartDrawUtil.correctRange(dRange))
				dRange[0] -= (dRange[1] - dRange[0]) * 0.1;
			if (downIndicators.get(j) instanceof IndicatorDrawer.VolDrawer)
				dRange[0] = 0;

			axes[j + 1].setValueRange(dRange[0], dRange[1]);
		}
	}

	/**
	 * Main panel plus one per lower indicator; layoutPlots uses 1 instead when fromTrade is set.
	 */
	public int getPlotCount() {
		return 1 + downIndicators.size();
	}

	/**
	 * Hit test by panel: 0 for the main panel, i + 1 for lower indicator i, -1 for gaps and areas
	 * outside.
	 */
	public int getPlotIndex(int x, int y) {
		if(mainSeries.bounds.contains(x, y))
			return 0;
		for(int i = 0; i < downIndicators.size(); i ++){
			if(downIndicators.get(i).bounds.contains(x, y))
				return i + 1;
		}
		return -1;
	}
    
	/**
	 * Loads new data into every drawer and requests a new layout. Indicator lists should be set
	 * before this, since only drawers present now receive values and series.
	 */
	public synchronized void setChartData(ChartData chartData, final TiConfigs.TiConfig tiConfig) {
		this.chartData = chartData;
		needsLayout = true;
		// The spread is refreshed from the last close so the price range snaps to the spread for
		// the current price.
		spread = null;
		if (chartData != null){
			List<Double> closes =  chartData.getCloseList();
			if(closes.size() > 0){
				spread = MarketDataStore.getSpreadByPrice(code,closes.get(chartData.getCloseList().size() - 1)+"");
			}
		}
		if(dayLabelsEnabled)
			buildTradeDayLabels();

		// Non-minute charts use one x position per bar; minute charts use trading-time slots.
		ChartDrawUtil.IdentityIntList x_values = new ChartDrawUtil.IdentityIntList();
		List  minuteXValues = new ArrayList<Integer>();
		if(chartData != null){
			x_values.setSize(chartData.size());
			if (isMinute){
				indexMap.clear();
				List<String> times =  chartData.getTimeList();
				int _size = chartData.size();
				for (int idx = 0; idx < _size; idx ++) {
					String  _time = times.get(idx);
					// The last four characters of a time are its HHmm, mapped to a slot by
					// timeAxis.
					int hhmm = StringUtil.parseToInt(_time.substring(_time.length() - 4), 0);
					int modelOrder = timeAxis.getModelOrder(hhmm);
					if(ChartDataHelper.is1Min(periodType)){
						minuteXValues.add(modelOrder);
						indexMap.put(modelOrder, idx);
					}else{
						// Five-minute positions put each trading day after the previous one: day ×
						// modelEndOrder + slot. Example with 60 slots a day: day 2, slot 15 gives
						// 135.
						int dayIndex = indexOfTradeDay(_time.substring(0, _time.length()-4));
						minuteXValues.add(timeAxis.getModelEndOrder() * dayIndex + modelOrder);
						indexMap.put(dayIndex * timeAxis.getModelEndOrder() + modelOrder, idx);
					}
				}

			}
			// All drawers share the same x-value list object.
			mainSeries.values = isMinute ? (ArrayList<Integer>)minuteXValues : x_values;
			mainSeries.series = new List[]{chartData.getOpenList(), chartData.getHighList(), chartData.getLowList(), chartData.getCloseList()};
			for(int idx = 0; idx < upIndicators.size(); idx ++){
				upIndicators.get(idx).values = isMinute ? (ArrayList<Integer>)minuteXValues : x_values;
				upIndicators.get(idx).series  = chartData.getTiData(upIndicators.get(idx).parameter);
			}
			for(int idx = 0; idx < downIndicators.size(); idx ++){
				downIndicators.get(idx).values = isMinute ? (ArrayList<Integer>)minuteXValues : x_values;
				downIndicators.get(idx).series = chartData.getTiData(downIndicators.get(idx).parameter);
				// The volume drawer also gets the open, high, low and close lists.
				if(downIndicators.get(idx) instanceof IndicatorDrawer.VolDrawer) {
					((IndicatorDrawer.VolDrawer)downIndicators.get(idx)).setOhlcData(mainSeries.series);
				}
				// The optional config copies OBV weighting and stochastic K and D settings into
				// matching drawers.
				if(tiConfig != null ){
					if(downIndicators.get(idx) instanceof IndicatorDrawer.ObvDrawer) {
						((IndicatorDrawer.ObvDrawer)downIndicators.get(idx)).weighted = tiConfig.obvParams.getbWc();
					}
					else if(downIndicators.get(idx) instanceof IndicatorDrawer.FastStcDrawer) {
						((IndicatorDrawer.FastStcDrawer)downIndicators.get(idx)).dDay = tiConfig.fastStcParams.getDDay();
						((IndicatorDrawer.FastStcDrawer)downIndicators.get(idx)).kDay = tiConfig.fastStcParams.getKDay();
					}
					else if(downIndicators.get(idx) instanceof IndicatorDrawer.SlowStcDrawer) {
						((IndicatorDrawer.SlowStcDrawer)downIndicators.get(idx)).dDay = tiConfig.slowStcParams.getpDDay();
						((IndicatorDrawer.SlowStcDrawer)downIndicators.get(idx)).kDay = tiConfig.slowStcParams.getpKDay();
					}
				}
			}
		} else{
			// Without data every drawer gets an empty x list and null series, so getItemCount
			// returns 0.
			x_values.setSize(0);
			mainSeries.values = x_values;
			mainSeries.series = null;
			for(int idx = 0; idx < upIndicators.size(); idx ++){
				upIndicators.get(idx).values = x_values;
				upIndicators.get(idx).series  = null;
			}
			for(int idx = 0; idx < downIndicators.size(); idx ++){
				downIndicators.get(idx).values = x_values;
				downIndicators.get(idx).series = null;
				if(downIndicators.get(idx) instanceof IndicatorDrawer.VolDrawer) {
					((IndicatorDrawer.VolDrawer)downIndicators.get(idx)).setOhlcData(mainSeries.series);
				}
				if(tiConfig != null ){
					if(downIndicators.get(idx) instanceof IndicatorDrawer.ObvDrawer) {
						((IndicatorDrawer.ObvDrawer)downIndicators.get(idx)).weighted = tiConfig.obvParams.getbWc();
					}
					else if(downIndicators.get(idx) instanceof IndicatorDrawer.FastStcDrawer) {
						((IndicatorDrawer.FastStcDrawer)downIndicators.get(idx)).dDay = tiConfig.fastStcParams.getDDay();
						((IndicatorDrawer.FastStcDrawer)downIndicators.get(idx)).kDay = tiConfig.fastStcParams.getKDay();
					}
					else if(downIndicators.get(idx) instanceof IndicatorDrawer.SlowStcDrawer) {
						((IndicatorDrawer.SlowStcDrawer)downIndicators.get(idx)).dDay = tiConfig.slowStcParams.getpDDay();
						((IndicatorDrawer.SlowStcDrawer)downIndicators.get(idx)).kDay = tiConfig.slowStcParams.getpKDay();
					}
				}
			}

		}
	}

	/**
	 * Sets the code used for market lookups and number formatting. For five-minute charts call it
	 * before setTimeInfo, which reads the code.
	 */
	public void setCode(String code, ChartCommand.ReqTypeOfChart reqType) {
		this.code = code;
		this.reqType = reqType;
		if(TextUtils.isEmpty(code)){
			decimalPlaces = 3;
		}else{
			// SH. and SZ. codes get two decimals; any other or empty code gets three.
			if(code.startsWith("SH.")||code.startsWith("SZ.")){
				decimalPlaces = 2;
			}else{
				decimalPlaces = 3;
			}
		}
	}

	/**
	 * Must run before the overlays draw a selection or cross line, since they read style without a
	 * null check; setUpTiList and setDownTiList also pass it to new drawers.
	 */
	public void setStyle(ChartColors style) {
		this.style = style;
		backgroundColor = style.background;
		borderColor = style.borderLine;
		// Grid lines use the border colour.
		gridPaint.setColor(borderColor);
		labelPaint.setColor(style.priceText);
		axisLabelPaint.setColor(style.axisText);
		IndicatorDrawer.setDrawerColor(mainSeries, style);
		for(int idx = 0; idx < upIndicators.size(); idx ++){
			IndicatorDrawer.setTiColor(upIndicators.get(idx), style);
		}
		for(int idx = 0; idx < downIndicators.size(); idx ++){
			IndicatorDrawer.setTiColor(downIndicators.get(idx), style);
		}
	}

	/**
	 * Sets the period and trading sessions. For minute periods it builds the time model and fixes
	 * the x range to cover it; other periods keep the range set through setXRange.
	 */
	public void setTimeInfo(TradingHours tradingHours, String periodType) {
		this.periodType = periodType;
		this.tradingHours = tradingHours;
		// The assignment inside the test updates isMinute on every call.
		if (isMinute = ChartDataHelper.isMin(periodType)) {
			int amOpen;
			int amClose;
			int pmOpen;
			int pmClose;
			// Without trading hours the sessions are 9:30 to 12:00 and 13:00 to 16:00.
			if (tradingHours != null) {
				amOpen = ChartDrawUtil.parseToInt(tradingHours.getAmOpen());
				amClose = ChartDrawUtil.parseToInt(tradingHours.getAmClose());
				pmOpen = ChartDrawUtil.parseToInt(tradingHours.getPmOpen());
				pmClose = ChartDrawUtil.parseToInt(tradingHours.getPmClose());
			} else {
				amOpen = 930;
				amClose = 1200;
				pmOpen = 1300;
				pmClose = 1600;
			}
			// without a lunch break the day is one session
			int[][] sessions = amClose == pmOpen ? new int[][]{{amOpen, pmClose}}
					: new int[][]{{amOpen, amClose}, {pmOpen, pmClose}};
			if (ChartDataHelper.is1Min(periodType)) {
				timeAxis.setTimeInfo(1, amOpen, amClose, pmOpen, pmClose);
				tickUnits = ChartDrawUtil.TradingTimeModel.getTickUnitForMiniChart(sessions);
				// The half-slot padding on each side keeps the first and last bars fully inside
				// the panel.
				valueAxis.setValueRange(-0.5, timeAxis.getModelEndOrder() + 0.5);
			} else if (ChartDataHelper.is5Min(periodType)) {
				timeAxis.setTimeInfo(5, amOpen, amClose, pmOpen, pmClose);
				fiveTradeDays = get5TradeDayList(code);
				// Five-minute charts span five trading days of slots.
				valueAxis.setValueRange(-0.5, timeAxis.getModelEndOrder() * 5 + 0.5);
			}
		} else {
			tickUnits = null;
		}
	}

	/**
	 * Installs the touch handler; listener callbacks run on the view's thread, and without a
	 * listener touches are ignored.
	 */
	public void setCrossEvent(View v, ChartListener listener) {
		chartView  = v;
		this.listener = listener;
		v.setOnTouchListener(new CrossTouchListener());
	}
	
	/**
	 * Takes x in valueAxis units and y as a price; NaN hides the cross line.
	 */
	public void setCrossline(double x, double y) {
		crossX = x;
		crossY = y;
	}
	
	/**
	 * Time and price texts shown in the cross boxes.
	 */
	public void setCrossStr(String xAxis,String yAxis) {
		crossValueText = xAxis;
		crossPriceText = yAxis;
	}

	/**
	 * Replaces the lower-panel drawers. New drawers get panel bounds only at the next layout,
	 * which setChartData requests.
	 */
	public void setDownTiList(List<TiParameter> tiParams) {
		synchronized (downIndicators){
			downIndicators.clear();
			if(tiParams == null) return;
			for(int idx = 0; idx < tiParams.size(); idx ++){
				// Each drawer takes the shared line and text paints and the current style colours.
				downIndicators.add(IndicatorDrawer.createTiDrawer(tiParams.get(idx), linePaint, textPaint));
				IndicatorDrawer.setTiColor(downIndicators.get(idx),style);
			}
		}
	}

	/**
	 * Replaces the over-price indicator drawers.
	 */
	public void setUpTiList(List<TiParameter> tiParams){
		synchronized (upIndicators){
			upIndicators.clear();
			if(tiParams == null) return;
			for(int idx = 0; idx < tiParams.size(); idx ++){
				upIndicators.add(IndicatorDrawer.createTiDrawer(tiParams.get(idx), linePaint, textPaint));
				IndicatorDrawer.setTiColor(upIndicators.get(idx), style);
			}
			// The drawers share the main series' bounds object, so layoutPlots updates them too.
			for(int idx = 0; idx < upIndicators.size(); idx ++){
				upIndicators.get(idx).bounds = mainSeries.bounds;
			}
		}
	}

	/**
	 * Maps a shape name to a draw mode 0 to 3; an unknown name keeps the current mode.
	 */
	public void setMainShapeType(String code) {
		int drawingMode = mainSeries.drawMode;
		if("Candle".equals(code))
			drawingMode = 0;
		else if("HighLow".equals(code))
			drawingMode = 1;
		else if("Line".equals(code))
			drawingMode = 2;
		else if("Area".equals(code))
			drawingMode = 3;
		this.mainSeries.drawMode = drawingMode;
	}

	/**
	 * UNKNOWN leaves opacity undetermined; alpha and colour filter are ignored.
	 */
	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public void setAlpha(int alpha) {
	}

	/**
	 * Sets the visible x window; minute charts set it in setTimeInfo.
	 */
	public void setXRange(double min, double max) {
		valueAxis.setValueRange(min, max);
	}

	/**
	 * Call before the range is fitted: configRanges uses it to stretch the price range and pick
	 * the spread.
	 */
	public void setPrvClose(double prvClose) {
		this.prvClose = prvClose;
	}

	/**
	 * Builds date labels for day, week, month and year charts into the static lists. It walks bars
	 * from newest to oldest, then reverses so the lists run oldest first.
	 */
	private void buildTradeDayLabels(){
		tradeDayPositions.clear();
		tradeDayLabels.clear();
		if(chartData == null)
			return;
		int prevPeriod = -1;
		int changesSinceLabel = 0;
		int labelCount = 0;
		List<String> dayLabels = new ArrayList<String>();
		List<Integer> dayPositions = new ArrayList<Integer>();
		if(ChartDataHelper.isDay(periodType) || ChartDataHelper.isWeek(periodType)){
			changesSinceLabel = 3;
			// Day and week charts compare the month digits of yyyyMM times. When bars i and i + 1
			// differ in month, the label goes on bar i + 1, the first bar of the newer month.
			for(int i = chartData.getTimeList().size()-1;i >= 0;i--){
				String month = chartData.getTimeList().get(i);
				if (i == chartData.getTimeList().size() - 1) {
					prevPeriod = Integer.valueOf(month.substring(4, 6));
				} else {
					if (prevPeriod != Integer.valueOf(month.substring(4, 6))) {
						prevPeriod = Integer.valueOf(month.substring(4, 6));
						// weekly charts label every third month
						if (ChartDataHelper.isDay(periodType) || (ChartDataHelper.isWeek(periodType) && changesSinceLabel == 3)) {
							// changesSinceLabel starts at 3, so a weekly chart labels the first change
							// and then every third one.
							dayPositions.add(i+1);
							dayLabels.add(chartData.getTimeList().get(i + 1).substring(0, 4) + "-" + chartData.getTimeList().get(i + 1).substring(4, 6));
							changesSinceLabel = 1;
						}else
							changesSinceLabel++;
					}
				}

			}
		}else if(ChartDataHelper.isMonth(periodType)){
			// Month charts label the first bar of each new year the same way.
			for(int i = chartData.getTimeList().size()-1;i >= 0;i--){
				String month = chartData.getTimeList().get(i);
				if(i == chartData.getTimeList().size()-1)
					prevPeriod = Integer.valueOf(month.substring(0,4));
				else{
					if(prevPeriod != Integer.valueOf(month.substring(0,4))){
						prevPeriod = Integer.valueOf(month.substring(0,4));
						dayPositions.add(i+1);
						dayLabels.add(chartData.getTimeList().get(i+1).substring(0, 4));
					}
				}

			}
		}else if(ChartDataHelper.isYear(periodType)){
			// Year charts label every tenth bar back from the newest, on bar i itself. Example: 35
			// bars give labels at 24, 14 and 4.
			for(int i = chartData.getTimeList().size()-1;i>=0;i--){
				String month = chartData.getTimeList().get(i);
				if(i == chartData.getTimeList().size()-1) continue;
				else{
					if(10 == chartData.getTimeList().size()-1-i-10*labelCount){
						dayPositions.add(i);
						dayLabels.add(month.substring(0,4));
						labelCount++;
					}
				}

			}

		}
		// When no boundary was found, bar 0 gets a label so the axis is never empty for non-empty
		// data.
		if(dayPositions.size() == 0){
			if(chartData.getTimeList().size() > 0){
				String month = chartData.getTimeList().get(0);
				dayPositions.add(0);
				if(ChartDataHelper.isMonth(periodType) || ChartDataHelper.isYear(periodType)){
					dayLabels.add(month.substring(0, 4));
				}else{
					dayLabels.add(month.substring(0, 4) + "-" + month.substring(4, 6));
				}
			}
		}
		Collections.reverse(dayPositions);
		Collections.reverse(dayLabels);
		tradeDayPositions.addAll(dayPositions);
		tradeDayLabels.addAll(dayLabels);
	}

	/**
	 * Position of a yyyyMMdd day in fiveTradeDays, or -1 if absent or the list is null.
	 */
	private int indexOfTradeDay(String tm){
		if(fiveTradeDays != null){
			for(int i = 0; i < fiveTradeDays.size(); i ++){
				if(tm.equals(fiveTradeDays.get(i))){
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Moves the cross line, refreshes the selected bar's info, then asks the chart view to redraw.
	 */
	public void updateCrossValue(double index, double value, int cpos){
		setCrossline(index, value);
		showCrossIndex(cpos);
		if (chartView != null)
			chartView.invalidate();
	}

	public void setShowInfoIndex(int idx){
		showInfoIndex = idx;
	}

	/**
	 * Without a listener nothing changes, not even showInfoIndex. With an index it builds the time
	 * text, finds a reference close and passes all prices to the listener before setting the cross
	 * texts.
	 */
	private void showCrossIndex(int idx){
		if(listener == null)
			return;
		setShowInfoIndex(idx);
		if(idx == -1){
			return;
		}
		if(chartData != null && idx >= 0){
			String ts = chartData.getTimeList().get(idx);
			// The last bar uses the data's max time instead of its own time.
			if(idx == chartData.size() - 1)
				ts = chartData.getMaxTime();
			// Twelve-character times become yyyy-MM-dd HH:mm with two spaces; eight-character
			// times become yyyy-MM-dd.
			if(ts != null && ts.length() == 12){
				ts = new StringBuffer(ts.substring(0, 4)).append("-").append(ts.substring(4, 6)).append("-").append(ts.substring(6, 8)).append("  ").append(ts.substring(8, 10)).append(":").append(ts.substring(10, 12)).toString();
			}else if(ts != null && ts.length() == 8){
				ts = new StringBuffer(ts.substring(0, 4)).append("-").append(ts.substring(4, 6)).append("-").append(ts.substring(6, 8)).toString();
			}
			Double openT = chartData.getOpenList().get(idx);
			Double highT = chartData.getHighList().get(idx);
			Double lowT = chartData.getLowList().get(idx);
			Double lastT = chartData.getCloseList().get(idx);
			Double closeT = null;
			// One-minute charts compare with the previous close.
			if(ChartDataHelper.is1Min(periodType)){
				closeT = prvClose;
			}else if(ChartDataHelper.is5Min(periodType)){
				String _time = chartData.getTimeList().get(idx);
				_time = _time.substring(0, _time.length() - 4);
				int index = indexOfTradeDay(_time);
				// Five-minute bars after the first day look up the key of the previous day's last
				// slot, walking down to the nearest key present, and read the close at the
				// position indexOfKey returns. The first day, or no match, falls back to
				// chartData.prevClose.
				if(index != 0){
					// last point of the previous trading day
					int key = index * timeAxis.getModelEndOrder() - 1;
					if(indexMap.indexOfKey(key) < 0){
						for(int i = key; i >= 0; i --){
							if(indexMap.indexOfKey(i) >= 0){
								key = i;
								break;
							}
						}
					}
					index = indexMap.indexOfKey(key);
					if(index >= 0 && index < chartData.size()){
						closeT = chartData.getCloseList().get(index);
					}
				}
				closeT = closeT == null? chartData.prevClose : closeT;
			}else{
				// Other periods compare with the previous bar's close; the first bar has none.
				int prevIdx = idx - 1;
				if(prevIdx >=0 && idx < chartData.size())
					closeT = chartData.getCloseList().get(prevIdx);
			}

			listener.updateOHLCInfo(openT,highT,lowT,lastT,closeT,axisValueFormat);
			// Minute charts keep the last five characters (HH:mm), month charts yyyy-MM and year
			// charts yyyy; day charts keep the full date.
			if(isMinute){
				ts = ts.substring(ts.length()-5);
			}else if(ChartDataHelper.isMonth(periodType)){
				ts = ts.substring(0,7);
			}else if(ChartDataHelper.isYear(periodType)){
				ts = ts.substring(0,4);
			}
			
			// US stocks use the US price formatter; others use axisValueFormat.
			setCrossStr(ts, ChartDataHelper.isUSStockIndex(code)?AppUtils.formatUsPrice(chartData.getCloseList().get(idx)) : axisValueFormat.format(chartData.getCloseList().get(idx)));
		}else{
			listener.updateOHLCInfo(null, null, null, null, null, axisValueFormat);
		}
	}

	/**
	 * Used for axis labels, the cross price text and the OHLC info.
	 */
	public void setAxisValueFmt(NumberFormat fmt) {
		this.axisValueFormat = fmt;
	}

	/**
	 * Shows only the main panel when true.
	 */
	public void setFromTrade(boolean fromTrade) {
		this.fromTrade = fromTrade;
	}

	/**
	 * Tabs 0 and 1 hide the over-price indicators and their captions.
	 */
	public void setCurrentSelectedTab(int currentTab) {
		this.currentTab = currentTab;
	}


	/**
	 * Callbacks from the chart. showTimeLayout(false) is called when a cross line appears and true
	 * when it is cleared; isTimeLayoutShow returning false means a cross is showing. changeTi gets
	 * the tapped lower panel's index, from 1, and updateOHLCInfo gets nulls when no bar applies.
	 */
	public interface ChartListener{
		public void showTimeLayout(boolean show);
		public void handleSpinner(PlotPositions plotLayout);
		public boolean needPullTorefresh();
		public void changeTi(int type);
		public void updateOHLCInfo(Double openT,Double highT,Double lowT,Double lastT,Double closeT, NumberFormat fmt);
		public boolean isTimeLayoutShow();
	}

}
