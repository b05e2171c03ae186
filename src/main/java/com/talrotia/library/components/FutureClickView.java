package com.talrotia.library.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import app.chart2.ChartDrawUtil;
import app.webdialog.AccountSummaryStyleable;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;

/**
 * custom class for future price button
 * 	it is custom shape, path should mean the shape, fillColor is the shape color
 *
 */
public class FutureClickView extends View {

	/**
	 * A left-pointing shape: the tip is at mid-height, followed by a slant halfHeight wide, then a
	 * rectangle.
	 */
	private Path path;
	private Paint textPaint;
	private Paint fillPaint;
	private String text;
	private float textSize;
	private int textColor;
	private int fillColor;//shape color
	private int paddingHorizontal;
	private int textOffset;
	private int halfHeight;//(text height + offset*2)/2
	private int viewHeight;//text height + offset*2
	private int viewWidth;//textWidth + paddingHorizontal*2 + halfHeight
	private float textWidth;
	private float textHeight;
	
		public FutureClickView(Context context, AttributeSet attrs) {
			super(context, attrs);
			
			TypedArray a = context.obtainStyledAttributes(attrs, AccountSummaryStyleable.TestView);
			this.text = a.getString(10);
			// Defaults to 14 px before the resize factor, and the paints capture it once in
			// initPaints.
			textSize = a.getDimension(12, 14);
			textSize *= AppUtils.getResize();
			a.recycle();

			TypedArray a2 = AppUtils.mainActivity.obtainStyledAttributes(new int[] {
			        R.attr.com_talrotia_click_rt_txt,
			        R.attr.com_talrotia_click_rt_bg,
			        
			});
			textColor = a2.getColor(0, Color.WHITE);
			fillColor = a2.getColor(1, Color.BLACK);

			paddingHorizontal = (int) (10 * AppUtils.density * AppUtils.getResize());
			textOffset = (int) (4.5 * AppUtils.density * AppUtils.getResize());
			
			
			initPaints();
		}
	
		private void initPaints() {
			fillPaint = ChartDrawUtil.createFillPaint(fillColor, true);
			textPaint = ChartDrawUtil.createTextPaint(textColor, true,textSize);
		}

		/**
		 * build path by height and width
		 */
		private void buildPath() {
			path = new Path();
			path.moveTo(0, halfHeight);
			path.lineTo(halfHeight, 0);
			path.lineTo(viewWidth, 0);
			path.lineTo(viewWidth, viewHeight);
			path.lineTo(halfHeight, viewHeight);
			path.close();
		}
		
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// The path is rebuilt on each draw from the sizes computed in setText.
			buildPath();
		    // start draw path
		    canvas.drawPath(path, fillPaint);
		    // The text starts after the slant plus the padding. The baseline is (viewHeight +
		    // textHeight − textOffset)/2, e.g. (48 + 30 − 9)/2 = 34.5. Without text only the shape
		    // is drawn.
		    if (text != null) {
		        canvas.drawText(text, halfHeight+paddingHorizontal, (viewHeight+textHeight-textOffset)/2, textPaint);
		    }
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// Ignores the parent's specs. Before setText runs all sizes are 0, so the view
			// measures 0x0.
			setMeasuredDimension(viewWidth, viewHeight);
		}
		
		/**
		 * 	set the text and force onDraw here
		 * @param text
		 */
		public void setText(String text) {
			this.text = text;
			// With null, the sizes below are recomputed from the previous text's width and height.
			if(text != null) {
				// all pixel
				textWidth = ChartDrawUtil.strWidth(textPaint,text);
				textHeight = ChartDrawUtil.strHeight(textPaint,this.text);
			}
			// For example, textHeight 30 and offset 9 give height 48 and half 24. With textWidth
			// 100 and padding 20, the width is 100 + 40 + 24 = 164.
			viewHeight = (int) textHeight+textOffset*2;
			// The shift halves with truncation, e.g. 49 gives 24.
			halfHeight = viewHeight>>1;
			viewWidth = (int) textWidth +paddingHorizontal*2+halfHeight;
			// reset parameters; the new sizes need a new measure
			requestLayout();
			invalidate();
			}
		
}
