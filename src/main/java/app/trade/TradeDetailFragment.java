/*
 * Hosts a four-page trading screen: a ViewPager and a TabPagerStrip over place-order, portfolio,
 * today-order and history child fragments, under a title bar with back, search and refresh
 * buttons. The inherited childFM tracks the page in currentIndex, and refresh, _refresh,
 * _refreshUI and dismissAllLoading forward to it. Page changes flow from the pager listener into
 * changeMenu, then changeFragment, which updates currentIndex and childFM and moves the pager.
 * initViewPager picks the start page once from shared static state, and
 * configChangeByThemeSavaData stashes the current page so the next instance can reopen it.
 */
package app.trade;

import app.model.RefreshItem;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.android.iq.trade.OrderStatusFragment;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import java.util.ArrayList;
import java.util.List;

import app.quote.search.SearchLauncher;

public class TradeDetailFragment extends BaseFragment {
    TransTextView titleView4;
    LinearLayout contentLayout;
    public TabPagerStrip tabStrip;
    private ViewPager viewPager;
    private MyFragmentPageAdapter pagerAdapter;
    private String[] tabTitles;
    /**
     * Index of the visible page, 0 to 3 in the order of fragments; it decides childFM and the page
     * stashed for the next instance.
     */
    public int currentIndex = 0;
    public TradeOrderFragment placeOrderFragment;
    public OrderStatusFragment todayOrderFragment;
    public PortfolioFragment portfolioFragment;
    public TradeHistoryFragment historyFragment;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Together with firstPageLoad this forms a one-shot guard in onPageSelected: both are set at
     * the end of initViewPager, and firstPageLoad is cleared only when the guard actually
     * overrides a position.
     */
    private long lastPageChangeTime;
    private boolean firstPageLoad = true;
    /**
     * Static, so it outlives this instance: configChangeByThemeSavaData writes the page index
     * under POSITION, and the next initViewPager reads it once and sets it back to null.
     */
    private static Bundle savedState;

