/*
 * Hosts the main trading tab screen: a ViewPager and TabPagerStrip over four child pages (place
 * order, portfolio, today order, history) plus title-bar menu, notification, search and refresh
 * controls. The chosen page lives in the static selectedIndex, so all instances share it and a new
 * instance reopens the last page. The inherited childFM tracks that page, and the refresh and
 * message methods forward to it. Page changes run from the pager listener through changeMenu into
 * changeFragment; search results come back through onActivityResult as a code handed to onChange.
 */
package app.trade;

import app.model.RefreshItem;

import android.content.Intent;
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
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import java.util.ArrayList;
import java.util.List;

public class TradeHomeFragment extends BaseFragment {
    TransTextView titleView3;
    LinearLayout contentLayout;
    public TabPagerStrip tabStrip;
    private ViewPager viewPager;
    private MyFragmentPageAdapter pagerAdapter;
    private String[] tabTitles;
    /**
     * Static and starting at 1, the portfolio page; changeFragment writes it, so the next
     * initViewPager starts from the last page shown. Example: leaving on history sets it to 3, and
     * the next screen opens on history unless lastRowIndex or news refreshing overrides it.
     */
    public static int selectedIndex = 1;
    public TradeOrderFragment placeOrderFragment;
    /**
     * portfolioFragment holds the OrderStatusFragment on page 2, titled today order;
     * todayOrderFragment below holds the PortfolioFragment on page 1, titled portfolio.
     */
    public OrderStatusFragment portfolioFragment;
    public PortfolioFragment todayOrderFragment;
    public TradeHistoryFragment historyFragment;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private long lastPageChangeTime;
    private boolean firstPageLoad = true;
    /**
     * Read only in initViewPager, so it must be set before onCreateView; when true the strip opens
     * on page 2 while childFM still follows selectedIndex.
     */
    public boolean showTodayOrder = false;

    private void initViews() {
        ImageView menuIcon = (ImageView) view.findViewById(R.id.menu_icon);
        // The menu and notification icons are optional in the layout and wired only when found.
        if (menuIcon != null) {
            setMenuClick(menuIcon);
        }

        ImageView notification = (ImageView) view.findViewById(R.id.notification);
        if (notification != null) setNotificationClick(notification);

        titleView3 = (TransTextView) view.findViewById(com.talrotia.centaline.android.R.id.title);
        contentLayout = (LinearLayout) view.findViewById(R.id.main_content);

        refresh = (ImageView) view.findViewById(R.id.refresh);
        search = (ImageView) view.findViewById(R.id.search);

        AuxiliaryUtil.reSizeView(refresh, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
        AuxiliaryUtil.reSizeView(search, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);

        refresh.setOnClickListener(clickListener);
        search.setOnClickListener(clickListener);
        // Refresh is made visible only when isHkQuoteTypeSs returns false; otherwise it keeps the
        // layout's visibility.
        if (!ConfigurationUtils.isHkQuoteTypeSs())
            refresh.setVisibility(View.VISIBLE);
        initViewPager();
    }

    private void initViewPager() {
        tabStrip = (TabPagerStrip) view.findViewById(R.id.id_tab);
        viewPager = (ViewPager) view.findViewById(R.id.viewpage);

        fragments = new ArrayList<>();
        tabTitles = new String[]{AuxiliaryUtil.getString(R.string.com_talrotia_trade_place_order),
                AuxiliaryUtil.getString(R.string.com_talrotia_trade_portfolio),
                AuxiliaryUtil.getString(R.string.com_talrotia_trade_today_order),
                AuxiliaryUtil.getString(R.string.com_talrotia_trade_history_record)};


        todayOrderFragment = new PortfolioFragment();
        placeOrderFragment = new TradeOrderFragment();
        portfolioFragment = new OrderStatusFragment();
        historyFragment = new TradeHistoryFragment();

        // List order defines page indexes and must match tabTitles: 0 TradeOrderFragment, 1
        // PortfolioFragment, 2 OrderStatusFragment, 3 TradeHistoryFragment.
        fragments.add(placeOrderFragment);
        fragments.add(todayOrderFragment);
        fragments.add(portfolioFragment);
        fragments.add(historyFragment);

        pagerAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), fragments);
        // With four pages, a limit of 3 keeps every page created, so tab switches do not rebuild
        // children.
        viewPager.setOffscreenPageLimit(3);

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // A selection arriving within 50 ms of setup that differs from selectedIndex is
                // rewritten to selectedIndex, once. Example: selectedIndex 1 and a callback for
                // position 0 five milliseconds after setup gives page 1 and disarms the guard.
                if (firstPageLoad && System.currentTimeMillis() - lastPageChangeTime < 50 && position != selectedIndex) {
                    position = selectedIndex;
                    firstPageLoad = false;
                }
                // A pending MainHelper jump position wins over the selected page, and the strip is
                // not moved in that branch.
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

        // Start page precedence: the previous selectedIndex, then AppUtils.lastRowIndex (consumed
        // by resetting it to -1), then currentChildIndex while AppUtils.isNewsRefreshing. Example:
        // lastRowIndex 3 with no news refresh opens history.
        int lastIndex = AppUtils.lastRowIndex;
        if (lastIndex != -1) {
            selectedIndex = lastIndex;
            AppUtils.lastRowIndex = -1;
        }
        tabStrip.setTitles(viewPager, tabTitles);
        if (AppUtils.isNewsRefreshing)
            selectedIndex = currentChildIndex;
        // childFM is set directly here so forwarding works before any page callback arrives.
        childFM = (RefreshContentFragment) fragments.get(selectedIndex);
        if (showTodayOrder) {
            tabStrip.setCurrentItem(2);
        } else {
            tabStrip.setCurrentItem(selectedIndex);
        }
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
        // The place-order page uses its own refreshChild; others re-request data, passing whether
        // SettingLibHelper.updateType equals 1.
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
        initViews();
        return view;
    }

    public void changeFragment(int index) {

        // Indexes past the last page are ignored, leaving selectedIndex and childFM unchanged.
        if (index >= fragments.size())
            return;
        selectedIndex = index;
        if(MainHelper.isJumpFromMenu()) {
            MainHelper.setJumpFromMenu(false);
        }
        childFM = (RefreshContentFragment) fragments.get(selectedIndex);
        // From outside the listener this fires onPageSelected, which calls changeMenu with the
        // same index again; the repeated setCurrentItem targets the page already shown, so the
        // chain stops.
        viewPager.setCurrentItem(selectedIndex);
    }

    @Override
    public void changeMenu(int index) {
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
        // referring to it once the view is gone.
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
                // Search shows the inherited popup bar with true.
                showPopupBar(true);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Starts empty so a null Intent skips onChange; only a non-empty code extra triggers it.
        String code = "";
        if (data != null) {
            code = data.getStringExtra("code");
        }
        if (!StringUtil.isEmpty(code)) onChange(code);
    }
}
