/*
 * Runs a stock and broker lookup screen that either hands the chosen code back to its caller
 * through setResult or opens the quote page. onCreate turns the launch Intent into a SearchParams,
 * which decides the layout (broker mode, HK-only, trade, warrant/CBBC) and how a pick is
 * submitted. Each text change goes into a one-slot queue; a worker thread started in onResume
 * takes the newest text and either searches the broker tables locally or passes it to
 * BrokerAutoFormatter with onSearchResult as the callback. currentQuery and previousQuery are
 * shared by the text watcher, the tab listener, the worker and the callbacks. KeyboardManager
 * holds the keyboard state that picks code or keyword search.
 */
package com.talrotia.library.android.search;

import com.talrotia.library.android.util.AppUiHelper;

import com.talrotia.library.android.util.AppUtils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.search.keyboard.CustomKeyboardView;
import com.talrotia.library.android.search.keyboard.KeyboardManager;
import com.talrotia.library.android.search.keyboard.KeyboardViewController;
import com.talrotia.library.android.search.search_bar.SearchBarController;
import com.talrotia.library.android.search.search_bar.SearchBarView;
import com.talrotia.library.android.search.search_news.NewsSearchPresenter;
import com.talrotia.library.android.search.search_news.NewsSearchView;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.component.TalrotiaCustomToast;
import com.talrotia.library.components.DetectsSoftKeypadRelativeLayout;
import com.talrotia.library.components.MyGridViewLine;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.viewpager.ViewPagerListView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.ThemeAwareActivity;
import com.talrotia.library.mq.bs.more.Menu;
import com.talrotia.library.mq.bs.more.MoreNavigator;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.mq.setting.SettingHelper;
import com.google.android.material.tabs.TabLayout;

import adapter.BrokerStockAdapter;
import adapter.SearchResultAdapter;

