/*
 * Shows four tabbed panels of market-connect turnover figures: for each tab, a volume chart, a
 * two-page bar and net-flow chart, and daily and monthly history lists, under summary rows of
 * turnover values, balances, bars and buy-minus-sell flow. prepareCodes picks the quote codes and
 * field "37" and seeds turnoverByCode with Long.MIN_VALUE, meaning no data. initViews then builds
 * the pages through createPageViews. sendRequest subscribes or polls the summary codes.
 * setReturnData formats each incoming value into its QuoteData and into turnoverByCode, and
 * handleUI paints the summary from both. requestPageData loads the history lists and charts for
 * one tab, and the static selectedTab decides which PageHolder every callback writes into.
 */
package raldelia;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.request.ChartCommand;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListView;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.ViewPagerScrollView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.BaseIndexedSortableFragment;
import com.talrotia.library.mq.basefragments.BaseQuoteFragment;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.Response;

import adapter.QuotaHistory12mAdapter;
import adapter.QuotaHistoryAdapter;

import app.chart.indicator.ChartData;
import app.chart.indicator.ChartDataHelper;
import app.log.ChartDataResponse;
import app.log.Logger;
import app.market2.BarLayoutHelper;
import app.marketdata.TradingHours;
import app.model.QuoteData;
import refresh.ScreenRefresher;
import app.request.RequestApi;
import app.request.UsIndustryRequests;
import ui.pager.DotIndicator;
import ui.pager.PageSelectedListener;
import ui.pager.ViewListPagerAdapter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The base class supplies resultMap, codes, fieldList, swipe, mHandler and the request and
 * callback plumbing that this fragment overrides.
 */
public class RaldeLiaQuotaFragment extends BaseIndexedSortableFragment {
    private View rootView;
    public ViewPager viewPager;
    private MyScrollView.OnScrollListener scrollListener;
    private TabPagerStrip topTab;
    private TabPagerStrip quotaConnectTab;
    private ViewPagerScrollView scrollLayout;

    /**
     * Has one holder per entry in tabTitles, indexed the same way as selectedTab and as pages of
     * viewPager.
     */
    private PageHolder[] pageHolders;
    private String[] tabTitles;
    private List<View> pageViews = new ArrayList<>();

    private View shSdqBar, shSdlBar, hkHdqBar, hkHdlBar, hkKdqBar, hkKdlBar, szZdqBar, szZdlBar;

    private TransTextView shSdqText,
            shSdlText,
            shSdqPerText,
            hkHdqText,
            hkHdlText,
            hkHdqPerText,
            szZdqText,
            szZdlText,
            szZdqPerText,
            hkKdqText,
            hkKdlText,
            hkKdqPerText,
            hkCapFlowText,
            hkKCapFlowText,
            shCapFlowText,
            szCapFlowText;

    /**
     * Static, so the chosen tab is shared by every instance and survives until onDestroyView sets
     * it back to 0; chartCodes and pageHolders are both indexed by it.
     */
    public static int selectedTab = 0;

    /**
     * Maps each quote code to the raw long value of field "37", or Long.MIN_VALUE when the value
     * is empty; structureDataForSort seeds every listed code so lookups for those codes return a
     * value.
     */
    private HashMap<String, Long> turnoverByCode = new HashMap<>();
    /**
     * connectCodes and prevConnectCodes feed the subscription path and quoteCodes the polling
     * path; prepareCodes fills only one of the two sets.
     */
    private List<String> quoteCodes = new ArrayList<>(), prevConnectCodes = new ArrayList<>(), connectCodes = new ArrayList<>();

    /**
     * Each column key ends in "|", so plain concatenation gives a pipe-separated column list; the
     * turnover keys carry no pipe and are only placed last.
     */
    private final String hkTurnoverKey = "HKTURNOVER",
            shTurnoverKey = "SHTURNOVER",
            szTurnoverKey = "SZTURNOVER",
            shDqCol = "SDQ|",
            shDlCol = "SDL|",
            shBtCol = "SBT|",
            shStCol = "SST|",
            shTtCol = "STT|",
            shAbtCol = "SABT|",
            shAstCol = "SAST|",
            shAttCol = "SATT|",
            hkDqCol = "HDQ|",
            hkDlCol = "HDL|",
            hkBtCol = "HBT|",
            hkStCol = "HST|",
            hkTtCol = "HTT|",
            hkAbtCol = "HABT|",
            hkAstCol = "HAST|",
            hkAttCol = "HATT|",
            szDqCol = "ZDQ|",
            szDlCol = "ZDL|",
            szBtCol = "ZBT|",
            szStCol = "ZST|",
            szTtCol = "ZTT|",
            szAbtCol = "ZABT|",
            szAstCol = "ZAST|",
            szAttCol = "ZATT|",
            kDqCol = "KDQ|",
            kDlCol = "KDL|",
            kBtCol = "KBT|",
            kStCol = "KST|",
            kTtCol = "KTT|",
            kAbtCol = "KABT|",
            kAstCol = "KAST|",
            kAttCol = "KATT|";

