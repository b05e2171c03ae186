/*
 * Hosts three notification tabs in a ViewPager with a tab strip and forwards refresh requests to
 * whichever tab is showing. initData must run before initViews, because the adapter and the
 * first-tab selection read pages and tabTitles. The first two tabs hold real content only if the
 * user is logged in when the view is created, and a placeholder otherwise. The third tab is always
 * NotificationNewsFragment2.
 */
package notification;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import app.calendar.PlaceholderFragment;

import java.util.ArrayList;
import java.util.List;

public class NotificationCenterFragment extends RefreshContentFragment {
    private View rootView;
    private MyFragmentPageAdapter pagerAdapter;
    private TabPagerStrip tabStrip;
    private ViewPager viewPager;
    private String[] tabTitles;
    private List<Fragment> pages;
    /**
     * The page that receives sendRequest. It starts as page 0 and is updated on every page
     * selection.
     */
    private RefreshContentFragment currentFragment;

    private void initData() {
        tabTitles = AppUtils.resources.getStringArray(R.array.com_talrotia_centaline_notification_center_array);

        pages = new ArrayList<>();
        // Login is checked only here, at view creation, so a later login does not replace the
        // placeholders.
        pages.add(MainHelper.isLoginOn() ? NotificationFragment.newInstance() : PlaceholderFragment.newInstance(""));
        pages.add(MainHelper.isLoginOn() ? NotificationNewsFragment.newInstance() : PlaceholderFragment.newInstance(""));

        pages.add(NotificationNewsFragment2.newInstance(0));

    }

    public static NotificationCenterFragment newInstance() {
        Bundle args = new Bundle();
        NotificationCenterFragment fragment = new NotificationCenterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    protected void initViews() {
        tabStrip = (TabPagerStrip) rootView.findViewById(R.id.id_tab);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpage);

        // Uses the child fragment manager so the pages are nested under this fragment.
        pagerAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), pages);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int page) {
                // The cast requires every page, placeholders included, to be a
                // RefreshContentFragment.
                currentFragment = (RefreshContentFragment) pages.get(page);
                tabStrip.setCurrentItem(page);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // One dot id per tab, in the same order as the three pages built in initData.
        tabStrip.setTitles(viewPager, tabTitles, new String[]{"dotId_notificationCenter_2go", "dotId_notificationCenter_ae", "dotId_notificationCenter_news"}, new boolean[0]);
        tabStrip.setCurrentItem(0);
        currentFragment = (RefreshContentFragment) pages.get(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_tab_viewpager_layout, container, false);
        initData();
        initViews();
        return rootView;
    }

    @Override
    public void sendRequest(boolean force) {
        // currentFragment is null until initViews has run; a request before that is dropped.
        if (currentFragment != null) {
            currentFragment.sendRequest(force);
        }
    }

    @Override
    public void _refreshUI(Message message) {

    }
}
