/*
 * Builds one ImageView dot per page into a container, swaps each dot between two pre-drawn bitmaps
 * as the selected page changes, and forwards the selected position to a PageSelectedListener. When
 * a drag starts it saves the pull-to-refresh layout's pullable flag, keeps pulling off while
 * scrolling, and restores the saved flag once the pager is idle. AppUtils.isQuoteReady is set true
 * while dragging or settling and false on idle. recycleBitmap frees both bitmaps, after which the
 * dots cannot be drawn.
 */
package ui.pager;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.PullToRefreshLayout;

import refresh.ScreenRefresher;

/**
 * Shows one dot per page in dotContainer, keeps the selected page's dot highlighted, and turns off
 * pull-to-refresh while the user drags the pager.
 */
public class DotIndicator implements ViewPager.OnPageChangeListener {
    private PageSelectedListener pageSelectedListener;
    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * True except during a drag; it also tells whether pullableBeforeDrag still needs to be
     * captured.
     */
    private boolean isPullable = true;
    /**
     * The layout's own pullable flag as it was when the drag began, put back on idle.
     */
    private boolean pullableBeforeDrag;
    private LinearLayout dotContainer;
    private ImageView[] dots;
    private int activeColor;
    private int inactiveColor;
    /**
     * Sizes are pixels scaled by density and AppUtils.getResize(). For example, at resize 1 and
     * density 2: the bitmap is 20 px, the centre is 10, and the radii are 8 and 6, so the active
     * circle stays inside the bitmap edge (10 + 8 = 18).
     */
    private int dotSize = (int) (10 * AppUtils.getResize() * AppUtils.density);
    private int dotCenter = dotSize / 2;
    private int activeRadius = (int) (4 * AppUtils.getResize() * AppUtils.density);
    private int inactiveRadius = (int) (3 * AppUtils.getResize() * AppUtils.density);
    /**
     * Drawn once in createDots and shared by every dot view, so changing the selection only swaps
     * which bitmap each view shows.
     */
    Bitmap inactiveDot, activeDot;

    public DotIndicator(int count, PageSelectedListener pageSelectedListener, LinearLayout dotContainer, PullToRefreshLayout pullToRefreshLayout) {
        this.pageSelectedListener = pageSelectedListener;
        this.dotContainer = dotContainer;
        this.pullToRefreshLayout = pullToRefreshLayout;
        // Dot colors come from the theme, falling back to blue and gray; they are read before
        // createDots draws with them.
        TypedArray a = AppUtils.mainActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_home_page_active, R.attr.com_talrotia_home_page_inactive});
        activeColor = a.getColor(0, Color.BLUE);
        inactiveColor = a.getColor(1, Color.GRAY);
        a.recycle();
        createDots(count);
    }

    private void createDots(int count) {
        // With zero or fewer pages no dots or bitmaps are made and the container is not cleared;
        // onPageSelected and recycleBitmap then find null and do nothing.
        if (count <= 0)
            return;
        //初始化ImageView控件数组
        dots = new ImageView[count];
        //生成默认的点
        inactiveDot = Bitmap.createBitmap(dotSize, dotSize, Bitmap.Config.ARGB_8888);
        activeDot = Bitmap.createBitmap(dotSize, dotSize, Bitmap.Config.ARGB_8888);
        // One Paint serves both circles; its color is changed between the two draws.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(inactiveColor);
        Canvas canvas = new Canvas(inactiveDot);
        canvas.drawCircle(dotCenter, dotCenter, inactiveRadius, paint);
        paint.setColor(activeColor);
        Canvas canvas1 = new Canvas(activeDot);
        canvas1.drawCircle(dotCenter, dotCenter, activeRadius, paint);
        dotContainer.removeAllViews();
        for (int i = 0; i < dots.length; ++i) {
            //获取ImageView控件
            dots[i] = new ImageView(AppUtils.mainActivity);
            //设置ImageView的默认图片
            if (i == 0) {
                // The first dot starts active until onPageSelected reports another page.
                dots[i].setImageBitmap(activeDot);
            } else {
                dots[i].setImageBitmap(inactiveDot);
            }
            //设置ImageView的内补丁,使点之间有间隔
            int margin = (int) (5 * AppUtils.getResize() * AppUtils.density);
            dots[i].setPadding(margin, margin, margin, margin);
            //把控件加入到LinearLayout容器当中
            dotContainer.addView(dots[i]);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Every idle resets isQuoteReady and refreshes the screen, whether or not a drag came
        // before it.
        if (state == ViewPager.SCROLL_STATE_IDLE) { // 停止
            AppUtils.isQuoteReady = false;
            // The saved flag is restored once per drag; a settle that ends without a drag leaves
            // the layout alone.
            if (!isPullable) {
                isPullable = true;
                if (pullToRefreshLayout != null)
                    pullToRefreshLayout.setPullable(pullableBeforeDrag);
            }
            ScreenRefresher.refreshScreen();
        } else if (state == ViewPager.SCROLL_STATE_DRAGGING) { // 用户滚动
            // During a drag isPullable is false, and onPageScrolled keeps turning off pulling
            // until the pager is idle again.
            if (isPullable)
                pullableBeforeDrag = pullToRefreshLayout != null && pullToRefreshLayout.getPullable();
            isPullable = false;
            AppUtils.isQuoteReady = true;
        } else if (state == ViewPager.SCROLL_STATE_SETTLING) { // 之后自动滚动翻页
            AppUtils.isQuoteReady = true;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pullToRefreshLayout != null && !isPullable) {
            pullToRefreshLayout.setPullable(false);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (pageSelectedListener != null)
            pageSelectedListener.onPageSelectedListener(position);
        // 设置图片为点
        if (dots != null && dots.length > 0) {
            // Only the dot at position gets the active bitmap; a position outside the array leaves
            // every dot inactive.
            for (int i = 0; i < dots.length; ++i) {
                if (i == position) {
                    dots[i].setImageBitmap(activeDot);
                } else {
                    dots[i].setImageBitmap(inactiveDot);
                }
            }
        }
    }

    public void recycleBitmap() {
        // Each bitmap is checked first, so a second call, or a call when no dots were built,
        // recycles nothing.
        if (inactiveDot != null && !inactiveDot.isRecycled()) {
            inactiveDot.recycle();
        }
        if (activeDot != null && !activeDot.isRecycled()) {
            activeDot.recycle();
        }

    }
}
