/*
 * Hosts a tabbed quote screen. Tab 0 is an HK alert-quote list and tab 1 is an index page; tab 1
 * is left out and the tabs are disabled while a trade-login bind check is pending. Codes from
 * search results, pushes and callers are routed by prefix into static per-market codes and a tab
 * index. Changing tabs updates currentCode, the IndexBarView header and childFM, which receives
 * refresh data. Alert notifications gather codes in alertedCodes and request an alert map; the
 * reply, with what 205 or 206, goes into AlertManager.alertMap and is passed on to an
 * AlertQuoteFragment child. onCreate must build the child fragments before onCreateView, through
 * initViews and initViewPager, puts them into the pager.
 */
package com.talrotia.library.mq.quote.cnapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.model.RefreshItem;
import app.pricealert.AlertManager;
import app.quote.search.SearchLauncher;

import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.mq.basefragments.RemovableRequestFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tab index follows the code prefix everywhere in this class: "SH", "SZ" and "US" are 1, and
 * anything else is treated as HK and gets 0.
 */
public class QuoteMainFragment extends BaseFragment {
    /**
     * Built over the root view in initViews. It is updated on every changeMenu, its requests are
     * sent and removed with the base request cycle, and it is hidden while tab 1 is shown.
     */
    public IndexBarView quoteRequestHelper;
    public TabPagerStrip tabStrip;
    private ViewPager viewPager;
    private Fragment hkFragment;
    private Fragment usFragment;
    private Fragment indexFragment;
    /**
     * Holds codes that had an alert while they were not current. Selecting a tab whose code is in
     * the set clears the set and requests a fresh alert map.
     */
    public Set<String> alertedCodes = new HashSet<String>();
    /**
     * These statics outlive the fragment, so a new instance reopens on the last tab and the last
     * code of each market. The second page (tab 1) shows the non-HK codes: usCode is its code, a
     * US or an SH/SZ one; shCode keeps the last SH/SZ code.
     */
    public static String currentCode;
    private static int currentTabIndex = 0;
    private static String shCode = "SH.600000";
    private static String usCode = "US.AAPL";
    public static String hkCode = "1";
    /**
     * Set when initViewPager finishes; it opens the 50 ms window that onPageSelected checks.
     */
    private long lastSwitchTime;
    /**
     * Lets onPageSelected override a page switch at most once per initViewPager call.
     */
    private boolean pageChangeEnabled = true;
    /**
     * True from the end of setup until the first sendBaseRequest, which forces the header update
     * flag on.
     */
    private boolean initialized;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.com_talrotia_quote_main_layout, null);
        initViews();
        return view;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null checks keep the existing child instances if onCreate runs again on this object.
        if (hkFragment == null) {
            hkFragment = new AlertQuoteFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("levelone", true);
            bundle.putBoolean("type", true);
            hkFragment.setArguments(bundle);
        }
        if (usFragment == null) {
            usFragment = new AlertQuoteFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("levelone", true);
            // The only difference between hkFragment and usFragment is that "type" is true for
            // hkFragment and false for usFragment.
            bundle.putBoolean("type", false);
            usFragment.setArguments(bundle);
        }
        if (indexFragment == null) {
            indexFragment = new IndexFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("levelone", true);
            indexFragment.setArguments(bundle);
        }
        // While the bind check is pending, pages holds only the HK page, so a saved index of 1
        // would make pages.get(currentTabIndex) in initViewPager go out of range.
        if (TradeLoginManager.bindCheckPending) currentTabIndex = 0;
    }


    @Override
    public void setCurrentMainFragment(){
    }
    
    public void aePushChangeCode(String code) {
        int index = 0;
        if (code.startsWith("SH") || code.startsWith("SZ")) {
            index = 1;
            shCode = usCode = code;
            currentCode = code;
        } else if (code.startsWith("US")) {
            index = 1;
            usCode = code;
            currentCode = code;
        } else {
            hkCode = code;
            currentCode = code;
        }
        if(currentTabIndex != index){
            currentTabIndex = index;
            tabStrip.setCurrentItem(currentTabIndex);
        }
        if (null != childFM && childFM instanceof RemovableRequestFragment) {
            ((RemovableRequestFragment) childFM).removeRequest();
            ((RemovableRequestFragment) childFM).performRequest(false);
        }

    }

    /**
     * super and the header update run for any idx. Only an idx that exists in pages moves the tab
     * and childFM; for example, with a single page an idx of 1 returns early.
     */
    @Override
    public void changeMenu(int idx) {
        super.changeMenu(idx);
        quoteRequestHelper.update(idx);
        if (idx >= pages.size()) {
            return;
        }
        currentTabIndex = idx;
        // Each page is expected to be a RefreshContentFragment; any other fragment fails this
        // cast.
        childFM = (RefreshContentFragment) pages.get(idx);
        tabStrip.setCurrentItem(currentTabIndex);
    }
    
    private ArrayList<Fragment> pages = new ArrayList<Fragment>();
    
    /**
     * init viewpager para
     *
     */
    private void initViewPager() {
        pages = new ArrayList<Fragment>();
        // There are always two titles, even when pages holds only the HK page.
        String[] tempTitle = new String[]{AuxiliaryUtil.getString(R.string.com_talrotia_market_hk), AuxiliaryUtil.getString(R.string.com_talrotia_place_order_us)};
        pages.add(hkFragment);
        if (!TradeLoginManager.bindCheckPending) pages.add(indexFragment);
        else {
            tabStrip.setTabEnable(false);
        }
        MyFragmentPageAdapter pagerAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), pages);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setTabSelectedListener(new TabPagerStrip.OnTabSelectedListener() {

            @Override
            public void onTabSelected(int tabIndex) {
                // selectTab only updates currentCode and the alert state; the page change and the
                // changeMenu call happen in onPageSelected.
                selectTab(tabIndex);
            }

            @Override
            public void onTabReSelected(int tabIndex) {
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // a page switch right after setup that jumps away from the saved tab is reverted once
                if (pageChangeEnabled) {
                    long currentTime = System.currentTimeMillis();
                    // Example: setup ends at t = 1000 with saved tab 0. onPageSelected(1) at t =
                    // 1030 is within 50 ms, so position becomes 0 and the override is disabled; a
                    // later early switch passes unchanged.
                    if (currentTime - lastSwitchTime < 50 && position != currentTabIndex) {
                        pageChangeEnabled = false;
                        position = currentTabIndex;
                    }
                }
                currentTabIndex = position;
                changeMenu(position);
                quoteRequestHelper.setVisibility(currentTabIndex == 1 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        // childFM must point at the saved tab's page before any refresh data arrives.
        childFM = (RefreshContentFragment) pages.get(currentTabIndex);
        tabStrip.setTitles(viewPager, tempTitle);
        tabStrip.setCurrentItem(currentTabIndex);
        pageChangeEnabled = true;
        initialized = true;
        // Stamped last, so the 50 ms window starts when setup is complete.
        lastSwitchTime = System.currentTimeMillis();
    }

    
    @Override
    public void showPopupBar(boolean isRuning) {
        if (isRuning) {
            AppUtils.isRunning = true;
            // The search type is 2 (SH/SZ), 1 (US) or 0 (HK), chosen by which market's stored
            // code is current.
            new SearchLauncher.SearchLauncherBuilder(getActivity()).isFromQuoteOrRefresh(true).setType(shCode.equals(currentCode) ? 2 :
                    usCode.equals(currentCode) ? 1 : 0).build(this);
        } else {
            AppUtils.isRunning = false;
        }
    }

    /**
     * Any index other than 0 or 1 falls back to shCode. Example: if hkCode is "700" and
     * alertedCodes contains "700", selecting tab 0 clears the set and requests the map with what
     * 205.
     */
    private void selectTab(final int tabIndex) {
        if (tabIndex == 0) {
            currentCode = hkCode;
        } else if (tabIndex == 1) {
            currentCode = usCode;
        } else {
            currentCode = shCode;
        }
        if (alertedCodes != null && alertedCodes.contains(currentCode)) {
            alertedCodes.clear();
            AlertManager.requestAlertedCodeMap(messageHandler, 205);
        }
    }

    /**
     * True only while onActivityResult calls onChange; it stops onChange from reloading the
     * child's request.
     */
    public boolean fromActivityResult;

    /**
     * Routes the code the same way as preChangeCode but does not set currentCode directly. On the
     * same tab, selectTab sets it; otherwise moving the strip leads to the page switch. Example:
     * "US.TSLA" while on tab 0 stores usCode and moves the strip to tab 1.
     */
    @Override
    public void onChange(String code) {
        int defTabIndex = 0;
        if (code.startsWith("SH") || code.startsWith("SZ")) {
            defTabIndex = 1;
            shCode = usCode = code;
        } else if (code.startsWith("US")) {
            defTabIndex = 1;
            usCode = code;
        } else {//HK
            hkCode = code;
        }
        if (defTabIndex == currentTabIndex) {
            selectTab(defTabIndex);
            if (!fromActivityResult) {
                if (null != childFM && childFM instanceof RemovableRequestFragment) {
                    ((RemovableRequestFragment) childFM).removeRequest();
                }
                // removeRequest runs only for a RemovableRequestFragment child, while
                // performRequest runs for any child.
                childFM.performRequest(false);
            }
        } else {
            tabStrip.setCurrentItem(defTabIndex);
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Starting from an empty string means a null intent or a missing extra ends up in the
        // empty check below and changes nothing.
        String code = "";
        if (data != null) {
            code = data.getStringExtra("code");
        }
        if (!StringUtil.isEmpty(code)) {
            fromActivityResult = true;
            onChange(code);
            fromActivityResult = false;
        }
    }
    
    @Override
    public void refresh() {
        super.refresh();
        if (null != quoteRequestHelper)
            quoteRequestHelper.sendRequest();
    }
    
    private void initViews() {
        quoteRequestHelper = new IndexBarView(view);
        tabStrip = (TabPagerStrip) view.findViewById(R.id.id_tab);
        // The pager layout is inflated from the stub, and the ViewPager is looked up in that
        // inflated view. tabStrip and viewPager must both be set before initViewPager runs.
        ViewStub stub = (ViewStub) view.findViewById(R.id.stub);
        stub.setLayoutResource(R.layout.com_talrotia_viewpager_layout);
        View tempV = stub.inflate();
        viewPager = (ViewPager) tempV.findViewById(R.id.viewpage);
        initViewPager();
    }
    
    /**
     * Expects at least four space-separated tokens and takes the fourth from the end as the code.
     * A numeric code is passed through parseToInt, so "00700" becomes "700" and matches the form
     * used by hkCode.
     */
    public void handleNotification(String alert) {
        if (TextUtils.isEmpty(alert)) return;
        String[] alerts = alert.split(" ");
        String code = alerts[alerts.length - 4];
        if (StringUtil.isNumeric(code)) {
            code = StringUtil.parseToInt(code) + "";
        }
        if (TextUtils.isEmpty(code)) return;
        // An alert for the current code refreshes the map at once with what 206; other codes wait
        // in alertedCodes until their tab is selected.
        if (code.equals(currentCode)) {
            alertedCodes.clear();
            AlertManager.requestAlertedCodeMap(messageHandler, 206);
        } else {
            alertedCodes.add(code);
        }
    }
    
    @Override
    public void _refresh(List<RefreshItem> ql) {
        // An empty list is ignored; otherwise the same items go to both the child page and the
        // header.
        if (ql.size() != 0) {
            if (childFM != null) {
                childFM._refresh(ql);
            }
            if (quoteRequestHelper != null) {
                quoteRequestHelper.handleSSData(ql);
            }
        }
    }
    
    @Override
    public void _refreshUI(Message msg) {
        // Both cases store the map and forward the same what to an AlertQuoteFragment child's
        // handler. A null obj leaves the previous map in place.
        switch (msg.what) {
            case 205:
                if (msg.obj != null) {
                    AlertManager.alertMap = (Map) msg.obj;
                    if (childFM instanceof AlertQuoteFragment)
                        childFM.mHandler.sendEmptyMessage(205);
                }
                break;
            case 206:
                if (msg.obj != null) {
                    AlertManager.alertMap = (Map) msg.obj;
                    if (childFM instanceof AlertQuoteFragment) {
                        childFM.mHandler.sendEmptyMessage(206);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Ignores empty codes and accepts a null tabStrip, so it can run before the views exist;
     * initViewPager then opens on the static tab index set here.
     */
    public void preChangeCode(String code){
        if(TextUtils.isEmpty(code)){
            return;
        }
        int index = 0;
        if(code.startsWith("SH") || code.startsWith("SZ")){
            index = 1;
            shCode = usCode = code;
            currentCode = code;
        }else if(code.startsWith("US")){
            index = 1;
            usCode = code;
            currentCode = code;
        }else{
            hkCode = code;
            currentCode = code;
        }
        if(currentTabIndex != index){
            currentTabIndex = index;
            if(tabStrip != null)
            tabStrip.setCurrentItem(currentTabIndex);
        }
    }
    
    @Override
    protected void removeBaseRequest() {
        super.removeBaseRequest();
        if(quoteRequestHelper!=null){
            // Stops both the header's TCP request and its timer after the base requests are
            // removed.
            quoteRequestHelper.removeQuoteRequestTcp();
            quoteRequestHelper.stopTimer();
        }
    }
    
    @Override
    protected void sendBaseRequest() {
        super.sendBaseRequest();
        if(quoteRequestHelper!=null){
            // Passes true on the first send after setup or whenever tab 0 is current. Clearing
            // initialized makes later sends on tab 1 pass false.
            quoteRequestHelper.update(currentTabIndex,initialized || currentTabIndex == 0);
            initialized = false;
        }
        // The alert map is refreshed on every base request only when
        // ConfigurationUtils.isHkQuoteTypeSs() is true.
        if (ConfigurationUtils.isHkQuoteTypeSs()) {
            alertedCodes.clear();
            AlertManager.requestAlertedCodeMap(messageHandler, 205);
        }
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (childFM != null) {
            // Forwards the visibility hint so the current child page tracks the same state as this
            // fragment.
            childFM.setUserVisibleHint(isVisibleToUser);
        }
    }
    public void updateCurrentAlert() {
        // Clears any pending alerted codes before the new map request, so stale codes no longer
        // trigger a refetch on tab selection.
        alertedCodes.clear();
        AlertManager.requestAlertedCodeMap(messageHandler, 205);
    }
}
