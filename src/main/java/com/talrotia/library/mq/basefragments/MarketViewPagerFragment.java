/*
 * Builds a market screen: a header with back, refresh, mode and sort buttons and a title, above a
 * tab strip and a ViewPager whose pages are picked by an integer menu code. The caller must run
 * setParme first, because onCreateView inflates the layout and calls initViews, which shows the
 * stored title and ends by passing the stored code to initSubMenu. initScoll turns a code into tab
 * titles, tab icon flags, button visibility and a new set of page fragments. The view mode lives
 * in the static BarLayoutHelper.viewMode, which the sortable fragment classes share. The mode
 * button and reselecting a tab toggle it, and each tab selection is copied into static fields of
 * other classes, chosen by menu code.
 */
package com.talrotia.library.mq.basefragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import app.calendar.DividendFragment;
import app.calendar.DividendPersonalFragment;
import app.calendar.IpoAllotmentFragment;
import app.calendar.IpoListedFragment;
import app.calendar.IpoListedQuoteFragment;
import app.market2.BarLayoutHelper;
import app.market2.IndustryUpDownFragment;
import app.market2.IndustryUpDownFragment2;
import app.market2.IndustryUpDownFragment3;
import app.market2.MarketConstituentFragment;
import app.market2.MarketHkRankFragment;
import app.market2.MarketRankFragment;
import app.market2.RealtimeEtfFragment;
import app.market2.ShortSellFragment;
import app.market2.SortedEtfFragment;
import app.market2.TransPieFragment;
import app.market2.TurnoverFragment;
import app.market2.USRankFragment;
import app.market2.UsIndustryFragment2;
import app.model.RefreshItem;
import app.brilerel.USRankPart;
import app.brilerel.USSectionConfig;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.mq.setting.SettingHelper;

import raldelia.AShareRankFragment;
import raldelia.HKQuoteHelper;

import java.util.List;

public class MarketViewPagerFragment extends BaseQuoteFragment {
    /**
     * Static handle set to whichever instance last ran onCreateView; nothing in this class clears
     * it, so it can outlive its view.
     */
    public static MarketViewPagerFragment instance;
    public TransTextView titleView;
    /**
     * Root content view, assigned in initViews; this class never reads it.
     */
    public View mainContent;

    /**
     * Menu code from setParme. It picks the branch in initScoll, is handed to the dividend
     * fragments, and decides which static field onTabSelected updates. If setParme is never called
     * it stays 0, which initScoll has no case for.
     */
    private int menuType;
    private String title;

    ImageView modeButton;
    ImageView backButton;

    /**
     * No-argument constructor; the menu code and title are supplied through setParme instead of
     * arguments.
     */
    public MarketViewPagerFragment() {

    }

    /**
     * Flips the shared mode between 0 and 1; any other value falls through both tests and is kept
     * unchanged. Example: with mode 0 it becomes 1, the button shows viewModeIcons[1], and a
     * sortable child reloads.
     */
    private void changeViewMode() {
        if (BarLayoutHelper.viewMode == 0)
            BarLayoutHelper.viewMode = 1;
        else if (BarLayoutHelper.viewMode == 1)
            BarLayoutHelper.viewMode = 0;

        // The static mode is pushed to BaseSortableFragment before any child reloads, so the
        // reload uses the new mode.
        BaseSortableFragment.setViewMode(BarLayoutHelper.viewMode);
        modeButton.setImageResource(viewModeIcons[BarLayoutHelper.viewMode]);

        // The two instanceof checks are independent, so a child that matches both types gets
        // performRequest twice.
        if(childFM != null && childFM instanceof BaseSortableFragment) {
            childFM.performRequest(false);
        }
        if(childFM != null && childFM instanceof BaseIndexedSortableFragment) {
            // The indexed type keeps its own static mode, so it is set again here. Its timer is
            // cancelled only when the new mode is 0, handler message 2 is sent, and the loading
            // indicator is hidden.
            BaseIndexedSortableFragment.setViewMode(BarLayoutHelper.viewMode);
            childFM.performRequest(false);
            if(BarLayoutHelper.viewMode == 0)
                ((BaseIndexedSortableFragment) childFM).cancelTimer();
            childFM.mHandler.sendEmptyMessage(2);
            childFM.setLoadingVisibility(false);
        }

        // The settings layer is told about the change after the children have been updated.
        SettingHelper.changeMarketViewMode();

    }

