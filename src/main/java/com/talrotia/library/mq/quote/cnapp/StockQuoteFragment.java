/*
 * Hosts the quote screen: a ViewPager of quote pages, one per code, plus a secondary IndexBarView
 * that receives the same streaming updates. initViews builds the code list from one-shot values in
 * QuoteHelper or the current quote code, overridden by a bundle saved on a theme change.
 * refreshCurrentCode then sets currentCode, pageType (from getCodeType), the refresh icon and
 * childFM. Codes of type 1 get IndexFragment pages and all others get AlertQuoteFragment pages.
 * Price-alert notifications are matched against currentCode: a match reloads AlertManager's alert
 * map at once, while other codes wait in alertedCodes until they become current. onChange replaces
 * the list with a single code and rebuilds the pager only when needed.
 */
package com.talrotia.library.mq.quote.cnapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.mq.basefragments.RemovableRequestFragment;
import com.talrotia.mq.setting.SettingHelper;

import app.model.RefreshItem;
import app.pricealert.AlertManager;
import app.quote.search.SearchLauncher;
import watchlist.PortfolioManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StockQuoteFragment extends BaseFragment {
    private ImageView backIcon,quickQuoteIcon;
    private ImageView codeTypeIcon, type1Icon;
    private TransTextView codeText, nameText, timeTypeText;
    private List<String> codes = new ArrayList<String>();
    private int currentPosition;
    public String currentCode;
    private ViewPager viewPager;
    private QuotePagerAdapter pagerAdapter;
    /**
     * Stays -1 until refreshCurrentCode runs, then holds the current code's type from getCodeType
     * (0, 1 or 2). The search launcher receives it as its type.
     */
    private int pageType = -1;
    public IndexBarView secondaryPanel;
    private boolean initialized;
    /**
     * Codes that got an alert notification while another code was current. refreshCurrentCode
     * reloads the alert map when one of them becomes current.
     */
    public Set<String> alertedCodes = new HashSet<>();
    private LinearLayout titleLayout;
    /**
     * Set when the pager opens on a non-zero position. reloadCurrentPage has already run for that
     * page, so the onPageSelected fired by the first setCurrentItem is swallowed once.
     */
    private boolean ignorePageSelect;
    /**
     * True only while onChange runs from onActivityResult, so that the same-type path skips
     * re-requesting on the current page.
     */
    private boolean changingCode;
    private static Bundle pendingState;

    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The search and quick-quote icons both open the search. Back finishes
            // AppUtils.mainActivity rather than this fragment's activity.
            int id = v.getId();
            if (id == R.id.refresh) {
                refresh();
            } else if (id == R.id.search || id == R.id.quickQuote) {
                showPopupBar(true);
            } else if (id == R.id.back_title) {
                AppUtils.mainActivity.finish();
            }
        }
    };

    private void initViews() {
        secondaryPanel = new IndexBarView(view);
        titleLayout = (LinearLayout) view.findViewById(R.id.content_title);

        AppUtils.reSizeView(titleLayout, 0, 45);
        backIcon = view.findViewById(R.id.back_title);
        refresh = (ImageView) view.findViewById(R.id.refresh);
        search = (ImageView) view.findViewById(R.id.search);

        codeTypeIcon = (ImageView) view.findViewById(R.id.codetype);
        type1Icon = (ImageView) view.findViewById(R.id.type1);

        ViewStub viewStub = view.findViewById(R.id.stub);
        viewStub.setLayoutResource(R.layout.com_talrotia_quote_second_content);
        viewStub.inflate();

        quickQuoteIcon = view.findViewById(R.id.quickQuote);

        AppUtils.reSizeView(view.findViewById(R.id.bottom_menu), 0, 45);

        AppUtils.reSizeView(backIcon, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
        AppUtils.reSizeView(refresh, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
        AppUtils.reSizeView(search, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
        ImageView notification = (ImageView) view.findViewById(R.id.notification);
        if (notification != null)
            AppUtils.reSizeView(notification, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
        AppUtils.reSizeView(codeTypeIcon, 16, 16);
        AppUtils.reSizeView(type1Icon, 16, 16);

        backIcon.setOnClickListener(clickListener);
        search.setOnClickListener(clickListener);
        refresh.setOnClickListener(clickListener);
        quickQuoteIcon.setOnClickListener(clickListener);


        // The quick-quote icon is shown only when SettingHelper.floatingIcon is on.
        if(SettingHelper.floatingIcon){
            quickQuoteIcon.setVisibility(View.VISIBLE);
        }else {
            quickQuoteIcon.setVisibility(View.GONE);

        }
        codeText = (TransTextView) view.findViewById(R.id.code);
        nameText = (TransTextView) view.findViewById(R.id.name);
        timeTypeText = (TransTextView) view.findViewById(R.id.time_type);


        codes.clear();
        // Sources are tried in this order: the QuoteHelper list hand-off (reset to -1 after use),
        // then QuoteHelper.currentRefreshTime as a single code (cleared after use), then
        // AppUtils.getQuoteCode(). For example, quoteIndex 1 with quoteCodes [X, Y] opens on Y.
        if (QuoteHelper.quoteIndex != -1) {
            codes.addAll(QuoteHelper.quoteCodes);
            currentPosition = QuoteHelper.quoteIndex;
            QuoteHelper.quoteIndex = -1;
        } else {
            if (!TextUtils.isEmpty(QuoteHelper.currentRefreshTime)) {
                codes.add(QuoteHelper.currentRefreshTime);
                QuoteHelper.currentRefreshTime = null;
            } else {
                codes.add(AppUtils.getQuoteCode());
            }

            currentPosition = 0;
        }
        // A bundle saved on a theme change overrides all of the sources above.
        if (pendingState != null) {
            currentPosition = pendingState.getInt("POSITION");
            codes = pendingState.getStringArrayList("CODES");
            pendingState = null;
        }

        viewPager = view.findViewById(R.id.view_pager);
        pagerAdapter = new QuotePagerAdapter(getChildFragmentManager());
        ignorePageSelect = currentPosition != 0;
            // Runs before the adapter is attached. reloadCurrentPage takes childFM from getItem
            // directly, so the page exists before the pager asks for it.
            reloadCurrentPage();

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                currentPosition = i;
                if (ignorePageSelect) {
                    ignorePageSelect = false;
                } else
                    reloadCurrentPage();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // For a non-zero position this fires onPageSelected, which ignorePageSelect absorbs.
        // setPrimaryItem then finds currentPosition already equal and does not reload.
        viewPager.setCurrentItem(currentPosition);
        initialized = true;
    }

    /**
     * A null code gives -1, a code StringUtil.isNumeric accepts gives 0, an "SH." or "SZ." prefix
     * gives 2, and anything else gives 1. For example, "SH.600000" gives 2.
     */
    private int getCodeType(String code) {
        if (code == null)
            return -1;
        else if (StringUtil.isNumeric(code)) {
            return 0;
        } else if (code.startsWith("SH.") || code.startsWith("SZ.")) {
            return 2;
        } else {
            return 1;
        }
    }

    private void refreshCurrentCode(boolean fixPage) {
        currentCode = codes.get(currentPosition);
        // An empty entry falls back to the fixed code "1428", so the rest of this method always
        // has a code.
        if (StringUtil.isEmpty(currentCode)) {
            currentCode = "1428";
        }
        int type = getCodeType(currentCode);
        pageType = type;
        // For type 0, refresh is hidden only when isHkQuoteTypeSs() holds and updateType is
        // non-zero. With a dynamic session outside that mode, QuoteHelper is also told whether RT
        // quotes are needed. For type 2, refresh is always shown. Any other type only clears the
        // time label and leaves refresh as it was.
        if (pageType == 0) {
            refresh.setVisibility(ConfigurationUtils.isHkQuoteTypeSs() && SettingLibHelper.updateType != 0 ? View.GONE : View.VISIBLE);
            if (AppUtils.isDynamicSession && !ConfigurationUtils.isHkQuoteTypeSs()) {
                QuoteHelper.configNeedRt(ConfigurationUtils.isHkQuoteTypeRT());
            }

        } else if (pageType == 2) {
            refresh.setVisibility(View.VISIBLE);
        } else {
            timeTypeText.setText("");
        }
        codeTypeIcon.setVisibility(View.GONE);
        type1Icon.setVisibility(View.GONE);
        // onChange passes false because it picks childFM itself after deciding whether to rebuild
        // the pager.
        if (fixPage) {
            childFM = (RefreshContentFragment) pagerAdapter.getItem(currentPosition);
        }
        if (alertedCodes != null) {
            // A pending alert for the new current code empties the whole set and reloads the alert
            // map, which comes back in _refreshUI as message 205.
            if (alertedCodes.contains(currentCode)) {
                alertedCodes.clear();
                AlertManager.requestAlertedCodeMap(uiHandler, 205);
            }
        }
    }

    @Override
    public void _refresh(List<RefreshItem> symbols) {
        // Empty lists are dropped. Otherwise the current page and the secondary index bar both get
        // the symbols.
        if (symbols.size() == 0)
            return;

        if (childFM != null) {
            childFM._refresh(symbols);
        }
        if (secondaryPanel != null) {
            secondaryPanel.handleSSData(symbols);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            // Message 205 is the reply to a reload from resume, updateCurrentAlert or
            // refreshCurrentCode, and 206 is the reply to one from handleNotification. Both store
            // the new alert map and forward the same message number to the current
            // AlertQuoteFragment. A null map is ignored.
            case 205:
                if (msg.obj != null) {
                    AlertManager.alertMap = (Map) msg.obj;

                    if (childFM != null) {
                        if (childFM instanceof AlertQuoteFragment) {
                            childFM.mHandler.sendEmptyMessage(msg.what);
                        }
                    }
                }
                break;

            case 206:
                if (msg.obj != null) {
                    AlertManager.alertMap = (Map) msg.obj;
                    if (childFM != null) {
                        if (childFM instanceof AlertQuoteFragment) {
                            childFM.mHandler.sendEmptyMessage(msg.what);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void configChangeByThemeSavaData() {
        pendingState = new Bundle();
        pendingState.putInt("POSITION", currentPosition);
        // The cast holds because codes is always an ArrayList, either from the field initializer
        // or from the bundle.
        pendingState.putStringArrayList("CODES", (ArrayList<String>) codes);
    }

    public void handleNotification(String jsonObject) {
        if (TextUtils.isEmpty(jsonObject))
            return;
        // The code is the fourth space-separated token from the end, so the text needs at least
        // four tokens. Numeric codes lose leading zeros through parseToInt: "a b 00700 c d e"
        // gives "700".
        String[] values = jsonObject.split(" ");
        String code = values[values.length - 4];
        if (StringUtil.isNumeric(code)) {
            code = StringUtil.parseToInt(code) + "";
        }
        if (!TextUtils.isEmpty(code)) {
            // A notification for the current code reloads the alert map now as message 206. Any
            // other code is remembered until refreshCurrentCode makes it current.
            if (code.equals(currentCode)) {
                alertedCodes.clear();
                AlertManager.requestAlertedCodeMap(uiHandler, 206);
            } else {
                alertedCodes.add(code);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String code = data != null ? data.getStringExtra("code") : "";
        if (!StringUtil.isEmpty(code)) {
            // changingCode is raised only for this call, so onChange skips its re-request path.
            changingCode = true;
            onChange(code);
            changingCode = false;
            // If a theme-change bundle is pending, it is rewritten with the new single-code list,
            // so the rebuilt screen opens on the chosen code.
            if (pendingState != null) {
                pendingState.putInt("POSITION", currentPosition);
                pendingState.putStringArrayList("CODES", (ArrayList<String>) codes);
            }
        }
    }

    @Override
    public void onChange(String code) {
        AppUiHelper.setGAevent("Quote", "FN_Quote_ChgCode");
        // The code is stored as the secondary or the search quote code. The list below then takes
        // AppUtils.getQuoteCode(), so what is shown is what AppUtils reports after this call.
        if (AppUtils.isShowSec()) {
            AppUtils.setSecQuoteCode(code);
        } else {
            AppUtils.setSearchCode(code);
            PortfolioManager.writeSearchCode();
        }

        int type = getCodeType(code);
        // The type comes from the argument and is compared with the old pageType before
        // refreshCurrentCode updates it. For example, going from a type 0 code to "SH.600000"
        // (type 2) rebuilds, and so does leaving any list of more than one code.
        boolean rebuildPager = codes.size() > 1 || type != pageType;
        codes.clear();
        codes.add(AppUtils.getQuoteCode());
        currentPosition = 0;
        refreshCurrentCode(false);
        if (rebuildPager) {
            // Re-attaching the adapter resets the pager to the one code. The page for position 0
            // is taken and marked visible so that it starts loading.
            viewPager.setAdapter(pagerAdapter);
            childFM = (RefreshContentFragment) pagerAdapter.getItem(currentPosition);
            childFM.setUserVisibleHint(true);
        } else {
            if (!changingCode) {
                // On the same-type path the page stays, so its old request is removed before it
                // asks for the new code.
                if (childFM instanceof RemovableRequestFragment) {
                    ((RemovableRequestFragment) childFM).removeRequest();
                }
                childFM.performRequest(false);
            }
        }
    }

    /**
     * Keeps separate caches for index and quote pages, each keyed by position % 4. A slot whose
     * code changes type gets the right page class, while at most four pages of each class exist.
     */
    class QuotePagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        private SparseArray<Fragment> stockFragments = new SparseArray<>();
        private SparseArray<Fragment> indexFragments = new SparseArray<>();

        public QuotePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (codes.size() > position) {
                int type = getCodeType(codes.get(position));
                position = position % 4;
                if (type == 1) {
                    if (indexFragments.get(position) == null) {
                        indexFragments.put(position, new IndexFragment());
                    }
                    // Reusing a cached fragment means the same instance serves positions 0 and 4,
                    // for example.
                    return indexFragments.get(position);
                } else {
                    if (stockFragments.get(position) == null) {
                        stockFragments.put(position, new AlertQuoteFragment());
                    }
                    return stockFragments.get(position);
                }
            }
            return null;
        }

        /**
         * The page made primary here asks for the host's currentCode as it becomes visible, before
         * onPageSelected runs, so the code of its position is made current first.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (position != currentPosition) {
                currentPosition = position;
                reloadCurrentPage();
            }
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public int getCount() {
            return codes.size();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.com_talrotia_a_stock_base, null);
        initViews();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The secondary bar's TCP request and timer stop while the screen is paused. onResume
        // restarts the bar through update.
        if (secondaryPanel != null) {
            secondaryPanel.removeQuoteRequestTcp();
            secondaryPanel.stopTimer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The secondary bar is restarted with the current page type. The alert map is reloaded on
        // resume only when isHkQuoteTypeSs() holds.
        AppUtils.isQuoteLoaded = false;
        if (secondaryPanel != null) {
            secondaryPanel.update(pageType, true);
            initialized = false;
        }
        if (ConfigurationUtils.isHkQuoteTypeSs()) {
            alertedCodes.clear();
            AlertManager.requestAlertedCodeMap(uiHandler, 205);
        }
    }

    @Override
    public void refresh() {
        // RT quotes are re-configured only when they are needed and RT data already carries a
        // code. The base refresh runs next, then the secondary bar's request.
        if (QuoteHelper.needRtQuote && QuoteHelper.getRtData().getCode() != null) {
            QuoteHelper.configNeedRt(ConfigurationUtils.isHkQuoteTypeRT());
        }
        super.refresh();
        if (secondaryPanel != null) {
            secondaryPanel.sendRequest();
        }
    }

    public void updateCurrentAlert() {
        // Forces a reload of the alert map, whose reply arrives in _refreshUI as message 205.
        alertedCodes.clear();
        AlertManager.requestAlertedCodeMap(uiHandler, 205);
    }

    private void reloadCurrentPage() {
        refreshCurrentCode(true);
    }
    @Override
    public void showPopupBar(boolean isClick) {
        // true sets AppUtils.isRunning and opens the search with the current pageType. false only
        // clears the flag.
        if (isClick) {
            AppUtils.isRunning = true;
            SearchLauncher.SearchLauncherBuilder builder = new SearchLauncher.SearchLauncherBuilder(getActivity());
            builder.isFromQuoteOrRefresh(true);
            builder.setType(pageType);
            builder.build(this);
        } else {
            AppUtils.isRunning = false;
        }
    }
}
