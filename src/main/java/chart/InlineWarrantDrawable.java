package chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Range bar of an inline warrant on the quote page: the band between the lower and the upper
 * strike, a marker at the underlying's nominal and the labels of the three prices. The rate (how
 * far the underlying sits inside the band, in %) is computed here from the three prices unless
 * setNeedCaculate(false) says the feed supplies it (setRate). Values not known are NaN and are
 * not drawn.
 */
public class InlineWarrantDrawable extends Drawable {
    /** Height of the chart view, in the layout's design units. */
    public static int chartHeight = 70;

    private final Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double lowerPrice = Double.NaN;
    private double upperPrice = Double.NaN;
    private double underlyNominal = Double.NaN;
    private double rate = Double.NaN;
    private int digit = 3;
    private boolean needCaculate = true;

    public InlineWarrantDrawable() {
        bandPaint.setColor(Color.argb(80, 30, 136, 229));
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(2f);
        markerPaint.setColor(Color.rgb(255, 152, 0));
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(24f);
    }

    public void clearData() {
        lowerPrice = Double.NaN;
        upperPrice = Double.NaN;
        underlyNominal = Double.NaN;
        rate = Double.NaN;
        invalidateSelf();
    }

    public boolean isNeedCaculate() {
        return needCaculate;
    }

    public void setNeedCaculate(boolean needCaculate) {
        this.needCaculate = needCaculate;
    }

    public void setDigit(int digit) {
        this.digit = digit;
    }

    public void setLowerLimtPrice(double price) {
        lowerPrice = price;
        computeRate();
    }

    public void setUpLimitPrice(double price) {
        upperPrice = price;
        computeRate();
    }

    public void setUnderlyNominal(double nominal) {
        underlyNominal = nominal;
        computeRate();
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    /** Position of the underlying inside the band: 0 % at the lower strike, 100 % at the upper. */
    private void computeRate() {
        if (!needCaculate) {
            return;
        }
        if (Double.isNaN(lowerPrice) || Double.isNaN(upperPrice) || Double.isNaN(underlyNominal) || upperPrice <= lowerPrice) {
            rate = Double.NaN;
            return;
        }
        rate = (underlyNominal - lowerPrice) / (upperPrice - lowerPrice) * 100;
    }

    private String format(double value) {
        return new BigDecimal(value).setScale(digit, RoundingMode.HALF_UP).toPlainString();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        if (b.width() <= 0 || b.height() <= 0 || Double.isNaN(lowerPrice) || Double.isNaN(upperPrice) || upperPrice <= lowerPrice) {
            return;
        }
        float pad = b.width() * 0.1f;
        float left = b.left + pad;
        float right = b.right - pad;
        float midY = b.top + b.height() / 2f;
        // The band takes the middle 60 % of the width; a price outside it is clamped to the ends.
        double span = upperPrice - lowerPrice;
        double low = lowerPrice - span / 3;
        double high = upperPrice + span / 3;
        float bandLeft = x(lowerPrice, low, high, left, right);
        float bandRight = x(upperPrice, low, high, left, right);
        canvas.drawLine(left, midY, right, midY, linePaint);
        canvas.drawRect(bandLeft, midY - b.height() / 6f, bandRight, midY + b.height() / 6f, bandPaint);
        canvas.drawText(format(lowerPrice), bandLeft, b.bottom - 4, textPaint);
        String upperText = format(upperPrice);
        canvas.drawText(upperText, bandRight - textPaint.measureText(upperText), b.bottom - 4, textPaint);
        if (!Double.isNaN(underlyNominal)) {
            float mx = x(underlyNominal, low, high, left, right);
            canvas.drawCircle(mx, midY, b.height() / 10f, markerPaint);
            String label = format(underlyNominal) + (Double.isNaN(rate) ? "" : " (" + new BigDecimal(rate).setScale(2, RoundingMode.HALF_UP).toPlainString() + "%)");
            canvas.drawText(label, Math.max(b.left, mx - textPaint.measureText(label) / 2), b.top + textPaint.getTextSize(), textPaint);
        }
    }

    private static float x(double price, double low, double high, float left, float right) {
        double p = Math.max(low, Math.min(high, price));
        return (float) (left + (p - low) / (high - low) * (right - left));
    }

    @Override
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
        linePaint.setAlpha(alpha);
        markerPaint.setAlpha(alpha);
        bandPaint.setAlpha(80 * alpha / 255);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
