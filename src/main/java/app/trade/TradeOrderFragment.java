/*
 * Picks the starting page in onCreate from the "NEED_JUMPTO" argument, or from a bundle saved
 * before a theme change, then builds the pages and tabs in onCreateView. Every page switch,
 * whether from a tab tap, a swipe, changeCode or a code returned to onActivityResult, goes through
 * changeTAB, which restyles the tabs, stores the index in jumpTab, sets currentFragment and moves
 * the pager. Refresh data, visibility hints and refresh requests are forwarded to currentFragment
 * only. While TradeLoginManager.bindCheckPending is set, only the first page is built and every
 * switch lands on it.
 */
package app.trade;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.android.iq.trade.AccountBarView;
import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.LoginSessionManager;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import java.util.ArrayList;
import java.util.List;

import account.LoginPrefs;
import app.model.RefreshItem;
import watchlist.PortfolioManager;

/**
 * Hosts the order-ticket pages in a ViewPager, with tabs for the HK and US pages; the A-share page
 * is reached by a jump or changeCode only. The last selected tab index is kept in the static
 * jumpTab, so it outlives this instance.
 */
public class TradeOrderFragment extends RefreshContentFragment {
    public UsTradeQuoteFragment secondPage;
    /**
     * Set only by changeTAB, and only for an index that has a page; null until then.
     */
    public RefreshContentFragment currentFragment;
    public PlaceOrderFragment firstPage;
    public AShareOrderTicket thirdPage;
    View rootView;
    private AccountBarView accountBar;
    private TransTextView[] tabTexts;
    private LinearLayout[] tabLayouts;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private MyFragmentPageAdapter pagerAdapter;
    Bundle arguments;
    private int selectedTextColor;
    private int themeUnselectedTextColor;
    private int unselectedTextColor;
    private Drawable selectedBackground;
    private Drawable unselectedBackground;
    /**
     * Read from the "SRC" argument and carried through theme changes with the tab index.
     */
    private int source = 0;

    private static int jumpTab;
    /**
     * Static so it survives the fragment being recreated: written by configChangeByThemeSavaData,
     * then consumed and cleared by the next onCreate.
     */
    private static Bundle savedBundle;

    /**
     * Shows the current IQ login in the account bar; the account list is built from the keys of
     * LoginPrefs' type mapping.
     */
    private void initAccountBar() {
        List<String> accountList = new ArrayList<>(LoginPrefs.accountListTypeMapping().keySet());
        LoginPrefs.accountListDisplayMapping(accountList);
        accountBar = rootView.findViewById(R.id.account_view);
        accountBar.setAccountId(LoginSessionManager.getIqLogin());
    }

    /**
     * Arguments come from AppUiHelper.pendingArguments, which is cleared so a later instance does
     * not pick up the same bundle.
     */
    public static TradeOrderFragment newInstance(int pos) {
        TradeOrderFragment placeOrderFragment = new TradeOrderFragment();
        placeOrderFragment.setArguments(AppUiHelper.pendingArguments);
        AppUiHelper.pendingArguments = null;
        return placeOrderFragment;
    }

    @Override
    public void sendRequest(boolean isRefresh) {
    }

    @Override
    public void _refresh(List<RefreshItem> refreshItems) {
        // An empty list is dropped; otherwise currentFragment, which initViews sets through
        // changeTAB, handles the items.
        if (refreshItems.size() == 0) return;
        currentFragment._refresh(refreshItems);
    }