    /**
     * Shared by the four exchange menu codes (60 to 63): the same title array and three
     * USRankFragment pages numbered 0, 1 and 2 for the given exchange code. Refresh is hidden when
     * the US quote type check is true.
     */
    private void addExchangeTabs(String exchange) {
        tabTitles = AppUtils.resources.getStringArray(R.array.com_talrotia_us_rank_title_array);
        refresh.setVisibility(ConfigurationUtils.isUSQuoteTypeSs() ? View.GONE : View.VISIBLE);
        fragments.add(USRankFragment.newInstance(exchange, 0));
        fragments.add(USRankFragment.newInstance(exchange, 1));
        fragments.add(USRankFragment.newInstance(exchange, 2));
    }

    @Override
    public void dismissAllLoading() {
        // Only the current child's loading indicator is hidden; other pages are left alone.
        if (childFM != null)
            childFM.setLoadingVisibility(false);
    }

    @Override
    protected void initScoll(int curItem) {
        switch (curItem) {
            case 18:
                showTabIcons = new boolean[]{true, true, true, true, true, true, true};
                tabTitles = AppUtils.resources.getStringArray(R.array.com_talrotia_market_rank_title_array);
                // With the HK quote type check true, the refresh button shows only when
                // SettingLibHelper.updateType is 0 (updateType 1 hides it) and the rank pages are
                // MarketHkRankFragment. Otherwise refresh always shows and MarketRankFragment is
                // used.
                if (ConfigurationUtils.isHkQuoteTypeSs()) {
                    refresh.setVisibility(SettingLibHelper.updateType == 0 ? View.VISIBLE : View.GONE);
                    // First argument is the rank group (0 here, 1 for code 19, 2 for code 20); the
                    // second is the tab position, 0 to 6.
                    fragments.add(MarketHkRankFragment.newInstance(0, 0));
                    fragments.add(MarketHkRankFragment.newInstance(0, 1));
                    fragments.add(MarketHkRankFragment.newInstance(0, 2));
                    fragments.add(MarketHkRankFragment.newInstance(0, 3));
                    fragments.add(MarketHkRankFragment.newInstance(0, 4));
                    fragments.add(MarketHkRankFragment.newInstance(0, 5));
                    fragments.add(MarketHkRankFragment.newInstance(0, 6));
                } else {
                    refresh.setVisibility(View.VISIBLE);
                    fragments.add(MarketRankFragment.newInstance(0, 0));
                    fragments.add(MarketRankFragment.newInstance(0, 1));
                    fragments.add(MarketRankFragment.newInstance(0, 2));
                    fragments.add(MarketRankFragment.newInstance(0, 3));
                    fragments.add(MarketRankFragment.newInstance(0, 4));
                    fragments.add(MarketRankFragment.newInstance(0, 5));
                    fragments.add(MarketRankFragment.newInstance(0, 6));
                }
                break;
            case 19:
                // Codes 19 and 20 share title array2 and four tabs each and differ only in the
                // group number passed to the fragments.
                showTabIcons = new boolean[]{true, true, true, true};
                tabTitles = AppUtils.resources.getStringArray(R.array.com_talrotia_market_rank_title_array2);
                if (ConfigurationUtils.isHkQuoteTypeSs()) {
                    refresh.setVisibility(SettingLibHelper.updateType == 0? View.VISIBLE : View.GONE);
                    fragments.add(MarketHkRankFragment.newInstance(1, 0));
                    fragments.add(MarketHkRankFragment.newInstance(1, 1));
                    fragments.add(MarketHkRankFragment.newInstance(1, 2));
                    fragments.add(MarketHkRankFragment.newInstance(1, 3));
                } else {
                    refresh.setVisibility(View.VISIBLE);
                    fragments.add(MarketRankFragment.newInstance(1, 0));
                    fragments.add(MarketRankFragment.newInstance(1, 1));
                    fragments.add(MarketRankFragment.newInstance(1, 2));
                    fragments.add(MarketRankFragment.newInstance(1, 3));
                }
                break;
            case 20:
                showTabIcons = new boolean[]{true, true, true, true};
                tabTitles = AppUtils.resources.getStringArray(R.array.com_talrotia_market_rank_title_array2);
                if (ConfigurationUtils.isHkQuoteTypeSs()) {
                    refresh.setVisibility(SettingLibHelper.updateType == 0 ? View.VISIBLE : View.GONE);
                    fragments.add(MarketHkRankFragment.newInstance(2, 0));
                    fragments.add(MarketHkRankFragment.newInstance(2, 1));
                    fragments.add(MarketHkRankFragment.newInstance(2, 2));
                    fragments.add(MarketHkRankFragment.newInstance(2, 3));
                } else {
                    refresh.setVisibility(View.VISIBLE);
                    fragments.add(MarketRankFragment.newInstance(2, 0));
                    fragments.add(MarketRankFragment.newInstance(2, 1));
                    fragments.add(MarketRankFragment.newInstance(2, 2));
                    fragments.add(MarketRankFragment.newInstance(2, 3));
                }
                break;
            case 60:
                // Each exchange code maps to an exchange string passed through to USRankFragment;
                // the tab setup is shared.
                addExchangeTabs("US.NASDAQ");
                break;
            case 61:
                addExchangeTabs("US.NYSE");
                break;
            case 62:
                addExchangeTabs("US.NYSE-M");
                break;
            case 63:
                addExchangeTabs("US.ARCA");
                break;
            case 100: // Market analysis
                tabTitles = AppUtils.resources.getStringArray(R.array.com_talrotia_market_analysis);
                refresh.setVisibility(View.VISIBLE);
                // Three pages for this menu, each built with its no-argument constructor.
                fragments.add(new TransPieFragment());
                fragments.add(new TurnoverFragment());
                fragments.add(new ShortSellFragment());
                break;
            case 16: //HK Industry UpDn
                tabTitles = AppUtils.resources.getStringArray(R.array.com_talrotia_market_industry_downup_array);
                if (ConfigurationUtils.isHkQuoteTypeSs()) {
                    refresh.setVisibility(SettingLibHelper.updateType == 0? View.VISIBLE : View.GONE);
                    fragments.add(IndustryUpDownFragment3.newInstance("up"));
                    fragments.add(IndustryUpDownFragment3.newInstance("down"));
                } else {
                    refresh.setVisibility(View.VISIBLE);
                    fragments.add(IndustryUpDownFragment2.newInstance("up"));
                    fragments.add(IndustryUpDownFragment2.newInstance("down"));
                }
                break;
            case 31: // Industry UpDn, starting at the pending index which is then cleared
                tabTitles = AppUtils.resources.getStringArray(R.array.com_talrotia_market_industry_downup_array);
                refresh.setVisibility(View.VISIBLE);
                // Both pages read the same pending index, and it is set back to 0 only after both
                // have read it. A later opening of this menu then starts from 0 unless something
                // sets the index again.
                fragments.add(IndustryUpDownFragment.newInstance(0, HKQuoteHelper.pendingIndex));
                fragments.add(IndustryUpDownFragment.newInstance(1, HKQuoteHelper.pendingIndex));
                HKQuoteHelper.pendingIndex = 0;
                break;
            case 66: // US Industry UpDn
                tabTitles = AppUtils.resources.getStringArray(R.array.com_talrotia_market_industry_downup_array);
                // Refresh is hidden only when the US quote type check is true and updateType is
                // not 0; in every other case it shows.
                refresh.setVisibility((!ConfigurationUtils.isUSQuoteTypeSs() || SettingLibHelper.updateType == 0) ? View.VISIBLE : View.GONE);
                fragments.add(UsIndustryFragment2.newInstance("up"));
                fragments.add(UsIndustryFragment2.newInstance("down"));
                break;
            case 65: //US constituent
                // Only this code and 14 make the sort button visible here; the other codes leave
                // it in its layout state.
                sortButton.setVisibility(View.VISIBLE);
                tabTitles = AppUtils.resources.getStringArray(R.array.com_talrotia_marketus_constituent_array);
                refresh.setVisibility(ConfigurationUtils.isUSQuoteTypeSs() ? View.GONE : View.VISIBLE);
                // remarkView is an inherited field that initViews assigns, so it is checked for
                // null before use.
                if (remarkView != null) {
                    remarkView.setVisibility(View.VISIBLE);
                }
                // One constituent page per index code; tab order follows the strings below.
                fragments.add(MarketConstituentFragment.newInstance("US.DJI30"));
                fragments.add(MarketConstituentFragment.newInstance("US.NDI3K"));
                fragments.add(MarketConstituentFragment.newInstance("US.SPI500"));
                break;
            case 34:
                // Codes 33 and 34 build the same eight pages and differ only in the first
                // argument, 0 here and 1 for code 33.
                showTabIcons = new boolean[]{true, true, true, true, true, true, true, true};
                tabTitles = AppUtils.resources.getStringArray(R.array.com_talrotia_ashare_rank_title_array);
                refresh.setVisibility(View.VISIBLE);
                fragments.add(AShareRankFragment.newInstance(1, 0));
                fragments.add(AShareRankFragment.newInstance(1, 1));
                fragments.add(AShareRankFragment.newInstance(1, 2));
                fragments.add(AShareRankFragment.newInstance(1, 3));
                fragments.add(AShareRankFragment.newInstance(1, 4));
                fragments.add(AShareRankFragment.newInstance(1, 5));
                fragments.add(AShareRankFragment.newInstance(1, 6));
                fragments.add(AShareRankFragment.newInstance(1, 7));
                break;
            case 33:
                showTabIcons = new boolean[]{true, true, true, true, true, true, true, true};
                tabTitles = AppUtils.resources.getStringArray(R.array.com_talrotia_ashare_rank_title_array);
                refresh.setVisibility(View.VISIBLE);
                fragments.add(AShareRankFragment.newInstance(0, 0));
                fragments.add(AShareRankFragment.newInstance(0, 1));
                fragments.add(AShareRankFragment.newInstance(0, 2));
                fragments.add(AShareRankFragment.newInstance(0, 3));
                fragments.add(AShareRankFragment.newInstance(0, 4));
                fragments.add(AShareRankFragment.newInstance(0, 5));
                fragments.add(AShareRankFragment.newInstance(0, 6));
                fragments.add(AShareRankFragment.newInstance(0, 7));
                break;
            case 14: // HK ETF
                showTabIcons = new boolean[]{true, true};
                sortButton.setVisibility(View.VISIBLE);
                // Titles are built from two separate strings, not an array, so their order must
                // match the ETF then LIP pages added below.
                tabTitles = new String[]{AppUtils.getString(R.string.com_talrotia_market_hk_etf), AppUtils.getString(R.string.com_talrotia_market_hk_lip)};
                if (ConfigurationUtils.isHkQuoteTypeSs()) {
                    refresh.setVisibility(SettingLibHelper.updateType == 0 ? View.VISIBLE : View.GONE);
                    fragments.add(RealtimeEtfFragment.newInstance("ETF"));
                    fragments.add(RealtimeEtfFragment.newInstance("LIP"));
                } else {
                    refresh.setVisibility(View.VISIBLE);
                    fragments.add(SortedEtfFragment.newInstance("ETF"));
                    fragments.add(SortedEtfFragment.newInstance("LIP"));
                }
                break;
            // All three codes share one layout. The code itself is passed to both fragments so
            // each page can tell which menu opened it. Refresh visibility is not set in this
            // branch.
            case 995:
            case 994:
            case 993:
                tabTitles = AppUtils.resources.getStringArray(R.array.com_talrotia_calendar_dividend_array);
                fragments.add(DividendFragment.newInstance(menuType));
                fragments.add(DividendPersonalFragment.newInstance(menuType));
                break;

            // IPO calendar
            case 8: {
                // Three tabs in this order: IpoAllotmentFragment (the upcoming IPOs), a listed
                // fragment, then IpoAllotmentFragment.
                refresh.setVisibility(SettingLibHelper.updateType == 0 ? View.VISIBLE : View.GONE);
                fragments.add(new IpoAllotmentFragment());

                tabTitles = AppUtils.resources.getStringArray(R.array.com_talrotia_calendar_IPO_array);
                // The quote variant of the listed page is used only when the session is dynamic
                // and the HK quote type check is true; otherwise the plain listed page is used.
                if (AppUtils.isDynamicSession && ConfigurationUtils.isHkQuoteTypeSs()) {
                    fragments.add(new IpoListedQuoteFragment());
                } else {
                    fragments.add(new IpoListedFragment());
                }
                fragments.add(new IpoAllotmentFragment());
                break;
            }
            default:
        }
    }

