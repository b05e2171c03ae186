/*
 * Hosts the IPO screen: a title bar with refresh, search and edit controls above a ViewPager whose
 * only page is an IpoTabsFragment. onCreateView reads theme colours, then initViews binds the
 * controls and calls initViewPager, which builds the page and applies the selected tab. Requests
 * to show a given tab arrive through the shared fields AppUtils.selectedRowIndex and
 * AppUtils.focusIndex, each reset to -1 once used; focusIndex is checked at creation, in onResume
 * and in changePosition. Refresh calls and UI messages are forwarded to currentFragment, which
 * changeTAB sets. Banner and centre advertisements are requested on resume and on view creation.
 */
package app.calendar;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.centaline.android.R;
import com.talrotia.centaline.vioo.AdvertisementHelper;
import com.talrotia.centaline.vioo.ViooWebpageUrlConstants;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.BaseFragment;
import app.ipo.IpoTabsFragment;
import app.model.RefreshItem;
import app.webdialog.AdPopup;

import java.util.ArrayList;
import java.util.List;

public class IpoFragment extends BaseFragment {

    private TransTextView editButton, eipoTab, preIpoTab;
    public ViewPager viewPager;
    private int selectedTitleText, selectedTitleBg;
    private int unselectedTitleText, unselectedTitleBg;
    public IpoTabsFragment listFragment;
    /**
     * Static, so the last selected page outlives this fragment instance and is reapplied by
     * initViewPager when the view is rebuilt.
     */
    private static int selectedTab;
    /**
     * Set to the newest instance each time onCreateView runs.
     */
    public static IpoFragment currentInstance;
    /**
     * Passed to IpoTabsFragment.newInstance; static, so it keeps its value across views until a
     * pending selectedRowIndex replaces it.
     */
    public static int initialTab;

    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private MyFragmentPageAdapter pagerAdapter;
    private BaseFragment currentFragment;
    /**
     * Time of the last programmatic page change; onPageSelected compares against it to undo
     * selections that follow within 300 ms.
     */
    public long lastPageChangeTime = 0;

