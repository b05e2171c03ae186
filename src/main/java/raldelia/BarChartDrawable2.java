/*
 * Draws a single-series bar chart onto a Canvas from string values and labels, with six horizontal
 * grid lines, y-axis value labels and every third x label. setChartData stores reversed copies and
 * sets dataDirty, and setBounds sets boundsChanged when the bounds differ from those last laid
 * out. On each draw, layoutPlot recomputes plot edges and scale pixel ranges, and prepareData
 * parses the values and sets the x value range. The y range is then refitted from zero to the data
 * maximum before the axes and bars are drawn.
 */
package raldelia;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.talrotia.centaline.android.R;
import app.chart2.ChartDrawUtil;
import app.chart2.ChartDrawUtil.LinearConverter;
import app.chart2.ChartDrawUtil.PlotPositions;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BarChartDrawable2 extends Drawable {
	private final List<String> values = new ArrayList<String>();
	private final List<String> labels = new ArrayList<String>();

	private final View view;

	private Rect bounds;

	/**
	 * Paddings are in pixels, scaled by the app resize factor and screen density.
	 */
	private final int leftPad = (int) (AppUtils.getResize() * 18 * AppUtils.density);
	private final int topPad = (int) (AppUtils.getResize() * 18 * AppUtils.density);
	private final int rightPad = (int) (AppUtils.getResize() * 18 * AppUtils.density);
	private final int bottomPad = (int) (AppUtils.getResize() * 10 * AppUtils.density);
	private final int labelGap = (int) (AppUtils.getResize() * 10 * AppUtils.density);

	/**
	 * Below 1, drawBars draws only that fraction of the bars, each at that fraction of its full
	 * height.
	 */
	private float progress = 1;

	private final PlotPositions layout;
	private final LinearConverter xScale;
	private final LinearConverter[] yScales;
	/**
	 * A single slot holding the parsed values, null until prepareData runs with at least one
	 * label.
	 */
	private final List<Double>[] sourceData; // 柱图 y坐标

	private final Paint gridPaint; // 格网笔
	private final Paint textPaintAxis; // 坐标文字笔
	private final Paint textPaintAxis2; // 标尺文字笔
	private final Paint paint;
	private final DecimalFormat df2;
	private final List<Integer> visibleKeys;

	private boolean boundsChanged;
	private boolean dataDirty;

	BarChartDrawable2(int type, View view) {
		this.view = view;
		// The order of attributes here fixes the index passed to each getColor call below; -1
		// falls back to opaque white.
		TypedArray ta = AppUtils.mainActivity.obtainStyledAttributes(new int[] { R.attr.com_talrotia_stock_conn_axixs_txt, R.attr.com_talrotia_quota_a_graph_bar, R.attr.com_talrotia_quota_a_sz_graph_bar, R.attr.com_talrotia_quota_hk_graph_bar, R.attr.com_talrotia_stock_conn_axixs_grid,
				R.attr.com_talrotia_stock_conn_quota_axixs_y_txt });
		int quota_aixs_txt = ta.getColor(0, -1);
		int quota_sh_a_graph_bar = ta.getColor(1, -1);
		int quota_sz_graph_bar = ta.getColor(2, -1);
		int quota_a_graph_bar = ta.getColor(3, -1);
		int quota_aixs_grid = ta.getColor(4, -1);
		int quota_aixs_y_txt = ta.getColor(5, -1);
		ta.recycle();
		layout = new PlotPositions(1);
		layout.setPlotCount(1);
		xScale = new LinearConverter();
		yScales = new LinearConverter[] { new LinearConverter(), new LinearConverter() };

		sourceData = new ArrayList[1];

		gridPaint = ChartDrawUtil.createFillPaint(quota_aixs_grid, false);
		textPaintAxis = ChartDrawUtil.createTextPaint(quota_aixs_txt, true, AppUtils.getResize() * 11.5f * AppUtils.density);
		textPaintAxis2 = ChartDrawUtil.createTextPaint(quota_aixs_y_txt, true, AppUtils.getResize() * 11.5f * AppUtils.density);

		df2 = new DecimalFormat("0.000");
		visibleKeys = new ArrayList<Integer>(75);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(AppUtils.getResize() * 11.5f * AppUtils.density);
		// Types 0 and 1 share one color; any other type keeps the Paint's default black.
		if (type == 2) {
			paint.setColor(quota_sh_a_graph_bar);
		} else if (type == 3) {
			paint.setColor(quota_sz_graph_bar);
		} else if (type == 0) {
			paint.setColor(quota_a_graph_bar);
		} else if (type == 1) {
			paint.setColor(quota_a_graph_bar);
		}
	}

	private void updateYRange(int[] xRange) { 
		double[] yRange0B = ChartDrawUtil.findRange(xRange[0], xRange[1], sourceData[0], null); 
		// The lower bound is pinned at 0 so bars always grow from the plot bottom; only the second
		// element of the found range is used.
		yScales[0].setValueRange(0, yRange0B[1]);
	}

	private void drawAxes(Canvas c) {
		String samp = "27/01";
		final int sampHeight = ChartDrawUtil.strHeight(textPaintAxis, samp);
		// Baseline sits one label height plus labelGap below the plot, the same space layoutPlot
		// reserved.
		float y = layout.bottom(0) + sampHeight + labelGap;
		for (int i = 0; i < labels.size(); i++) {
			// With 10 labels, indices 0, 3, 6 and 9 are drawn.
			if ((i % 3 == 0)) {
				String label = labels.get(i);
				// Centres the label under its bar, clamped so the first label never starts left of
				// the canvas.
				float xPos = Math.max(0, xScale.toPixel(i) - ChartDrawUtil.strWidth(textPaintAxis, label) / 2);
				c.drawText(label, xPos, y, textPaintAxis);
			}
		}
		float[] pr0 = yScales[0].getPixelRange();
		double[] vr0 = yScales[0].getValueRange();

		// vertical axis labels
		float yp;
		// Splits the plot height into five steps for six lines; bottom 400 and top 100 give lines
		// at 400, 340 … 100, and a maximum of 5000 gives labels 0, 1000 … 5000.
		float py = (pr0[0] - pr0[1]) / 5;
		double vy0 = (vr0[1] - vr0[0]) / 5;
		for (int i = 0; i < 6; i++) {
			yp = pr0[0] - py * i;
			c.drawLine(layout.left(0), yp, layout.right(0), yp, gridPaint);
			double val = vy0 * i;
			String s = "";
			if (values.size() > 0) {
				s = StringUtil.format2KBMIncludeLan(StringUtil.parseDouble(df2.format(val)), 2);
				// When the maximum is 0 every step is 0, so only grid lines are drawn.
				if (vy0 > 0) {
					// Right-aligned 5 px left of the plot, baseline half a text height below the
					// line but never below the plot bottom.
					c.drawText(s, layout.left(0) - 5 - ChartDrawUtil.strWidth(textPaintAxis2, s), Math.min(layout.bottom(0), yp + sampHeight / 2), textPaintAxis2);
				}

			}
		}

	}

	private void drawContent(Canvas c) {
		if (boundsChanged) {
			layoutPlot();
		}

		if (bounds.width() <= 0 || bounds.height() <= 0)
			return;

		if (dataDirty) {
			prepareData();
		}

		// screen range
		double[] visibleXRange = xScale.getValueRange();

		int[] idx = { (int) (visibleXRange[0] - 1), (int) (visibleXRange[1] + 1.5) };

		if (sourceData[0] != null) {
			idx[0] = 0;
			idx[1] = sourceData[0].size() - 1;
		}
		// With n labels the x range is -1..n, so this yields 0..n-1 and the y range covers the
		// whole series.
		int idxMin = Math.max(idx[0], (int) Math.round(visibleXRange[0]));
		int idxMax = Math.min(idx[1], (int) Math.round(visibleXRange[1]));
		updateYRange(new int[] { idxMin, idxMax });
		drawAxes(c);
		drawBars(c);
	}

	private void drawBars(Canvas c) {
		if (sourceData[0] == null)
			return;
		final int bot = layout.bottom(0);

		// With 10 values and progress 0.5, only bars 0 to 4 are drawn.
		for (int i = 0; i < sourceData[0].size() * progress; i++) {
			float x = xScale.toPixel(i);
			// Interpolates between the baseline and the value's full height by progress.
			float y = bot - (bot - yScales[0].toPixel(sourceData[0].get(i))) * progress;
			// half bar width: 20% of one step
			float width = Math.max(0, xScale.toPixel(1) - xScale.toPixel(0) - 1);
			width = width * 0.2f;
			// A 50 px step gives a half-width of 49 × 0.2 = 9.8, so the bar is 19.6 px wide,
			// centred on x.
			c.drawRect(x - width, y, x + width, bot, paint);
		}

	}

	private void prepareData() {
		visibleKeys.clear();
		sourceData[0] = null;

		// update scales
		xScale.setValueRange(0, 1);

		if (labels != null && labels.size() > 0) {
			// Range -1..n leaves one empty step of margin on each side of the bars at 0..n-1.
			xScale.setValueRange(-1, labels.size());
			for (int i = 0; i < labels.size(); i++) {
				visibleKeys.add(i);
			}
			sourceData[0] = new ArrayList<Double>();
			Double temp;
			// Values are parsed by position and are not matched against the label count.
			for (String string : values) {
				temp = StringUtil.parseDouble(string);
				sourceData[0].add(temp);
			}
		}
	}

	private void layoutPlot() {
		bounds = copyBounds();
		layout.setPlotCount(1);
		// Reserves room on the left for a wide sample y-axis label.
		layout.setLeft(bounds.left + leftPad + ChartDrawUtil.strWidth(paint, "888.88億"));
		layout.setRight(bounds.right - rightPad);
		layout.setTop(0, bounds.top + topPad);
		String samp = "27/01";
		layout.setBottom(0, bounds.bottom - bottomPad - ChartDrawUtil.strHeight(textPaintAxis, samp) - labelGap);

		final int height = (layout.bottom(0) - layout.top(0));
		// Bottom maps to the low value, so larger values are drawn higher.
		yScales[0].setPixelRange(layout.bottom(0), layout.top(0));
		yScales[1].setPixelRange(layout.bottom(0), layout.top(0) + height / 20.0f);

		xScale.setPixelRange(layout.left(0), layout.right(0));
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return 0;
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		// Before the first layoutPlot, bounds is null, so this is true.
		boundsChanged = !getBounds().equals(bounds);
	}

	public void setChartData(List<String> stockChartResult, List<String> label) {
		values.clear();
		labels.clear();
		values.addAll(stockChartResult);
		labels.addAll(label);
		// Reversing puts the last supplied entry at index 0, the leftmost bar.
		Collections.reverse(values);
		Collections.reverse(labels);
		dataDirty = true;
	}

	@Override
	public void draw(Canvas c) {
		drawContent(c);
	}

}
