/*
 * Dot indicator for a ViewPager. setViewPager registers this view as the pager's page-change
 * listener; onPageSelected records the page and redraws; onDraw paints one dot per adapter item,
 * centred in the view, using the active paint for the recorded page.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Row of dots under a ViewPager, one per page; the dot of the page on screen is filled.
 */
public class CircleIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private int current = 0;
    private final float radius;
    private final float gap;

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        gap = 8 * density;
        activePaint.setColor(Color.rgb(0xF5, 0xA6, 0x23));
        inactivePaint.setColor(Color.LTGRAY);
    }

    public void setViewPager(ViewPager viewPager) {
        // Unregisters from any previous pager so that only one pager drives current; the new pager
        // must be non-null.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        current = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(this);
        invalidate();
    }

    /**
     * Zero without a pager or an adapter, so onDraw draws nothing.
     */
    private int count() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = count();
        if (n == 0) {
            return;
        }
        // Example: density 2 gives radius 6 and gap 16; for 3 pages total is 36 + 32 = 68, so in a
        // 200-wide view the centres are 66 + 6 = 72, then 100 and 128, centred on 100.
        float total = n * 2 * radius + (n - 1) * gap;
        float x = (getWidth() - total) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < n; i++) {
            canvas.drawCircle(x, y, radius, i == current ? activePaint : inactivePaint);
            x += 2 * radius + gap;
        }
    }

    /**
     * The filled dot changes only when a page is selected, not during a drag.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        current = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
