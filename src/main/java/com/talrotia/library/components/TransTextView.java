/*
 * A custom View that draws one line of text itself with a single Paint, taking its initial text,
 * color, size, alignment keyword and bold or line flags from styled attributes. onMeasure sizes
 * the view from the unfitted scaled text size. onLayout then calls fitTextSize, which leaves on
 * the paint the largest whole-pixel size that fits the padded bounds. onDraw reads that paint to
 * place the text by the gravity keyword and to draw any underline or bottom line. setText and
 * setTextSize also trigger a new layout, so the fit follows new content.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.webdialog.AccountSummaryStyleable;
import com.talrotia.library.android.util.AppUtils;
import executor.ThreadExecutors;

/**
 * 自定義TextView元件
 */
public class TransTextView extends View {
	
	
	/**
	 * Alignment keyword matched by exact string in onDraw; "center" and any unrecognized value
	 * fall through to the horizontally centered branch.
	 */
	private String gravity;
	
	
	/**
	 * Kept non-null: the constructor and setText both turn null or empty input into "".
	 */
	private String text = "";
	/** 由xml获取并缩放后的 font size */
	float baseTextSize = 0;
	/** 缩放后的 font size cache */
	float scaledTextSize;
	/** 绘画参数  */
	private Paint paint;
	private boolean isPost = false;
	private boolean fakeBold;
	private boolean underline;
	private boolean bottomLine;
	/**
	 * Line height (descent minus ascent) captured in each onDraw and used for vertical centering.
	 */
	private float textHeight;
	private float textWidth;
	float viewWidth;
	float viewHeight;
	float strokeSize=2*AppUtils.getResize()*AppUtils.density;
	
	public TransTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// initPaint must run first because setTextColor and the bold and line branches below write
		// to the paint.
		initPaint();
		TypedArray ta = context.obtainStyledAttributes(attrs, AccountSummaryStyleable.TestView);
		setTextColor(ta.getColor(11, Color.WHITE));
		// Falls back to 22 when the attribute is absent, then is scaled by the resize factor, so a
		// resize of 1.5 gives 33 for both fields.
		baseTextSize = ta.getDimension(12, 22);
		scaledTextSize = baseTextSize * AppUtils.getResize();
		baseTextSize = scaledTextSize;
		String tmp = ta.getString(10);
		
