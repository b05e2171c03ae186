/*
 * Hosts the alert screen: a ViewPager with two tabs, alerted at index 0 and monitoring at index 1,
 * driven by a TabPagerStrip, plus an edit overlay holding AlertEditFragment. changeEditMode swaps
 * in the edit title and content and copies the monitoring list into the edit adapter, and
 * onkeyBack swaps back and copies the edited list into the monitoring adapter. Both copies happen
 * only while the monitoring tab is current and its data has loaded. Page selection, tab taps and
 * re-taps all go through changeMenu, which keeps childFM pointing at the current tab.
 */
package app.pricealert;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.alert.AlertItem;
import app.model.RefreshItem;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import java.util.ArrayList;
import java.util.List;

public class AlertMainFragment extends BaseFragment {
    private View rootView;
    /**
     * Static, so the child fragments can hide it without holding this instance. Each initViews
     * reassigns it to the newest view.
     */
    public static ImageView editIcon;
    private ImageView backIcon, backTitleIcon;
    private RelativeLayout normalTitle, editTitle;
    private View mainContent, editContent;

    /**
     * True from changeEditMode until onkeyBack.
     */
    public boolean editMode = false;
    private TabPagerStrip tabStrip;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private MyFragmentPageAdapter pagerAdapter;
    public AlertEditFragment editFragment;
    private int selectedIndex;

    /**
     * One listener for the title icons, dispatched by view id. back_title leaves edit mode, unlike
     * the back icon, which finishes the activity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.edit) {
                changeEditMode();
            } else if (id == R.id.search) {
                showPopupBar(true);
            } else if (id == R.id.back_title) {
                AppUiHelper.setGAevent("Back", "Back_button");
                onkeyBack();
            }
        }
    };

    /**
     * Index 0 (alerted) hides the edit icon and index 1 (monitoring) shows it; any other index
     * leaves it unchanged.
     */
    private void setEditIconVisibility(int index) {
        if (index == 0) {
            editIcon.setVisibility(View.GONE);
        } else if (index == 1) {
            editIcon.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        if (rootView != null) {
            normalTitle = (RelativeLayout) rootView
                    .findViewById(R.id.normal_title);
            editTitle = (RelativeLayout) rootView.findViewById(R.id.edit_title);
            editIcon = (ImageView) rootView.findViewById(R.id.edit);
            backIcon = (ImageView) rootView.findViewById(R.id.back);

            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUiHelper.setGAevent("Back", "Back_button");
                    getActivity().finish();
                }
            });
            AppUtils.reSizeView(editIcon, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
            AppUtils.reSizeView(backIcon, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
            backTitleIcon = (ImageView) rootView.findViewById(R.id.back_title);
            editIcon.setOnClickListener(clickListener);
            backTitleIcon.setOnClickListener(clickListener);
            AppUtils.reSizeView(backTitleIcon, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);

            tabStrip = (TabPagerStrip) rootView.findViewById(R.id.id_tab);
            viewPager = (ViewPager) rootView.findViewById(R.id.viewpage);
            mainContent = rootView.findViewById(R.id.main_content);
            editContent = rootView.findViewById(R.id.edit_content);
            editFragment = new AlertEditFragment();
            // The edit fragment is placed in edit_content at once; entering and leaving edit mode
            // only change that container's visibility.
            AppUtils.switchFragment(this, R.id.edit_content, editFragment);

            // Must run after viewPager and tabStrip are found, because initScoll uses both.
            initScoll();
        }
    }

    @Override
    public void _refresh(List<RefreshItem> ids) {
        // Refresh ids go to the current tab and to the edit fragment, so both stay current while
        // only one is on screen.
        if (childFM != null)
            childFM._refresh(ids);
        if (editFragment != null)
            editFragment._refresh(ids);
    }


    @Override
    public void _refreshUI(Message msg) {

    }

    public void changeEditMode() {
        normalTitle.setVisibility(View.GONE);
        editTitle.setVisibility(View.VISIBLE);
        editContent.setVisibility(View.VISIBLE);
        mainContent.setVisibility(View.GONE);
        editMode = true;
        if (editFragment != null) {
            // While editing, the edit fragment becomes the refresh target; onkeyBack hands it back
            // to childFM.
            AppUiHelper.setRefreshSelectedFragment(editFragment);
        }
        if (childFM != null && childFM instanceof AlertMonitorFragment && ((AlertFragmentBase) childFM).dataLoaded) {
            // A new ArrayList gives the edit adapter its own list, so adding or removing rows in
            // edit mode does not change the monitoring adapter's list. The AlertItem objects
            // themselves are shared.
            List<AlertItem> list = new ArrayList<>(((AlertMonitorFragment) childFM).adapter.getmList());
            editFragment.editAdapter.setList(list);
        }
    }

