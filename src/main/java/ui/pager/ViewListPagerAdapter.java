/*
 * Pages a ViewPager over a fixed list of views reused cyclically: page p shows view p modulo the
 * list size, so a count larger than the list makes pages wrap around. Each view is tagged with the
 * page position it was last added for, and destroyItem uses that tag to decide whether to detach
 * it.
 */
package ui.pager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class ViewListPagerAdapter extends PagerAdapter {
    private int count = Integer.MAX_VALUE;
    private List<View> viewList;
    private InstantiateListener instantiateListener;

    public ViewListPagerAdapter(List<View> mViewList) {
        this.viewList = mViewList;
        if (mViewList == null)
            throw new ClassCastException("mViewList's null");
        count = mViewList.size();
    }

    public ViewListPagerAdapter(List<View> mViewList, int mCount) {
        this.viewList = mViewList;
        // The cyclic form needs at least 3 views; a null or smaller list throws
        // ClassCastException.
        if (mViewList == null || mViewList.size() < 3)
            throw new ClassCastException("mViewList's size must above 3");
        this.count = mCount;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (viewList == null || viewList.size() == 0) return;
        // With 3 views, destroying page 4 looks at view 1 and removes it only if its tag is still
        // 4; if page 7 has since claimed that view, it stays.
        View view = viewList.get(position % viewList.size());
        if (((Integer) view.getTag()).intValue() == position)
            container.removeView(view);
        // When the destroyed page shares a view with the current page, that view is removed and
        // added back so it stays in the container.
        int mposition = ((ViewPager) container).getCurrentItem();
        if (mposition % viewList.size() == position % viewList.size()) {
            View mview = viewList.get(mposition % viewList.size());
            container.removeView(mview);
            container.addView(mview);
        }
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // With 3 views, page 5 uses view 2; the view is detached from any earlier parent first,
        // since addView throws for a child that already has one.
        final View view = viewList.get(position % viewList.size());
        if (instantiateListener != null) {
            // The listener runs later through view.post, not during instantiateItem.
            view.post(new Runnable() {
                @Override
                public void run() {
                    instantiateListener.doSome(position);
                }
            });
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        view.setTag(Integer.valueOf(position));
        container.addView(view);
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes each notifyDataSetChanged rebuild every page.
        return POSITION_NONE;
    }

    public void setInstantsListener(InstantiateListener listener) {
        instantiateListener = listener;
    }

    public static interface InstantiateListener {
        void doSome(int position);
    }
}
