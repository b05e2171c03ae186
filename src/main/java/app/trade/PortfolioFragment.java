/*
 * Hosts four portfolio pages in a ViewPager, with a row of four tab layouts whose ids are all, hk,
 * us and fund. onCreateView builds the resources, then the tabs, then the pager, in that order. It
 * then selects the landing tab held in the static subpageLandingIndex and resets that index to 0.
 * Tab clicks and page swipes both go through selectTab, which restyles the tabs and moves the
 * pager, so the two stay in step. Refresh data and refresh-button clicks are passed only to the
 * page currently shown.
 */
package app.trade;

import app.model.RefreshItem;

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

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import java.util.ArrayList;
import java.util.List;

public class PortfolioFragment  extends RefreshContentFragment{
    /**
     * tabTexts, tabLayouts and pages are parallel: index i in each refers to the same tab.
     */
    TransTextView[] tabTexts;
    ViewPager viewPager;
    MyFragmentPageAdapter pagerAdapter;
    LinearLayout[] tabLayouts;
    private Drawable selectedBackground, unselectedBackground;
    private int selectedTextColor, unselectedTextColor;
    private int bgColor;
    List<PortfolioFragment2> pages;
    /**
     * Static so that setSubpageLandingIndexFlag can choose the opening tab before this fragment
     * creates its view. onCreateView reads it once and then resets it.
     */
    private static int subpageLandingIndex;
    View rootView;

    /**
     * Gives the tab at idx the selected background and white text, and every other tab the themed
     * unselected style. An idx outside 0..3 matches no tab, so all four are drawn unselected.
     */
    private void selectTab(int idx) {
        for (int i = 0; i < tabLayouts.length; i++) {
            if (idx == i) {
                AuxiliaryUtil.setBackgroundDrawable(tabLayouts[i], selectedBackground);
                tabTexts[i].setTextColor(selectedTextColor);
            } else {
                AuxiliaryUtil.setBackgroundDrawable(tabLayouts[i] , unselectedBackground);
                tabTexts[i].setTextColor(unselectedTextColor);
            }
        }
        // The jump-from-menu flag is cleared on any tab selection, including the first one made in
        // onCreateView.
        if(MainHelper.isJumpFromMenu()){
            MainHelper.setJumpFromMenu(false);
        }
        // From a tab click this moves the pager, which fires onPageSelected and runs a second,
        // identical styling pass. From onPageSelected the pager is already on idx.
        viewPager.setCurrentItem(idx);
    }
    private void initResources(){
        selectedTextColor = AuxiliaryUtil.getColor(R.color.white);
        bgColor = Color.rgb(0x26, 0x32,0x38);
        selectedBackground = AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_trade_dark_selected_bg);
        // The unselected colours come from the main activity's theme attributes, and the text
        // colour falls back to white if the attribute is missing. The TypedArray is recycled only
        // after both values have been read.
        final TypedArray ta = AppUtils.mainActivity.obtainStyledAttributes(new int[] {
                R.attr.com_talrotia_trade_unselected_text,
                R.attr.com_talrotia_trade_unselected_bg
        });
        unselectedTextColor = ta.getColor(0, Color.WHITE);
        unselectedBackground = ta.getDrawable(1);
        ta.recycle();
    }
    private void initTabs(){
        tabLayouts = new LinearLayout[]{(LinearLayout) rootView.findViewById(R.id.all_ll),(LinearLayout)rootView.findViewById(R.id.hk_ll),
                (LinearLayout) rootView.findViewById(R.id.us_ll),(LinearLayout) rootView.findViewById(R.id.fund_ll)};
        tabTexts = new TransTextView[]{(TransTextView) rootView.findViewById(R.id.all_tv), (TransTextView)rootView.findViewById(R.id.hk_tv),
                (TransTextView) rootView.findViewById(R.id.us_tv), (TransTextView) rootView.findViewById(R.id.fund_tv)};

        for (int i =0; i < tabLayouts.length; i++) {
            // The lambda needs an effectively final copy of the loop index.
            final int idx = i;
            tabLayouts[i].setOnClickListener(l->onTabClick(idx,l));
        }
    }
    private void initViewPager(){
        viewPager = rootView.findViewById(R.id.viewpager);
        PortfolioFragment2 allPortfolioFragment = new PortfolioFragment2();
        Bundle allPortfolioData = new Bundle();
        // account_type 0..3 follows the tab order, and each page reads its type from its own
        // arguments.
        allPortfolioData.putInt("account_type", 0);
        allPortfolioFragment.setArguments(allPortfolioData);
        PortfolioFragment2 hkPortfolioFragment = new PortfolioFragment2();
        Bundle hkPortfolioData = new Bundle();
        hkPortfolioData.putInt("account_type", 1);
        hkPortfolioFragment.setArguments(hkPortfolioData);
        PortfolioFragment2 usPortfolioFragment = new PortfolioFragment2();
        Bundle usPortfolioData = new Bundle();
        usPortfolioData.putInt("account_type", 2);
        usPortfolioFragment.setArguments(usPortfolioData);
        PortfolioFragment2 fundPortfolioFragment = new PortfolioFragment2();
        Bundle fundPortfolioData = new Bundle();
        fundPortfolioData.putInt("account_type", 3);
        fundPortfolioFragment.setArguments(fundPortfolioData);
        pages = new ArrayList<>();
        pages.add(allPortfolioFragment);
        pages.add(hkPortfolioFragment);
        pages.add(usPortfolioFragment);
        pages.add(fundPortfolioFragment);
        List<Fragment> fragments = new ArrayList<>(pages);
        pagerAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // With four pages, a limit of 4 keeps every page alive, so switching tabs does not
        // recreate any of them.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);

            }
        });
    }

    @Override
    public void _refresh(List<RefreshItem> refreshItems) {
        super._refresh(refreshItems);
        // Only the visible page receives the refresh items. The other pages keep their earlier
        // data until they are shown and refreshed.
        PortfolioFragment2 currentFragment = pages.get(viewPager.getCurrentItem());
        if (currentFragment != null) {
            currentFragment._refresh(refreshItems);
        }
    }

    @Override
    public void _refreshUI(Message msg) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_trade_portfolio, null);
        initResources();
        initTabs();
        initViewPager();
        selectTab(subpageLandingIndex);
        // Reset so that later view creations open on tab 0 unless the flag is set again.
        subpageLandingIndex = 0;
        return rootView;
    }

    public void onRefreshButtonClick(boolean clickable) {
        // The refresh click goes to the visible page, because this fragment's own sendRequest does
        // nothing.
        PortfolioFragment2 fragment = pages.get(viewPager.getCurrentItem());
        fragment.sendRequest(clickable);
    }
    private void onTabClick(int idx, View v){
        selectTab(idx);
    }
    @Override
    public void sendRequest(boolean clickable) {
    }
    public static void setSubpageLandingIndexFlag(int index) {
        subpageLandingIndex = index;
    }
}
