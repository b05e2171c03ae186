/*
 * Drives the trade dashboard screen by wiring three market sections (HK, US, Fund) and three
 * account-total views to a fragment-scoped DashboardViewModel, then rendering whatever that model
 * publishes. Data flows one way: refresh() reads the currency chosen in the account bar and asks
 * the model for the dashboard totals and each market's holdings. The model's LiveData then calls
 * updateDashboard, or each section's updateDetailedData. Quote pushes arriving through _refresh
 * are merged into the HK and US holdings on a background thread. Static helpers turn gateway
 * number strings into grouped two-decimal text, with signed values coloured by the user's up/down
 * colour setting.
 */
package app.trade.dashboard;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;

import app.model.RefreshItem;
import app.trade.PortfolioFragment;
import app.trade.TradeDashboardFragment;
import app.trade.request.TradeUtil;

import com.talrotia.android.iq.trade.AccountBarView;
import com.talrotia.android.iq.trade.account_summary.AccountSummaryView;
import com.talrotia.android.iq.trade.api.response.DashboardResponse;
import com.talrotia.android.iq.trade.api.response.PortfolioHoldingResponse;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.LoginSessionManager;
import com.talrotia.library.components.CensorableTextView;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.bs.more.Menu;
import com.talrotia.library.mq.bs.more.MoreNavigator;
import com.talrotia.library.storage.struct.QuoteQueue;
import executor.ThreadExecutors;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Presenter for handling the "Dashboard" tab
 */
public class DashboardPresenter {
    /**
     * Assigned in observeViewModel during construction; refresh, the sort callbacks and the quote
     * merge all dereference it.
     */
    private DashboardViewModel viewModel;

    private final AccountBarView accountBar;
    private final CensorableTextView netAssetView;
    private final CensorableTextView ledgerCashView;
    private final CensorableTextView stockMarketValueView;

    /**
     * Keyed by the market strings "HK", "US" and "Fund", which must match both the market names in
     * DashboardResponse and the keys DashboardViewModel accepts; a market missing from this map is
     * ignored.
     */
    private final Map<String, AccountHoldingsSection> summaryPresenters;

    /**
     * Shared by every formatGatewayNumber call, including static callers from outside this class;
     * the pattern gives thousands grouping and exactly two decimals.
     */
    private final static NumberFormat decimalFormat = new DecimalFormat("#,##0.00");

    private TradeDashboardFragment.LoadingListener loadingCallback;

    /**
     * Construction order matters: the section map is built before observeViewModel loops over it,
     * and viewModel is assigned before the spinner gets a selection callback that calls refresh.
     */
    public DashboardPresenter(Context context,
                              TradeDashboardFragment.LoadingListener loadingCallback,
                              Fragment fragment,
                              AccountBarView accountBar,
                              CensorableTextView netAssetView,
                              CensorableTextView ledgerCashView,
                              CensorableTextView stockMarketValueView,
                              AccountSummaryView hkDashboardSection,
                              AccountSummaryView usDashboardSection,
                              AccountSummaryView fundDashboardSection) {
        this.loadingCallback = loadingCallback;
        this.accountBar = accountBar;
        this.netAssetView = netAssetView;
        this.ledgerCashView = ledgerCashView;
        this.stockMarketValueView = stockMarketValueView;
        summaryPresenters = createSummaryPresenters(context, hkDashboardSection, usDashboardSection, fundDashboardSection);

        observeViewModel(fragment);
        setupCurrencySpinner(context);
        setSummaryClickListeners(hkDashboardSection, usDashboardSection, fundDashboardSection);

        bindSummaryViews(hkDashboardSection, usDashboardSection, fundDashboardSection);
    }

