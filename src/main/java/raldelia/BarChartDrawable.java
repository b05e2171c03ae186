package raldelia;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.chart2.ChartDrawUtil;

/**
 * Bar chart of daily net flows (capital flow, bid/ask spread) for the last few days, drawn as the
 * background of its view. Values may be negative: bars grow up or down from a zero line and take
 * the up/down colour of their sign. The first value passed in is the newest and is drawn on the
 * right. With needRemark the largest absolute value is written at the top left as the scale.
 */
public class BarChartDrawable extends Drawable {
	private final List<Double> values = new ArrayList<Double>();
	private final List<String> labels = new ArrayList<String>();

	private final View view;
	private boolean needRemark = true;

	private final int sidePad = (int) (AppUtils.getResize() * 12 * AppUtils.density);
	private final int topPad = (int) (AppUtils.getResize() * 16 * AppUtils.density);
	private final int labelGap = (int) (AppUtils.getResize() * 6 * AppUtils.density);

	private final Paint gridPaint;
	private final Paint textPaint;
	private final Paint barPaint;

	public BarChartDrawable(View view) {
		this.view = view;
		TypedArray ta = AppUtils.mainActivity.obtainStyledAttributes(new int[] { R.attr.com_talrotia_stock_conn_axixs_txt, R.attr.com_talrotia_stock_conn_axixs_grid });
		int textColor = ta.getColor(0, -1);
		int gridColor = ta.getColor(1, -1);
		ta.recycle();
		gridPaint = ChartDrawUtil.createFillPaint(gridColor, false);
		textPaint = ChartDrawUtil.createTextPaint(textColor, true, AppUtils.getResize() * 11f * AppUtils.density);
		barPaint = new Paint();
		barPaint.setAntiAlias(true);
	}

	public void setNeedRemark(boolean needRemark) {
		this.needRemark = needRemark;
	}

	/** values and labels pair by index, newest first; both are copied and drawn oldest first. */
	public void setData(List<String> flows, List<String> dates) {
		values.clear();
		labels.clear();
		for (String flow : flows) {
			// A day without turnover comes as null: no bar, only its date.
			values.add(flow == null ? Double.NaN : StringUtil.parseDouble(flow));
		}
		labels.addAll(dates);
		Collections.reverse(values);
		Collections.reverse(labels);
		invalidateSelf();
		if (view != null) {
			view.invalidate();
		}
	}

	@Override
	public void draw(Canvas c) {
		Rect b = getBounds();
		if (b.width() <= 0 || b.height() <= 0) {
			return;
		}
		int labelHeight = ChartDrawUtil.strHeight(textPaint, "27/01");
		float left = b.left + sidePad, right = b.right - sidePad;
		float top = b.top + topPad, bottom = b.bottom - labelHeight - 2 * labelGap;
		double max = 0;
		for (Double v : values) {
			if (!v.isNaN()) max = Math.max(max, Math.abs(v));
		}
		float zero = (top + bottom) / 2;
		c.drawLine(left, zero, right, zero, gridPaint);
		int n = values.size();
		if (n == 0) {
			return;
		}
		float step = (right - left) / n;
		float half = step * 0.25f;
		float scale = max > 0 ? (zero - top) / (float) max : 0;
		for (int i = 0; i < n; i++) {
			double v = values.get(i);
			float x = left + step * i + step / 2;
			if (!Double.isNaN(v)) {
				float y = zero - (float) v * scale;
				barPaint.setColor(QuoteHelper.getColorByUpDown(v));
				c.drawRect(x - half, Math.min(y, zero), x + half, Math.max(y, zero), barPaint);
			}
			if (i < labels.size()) {
				String label = labels.get(i);
				c.drawText(label, x - ChartDrawUtil.strWidth(textPaint, label) / 2f, b.bottom - labelGap, textPaint);
			}
		}
		if (needRemark && max > 0) {
			c.drawText(StringUtil.format2KBMIncludeLan(max, 2), left, b.top + labelHeight, textPaint);
		}
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