    private void initViews() {
        titleView4 = (TransTextView) view.findViewById(com.talrotia.centaline.android.R.id.title);
        contentLayout = (LinearLayout) view.findViewById(R.id.main_content);

        refresh = (ImageView) view.findViewById(R.id.refresh);
        search = (ImageView) view.findViewById(R.id.search);
        // The back button is made visible here and finishes the hosting activity when tapped.
        ImageView back = (ImageView) view.findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        AuxiliaryUtil.reSizeView(back, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
        AuxiliaryUtil.reSizeView(refresh, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
        AuxiliaryUtil.reSizeView(search, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
        refresh.setOnClickListener(clickListener);
        search.setOnClickListener(clickListener);
        back.setOnClickListener(clickListener);
        // Refresh is made visible only when isHkQuoteTypeSs returns false; otherwise it keeps the
        // visibility the layout gives it.
        if (!ConfigurationUtils.isHkQuoteTypeSs())
            refresh.setVisibility(View.VISIBLE);
        initViewPager();
    }

    private void initViewPager() {
        tabStrip = (TabPagerStrip) view.findViewById(R.id.id_tab);
        viewPager = (ViewPager) view.findViewById(R.id.viewpage);

        fragments = new ArrayList<>();
        // Titles must stay in the same order as fragments below, since tab i labels page i.
        tabTitles = new String[]{AuxiliaryUtil.getString(R.string.com_talrotia_trade_place_order),
                AuxiliaryUtil.getString(R.string.com_talrotia_trade_portfolio),
                AuxiliaryUtil.getString(R.string.com_talrotia_trade_today_order),
                AuxiliaryUtil.getString(R.string.com_talrotia_trade_history_record)};

        portfolioFragment = new PortfolioFragment();
        placeOrderFragment = TradeOrderFragment.newInstance(2001);
        todayOrderFragment = new OrderStatusFragment();
        historyFragment = new TradeHistoryFragment();

        fragments.add(placeOrderFragment);
        fragments.add(portfolioFragment);
        fragments.add(todayOrderFragment);
        fragments.add(historyFragment);

        pagerAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), fragments);
        // With four pages, a limit of 3 keeps every page created, so switching tabs does not
        // rebuild child fragments.
        viewPager.setOffscreenPageLimit(3);

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A selection arriving within 50 ms of setup that differs from currentIndex is
                // replaced by currentIndex, once. Example: setup ends at time T with currentIndex
                // 2; a callback with position 0 at T+10 ms is rewritten to 2 and the guard is
                // disarmed.
                if (firstPageLoad && System.currentTimeMillis() - lastPageChangeTime < 50 && position != currentIndex) {
                    position = currentIndex;
                    firstPageLoad = false;
                }
                // A pending jump position from MainHelper wins over the selected page, and the
                // strip is not moved in that branch.
                if (MainHelper.getmJumpPosition() != -1) {
                    changeMenu(MainHelper.getmJumpPosition());
                } else {
                    tabStrip.setCurrentItem(position);
                    changeMenu(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Start page precedence, lowest to highest: default 0, AppUtils.lastRowIndex (consumed by
        // resetting it to -1), currentChildIndex while AppUtils.isNewsRefreshing, then savedState.
        // Example: lastRowIndex 2 with no other source gives page 2, the today-order page.
        int lastIndex = AppUtils.lastRowIndex;
        if (lastIndex != -1) {
            currentIndex = lastIndex;
            AppUtils.lastRowIndex = -1;
        }
        tabStrip.setTitles(viewPager, tabTitles);
        if (AppUtils.isNewsRefreshing)
            currentIndex = currentChildIndex;

        if (savedState != null) {
            currentIndex = savedState.getInt("POSITION");
            savedState = null;
        }

        // childFM is set here directly, before any page callback, so the forwarding methods work
        // right after onCreateView.
        childFM = (RefreshContentFragment) fragments.get(currentIndex);
        tabStrip.setCurrentItem(currentIndex);
        firstPageLoad = true;
        lastPageChangeTime = System.currentTimeMillis();
    }

    @Override
    public void _refresh(List<RefreshItem> items) {
        // An empty list is ignored, and nothing is forwarded while no child page is set.
        if (items.size() != 0) {
            if (childFM != null) {
                childFM._refresh(items);
            }
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        childFM._refreshUI(msg);
    }

    @Override
    public void refreshBaseAndScrollTop() {
        super.refreshBaseAndScrollTop();
    }

    @Override
    public void refresh() {
        // The place-order page has its own refreshChild; other pages re-request their data,
        // passing whether SettingLibHelper.updateType equals 1.
        if (childFM != null)
            if (childFM instanceof TradeOrderFragment) {
                ((TradeOrderFragment) childFM).refreshChild();
            } else
                childFM.performRequest(SettingLibHelper.updateType == 1);
    }

    @Override
    public void dismissAllLoading() {
        if (childFM != null)
            childFM.setLoadingVisibility(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters are not resolved against
        // container.
        view = inflater.inflate(R.layout.com_talrotia_trade_main, null, false);
        // initViews needs view to be set first, since every lookup goes through it.
        initViews();
        return view;
    }

    @Override
    public void configChangeByThemeSavaData() {
        // Only the page index is kept; the child fragments themselves are rebuilt by the next
        // initViewPager.
        savedState = new Bundle();
        savedState.putInt("POSITION", currentIndex);
    }

    public void changeFragment(int index) {

        // Indexes past the last page are ignored, leaving currentIndex and childFM unchanged.
        if (index >= fragments.size())
            return;
        this.currentIndex = index;
        if (MainHelper.isJumpFromMenu()) {
            MainHelper.setJumpFromMenu(false);
        }
        childFM = (RefreshContentFragment) fragments.get(this.currentIndex);
        // When called from outside the listener, this fires onPageSelected, which calls changeMenu
        // again with the same index; that second setCurrentItem targets the page already shown, so
        // the chain stops there.
        viewPager.setCurrentItem(this.currentIndex);
    }

    @Override
    public void changeMenu(int index) {
        // The base class handles the index first, then the local page state follows.
        super.changeMenu(index);
        changeFragment(index);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clickListener is an inner class holding this fragment, so the refresh button stops
        // referring to it once the view is torn down.
        refresh.setOnClickListener(null);
        AuxiliaryUtil.setArgumentsNull(this);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int resId = v.getId();
            if (resId == R.id.refresh) {
                refresh();
            } else if (resId == R.id.search) {
                // The search screen is built with this fragment as its target.
                SearchLauncher.SearchLauncherBuilder builder = new SearchLauncher.SearchLauncherBuilder(getActivity());
                builder.build(TradeDetailFragment.this);
            } else if (resId == R.id.back) {
                getActivity().finish();
            }
        }
    };
}
