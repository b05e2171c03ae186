/*
 * Gates three WebView scrolling hooks behind one boolean flag, which starts false.
 */
package com.talrotia.centaline.android;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that ignores scrolling until setScrollingEnabled(true) is called.
 */
public class ScrollDisabledWebView extends WebView {

    private boolean scrollingEnabled = false;

    public ScrollDisabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void computeScroll() {
        // While disabled, pending scroll animation steps are skipped rather than applied.
        if (scrollingEnabled) {
            super.computeScroll();
        }
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Short-circuits while disabled: it returns false without calling the superclass, so no
        // overscroll is applied.
        return scrollingEnabled && super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    public void scrollTo(int x, int y) {
        if (scrollingEnabled) {
            super.scrollTo(x, y);
        }
    }

    /**
     * Takes effect on the next scroll call, and does not restore a position that was skipped while
     * disabled.
     */
    public void setScrollingEnabled(boolean scrollingEnabled) {
        this.scrollingEnabled = scrollingEnabled;
    }
}