    /**
     * Renders one dashboard snapshot; a null response, or one with no combined list, resets every
     * field to "--" through clearSummary, which is also what clearDashboardLiveData in the model
     * triggers.
     */
    private void updateDashboard(DashboardResponse response) {
        if (null == response) {
            clearSummary();
        } else if (null == response.getCombineList()) {
            clearSummary();
        } else {
            for (DashboardResponse.MarketCombinedData data : response.getCombineList()) {
                // Markets that the response lists but the map lacks are skipped.
                AccountHoldingsSection presenter = summaryPresenters.get(data.getMarket());
                if (presenter == null) {
                    continue;
                }

                String marketValue = formatGatewayNumber(data.getCombineStockMarketValueAmount());

                // Positive profit and loss values get an explicit "+" sign
                String todayPL = data.getCombineTodayProfitAndLoss();
                // A null todayPL also enters this block: parseDouble(null) throws and is
                // swallowed, then formatGatewayNumber returns null and the section receives null.
                // Text that is not a number is left as it is.
                if (!"".equals(todayPL)) {
                    try {
                        double d = Double.parseDouble(todayPL);
                        if (d > 0) {
                            todayPL = "+" + todayPL;
                        }
                    } catch (Exception e) {
                        // don't do anything
                    }
                }
                // Formatting drops the "+" because DecimalFormat prints no plus sign, so it is
                // added back: "12.5" becomes "+12.5", then "12.50", then "+12.50", while "-3"
                // formats to "-3.00" and keeps its sign.
                String todayPLFmt = formatGatewayNumber(todayPL);
                if (todayPL != null && todayPL.startsWith("+")) {
                    todayPLFmt = "+" + todayPLFmt;
                }

                presenter.updateSummaryData(marketValue, todayPLFmt);
            }

            // A null balance shows "--"; otherwise displayFormat shrinks the decimals, and it
            // colours the text only if the text starts with a sign.
            String ledgerCashBal = formatGatewayNumber(response.getLedgerCashBal());
            ledgerCashView.setContentString(ledgerCashBal == null ? "--" : displayFormat(ledgerCashBal));
            ledgerCashView.refreshContentVisibility();

            String stockMarketValue = formatGatewayNumber(response.getStockMarketValueAmount());
            stockMarketValueView.setContentString(stockMarketValue == null ? "--" : displayFormat(stockMarketValue));
            stockMarketValueView.refreshContentVisibility();

            String netAsset = formatGatewayNumber(response.getNetAsset());
            netAssetView.setContentString(netAsset == null ? "--" : displayFormat(netAsset));
            netAssetView.refreshContentVisibility();
        }
    }

    /**
     * Currently does nothing, so no visual changes are applied to the summary views.
     */
    private void bindSummaryViews(AccountSummaryView summaryHk, AccountSummaryView summaryUs, AccountSummaryView summaryFund) { }

    /**
     * Format text with smaller size on decimal places, changes the value from #,###.00 to #,###.<smaller size>00</smaller>,
     * and colours signed values by the up/down colour setting.
     *
     * @param value String value to be format
     * @return text formatted with <smaller size>00</smaller>
     */
    public static CharSequence displayFormat(String value) {
        // Values without a dot come back unstyled; the size span runs from the dot to the end, so
        // "1,234.50" renders ".50" at 80% size.
        int indexOf = value.indexOf(".");
        if (indexOf == -1) {
            return value;
        } else {
            SpannableString span = new SpannableString(value);
            span.setSpan(new RelativeSizeSpan(0.8f), indexOf, value.length(), 0);

            Integer colour = null;
            // Only a leading sign selects a colour: under RED_UP a "+" value is red and a "-"
            // value green, under GREEN_UP the reverse, and any other setting leaves the text
            // uncoloured.
            char sign = value.charAt(0);
            if (sign == '+') {
                if (SettingLibHelper.upDownColor == SettingLibHelper.RED_UP) {
                    colour = AppUtils.getColor(R.color.hk_index_red_bg);
                } else if (SettingLibHelper.upDownColor == SettingLibHelper.GREEN_UP) {
                    colour = AppUtils.getColor(R.color.hk_index_green_bg);
                }
            } else if (sign == '-') {
                if (SettingLibHelper.upDownColor == SettingLibHelper.RED_UP) {
                    colour = AppUtils.getColor(R.color.hk_index_green_bg);
                } else if (SettingLibHelper.upDownColor == SettingLibHelper.GREEN_UP) {
                    colour = AppUtils.getColor(R.color.hk_index_red_bg);
                }
            }

            if (colour != null) {
                ForegroundColorSpan fSpan = new ForegroundColorSpan(colour);
                // The colour covers the whole string, sign included.
                span.setSpan(fSpan, 0, value.length(), 0);
            }

            return span;
        }
    }

