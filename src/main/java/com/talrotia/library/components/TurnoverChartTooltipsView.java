/*
 * Draws a chart tooltip: a bordered, nearly opaque box with a title and one row per label holding
 * a colored dot, the label with a colon, and its value. setText supplies the title and parallel
 * lists of labels, values and colors, stored as given without copying; updateValue swaps only the
 * values. Colors come from theme attributes of AppUtils.mainActivity rather than the view's
 * context. setQuoteTurnover switches value coloring between the per-row colors and the theme's
 * hilo color.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.chart2.ChartDrawUtil;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;

import java.util.List;

public class TurnoverChartTooltipsView extends View {
	private String title;
	private List<String> titles;
	private List<String> values;
	private List<Integer> colors;
	private Paint titlePaint;
	private Paint labelPaint;
	private Paint valuePaint;
	
	float padding;
	float lineSpacing;
	
	int textColor;
	int backgroundColor;
	int borderColor;
	int hiloColor;
	/**
	 * True colors each value like its row; false uses hiloColor for all values.
	 */
	private boolean quoteTurnover = true;
	
	public TurnoverChartTooltipsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initStyle();
	}
	
	private void initStyle() {
		padding = 10 * AppUtils.density *AppUtils.getResize();
		lineSpacing = 4 * AppUtils.density *AppUtils.getResize();
		textColor = AppUtils.getColor(R.color.com_talrotia_txt01);
		backgroundColor = AppUtils.getColor(R.color.com_talrotia_white);
		borderColor = AppUtils.getColor(R.color.com_talrotia_greyish);
		hiloColor = AppUtils.getColor(R.color.com_talrotia_list_hilo);
		// Theme colors are read by position in this array (0 text, 2 hilo, 3 background, 4
		// border), replacing the resource colors above, with black or white when the theme lacks
		// them.
		TypedArray resTypeArray = AppUtils.mainActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_txt01, R.attr.com_talrotia_app_bg, R.attr.com_talrotia_list_hilo, R.attr.com_talrotia_chart_tooltips_bg, R.attr.com_talrotia_chart_tooltips_border});
		backgroundColor = resTypeArray.getColor(3, Color.BLACK);
		textColor = resTypeArray.getColor(0, Color.WHITE);
		borderColor = resTypeArray.getColor(4, Color.BLACK);
		hiloColor = resTypeArray.getColor(2, Color.BLACK);
		resTypeArray.recycle();
		titlePaint = ChartDrawUtil.createTextPaint(textColor, true, 11.5f * AppUtils.getResize()*AppUtils.density);
		labelPaint = ChartDrawUtil.createTextPaint(textColor, true, 11.5f * AppUtils.getResize()*AppUtils.density);
		valuePaint = ChartDrawUtil.createTextPaint(textColor, true, 11.5f * AppUtils.getResize()*AppUtils.density);
		valuePaint.setStrokeWidth(3 * AppUtils.density *AppUtils.getResize());
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Rows run over titles, so values and colors need at least titles.size() entries.
		if (titles != null && titles.size() > 0) {
			int width = getWidth();
			int height = getHeight();
			float w = 1.5f * AppUtils.getResize() * AppUtils.density;
			Paint paint = ChartDrawUtil.createFillPaint(borderColor, true);
			paint.setStrokeWidth(w);
			paint.setStyle(Paint.Style.STROKE);
			// The stroke is inset by half its width so it falls inside the view; the fill drawn
			// next over the same rectangle covers the border's inner half.
			canvas.drawRect(w / 2 + 0, w / 2 + 0, width - w / 2, height - w / 2, paint);
			
			paint.setColor(backgroundColor);
			paint.setStyle(Paint.Style.FILL);
			paint.setAlpha(250);
			canvas.drawRect(w / 2, w / 2, width - w / 2, height - w / 2, paint);
			
			int strH = ChartDrawUtil.strHeight(titlePaint, title);
			// Every row steps by the title's height plus lineSpacing: padding 10, height 14 and
			// spacing 4 give baselines 24, 42, 60.
			float y = padding + strH;
			canvas.drawText(title, padding, y, titlePaint);
			for (int i = 0; i < titles.size(); i++) {
				labelPaint.setColor(colors.get(i));
				if(quoteTurnover==true){
					valuePaint.setColor(colors.get(i));
				}else{
					valuePaint.setColor(hiloColor);
				}
				
				y = (y + strH + lineSpacing);
				float l = 5;
				// A dot of radius 5 raw pixels, centered half a text height above the baseline;
				// the label starts one more padding after it.
				canvas.drawCircle(padding + l, y - strH / 2, l, labelPaint);
				float x = padding + l + l + padding;
				canvas.drawText(titles.get(i) + " :", x, y, labelPaint);
				x += ChartDrawUtil.strWidth(labelPaint, titles.get(i) + " :");
				canvas.drawText(" " + values.get(i), x, y, valuePaint);
			}
		}
	}

	

	public void setQuoteTurnover(boolean quoteTurnover) {
		this.quoteTurnover = quoteTurnover;
		// Theme colors and paints are rebuilt, but nothing is invalidated, so the change appears
		// on the next draw.
		initStyle();
	}



	public void setText(String title, List<String> titles, List<String> values, List<Integer> colors) {
		this.title = title;
		this.titles = titles;
		this.values = values;
		this.colors = colors;
		
		invalidate();
	}
	
	/**
	 * Replaces only the values; their count must still cover titles.
	 */
	public void updateValue(List<String> values){
		this.values=values;
		invalidate();
		
	}
	
	
}