		if (TextUtils.isEmpty(tmp)) text = "";
		else text = tmp;
		tmp = ta.getString(0);
		if (TextUtils.isEmpty(tmp)) gravity = "center";
		else gravity = tmp;
		// In "contain" mode the placeholder of brackets around spaces replaces any text read from
		// attributes.
		if ("contain".equals(gravity)) text = "(        )";
		tmp = ta.getString(13);
		if ("bold".equals(tmp)) {
			fakeBold =true;
			paint.setFakeBoldText(true);
		}
		tmp = ta.getString(5);
		if("true".equals(tmp)){
			underline =true;
			paint.setUnderlineText(true);
			paint.setStrokeWidth(2*AppUtils.getResize()/AppUtils.density);
		}
		tmp = ta.getString(4);
		if("true".equals(tmp)){
			// A bottom line also turns on the paint's own underline flag, so the glyphs are
			// underlined as well as the drawn line.
			bottomLine =true;
			paint.setUnderlineText(true);
			paint.setStrokeWidth(2*AppUtils.getResize()/AppUtils.density);
		}
		ta.recycle();
	}
	
	private void fitTextSize(int measureWidth, int measureHeight) {

		// On empty text or a zero-sized area the paint keeps whatever size it already had.
		if ("".equals(text) || measureWidth < 1 || measureHeight < 1) return;

		float maxWidth = 0;
		if ("contain".equals(gravity)) {
			// Room for both brackets is reserved, measured at the paint's current size.
			maxWidth = getTextWidth(paint, "()");
		}
		maxWidth = measureWidth - getPaddingLeft() - getPaddingRight() - maxWidth;
		float maxHeight = measureHeight - getPaddingTop() - getPaddingBottom();
		float desireSize = scaledTextSize;
		float maxTextSize = scaledTextSize;
		
		if(desireSize>0){
			paint.setTextSize(desireSize);
			// Shrink path: lower one pixel at a time from scaledTextSize until width and line
			// height both fit; if it fits at 26 but not 27, starting from 30 the paint ends at 26.
			if(getTextWidth(paint, text) > maxWidth || paint.descent() - paint.ascent()>maxHeight){
				while (desireSize > 0) {
					paint.setTextSize(desireSize);
					if(getTextWidth(paint, text) > maxWidth || paint.descent() - paint.ascent()>maxHeight){
						desireSize--;
						maxTextSize = desireSize;
						continue;
					}
					maxTextSize = desireSize;
					break;
				}
			}
		}else{
			// Grow path for a non-positive size: start at 5, grow while both dimensions strictly
			// fit, then step back once if the last step overshot.
			desireSize = 5;
			paint.setTextSize(5);
			while (getTextWidth(paint, text) < maxWidth && paint.descent() - paint.ascent()<maxHeight) {
				desireSize++;
				paint.setTextSize(desireSize);
			}
			if(getTextWidth(paint, text) > maxWidth || paint.descent() - paint.ascent()>maxHeight){
				desireSize--;
				paint.setTextSize(desireSize);
			}
			
			maxTextSize = desireSize;
		}
		// Floor of 1 so the paint is never left with a zero or negative size, which the shrink
		// loop can otherwise reach.
		if(maxTextSize <1){
			maxTextSize =1;
			paint.setTextSize(maxTextSize);
		}
	}
	
	private void initPaint() {
		gravity = "center";
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
	}
	
	/**
	 * 获取文字长度
	 * @return 文字长度
	 */
	public static int getTextWidth(Paint paint, String str) {
		int iRet = 0;
		if (str != null && str.length() > 0) {
			int len = str.length();
			float[] widths = new float[len];
			paint.getTextWidths(str, widths);
			for (int j = 0; j < len; j++) {
				// Each character width is rounded up before summing, so widths 5.2 and 5.2 give 12
				// rather than 10.4; null or empty input returns 0.
				iRet += (int) Math.ceil(widths[j]);
			}
		}
		return iRet;
	}

	/**
	 * 依設定的模式繪製文字
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn for empty text or before the view has a width.
		if (text != null && !text.isEmpty() && getWidth() > 0) {
			viewWidth = getWidth();
			viewHeight = getHeight();
			textWidth = getTextWidth(paint, text);
			setTextHeight(paint.descent() - paint.ascent());
			if(underline){
				paint.setStrokeWidth(2*AppUtils.getResize()*AppUtils.density);
				canvas.drawLine(0, viewHeight-(viewHeight-getTextHeight())/4-paint.descent(),viewWidth, viewHeight-(viewHeight-getTextHeight())/4-paint.descent(), paint);
			}
			if(bottomLine){
				float lineWidth = 2*AppUtils.getResize()*AppUtils.density;
				paint.setStrokeWidth(lineWidth);
				// Inset by its own width so the whole line stays inside the bottom edge.
				canvas.drawLine(0, viewHeight-lineWidth, getWidth(), viewHeight-lineWidth, paint);
			}
			if ("left|center_vertical".equals(gravity)) {
				canvas.drawText(text, getPaddingLeft(), viewHeight -(viewHeight-getTextHeight())/2 - paint.descent(), paint);
			} else if("right|center_vertical".equals(gravity)) {
				canvas.drawText(text,  viewWidth-textWidth-getPaddingRight(),viewHeight -(viewHeight-getTextHeight())/2 - paint.descent(), paint);
			} else if("left|center_bottom".equals(gravity)) {
				// Without the descent subtraction the baseline sits at the box bottom, 35 in the
				// example above, so descenders hang below the centered box.
				canvas.drawText(text, getPaddingLeft(), viewHeight -(viewHeight-getTextHeight())/2, paint);
			}else if ("realRight".equals(gravity)) {
				canvas.drawText(text,  viewWidth-textWidth-getPaddingRight(),viewHeight -(viewHeight-getTextHeight())/2 - paint.descent(), paint);
			}else if ("realLeft".equals(gravity)) {
				canvas.drawText(text, getPaddingLeft(),  viewHeight -(viewHeight-getTextHeight())/2 - paint.descent(), paint);
			}else if ("left".equals(gravity)) {
				canvas.drawText(text, getPaddingLeft(),  viewHeight -(viewHeight-getTextHeight())/2 - paint.descent(), paint);
			}else if ("right".equals(gravity)) {
				canvas.drawText(text, viewWidth-textWidth-getPaddingRight(),viewHeight -(viewHeight-getTextHeight())/2 - paint.descent(), paint);
			} else if ("contain".equals(gravity)) {
				float oriSize = paint.getTextSize();
				// Brackets are drawn at the unfitted scaled size; the fitted size is restored
				// before the text itself is drawn.
				paint.setTextSize(scaledTextSize);
				float w = getTextWidth(paint, ")");
				float y = viewHeight -(viewHeight- getTextHeight())/2 - paint.descent();
				float x = getPaddingLeft();
				float leftX = x;
				float rightX = viewWidth - w - getPaddingRight();
				canvas.drawText("(", getPaddingLeft(),y, paint);
				x += w;
				// If the view is narrower than two brackets, the right one is placed right after
				// the left one and the text start moves one more bracket width.
				if (rightX < x) {
					leftX += w;
					x += w;
					rightX = leftX;
				}
				canvas.drawText(")", rightX, y, paint);
				paint.setTextSize(oriSize);
				// Text is right-aligned against the right bracket but may not start before the
				// left bracket ends: width 100, bracket 10, text 50 gives text at 40 to 90.
				leftX = rightX - textWidth;
				if (leftX < x) leftX = x;
				canvas.drawText(text, leftX, y, paint);
			} else {
				paint.setStrokeWidth(10);
				canvas.drawText(text, (viewWidth -textWidth)/2, viewHeight -(viewHeight-getTextHeight())/2 - paint.descent(), paint);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Runs after measuring with the final size, so the fitted size on the paint matches the
		// actual bounds.
		fitTextSize(right - left, bottom - top);
	}
	
	/**
	 * 讓自身大小符合旗下字串的大小, 或依當前大小決定文字大小
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		ViewGroup.LayoutParams lp = getLayoutParams();
		// With a non-positive text size the spec sizes are used unchanged.
		if (scaledTextSize > 0) {
			// Measuring uses the unfitted size; fitTextSize later shrinks it if the granted space
			// is smaller.
			paint.setTextSize(scaledTextSize);
			if (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
				if (width > 0) {
					// Wrap width is text plus padding, capped by a nonzero spec: text 80, padding
					// 20, spec 90 gives 90.
					width = Math.min(width, Math.round(getTextWidth(paint, text) + getPaddingLeft() + getPaddingRight()));
				} else {
					width = Math.round(getTextWidth(paint, text) + getPaddingLeft() + getPaddingRight());
				}
			} else if (lp.width > 0) {
				if (width > 0) {
					width = Math.min(width, lp.width);
				} else {
					width = lp.width;
				}
			}

			if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
				if (this.getParent() != null) {
					// The parent's measured height raises the bound first, but the min below still
					// caps it at line height plus padding.
					height = Math.max(height, ((View) this.getParent()).getMeasuredHeight());
				}
				if (height > 0) {
					height = Math.min(height, Math.round(paint.descent() - paint.ascent() + getPaddingTop() + getPaddingBottom()));
				} else {
					height = Math.round(paint.descent() - paint.ascent() + getPaddingTop() + getPaddingBottom());
				}
			} else if (lp.height > 0) {
				if (height > 0) {
					height = Math.min(height, lp.height);
				} else {
					height = lp.height;
				}
			}
		}
		setMeasuredDimension(width, height);
	}

	/**
	 * 設定文字底線模式
	 * @param isBottomlineText true為開啟, false為關閉
	 */
	public void setBottomlineText(boolean isBottomlineText) {
		// Only the drawn bottom line follows this flag; the paint's underline flag is left as it
		// is.
		if(bottomLine!=isBottomlineText)
		{
			this.bottomLine = isBottomlineText;
			invalidate();
		}
	}
	/**
	 * 設定文字粗體模式
	 * @param isFakeBoldText true為開啟, false為關閉
	 */
	public void setFakeBoldText(boolean isFakeBoldText) {
		if(isFakeBoldText){
			paint.setFakeBoldText(true);
		}else{
			paint.setFakeBoldText(false);
		}
		invalidate();
	}
	/**
	 * 設定文字內容
	 * @param text 文字內容
	 */
	public void setText(String text) {
		if(text == null) {
			text = "";
		}
		if(!this.text.equals(text)) {
			this.text = text;
			// The layout request goes through the executor from ThreadExecutors.onMainThread(),
			// while invalidate is called right away; the relayout reruns measuring and fitting for
			// the new text.
			ThreadExecutors.onMainThread().execute(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
			invalidate();
		}
	}

	/**
	 * 設定文字顏色
	 * @param color int型顏色
	 */
	public void setTextColor(int color) {
		paint.setColor(color);
		invalidate();
	}
	
	/**
	 * 設定文字大小
	 * @param textSize 文字大小
	 */
	public void setTextSize(float textSize) {
		// Multiplies by both resize factor and density, unlike the constructor's attribute path:
		// 12 with resize 1 and density 2 gives 24.
		float tmpTextSize = textSize * AppUtils.getResize() * AppUtils.density;
		if(scaledTextSize!=tmpTextSize){
			scaledTextSize = tmpTextSize;
			paint.setTextSize(scaledTextSize);
			requestLayout();
			invalidate();
		}
	}
	/**
	 * 設定是否顯示底線
	 */
	public void setUnderlineText(boolean isUnderlineText) {
		if(this.underline!=isUnderlineText)
		{
			this.underline = isUnderlineText;
			// The paint flag stays on while a bottom line is set, matching the constructor, where
			// either flag enables it.
			paint.setUnderlineText(isUnderlineText || bottomLine);
			invalidate();
		}
	}
	
	/**
	 * 設定元件寬度
	 */
	public void setWidth(int width,int height){
		// A zero width hides the view and leaves its layout params untouched.
		if(width ==0){
			setVisibility(View.GONE);
			return;
		}else{
			setVisibility(View.VISIBLE);
		}
		ViewGroup.LayoutParams lp =  this.getLayoutParams();
		if(width <= 0)width = lp.width;
		if(height <= 0) height = lp.height;
		// Negative values keep the current params' value; the replacement LinearLayout params
		// carry only width and height.
		ViewGroup.LayoutParams newLp = new LinearLayout.LayoutParams(width,height);
		setLayoutParams(newLp);
	}

	/**
	 * 設定文字內容
	 * @param num 文字內容 (int型)
	 */
	public void setText(int num) {
		setText(Integer.toString(num));
	}
	/**
	 * get Text
	 */
	public String getText() {
		return text;
	}
	
	/**
	 * get Text Height
	 */
	public float getTextHeight() {
		// Zero until the first onDraw with text.
		return textHeight;
	}
	
	/**
	 * get Text Size
	 */
	public float getTextSize() {
		// After layout this is the fitted size, which may be smaller than scaledTextSize.
		return paint.getTextSize();
	}
	
	public void setIsPost(boolean isPost) {
		this.isPost = isPost;
	}
	
	/**
	 * 設定顯示的文字相對元件內部的位置
	 */
	public void setLeft(String gravity) {
		// Neither alignment setter invalidates; the new keyword shows on the next draw, and unlike
		// setLocation, null is stored here.
		this.gravity = gravity;
	}
	
	public void setLocation(String gravity) {
		if (gravity == null) return;
		
		this.gravity = gravity;
	}
	
	public void setTextHeight(float textHeight) {
		this.textHeight = textHeight;
	}
}