    @Override
    public void changeMenu(int childNum) {
        // A hidden normal title means edit mode is on, so it is left first. That also copies any
        // edits back before the tab changes.
        if (normalTitle.getVisibility() == View.GONE) {
            onkeyBack();
        }

        // A full switch happens after a reset (lastChildIndex -1) or for a different tab.
        // Re-selecting the current tab only refreshes it and scrolls to the top. For example, on
        // tab 1 with lastChildIndex set, changeMenu(1) calls refreshChildAndScrollTop.
        if (lastChildIndex == -1 || currentChildIndex != childNum) {
            super.changeMenu(childNum);
            childFM = (RefreshContentFragment) fragments.get(childNum);
            tabStrip.setCurrentItem(childNum);

            setEditIconVisibility(childNum);
        } else {
            childFM.refreshChildAndScrollTop();
        }
    }

    @Override
    public void dismissAllLoading() {
        // Hides the loading indicators of both the current tab and the edit fragment.
        if (childFM != null)
            childFM.setLoadingVisibility(false);
        if (editFragment != null)
            editFragment.setLoadingVisibility(false);
    }

    public void initScoll() {
        fragments = new ArrayList<Fragment>();
        // The titles follow the same order as the fragments added below, so tab index and page
        // index match.
        String[] titles = new String[]{AppUtils.resources.getString(R.string.com_talrotia_menu_alerted), AppUtils.resources.getString(R.string.com_talrotia_menu_monitoring)};

        fragments.add(new AlertedFragment());
        fragments.add(new AlertMonitorFragment());
        selectedIndex = 0;

        // A pending AppUtils.selectedRowIndex wins and is reset to -1, so it is used only once.
        // Without it, the page last recorded in currentChildIndex is restored. For example,
        // selectedRowIndex 1 opens monitoring, and the next creation falls back to
        // currentChildIndex.
        if (AppUtils.selectedRowIndex != -1) {
            selectedIndex = AppUtils.selectedRowIndex;
            AppUtils.selectedRowIndex = -1;
        } else {
            selectedIndex = currentChildIndex;
        }
        pagerAdapter = new MyFragmentPageAdapter(this,
                getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        childFM = (RefreshContentFragment) fragments.get(selectedIndex);
        tabStrip.setTitles(viewPager, titles);
        tabStrip.setCurrentItem(selectedIndex);

        setEditIconVisibility(selectedIndex);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_price_alert_main, null,
                false);
        // The shared name cache is emptied on each view creation. AlertedListAdapter uses this
        // same map as its default name source.
        AlertManager.codeNameCache.clear();
        initViews();
        return rootView;
    }

    // set when the view is destroyed so that the next page selection returns to the current page
    public boolean suppressPageSwitch = false;
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The pager adapter is notified that the list is empty before the references are dropped.
        // The edit fragment is removed so a fresh one is added with the next view.
        fragments.clear();
        pagerAdapter.notifyDataSetChanged();
        pagerAdapter = null;
        viewPager = null;
        childFM = null;
        if (editFragment != null) {
            AppUtils.removeFragment(this, editFragment);
            editFragment = null;
        }
        fragments = null;
        suppressPageSwitch = true;
        // With lastChildIndex -1, the next changeMenu does a full tab switch instead of a refresh.
        lastChildIndex = -1;
    }

    public void onkeyBack() {
        normalTitle.setVisibility(View.VISIBLE);
        editTitle.setVisibility(View.GONE);
        editContent.setVisibility(View.GONE);
        mainContent.setVisibility(View.VISIBLE);
        editMode = false;
        // Refreshes go back to the current tab. The cast assumes childFM is set, as it is after
        // initScoll.
        AppUiHelper.setRefreshSelectedFragment((RefreshContentFragment) childFM);

        if (editFragment != null) {
            editFragment.dismissKeyboard();

            // The edited rows are copied into a new list first, so the two adapters never share
            // one list instance.
            List<AlertItem> list = new ArrayList<>(editFragment.editAdapter.getmList());
            if (childFM != null && childFM instanceof AlertMonitorFragment && ((AlertFragmentBase) childFM).dataLoaded) {
                ((AlertMonitorFragment) childFM).adapter.setList(list);
            }
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Right after a view rebuild, a page report that differs from the remembered tab is
            // overridden. lastChildIndex is reset so changeMenu does a full switch back to
            // currentChildIndex, and the flag is cleared so later swipes act normally. For
            // example, with currentChildIndex 1, a report of page 0 still shows tab 1.
            if (suppressPageSwitch && position != currentChildIndex) {
                lastChildIndex = -1;
                changeMenu(currentChildIndex);
                suppressPageSwitch = false;
            } else {
                changeMenu(position);
                // Repeated because changeMenu skips the icon update when it only refreshes the
                // current tab.
                setEditIconVisibility(position);
            }
        }
    }
}
