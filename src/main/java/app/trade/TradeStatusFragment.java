/*
 * Shows an order-status page and a trade-history page in a ViewPager under two custom header tabs.
 * selectTab restyles both headers and moves the pager, and the pager's listener calls selectTab
 * back, so taps and swipes end in the same state. The fragment's own sendRequest and _refreshUI do
 * nothing; onRefreshButtonClick sends the request to whichever page is showing.
 */
package app.trade;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.android.iq.trade.OrderStatusFragment;
import com.talrotia.android.iq.trade.SortableOrderFragment;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import java.util.ArrayList;
import java.util.List;

public class TradeStatusFragment extends RefreshContentFragment {

    /** Pending tab index to activate after view creation (0=Order Status, 1=Trade History) */
    public static int pendingTabIndex = -1;

    private View rootView;
    ViewPager viewPager;
    MyFragmentPageAdapter pagerAdapter;
    /**
     * Holds the same two pages as the adapter, typed as SortableOrderFragment so
     * onRefreshButtonClick can call sendRequest on them.
     */
    List<SortableOrderFragment> tabFragments;
    LinearLayout[] tabLayouts;
    TransTextView[] tabTexts;

    private Drawable selectedBackground;
    private Drawable unselectedBackground;
    private int selectedTextColor;
    private int unselectedTextColor;
    private int darkColor;

    @Override
    public void sendRequest(boolean includeImmortal) {

    }

    @Override
    public void _refreshUI(Message msg) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_trade_status_history, null);

        // These three must run before selectTab, which reads the colors and drawables, the header
        // arrays and viewPager.
        initResources();
        initTabViews();
        initViewPager();

        // pendingTabIndex is consumed once and reset, so a later recreation falls back to tab 0;
        // valid values are 0 and 1.
        if (pendingTabIndex != -1) {
            selectTab(pendingTabIndex);
            pendingTabIndex = -1;
        } else {
            selectTab(0);
        }

        return rootView;
    }

    private void initResources() {
        selectedTextColor = AuxiliaryUtil.getColor(R.color.white);
        darkColor = Color.rgb(0x26, 0x32, 0x38);
        selectedBackground = AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_trade_dark_selected_bg);

        int[] attrs = new int[]{R.attr.com_talrotia_trade_unselected_text, R.attr.com_talrotia_trade_unselected_bg};
        // Unselected colors come from the theme of AppUtils.mainActivity, with white as the text
        // fallback; the TypedArray is recycled once both values are read.
        TypedArray ta = AppUtils.mainActivity.obtainStyledAttributes(attrs);
        unselectedTextColor = ta.getColor(0, Color.WHITE);
        unselectedBackground = ta.getDrawable(1);
        ta.recycle();
    }

    private void initTabViews() {
        tabLayouts = new LinearLayout[]{
                (LinearLayout) rootView.findViewById(R.id.trade_status_ll),
                (LinearLayout) rootView.findViewById(R.id.trade_history_ll)
        };

        tabTexts = new TransTextView[]{
                (TransTextView) rootView.findViewById(R.id.trade_status_tv),
                (TransTextView) rootView.findViewById(R.id.trade_history_tv)
        };

        for (int i = 0; i < tabLayouts.length; i++) {
            final int index = i;
            // index is copied to a final local so each listener keeps its own tab number.
            tabLayouts[i].setOnClickListener(v -> onTabClick(index, v));
        }
    }

    private void onTabClick(int index, View v) {
        selectTab(index);
    }

    private void selectTab(int index) {
        // The header at index gets the selected background and text color, the other header the
        // unselected pair.
        for (int i = 0; i < tabLayouts.length; i++) {
            if (index == i) {
                AuxiliaryUtil.setBackgroundDrawable(tabLayouts[i], selectedBackground);
                tabTexts[i].setTextColor(selectedTextColor);
            } else {
                AuxiliaryUtil.setBackgroundDrawable(tabLayouts[i], unselectedBackground);
                tabTexts[i].setTextColor(unselectedTextColor);
            }
        }
        if (MainHelper.isJumpFromMenu()) {
            MainHelper.setJumpFromMenu(false);
        }
        // From a tap this fires onPageSelected, which calls selectTab again; that second call
        // targets the page already shown, so the pager does not fire again.
        viewPager.setCurrentItem(index);
    }

    private void initViewPager() {
        viewPager = rootView.findViewById(R.id.viewpager);

        OrderStatusFragment statusFragment = new OrderStatusFragment();
        TradeHistoryFragment historyFragment = new TradeHistoryFragment();

        tabFragments = new ArrayList<>();
        tabFragments.add(statusFragment);
        tabFragments.add(historyFragment);
        // Copied into an ArrayList of Fragment for the adapter; both lists refer to the same two
        // fragment objects in the same order.
        ArrayList<Fragment> fragments = new ArrayList<>(tabFragments);

        pagerAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // With only two pages, a limit of 3 keeps both pages created.
        viewPager.setOffscreenPageLimit(3);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override public void onPageSelected(int position) {
                selectTab(position);
            }
            @Override public void onPageScrollStateChanged(int state) {}
        });
    }

    public void onRefreshButtonClick(boolean isResubscribe) {
        // Does nothing before the pager is set up or while the fragment is detached.
        if (tabFragments == null || !isAdded()) return;
        int currentIndex = viewPager.getCurrentItem();
        // The pager position indexes tabFragments directly, which works because both lists share
        // the same order.
        SortableOrderFragment currentFragment = tabFragments.get(currentIndex);
        currentFragment.sendRequest(isResubscribe);
    }
}