    /**
     * Looks up and wires every header and pager view. It depends on the inherited view having been
     * inflated, which onCreateView does just before calling it.
     */
    protected void initViews() {
        refresh = (ImageView) view.findViewById(R.id.refresh);
        modeButton = (ImageView) view.findViewById(R.id.mode);
        backButton = (ImageView) view.findViewById(R.id.back);
        sortButton = (ImageView) view.findViewById(R.id.sort);
        sortButton.setOnClickListener(clickListener);

        // The four header icons are given the same square size from AuxiliaryUtil.titleIconSize.
        AppUtils.reSizeView(backButton, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
        AppUtils.reSizeView(refresh, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
        AppUtils.reSizeView(modeButton, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
        AppUtils.reSizeView(sortButton, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
        refresh.setOnClickListener(clickListener);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the hosting activity, not just this fragment.
                getActivity().finish();
            }
        });

        // The icon is set from the current shared mode before any toggle, so it matches a mode
        // restored from earlier use.
        modeButton.setImageResource(viewModeIcons[BarLayoutHelper.viewMode]);
        modeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeViewMode();
            }
        });



        tabStrip = (TabPagerStrip) view.findViewById(R.id.id_tab);
        tabStrip.setTabSelectedListener(new TabPagerStrip.OnTabSelectedListener() {

            @Override
            public void onTabSelected(int position) {
                // Stamps the mode icon on the tab held in the inherited currentTab field, not on
                // the position argument.
                tabStrip.setItemIcon(currentTab, viewModeIcons[BarLayoutHelper.viewMode]);

                // remember the selected tab for this menu
                if (menuType == 18) {
                    // Each rank or exchange menu stores the tab index in its own static field in
                    // another class, so that class can use it later. Codes without a branch here
                    // store nothing.
                    app.brilerel.MarketRankFragment.savedTabDefault = currentTab;
                }
                if (menuType == 19) {
                    app.brilerel.MarketRankFragment.savedTabWarrant = currentTab;
                }
                if (menuType == 20) {
                    app.brilerel.MarketRankFragment.savedTabCbbc = currentTab;
                }
                if (menuType == 33) {
                    USSectionConfig.pageIndex = currentTab;
                }
                if (menuType == 34) {
                    USSectionConfig.pageCount = currentTab;
                }
                if (menuType == 60) {
                    USRankPart.nasdaqIndex = currentTab;
                }
                if (menuType == 61) {
                    USRankPart.nyseIndex = currentTab;
                }
                if (menuType == 62) {
                    USRankPart.nyseMIndex = currentTab;
                }
                if (menuType == 63) {
                    USRankPart.arcaIndex = currentTab;
                }
            }


            @Override
            public void onTabReSelected(int position) {
                // Tapping the already selected tab acts like the mode button, then refreshes that
                // tab's icon to the new mode.
                changeViewMode();
                tabStrip.setItemIcon(position, viewModeIcons[BarLayoutHelper.viewMode]);
            }
        });

        viewPager = (ViewPager) view.findViewById(R.id.viewpage);
        // The adapter is given the fragments list that initScoll fills and a child fragment
        // manager, so the pages belong to this fragment.
        pagerAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), fragments);

        // Page changes go to the inherited pageChangeListener; this class adds no page logic of
        // its own.
        viewPager.addOnPageChangeListener(pageChangeListener);

        titleView = (TransTextView) view.findViewById(R.id.title);
        // Shows the title from setParme; if setParme was not called, the title is null.
        titleView.setText(title);

        timeView = (TransTextView) view.findViewById(R.id.time);
        timeView2 = (TransTextView) view.findViewById(R.id.time2);
        remarkView = (TransTextView) view.findViewById(R.id.talrotia_remark);

        mainContent =  view.findViewById(R.id.main_content);
        // Runs last, after every view field above is assigned, so the menu setup can use refresh,
        // sortButton, remarkView and the pager.
        initSubMenu(menuType);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Records this as the static instance before anything else, so it is set even though
        // layout work follows.
        instance = this;

        // The starting mode goes to only one of the two sortable base classes, chosen by the HK
        // quote type check. changeViewMode, by contrast, always sets BaseSortableFragment.
        if (ConfigurationUtils.isHkQuoteTypeSs()) {
            BaseIndexedSortableFragment.setViewMode(BarLayoutHelper.viewMode);
        } else {
            BaseSortableFragment.setViewMode(BarLayoutHelper.viewMode);
        }

        // Inflated with a null parent, so layout parameters from the container are not applied
        // here.
        view = inflater.inflate(R.layout.com_talrotia_viewpager_basefrag, null);
        // Marks a fresh creation and stamps its time in inherited fields before the views are
        // built.
        justCreated = true;
        createTime = System.currentTimeMillis();

        initViews();
        // The ad is added only outside a dynamic session.
        if (!AppUtils.isDynamicSession) {
            super.addAd(view);
        }
        return view;

    }

    /**
     * Must be called before the view is created. initViews reads both values once, so a later call
     * does not change the shown title or tab set.
     */
    public void setParme(int menuType, String title) {
        this.menuType = menuType;
        this.title = title;
    }

    @Override
    public void _refresh(List<RefreshItem> items) {
        // Adds nothing of its own; refresh items go straight to the base handling.
        super._refresh(items);
    }

    @Override
    public void changeSubMenu(int mtype) {
        // Submenu changes are passed unchanged to the base class.
        super.changeSubMenu(mtype);
    }

}
