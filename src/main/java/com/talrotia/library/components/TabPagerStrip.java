/*
 * Builds a horizontally scrolling row of tabs tied to a ViewPager. setTitles creates one tab item
 * per title, each with text, an optional icon and an optional notification dot, and registers the
 * strip as the pager's page-change listener. As the pager scrolls, onPageScrolled records the page
 * index and fractional offset, scrolls the strip to keep the indicator centred, and triggers
 * onDraw, which paints dividers, an underline and an indicator blended between the current and
 * next tab. Tab clicks go through setCurrentItem, which restyles every tab, notifies the selection
 * listener, moves the pager and hides that tab's dot. setTitles must run before tab-dependent
 * calls, because it allocates the per-tab arrays.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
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

import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.notification_dot.NotificationDot;

import java.util.ArrayList;
import java.util.List;

/**
 * currentPosition and positionOffset follow the pager's scroll, while currentTab is the selected
 * tab used for styling, so the two can differ in the middle of a swipe.
 */
public class TabPagerStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /**
     * Tab text view that can carry a NotificationDot: it draws the dot over its own text and
     * forwards invalidations to it. The dot is null until setNotificationDot is called, and until
     * then both overrides add nothing.
     */
    private static class NotifiableTabTextView extends TransTextView implements TabItemLayout.NotificationDotHolder {
        private NotificationDot notificationDot;

        public NotifiableTabTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public NotificationDot getNotificationDot() {
            return notificationDot;
        }

        @Override
        public void invalidate() {
            super.invalidate();
            if (notificationDot != null) {
                notificationDot.onInvalidate();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The dot is drawn after the text so it sits on top, and it is sized against the
            // view's current width and height.
            super.onDraw(canvas);
            if (notificationDot != null) {
                notificationDot.onDraw(canvas, getWidth(), getHeight());
            }
        }

        public void setNotificationDot(NotificationDot notificationDot) {
            this.notificationDot = notificationDot;
        }
    }

    /**
     * Container for one tab. Child 0 is always the text view, and child 1, present only when the
     * tab has an icon, is the ImageView; other methods fetch them by these indexes. It also keeps
     * its own index and the holders whose dots hideNotificationDot clears.
     */
    private static class TabItemLayout extends LinearLayout {
        private List<TabItemLayout.NotificationDotHolder> notificationDots;
        private int tabPosition;

        public TabItemLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        void addNotificationDot(TabItemLayout.NotificationDotHolder notificationDotHolder) {
            // The list is created for the first holder, so tabs without dots keep it null and
            // hideNotificationDot returns at once.
            if (notificationDots == null) {
                notificationDots = new ArrayList<>();
            }
            notificationDots.add(notificationDotHolder);
        }

        public void hideNotificationDot() {
            if (notificationDots == null) {
                return;
            }

            for (TabItemLayout.NotificationDotHolder holder : notificationDots) {
                NotificationDot notificationDot = holder.getNotificationDot();

                // A holder with no dot ends the whole loop here, so holders after it are not
                // hidden.
                if (notificationDot == null) {
                    return;
                }

                notificationDot.hide();
            }
        }

        private int getTabPosition() {
            return tabPosition;
        }

        private interface NotificationDotHolder {
            NotificationDot getNotificationDot();
        }
    }

    /**
     * Called after hideNotificationIconForItem has run for an existing tab, even when that tab had
     * no dot to hide.
     */
    public interface OnIconHiddenListener {
        void onIconHidden();
    }

    /**
     * onTabSelected fires from setCurrentItem with the requested index. onTabReSelected fires only
     * when the already-selected tab is clicked again and that tab was created with an icon.
     */
    public interface OnTabSelectedListener {
        void onTabReSelected(int position);

        void onTabSelected(int position);
    }

    /** last scroll position applied */
    private int lastScrollX;
    /** holds all tab items */
    private LinearLayout tabLayout;
    private ViewPager viewPager;
    /** How many tabs current have */
    private int tabCount;
    /** the positionOffset for current tab */
    private float positionOffset;
    private boolean tabEnabled = true;
    private float tabPadding;
    private boolean textBold;
    private float textSize;
    private int textSelectColor;
    private int textUnselectColor;
    private int disabledTextColor;
    private int unselectedBackground;
    private int selectedBackground;
    /**
     * Per-tab arrays sized to tabCount by setTitles; both stay null until setTitles runs.
     */
    private TabItemLayout[] tabItems;
    private boolean[] tabIconVisible;
    private int indicatorColor;
    /**
     * Page index reported by the pager while scrolling; the indicator and the auto-scroll start
     * from this tab.
     */
    private int currentPosition;
    /**
     * Pixel sizes; the public setters convert them from dp before storing.
     */
    private float indicatorHeight;
    /**
     * indicatorRect supplies the indicator's horizontal span to onDraw, and indicatorBounds gets
     * the same span for centring the scroll.
     */
    private Rect indicatorRect = new Rect();
    private int indicatorGravity = Gravity.BOTTOM;
    private float indicatorCornerRadius;
    private float indicatorMarginLeft;
    private float indicatorMarginTop;
    private float indicatorMarginRight;
    private float indicatorMarginBottom;
    private GradientDrawable indicatorDrawable = new GradientDrawable();
    private Paint underlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float dividerWidth;
    private float dividerPadding;
    private int dividerColor;
    private int underlineGravity;
    private float underlineHeight;
    private int underlineColor;
    /**
     * Selected tab used for colours, backgrounds and icon visibility; it is saved and restored
     * with the instance state.
     */
    private int currentTab;
    private Context context;
    private OnTabSelectedListener tabSelectedListener;
    private OnIconHiddenListener iconHiddenListener;
    /**
     * The default tab height is one fifteenth of the screen's long side, e.g. 1920 px gives 128
     * px, and onMeasure applies it to every tab.
     */
    private int tabHeight = AppUtils.screenLongSide / 15;
    private Rect indicatorBounds = new Rect();
    private int fixCount = 4; // up to this many tabs share the width equally.
    /**
     * While tabs are disabled, only tab 0 responds. A click on another tab selects it, and a click
     * on the selected tab only reports a reselect. tabIconVisible can be read by index because
     * clickable tab items exist only after setTitles has filled that array.
     */
    private OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = ((TabItemLayout) v).getTabPosition();

            if (!tabEnabled && position > 0) {
                return;
            }

            if (currentTab != position) {
                setCurrentItem(position);
            } else if (tabSelectedListener != null && tabIconVisible[position]) {
                tabSelectedListener.onTabReSelected(position);
            }
        }

    };

    public TabPagerStrip(Context context, AttributeSet attrs) {
        super(context, attrs);

        // fillViewport stretches the tab row to the strip's width when the tabs together are
        // narrower.
        setFillViewport(true);
        // A scroll view is a ViewGroup, which skips onDraw by default; this flag lets the
        // dividers, underline and indicator draw.
        setWillNotDraw(false);

        // Children and padding are not clipped, so children may draw outside their own bounds.
        setClipChildren(false);
        setClipToPadding(false);

        // Stored before the setters below, because dp2px and sp2px read the density through this
        // field.
        this.context = context;

        tabLayout = new LinearLayout(context);
        addView(tabLayout);

        // Theme colours come from AppUtils.mainActivity, not the passed context. Result indexes
        // follow the array order (0 unselected text, 1 selected text, 2 unselected background, 3
        // selected background), and each defaults to white.
        TypedArray a = AppUtils.mainActivity.obtainStyledAttributes(new int[] {
                R.attr.com_talrotia_tab_txt,
                R.attr.com_talrotia_tab_txt_active,
                R.attr.com_talrotia_tab_bg, R.attr.com_talrotia_tab_bg_active });

        textUnselectColor = a.getColor(0, Color.WHITE);
        textSelectColor = a.getColor(1, Color.WHITE);
        disabledTextColor = Color.rgb(38, 50, 56);
        unselectedBackground = a.getColor(2, Color.WHITE);
        selectedBackground = a.getColor(3, Color.WHITE);

        a.recycle();

        setBackgroundColor(unselectedBackground);

        // The indicator starts in the selected text colour and 2 dp tall.
        setIndicatorColor(textSelectColor);
        setIndicatorHeight(2);

        // Bottom padding equal to the indicator height keeps that band free under the tabs, e.g. 2
        // dp at density 3 becomes 6 px.
        tabLayout.setPadding(0, 0, 0, (int) indicatorHeight);
    }

    /**
     * Takes the indicator's left and right edges from the tab at currentPosition and moves them
     * toward the next tab by positionOffset. Only the horizontal fields of both rects are set. The
     * tab row must hold a child at currentPosition.
     */
    private void updateIndicatorRect() {
        final View currentTabView = tabLayout.getChildAt(currentPosition);

        float lineLeft = currentTabView.getLeft();
        float lineRight = currentTabView.getRight();

        // interpolate toward the next tab by the scroll offset
        if (currentPosition < tabCount - 1) {
            View nextTab = tabLayout.getChildAt(currentPosition + 1);
            final float nextTabLeft = nextTab.getLeft();
            final float nextTabRight = nextTab.getRight();

            // Linear blend: a current tab at 0..200, a next tab at 200..500 and an offset of 0.25
            // give left 50 and right 275. On the last tab there is no blend.
            lineLeft = lineLeft + positionOffset * (nextTabLeft - lineLeft);
            lineRight = lineRight + positionOffset * (nextTabRight - lineRight);
        }

        indicatorRect.left = (int) (lineLeft);
        indicatorRect.right = (int) (lineRight);
        indicatorBounds.left = (int) (lineLeft);
        indicatorBounds.right = (int) (lineRight);
    }

    /**
     * Scrolls so that the indicator's centre sits at the strip's centre, or to the tab's left edge
     * while on the first tab with no offset.
     */
    private void scrollToCurrentTab() {
        if (tabCount <= 0) {
            return;
        }

        int offset = (int) (positionOffset * tabLayout.getChildAt(currentPosition).getWidth());
        int newScrollX = tabLayout.getChildAt(currentPosition).getLeft() + offset;

        // Example: tab 2 at left 400 and width 200 with offset 0.5 gives 500. A 1000 px strip with
        // no padding subtracts 500, giving 0. An indicator 200 wide adds 100, so the scroll is
        // 100, and the indicator's centre at 600 lands at the view's centre.
        if (currentPosition > 0 || offset > 0) {
            // get center position rather than left position
            newScrollX -= getWidth() / 2 - getPaddingLeft();

            updateIndicatorRect();
            newScrollX += (indicatorBounds.right - indicatorBounds.left) / 2;
        }

        // The scroll is repeated only when the target changes, except that 0 is always reapplied
        // so the strip can return to its start.
        if (newScrollX != lastScrollX || newScrollX == 0) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    /**
     * Reapplies colour, background, bold, text size, icon visibility and padding to every tab from
     * the current fields; each styling setter and each selection calls it.
     */
    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            TabItemLayout tabItem = (TabItemLayout) tabLayout.getChildAt(i);
            if (tabItem == null) {
                continue;
            }

            TransTextView tv = (TransTextView) tabItem.getChildAt(0);

            // The selected tab takes the selected colour. Other tabs take the disabled colour only
            // while tabs are disabled and TradeLoginManager.bindCheckPending is set, and the
            // unselected colour otherwise.
            tv.setTextColor(i == currentTab ? textSelectColor : TradeLoginManager.bindCheckPending && !tabEnabled ? disabledTextColor : textUnselectColor);
            tabItem.setBackgroundColor(i == currentTab ? selectedBackground : unselectedBackground);
            tv.setFakeBoldText(textBold);
            if (textSize > 0) {
                // TransTextView scales its size by density itself, so the stored pixels go back to sp.
                tv.setTextSize(textSize / AppUtils.density);
            }

            boolean isCurrentTabIconVisible = false;

            // Icons on tabs that are not selected are hidden; the selected tab's icon keeps
            // whatever visibility setItemIcon gave it.
            if (tabIconVisible[i]) {
                ImageView iv = (ImageView) tabItem.getChildAt(1);
                if (iv != null) {
                    isCurrentTabIconVisible = i == currentTab;
                    if (!isCurrentTabIconVisible) {
                        iv.setVisibility(GONE);
                    }
                }
            }

            // The int cast applies before doubling: tabPadding 10 gives left 20 and right 0 for a
            // selected tab with an icon, while other tabs get 10 on both sides.
            if (isCurrentTabIconVisible) {
                tabItem.setPadding((int) tabPadding * 2, 0, 0, 0);
            } else {
                tabItem.setPadding((int) tabPadding, 0, (int) tabPadding, 0);
            }
        }
    }

    /**
     * <pre>
     *      Side Effects:
     *      1. Invisible the notificationDot.
     *      2.Invoke the icon-hidden listener if it is not null.
     * </pre>
     */

    public void hideNotificationIconForItem(int position) {
        // Positions at or past the tab count, and any call before setTitles, do nothing.
        if (tabItems == null || position >= tabItems.length) {
            return;
        }

        TabItemLayout tabItem = tabItems[position];
        if (tabItem == null) {
            return;
        }

        tabItem.hideNotificationDot();

        if (iconHiddenListener != null) {
            iconHiddenListener.onIconHidden();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isInEditMode() || tabCount <= 0) {
            return;
        }

        // Drawing uses the scrolled content coordinates, so the dividers and the indicator move
        // with the tabs.
        int height = getHeight();
        int paddingLeft = getPaddingLeft();

        // draw divider lines
        if (dividerWidth > 0) {
            dividerPaint.setStrokeWidth(dividerWidth);
            dividerPaint.setColor(dividerColor);
            // One divider at the right edge of each tab except the last, inset by dividerPadding
            // at top and bottom.
            for (int i = 0; i < tabCount - 1; i++) {
                View tab = tabLayout.getChildAt(i);
                canvas.drawLine(paddingLeft + tab.getRight(), dividerPadding, paddingLeft
                        + tab.getRight(), height - dividerPadding, dividerPaint);
            }
        }

        // draw underline
        if (underlineHeight > 0) {
            underlinePaint.setColor(underlineColor);
            if (underlineGravity == Gravity.BOTTOM) {
                canvas.drawRect(paddingLeft, height - underlineHeight, paddingLeft
                        + tabLayout.getWidth(), height, underlinePaint);
            } else {
                canvas.drawRect(paddingLeft, 0, paddingLeft + tabLayout.getWidth(),
                        underlineHeight, underlinePaint);
            }
        }

        // Recomputed on every draw so the indicator follows the positionOffset set by
        // onPageScrolled.
        updateIndicatorRect();

        if (indicatorHeight > 0) {
            indicatorDrawable.setColor(indicatorColor);
            // Bottom gravity: with height 128, an indicator 6 tall and no margins, it spans 122 to
            // 128. Any other gravity anchors it below the top margin instead.
            if (indicatorGravity == Gravity.BOTTOM) {
                indicatorDrawable.setBounds(paddingLeft + (int) indicatorMarginLeft
                        + indicatorRect.left, height - (int) indicatorHeight
                        - (int) indicatorMarginBottom,
                        paddingLeft + indicatorRect.right - (int) indicatorMarginRight,
                        height - (int) indicatorMarginBottom);
            } else {
                indicatorDrawable.setBounds(
                        paddingLeft + (int) indicatorMarginLeft + indicatorRect.left,
                        (int) indicatorMarginTop,
                        paddingLeft + indicatorRect.right - (int) indicatorMarginRight,
                        (int) indicatorMarginTop + (int) indicatorHeight);
            }
            indicatorDrawable.setCornerRadius(indicatorCornerRadius);
            indicatorDrawable.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        // Tab sizes are only set when the width is exact, since they are derived from it.
        if (widthMode != MeasureSpec.EXACTLY) {
            return;
        }

        int measuredWidth = getMeasuredWidth();
        int count = tabLayout.getChildCount();

        for (int i = 0; i < count; i++) {
            ViewGroup.LayoutParams params = ((TabItemLayout) tabLayout.getChildAt(i)).getLayoutParams();

            params.height = tabHeight;
            // Up to fixCount tabs split the width equally, e.g. 1080 px and 3 tabs give 360 each.
            // More tabs get width/3.5, e.g. 308 px, so three and a half fit in view and the rest
            // scroll. These params are set after super.onMeasure, so the next measure pass uses
            // them.
            if (count <= fixCount)
                params.width = measuredWidth / count;
            else
                params.width = (int) ((double) measuredWidth / 3.5);
        }
        // With no tabs the strip falls back to wrap_content height.
        getLayoutParams().height = count > 0 ? tabHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the left page and positionOffset its fraction toward the next page; both
        // drive the auto-scroll and the indicator drawn after the following invalidate.
        currentPosition = position;
        this.positionOffset = positionOffset;

        scrollToCurrentTab();

        invalidate();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle from onSaveInstanceState is unpacked; the wrapped superclass state is
        // passed on either way.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            currentTab = bundle.getInt("mSelect");
            state = bundle.getParcelable("instanceState");

            // Tab 0 needs no restyle here, and restyling needs the tabs to exist already.
            if (currentTab != 0 && tabLayout.getChildCount() > 0) {
                updateTabStyles();
                scrollToCurrentTab();
            }
        }

        super.onRestoreInstanceState(state);
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();

        // The superclass state is wrapped together with the selected tab under the keys that
        // onRestoreInstanceState reads back.
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putInt("mSelect", currentTab);

        return bundle;
    }

    /**
     * Sets both stored background colours, but the tab backgrounds change only at the next
     * updateTabStyles. This int overload sits beside View's drawable setBackground.
     */
    public void setBackground(int color) {
        selectedBackground = color;
        unselectedBackground = color;

        invalidate();
    }

    public void setCurrentItem(int item) {
        // While tabs are disabled, the styled selection snaps to tab 0, yet the listener, the
        // pager and the dot hiding still receive the requested index.
        currentTab = item;
        if (!tabEnabled) {
            currentTab = 0;
        }
        updateTabStyles();
        if (tabSelectedListener != null) {
            tabSelectedListener.onTabSelected(item);
        }
        if (viewPager != null) {
            viewPager.setCurrentItem(item);
        }

        hideNotificationIconForItem(item);
    }

    /**
     * @see #setCurrentItem(int)
     */
    public void setCurrentTab(int position) {
        // Moves the selection and the indicator position directly, with no listener call, no pager
        // move and no dot hiding.
        currentPosition = position;
        currentTab = position;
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

    /**
     * Set the color of indicator
     */
    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    /**
     * rounded conner radius
     */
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

    public void setItemIcon(final int index, int iconRes) {
        // Loads the drawable through AppUtils.getDrawable and delegates to the drawable overload.
        setItemIcon(index, AppUtils.getDrawable(iconRes));
    }

    public void setItemIcon(final int index, Drawable drawable) {
        ImageView iconView = null;

        // A failed lookup, such as an index with no tab, is printed and leaves iconView null; a
        // tab without an icon yields null as well.
        try {
            TabItemLayout tabItemLayout = (TabItemLayout) tabLayout.getChildAt(index);
            iconView = (ImageView) tabItemLayout.getChildAt(1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The icon shows only for an existing tab created with an icon. updateTabStyles hides it
        // again while that tab is not selected.
        if (tabCount > index && tabIconVisible[index]) {

            if (iconView != null) {
                iconView.setVisibility(VISIBLE);
                iconView.setImageDrawable(drawable);
            }
        }
    }

    public void setTabEnable(boolean enable) {
        // Only stores the flag; colours update at the next updateTabStyles.
        tabEnabled = enable;
    }

    /**
     * Set the padding on left and right of tab
     */
    public void setTabPadding(float tabPadding) {
        this.tabPadding = dp2px(tabPadding);
        updateTabStyles();
    }

    public void setTabSelectedListener(OnTabSelectedListener listener) {
        tabSelectedListener = listener;
    }

    public void setTextBold(boolean bold) {
        textBold = bold;
        updateTabStyles();
    }

    public void setTextSelectColor(int color) {
        textSelectColor = color;
        updateTabStyles();
    }

    public void setTextUnselectColor(int color) {
        textUnselectColor = color;
        updateTabStyles();
    }

    /**
     * Set tab's text size with `sp` unit
     */
    public void setTextsize(float textSize) {
        // Stored in pixels through sp2px; updateTabStyles divides by density again when applying
        // it.
        this.textSize = sp2px(textSize);
        updateTabStyles();
    }

    @Keep
    public void setTitles(ViewPager viewPager, String[] titles, boolean... icon) {
        // Delegates with no notification prefixes, so no tab gets a dot.
        setTitles(viewPager, titles, null, icon);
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

    public void setFixCount(int fixCount) {
        // Read in onMeasure, so it takes effect at the next layout.
        this.fixCount = fixCount;
    }

    public void setmHeight(int height) {
        // Scales by AppUtils.getResize and density, e.g. 40 with resize 1 and density 3 gives 120
        // px.
        this.tabHeight = (int) (height * AppUtils.getResize() * AppUtils.density);
    }

    public void setmSelectBg(int selectedBackground) {
        // Neither background setter restyles or redraws the tabs.
        this.selectedBackground = selectedBackground;
    }

    public void setmUnSelectBg(int unselectedBackground) {
        this.unselectedBackground = unselectedBackground;
    }

    public void setOnNotificationIconHiddenListener(OnIconHiddenListener listener) {
        iconHiddenListener = listener;
    }

    /**
     * @param tabTitles
     *            titles of tabs
     */

    @Keep
    public void setTitles(ViewPager viewPager, String[] tabTitles, String notificationIdPrefixes[], boolean... icon) {
        // Rebuilds every tab from scratch; a null title array yields zero tabs and empty arrays.
        tabLayout.removeAllViews();
        tabCount = tabTitles == null ? 0 : tabTitles.length;
        tabItems = new TabItemLayout[tabCount];
        tabIconVisible = new boolean[tabCount];

        // Side margin for icons: 2 scaled by AppUtils.getResize and density, e.g. 6 px at resize 1
        // and density 3.
        final int margin = (int) (AppUtils.getResize() * 2 * AppUtils.density);
        for (int i = 0; i < tabCount; i++) {
            final TabItemLayout tabItemLayout = new TabItemLayout(AppUtils.context, null);

            // fill by 'Gravity Center'
            tabItemLayout.setGravity(Gravity.CENTER);
            tabItemLayout.tabPosition = i;

            String notificationIdPrefix = null;

            // A tab gets a dot only when a non-null prefix exists at its index, so a shorter
            // prefix array leaves the later tabs plain.
            if (notificationIdPrefixes != null && i < notificationIdPrefixes.length) {
                notificationIdPrefix = notificationIdPrefixes[i];
            }

            TransTextView tabTextView;
            if (notificationIdPrefix == null) {
                tabTextView = new TransTextView(AppUtils.context, null);
            } else {
                NotifiableTabTextView notifiableTextView = new NotifiableTabTextView(AppUtils.context, null);
                NotificationDot notificationDot = new NotificationDot(notifiableTextView)
                        .alsoSetId(notificationIdPrefix)
                        .alsoSetMarginTop(0)
                        .alsoSetMarginRight(0);

                notifiableTextView.setNotificationDot(notificationDot);

                // Padding here is in raw pixels, not dp.
                notifiableTextView.setPadding(15, 5, 15, 5);
                // Registered so that hideNotificationDot on this tab reaches this dot.
                tabItemLayout.addNotificationDot(notifiableTextView);
                tabTextView = notifiableTextView;
            }

            tabTextView.invalidate();
            tabTextView.setTextColor(textUnselectColor);
            tabTextView.setText(tabTitles[i]);
            // 16 sp is the default and is replaced when setTextsize has stored a size.
            tabTextView.setTextSize(16);
            if (textSize > 0) {
                tabTextView.setTextSize(textSize / AppUtils.density);
            }

            tabItemLayout.setOnClickListener(tabClickListener);
            tabItemLayout.addView(tabTextView);

            // addView above gave the text view default LinearLayout params, so the cast holds;
            // weight 1 lets the text take the space the icon leaves.
            LinearLayout.LayoutParams params_text = (LinearLayout.LayoutParams) tabTextView.getLayoutParams();

            params_text.weight = 1f;

            // Missing or too-short icon flags count as false.
            tabIconVisible[i] = icon != null && icon.length > i && icon[i];

            if (tabIconVisible[i]) {
                ImageView icons = new ImageView(AppUtils.context, null);
                icons.setScaleType(ImageView.ScaleType.FIT_CENTER);
                icons.setColorFilter(textSelectColor);
                // Icons start hidden and tinted in the selected text colour, and setItemIcon shows
                // them.
                icons.setVisibility(GONE);
                tabItemLayout.addView(icons);
                AppUtils.reSizeView(icons, 18, 18);

                ((LinearLayout.LayoutParams) icons.getLayoutParams()).setMargins(margin, 0, margin, 0);
            }

            tabItems[i] = tabItemLayout;

            tabLayout.addView(tabItemLayout);
        }

        // Detaching from the previous pager keeps a single pager feeding onPageScrolled. The new
        // pager is dereferenced, so it must not be null.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        this.viewPager.addOnPageChangeListener(this);

        requestLayout();
    }

    protected int dp2px(float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel, e.g. 2 dp at density 2.625 gives 5.25 + 0.5 = 5.75, which
        // truncates to 5.
        return (int) (dp * scale + 0.5f);
    }

    public int getCurrentTab() {
        // Returns the pager-driven position, which during a swipe can differ from the selected
        // tab.
        return currentPosition;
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

    protected int sp2px(float sp) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        // Same rounding as dp2px, but scaledDensity makes the user's font scale apply.
        return (int) (sp * scale + 0.5f);
    }
}