    /**
     * Used as the base of both history request URLs built in requestPageData.
     */
    private final String tradeDayLabel = AppUtils.getString(R.string.com_talrotia_ashare_quota_tradeday);

    /**
     * Binds the summary views, sets up pull-to-refresh, the four drill-down click targets, both
     * tab strips and the outer pager, and must run after rootView is inflated.
     */
    private void initViews() {
        tabTitles = AppUtils.getArray(R.array.com_talrotia_connect_quota_array);

        LinearLayout shNorthLayout = (LinearLayout) rootView.findViewById(R.id.sh_hk_north_layout), shSouthLayout = (LinearLayout) rootView.findViewById(R.id.sh_hk_south_layout), szNorthLayout = (LinearLayout) rootView.findViewById(R.id.sz_hk_north_layout), szSouthLayout = (LinearLayout) rootView.findViewById(R.id.sz_hk_south_layout);

        hkHdqText = (TransTextView) rootView.findViewById(R.id.hk_hdq);
        hkHdlText = (TransTextView) rootView.findViewById(R.id.hk_hdl);
        hkHdqBar = rootView.findViewById(R.id.hk_hdq_bar);
        hkHdlBar = rootView.findViewById(R.id.hk_hdl_bar);
        hkHdqPerText = (TransTextView) rootView.findViewById(R.id.hk_hdq_per);
        hkCapFlowText = (TransTextView) rootView.findViewById(R.id.hk_h_cap_flow);
        hkKdqText = (TransTextView) rootView.findViewById(R.id.hk_kdq);
        hkKdlText = (TransTextView) rootView.findViewById(R.id.hk_kdl);
        hkKdqBar = rootView.findViewById(R.id.hk_kdq_bar);
        hkKdlBar = rootView.findViewById(R.id.hk_kdl_bar);
        hkKdqPerText = (TransTextView) rootView.findViewById(R.id.hk_kdq_per);
        hkKCapFlowText = (TransTextView) rootView.findViewById(R.id.hk_k_cap_flow);

        shSdqText = (TransTextView) rootView.findViewById(R.id.sh_sdq);
        shSdlText = (TransTextView) rootView.findViewById(R.id.sh_sdl);
        shSdqBar = rootView.findViewById(R.id.sh_sdq_bar);
        shSdlBar = rootView.findViewById(R.id.sh_sdl_bar);
        shSdqPerText = (TransTextView) rootView.findViewById(R.id.sh_sdq_per);
        shCapFlowText = (TransTextView) rootView.findViewById(R.id.sh_cap_flow);

        szZdqText = (TransTextView) rootView.findViewById(R.id.sz_zdq);
        szZdlText = (TransTextView) rootView.findViewById(R.id.sz_zdl);
        szZdqBar = rootView.findViewById(R.id.sz_zdq_bar);
        szZdlBar = rootView.findViewById(R.id.sz_zdl_bar);
        szZdqPerText = (TransTextView) rootView.findViewById(R.id.sz_zdq_per);
        szCapFlowText = (TransTextView) rootView.findViewById(R.id.sz_cap_flow);

        quotaConnectTab = (TabPagerStrip) rootView.findViewById(R.id.quota_connect_tab);
        topTab = (TabPagerStrip) rootView.findViewById(R.id.top_tab);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpage);
        scrollLayout = (ViewPagerScrollView) rootView.findViewById(R.id.scorll_layout);