    private void requestTopAd(){
        AdvertisementHelper.checkIsAdvertisementRequired(ViooWebpageUrlConstants.Query.Type.BANNER,
                ViooWebpageUrlConstants.Query.Screen.IPO,
                AppUtils.getMenuChangedCallback()::updateAD);
    }
    private void initViewPager(){
        // A pending row index is used once and then reset to -1. With no request pending (-1),
        // initialTab keeps its earlier value.
        if (AppUtils.selectedRowIndex >= 0) {
            initialTab = AppUtils.selectedRowIndex;
            AppUtils.selectedRowIndex = -1;
        }
        // A fresh list and adapter are built on each call; the list holds exactly one page, at
        // position 0.
        fragments = new ArrayList<>();
        fragments.add(listFragment = IpoTabsFragment.newInstance(initialTab));
        pagerAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                long pageChanged =System.currentTimeMillis();
                // ignore page changes arriving right after a programmatic tab switch
                if(pageChanged-lastPageChangeTime> 300L){
                    selectedTab = position;
                    changeTAB(selectedTab);
                }else{
                    // For example, a switch at time t sets lastPageChangeTime to t; a selection at
                    // t + 200 ms is reverted to selectedTab, while one at t + 400 ms is accepted.
                    viewPager.setCurrentItem(selectedTab);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // A pending focusIndex wins over the stored selectedTab and is consumed; the timestamp
        // then makes the pager's own callback for this switch fall inside the 300 ms guard.
        if (AppUtils.focusIndex != -1) {
            selectedTab = AppUtils.focusIndex;
            changeTAB(selectedTab);
            viewPager.setCurrentItem(selectedTab);
            AppUtils.focusIndex = -1;
            lastPageChangeTime =System.currentTimeMillis();
        }else{
            // With no pending focus, the static selectedTab left from an earlier view is
            // reapplied.
            changeTAB(selectedTab);
            viewPager.setCurrentItem(selectedTab);
        }

    }
    /**
     * Initialize the views ...
     */
    private void initViews() {
        ImageView menu_icon = view.findViewById(R.id.menu_icon);
        if (null != menu_icon) {
            setMenuClick(menu_icon);
        }
        ImageView noti = this.view.findViewById(R.id.notification);
        if (null != noti) {
            setNotificationClick(noti);
        }


        editButton = view.findViewById(R.id.edit);
        editButton.setVisibility(View.GONE);
        eipoTab = (TransTextView) view.findViewById(R.id.eipo);
        preIpoTab = (TransTextView) view.findViewById(R.id.preipo);
        preIpoTab.setVisibility(View.GONE);
        editButton.setOnClickListener(clickListener);
        eipoTab.setOnClickListener(clickListener);
        preIpoTab.setOnClickListener(clickListener);

        viewPager = (ViewPager) view.findViewById(R.id.viewpage);
        // refresh must be bound before initViewPager runs, because changeTAB, which it calls,
        // makes refresh visible.
        refresh = (ImageView) view.findViewById(R.id.refresh);
        search =  view.findViewById(R.id.search);
        AppUtils.reSizeView(refresh, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
        AppUtils.reSizeView(search, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
        search.setOnClickListener(clickListener);
        refresh.setOnClickListener(clickListener);

        initViewPager();
    }

    /**
     * Does nothing if the fragment is no longer attached to a context or no URL came back.
     */
    private void showAdvertisement(@Nullable String url){
        Context context =getContext();
        if(context ==null) return;
        if(url!=null) {
            AdPopup.showAd(context, 0, url);
        }
    }

    public void changePosition() {
        // Acts only while the fragment is attached and its pager exists; otherwise the pending
        // focusIndex stays set for onResume or initViewPager to apply.
        if (IpoFragment.this.isAdded()) {

            if (AppUtils.focusIndex != -1 && viewPager != null && fragments != null) {
                selectedTab = AppUtils.focusIndex;
                changeTAB(selectedTab);
                viewPager.setCurrentItem(AppUtils.focusIndex);
                AppUtils.focusIndex = -1;
                lastPageChangeTime =System.currentTimeMillis();
            }
        }
    }

    /**
     * Ignores pageIndex and reads selectedTab, so callers assign selectedTab first. The page
     * becomes currentFragment only if it is a BaseFragment; otherwise the previous value stays.
     */
    public void changeTAB(int pageIndex) {
        if (fragments.get(selectedTab) instanceof BaseFragment)
            currentFragment = (BaseFragment) fragments.get(selectedTab);
        refresh.setVisibility(View.VISIBLE);
    }
    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // eipo returns the pager to page 0. preipo has no case, so its clicks do nothing.
            // refresh goes to currentFragment, which changeTAB sets.
            switch (v.getId()) {
                case R.id.eipo:
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.refresh:
                    currentFragment.refresh();
                    break;
                case R.id.search:
                    showPopupBar(true);
                    break;
                case R.id.edit:
                    AppUiHelper.pendingTitle=getString(R.string.trade_portfolio_order_eIPO_Hist);
                    AppUiHelper.startCommonAct(3001);
                    break;

            }
        }
    };

    @Override
    public void _refresh(List<RefreshItem> refreshItems) {
        // currentFragment stays null until changeTAB stores a page, and refreshes arriving before
        // then are dropped.
        if (currentFragment != null)
            currentFragment._refresh(refreshItems);
    }

    @Override
    public void _refreshUI(Message msg) {
        if (currentFragment != null)
            currentFragment._refreshUI(msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String code = "";
        // onChange runs only when a result intent came back and StringUtil.isEmpty reports its
        // code extra as non-empty.
        if (data != null) {
            code = data.getStringExtra("code");
        }
        if (!StringUtil.isEmpty(code)) {
            onChange(code);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent and kept in the inherited view field that
        // initViews reads.
        view = inflater.inflate(R.layout.com_talrotia_ipo_merge_layout, null);
        currentInstance = this;
        Context context = AppUtils.mainActivity;
        // Theme attributes for selected and unselected title text and background; any attribute
        // the theme lacks falls back to white.
        int[] colorRes = new int[]{R.attr.com_talrotia_merge_selected_title_text, R.attr.com_talrotia_merge_selected_title_bg, R.attr.com_talrotia_merge_unselected_title_text, R.attr.com_talrotia_merge_unselected_title_bg,};
        TypedArray ta = context.obtainStyledAttributes(colorRes);
        selectedTitleText = ta.getColor(0, Color.WHITE);
        selectedTitleBg = ta.getColor(1, Color.WHITE);
        unselectedTitleText = ta.getColor(2, Color.WHITE);
        unselectedTitleBg = ta.getColor(3, Color.WHITE);
        // The TypedArray is recycled once all four colours have been read.
        ta.recycle();
        initViews();
        requestCenterAd();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies a pending focusIndex each time the fragment resumes, the same hand-off
        // changePosition performs.
        if (AppUtils.focusIndex != -1 && viewPager != null && fragments != null) {
            selectedTab = AppUtils.focusIndex;
            changeTAB(selectedTab);
            viewPager.setCurrentItem(AppUtils.focusIndex);
            AppUtils.focusIndex = -1;
            lastPageChangeTime =System.currentTimeMillis();
        }
        // The banner ad is requested on every resume; the centre ad only when the view is created.
        requestTopAd();
    }

    private void requestCenterAd(){
        AdvertisementHelper.checkIsAdvertisementRequired(ViooWebpageUrlConstants.Query.Type.CENTER,
                ViooWebpageUrlConstants.Query.Screen.IPO,
                url->showAdvertisement(url));
    }
}
