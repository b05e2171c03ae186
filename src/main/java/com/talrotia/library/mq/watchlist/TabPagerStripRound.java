/*
 * Draws a horizontally scrolling row of tabs bound to a ViewPager. setTitles rebuilds one TabView
 * per title, each holding a text view and, when its flag is set, a hidden icon, and registers the
 * strip as the pager's page-change listener. Swipes reach onPageScrolled, which records the page
 * and offset and scrolls the strip toward the moving tab; selection styling changes only when
 * setCurrentItem or setCurrentTab runs updateTabStyles. A tab click calls setCurrentItem, which
 * restyles the tabs, notifies the OnTabSelectedListener and moves the pager, while onMeasure sizes
 * the tabs from the strip's exact width.
 */
package com.talrotia.library.mq.watchlist;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Keep;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;

public class TabPagerStripRound extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private int tabCount;

    /**
     * Selected tab, read by updateTabStyles for colours and by the click listener to tell a new
     * selection from a repeat tap; saved across state restore under mSelect.
     */
    private int currentPosition;
    /**
     * Fraction from 0 to 1 that the pager has moved from currentTab toward the next page.
     */
    private float currentPositionOffset;

    private Paint underlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GradientDrawable indicatorDrawable = new GradientDrawable();

    private int indicatorColor;
    private float indicatorHeight;
    private int indicatorGravity = Gravity.BOTTOM;
    private int underlineColor;
    private float underlineHeight;
    private int underlineGravity;
    private float indicatorCornerRadius;
    private int dividerColor;
    private float dividerWidth;
    private float dividerPadding;
    private float tabPadding;

    private float indicatorMarginLeft;
    private float indicatorMarginTop;
    private float indicatorMarginRight;
    private float indicatorMarginBottom;

    private int textUnselectColor;
    private int textSelectColor;
    private float textSize;
    private boolean textBold;

    private int unselectBg;
    private int selectBg;

    private OnTabSelectedListener tabSelectedListener;
    private int currentTab;
    private Rect tabRect = new Rect();
    private Rect indicatorRect = new Rect();
    private LinearLayout tabContainer;
    /**
     * One flag per tab: true adds the icon child and lets a tap on the already selected tab call
     * onTabReSelected.
     */
    private boolean[] tabReselectable;
    private Context context;
    /**
     * One fifteenth of the screen's long side, for example 1920 / 15 = 128 pixels; setmHeight
     * replaces it.
     */
    private int tabHeight = AppUtils.screenLongSide / 15;
    private int fixCount = 4;

    public TabPagerStripRound(Context context, AttributeSet attrs) {
        super(context, attrs);

        setFillViewport(true);
        // A HorizontalScrollView is a ViewGroup, which skips onDraw by default; without this the
        // dividers and underline are never drawn.
        setWillNotDraw(false);

        setClipChildren(false);
        setClipToPadding(false);
        addView(tabContainer = new LinearLayout(this.context = context));

        // Colours come from AppUtils.mainActivity's theme; a missing attribute falls back to -1,
        // which as a colour int is opaque white.
        TypedArray ta = AppUtils.mainActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_tab_txt, R.attr.com_talrotia_tab_txt_active, R.attr.com_talrotia_tab_bg, R.attr.com_talrotia_tab_bg_active});
        textUnselectColor = ta.getColor(0, -1);
        textSelectColor = ta.getColor(1, -1);
        unselectBg = ta.getColor(2, -1);
        selectBg = ta.getColor(3, -1);
        ta.recycle();
        setBackgroundColor(unselectBg);
    }

    /**
     * Interpolates between the current tab and the next by currentPositionOffset: a tab spanning 0
     * to 200 with the next at 200 to 400 and offset 0.25 gives left 50 and right 250. The last tab
     * keeps its own bounds.
     */
    private void updateIndicatorRect() {
        View view = tabContainer.getChildAt(currentTab);
        float mLeft = view.getLeft();
        float mRight = view.getRight();
        if (currentTab < (tabCount - 1)) {
            View nextTabView = tabContainer.getChildAt(currentTab + 1);
            float nextTabLeft = nextTabView.getLeft();
            float nextTabRight = nextTabView.getRight();
            mLeft = mLeft + currentPositionOffset * (nextTabLeft - mLeft);
            mRight = mRight + currentPositionOffset * (nextTabRight - mRight);
        }

        tabRect.left = (int) mLeft;
        tabRect.right = (int) mRight;
        indicatorRect.left = tabRect.left;
        indicatorRect.right = tabRect.right;
    }

    private void scrollToCurrentTab() {
        if (tabCount <= 0) {
            return;
        }

        // Target starts at the tab's left edge plus the dragged share of its width: offset 0.5 on
        // a 300-pixel tab adds 150.
        int offset = (int) (currentPositionOffset * tabContainer.getChildAt(currentTab).getWidth());
        int newScrollX = tabContainer.getChildAt(currentTab).getLeft() + offset;
        // Only the first tab at rest skips centring. Otherwise a tab at 600, width 300, in a 1080
        // strip gives 600 - 540 + 150 = 210, putting the tab's middle at 540.
        if (currentTab > 0 || offset > 0) {
            newScrollX -= getWidth() / 2 - getPaddingLeft();
            updateIndicatorRect();
            newScrollX += (indicatorRect.right - indicatorRect.left) / 2;
        }
        // Repeated targets are skipped, but 0 is always reapplied.
        if (newScrollX != lastScrollX || newScrollX == 0) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    private int lastScrollX;

    /**
     * Tapping a different tab selects it; tapping the current one reports a reselect only when a
     * listener is set and that tab's flag is true.
     */
    private View.OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = ((TabView)v).getTabIndex();
            if (currentPosition != index) {
                setCurrentItem(index);
            } else if (tabSelectedListener != null) {
                if (tabReselectable[index]) {
                    tabSelectedListener.onTabReSelected(index);
                }
            }
        }
    };

    /**
     * The selected title takes the white colour resource and selected drawable and its tab takes
     * selectBg; the others take textUnselectColor and unselectBg. A shown icon moves the tab's
     * padding to the left side at twice tabPadding.
     */
    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            TabView tab = (TabView) tabContainer.getChildAt(i);
            if (tab != null) {
                TransTextView tv_tab_title = (TransTextView) tab.getChildAt(0);
                tv_tab_title.setTextColor(i == currentPosition ? AuxiliaryUtil.getColor(R.color.white):textUnselectColor);
                tab.setBackgroundColor(i == currentPosition ? selectBg : unselectBg);
                AuxiliaryUtil.setBackgroundDrawable(tv_tab_title, AuxiliaryUtil.getDrawable((i == currentPosition)? R.drawable.com_talrotia_watchlist_dark_selected_bg : R.drawable.com_talrotia_watchlist_dark_unselected_bg));
                if (textBold) {
                    tv_tab_title.setFakeBoldText(textBold);
                }
                // isMore ends true only when the tab is flagged, has an icon child and is
                // selected.
                boolean isMore = tabReselectable[i];
                if (isMore) {
                    ImageView iv_more = (ImageView) tab.getChildAt(1);
                    if (iv_more != null) {
                        isMore = i == currentPosition;
                        iv_more.setVisibility(isMore ? View.VISIBLE : View.GONE);
                    } else {
                        isMore = false;
                    }
                }
                if(isMore) {
                    tab.setPadding((int)tabPadding * 2, 0, 0, 0);
                }else {
                    tab.setPadding((int) tabPadding, 0, (int) tabPadding, 0);
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabCount <= 0) {
            return;
        }

        int mHeight = getHeight();
        int paddingLeft = getPaddingLeft();
        if (dividerWidth > 0) {
            dividerPaint.setStrokeWidth(dividerWidth);
            dividerPaint.setColor(dividerColor);
            // One divider per gap, so tabCount - 1 lines, each inset top and bottom by
            // dividerPadding.
            for (int i = 0; i < tabCount - 1; i++) {
                View tab = tabContainer.getChildAt(i);
                canvas.drawLine(paddingLeft + tab.getRight(), dividerPadding, paddingLeft + tab.getRight(), mHeight - dividerPadding, dividerPaint);
            }
        }

        if (underlineHeight > 0) {
            underlinePaint.setColor(underlineColor);
            // Spans the whole tab container, at the bottom for Gravity.BOTTOM and at the top for
            // any other value.
            if (underlineGravity == Gravity.BOTTOM) {
                canvas.drawRect(paddingLeft, mHeight - underlineHeight, tabContainer.getWidth() + paddingLeft, mHeight, underlinePaint);
            } else {
                canvas.drawRect(paddingLeft, 0, tabContainer.getWidth() + paddingLeft, underlineHeight, underlinePaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            return;
        }

        int width = getMeasuredWidth();
        int count = tabContainer.getChildCount();
        // Params are edited in place after measuring, so sizes apply on a later pass. At width
        // 1080, four tabs get 270 each; six get (int)(1080 / 3.5) = 308. With no tabs the loop
        // never divides.
        for (int i = 0; i < count; i++) {
            TabView tab = (TabView) tabContainer.getChildAt(i);
            ViewGroup.LayoutParams layoutParams = tab.getLayoutParams();
            layoutParams.height = tabHeight;
            if (count <= fixCount) layoutParams.width = width / count;
            else layoutParams.width = (int) (width / 3.5);
        }
        getLayoutParams().height = count > 0 ? tabHeight : LayoutParams.WRAP_CONTENT;
    }

    /**
     * Follows position only; onPageSelected here is empty, so selection styling waits for
     * setCurrentItem.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentTab = position;
        currentPositionOffset = positionOffset;
        scrollToCurrentTab();
        invalidate();
    }


    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageSelected(int arg0) {
    }

    /**
     * The Bundle from onSaveInstanceState is unwrapped before super, which expects its own state.
     * Tabs are restyled only when a non-zero tab is restored and tabs exist.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            currentPosition = bundle.getInt("mSelect");
            state = bundle.getParcelable("instanceState");

            if (currentPosition != 0 && tabContainer.getChildCount() > 0) {
                updateTabStyles();
                scrollToCurrentTab();
            }
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putInt("mSelect", currentPosition);
        return bundle;
    }

    /**
     * Tabs keep their old colours until updateTabStyles next runs; invalidate only redraws.
     */
    public void setBackground(int color) {
        selectBg = color;
        unselectBg = color;
        invalidate();
    }

    /**
     * Restyles, tells the listener, then moves the pager. The pager's page listeners may call back
     * here with the same index; the nested pager call stops because that page is already current.
     */
    public void setCurrentItem(int screen) {
        currentPosition = screen;
        updateTabStyles();
        if (tabSelectedListener != null) {
            tabSelectedListener.onTabSelected(screen);
        }
        if (viewPager != null) {
            viewPager.setCurrentItem(screen);
        }
    }

    /**
     * Restyles only: no listener call and no pager movement.
     */
    public void setCurrentTab(int index) {
        currentTab = index;
        currentPosition = index;
        updateTabStyles();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    public void setDividerPadding(float dividerPadding) {
        this.dividerPadding = dp2px(dividerPadding);
        invalidate();
    }

    public void setDividerWidth(float dividerWidth) {
        this.dividerWidth = dp2px(dividerWidth);
        invalidate();
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setIndicatorCornerRadius(float indicatorCornerRadius) {
        this.indicatorCornerRadius = dp2px(indicatorCornerRadius);
        invalidate();
    }

    public void setIndicatorGravity(int indicatorGravity) {
        this.indicatorGravity = indicatorGravity;
        invalidate();
    }

    public void setIndicatorHeight(float indicatorHeight) {
        this.indicatorHeight = dp2px(indicatorHeight);
        invalidate();
    }

    public void setTabPadding(float tabPadding) {
        this.tabPadding = dp2px(tabPadding);
        updateTabStyles();
    }

    public void setTextBold(boolean textBold) {
        this.textBold = textBold;
        updateTabStyles();
    }

    public void setTextSelectColor(int textSelectColor) {
        this.textSelectColor = textSelectColor;
        updateTabStyles();
    }

    public void setTextUnselectColor(int textUnselectColor) {
        this.textUnselectColor = textUnselectColor;
        updateTabStyles();
    }

    public void setTextsize(float textSize) {
        this.textSize = sp2px(textSize);
        updateTabStyles();
    }

    @Keep
    public void setTitles(ViewPager viewPager, String[] titles, boolean... isMoreDatas) {

        tabContainer.removeAllViews();
        this.tabCount = (titles == null) ? 0 : titles.length;
        TabView[] tempMoreTabs = new TabView[tabCount];
        tabReselectable = new boolean[tabCount];
        int padding =  (int) (AppUtils.getResize()*2*AppUtils.density);
        for (int i = 0; i < tabCount; i++) {
            TabView tab = new TabView(AppUtils.context, null);
            tab.setGravity(Gravity.CENTER);
            tab.tabIndex = i;

            TransTextView tv_tab_title = new TransTextView(AppUtils.context, null);
            tv_tab_title.setTextColor(textUnselectColor);
            tv_tab_title.setText(titles[i]);
            tv_tab_title.setTextSize(16);
            tab.setOnClickListener(tabClickListener);
            tab.addView(tv_tab_title);
            // Stays until updateTabStyles applies selectBg or unselectBg.
            tab.setBackgroundColor(textSelectColor);
            // The title has params only because addView gave it default LinearLayout params, so
            // this must follow addView.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv_tab_title.getLayoutParams();
            params.weight = 1;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            int paddings =  (int) (AppUtils.getResize()*6*AppUtils.density);
            params.setMargins(paddings, paddings, paddings, paddings);
            tv_tab_title.setLayoutParams(params);
            //check more
            boolean isMoreImg =  (isMoreDatas != null && isMoreDatas.length > i) ? isMoreDatas[i] : false;
            tabReselectable[i] = isMoreImg;
            if (isMoreImg) {
                ImageView iv_more = new ImageView(AppUtils.context, null);
                iv_more.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iv_more.setColorFilter(textSelectColor);
                iv_more.setVisibility(View.GONE);
                tab.addView(iv_more);
                AppUtils.reSizeView(iv_more,18,18);
                LinearLayout.LayoutParams moreParams = (LinearLayout.LayoutParams) iv_more.getLayoutParams();
                moreParams.setMargins(padding, 0, padding,0);
            }
            tempMoreTabs[i] = tab;
            tabContainer.addView(tab);
        }
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        this.viewPager.addOnPageChangeListener(this);
        requestLayout();
    }

    public void setTabSelectedListener(OnTabSelectedListener tabSelectedListener) {
        this.tabSelectedListener = tabSelectedListener;
    }

    public void setUnderlineColor(int underlineColor) {
        this.underlineColor = underlineColor;
        invalidate();
    }

    public void setUnderlineGravity(int underlineGravity) {
        this.underlineGravity = underlineGravity;
        invalidate();
    }

    public void setUnderlineHeight(float underlineHeight) {
        this.underlineHeight = dp2px(underlineHeight);
        invalidate();
    }

    /**
     * Adding 0.5 before truncating rounds: 4 dp at density 2.625 gives 10.5 + 0.5 = 11.
     */
    protected int dp2px(float dp) {
        final float scale = this.context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public float getDividerPadding() {
        return dividerPadding;
    }

    public float getDividerWidth() {
        return dividerWidth;
    }

    public int getIndicatorColor() {
        return indicatorColor;
    }

    public float getIndicatorCornerRadius() {
        return indicatorCornerRadius;
    }

    public float getIndicatorHeight() {
        return indicatorHeight;
    }

    public float getIndicatorMarginBottom() {
        return indicatorMarginBottom;
    }

    public float getIndicatorMarginLeft() {
        return indicatorMarginLeft;
    }

    public float getIndicatorMarginRight() {
        return indicatorMarginRight;
    }

    public float getIndicatorMarginTop() {
        return indicatorMarginTop;
    }

    public int getTabCount() {
        return tabCount;
    }

    public float getTabPadding() {
        return tabPadding;
    }


    public int getTextSelectColor() {
        return textSelectColor;
    }

    public int getTextUnselectColor() {
        return textUnselectColor;
    }

    public float getTextsize() {
        return textSize;
    }

    public int getUnderlineColor() {
        return underlineColor;
    }

    public float getUnderlineHeight() {
        return underlineHeight;
    }

    /**
     * Same rounding as dp2px, but scaledDensity includes the user's font scale.
     */
    protected int sp2px(float sp) {
        final float scale = this.context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }

    /**
     * onTabSelected comes from setCurrentItem; onTabReSelected only from a tap on the selected,
     * flagged tab.
     */
    public static interface OnTabSelectedListener {
        public abstract void onTabSelected(int idx);
        public abstract void onTabReSelected(int idx);
    }

    public void setFixCount(int fixCount) {
        this.fixCount = fixCount;
    }

    /**
     * Scaled by AppUtils.getResize() and density: 40 with resize 1 and density 3 gives 120 pixels
     * at the next measure.
     */
    public void setmHeight(int mHeight) {
        this.tabHeight = (int) (mHeight *AppUtils.getResize()* AppUtils.density);
    }

    public void setmUnSelectBg(int unSelectBg) {
        this.unselectBg = unSelectBg;
    }

    public void setmSelectBg(int selectBg) {
        this.selectBg = selectBg;
    }

    /**
     * Its index, set in setTitles, tells the shared click listener which tab was tapped.
     */
    private class TabView extends LinearLayout {

        private int tabIndex;

        public TabView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        private int getTabIndex() {
            return tabIndex;
        }

    }
}