        // When this branch runs, the base initPullToRefresh sets up swipe; otherwise swipe is
        // taken from the layout and a pull triggers a full performRequest(true).
        if (AppUtils.isDynamicSession && ConfigurationUtils.isHkQuoteTypeSs())
            initPullToRefresh(rootView);
        else {
            swipe = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_layout);
            swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    isRefreshing = true;
                    performRequest(true);
                }
            });
        }

        // The scroll container is handed the refresh layout only when pulling is enabled at this
        // point.
        if (swipe.getPullable())
            scrollLayout.setSwipe(swipe);

        // Each summary block sets a pending title before opening a common activity, and the number
        // passed selects which one opens.
        shSouthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUiHelper.pendingTitle = AppUtils.getString(R.string.com_talrotia_ashare_hk_sh_title);
                AppUiHelper.startCommonAct(40);
            }
        });

        szSouthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUiHelper.pendingTitle = AppUtils.getString(R.string.com_talrotia_ashare_hk_sz_title);
                AppUiHelper.startCommonAct(41);
            }
        });

        shNorthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUiHelper.pendingTitle = AppUtils.getString(R.string.com_talrotia_ashare_sh);
                AppUiHelper.startCommonAct(42);
            }
        });

        szNorthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUiHelper.pendingTitle = AppUtils.getString(R.string.com_talrotia_ashare_sz);
                AppUiHelper.startCommonAct(43);
            }
        });


        // Both strips are bound to the same pager and tab titles; one is inline and the other
        // floats above it, and onPageSelected keeps both on the same item.
        quotaConnectTab.setTitles(viewPager, tabTitles);
        quotaConnectTab.setCurrentItem(selectedTab);

        topTab.setTitles(viewPager, tabTitles);
        topTab.setCurrentItem(selectedTab);

        // Pages must exist before the adapter is created, because ViewListPagerAdapter is given
        // pageViews directly.
        createPageViews();

        ViewListPagerAdapter adapter = new ViewListPagerAdapter(pageViews);
        viewPager.setAdapter(adapter);

        // Moves the floating strip to the larger of the scroll offset and the inline strip's top.
        // For example, with the inline strip at 400 and scrollY 120, it stays at 400 over the
        // inline strip; at scrollY 650 it follows to 650 and stays pinned at the visible top.
        scrollListener = new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                scrollY = Math.max(scrollY, quotaConnectTab.getTop());
                topTab.layout(0, scrollY, topTab.getWidth(), scrollY + topTab.getHeight());
            }
        };

        scrollLayout.setOnScrollListener(scrollListener);

        // A layout pass puts the floating strip back where its parent places it, so the scroll
        // position is applied again after every global layout.
        rootView.findViewById(R.id.quota_main_layout).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollListener.onScroll(scrollLayout.getScrollY());
            }
        });

        // Turns pull-to-refresh off while the pager is dragged, so a sideways swipe does not start
        // a refresh, and sets AppUtils.isQuoteReady while the pager moves.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // On idle, pulling goes back to the value saved when the drag began, and the
                // screen refresh is run once the pager has settled.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    AppUtils.isQuoteReady = false;
                    if (!canPullRefresh) {
                        canPullRefresh = true;
                        if (swipe != null)
                            swipe.setPullable(pullableBeforeDrag);
                    }
                    ScreenRefresher.refreshScreen();
                } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    // During a drag, canPullRefresh is false, and onPageScrolled keeps turning
                    // off pulling until the pager is idle again.
                    if (canPullRefresh)
                        pullableBeforeDrag = swipe != null && swipe.getPullable();
                    // Saved only on the first drag event after pulling was enabled, so a second
                    // drag before idle does not overwrite the saved value with the disabled state.
                    canPullRefresh = false;
                    AppUtils.isQuoteReady = true;
                } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    AppUtils.isQuoteReady = true;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (swipe != null && !canPullRefresh) {
                    swipe.setPullable(false);
                }
            }

            // Changing tabs updates the shared index first, because updatePrevClose,
            // requestPageData and the response listeners all read selectedTab.
            @Override
            public void onPageSelected(int position) {
                selectedTab = position;
                updatePrevClose();
                setLoadingVisibility(true);
                requestPageData(position);
                quotaConnectTab.setCurrentItem(position);
                topTab.setCurrentItem(position);
            }
        });
    }

    /**
     * canPullRefresh is false from the start of a drag until the pager is idle again;
     * pullableBeforeDrag holds the swipe state to restore afterwards.
     */
    private boolean canPullRefresh = true;
    private boolean pullableBeforeDrag;

    /**
     * Returns "" when the code's turnover text is empty; otherwise it returns the balance label
     * followed by the turnover already formatted in setReturnData.
     */
    private String balanceText(String code) {
        return StringUtil.isEmpty(((QuoteData) resultMap.get(code)).getTurnover()) ? ""
                : AppUtils.getString(R.string.com_talrotia_connect_quota_balance_of_total)
                        + ((QuoteData) resultMap.get(code)).getTurnover();
    }

    /**
     * Picks the DL value for the selected tab (0 HDL, 1 KDL, 2 SDL, 3 ZDL), passes it to that
     * tab's volume chart and redraws it; any other tab index keeps the previous prevCloseValue.
     */
    private void updatePrevClose() {
        switch (selectedTab)
        {
            case 0:
                prevCloseValue = turnoverByCode.get("GLOBAL.HDL"); break;
            case 1:
                prevCloseValue = turnoverByCode.get("GLOBAL.KDL"); break;
            case 2:
                prevCloseValue = turnoverByCode.get("GLOBAL.SDL"); break;
            case 3:
                prevCloseValue = turnoverByCode.get("GLOBAL.ZDL"); break;
        }

        // Long.MIN_VALUE is the no-data marker from turnoverByCode, so the chart gets an empty
        // string instead of a number; otherwise the value is passed as a double string, e.g.
        // 5200000000 becomes "5.2E9".
        if (prevCloseValue == Long.MIN_VALUE)
            pageHolders[selectedTab].volumeDrawable.setPrevClose("");
        else
            pageHolders[selectedTab].volumeDrawable.setPrevClose(prevCloseValue.doubleValue() + "");

        pageHolders[selectedTab].chartView.invalidate();
    }

    /**
     * Holds the views, drawables and adapters of one tab page so that callbacks can reach them by
     * tab index.
     */
    private class PageHolder {
        MiniChartDrawable volumeDrawable;
        BarChartDrawable2 dqtDrawable;
        NetFlowChart netFlowDrawable;

        View chartView, dqtView, netFlowView, dailyHeader, monthlyHeader;
        ViewPager chartPager;
        TransTextView chartTitle;
        LinearLayout pageDots;
        MyListView dailyList, monthlyList;
        QuotaHistoryAdapter dailyAdapter;
        QuotaHistory12mAdapter monthlyAdapter;
    }

    @SuppressLint("InflateParams")
    private void createPageViews() {
        // Rebuilds every page from scratch; pageViews is cleared first so that calling this again
        // does not add pages twice.
        pageHolders = new PageHolder[tabTitles.length];
        pageViews.clear();

        for (int i = 0; i < pageHolders.length; i++) {
            // Inflated with a null parent, so the pages get their layout params from the explicit
            // heights set below and from the pager adapter.
            View view = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_raldelia_quota_history, null);
            pageHolders[i] = new PageHolder();
            pageHolders[i].chartView = view.findViewById(R.id.quota_chart_view);
            pageHolders[i].chartTitle = (TransTextView) view.findViewById(R.id.chart_title);
            pageHolders[i].chartPager = (ViewPager) view.findViewById(R.id.quota_vp);
            pageHolders[i].pageDots = (LinearLayout) view.findViewById(R.id.quota_circle);
            pageHolders[i].dailyList = (MyListView) view.findViewById(R.id.quota_list);
            pageHolders[i].monthlyList = (MyListView) view.findViewById(R.id.quota_list_12m);

            // Heights are scaled by screen density and the app resize factor: at density 2 and
            // resize 1, the chart is 160 × 2 = 320 px and the inner pager 260 × 2 = 520 px.
            pageHolders[i].chartView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (160 * AppUtils.density * AppUtils.getResize())));
            pageHolders[i].chartPager.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (260 * AppUtils.density * AppUtils.getResize())));
            pageHolders[i].chartView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            pageHolders[i].dailyList.setFocusable(false);
            pageHolders[i].dailyList.setClickable(false);
            pageHolders[i].monthlyList.setFocusable(false);
            pageHolders[i].monthlyList.setClickable(false);

            // The first two tabs (indexes 0 and 1) construct their adapters with true and the last
            // two with false.
            pageHolders[i].dailyAdapter = new QuotaHistoryAdapter(i < 2);
            pageHolders[i].monthlyAdapter = new QuotaHistory12mAdapter(i < 2);
            pageHolders[i].dailyHeader = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_raldelia_quota_history_list_header, null);
            pageHolders[i].monthlyHeader = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_raldelia_quota_history_12m_list_header, null);
            pageHolders[i].dailyList.addHeaderView(pageHolders[i].dailyHeader);
            pageHolders[i].dailyList.setAdapter(pageHolders[i].dailyAdapter);
            pageHolders[i].monthlyList.addHeaderView(pageHolders[i].monthlyHeader);
            pageHolders[i].monthlyList.setAdapter(pageHolders[i].monthlyAdapter);

            pageHolders[i].dqtView = new View(AppUtils.mainActivity);
            pageHolders[i].netFlowView = new View(AppUtils.mainActivity);

            pageHolders[i].volumeDrawable = new MiniChartDrawable();
            // The bar drawable takes the tab index and the view it paints; the net-flow drawable
            // likewise gets its own view, and both are installed as backgrounds below.
            pageHolders[i].dqtDrawable = new BarChartDrawable2(i, pageHolders[i].dqtView);
            pageHolders[i].netFlowDrawable = new NetFlowChart(pageHolders[i].netFlowView);


            pageHolders[i].dqtView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (260 * AppUtils.density * AppUtils.getResize())));

            pageHolders[i].netFlowView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (260 * AppUtils.density * AppUtils.getResize())));
            final List<View> list = new ArrayList<>();
            list.add(pageHolders[i].dqtView);
            list.add(pageHolders[i].netFlowView);
            pageHolders[i].chartPager.setAdapter(new ViewListPagerAdapter(list));
            // The inner pager has two pages, the bar chart then the net flow; the dot indicator
            // updates the title of the selected tab's holder whenever an inner page is chosen.
            pageHolders[i].chartPager.addOnPageChangeListener(new DotIndicator(list.size(), new PageSelectedListener() {
                @Override
                public void onPageSelectedListener(int position) {
                    if(position == 0){
                        pageHolders[selectedTab].chartTitle.setText(AppUtils.getString(R.string.com_talrotia_connect_quota_history_chart_dqt_title));
                    }else{
                        pageHolders[selectedTab].chartTitle.setText(AppUtils.getString(R.string.com_talrotia_connect_quota_history_chart_net_flow_title));
                    }
                }
            }, pageHolders[i].pageDots, swipe));

            AppUtils.setBackgroundDrawable(pageHolders[i].dqtView, pageHolders[i].dqtDrawable);
            AppUtils.setBackgroundDrawable(pageHolders[i].netFlowView, pageHolders[i].netFlowDrawable);
            AppUtils.setBackgroundDrawable(pageHolders[i].chartView, pageHolders[i].volumeDrawable);
            pageViews.add(view);
        }

        // Posted so that the pager height is computed after the new pages have been laid out and
        // their views have real heights.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                adjustPagerHeight();
            }
        });
    }

    /**
     * Shared scratch lists refilled by each daily response; they are cleared before parsing so
     * values from an earlier tab do not remain.
     */
    private List<String> dqtValues = new ArrayList<>(),
                         netFlowValues = new ArrayList<>(),
                         chartValues = new ArrayList<>();
    /**
     * This starting value is replaced by updatePrevClose as soon as a tab is selected or handleUI
     * runs.
     */
    private Long prevCloseValue = 10500000000L; //10.5b

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);

        switch (msg.what) {
            // For this message id, the obj is taken as a String array of times, and the remark
            // text gets the latest HK refresh time appended.
            case 7859631:
                String latestTime = QuoteHelper.getLatestRefreshTime((String[]) msg.obj, "HK");
                BaseQuoteFragment.remarkTextView.setText(AppUtils.resources.getString(R.string.com_talrotia_ashare_quota_remark) + latestTime);
                break;
            case UIREADY:
                if (getParentFragment() != null) {
                    BaseFragment parent = (BaseFragment) getParentFragment();

                    // The whole condition is true only when the session is dynamic, updateType is
                    // non-zero and the HK quote type is Ss; the refresh button and time row are
                    // then hidden, and shown in every other case.
                    if (AppUtils.isDynamicSession && (!AppUtils.isDynamicSession || (SettingLibHelper.updateType != 0 && ConfigurationUtils.isHkQuoteTypeSs()))) {
                        parent.refresh.setVisibility(View.GONE);
                        if (BaseQuoteFragment.refreshTimeLayout != null)
                            BaseQuoteFragment.refreshTimeLayout.setVisibility(View.GONE);
                    } else {
                        parent.refresh.setVisibility(View.VISIBLE);
                        if (BaseQuoteFragment.refreshTimeLayout != null)
                            BaseQuoteFragment.refreshTimeLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    /**
     * Paints the summary rows from resultMap and turnoverByCode; it expects setReturnData to have
     * run for these codes so the turnover strings are already formatted.
     */
    @Override
    public void handleUI(HashMap<String, Object> tempMap) {
        shSdqText.setText(((QuoteData) resultMap.get("HSIS.SDQ")).getTurnover());
        szZdqText.setText(((QuoteData) resultMap.get("HSIS.ZDQ")).getTurnover());
        hkHdqText.setText(((QuoteData) resultMap.get("GLOBAL.HDQ")).getTurnover());
        hkKdqText.setText(((QuoteData) resultMap.get("GLOBAL.KDQ")).getTurnover());

        // Balance rows use the same text for the ...DL codes in all four markets, and stay blank
        // when no value has arrived.
        shSdlText.setText(balanceText("GLOBAL.SDL"));
        szZdlText.setText(balanceText("GLOBAL.ZDL"));
        hkHdlText.setText(balanceText("GLOBAL.HDL"));
        hkKdlText.setText(balanceText("GLOBAL.KDL"));

        // Run here as well so that the volume chart of the visible tab picks up the DL value that
        // has just arrived.
        updatePrevClose();

        bindCapFlow(shCapFlowText, "HSIS.SBT", "HSIS.SST");
        bindCapFlow(szCapFlowText, "HSIS.ZBT", "HSIS.ZST");
        bindCapFlow(hkCapFlowText, "HSIS.HBT", "HSIS.HST");
        bindCapFlow(hkKCapFlowText, "HSIS.KBT", "HSIS.KST");

        // Each call passes a DQ/DL value pair for one market, with its two bar views and text
        // view; values may still be Long.MIN_VALUE before data arrives.
        BarLayoutHelper.set(turnoverByCode.get("GLOBAL.HDQ"), turnoverByCode.get("GLOBAL.HDL"), hkHdqBar, hkHdlBar, hkHdqPerText);
        BarLayoutHelper.set(turnoverByCode.get("GLOBAL.KDQ"), turnoverByCode.get("GLOBAL.KDL"), hkKdqBar, hkKdlBar, hkKdqPerText);
        BarLayoutHelper.set(turnoverByCode.get("HSIS.SDQ"), turnoverByCode.get("GLOBAL.SDL"), shSdqBar, shSdlBar, shSdqPerText);
        BarLayoutHelper.set(turnoverByCode.get("HSIS.ZDQ"), turnoverByCode.get("GLOBAL.ZDL"), szZdqBar, szZdlBar, szZdqPerText);
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // prepareCodes must run before initViews, because the codes and seeded map are needed
        // before any request the views can start.
        rootView = layoutInflater.inflate(R.layout.com_talrotia_raldelia_quota, null);
        prepareCodes();
        initViews();
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        // Only the visible tab's net-flow drawable is dismissed; the static index is then reset so
        // the next view opens on the first tab.
        pageHolders[selectedTab].netFlowDrawable.dismiss();
        selectedTab = 0;
        super.onDestroyView();
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // A null scroll container counts as already at the top.
        boolean toTop = scrollLayout == null || scrollLayout.getScrollY() == 0;

        if (!toTop) {
            scrollLayout.smoothScrollTo(0, 0);
            performRequest(false);
            return true;
        }
        return false;
    }

    @Override
    public void removeRequest() {
        super.removeRequest();
        // Unsubscribing clears prevConnectCodes, so the next sendRequest finds every connect code
        // new and subscribes them all again.
        if (SettingLibHelper.updateType == 1 && connectCodes.size() > 0) {
            UsIndustryRequests.removeMarketConnectQuota(connectCodes);
            prevConnectCodes.clear();
        }
    }

    @Override
    public void sendRequest(boolean isRefresh) {
        // Connect subscriptions are made only on non-refresh calls; a pull refresh still polls
        // quoteCodes and reloads the page data below.
        if (connectCodes.size() > 0 && !isRefresh) {
            if (SettingLibHelper.updateType == 1) {
                // With updateType 1, the result's first list is subscribed and its second
                // unsubscribed, so only the change from the last call goes out; prevConnectCodes
                // then becomes the full current set.
                List<String>[] usIndusCodes = checkCodes(connectCodes, prevConnectCodes);

                if (usIndusCodes[0].size() > 0) {
                    UsIndustryRequests.requestMarketConnectQuota(usIndusCodes[0]);
                    prevConnectCodes.clear();
                    prevConnectCodes.addAll(connectCodes);
                }

                if (usIndusCodes[1].size() > 0) {
                    UsIndustryRequests.removeMarketConnectQuota(usIndusCodes[1]);
                }

            } else {
                UsIndustryRequests.requestMarketConnectQuota(connectCodes);
            }
        }

        if (quoteCodes.size() > 0) {
            RefreshContentLibFragment.QuoteResponseListener qListener = new RefreshContentLibFragment.QuoteResponseListener() {
                @Override
                public void handleQuoteData(QuoteQueue queue) {
                    // Builds a fresh map on the response thread, then hands it to handleCallback
                    // through mHandler so the views are updated on that handler's thread.
                    if (queue.size() > 0) {
                        final HashMap<String, Object> tempMap = new HashMap<>();
                        for (QuoteStruct quoteStruct : queue.getQueue()) {
                            handleQuoteStruct(quoteStruct, tempMap);
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handleCallback(tempMap);
                            }
                        });
                    }
                }

                @Override
                public void handleTime(String[] time) {
                    String latestTime = QuoteHelper.getLatestRefreshTime(time, "HK");
                    if (BaseQuoteFragment.remarkTextView != null) {
                        BaseQuoteFragment.remarkTextView.setVisibility(View.VISIBLE);
                        BaseQuoteFragment.remarkTextView.setText(AppUtils.resources.getString(R.string.com_talrotia_ashare_quota_remark) + latestTime);
                    }
                }

                @Override
                public void errorResponse() {
                }
            };

            // Polls all quoteCodes in one request as a single CSV string.
            RequestApi.requestQuota(qListener, QuoteHelper.convertToCsvString(quoteCodes));
        }

        // History and charts for the visible tab are always reloaded, on refresh calls as well.
        requestPageData(selectedTab);
    }

    @Override
    public void setReturnData(String code, QuoteData quoteData, Map<String, Object> tempData) {
        // Field "37" supplies all values. DQ codes are formatted with the argument 2 and DL codes
        // with 0, and an empty value shows as " -- " followed by the unit string.
        if (tempData.containsKey("37")) {
            String str = "";

            if (code.equals("HSIS.SDQ") || code.equals("GLOBAL.HDQ") || code.equals("HSIS.ZDQ") || code.equals("GLOBAL.KDQ"))
                str = StringUtil.isEmpty("" + tempData.get("37")) ? " -- " + AppUtils.getString(R.string.com_talrotia_measurement_billion) : StringUtil.format2KBMIncludeLan(StringUtil.parseToLong("" + tempData.get("37")), 2);

            if (code.equals("GLOBAL.SDL") || code.equals("GLOBAL.HDL") || code.equals("GLOBAL.ZDL") || code.equals("GLOBAL.KDL"))
                str = StringUtil.isEmpty("" + tempData.get("37")) ? " -- " + AppUtils.getString(R.string.com_talrotia_measurement_billion) : StringUtil.format2KBMIncludeLan(StringUtil.parseToLong("" + tempData.get("37")), 0);

            quoteData.setTurnover(str);
        }

        // The raw number is stored for every code, Long.MIN_VALUE when empty, and bindCapFlow,
        // updatePrevClose and the bar helper read it from here.
        turnoverByCode.put(code, StringUtil.isEmpty("" + tempData.get("37")) ? Long.MIN_VALUE : StringUtil.parseToLong("" + tempData.get("37")));
    }

    @Override
    public void structureDataForSort(List<String> codeList) {
        super.structureDataForSort(codeList);
        for(String code : codeList)
            turnoverByCode.put(code, Long.MIN_VALUE);
    }

    /**
     * Reused for each response and cleared before parsing, then handed to the adapters of the tab
     * that is selected.
     */
    private List<HashMap<String, String>> dailyDataList = new ArrayList<>(),
                                          monthlyDataList = new ArrayList<>();
    private String title;

    /**
     * Sizes the outer pager to the visible page's content: both lists, the chart, the inner pager,
     * the dots, three title heights and an 8 dp scaled gap; at density 2 and resize 1 the gap is
     * 16 px.
     */
    private void adjustPagerHeight() {
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        layoutParams.height = pageHolders[selectedTab].dailyList.getHeight() +
                pageHolders[selectedTab].monthlyList.getHeight() +
                pageHolders[selectedTab].chartTitle.getHeight() * 3 +
                pageHolders[selectedTab].chartView.getHeight() +
                pageHolders[selectedTab].chartPager.getHeight() +
                pageHolders[selectedTab].pageDots.getHeight() +
                (int) (AppUtils.getResize() * 8 * AppUtils.density);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        viewPager.setLayoutParams(layoutParams);
    }

    /**
     * Indexed by tab in the same order as the tabs in requestPageData: HDQ, KDQ, SDQ, ZDQ.
     */
    private String[] chartCodes = {"CSI.HDQ", "SZSE.KDQ", "HSIS.SDQ", "HSIS.ZDQ"};

    private void loadVolumeChart(final String chartCode, final View targetView, final MiniChartDrawable drawable) {
        // The chart request is started on a new thread; the response fills the drawable with
        // trading hours and volume data and redraws the target view.
        new Thread() {
            @Override
            public void run() {
                if (targetView == null)
                    return;

                ChartDataResponse response = new ChartDataResponse() {
                    @Override
                    public void handleChartData(final List<String> mlist) {
                        Logger.info("chart", "response:" + mlist);
                        final TradingHours tradingHours = ChartDataHelper.getTimeInfo(chartCode);
                        final ChartData _mSeries = ChartDataHelper.createChartDataForVol(chartCode, mlist, "I5");
                        drawable.setTimeInfo(tradingHours);
                        drawable.setChartData(_mSeries);
                        targetView.invalidate();
                    }
                };

                // Asks for series "I5" of type "VOL" for an index code, passing true and 200 as
                // the last two arguments.
                ChartCommand.sendGetDataChart_New(response, null, chartCode, "I5", "VOL", ChartCommand.ReqTypeOfChart.Index, true, 200);
            }
        }.start();
    }

    /**
     * Resets codes, fieldList and connectCodes and requests only field "37"; the same sixteen
     * codes go either to the subscription list or to the polling list, depending on the HK quote
     * type.
     */
    private void prepareCodes() {
        title = AppUtils.getString(R.string.com_talrotia_ashare_quota);
        connectCodes.clear();
        codes.clear();
        fieldList.clear();

        fieldList.add("37");

        codes.add("GLOBAL.HDQ");
        codes.add("GLOBAL.HDL");
        codes.add("HSIS.HBT");
        codes.add("HSIS.HST");
        codes.add("HSIS.SDQ");
        codes.add("GLOBAL.SDL");
        codes.add("HSIS.SBT");
        codes.add("HSIS.SST");
        codes.add("HSIS.ZDQ");
        codes.add("GLOBAL.ZDL");
        codes.add("HSIS.ZBT");
        codes.add("HSIS.ZST");
        codes.add("GLOBAL.KDQ");
        codes.add("GLOBAL.KDL");
        codes.add("HSIS.KBT");
        codes.add("HSIS.KST");

        // With quote type Ss, values come through connect subscriptions; otherwise quoteCodes are
        // polled by RequestApi in sendRequest.
        if (ConfigurationUtils.isHkQuoteTypeSs()) {
            connectCodes.add("HSIS.SDQ");
            connectCodes.add("GLOBAL.SDL");
            connectCodes.add("HSIS.SBT");
            connectCodes.add("HSIS.SST");
            connectCodes.add("HSIS.ZDQ");
            connectCodes.add("GLOBAL.ZDL");
            connectCodes.add("HSIS.ZBT");
            connectCodes.add("HSIS.ZST");
            connectCodes.add("GLOBAL.HDL");
            connectCodes.add("GLOBAL.HDQ");
            connectCodes.add("HSIS.HBT");
            connectCodes.add("HSIS.HST");
            connectCodes.add("GLOBAL.KDL");
            connectCodes.add("GLOBAL.KDQ");
            connectCodes.add("HSIS.KBT");
            connectCodes.add("HSIS.KST");
        } else {
            quoteCodes.add("HSIS.SDQ");
            quoteCodes.add("GLOBAL.SDL");
            quoteCodes.add("HSIS.SBT");
            quoteCodes.add("HSIS.SST");
            quoteCodes.add("HSIS.ZDQ");
            quoteCodes.add("GLOBAL.ZDL");
            quoteCodes.add("HSIS.ZBT");
            quoteCodes.add("HSIS.ZST");
            quoteCodes.add("GLOBAL.HDL");
            quoteCodes.add("GLOBAL.HDQ");
            quoteCodes.add("HSIS.HBT");
            quoteCodes.add("HSIS.HST");
            quoteCodes.add("GLOBAL.KDL");
            quoteCodes.add("GLOBAL.KDQ");
            quoteCodes.add("HSIS.KBT");
            quoteCodes.add("HSIS.KST");
        }

        // Runs last so that turnoverByCode is seeded for every code added above.
        structureDataForSort(codes);
    }

    /**
     * Shows buy minus sell for one market, with a missing side taken as 0. For example, buy 800
     * and sell missing give +800 in the up color; buy 300 and sell 500 give −200 in the down
     * color.
     */
    private void bindCapFlow(TransTextView textView, String buyCode, String sellCode)
    {
        if (textView == null)
            return;

        // "--" is shown when both sides are missing, and also when the difference is exactly zero.
        if (turnoverByCode.get(buyCode) == Long.MIN_VALUE && turnoverByCode.get(sellCode) == Long.MIN_VALUE)
            textView.setText("--");
        else {
            long buy = turnoverByCode.get(buyCode), sell = turnoverByCode.get(sellCode);
            double flow = (buy == Long.MIN_VALUE ? 0 : buy) - (sell == Long.MIN_VALUE ? 0 : sell);

            if (flow != 0) {
                textView.setText(StringUtil.format2KBMIncludeLan(flow, 2, true));
                textView.setTextColor(AppUtils.getColorByUpDown(flow > 0));
            } else
                textView.setText("--");
        }
    }

    /**
     * Builds the column lists for the tab: daily columns are DQ, DL, BT, ST, TT and the market's
     * turnover key, and monthly ones are BT, ABT, ST, AST, TT and ATT. Tab 1 reuses the HK
     * turnover key.
     */
    private void requestPageData(final int index) {
        String colV = "", minTypeT = "";

        switch(index) {
            case 0:
                colV = hkDqCol + hkDlCol + hkBtCol + hkStCol + hkTtCol + hkTurnoverKey;
                minTypeT = hkBtCol + hkAbtCol + hkStCol + hkAstCol + hkTtCol + hkAttCol;
                break;
            case 1:
                colV = kDqCol + kDlCol + kBtCol + kStCol + kTtCol + hkTurnoverKey;
                minTypeT = kBtCol + kAbtCol + kStCol + kAstCol + kTtCol + kAttCol;
                break;
            case 2:
                colV = shDqCol + shDlCol + shBtCol + shStCol + shTtCol + shTurnoverKey;
                minTypeT = shBtCol + shAbtCol + shStCol + shAstCol + shTtCol + shAttCol;
                break;
            case 3:
                colV = szDqCol + szDlCol + szBtCol + szStCol + szTtCol + szTurnoverKey;
                minTypeT = szBtCol + szAbtCol + szStCol + szAstCol + szTtCol + szAttCol;
                break;
        }

        // Daily asks for minType 100 with limit 10, monthly for minType 102 with limit 12. The
        // pipe-separated columns are URL-encoded, so "|" is sent as %7C, and the uid/token suffix
        // is appended.
        String dailyUrl = "?minType=100&limit=10&col=" + URLEncoder.encode(colV) + AppUtils.getUid_Token(),
               monthlyUrl = "?minType=102&limit=12&col=" + URLEncoder.encode(minTypeT) + AppUtils.getUid_Token();

        Response.Listener<List<String>> dailyListener = new Response.Listener<List<String>>() {

            @Override
            public void onResponse(final List<String> fieldNameAndValue) {
                // A reply for a tab the user has already left is dropped, so it cannot overwrite
                // the shared lists of the tab now shown.
                if (index != selectedTab)
                    return;
                dailyDataList.clear();
                dqtValues.clear();
                netFlowValues.clear();
                chartValues.clear();
                // Parsing fills the daily rows and the value lists for the bar chart, the net-flow
                // chart and the shared chart labels in one pass.
                NetFlowParser.parseDailyFlow(fieldNameAndValue, dailyDataList, dqtValues, netFlowValues, chartValues);

                // Responses for a tab that is no longer selected are dropped above.
                pageHolders[selectedTab].dqtDrawable.setChartData(dqtValues, chartValues);
                pageHolders[selectedTab].netFlowDrawable.setData(netFlowValues, chartValues);
                pageHolders[selectedTab].dqtView.invalidate();
                pageHolders[selectedTab].netFlowView.invalidate();
                pageHolders[selectedTab].dailyAdapter.setData(dailyDataList);

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adjustPagerHeight();
                    }
                });

                // The loading indicator is turned off by whichever of the daily and monthly
                // replies arrives first.
                setLoadingVisibility(false);
            }
        };

        Response.Listener<List<String>> monthlyListener = new Response.Listener<List<String>>() {

            @Override
            public void onResponse(final List<String> fieldNameAndValue) {
                // Same rule as the daily listener: replies for any other tab are ignored.
                if (index != selectedTab)
                    return;
                monthlyDataList.clear();
                NetFlowParser.parseMonthlyFlow(fieldNameAndValue, monthlyDataList);
                pageHolders[selectedTab].monthlyAdapter.setData(monthlyDataList);

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adjustPagerHeight();
                    }
                });

                setLoadingVisibility(false);
            }
        };

        // Both requests go out at once with no fixed order between their replies; each reply posts
        // its own height adjustment after its list is filled.
        RequestCommand.send4ListData(dailyListener, new AppUtils.RefreshErrorListener(true), tradeDayLabel + dailyUrl, "");
        RequestCommand.send4ListData(monthlyListener, new AppUtils.RefreshErrorListener(true), tradeDayLabel + monthlyUrl, "");

        // The volume chart is reloaded with every page request, using the code and holder of the
        // selected tab.
        loadVolumeChart(chartCodes[selectedTab], pageHolders[selectedTab].chartView, pageHolders[selectedTab].volumeDrawable);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
}