import app.broker.model.BrokerInfo;
import app.broker.ui.BrokerCodeAdapter;
import app.util.LanguageCollator;
import app.market.BrokerAutoFormatter;
import app.search.ui.PopularSearchLoader;
import app.quote.search.SearchLauncher;
import app.marketdata.MarketDataStore;
import ui.pager.ViewListPagerAdapter;
import app.search.RecentSearchController;
import app.search.SearchCodeAdapter;
import app.market.data.StockStruct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class SearchActivity extends ThemeAwareActivity {

    // ── constants ────────────────────────────────────────────────────────────
    private static final int sidePadding = (int) (AppUtils.density * 20.0F * AppUtils.getResize());

    // ── Intent params (read once in onCreate) ────────────────────────────────
    private SearchParams searchParams;

    // ── Sub-controller fields (used across many methods) ───────────────────────
    private SearchResultAdapter stockAdapter;
    private BrokerStockAdapter brokerAdapter;
    private SearchBarController searchBar;
    private RecentSearchController recentSearch;
    private NewsSearchPresenter newsSearch;
    private KeyboardViewController keyboardHelper;
    private PopularSearchLoader hotCodeView;
    private KeyboardManager keyboardManager;
    /**
     * Points at one of the MarketDataStore broker lists, chosen by display language in init, and
     * sets the order of keyword matches in searchByKeyword.
     */
    private ArrayList<String[]> nameCodeList;
    private TransTextView hsiIndexView;
    private TransTextView hsceiIndexView;

    /**
     * Five theme colours read by loadColorAttributes, each -1 when the theme lacks the attribute;
     * appBg is the hot tab strip background.
     */
    int keypadActiveBg;

    int keypadActiveText;

    int keypadInactiveBg;

    int keypadInactiveText;

    int appBg;
    private DetectsSoftKeypadRelativeLayout rootLayout;

    private TransTextView headerTitle;     //header views (used in init and others)
    private TransTextView cancelButton;

    private TabPagerStrip hotTabStrip;             //hot search tab views (used in setupHotCodePager and related)
    private LinearLayout hotSearchLayout;
    private ViewPager hotSearchPager;
    private TransTextView hotCodeTitle;

    private ListView brokerListView;         //broker views

    private TabLayout resultTabLayout;         //search result views
    private LinearLayout searchResultLayout;
    private LinearLayout stockResultLayout;
    private LinearLayout brokerResultLayout;
    private ListView brokerResultListView;
    private ViewPagerListView stockResultListView;

    /**
     * Capacity one, so it only ever holds the newest text; writers clear before adding because add
     * throws when the slot is already full.
     */
    private final BlockingQueue<String> inputQueue = new ArrayBlockingQueue<>(1);
    /**
     * Reused buffer for stock replies; onSearchResult replaces its contents and it is passed
     * straight to the stock adapter.
     */
    private final Vector<StockStruct> stockResults = new Vector<>();
    /**
     * Broker rows as [code, name]; the worker thread reassigns it, and onKeyboardSearch reads its
     * first row.
     */
    private List<String[]> searchResults = new ArrayList<>();
    /**
     * Maps a shown broker name back to its code for submitBrokerOption; both local search helpers
     * add to it and nothing here removes entries, so it grows across searches.
     */
    private final Map<String, String> codeNameMap = new HashMap<>();
    /**
     * Set by onPause and onResume and read by the worker loop to decide whether to wait for more
     * text.
     */
    private boolean paused = false;
    private Thread inputThread;
    /**
     * The text the worker last took; onSearchResult compares replies against it and the news
     * presenter reads it through getCurrentQuery.
     */
    private String currentQuery = "";
    /**
     * Used to skip a query equal to the last one; the tab listener resets it to "" so the same
     * text runs again for the other market.
     */
    private String previousQuery = "";

    /**
     * Chooses which of the three result panels updateResultView makes visible.
     */
    private enum ResultType {
        STOCK, BROKER, NEWS
    }

    private void initRecentSearch() {
        // Picks from the recent list go through submitCode, the same path as hot codes and typed
        // codes.
        recentSearch = new RecentSearchController(
                findViewById(R.id.recent_search_ll),
                new SearchCodeAdapter(this, this::submitCode, 20));
    }

    private void initSearchBar() {
        // Clear empties the box, search brings up the custom keyboard (the same call with false
        // hides it elsewhere), and voice starts the recognizer.
        searchBar = new SearchBarController(findViewById(R.id.search_bar), new SearchBarView.SearchBarCallback() {
            @Override
            public void onClickClear() {
                searchBar.clearInputText();
            }

            @Override
            public void onClickSearch() {
                keyboardManager.updateKeyboardLayout(true);
            }

            @Override
            public void onClickVoice() {
                startVoiceInput();
            }
        }, new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On the IME search key, broker mode submits the top broker's name, trade mode
                // submits the first stock result's code or else the typed text, and other modes
                // submit only when a result exists; returning true consumes the key.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (searchParams.brokerMode) {
                        // The name sits at index 1, so rows shorter than two entries are skipped.
                        if (brokerAdapter.getCount() > 0 && brokerAdapter.getItem(0).length >= 2) {
                            String brokerName = brokerAdapter.getItem(0)[1];
                            submitBrokerOption(brokerName);
                        }
                    } else if (searchParams.tradeMode) {
                        String inputKeyword = searchBar.getInputText();
                        // Prefer the first search result over the typed text.
                        if (stockAdapter.getCount() > 0) {
                            inputKeyword = stockAdapter.getStockList().get(0).getCode();
                        }
                        // In trade mode an empty box with no results does nothing.
                        if (!StringUtil.isEmpty(inputKeyword)) {
                            submitKeywordCode(inputKeyword);
                        }
                    } else {
                        if (stockAdapter.getCount() > 0) {
                            String formattedCode = stockAdapter.getStockList().get(0).getCode();
                            submitKeywordCode(formattedCode);
                        }
                    }
                    return true;
                }
                return false;
            }
        }, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing first keeps add from failing on the full slot; typing "7", "70", "700"
                // quickly can hand the worker only "700".
                inputQueue.clear();
                inputQueue.add(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box drops all results and hides the result panel; any text shows both
                // the panel and the clear button.
                if ("".equals(searchBar.getInputText())) {
                    stockResults.clear();
                    searchResults.clear();
                    searchBar.showClearButton(false);
                    searchResultLayout.setVisibility(View.GONE);
                } else {
                    searchBar.showClearButton(true);
                    searchResultLayout.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    // ── Lifecycle ────────────────────────────────────────────────────────────

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: searchParams must exist before the views are set up, findViews before any
        // view is used, initSearchBar before initKeyboard and initKeyboardManager (they take its
        // EditText), initKeyboard before initKeyboardManager (it takes keyboardHelper), and init
        // and adjustSizes last because they use every controller.
        searchParams = new SearchParams(getIntent());
        // Inflated with no parent and kept in a field so setKeypadListener can attach the soft
        // keypad listener to it.
        rootLayout = (DetectsSoftKeypadRelativeLayout) getLayoutInflater().inflate(R.layout.com_talrotia_search, null);
        setContentView(rootLayout);
        loadColorAttributes(this);
        findViews();
        initHotCodeView();
        initSearchBar();
        initKeyboard();
        initKeyboardManager();
        setKeypadListener();
        initRecentSearch();
        setScrollListeners();
        initNewsSearch();
        init();
        adjustSizes();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The interrupt wakes the worker blocked in take() so it exits; the flag alone would only
        // be seen after the next text arrived.
        paused = true;
        if (inputThread != null) {
            inputThread.interrupt();
        }
        keyboardManager.updateKeyboardLayout(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hot codes and recent searches are requested again on every resume, and a fresh worker
        // thread replaces the one stopped in onPause.
        hotCodeView.apiRequestAndUpdate(searchParams.onlyHk);
        recentSearch.apiRequestAndUpdate(searchParams.onlyHk);
        paused = false;
        inputThread = new Thread() {
            @Override
            public void run() {
                // paused is read once per loop, after take() has returned, so the worker checks it
                // only when new text arrives. The interrupt from onPause ends the loop.
                while (!paused) {
                    try {
                        // previousQuery is copied before blocking, so a tab change that resets it
                        // to "" while the worker waits lets the same text pass the duplicate
                        // check.
                        previousQuery = currentQuery;
                        currentQuery = inputQueue.take();
                        if (previousQuery.equals(currentQuery)) {
                            continue;
                        }
                        if (searchParams.brokerMode) {
                            // Broker search runs here on the worker thread and posts its results
                            // to the UI thread itself; stock search hands the text to the
                            // formatter.
                            updateSearchResults();
                        } else {
                            requestSearchResults();
                        }
                    } catch (InterruptedException e) {
                        // Reached when onPause interrupts take(); breaking ends this worker
                        // thread.
                        e.printStackTrace();
                        break;
                    }
                }
            }
        };
        inputThread.start();
        AppUiHelper.jumpToMenuFromNotification();
    }

    // ── View binding ─────────────────────────────────────────────────────────

    private void findViews() {
        // Every view field used later is bound here, so this runs before init and the other setup
        // methods.
        headerTitle = findViewById(R.id.header_title);
        cancelButton = findViewById(R.id.header_cancel_ttv);
        hotTabStrip = findViewById(R.id.hot_tab);
        hotSearchLayout = findViewById(R.id.hot_search_selector_ll);
        // The hot pager and its title are looked up inside hotSearchLayout rather than the whole
        // window.
        hotSearchPager = hotSearchLayout.findViewById(R.id.hot_search_viewpager);
        hotCodeTitle = hotSearchLayout.findViewById(R.id.tv_hot_code_title);
        brokerListView = findViewById(R.id.lv_broker);
        resultTabLayout = findViewById(R.id.popup_search_result_tabLayout);
        searchResultLayout = findViewById(R.id.popup_search_result_ll);
        stockResultLayout = findViewById(R.id.popup_search_result_stock_ll);
        brokerResultLayout = findViewById(R.id.popup_search_result_broker_ll);
        stockResultListView = findViewById(R.id.popup_search_result_stock_listview);
        brokerResultListView = findViewById(R.id.popup_search_result_broker_listview);
    }

    // ── Init ─────────────────────────────────────────────────────────────────
    private void init() {
        // Warrant/CBBC mode opens on the INDEX keyboard and wires the HSI and HSCEI shortcuts; in
        // other modes a stored INDEX type is switched back to CODE.
        if (searchParams.warrantCbbc) {
            keyboardHelper.changeKeyboardLayout(CustomKeyboardView.KeyboardType.INDEX, true);
            hsiIndexView = findViewById(R.id.hsi_index);
            hsceiIndexView = findViewById(R.id.hscei_index);
            hsiIndexView.setOnClickListener(this::onHsiClick);
            hsceiIndexView.setOnClickListener(this::onHsceiClick);
        } else {
            if (keyboardManager.state.type.equals(CustomKeyboardView.KeyboardType.INDEX)) {
                keyboardManager.state.type = CustomKeyboardView.KeyboardType.CODE;
            }
        }
        if (!StringUtil.isEmpty(searchParams.titleText)) {
            headerTitle.setText(searchParams.titleText);
        }

        // The header is added before setAdapter, which older ListView versions require.
        View brokerListHeaderView = LayoutInflater.from(this).inflate(R.layout.com_talrotia_search_middle_broker_list_header, null);
        BrokerCodeAdapter brokerCodeAdapter = new BrokerCodeAdapter(this::onBrokerCodeSelected);
        brokerListView.addHeaderView(brokerListHeaderView);
        brokerListView.setAdapter(brokerCodeAdapter);
        resultTabLayout.setTabMode(TabLayout.MODE_FIXED);
        resultTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab view) {
                // Selecting a tab stores its position as searchType, syncs the hot strip and
                // keyboard, and requeues the current text with previousQuery cleared so the worker
                // searches the new market.
                searchParams.searchType = view.getPosition();
                hotTabStrip.setCurrentItem(view.getPosition());
                updateKeyboardType();
                previousQuery = "";
                if (!"".equals(searchBar.getInputText())) {
                    inputQueue.clear();
                    inputQueue.add(searchBar.getInputText());
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab view) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab view) {

            }
        });
        // While bindCheckPending is set only the HK tab exists; otherwise searchType 0 selects HK
        // and 1 selects US, and any other value, such as -1, adds no tabs.
        if (TradeLoginManager.bindCheckPending) {
            TabLayout.Tab tab1 = resultTabLayout.newTab().setText(AppUtils.getString(R.string.com_talrotia_keyboard_stock_search_hk_title));
            resultTabLayout.addTab(tab1, true);
        } else {
            TabLayout.Tab tab1 = resultTabLayout.newTab().setText(AppUtils.getString(R.string.com_talrotia_keyboard_stock_search_hk_title));
            TabLayout.Tab tab2 = resultTabLayout.newTab().setText(AppUtils.getString(R.string.com_talrotia_keyboard_stock_search_us_title));
            switch (searchParams.searchType) {
                case 0:
                    resultTabLayout.addTab(tab1, true);
                    resultTabLayout.addTab(tab2);
                    break;
                case 1:
                    resultTabLayout.addTab(tab1);
                    resultTabLayout.addTab(tab2, true);
                    break;
                default:
                    break;
            }
        }

        // The market tabs and their divider are hidden in HK-only, broker and warrant/CBBC modes.
        if (searchParams.onlyHk || searchParams.brokerMode || searchParams.warrantCbbc) {
            resultTabLayout.setVisibility(View.GONE);
            findViewById(R.id.popup_type_tab_line).setVisibility(View.GONE);
        }
        // Only one adapter is created: broker mode leaves stockAdapter null and stock mode leaves
        // brokerAdapter null, so each mode's paths touch only its own adapter.
        if (searchParams.brokerMode) {
            brokerAdapter = new BrokerStockAdapter();
            FrameLayout noBrokerListFrameLayout = findViewById(R.id.popup_search_no_result_broker_frameLayout);
            noBrokerListFrameLayout.setVisibility(View.GONE);
            // The empty view starts hidden; once set as the list's empty view, the list shows it
            // only when the adapter has no rows, and a no-op click listener is attached.
            noBrokerListFrameLayout.setOnClickListener(SearchActivity::onEmptyBrokerClick);
            brokerResultListView.setEmptyView(noBrokerListFrameLayout);
            brokerResultListView.setAdapter(brokerAdapter);
            hotSearchLayout.setVisibility(View.GONE);
            recentSearch.showView(false);
        } else {
            stockAdapter = new SearchResultAdapter();
            FrameLayout noStockListFrameLayout = findViewById(R.id.popup_search_no_result_frameLayout);
            noStockListFrameLayout.setVisibility(View.GONE);
            noStockListFrameLayout.setOnClickListener(SearchActivity::onEmptyStockClick);
            stockResultListView.setEmptyView(noStockListFrameLayout);
            stockResultListView.setAdapter(stockAdapter);
            brokerListView.setVisibility(View.GONE);
        }
        //Init hot code
        if (searchParams.onlyHk) {
            hotCodeTitle.setVisibility(View.VISIBLE);
            hotCodeTitle.setText(AuxiliaryUtil.getString(R.string.com_talrotia_keyboard_hhot));
            GridView rv = hotSearchLayout.findViewById(R.id.gv_hot_code);
            rv.setVisibility(View.VISIBLE);
            rv.setAdapter(hotCodeView.hkAdapter);
        } else {
            setupHotCodePager();
        }
        cancelButton.setOnClickListener(this::onCancelClick);
        stockResultListView.setOnItemClickListener(this::onStockItemClick);
        brokerResultListView.setOnItemClickListener(this::onBrokerItemClick);
        // The new list is replaced straight away by a shared MarketDataStore list.
        nameCodeList = new ArrayList<>();
        // nameCodeList follows the display language: checkLan(TC) picks brokerSortedCodes,
        // checkLan(SC) picks brokerSortedScNames, and anything else picks brokerSortedEngNames.
        if (SettingLibHelper.checkLan(SettingLibHelper.TC)) {
            nameCodeList = MarketDataStore.brokerSortedCodes;
        } else if (SettingLibHelper.checkLan(SettingLibHelper.SC)) {
            nameCodeList = MarketDataStore.brokerSortedScNames;
        } else {
            nameCodeList = MarketDataStore.brokerSortedEngNames;
        }
        // The system soft input is hidden because the screen opens on its own keypad.
        AppUtils.hideSoftInput(searchBar.getEditText());
        updateKeyboardType();
        // Trade mode prefills a positive initial code (the extra defaults to -1) and puts the
        // cursor at its end.
        if (searchParams.tradeMode && searchParams.initialCode > 0) {
            String initialInput = String.valueOf(searchParams.initialCode);
            searchBar.setInputText(initialInput);
            searchBar.setEditTextSelection(initialInput.length());
        }
    }

    private void adjustHotPagerSize(boolean isHideRecent) {
        // With recent searches hidden the pager takes all spare height (height 0, weight 1);
        // otherwise it goes back to the fixed 120 size also set in adjustSizes.
        if (isHideRecent) {
            hotSearchPager.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        } else {
            AppUtils.reSizeView(hotSearchPager, ViewGroup.LayoutParams.MATCH_PARENT, 120);
        }
    }

    // ── Search logic ─────────────────────────────────────────────────────────

    private String normalizeCode(String code) {
        // Adds a market prefix for trade results: "AAPL" becomes "US.AAPL", "SH.600000" stays,
        // "600000" becomes "SH.600000", "000001" becomes "SZ.000001", shorter numbers such as
        // "700" stay, and numbers longer than six digits or other six-digit numbers give null.
        if (code == null) {
            return null;
        }
        if (StringUtil.parseToInt(code) == -1) { // if the code is not number then conditional add this header
            if (!code.startsWith("SZ.") && !code.startsWith("SH.") && !code.startsWith("US.")) {
                code = "US." + code;
            }
        } else if (code.length() > 6) {
            return null;
        } else if (code.length() == 6) {
            if (code.startsWith("6")) {
                code = "SH." + code;
            } else if (code.matches("^[0,3]\\d{5}$")) {
                code = "SZ." + code;
            } else {
                return null;
            }
        }
        return code;
    }

    /**
     * Return the given code to the caller and close the search.
     */
    private void finishWithCode(String code) {
        // A null code from normalizeCode is passed through as the extra.
        setResultCode(code);
        closeSearch();
    }

    /**
     * Submit selected code to either trade caller or quote navigation.
     */
    private void submitCode(String code) {
        // Trade mode returns the normalized code without validation; other modes stop when
        // validateCode rejects the code (it has already shown a toast).
        if (searchParams.tradeMode) {
            finishWithCode(normalizeCode(code));
            return;
        }
        if (validateCode(code)) {
            AppUiHelper.setGAevent("Quote", "FN_Quote_ChgCode");
            return;
        }
        boolean isNonOptionSearch = !searchParams.brokerMode;
        // The prefix is added only outside broker mode, e.g. "600519" becomes "SH.600519"; other
        // six-digit codes were already rejected by validateCode.
        if (isNonOptionSearch && code.length() == 6) {
            if (code.startsWith("6")) {
                code = "SH." + code;
            } else if (code.matches("^[0,3]\\d{5}$")) {
                code = "SZ." + code;
            }
        }
        // Callers that wait for a result get the code back; otherwise the code is stored in
        // AppUtils, this screen finishes and the individual stock quote page opens.
        if (searchParams.fromQuoteOrRefresh) {
            setResultCode(code);
            closeSearch();
        } else {
            finish();
            AppUtils.setSearchCode(code);
            QuoteHelper.configNeedRt(ConfigurationUtils.isHkQuoteTypeRT());
            MoreNavigator.jumpToQuotePage(Menu.QuotePage.INDIVIDUAL_STOCKS);
        }
    }

    /**
     * Turn a typed numeric input into a six-digit code when searchType is -1:
     * the zero-padded code or the "3"-prefixed code if it is a valid SZ code, else the "6"-prefixed code.
     */
    private String formatCodeInput(String input) {
        // Example for input "1": zeroPadded is "000001", prefixedWith3 is "300001" and
        // prefixedWith6 is "600001"; the first valid as kind 2 wins, otherwise "600001". Input of
        // six or more digits is left unpadded, so all three candidates equal it.
        if (searchParams.searchType == -1) {
            try {
                // Round-tripping through an int drops leading zeros, so "00700" becomes "700"
                // before padding.
                input = String.valueOf(StringUtil.parseToInt(input, 0));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Zero is returned as "0" and never padded.
            if ("0".equals(input)) {
                return input;
            }
            StringBuilder zeroPadded = new StringBuilder(input);
            StringBuilder prefixedWith3 = new StringBuilder(input);
            StringBuilder prefixedWith6 = new StringBuilder(input);
            int length = input.length();
            if (length < 6) {
                for (int i = 0; i < 6 - length; i++) {
                    zeroPadded.insert(0, "0");
                }
                for (int i = 0; i < 5 - length; i++) {
                    prefixedWith3.insert(0, "0");
                }
                prefixedWith3.insert(0, "3");
                for (int i = 0; i < 5 - length; i++) {
                    prefixedWith6.insert(0, "0");
                }
                prefixedWith6.insert(0, "6");
            }
            // With no SZ list loaded the candidates cannot be checked, so the zero-padded form is
            // used.
            if (MarketDataStore.getSZShareCodeList().size() == 0) {
                return zeroPadded.toString();
            }
            // Kind 2 is the value validateCode pairs with the SZ streaming-right message.
            if (AppUtils.checkCodevalid(zeroPadded.toString()) == 2) {
                return zeroPadded.toString();
            }
            if (AppUtils.checkCodevalid(prefixedWith3.toString()) == 2) {
                return prefixedWith3.toString();
            }
            input = prefixedWith6.toString();
        }
        return input;
    }

    /**
     * Validate code and show error toast if invalid.
     */
    private boolean validateCode(String code) {
        // Returns true when the code is rejected, after showing a toast, and false to accept it;
        // US codes are always accepted.
        if (code.startsWith("US.")) {
            return false;
        }
        if (code.length() == 6) {
            if (code.startsWith("6")) {
                // If the reference list for a market is empty the code cannot be checked, so it is
                // accepted.
                if (MarketDataStore.getAShareCodeList().size() == 0) {
                    return false;
                }

            } else if (code.matches("^[0,3]\\d{5}$")) {
                if (MarketDataStore.getSZShareCodeList().size() == 0) {
                    return false;
                }
            } else {
                // Six-digit codes that are neither SH-style (leading 6) nor SZ-style are rejected
                // here.
                AppUiHelper.showMessage(AppUtils.getString(R.string.com_talrotia_invalidCodeInformation));
                return true;
            }

        } else {
            // Codes that are not six digits are accepted unchecked until secTypes is loaded.
            if (MarketDataStore.secTypes.size() == 0) {
                return false;
            }
        }
        if (searchParams.onlyHk) {
            // HK-only screens also reject anything longer than five characters.
            if (code.length() > 5 || AppUtils.checkCodevalid(code) == -1) {
                AppUiHelper.showMessage(AppUtils.getString(R.string.com_talrotia_hk_code_error));
                return true;
            }
        }
        if (AppUtils.checkCodevalid(code) == -1) {
            AppUiHelper.showMessage(AppUtils.getString(R.string.com_talrotia_invalidCodeInformation));
            return true;

        }

        // Dual quote needs streaming rights: with neither SH nor SZ rights, kinds 1 and 2 are both
        // rejected; otherwise kind 1 needs SH rights and kind 2 needs SZ rights.
        if (searchParams.dualQuote) {
            if (!ConfigurationUtils.isShQuoteTypeSs() && !ConfigurationUtils.isSzQuoteTypeSs()) {
                if (AppUtils.checkCodevalid(code) == 1
                        || AppUtils.checkCodevalid(code) == 2) {
                    AppUiHelper.showMessage(AppUtils.getString(R.string.com_talrotia_dualquote_have_no_streamingright));
                    return true;
                }
            } else if (AppUtils.checkCodevalid(code) == 1) {
                if (!ConfigurationUtils.isShQuoteTypeSs()) {
                    AppUiHelper.showMessage(AppUtils.getString(R.string.com_talrotia_dualquote_have_no_SH_streamingright));
                    return true;
                }
            } else if (AppUtils.checkCodevalid(code) == 2) {
                if (!ConfigurationUtils.isSzQuoteTypeSs()) {
                    AppUiHelper.showMessage(AppUtils.getString(R.string.com_talrotia_dualquote_have_no_SZ_streamingright));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Convert broker selection to code and finish.
     */
    private void submitBrokerOption(String optionName) {
        AppUiHelper.setGAevent("Quote", "Search_Option_Keyword");
        // Looks the display name up in codeNameMap, which the local searches fill; a name they
        // never added gives null.
        finishWithCode(codeNameMap.get(optionName));
    }

    /**
     * Log and submit a keyword search result code.
     */
    private void submitKeywordCode(String rawCode) {
        // Logs the keyword event, then goes through the normal submitCode rules.
        AppUiHelper.setGAevent("Quote", "Search_Option_Keyword");
        String code = rawCode;
        submitCode(code);
    }

    private void adjustSizes() {
        // The widths -1 and -2 equal the platform values of MATCH_PARENT and WRAP_CONTENT.
        AppUtils.reSizeView(findViewById(R.id.popup_title), -1, 35);
        AppUtils.reSizeView(findViewById(R.id.search_bar_search_icon), -2, 24);
        recentSearch.setPadding(sidePadding, sidePadding / 3, sidePadding / 3, sidePadding / 3);
        hotCodeTitle.setPadding(sidePadding, sidePadding / 3, sidePadding / 3, sidePadding / 3);
        AppUtils.reSizeView(resultTabLayout, 0, 30);
        AppUtils.reSizeView(hotSearchPager, -1, 120);

    }

    private void loadColorAttributes(Context c) {
        // The comment indices must match the getColor indices below; the array is recycled once
        // the colours are copied out.
        TypedArray array = c.obtainStyledAttributes(new int[]{
                R.attr.com_talrotia_keypad_active_bg,            //0
                R.attr.com_talrotia_keypad_active_txt,            //1
                R.attr.com_talrotia_keypad_inactive_bg,            //2
                R.attr.com_talrotia_keypad_inactive_txt,        //3
                R.attr.com_talrotia_app_bg,            //4
        });
        keypadActiveBg = array.getColor(0, -1);
        keypadActiveText = array.getColor(1, -1);
        keypadInactiveBg = array.getColor(2, -1);
        keypadInactiveText = array.getColor(3, -1);
        appBg = array.getColor(4, -1);
        array.recycle();
    }

    private void onCancelClick(View v) {
        // closeSearch finishes the screen only for fromQuoteOrRefresh callers, so the other
        // callers are finished here.
        closeSearch();
        if(!searchParams.fromQuoteOrRefresh){
            finish();
        }
    }

    private void onStockItemClick(AdapterView<?> parent, View v, int position, long id) {
        String code = stockAdapter.getStockList().get(position).getCode();

        // While bindCheckPending is set, only all-digit codes that are not six long are submitted:
        // "00700" goes through, while "SH.600000" and "600000" are ignored.
        if (TradeLoginManager.bindCheckPending) {
            if (!TextUtils.isDigitsOnly(code.replace(".","")) || code.length() == 6){
                return;
            }
        }
        submitKeywordCode(code);
    }

    private void onBrokerItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Guards index 1, where the broker name sits.
        if (brokerAdapter.getItem(position).length >= 2) {
            String selectedBroker = brokerAdapter.getItem(position)[1];
            submitBrokerOption(selectedBroker);
        }
    }

    private void onHsiClick(View v) {
        // The index shortcuts return fixed codes without any validation.
        setResultCode("HSIS.HSI");
        closeSearch();
    }

    private void onHsceiClick(View v) {
        setResultCode("HSIS.CEI");
        closeSearch();
    }

    /**
     * The parameter is unused; the text is read from the search bar. Broker mode submits the code
     * that brokerCodeMap holds for the first row's first entry, or does nothing when there are no
     * results.
     */
    private void onKeyboardSearch(String currentQuery) {
        if (searchParams.brokerMode) {
            if (searchResults.size() > 0) {
                String selectedCode = searchResults.get(0)[0];
                finishWithCode(MarketDataStore.brokerCodeMap.get(selectedCode));
            }
            return;
        }
        // The box is cleared only when a code was submitted, so the empty-text path in the watcher
        // hides the results.
        String code = formatCodeInput(searchBar.getInputText());
        if (!TextUtils.isEmpty(code)) {
            submitCode(code);
            searchBar.clearInputText();
        }
    }

    /**
     * KeyboardManager calls this when the recent list should show or hide, and the hot pager is
     * resized to match.
     */
    private void setRecentSearchShown(boolean show) {
        recentSearch.showViewWithAnimation(show);
        adjustHotPagerSize(!show);
    }

    private void onSearchResult(Vector results, String word) {
        // Drops replies for stale text, e.g. a late reply for "70" after the worker has already
        // taken "700".
        if (word == null || !word.equals(currentQuery)) {
            return;
        }
        stockResults.clear();
        stockResults.addAll(results);
        showStockResults(stockResults);
    }

    private void updateResultView(ResultType type) {
        // Shows exactly one of the stock, broker and news panels and hides the other two.
        switch (type) {
            case STOCK:
                stockResultLayout.setVisibility(View.VISIBLE);
                brokerResultLayout.setVisibility(View.GONE);
                newsSearch.secondView.setVisibility(View.GONE);
                break;
            case BROKER:
                // Broker codes are shown only while the CODE keyboard is active.
                brokerAdapter.setCodeVisibility(keyboardManager.state.type.equals(CustomKeyboardView.KeyboardType.CODE));
                stockResultLayout.setVisibility(View.GONE);
                brokerResultLayout.setVisibility(View.VISIBLE);
                newsSearch.secondView.setVisibility(View.GONE);
                break;
            case NEWS:
                stockResultLayout.setVisibility(View.GONE);
                brokerResultLayout.setVisibility(View.GONE);
                newsSearch.secondView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Runs on the worker thread; keyword keyboard means name search, any other type means code
     * search.
     */
    private void updateSearchResults() {
        searchResults.clear();
        if (!currentQuery.equals("")) {
            if (keyboardManager.state.type.equals(CustomKeyboardView.KeyboardType.KEYWORD)) {
                searchResults = searchByKeyword(currentQuery);
            } else {
                searchResults = searchCodesByCode(currentQuery);
            }
            showBrokerResults(searchResults);
        }
    }

    private void requestSearchResults() {
        // Empty text sends no request; the reply arrives through onSearchResult.
        if (!currentQuery.equals("")) {
            BrokerAutoFormatter.formatter(currentQuery, searchParams.searchType, this::onSearchResult);
        }
    }

    // ── Local search helpers ─────────────────────────────────────────────────

    private List<String[]> searchCodesByCode(String input) {
        // Keeps brokers whose code contains the input as a substring, so "12" matches both "1234"
        // and "5120", and records each shown name against its code in codeNameMap.
        List<String[]> results = new ArrayList<>();
        List<String> sortedByCode = new ArrayList<>();
        Map<String, String> nameCodeMap = new HashMap<>();
        Iterator<Map.Entry<String, String>> iterator = MarketDataStore.brokerCodeMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String code = entry.getKey();
            String codeKey = entry.getValue();
            if (code.contains(input)) {
                sortedByCode.add(code);
                BrokerInfo brokerInfo = MarketDataStore.brokers.get(codeKey);
                String displayName = AppUtils.processCodeName(
                        brokerInfo.getTcName(), brokerInfo.getScName(), brokerInfo.getEngName());
                nameCodeMap.put(code, displayName);
                codeNameMap.put(displayName,codeKey);
            }
        }
        // A plain string sort, so "1200" comes before "512".
        Collections.sort(sortedByCode);
        for (String c : sortedByCode) {
            results.add(new String[]{c, nameCodeMap.get(c)});
        }
        return results;
    }

    private List<String[]> searchByKeyword(String input) {
        // Upper-cases the input, collects the codes whose name in any of the three language lists
        // contains it, then takes the matching names from nameCodeList so they appear in the
        // display language.
        List<String[]> results = new ArrayList<>();
        input = input.toUpperCase();
        List<String> codes = new ArrayList<>();
        List<String> filteredOptions = new ArrayList<>();
        ArrayList<String[]>[] searchLists = new ArrayList[]{
                MarketDataStore.brokerSortedCodes,
                MarketDataStore.brokerSortedScNames,
                MarketDataStore.brokerSortedEngNames
        };

        for (List<String[]> searchList : searchLists) {
            for (String[] pair : searchList) {
                // Each list is read as [code, name] pairs; a code matched in several languages is
                // added more than once, but each name in nameCodeList is still taken only once.
                if (pair[1] != null && pair[1].contains(input)) {
                    codes.add(pair[0]);
                }
            }
        }
        for (String[] pair : nameCodeList) {
            String code = pair[0];
            if (code != null && codes.contains(code)) {
                codeNameMap.put(pair[1], code);
                filteredOptions.add(pair[1]);
            }
        }
        // Names are put in the order of the current language, and each row becomes [code, name]
        // through codeNameMap.
        LanguageCollator collator = new LanguageCollator(SettingLibHelper.globalLan);
        filteredOptions = AppUtils.getArrayToList(collator.doSort(AppUtils.getListToArray(filteredOptions)));
        for (String option : filteredOptions) {
            results.add(new String[]{codeNameMap.get(option), option});
        }
        return results;
    }

    private void setResultCode(String code) {
        // Callers read the "code" extra with result code 10000; this does not finish the screen.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("code", code);
        setResult(10000, resultIntent);
    }

    // ── Voice input ──────────────────────────────────────────────────────────

    private void startVoiceInput() {

        // Launches the recognizer only when some activity can handle the intent, else shows a long
        // toast.
        Intent intent = new Intent(
                RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        PackageManager pm = AppUtils.mainActivity
                .getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        if (list.size() != 0) {
            SearchLauncher.active = true;
            // 有语音识别器
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                    AppUtils.getString(R.string.com_talrotia_recognition_lanage)); // 指定提示文本
            // 设置语音识别语言
            switch (SettingHelper.voiceInputLan) {
                // voiceInputLan 0, 1 and 2 map to zh_HK, zh_CN and en_US; any other value leaves
                // the recognizer's default language.
                case 0:
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh_HK");
                    break;

                case 1:
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh_CN");
                    break;
                case 2:
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en_US");
                    break;
                default:
                    break;
            }
            // onActivityResult handles the recognizer's reply and puts the text in the box.
            startActivityForResult(intent, 1234); // 操作了Intent就要去处理结果
        } else {
            // 否则弹出Toast提示用户
            new TalrotiaCustomToast(AppUtils.mainActivity)
                    .setText(AppUtils.getString(R.string.com_talrotia_recognition_cannotUse))
                    .setDuration(Toast.LENGTH_LONG).show();
        }
    }

    // ── Keyboard ─────────────────────────────────────────────────────────────

    private void updateKeyboardType() {
        // The US tab (1) always uses the keyword keyboard; other tabs keep the current keyboard
        // type.
        int tabOption = searchParams.searchType;
        if (tabOption == 1) {
            applyKeyboardLayout(CustomKeyboardView.KeyboardType.KEYWORD, tabOption);
        } else {
            applyKeyboardLayout(keyboardManager.state.type, tabOption);
        }
    }

    /**
     * Tab -1 maps to news, 1 to US and anything else to HK; the keyboard keeps its current shown
     * state.
     */
    private void applyKeyboardLayout(CustomKeyboardView.KeyboardType type, int tabOption) {
        KeyboardManager.SearchType searchType;
        switch (tabOption) {
            case -1:
                searchType = KeyboardManager.SearchType.NEWS;
                break;
            case 1:
                searchType = KeyboardManager.SearchType.US;
                break;
            default:
                searchType = KeyboardManager.SearchType.HK;
                break;
        }
        keyboardManager.updateKeyboardLayout(type, searchType, keyboardManager.state.shown);
    }

    // ── UI helpers ───────────────────────────────────────────────────────────
    private void showBrokerResults(List<String[]> data) {
        // Called from the worker thread, so both the data update and the panel switch go through
        // runOnUiThread.
        runOnUiThread(() -> setBrokerData(data));
        switchResultType(ResultType.BROKER);
    }

    private void showStockResults(Vector<StockStruct> stockResults) {
        // The adapter receives the shared stockResults Vector itself, not a copy made here.
        stockAdapter.setStockList(stockResults);
        switchResultType(ResultType.STOCK);
    }

    private void closeSearch() {
        // Clearing the text fires the watcher, which hides the results; the keyboard and any toast
        // are cleared, and the screen finishes only for fromQuoteOrRefresh callers.
        searchBar.clearInputText();
        keyboardManager.updateKeyboardLayout(false);
        TalrotiaCustomToast.clear();
        if (searchParams.fromQuoteOrRefresh) {
            finish();
        }
    }

    private void setBrokerData(List<String[]> data) {
        brokerAdapter.setData(data);
    }

    private void switchResultType(ResultType type) {
        runOnUiThread(() -> updateResultView(type));
    }

    // ── Hot code ─────────────────────────────────────────────────────────────
    private void initHotCodeView() {
        // Taps on hot codes go through submitCode like any other pick.
        hotCodeView = new PopularSearchLoader(searchParams.onlyHk, this::submitCode, sidePadding, 20);
    }

    private void setupHotCodePager() {
        // Builds two pages from the same layout, HK first and US second, so the page index equals
        // searchType.
        hotTabStrip.setBackground(appBg);
        hotTabStrip.setVisibility(View.VISIBLE);
        // The hot tabs are disabled while bindCheckPending is set, matching the single HK result
        // tab.
        if (TradeLoginManager.bindCheckPending) {
            hotTabStrip.setTabEnable(false);
        }
        List<View> list = new ArrayList<View>();
        View hkView = LayoutInflater.from(this).inflate(R.layout.com_talrotia_search_hotcode_viewpager_item, null, false);
        MyGridViewLine gvHK = hkView.findViewById(R.id.gv_hot_code);
        gvHK.setOverScrollMode(View.OVER_SCROLL_NEVER);
        gvHK.setAdapter(hotCodeView.hkAdapter);
        list.add(hkView);
        View usView = LayoutInflater.from(this).inflate(R.layout.com_talrotia_search_hotcode_viewpager_item, null, false);
        MyGridViewLine gvUS = usView.findViewById(R.id.gv_hot_code);
        gvUS.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
        gvUS.setAdapter(hotCodeView.usAdapter);
        list.add(usView);
        hotSearchPager.setVisibility(View.VISIBLE);
        hotSearchPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                hotTabStrip.setCurrentItem(position);
                // The page index becomes searchType and selects the matching result tab; getTabAt
                // returns null when only the HK tab exists.
                searchParams.searchType = position;
                TabLayout.Tab tab = resultTabLayout.getTabAt(position);
                if (tab != null) {
                    tab.select();
                }
            }
        });
        hotSearchPager.setAdapter(new ViewListPagerAdapter(list));
        hotTabStrip.setTitles(hotSearchPager, new String[]{AppUtils.getString(R.string.com_talrotia_market_hk), AppUtils.getString(R.string.com_talrotia_market_us)});
        hotTabStrip.setCurrentItem(searchParams.searchType);
    }

    private static void onEmptyBrokerClick(View v) {
    }

    private void onBrokerCodeSelected(String code) {
        finishWithCode(code);
    }

    private static void onEmptyStockClick(View v) {
    }

    private void initKeyboard() {
        // Needs the search bar's EditText, so initSearchBar must run first.
        keyboardHelper = new KeyboardViewController(findViewById(R.id.keyboard), searchParams.onlyHk, searchParams.warrantCbbc, searchBar.getEditText(), this::onKeyboardSearch, this::onKeyboardTypeChanged);
    }

    private void initKeyboardManager() {
        // Starts with the keyboard shown, CODE type and HK search, and reports recent-list
        // visibility to setRecentSearchShown.
        keyboardManager = new KeyboardManager((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE),
                keyboardHelper, searchBar.getEditText(), new KeyboardManager.KeyboardState(true, CustomKeyboardView.KeyboardType.CODE, KeyboardManager.SearchType.HK), this::setRecentSearchShown);
    }

    private void initNewsSearch() {
        NewsSearchView newsSearchView = new NewsSearchView(this);
        newsSearchView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // The presenter reads the current text through getCurrentQuery and can hide the keyboard
        // through hideKeyboard.
        newsSearch = new NewsSearchPresenter(this, newsSearchView, findViewById(R.id.popup_search_result_news), this::getCurrentQuery, this::hideKeyboard);
    }

    private void onKeyboardTypeChanged(CustomKeyboardView.KeyboardType keyboardType) {
        // Keeps the current search type and always shows the keyboard after a type change.
        keyboardManager.updateKeyboardLayout(keyboardType, keyboardManager.state.searchType, true);
    }

    private void setKeypadListener() {
        // The root layout reports soft keypad show and hide, which is passed on to
        // KeyboardManager.
        rootLayout.setListener(this::onSoftKeyboardVisibility);
    }

    private String getCurrentQuery() {
        return currentQuery;
    }

    private void hideKeyboard() {
        keyboardManager.updateKeyboardLayout(false);
    }

    private void onSoftKeyboardVisibility(boolean open) {
        keyboardManager.onSoftKeyboardVisibilityChanged(open);
    }

    private void setScrollListeners() {
        // Any non-idle scroll in the four lists hides the custom keyboard; the one listener is
        // shared by all of them.
        AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != SCROLL_STATE_IDLE) {
                    keyboardManager.updateKeyboardLayout(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
        stockResultListView.setOnScrollListener(onScrollListener);
        brokerResultListView.setOnScrollListener(onScrollListener);
        recentSearch.setOnScrollListener(onScrollListener);
        brokerListView.setOnScrollListener(onScrollListener);
    }

// ── Intent result / back ─────────────────────────────────────────────────

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The keyword flag is passed to AppUiHelper, and a non-empty result replaces the text with
        // the cursor at its end.
        String result = AppUiHelper.onMainActivityResult(requestCode, resultCode, data, keyboardManager.state.type.equals(CustomKeyboardView.KeyboardType.KEYWORD));
        if (!TextUtils.isEmpty(result)) {
            searchBar.setInputText(result);
            searchBar.setEditTextSelection(result.length());
        }
    }

    @Override
    public void onBackPressed() {
        // KeyboardManager gets the back key first; when it returns true the screen stays open.
        if (keyboardManager != null && keyboardManager.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }


    // ── Params ───────────────────────────────────────────────────────────────

    public static class SearchParams {
        /**
         * Defaults when an extra is absent: initialCode -1, searchType 0 (HK) and every flag
         * false; titleText may be null.
         */
        public int initialCode;
        public int searchType;
        public boolean fromQuoteOrRefresh, brokerMode, onlyHk, dualQuote, tradeMode, warrantCbbc;
        public String titleText;


        SearchParams(Intent intent) {
            fromQuoteOrRefresh = intent.getBooleanExtra("isFromQuoteOrRefresh", false);
            onlyHk = intent.getBooleanExtra("isOnlyH", false);
            dualQuote = intent.getBooleanExtra("isDualQuote", false);
            brokerMode = intent.getBooleanExtra("isBroker", false);
            tradeMode = intent.getBooleanExtra("isTrade", false);
            titleText = intent.getStringExtra("titleText");
            searchType = intent.getIntExtra("searchType", 0);
            initialCode = intent.getIntExtra("code", -1);
            warrantCbbc = intent.getBooleanExtra("isWarrantCBBC", false);
        }
    }
}
