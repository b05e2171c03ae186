/*
 * Draws one or more lines of text, with an optional arrow bitmap beside it, and shrinks the font
 * until the text fits the view. The constructor reads color, size, text, gravity and weight from
 * styled attributes. It splits the text on newlines, measures it, and posts a layout update that
 * replaces WRAP_CONTENT with the measured size. Each onDraw starts again from baseTextSize, builds
 * the arrow bitmap from a resource id or a Drawable, and shrinks the size for width and then for
 * height. It then places text and arrow by gravity and arrowAlign. The lines, lineCount, textWidth
 * and textHeight fields must be refreshed through splitLines and getTextWandH whenever text or
 * size changes.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;

import app.webdialog.AccountSummaryStyleable;

import com.talrotia.library.android.util.AppUtils;

public class TitleArrowTextView extends View {
    /**
     * Kept non-null by the constructor and setText; empty text makes onDraw return before drawing
     * anything.
     */
    private String text = "";

    private Paint paint;

    /**
     * 图片
     */
    int arrowResId = -1;
    Drawable arrowDrawable;
    /**
     * "left" places the arrow before the text; any other non-null value places it after.
     */
    String arrowAlign = "left";


    /**
     * textWidth is the widest line at the paint's current size, and textHeight is one line height
     * times lineCount.
     */
    float textWidth, textHeight, contentWidth, contentHeight, textAscent;

    /**
     * baseTextSize is the requested size; fittedTextSize is the result of the last shrink in
     * onDraw.
     */
    float fittedTextSize;
    float baseTextSize;

    /**
     * Filled by splitLines; lineCount always equals lines.length.
     */
    private String[] lines;
    private int lineCount;

    public TitleArrowTextView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        final TypedArray a = context.obtainStyledAttributes(attrs, AccountSummaryStyleable.TestView);
        setTextColor(a.getColor(11, Color.WHITE));
        fittedTextSize = a.getDimension(12, 22);
        //文字大小 不能 <= 0,不能为null
        baseTextSize = fittedTextSize * AppUtils.getResize();
        fittedTextSize = baseTextSize;
        setTextSize(baseTextSize);

        String text = a.getString(10);
        // The value "contain" is replaced by parentheses around spaces, which reserves width
        // without showing text.
        if (text != null && !text.equals("") && text.equals("contain")) {
            this.text = "(        )";
        } else {
            this.text = (text != null && !text.equals("")) ? text : "";
        }
        // Must run before getTextWandH, because measuring walks the lines array.
        splitLines(this.text);

        gravity = a.getString(0);
        if (gravity == null || gravity.equals("")) {
            gravity = "center";
        }

        //字体的加粗处理
        fontWeight = a.getString(13);
        if (fontWeight != null && fontWeight.equals("bold")) {
            paint.setFakeBoldText(true);
        }
        getTextWandH();
        // The 2 extra pixels match the 2 subtracted from getWidth() for contentWidth in onDraw;
        // empty text gives 0, which leaves width as WRAP_CONTENT.
        final int paddedWidth = this.text.isEmpty() || this.text == null ? 0 : (int) Math.ceil(textWidth) + 2;
        final int paddedHeight = (int) Math.ceil(textHeight) + getPaddingBottom() + getPaddingTop();
        // Deferred with post because layout params are only assigned once the view is added to its
        // parent; only the captured ints are used, so the TypedArray can be recycled first.
        post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = getLayoutParams();
                if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT || params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    if (params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        if (paddedWidth > 0)
                            params.width = paddedWidth;
                    }
                    if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        params.height = paddedHeight;
                    }
                    setLayoutParams(params);
                }
            }
        });
        a.recycle();
    }

    /**
     * Renders the drawable into a fixed 15dp square scaled by the resize factor, using ARGB_8888
     * unless the drawable reports itself opaque.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        int w = (int) (15 * AppUtils.density * AppUtils.getResize());
        int h = (int) (15 * AppUtils.density * AppUtils.getResize());
        Bitmap bitmap = Bitmap.createBitmap(w, h,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * A null argument keeps the previous lines. An empty string yields one empty line, and
     * trailing newlines add no lines.
     */
    private void splitLines(String text) {
        if (text == null)
            return;
        lines = text.split("\n");
        lineCount = lines.length;
    }

    Bitmap arrowBitmap;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //调整文字大小
        if (text == null || text.isEmpty())
            return;
        int w = getWidth();
        if (w <= 0) return;
        // Resetting to the base size on each pass stops earlier shrinks from piling up across
        // redraws.
        paint.setTextSize(baseTextSize);
        fittedTextSize = baseTextSize;
        getTextWandH();
        textAscent = paint.ascent();
        contentWidth = getWidth() - 2;
        contentHeight = getHeight() - getPaddingBottom() - getPaddingTop();

        float arrowFinalX = 0;
        float arrowWidth, arrowFinalY, arrowHeight;
        int marginLeft = 10;
        if (arrowResId != -1) {
            // The resource is decoded and scaled to a 20dp square on every draw.
            arrowBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), arrowResId), (int) (20 * AppUtils.density * AppUtils.getResize()), (int) (20 * AppUtils.density * AppUtils.getResize()), true);
            arrowWidth = arrowBitmap.getWidth();
            arrowHeight = arrowBitmap.getHeight();
            arrowFinalY = (contentHeight - arrowHeight) / 2;
        } else if (arrowDrawable != null) {
            arrowBitmap = drawableToBitmap(arrowDrawable);
            arrowWidth = arrowBitmap.getWidth();
            arrowHeight = arrowBitmap.getHeight();
            arrowFinalY = (contentHeight - arrowHeight) / 2;
        } else {
            // With no arrow there is no width and no gap, so text gets the full content width.
            marginLeft = 0;
            arrowWidth = 0;
            arrowFinalY = 0;
        }

        float leftMax = arrowWidth;
        float result;
        // The overflow test counts the 10px gap, but the fit target leaves it out. When fitting
        // happens, the gap drops from 10 to 5.
        if (textWidth > (contentWidth - leftMax - marginLeft)) {
            synchronized (this) {
                if (marginLeft > 0)
                    marginLeft -= 5;
                result = fitTextWidth(text, baseTextSize, (contentWidth - leftMax), paint);
                fittedTextSize = result;
                paint.setTextSize(fittedTextSize);
            }
        }
        // Starts from fittedTextSize, so the height pass can only shrink the size further after
        // the width pass.
        if (textHeight > contentHeight) {
            synchronized (this) {
                result = fitTextHeight(text, fittedTextSize, contentHeight, paint);
                fittedTextSize = result;
                paint.setTextSize(fittedTextSize);
            }
        }
        getTextWandH();

        float finalX = 0;
        // Baseline of the first line, centering the whole block. Example: contentHeight 100, two
        // 20px lines, descent 4 gives 100 - 30 - 4 - 20 = 46; the second line then sits at 66.
        float finalY = (contentHeight - (contentHeight - textHeight) / 2) - paint.descent() - getPaintHeight() * (lineCount - 1);


        // Gravity strings are matched exactly; anything else falls to the centered branch. In this
        // branch with a trailing arrow, the text stays at x = 0.
        if ("left|center_vertical".equals(gravity)) {
            if (arrowAlign != null && arrowAlign.equals("left")) {
                finalX = 0 + leftMax + marginLeft;
                arrowFinalX = 0;
            } else {
                arrowFinalX = 0 + textWidth + marginLeft;
            }
        } else if ("right|center_vertical".equals(gravity)) {
            if (arrowAlign != null && arrowAlign.equals("left")) {
                finalX = contentWidth - textWidth;
                if ((contentWidth - textWidth - leftMax - marginLeft) >= 0) {
                    arrowFinalX = contentWidth - textWidth - leftMax - marginLeft;
                } else {
                    arrowFinalX = 0;
                }
            } else {
                arrowFinalX = contentWidth - arrowWidth;
                finalX = arrowFinalX - textWidth - marginLeft;
            }
        } else if ("left".equals(gravity)) {
            if (arrowAlign != null && arrowAlign.equals("left")) {
                finalX = 0 + leftMax + marginLeft + 2;
                arrowFinalX = 2;
            } else {
                arrowFinalX = 2 + textWidth + marginLeft;
                finalX = 2;
            }
        } else if ("right".equals(gravity)) {
            if (arrowAlign != null && arrowAlign.equals("left")) {
                finalX = contentWidth - textWidth - 2;
                arrowFinalX = finalX - leftMax - marginLeft;
            } else {
                arrowFinalX = contentWidth - leftMax - 2;
                finalX = arrowFinalX - textWidth - marginLeft;
            }
        } else {
            if (arrowAlign != null && arrowAlign.equals("left")) {
                arrowFinalX = (contentWidth - textWidth - leftMax - marginLeft) / 2; //居左的位置
                finalX = arrowFinalX + leftMax + marginLeft;
            } else {
                finalX = (contentWidth - textWidth - leftMax - marginLeft) / 2; //居中的位置
                arrowFinalX = finalX + textWidth + marginLeft;
            }
        }

        for (int i = 0; i < lines.length; i++) {
            float drawX = finalX;
            // For any gravity containing "right", each line is right-aligned inside the widest
            // line's width.
            if (gravity.contains("right")){
                float dx = paint.measureText(lines[i]);
                drawX = textWidth - dx + drawX;
            }
            float drawY = finalY + getPaintHeight() * i;
            canvas.drawText(lines[i], drawX, drawY, paint);
        }

        if (arrowResId != -1 || arrowDrawable != null)
            canvas.drawBitmap(arrowBitmap, arrowFinalX, arrowFinalY, paint);

    }

    /**
     * Width is taken straight from the spec; a positive height is capped at the text block plus
     * vertical padding.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (heightSize > 0) {
            heightSize = Math.min(heightSize, Math.round(getPaintHeight() * lineCount + getPaddingTop() + getPaddingBottom()));
        }
        setMeasuredDimension(widthSize, heightSize);
    }


    /**
     * Lowers the size in 0.2 steps until lineCount line heights fit contentHeight. It returns 1
     * once a step reaches 1 or below, so the result is never under 1.
     */
    private float fitTextHeight(String text, float maxSize, float contentHeight, Paint paint) {
        // 设置起始字体大小
        float currentTextSize = maxSize;
        paint.setTextSize(currentTextSize);
        // 在范围内逐渐减小字体大小，直到内容高度小于或等于显示区域高度
        while (currentTextSize > 0.7 && (getPaintHeight() * lineCount) > contentHeight) {
            currentTextSize -= 0.2;
            if (currentTextSize <= 1) {
                return 1;
            }
            paint.setTextSize(currentTextSize);
        }
        return currentTextSize;
    }


    /**
     * Finds the widest line once at the start size, then shrinks in 0.2 steps while measuring only
     * that line. The floor of 1 is the same as in fitTextHeight.
     */
    private float fitTextWidth(String text, float maxSize, float contentWidth, Paint paint) {
        // 设置起始字体大小
        float currentTextSize = maxSize;
        paint.setTextSize(currentTextSize);
        String widestLine = "";
        float maxWidth = 0;
        for (String s : lines) {
            float wi = paint.measureText(s);
            if (maxWidth < wi) {
                widestLine = s;
                maxWidth = wi;
            }
        }
        // 在范围内逐渐减小字体大小，直到内容宽度小于或等于显示区域宽度
        while (currentTextSize > 0.7 && paint.measureText(widestLine) > contentWidth) {
            currentTextSize -= 0.2;
            if (currentTextSize <= 1) {
                return 1;
            }
            paint.setTextSize(currentTextSize);
        }
        return currentTextSize;
    }

    private void getTextWandH() {
        float maxWidth = 0;
        for (String s : lines) {
            float w = paint.measureText(s);
            maxWidth = Math.max(w, maxWidth);
        }
        textWidth = maxWidth;
        textHeight = getPaintHeight() * lineCount;
    }

    /**
     * Must run before attributes are read, since setTextColor and setTextSize write to this paint.
     */
    private void initPaint() {
        gravity = "center";
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
    }

    private String gravity = "center";

    public void setLeft(String leftLocatioon) {
        this.gravity = leftLocatioon;
    }

    /**
     * Also resets alignment to "left". An earlier Drawable is not cleared, but the resource takes
     * precedence when drawing.
     */
    public void setArrow(int resId) {
        this.arrowResId = resId;
        arrowAlign = "left";
        invalidate();
    }

    @Keep
    public void setArrow(Drawable arrow, String align) {
        this.arrowDrawable = arrow;
        this.arrowAlign = align;
        invalidate();
    }

    @Keep
    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * A non-positive size is still applied to the paint but leaves baseTextSize unchanged, so the
     * next onDraw restores the old base.
     */
    public void setTextSize(float Size) {
        if (Size > 0)
            this.baseTextSize = Size;
        paint.setTextSize(Size);
    }

    public void setFakeBoldText(boolean fontWeight) {
        if (fontWeight) {
            paint.setFakeBoldText(true);
        } else {
            paint.setFakeBoldText(false);
        }
    }

    /**
     * Null or unchanged text is ignored. It needs layout params to exist. Once WRAP_CONTENT is
     * replaced with numbers, later calls keep the earlier size.
     */
    public void setText(String text) {
        if (text != null && !this.text.equals(text)) {
            this.text = text;
            splitLines(text);
            getTextWandH();
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT || params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                if (params.width == ViewGroup.LayoutParams.WRAP_CONTENT)
                    params.width = (int) Math.ceil(textWidth) + 2;
                if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    paint.measureText("9我g");
                    params.height = (int) Math.ceil(textHeight) + getPaddingBottom() + getPaddingTop();
                }
                setLayoutParams(params);
            }
            invalidate();
        }
    }

    /**
     * Always updates and redraws, but never touches layout params.
     */
    public void setText(int text) {
        this.text = Integer.toString(text);
        splitLines(this.text);
        getTextWandH();
        invalidate();
    }

    /**
     * 获取绘制的字体进度高度
     */
    private float getPaintHeight() {
        // Ascent is negative, so this is the full line height.
        return (paint.descent() - paint.ascent());
    }

    public String getText() {
        return text;
    }

    public float getTextSize() {
        return paint.getTextSize();
    }

    /**
     * 检查字体加粗
     */
    private String fontWeight;

    @Override
    public void invalidate() {
        super.invalidate();
    }

    /**
     * Same as setLeft, except that a null argument leaves the current gravity.
     */
    public void setLocation(String leftLocatioon) {
        if (leftLocatioon == null)
            return;
        this.gravity = leftLocatioon;
    }

}
