/*
 * Runs a market-index bar that can fold and unfold. When folded, a strip cycles through three
 * index rows, one every five seconds. When unfolded, a pager shows an index grid under a tab
 * strip. Swipes, taps and clicks reach toggleExpand or animateExpand. When the fold animation
 * ends, sendRequest subscribes to or polls quotes for the new state, and the carousel timer is
 * started or stopped. Quote results arrive streamed through handleSSData or polled through
 * quoteCallback. Both go through processQuoteUpdate into the shared quoteItemMap and post the
 * changed keys to handleUI on the view thread.
 */
package com.talrotia.library.mq.quote.cnapp;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.LoginSessionManager;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyGridView;
import com.talrotia.library.components.TagScrollView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.market.cnapp.ExpandCollapseAnimation;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.talrotia.mq.setting.SettingHelper;
import com.google.android.material.tabs.TabLayout;

import app.model.RefreshItem;
import app.request.RequestApi;
import app.request.UsIndustryRequests;
import adapter.HkIndexAdapter;
import adapter.IndexViewHolder;
import ui.pager.ViewListPagerAdapter;
import quote.IndexQuote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class IndexBarView {
    private TagScrollView tagScrollView;
    private ViewPager expandPager;
    private TabLayout expandTabLayout;
    /**
     * currentPage and previousPage start at different negative values, so previousPage cannot
     * equal page 0 until a real page switch happens, and the first loadPageData never drops a
     * subscription.
     */
    private int currentPage = -1;
    private int previousPage = -2;
    private int indexBarType;//0:hk,1:us,2:cn
    private View rootView;
    private WebView expandWebView, collapseWebView;
    private View collapseLy, expandLy;
    /**
     * hkIndexCodes is the set sent in HK quote requests; codeList starts as a copy of it and backs
     * the HK grid adapter, but processQuoteUpdate can remove futureCode from codeList alone.
     */
    private List<String> hkIndexCodes = new ArrayList<>();
    private List<String> cnIndexCodes = new ArrayList<>();
    private List<String> brileRelCodes = new ArrayList<>();
    private List<String> codeList = new ArrayList<>();
    private View[] indexLayouts;
    private IndexViewHolder indexHolder;
    private HkIndexAdapter hkAdapter, cnAdapter;
    /**
     * Shared by the HK and CN streamed subscriptions; it stops a second subscribe until
     * removeQuoteRequestTcp clears it.
     */
    private boolean quoteRequestSent;
    private ImageView downIcon;
    /**
     * Keyed by index code and handed by reference to both grid adapters, so an item changed here
     * shows in a grid once its adapter is notified.
     */
    private HashMap<String, IndexQuote> quoteItemMap = new HashMap<>();
    /**
     * Maps each code to a holder over one of the three folded-strip layouts; the HK and CN code at
     * the same position share that layout.
     */
    private HashMap<String, IndexViewHolder> itemHolderMap = new HashMap<>();
    private boolean ssRight;
    private String futureCode;
    private Timer refreshTimer;
    /**
     * Cycles 1 to 3; showIndexLayout gets it minus one, so it picks layout 0 to 2.
     */
    private int carouselIndex;
    /**
     * Cleared while an expand or collapse animation runs, so swipes and clicks made during it are
     * dropped.
     */
    private boolean animationFinished = true;
    /**
     * 0 means unfolded and 1 means folded, as animateExpand takes it; it starts at 1 to match
     * setInitialState.
     */
    private int expandState = 1;

    @SuppressLint("ClickableViewAccessibility")
    public IndexBarView(View rootView) {
        this.rootView = rootView;
        View clickLy = rootView.findViewById(R.id.click_ly);
        clickLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleExpand();
            }
        });
        AppUtils.reSizeView(clickLy,40, 0);

        expandTabLayout = (TabLayout) rootView.findViewById(R.id.expand_title);
        downIcon = (ImageView) rootView.findViewById(R.id.down_icon);
        AppUtils.reSizeView(downIcon,AppUtils.iconSize,AppUtils.iconSize);
        AppUtils.reSizeView(rootView.findViewById(R.id.indexbar_title),0,26);

        collapseLy = rootView.findViewById(R.id.collapse_ly);
        indexLayouts = new View[]{collapseLy.findViewById(R.id.index_ly1), collapseLy.findViewById(R.id.index_ly2), collapseLy.findViewById(R.id.index_ly3)};
        expandLy = rootView.findViewById(R.id.expand_ly);
        expandPager = expandLy.findViewById(R.id.pager);
        AppUtils.reSizeView(expandPager,0,80);
        // indexLayouts must be assigned before this call, because initIndexEntries builds a holder
        // on indexLayouts[i] for each code.
        initCodeLists();
        View view = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_market_hk_index_part, null);
        GridView hkGridView = (MyGridView) view.findViewById(R.id.gridview);
        hkAdapter = new HkIndexAdapter(true, quoteItemMap, codeList);
        hkGridView.setAdapter(hkAdapter);
        expandWebView = new WebView(AppUtils.mainActivity);
        expandWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        expandWebView.getSettings().setBuiltInZoomControls(false);
        expandWebView.getSettings().setJavaScriptEnabled(true);
        expandWebView.getSettings().setUseWideViewPort(false);
        expandWebView.getSettings().setTextZoom(100);

        expandWebView.setBackgroundColor(Color.TRANSPARENT);
        // On finger-up the touch x picks a third of the short screen side. With a side of 1080,
        // x=500 lies between 360 and 720 and gives position 1. An x of exactly 360 matches neither
        // bound and falls to position 2. It then opens common screen 65; returning false lets the
        // web view still handle the touch.
        expandWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    float axisX = event.getX();
                    if (axisX > 0 && axisX < AppUtils.screenShortSide / 3) {
                        AppUtils.selectedIndexPosition = 0;
                    } else if (axisX > AppUtils.screenShortSide / 3 && axisX < AppUtils.screenShortSide * 2 / 3) {
                        AppUtils.selectedIndexPosition = 1;
                    } else {
                        AppUtils.selectedIndexPosition = 2;
                    }
                    AppUiHelper.pendingTitle = AppUtils.getString(R.string.com_talrotia_market_us_index);
                    AppUiHelper.startCommonAct(65);
                }
                return false;
            }
        });
        GridView cnGridView = (MyGridView) LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_market_hk_index_part, null).findViewById(R.id.gridview);
        cnAdapter = new HkIndexAdapter(false, quoteItemMap, cnIndexCodes);
        cnGridView.setAdapter(cnAdapter);

        // The pager holds a single page, the HK grid view, so the tab loop below builds one tab
        // from a one-entry title array.
        List<View> viewList = new ArrayList<>();
        viewList.add(view);
        ViewListPagerAdapter adapter = new ViewListPagerAdapter(viewList);
        expandPager.setAdapter(adapter);
        String[] array = {AppUtils.getString(R.string.com_talrotia_market_hk_index)};
        expandPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if(expandState ==0) {//展开的情况下才要加载数据
                    loadPageData(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        expandTabLayout.setupWithViewPager(expandPager);
        expandTabLayout.removeAllTabs();//TabLayout要加载前先remove已有的tab
        for (int i = 0; i < array.length; i++) {
            String select = array[i];
            TabLayout.Tab tabview = expandTabLayout.newTab();
            tabview.setCustomView(R.layout.com_talrotia_a_stock_tab_item);
            TextView titleView = (TextView) tabview.getCustomView().findViewById(R.id.text1);
            AuxiliaryUtil.setTextSize(titleView, 13);
            titleView.setText(select);
            expandTabLayout.addTab(tabview);
        }

        indexHolder = new IndexViewHolder(indexLayouts[2]);
        tagScrollView = (TagScrollView) rootView.findViewById(R.id.index_ly);
        // Each swipe handler checks both the current state and animationFinished before writing
        // expandState. This keeps the stored state in step with the animation that actually runs.
        tagScrollView.setmCall(new TagScrollView.OnSwipeListener() {
            @Override
            public void onSwipeDown() {
                //向下滑动动画，展开
                if(expandState==1 && animationFinished) {
                    expandState = 0;
                    // updatePage(indexBarType) returns the page to show and records the switch, so
                    // loadPageData later sees the right previousPage.
                    int pageIndex = updatePage(indexBarType);
                    expandPager.setCurrentItem(pageIndex, false);
                    animateExpand(expandLy, expandState, downIcon);
                }
            }

            @Override
            public void onSwipeUp() {
                //向上滑动动画，收拢
                if(expandState==0 && animationFinished) {
                    expandState = 1;
                    animateExpand(expandLy, expandState, downIcon);
                }
            }

            @Override
            public void onClick() {
                toggleExpand();
            }
        });
        collapseWebView = (WebView) rootView.findViewById(R.id.collapse_webview);

        collapseWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        collapseWebView.getSettings().setBuiltInZoomControls(false);
        collapseWebView.getSettings().setJavaScriptEnabled(true);
        collapseWebView.getSettings().setUseWideViewPort(false);
        collapseWebView.getSettings().setTextZoom(100);
        collapseWebView.setBackgroundColor(Color.TRANSPARENT);
        collapseWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                 // A finger-up on the folded web view is forwarded to clickLy, which runs
                 // toggleExpand.
                 if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                     clickLy.performClick();
                }
                return false; // return false to allow the event to propagate
            }
        });
        // Hides the unfolded pane and tabs and snaps the arrow to 0 degrees, matching the starting
        // expandState of 1.
        setInitialState(downIcon,expandLy);
    }

    // Method to handle the expand/collapse toggle
    private void toggleExpand() {
        // The direction comes from expandLy's visibility, not from expandState. If expandLy is
        // INVISIBLE, neither branch matches, and the old expandState is animated again.
        if (!animationFinished) {
            return;
        }
        if (expandLy.getVisibility() == View.VISIBLE) {
            expandState = 1;
        } else if (expandLy.getVisibility() == View.GONE) {
            expandState = 0;
            int pageIndex = updatePage(indexBarType);
            expandPager.setCurrentItem(pageIndex, false);
        }
        animateExpand(expandLy, expandState, downIcon);
    }


    /**
     * Drops the streamed HK index subscription only when one was sent, and clears the flag so the
     * next request subscribes again. The HSI market state and brileRelCodes removals depend only
     * on the future right, not on that flag.
     */
    public void removeQuoteRequestTcp() {
        if (quoteRequestSent) {
            UsIndustryRequests.removeQuoteIndexbar(hkIndexCodes);
            quoteRequestSent = false;
        }
        if (LoginSessionManager.isFutureSsRight()) {
            UsIndustryRequests.removeMarketState("HSI");
            UsIndustryRequests.removeMarketHKIndex(brileRelCodes);
        }
    }


    private void startTimer() {

        // No carousel runs while unfolded or for the US type (1).
        if (expandState == 0 || indexBarType == 1) {
            return;
        }

        // Any running timer is cancelled first, so only one carousel ticks at a time.
        stopTimer();
        refreshTimer = new Timer();
        // The task fires at once and then every 5000 ms on the Timer's own thread. From 0 the
        // index goes 1, 2, 3, 1, so the first tick shows layout 0. The layout change is posted to
        // rootView because views must be changed on the UI thread.
        refreshTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                carouselIndex = ++carouselIndex;
                if (carouselIndex > 3) {
                    carouselIndex = 1;
                }
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        showIndexLayout(carouselIndex - 1);
                    }
                });
            }
        }, 0, 5000);
    }

    private void initIndexEntries(List<String> symbolList) {
        List<String> nameList = new ArrayList<>();
        // The identity test (==) picks the HK names only when the list passed is codeList itself;
        // any other list gets the CN names. The name list has three entries in the same order as
        // the codes. A list with more than three codes would overrun both nameList and
        // indexLayouts.
        if (symbolList == codeList) {
            nameList.add(AppUtils.getString(R.string.com_talrotia_hsi_name));
            nameList.add(AppUtils.getString(R.string.com_talrotia_cei_name));
            nameList.add(AppUtils.getString(R.string.com_talrotia_cci_name));

        } else {
            nameList.add(AppUtils.getString(R.string.com_talrotia_hsi_000001));
            nameList.add(AppUtils.getString(R.string.com_talrotia_szse_399001));
            nameList.add(AppUtils.getString(R.string.com_talrotia_szse_399015));
        }

        for (int i = 0; i < symbolList.size(); i++) {
            String symbol = symbolList.get(i);
            IndexQuote item = new IndexQuote();
            item.setCode(symbol);
            item.setName(nameList.get(i));
            quoteItemMap.put(symbolList.get(i), item);
            itemHolderMap.put(symbol, new IndexViewHolder(indexLayouts[i]));
            // Each code's display name is also put into AppUiHelper.extraParamsMap.
            AppUiHelper.extraParamsMap.put(symbolList.get(i), nameList.get(i));
        }
    }

    /**
     * Handles the UI expansion and collapse animation for the given view.
     *
     * @param targetView    The view to be animated.
     * @param expansionState The expansion state (0 to expand, 1 to collapse).
     * @param iconView      The ImageView to rotate for indicating expansion state.
     */
    private void animateExpand(View targetView, int expansionState, ImageView iconView) {

        // Drops the request while an animation runs. Callers check the flag before changing
        // expandState.
        if (!animationFinished) {
            return;
        }
        // One duration is shared by the pane animation and the arrow rotation, so the two finish
        // together.
        int duration = 150;

        // The flag is cleared before the animation starts and set again only in onAnimationEnd,
        // which blocks re-entry from toggleExpand and the swipe handlers.
        animationFinished = false;
        View view = targetView;

        ExpandCollapseAnimation expandCollapseAnimation = new ExpandCollapseAnimation(view, expansionState);
        expandCollapseAnimation.setDuration(duration);
        view.startAnimation(expandCollapseAnimation);
        expandCollapseAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationFinished = true;
                // sendRequest reads expandState, which the caller set before animating. When
                // unfolding it loads the current pager page; when folding it requests the
                // folded-strip quotes.
                sendRequest();
                if (expansionState == 0) {
                    expandTabLayout.setVisibility(View.VISIBLE);
                    collapseLy.setVisibility(View.GONE);
                    stopTimer();
                } else {
                    expandTabLayout.setVisibility(View.GONE);
                    collapseLy.setVisibility(View.VISIBLE);
                    startTimer();
                }
            }
        });

        ObjectAnimator rotationAnimator;
        // Folding turns the arrow from -180 to 0 degrees and unfolding from 0 to -180, so the
        // arrow angle matches the state when both end.
        if (expansionState == 1) {
            rotationAnimator = ObjectAnimator.ofFloat(iconView, "rotation", -180, 0).setDuration(duration);

        } else {
            rotationAnimator = ObjectAnimator.ofFloat(iconView, "rotation", 0, -180).setDuration(duration);

        }

        rotationAnimator.start();
    }

    /**
     * previousPage changes only on a real page change. From current 0, updatePage(2) gives
     * previous 0 and current 2. Calling updatePage(2) again leaves previous at 0.
     */
    private int updatePage(int newPage) {
        if (newPage != currentPage) {
            previousPage = currentPage;
            currentPage = newPage;
        }
        return currentPage;
    }

    private void loadPageData(int pageIndex) {
        updatePage(pageIndex);

        // previousPage 0 means the last page before a switch was the HK page, so its streamed
        // subscription is dropped before the new page loads.
        if (previousPage == 0) {
            removeQuoteRequestTcp();// Remove quote request when switching
        }

        switch (pageIndex) {
            case 0:
                //quote request
                if (ConfigurationUtils.isHkQuoteTypeSs()) {
                    if (!quoteRequestSent) {
                        UsIndustryRequests.requestQuoteIndexbar(hkIndexCodes);
                        quoteRequestSent = true;
                    }
                } else {
                    String csvParam = QuoteHelper.convertToCsvString(hkIndexCodes);
                    RequestApi.requestQuoteIndexbar(quoteCallback, csvParam, false);
                }
                if (LoginSessionManager.isFutureSsRight()) {
                    UsIndustryRequests.requestMarketState("HSI");
                } else {
                    RequestApi.requestMarketState(quoteCallback, "HSI");
                }
                break;
            case 1:
                // For the US page the URL gets "light" added when the background is white, then
                // the up-colour parameter.
                expandWebView.loadUrl(appendUpColorParam(AppUtils.getString(R.string.com_talrotia_indexbar_us_expand_url) + (SettingHelper.bgColor == SettingHelper.WHITE ? "light" : "")));
                break;
            case 2:
                // CN quotes on this page are always polled.
                String csvParam = QuoteHelper.convertToCsvString(cnIndexCodes);//quote request
                RequestApi.requestQuoteIndexbar(quoteCallback, csvParam, false);
                break;
            default:
                break;
        }
    }

    private String appendUpColorParam(String url) {
        // The text is appended after an "&", so the base URL must already carry a query string. A
        // red-up setting ends the URL in "&upcolor=red", any other setting in "&upcolor=green".
        return url + "&upcolor=" + (SettingLibHelper.upDownColor == SettingLibHelper.RED_UP ? "red" : "green");
    }

    /**
     * Updates the visibility of index layouts based on the provided index.
     *
     * @param index The index to show; layouts not matching this index will be hidden.
     */
    private void showIndexLayout(int index) {
        // Exactly one layout stays visible. An index outside 0 to 2 hides all three.
        if (indexLayouts != null) {
            for (int i = 0; i < indexLayouts.length; i++) {
                if (i == index) {
                    indexLayouts[i].setVisibility(View.VISIBLE);
                } else {
                    indexLayouts[i].setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Sets the initial visibility and rotation state for the given views.
     *
     * @param rotatedView The ImageView to rotate (e.g., an arrow icon).
     * @param hiddenView  The view to hide initially.
     */
    private void setInitialState(ImageView rotatedView, View hiddenView) {
        hiddenView.setVisibility(View.GONE);
        expandTabLayout.setVisibility(View.GONE);
        collapseLy.setVisibility(View.VISIBLE);

        // Rotate the icon from -180 to 0 over 0 milliseconds
        ObjectAnimator.ofFloat(rotatedView, "rotation", -180, 0)
                .setDuration(0).start();
    }

    private void initCodeLists() {
        // Initialize the list of HK index codes
        hkIndexCodes.clear(); // Clear any existing data
        hkIndexCodes.add("HSIS.HSI"); // Add HSI index code
        hkIndexCodes.add("HSIS.CEI"); // Add CEI index code
        hkIndexCodes.add("HSIS.CCI"); // Add CCI index code

        // Initialize the display code list by clearing and adding HK index codes
        codeList.clear(); // Clear any existing display codes
        // codeList, not hkIndexCodes, is what initIndexEntries gets below, because the identity
        // test there gives the HK names only to codeList.
        codeList.addAll(hkIndexCodes); // Add all HK index codes to the display list

        // Initialize index entries for the display code list (HK)
        initIndexEntries(codeList);

        // Initialize the list of CN index codes
        cnIndexCodes.clear(); // Clear any existing data
        // This order must match the CN name order in initIndexEntries.
        cnIndexCodes.add("CSI.000001");
        cnIndexCodes.add("SZSE.399001"); // Add SZSE index code
        cnIndexCodes.add("SZSE.399015");

        // Initialize index entries for the CN index codes
        initIndexEntries(cnIndexCodes);

    }

    /**
     * Handles pushed stream data. Only QuoteQueue items are read, and null data changes nothing.
     * subData values are always null, because only its keys are used. handleUI is posted to the
     * view thread only if some known code was updated.
     */
    public void handleSSData(List<RefreshItem> data) {
        final HashMap<String, Object> subData = new HashMap<>();

        if (data != null) {
            for (RefreshItem reqItem : data) {
                if (reqItem instanceof QuoteQueue) { // 处理 QuoteQueue 数据
                    QuoteQueue ql = (QuoteQueue) reqItem;
                    List<QuoteStruct> qs = ql.getQueue();

                    for (QuoteStruct qss : qs) {
                        String symbol = qss.getCode();
                        Map<String, Object> temporaryMap = qss.getFieldValueMap();

                        // 调用共享逻辑处理报价更新
                        processQuoteUpdate(symbol, temporaryMap, subData);
                    }
                }
            }
        }
        // 更新 UI
        if (subData.size() > 0) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    handleUI(subData);
                }
            });
        }
    }

    /**
     * 封装共用的报价更新逻辑。
     *
     * @param symbol       股票代码
     * @param temporaryMap 数据字段映射
     * @param subData      缓存更新数据的 HashMap
     */
    private void processQuoteUpdate(String symbol, Map<String, Object> temporaryMap, HashMap<String, Object> subData) {
        // 处理期货数据，如果 HSI 有特定字段
        if ("HSI".equals(symbol) && temporaryMap.containsKey("292") && !TextUtils.isEmpty(futureCode) && LoginSessionManager.isFutureSsRight()) {
            // This HSI branch runs only when the update has field 292, futureCode is set and the
            // future right holds. It then unsubscribes brileRelCodes and drops futureCode from
            // codeList and from the folded-row holders.
            UsIndustryRequests.removeMarketHKIndex(brileRelCodes);
            codeList.remove(futureCode);
            itemHolderMap.remove(futureCode);
        }

        // 更新代码和值
        if (!TextUtils.isEmpty(symbol) && quoteItemMap.containsKey(symbol)) {
            // Codes not seeded in quoteItemMap are ignored. A known code adds itself plus a grid
            // marker: a CN code such as "SZSE.399001" adds the keys "SZSE.399001" and "agridview".
            IndexQuote item = quoteItemMap.get(symbol);
            updateItemFields(item, temporaryMap);

            subData.put(symbol, null);
            if (codeList.contains(symbol)) {
                subData.put("hkgridview", null);
            } else if (cnIndexCodes.contains(symbol)) {
                subData.put("agridview", null);
            }
        }
    }

    /**
     * 封装更新 IndexQuote 字段的逻辑。
     *
     * @param item         报价数据对象
     * @param temporaryMap 字段值的映射
     */
    private void updateItemFields(IndexQuote item, Map<String, Object> temporaryMap) {
        // Each field is overwritten only when its key is present, so a partial update keeps
        // earlier values. Change and percent are formatted to 2 decimals, and a null nominal
        // becomes an empty string.
        if (temporaryMap.containsKey("40")) {
            item.setChange(StringUtil.formateChg(temporaryMap.get("40"), 2, true));
        }
        if (temporaryMap.containsKey("36")) {
            item.setPerChg(StringUtil.formatChgPer(temporaryMap.get("36"), 2, true, true));
        }
        if (temporaryMap.containsKey("34")) {
            String formattedNominal = temporaryMap.get("34") == null ? "" : StringUtil.formatRoundNumber(temporaryMap.get("34"), 2, false);
            item.setNominal(formattedNominal);
        }
    }

    /**
     * Handles polled responses through the same processQuoteUpdate path as handleSSData; an empty
     * queue does nothing. handleTime and errorResponse take no action.
     */
    RefreshContentLibFragment.QuoteResponseListener quoteCallback = new RefreshContentLibFragment.QuoteResponseListener() {

        @Override
        public void handleTime(String[] time) {

        }

        @Override
        public void handleQuoteData(QuoteQueue quoteQueue) {
            if (quoteQueue.size() > 0) {
                List<QuoteStruct> quoteStructs = quoteQueue.getQueue();
                final HashMap<String, Object> subData = new HashMap<>();
                for (QuoteStruct quoteStruct : quoteStructs) {
                    String symbol = quoteStruct.getCode();
                    Map<String, Object> temporaryMap = quoteStruct.getFieldValueMap();
                    // 调用共享逻辑
                    processQuoteUpdate(symbol, temporaryMap, subData);
                }

                if (subData.size() > 0) {
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            handleUI(subData);
                        }
                    });
                }
            }

        }

        @Override
        public void errorResponse() {

        }
    };

    public void handleUI(HashMap<String, Object> subData) {
        // Must run on the UI thread; both callers post it there.
        if (subData == null || subData.keySet().size() == 0) {
            return;
        }

        Set<String> keys = subData.keySet();
        for (String key : keys) {
            if (quoteItemMap != null && quoteItemMap.containsKey(key)) {
                IndexQuote item = quoteItemMap.get(key);

                if (itemHolderMap != null && itemHolderMap.containsKey(key)) {
                    IndexViewHolder holder = itemHolderMap.get(key);
                    // The "#" prefix marks every row except HK rows under the HK streaming (SS)
                    // quote type. An item named "X" shows as "#X" when polled.
                    String name = indexBarType==0 && ConfigurationUtils.isHkQuoteTypeSs() ? item.getName() : "#" + item.getName();
                    holder.nameView.setText(name);
                    holder.nominalView.setText(item.getNominal());
                    //change和permight要加符号
                    holder.changeView.setText(item.getChange());
                    holder.changePerView.setText(item.getPerChg());

                    // A null result from the colour lookup leaves the earlier text colours as they
                    // were.
                    Object[] colors = AppUiHelper.getCurrentColorArrowInt(AppUtils.context, item.getChange());
                    if (colors != null) {
                        holder.nominalView.setTextColor((Integer) colors[0]);
                        holder.changeView.setTextColor((Integer) colors[0]);
                        holder.changePerView.setTextColor((Integer) colors[0]);
                    }
                }
            }

            // Code keys match no case here; only the two marker keys refresh a grid adapter.
            switch (key) {
                case "hkgridview":
                    if (hkAdapter != null) {
                        hkAdapter.notifyDataSetChanged();
                    }
                    break;
                case "agridview":
                    if (cnAdapter != null) {
                        cnAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    /**
     * When folded it picks the request by indexBarType; when unfolded it reloads the current pager
     * page. ssRight is the value update last read.
     */
    public void sendRequest() {
        if (expandState == 1) {
            switch (indexBarType) {
                case 1:
                    // The load is run on the UI thread because sendRequest is also called from
                    // other callers, and a WebView must be touched on the main thread.
                    AppUtils.mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            collapseWebView.loadUrl(appendUpColorParam(AppUtils.getString(R.string.com_talrotia_indexbar_us_collapsed_url) + (SettingHelper.bgColor == SettingHelper.WHITE ? "light" : "")));
                        }
                    });
                    break;
                case 2:
                    List<String> caCodes = cnIndexCodes;
                    if (ssRight) {
                        if (!quoteRequestSent) {
                            UsIndustryRequests.requestQuoteIndexbar(caCodes);
                            quoteRequestSent = true;
                        }
                    } else {
                        String csvParam = QuoteHelper.convertToCsvString(caCodes);
                        RequestApi.requestQuoteIndexbar(quoteCallback, csvParam, false);
                    }
                    break;
                default:
                    List<String> hkCodes = hkIndexCodes;
                    if (ssRight) {
                        if (!quoteRequestSent) {
                            UsIndustryRequests.requestQuoteIndexbar(hkCodes);
                            quoteRequestSent = true;
                        }
                    } else {
                        String csvParam = QuoteHelper.convertToCsvString(hkCodes);
                        RequestApi.requestQuoteIndexbar(quoteCallback, csvParam, false);
                    }
                    // The default branch also covers types other than 0, but the HSI market state
                    // is requested only for type 0.
                    if (indexBarType == 0) { // Only for HK
                        if (LoginSessionManager.isFutureSsRight()) {
                            UsIndustryRequests.requestMarketState("HSI");
                        } else {
                            RequestApi.requestMarketState(quoteCallback, "HSI");
                        }
                    }
                    break;
            }
        } else {
            // 展开状态
            loadPageData(currentPage);
        }
    }

    public void setVisibility(int visibility) {
        if (tagScrollView == null) {
            return;
        }
        tagScrollView.setVisibility(visibility);
    }

    /**
     * A cancelled java.util.Timer cannot be scheduled again, so the field is set to null and
     * startTimer builds a new one.
     */
    public void stopTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    public void update(int type) {
        update(type, true); // Call update with default sendRequest=true
        // After the call above indexBarType is 0, so the pager moves to the HK page. That triggers
        // loadPageData only when unfolded and the page actually changes.
        expandPager.setCurrentItem(indexBarType); // Directly set the current item in the ViewPager
    }

    public void update(int type, boolean shouldSendRequest) {
        // The streamed subscription is dropped first, so the request below subscribes again
        // instead of being skipped by quoteRequestSent.
        if (quoteRequestSent) {
            removeQuoteRequestTcp();
        }
        // The index bar always shows the HK indexes, whatever type is passed in
        indexBarType = 0;
        // startTimer does nothing while unfolded, so the carousel restarts only when folded.
        startTimer(); // Start auto index layout change

        // Stored here for sendRequest. It must be set before the request below, which reads it.
        ssRight = ConfigurationUtils.isHkQuoteTypeSs(); // Check subscription rights

        collapseWebView.setVisibility(View.GONE); // Hide collapse webview by default

        if (shouldSendRequest) {
            sendRequest();
        }
    }
}
