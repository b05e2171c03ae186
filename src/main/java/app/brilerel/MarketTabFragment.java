/*
 * Hosts the market sub-pages in a ViewPager with a tab strip: HK and US always, plus connect and
 * global only when TradeLoginManager.bindCheckPending is false; otherwise the tabs are disabled.
 * The static currentPage remembers the page across instances, and childFM is the page that
 * receives _refresh calls and visibility changes. A pending jump position from MainHelper
 * overrides the remembered page.
 */
package app.brilerel;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import app.model.RefreshItem;

import java.util.ArrayList;
import java.util.List;

public class MarketTabFragment extends BaseFragment {

    /**
     * Static, so it survives view recreation and is shared across instances.
     */
    private static int currentPage = 0;
    public TabPagerStrip tabStrip;
    private ViewPager viewPager;
    private String[] tabTitles;
    private MyFragmentPageAdapter pagerAdapter;
    private ArrayList<Fragment> fragments = new ArrayList<>();

    /**
     * Together with lastPageTime, lets onPageSelected undo one stray page change that fires right
     * after setup.
     */
    private boolean suppressPageChange = true;
    private long lastPageTime;

    private void initViewPager() {

        // A new list is built each time the view is created.
        fragments = new ArrayList<>();

        // Four titles are set even when only two pages exist; setFixCount uses this length.
        tabTitles = new String[]{AppUtils.getString(R.string.com_talrotia_market_hk),
                AppUtils.getString(R.string.com_talrotia_market_us),
                AppUtils.getString(R.string.com_talrotia_market_sh_sz_connect),
                AppUtils.getString(R.string.com_talrotia_market_global)};

        fragments.add(new BrileRelFragment());
        fragments.add(new USMarketFragment());
        if(!TradeLoginManager.bindCheckPending) {
            fragments.add(new MarketConnectFragment());
            fragments.add(new GlobalMarketFragment());
        }else{
            tabStrip.setTabEnable(false);
        }
        pagerAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A page change fired right after setup is reverted to the remembered page
                if (suppressPageChange && System.currentTimeMillis() - lastPageTime < 50 && position != currentPage) {
                    suppressPageChange = false;
                    position = currentPage;

                }

                // A pending jump wins; changeMenu updates currentPage only if the jump position is
                // in range, and the jump position is not cleared here.
                if (MainHelper.getmJumpPosition() != -1) {
                    changeMenu(MainHelper.getmJumpPosition());
                    return;
                }
                currentPage = position;
                changeMenu(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        if (MainHelper.getmJumpPosition() != -1) {
            // An out-of-range jump is ignored but still cleared.
            if (MainHelper.getmJumpPosition() < fragments.size()) {
                currentPage = MainHelper.getmJumpPosition();
            }
            MainHelper.setmJumpPosition(-1);
        }
        // currentPage must be below fragments.size() here; onCreateView forces 0 when only two
        // pages exist.
        childFM = (RefreshContentFragment) fragments.get(currentPage);
        tabStrip.setFixCount(tabTitles.length);
        tabStrip.setTitles(viewPager, tabTitles);
        tabStrip.setCurrentItem(currentPage);

        // Armed last, so the 50 ms window starts after the adapter and strip are set up.
        suppressPageChange = true;
        lastPageTime = System.currentTimeMillis();

    }

    private void initViews() {
        tabStrip = view.findViewById(R.id.id_tab);
        viewPager = view.findViewById(R.id.viewpage);
        initViewPager();
    }

    @Override
    public void _refresh(List<RefreshItem> refreshItems) {
        // Only non-empty refresh lists are forwarded to the current page.
        if (refreshItems.size() != 0 && childFM != null) {
            childFM._refresh(refreshItems);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    @Override
    public void changeMenu(int position) {
        super.changeMenu(position);
        // Positions without a page are ignored after the base handling.
        if (position >= fragments.size()) return;

        currentPage = position;
        childFM = (RefreshContentFragment) fragments.get(position);
        tabStrip.setCurrentItem(currentPage);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.com_talrotia_a_market_base, null);
        if(TradeLoginManager.bindCheckPending){
            currentPage = 0;
        }
        initViews();
        return view;
    }

    @Override
    public void setCurrentMainFragment() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (childFM != null) {
            // Passes visibility on to the current page only.
            childFM.setUserVisibleHint(isVisibleToUser);
        }
    }
}