    void initViews() {
        initAccountBar();
        // Only two tabs exist, so changeTAB(2) styles both as unselected while still switching to
        // the A-share page.
        tabLayouts = new LinearLayout[]{rootView.findViewById(R.id.hk_ll), rootView.findViewById(R.id.us_ll)};
        tabTexts = new TransTextView[]{rootView.findViewById(R.id.hk_tv), rootView.findViewById(R.id.us_tv)};
        for (int i = 0; i < tabLayouts.length; i++) {
            final int index = i;
            tabLayouts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeTAB(index);
                }
            });
        }
        viewPager = rootView.findViewById(R.id.viewpage);
        fragments = new ArrayList<>();
        firstPage = new PlaceOrderFragment();
        firstPage.setArguments(arguments);
        fragments.add(firstPage);

        // While bindCheckPending is set, only the first page exists. changeTAB then forces index
        // 0, so indexes 1 and 2 are never used.
        if (!TradeLoginManager.bindCheckPending) {
            secondPage = new UsTradeQuoteFragment();
            secondPage.setArguments(arguments);
            fragments.add(secondPage);
            thirdPage = new AShareOrderTicket();
            thirdPage.setArguments(arguments);
            fragments.add(thirdPage);
        }
        pagerAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), fragments);

        viewPager.setAdapter(pagerAdapter);
        // This limit is above the page count (one or three), so no page is ever destroyed when it
        // goes off screen.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Swipes go through changeTAB too, keeping tab colours, jumpTab and
                // currentFragment in step with the visible page.
                changeTAB(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Opens the page chosen in onCreate; an index past the built pages leaves currentFragment
        // null.
        changeTAB(jumpTab);
        if (jumpTab==0) {
            firstPage.setArguments(arguments);
        }
        if (jumpTab==1) {
            secondPage.setArguments(arguments);
        }

    }

    /**
     * Chooses the page from the code prefix, e.g. "US.xxx" goes to page 1, "SH.xxx" or "SZ.xxx" to
     * page 2 and any other code to page 0, then hands the code to that page. The switch reads
     * jumpTab after changeTAB, so when bindCheckPending forces page 0 the first page gets the code
     * whatever its prefix.
     */
    public void changeCode(String code) {
        if (StringUtil.isEmpty(code)) return;
        if (code.startsWith("US.")) {
            changeTAB(1);
        } else if (code.startsWith("SH.") || code.startsWith("SZ.")) {
            changeTAB(2);
        } else {
            changeTAB(0);
        }
        switch (jumpTab) {
            case 0:
                PlaceOrderFragment pagefirstPage = (PlaceOrderFragment) currentFragment;
                pagefirstPage.changeCode("" + code);
                break;
            case 1:
                UsTradeQuoteFragment pageSeconePage = (UsTradeQuoteFragment) currentFragment;
                pageSeconePage.changeCode("" + code);
                break;
            case 2:
                AShareOrderTicket pageThridPage = (AShareOrderTicket) currentFragment;
                pageThridPage.changeCode("" + code);
                break;
        }
    }

    /**
     * Tab styling always follows the requested index, but jumpTab, currentFragment and the pager
     * change only when that index has a page; a bigger index only restyles the tabs.
     */
    public void changeTAB(int tabPage) {
        if (TradeLoginManager.bindCheckPending) {
            tabPage = 0;
        }
        for (int i = 0; i < tabLayouts.length; i++) {
            if (tabPage == i) {
                AuxiliaryUtil.setBackgroundDrawable(tabLayouts[i], selectedBackground);
                tabTexts[i].setTextColor(selectedTextColor);
            } else {
                AuxiliaryUtil.setBackgroundDrawable(tabLayouts[i], unselectedBackground);
                // While bindCheckPending is set, unselected tabs use the fixed colour from
                // onCreateView instead of the theme's.
                tabTexts[i].setTextColor(TradeLoginManager.bindCheckPending ? themeUnselectedTextColor : unselectedTextColor);
            }
        }

        if (tabPage < fragments.size()) {
            jumpTab = tabPage;
            // Any committed switch clears the jump-from-menu flag.
            if (MainHelper.isJumpFromMenu()) {
                MainHelper.setJumpFromMenu(false);
            }
            currentFragment = (RefreshContentFragment) fragments.get(jumpTab);
            viewPager.setCurrentItem(jumpTab);
        }
    }

    /**
     * Saves the source and tab in the static bundle, which the recreated fragment's onCreate reads
     * in place of its arguments.
     */
    @Override
    public void configChangeByThemeSavaData() {
        savedBundle = new Bundle();
        savedBundle.putInt("SRC", source);
        savedBundle.putInt("NEED_JUMPTO", jumpTab);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request and result code pair is handled; the returned code is added to history
        // and opened through changeCode.
        if (requestCode == 123 && resultCode == 10000) {
            String code = data.getStringExtra("code");
            if (StringUtil.isEmpty(code)) return;
            PortfolioManager.addHistory(code);
            changeCode(code);
            // If a theme-change bundle is still waiting, it is updated so the recreated fragment
            // opens the newly chosen tab.
            if (savedBundle != null) {
                savedBundle.putInt("SRC", source);
                savedBundle.putInt("NEED_JUMPTO", jumpTab);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
        // A missing key reads as 0 from Bundle.getInt, so the first page is the default;
        // savedBundle, when present, overrides the arguments and is used only once.
        if (arguments != null) {
            source = arguments.getInt("SRC");
            jumpTab = arguments.getInt("NEED_JUMPTO");
        }
        if (savedBundle != null) {
            source = savedBundle.getInt("SRC");
            jumpTab = savedBundle.getInt("NEED_JUMPTO");
            savedBundle = null;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_trade_place_order, null);
        selectedTextColor = AuxiliaryUtil.getColor(R.color.white);
        themeUnselectedTextColor = Color.rgb(38, 50, 56);
        selectedBackground = AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_trade_dark_selected_bg);
        TypedArray ta = AppUtils.mainActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_trade_unselected_text,
                R.attr.com_talrotia_trade_unselected_bg});
        // Indexes follow the attribute array: 0 is the unselected text colour, 1 the unselected
        // background; -1 if the colour is unset.
        unselectedTextColor = ta.getColor(0, -1);
        unselectedBackground = ta.getDrawable(1);
        ta.recycle();
        // The second and third pages are not built in this state, so the tab is reset before
        // initViews uses it.
        if(TradeLoginManager.bindCheckPending) {
            jumpTab = 0;
        }
        initViews();
        return rootView;
    }

    @Override
    public void setRefreshSelectedFragment() {
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops "SRC" from any arguments still waiting for the next instance.
        if (AppUiHelper.pendingArguments != null) {
            AppUiHelper.pendingArguments.remove("SRC");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Passes the hint on to the page on screen only.
        if (currentFragment != null) currentFragment.setUserVisibleHint(isVisibleToUser);
    }

    public void refreshChild() {
        // Asks the current page to reload, passing true only when SettingLibHelper.updateType is
        // 1.
        if (currentFragment != null)
            currentFragment.performRequest(SettingLibHelper.updateType == 1);
    }

}
