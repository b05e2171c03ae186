/*
 * Horizontal market breadth bar. update stores the UpDownCount and redraws; onDraw turns its four
 * counts into adjoining rectangles whose widths are shares of the padded width, in the order up,
 * unchanged, down, not traded. The click listener opens MarketBreadthDialog only once update has
 * supplied counts. code is only stored for callers and is not used in drawing.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.talrotia.centaline.android.R;
import com.talrotia.library.external.utils.SettingLibHelper;

import app.market.data.UpDownCount;

/**
 * Market breadth bar of an industry or index: one row split in proportion to the number of
 * stocks up, unchanged, down and not traded. A tap opens MarketBreadthDialog with the counts.
 * Up/down colours follow the up/down colour setting, as in MarketBreadthDialog.
 */
public class QuoteADUIBar extends LinearLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private UpDownCount count;
    private String code;
    private int upColor, unchangedColor, downColor, noTradeColor;

    public QuoteADUIBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // By default LinearLayout does not call onDraw; this makes it draw the bar.
        setWillNotDraw(false);
        // Attribute indices: 0 up, 1 unchanged, 2 down, 3 not traded; the colour setting decides
        // which of 0 and 2 becomes upColor.
        TypedArray ta = context.obtainStyledAttributes(new int[]{R.attr.com_talrotia_up_txt, R.attr.com_talrotia_unchange_txt,
                R.attr.com_talrotia_down_txt, R.attr.com_talrotia_notrv_txt});
        // Read swapped for red-up (0), as MarketBreadthDialog does.
        if (SettingLibHelper.upDownColor == SettingLibHelper.RED_UP) {
            upColor = ta.getColor(2, 0xffffffff);
            downColor = ta.getColor(0, 0xffffffff);
        } else {
            upColor = ta.getColor(0, 0xffffffff);
            downColor = ta.getColor(2, 0xffffffff);
        }
        unchangedColor = ta.getColor(1, 0xffffffff);
        noTradeColor = ta.getColor(3, 0xffffffff);
        // Released once all four colours have been read.
        ta.recycle();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (count != null) {
                    MarketBreadthDialog dialog = new MarketBreadthDialog(getContext());
                    dialog.setData(count);
                    dialog.show();
                }
            }
        });
    }

    /** The industry or index the bar belongs to. */
    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void update(UpDownCount count) {
        this.count = count;
        invalidate();
    }

    /**
     * Missing or negative counts count as zero, so they add no width.
     */
    private static long value(Long l) {
        return l == null || l < 0 ? 0 : l;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count == null) {
            return;
        }
        long[] parts = {value(count.getUp()), value(count.getNo()), value(count.getDown()), value(count.getNoTrv())};
        int[] colors = {upColor, unchangedColor, downColor, noTradeColor};
        long total = parts[0] + parts[1] + parts[2] + parts[3];
        // With no counts at all nothing is drawn, and the division below never sees zero.
        if (total <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        for (int i = 0; i < parts.length; i++) {
            // Example: 200 px wide with 30 up, 10 unchanged, 50 down and 10 not traded (total 100)
            // gives 60, 20, 100 and 20 px, side by side from the left padding.
            float w = width * parts[i] / total;
            // Empty parts are skipped and leave no zero-width rectangle.
            if (w <= 0) continue;
            paint.setColor(colors[i]);
            rect.set(left, top, left + w, bottom);
            canvas.drawRect(rect, paint);
            left += w;
        }
    }
}