    /**
     * Returns null for null input, and returns the input unchanged when it does not parse as a
     * number; otherwise it reformats, so "1234.5" becomes "1,234.50".
     */
    public static String formatGatewayNumber(String value) {
        if (null == value) {
            return null;
        }
        try {
            double d = Double.parseDouble(value);
            value = decimalFormat.format(d);
        } catch (Exception e) {
            // don't do anything
        }
        return value;
    }

    /**
     * Quote pushes refresh only the HK and US holdings; Fund has no quote merge. The holdings
     * value is read on the calling thread, and the merge runs on a background executor and ends by
     * re-sorting and posting into the same LiveData. Nothing happens until a holdings response has
     * been stored.
     */
    private void onQuoteQueueUpdated(QuoteQueue queue) {
        final HoldingSortLiveData hkLiveData = viewModel.getPortfolioHoldingLiveData("HK");
        if (null != hkLiveData) {
            final PortfolioHoldingResponse portfolio = hkLiveData.getValue();
            if (null != portfolio) {
                ThreadExecutors.onBackgroundThread().execute(() ->
                        combineHkPortfolio(queue, portfolio, hkLiveData));
            }
        }
        final HoldingSortLiveData usLiveData = viewModel.getPortfolioHoldingLiveData("US");
        if (null != usLiveData) {
            final PortfolioHoldingResponse portfolio = usLiveData.getValue();
            if (null != portfolio) {
                ThreadExecutors.onBackgroundThread().execute(() ->
                        combineUsPortfolio(queue, portfolio, usLiveData));
            }
        }
    }

    /**
     * Adapts the shared merge for HK; the two wrappers differ only in the market string they pass
     * through.
     */
    private static void combineHkPortfolio(QuoteQueue queue,
                                           PortfolioHoldingResponse response,
                                           HoldingSortLiveData liveData) {
        DashboardViewModel.combinePortfolioAndQuoteData(queue, response, liveData::sortAndPostData, "HK");
    }

    private static void combineUsPortfolio(QuoteQueue queue,
                                           PortfolioHoldingResponse response,
                                           HoldingSortLiveData liveData) {
        DashboardViewModel.combinePortfolioAndQuoteData(queue, response, liveData::sortAndPostData, "US");
    }

    private void setupCurrencySpinner(Context context) {
        // Index 0 is the initial selection, and choosing a currency triggers a full refresh.
        // Display strings and API argument strings are passed together, and refresh reads the
        // chosen value back through getSpinnerDataString.
        accountBar.initSpinnerPopupWindow(context, TradeUtil.getCurrencyStringArray(context), TradeUtil.getCurrencyApiArgumentArray(),
                0, this::onCurrencySelected);
        accountBar.setAccountId(LoginSessionManager.getIqLogin());
    }

    private void onCurrencySelected(AdapterView<?> parent, View view, int position, long id) {
        refresh();
    }

    private Map<String, AccountHoldingsSection> createSummaryPresenters(Context context,
                                                                        AccountSummaryView hkDashboardSection,
                                                                        AccountSummaryView usDashboardSection,
                                                                        AccountSummaryView fundDashboardSection) {
        Map<String, AccountHoldingsSection> map = new HashMap<>();
        // Each section gets a sort callback bound to its own market, so a header sort in one
        // section re-sorts only that market's LiveData.
        map.put("HK", new AccountHoldingsSection(context, "HK", hkDashboardSection, this::sortHkPortfolio));
        map.put("US", new AccountHoldingsSection(context, "US", usDashboardSection, this::sortUsPortfolio));
        map.put("Fund", new AccountHoldingsSection(context, "Fund", fundDashboardSection, this::sortFundPortfolio));
        return map;
    }

