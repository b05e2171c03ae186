/*
 * Hosts the IPO section as a swipeable set of tab fragments under a tab strip. onCreateView
 * inflates the layout, initViews binds the tab strip and pager, and initSubMenu rebuilds the
 * fragment list, attaches the pager adapter and selects the starting tab. That tab is
 * selectedIndex from newInstance, unless a pending AppUtils.selectedRowIndex overrides it and is
 * then cleared. childFM tracks the current child so visibility hints reach it.
 */
package app.ipo;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.mq.basefragments.BaseQuoteFragment;
import com.talrotia.library.mq.eipo.EipoSubscriptionFragment;

import app.calendar.IpoAllotmentFragment;
import app.calendar.IpoListedFragment;
import app.calendar.IpoListedQuoteFragment;
import app.calendar.PlaceholderFragment;

public class IpoTabsFragment extends BaseQuoteFragment {

    public int selectedIndex = 0;

    private void invalidateTabs(){
        // Only a MainActivity host has tab bar buttons to redraw; other hosts are ignored.
        FragmentActivity activity = getActivity();
        if (activity instanceof  MainActivity){
            ((MainActivity)activity).invalidateTabBarButtons();
        }
    }
    /**
     * selectedIndex is set on the instance, not stored in the arguments Bundle, so a fragment the
     * system recreates starts at tab 0.
     */
    public static IpoTabsFragment newInstance(int selectedIndex) {
        Bundle args = new Bundle();
        IpoTabsFragment fragment = new IpoTabsFragment();
        fragment.setArguments(args);
        fragment.selectedIndex= selectedIndex;
        return fragment;
    }

    @Override
    public void changeSubMenu(int index) {
        // Indexes past the last tab are ignored, leaving the current tab unchanged.
        if (index >= fragments.size()) return;
        selectedIndex = index;
        // The cast needs every tab fragment to extend RefreshContentFragment.
        childFM = (RefreshContentFragment) fragments.get(index);
        tabStrip.setCurrentItem(selectedIndex);
    }

    @Override
    protected void initScoll(int index) {
        // the first two tabs need a login; otherwise they show a placeholder
        tabTitles = AppUtils.resources.getStringArray(R.array.com_talrotia_calendar_eIPO_centaline_array);
        fragments.add((MainHelper.isLoginOn()) ? new EipoSubscriptionFragment() :PlaceholderFragment.newInstance(""));

        fragments.add(MainHelper.isLoginOn()?  new IpoHistoryFragment() : PlaceholderFragment.newInstance(""));
        // The quote type decides which listed-IPO fragment fills the third tab.
        if (ConfigurationUtils.isHkQuoteTypeSs())
            fragments.add( new IpoListedQuoteFragment());
        else
            fragments.add( new IpoListedFragment());
        // Four tabs in all, matching the four dot ids passed to setTitles.
        fragments.add( new IpoAllotmentFragment());
    }

    @Override
    protected void initSubMenu(int index) {
        // Clearing first keeps repeated calls from piling up duplicate tabs.
        fragments.clear();
        initScoll(index);
        viewPager.setAdapter(pagerAdapter);

        // -1 means no pending selection; the value is used once, e.g. selectedRowIndex 3 selects
        // the fourth tab and is reset to -1, so later rebuilds use index.
        if (AppUtils.selectedRowIndex != -1) {
            selectedIndex = index = AppUtils.selectedRowIndex;
            AppUtils.selectedRowIndex = -1;
        }
        childFM = (RefreshContentFragment) fragments.get(index);

        tabStrip.setTitles(viewPager, tabTitles, new String[]{"dotId_ipo_subscriptionTab","dotId_ipo_tab_history","dotId_ipo_tab_performance","dotId_ipo_tab_news"},showTabIcons);
        tabStrip.setOnNotificationIconHiddenListener(this::invalidateTabs);

        tabStrip.setCurrentItem(index);
    }

    protected void initViews() {
        tabStrip = view.findViewById(R.id.id_tab);
        viewPager = (ViewPager) view.findViewById(R.id.viewpage);
        // The adapter is given the same fragments list that initSubMenu clears and refills, so it
        // has to exist before initSubMenu runs.
        pagerAdapter =  new MyFragmentPageAdapter(this, getChildFragmentManager(), fragments);
        viewPager.addOnPageChangeListener(pageChangeListener);
        initSubMenu(selectedIndex);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.com_talrotia_tab_viewpager_layout, null);
        initViews();
        return view;
    }

    @Override
    public void setCurrentMainFragment() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // childFM stays null until initSubMenu has run.
        if (childFM != null) {
            childFM.setUserVisibleHint(isVisibleToUser);
        }
    }

}