    private void setSummaryClickListeners(AccountSummaryView hkDashboardSection, AccountSummaryView usDashboardSection, AccountSummaryView fundDashboardSection) {
        // Each section opens the same portfolio page but first sets a different landing index (1
        // for HK, 2 for US, 3 for Fund); the flag is set before the jump.
        hkDashboardSection.setOnClickListener(DashboardPresenter::openHkPortfolioPage);
        usDashboardSection.setOnClickListener(DashboardPresenter::openUsPortfolioPage);
        fundDashboardSection.setOnClickListener(DashboardPresenter::openFundPortfolioPage);
    }

    private void sortHkPortfolio(HoldingsHeaderView.SortField field, HoldingsHeaderView.SortOrder order) {
        viewModel.sortPortfolioHoldingData("HK", field, order);
    }

    private void sortUsPortfolio(HoldingsHeaderView.SortField field, HoldingsHeaderView.SortOrder order) {
        viewModel.sortPortfolioHoldingData("US", field, order);
    }

    private void sortFundPortfolio(HoldingsHeaderView.SortField field, HoldingsHeaderView.SortOrder order) {
        viewModel.sortPortfolioHoldingData("Fund", field, order);
    }

    private void observeViewModel(Fragment fragment) {
        // The model is scoped to the fragment, so it outlives configuration changes. Observers
        // registered here are tied to the fragment's lifecycle.
        viewModel = ViewModelProviders.of(fragment).get(DashboardViewModel.class);
        viewModel.setLoadingCallback(loadingCallback);
        viewModel.getDashboardLiveData().observe(fragment, this::updateDashboard);
        for (Map.Entry<String, AccountHoldingsSection> entry : summaryPresenters.entrySet()) {
            LiveData<PortfolioHoldingResponse> liveData = viewModel.getPortfolioHoldingLiveData(entry.getKey());
            AccountHoldingsSection presenter = entry.getValue();
            // A key without a LiveData is skipped rather than failing; all three current keys map
            // to one.
            if (liveData == null || presenter == null) {
                continue;
            }
            liveData.observe(fragment, presenter::updateDetailedData);
        }
    }

    private static void openHkPortfolioPage(View view) {
        PortfolioFragment.setSubpageLandingIndexFlag(1);
        MoreNavigator.jumpToPage(Menu.TradePage.PORTFOLIO);
    }

    private static void openUsPortfolioPage(View view) {
        PortfolioFragment.setSubpageLandingIndexFlag(2);
        MoreNavigator.jumpToPage(Menu.TradePage.PORTFOLIO);
    }

    private static void openFundPortfolioPage(View view) {
        PortfolioFragment.setSubpageLandingIndexFlag(3);
        MoreNavigator.jumpToPage(Menu.TradePage.PORTFOLIO);
    }

    /**
     * Sections receive nulls and the three totals show "--".
     */
    private void clearSummary() {
        for (Map.Entry<String, AccountHoldingsSection> entry : summaryPresenters.entrySet()) {
            entry.getValue().updateSummaryData(null, null);
        }
        netAssetView.setContentString("--");
        netAssetView.refreshContentVisibility();
        ledgerCashView.setContentString("--");
        ledgerCashView.refreshContentVisibility();
        stockMarketValueView.setContentString("--");
        stockMarketValueView.refreshContentVisibility();
    }

    /**
     * Receives a batch of refreshed items; only QuoteQueue entries are acted on, each in order,
     * and an empty list does nothing.
     */
    public void _refresh(List<RefreshItem> updatedItems) {
        for (RefreshItem item : updatedItems) {
            if (item instanceof QuoteQueue) {
                onQuoteQueueUpdated((QuoteQueue) item);
            }
        }
    }

    /**
     * Clearing first makes the screen show "--" at once instead of numbers from the previous
     * currency. With no currency selected the method stops after clearing and sends no requests.
     * Four independent requests follow, and of these only the dashboard request drives the loading
     * indicator.
     */
    public void refresh() {
        viewModel.clearDashboardLiveData();

        String currency = accountBar.getSpinnerDataString();
        if (currency == null) {
            return;
        }

        viewModel.dashboardApiRequestUpdate(currency);
        viewModel.portfolioHoldingApiRequestUpdate(currency, "HK");
        viewModel.portfolioHoldingApiRequestUpdate(currency, "US");
        viewModel.portfolioHoldingApiRequestUpdate(currency, "Fund");
    }
}
