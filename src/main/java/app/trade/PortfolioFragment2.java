/*
 * Shows a trading account's portfolio in two parts: a collapsible panel of account balances, and a
 * sortable list of holdings whose price, market value, margin value and profit/loss are recomputed
 * from live quotes. A request first fetches account info for the selected account type and
 * currency. Only its success starts the holdings request. The holdings reply updates the totals,
 * then sorts the list and resubscribes HK and US quotes on the main thread. Each quote batch
 * rewrites the matching holding entries and re-sorts them; every redraw reaches the adapter as
 * message 100003 through _refreshUI. A timer re-sorts periodically while a price-driven column is
 * the sort key.
 */
package app.trade;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.android.iq.components.QuoteRemarksBar;
import com.talrotia.android.iq.trade.AccountBarView;
import com.talrotia.android.iq.trade.SortableOrderFragment;
import com.talrotia.android.iq.trade.api.response.AccountInfoResponse;
import com.talrotia.android.iq.trade.api.response.PortfolioHoldingResponse;
import com.talrotia.android.iq.util.OrderComparator;
import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.adapter.RecyclerViewLinearLayoutManager;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.LoginSessionManager;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CensorableTextView;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.market.cnapp.ExpandCollapseAnimation;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.VolleyError;
import com.google.android.material.appbar.AppBarLayout;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import account.LoginPrefs;

import app.model.QuoteData;
import app.order.request.AccountQueryRequest;
import app.order.request.CurrencyRequest;
import app.request.RequestApi;
import app.request.UsIndustryRequests;
import app.trade.request.AccountInfoRequest;
import app.trade.request.GatewayRequest;
import app.trade.request.PortfolioHoldingRequest;

/**
 * Relies on inherited state: codes (HK quote codes), sortIndex, sortField, currentOrder,
 * isRefreshing, isNeedRefresh, swipe and mHandler. Data flows one way: sendRequest, then
 * requestAccountInfo, then requestPortfolio, then handleHoldingsResponse, then sortAndRefresh.
 * From there quote batches feed onQuoteUpdate and sortThenShowData, which end in refreshList.
 */
public class PortfolioFragment2 extends SortableOrderFragment {
    private AppBarLayout appBarLayout;
    private RecyclerView recyclerView;
    protected PortfolioHoldingAdapter listAdapter;
    private ImageView expandButton;

    private AccountBarView accountBar;

    private LinearLayout infoLayout;
    private LinearLayout expandLayout;
    CensorableTextView totalEquitiesText, ledgerBalanceText, securitiesValueText;
    CensorableTextView cashBalanceText, t1ValueText, t2ValueText;
    CensorableTextView holdFundText, lockupCashText, tradingLimitText;
    CensorableTextView purchasingPowerText, loanLimitText, marginValueText, marginCallText;

    LinearLayout bottomSummaryRow;
    TextView stockCountText, totalCurrencyText;
    CensorableTextView totalValueText;
    private View rootView;

    // header view
    private View header;

    /**
     * Selects the market queried and the currency shown: 1 is HK/HKD, 2 is US/USD, 3 is Fund, and
     * any other value queries all three. It defaults to 1 and is overwritten in onCreate from the
     * "account_type" argument.
     */
    private int accountType = 1;

    /**
     * Latest holdings reply. Quote updates mutate its entries in place, sorting reorders its list
     * in place, and refreshList hands that same list to the adapter.
     */
    private PortfolioHoldingResponse holdingResponse;
    private AccountInfoResponse accountInfo;
    /**
     * Text handed to the adapter through setMsg on each refreshList. It is emptied when holdings
     * arrive and set to a message when the list is empty or a request fails.
     */
    private String statusMessage = "";
    /**
     * Consulted by onQuoteUpdate when matching incoming quote codes, and cleared in
     * resubscribeQuotes together with the other code lists.
     */
    public List<String> otherCodes = new ArrayList<>();
    /**
     * US holding codes stored without the "US." prefix. toUsCode adds the prefix only when
     * building snapshot requests.
     */
    public List<String> usCodes = new ArrayList<>();
    private RefreshScheduler scheduler;
    private LinkedHashMap<String, String> accountTypeMap;
    private List<String> accountTypeKeys;
    private List<String> accountTypeDisplays;

    /**
     * Guards onExpandToggle so that a tap during a running animation is ignored. It is cleared
     * only when the icon rotation ends.
     */
    private boolean expandAnimating = false;
    /**
     * The state last passed to animateExpand, either 0 or 1. It lives on the fragment, so it
     * survives view recreation and setupView can replay state 0 onto a new view.
     */
    private int expandState = 1;

    /**
     * Keyed by trimmed stock code, with US codes kept without their "US." prefix, and holding one
     * QuoteData per non-fund holding. The cache is rebuilt on every resubscribe and passed to the
     * adapter with the list.
     */
    public Map<String, Object> stockCache = new HashMap<>(); // QuoteData

    /**
     * For example, 1234567.5 formats as "1,234,567.50".
     */
    protected NumberFormat numberFormat = new DecimalFormat("#,###,##0.00");

    /**
     * Returns null for a missing key or a null value; otherwise returns the value's String.valueOf
     * form.
     */
    private String getStringFromMap(Map<String, Object> map, String key) {
        Object value = map.get(key);
        if (value == null) {
            return null;
        }
        try {
            return String.valueOf(value);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The response is stored before the context check, so a detached fragment still keeps the
     * latest data for the next redraw.
     */
    private void handleHoldingsResponse(String exchangeCd, PortfolioHoldingResponse response, boolean isRefresh) {
        holdingResponse = response;
        Context context = getContext();
        if (context == null) {
            return;
        }
        // Runs before the empty check, so the currency and total line refresh even when there are
        // no holdings.
        updateSummary(holdingResponse);
        if (holdingResponse == null || holdingResponse.getTotalRecord() <= 0 ||
                holdingResponse.getPortfolioHoldingEntryList() == null ||
                (holdingResponse.getPortfolioHoldingEntryList().size() <= 0)) {
            // An empty or missing list draws at once with a message. refreshList then passes
            // either an empty list (null response) or the reply's own empty list.
            statusMessage = context.getString(R.string.RTN00004);
            handleUI(null);
        } else {
            statusMessage = "";
            // For example, a reply with a total record of 12 shows the on-hand label followed by "
            // (12)".
            String countText = context.getString(R.string.trade_portfolio_onhand) + " (" + holdingResponse.getTotalRecord() + ")";
            stockCountText.setText(countText);
            // Posted to the main looper because sorting and quote subscription touch views and
            // shared lists. The isRefresh flag decides whether old streaming subscriptions are
            // removed first.
            new Handler(Looper.getMainLooper()).post(() -> sortAndRefresh(isRefresh));
        }
    }

    /**
     * Rewrites one HK holding from a quote field map. The name comes from fields 2, 3 and 4 and
     * replaces the old name only when non-empty. Price-derived values change only when field 34
     * or, failing that, field 49 holds a value.
     */
    private void updateHkEntry(Map<String, Object> item, PortfolioHoldingResponse.PortfolioHoldingEntry entry) {
        if (item.containsKey("2") || item.containsKey("3")
                || item.containsKey("4")) {
            String name = AppUtils.processCodeName(
                    item.get("2"), item.get("3"), item.get("4"));
            if (name != null && !name.equals("")) {
                entry.setStockName(name);
            }
        }
        String currentPrice = getStringFromMap(item, "34");
        String theoPrice = getStringFromMap(item, "49");
        if (!StringUtil.isEmpty(currentPrice) || !StringUtil.isEmpty(theoPrice)) {

            // Field 34 wins whenever it is non-empty; field 49 is used only as the fallback.
            String price = StringUtil.isEmpty(currentPrice)
                    ? !StringUtil.isEmpty(theoPrice) ? theoPrice : ""
                    : currentPrice;
            if (StringUtil.isEmpty(price)) {
                return;
            }

            String newNominal = StringUtil.formatStockNominal(price, 3);

            // Commas are stripped because the on-hand count arrives formatted, and any unparsable
            // number counts as 0. For example, price 10.5, on hand "1,000", loan percent 50 and
            // average cost 9.5 give a market value of 10500, a margin value of 5250 and a
            // profit/loss of 1000.
            double marketVal = TradeUtil.parseDouble(newNominal, 0d)
                    * TradeUtil.parseDouble(entry.getStockOnHand().replace(",", ""), 0d);
            double marginVal = TradeUtil.parseDouble(entry.getLoanPercent(), 0d) * marketVal / 100;
            double marginValCcyAdjusted = TradeUtil.parseDouble(entry.getLoanPercent(), 0d) * marketVal / 100;
            double plValues = (TradeUtil.parseDouble(newNominal, 0d)
                    - TradeUtil.parseDouble(entry.getAvgCost(), 0d))
                    * TradeUtil.parseDouble(entry.getStockOnHand().replace(",", ""), 0d);
            entry.setNominal(newNominal);
            entry.setMktValue(StringUtil.formatStockNominal(marketVal, 3));
            entry.setMarketValueCcyAdjusted(StringUtil.formatStockNominal(marketVal, 3));
            entry.setMarginValue(StringUtil.formatStockNominal(marginVal, 3));
            entry.setMarginValueCcyAdjusted(StringUtil.formatStockNominal(marginValCcyAdjusted, 3));
            entry.setProfitLoss(StringUtil.formatStockNominal(plValues, 3));
        }
    }

    /**
     * Same recomputation as updateHkEntry for a US holding. The name comes only from field 4, and
     * a null value there blanks the name.
     */
    private void updateUsEntry(Map<String, Object> item, PortfolioHoldingResponse.PortfolioHoldingEntry entry) {
        if (item.containsKey("4")) {
            entry.setStockName(item.get("4") == null ? "" : item.get("4").toString());
        }

        String currentPrice = getStringFromMap(item, "34");
        String theoPrice = getStringFromMap(item, "49");
        if (!StringUtil.isEmpty(currentPrice) || !StringUtil.isEmpty(theoPrice)) {

            String price = StringUtil.isEmpty(currentPrice)
                    ? !StringUtil.isEmpty(theoPrice) ? theoPrice : ""
                    : currentPrice;
            if (StringUtil.isEmpty(price)) {
                return;
            }

            String newNominal = StringUtil.formatStockNominal(price, 3);

            double marketVal = TradeUtil.parseDouble(newNominal, 0d)
                    * TradeUtil.parseDouble(entry.getStockOnHand().replace(",", ""), 0d);
            double marginVal = TradeUtil.parseDouble(entry.getLoanPercent(), 0d) * marketVal / 100;
            double marginValCcyAdjusted = TradeUtil.parseDouble(entry.getLoanPercent(), 0d) * marketVal / 100;
            double plValues = (TradeUtil.parseDouble(newNominal, 0d)
                    - TradeUtil.parseDouble(entry.getAvgCost(), 0d))
                    * TradeUtil.parseDouble(entry.getStockOnHand().replace(",", ""), 0d);
            entry.setNominal(newNominal);
            entry.setMktValue(StringUtil.formatStockNominal(marketVal, 3));
            entry.setMarketValueCcyAdjusted(StringUtil.formatStockNominal(marketVal, 3));
            entry.setMarginValue(StringUtil.formatStockNominal(marginVal, 3));
            entry.setMarginValueCcyAdjusted(StringUtil.formatStockNominal(marginValCcyAdjusted, 3));
            entry.setProfitLoss(StringUtil.formatStockNominal(plValues, 3));
        }
    }

    /**
     * Hides the loading indicator, and ends the pull-to-refresh animation only when a pull started
     * this load.
     */
    private void finishLoading() {
        setLoadingVisibility(false);
        if (isRefreshing) {
            compeleteRefresh();
        }
    }

    /**
     * Does nothing until onCreateView has inflated rootView, and must run before setupView, which
     * uses every view looked up here.
     */
    private void bindViews() {
        if (rootView == null) {
            return;
        }
        swipe = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        header = rootView.findViewById(R.id.header);
        appBarLayout = rootView.findViewById(R.id.appBarLayout);
        recyclerView = rootView.findViewById(R.id.listView);
        expandButton = rootView.findViewById(R.id.btn_portfolio_expand);
        accountBar = rootView.findViewById(R.id.account_view);
        infoLayout = rootView.findViewById(R.id.ll_info);

        totalEquitiesText = rootView.findViewById(R.id.trade_portfolio_overview_total_equities);
        ledgerBalanceText = rootView.findViewById(R.id.trade_portfolio_overview_ledger_balance);
        securitiesValueText = rootView.findViewById(R.id.trade_portfolio_overview_securities_value);

        expandLayout = rootView.findViewById(R.id.ll_expand);
        cashBalanceText = rootView.findViewById(R.id.trade_portfolio_overview_cash_balance);
        t1ValueText = rootView.findViewById(R.id.trade_portfolio_overview_t1value);
        t2ValueText = rootView.findViewById(R.id.trade_portfolio_overview_t2value);
        holdFundText = rootView.findViewById(R.id.trade_portfolio_overview_hold_fund);
        lockupCashText = rootView.findViewById(R.id.trade_portfolio_overview_lockup_cash);
        tradingLimitText = rootView.findViewById(R.id.trade_portfolio_overview_trading_limit);
        purchasingPowerText = rootView.findViewById(R.id.trade_portfolio_overview_purchasing_power);
        loanLimitText = rootView.findViewById(R.id.trade_portfolio_overview_loan_limit);
        marginValueText = rootView.findViewById(R.id.trade_portfolio_overview_margin_value);
        marginCallText = rootView.findViewById(R.id.trade_portfolio_overview_margin_call);

        QuoteRemarksBar remarksView = rootView.findViewById(R.id.remarks_view);
        // The four remark strings cover each pairing of HK mode (streaming or not) and US mode
        // (real-time/streaming or not).
        boolean isUsRt = ConfigurationUtils.isUSQuoteTypeRT() || ConfigurationUtils.isUSQuoteTypeSs();
        boolean isHkSs = ConfigurationUtils.isHkQuoteTypeSs() || ConfigurationUtils.isHkQuoteTypeMobileSs();
        if (isHkSs) {
            remarksView.setText(isUsRt ? getString(R.string.portfolio_remark_hkusrt)
                    : getString(R.string.portfolio_remark_hkrt_usdl));
        } else {
            remarksView.setText(isUsRt ? getString(R.string.portfolio_remark_usrt_hkdl)
                    : getString(R.string.portfolio_remark_hkusdl));
        }
        // no quote remarks for the fund account type
        remarksView.setVisibility(accountType == 3 ? View.GONE : View.VISIBLE);

        bottomSummaryRow = rootView.findViewById(R.id.bottom_summary_row_ll);
        stockCountText = rootView.findViewById(R.id.bottom_summary_stock_count_tv);
        totalCurrencyText = rootView.findViewById(R.id.bottom_summary_total_currency_tv);
        totalValueText = rootView.findViewById(R.id.bottom_summary_total_value_tv);
    }

    /**
     * Cancels both the pending task and the old Timer thread before replacing the scheduler, so a
     * recreated view does not leave a second timer re-sorting in the background.
     */
    private void resetScheduler() {
        if (scheduler != null) {
            scheduler.cancelTask();
            scheduler.timer.cancel();
        }
        scheduler = new RefreshScheduler();
    }

    /**
     * Wires listeners and the adapter onto the views found by bindViews. The sort headers are
     * restored from defaultSortField and initialSortOrder, which onDestroyView saved from the
     * previous view.
     */
    private void setupView(LayoutInflater inflater) {
        if (rootView == null)
            return;
        accountTypeMap = LoginPrefs.accountListTypeMapping();
        accountTypeKeys = new ArrayList<>(accountTypeMap.keySet());
        accountTypeDisplays = LoginPrefs.accountListDisplayMapping(accountTypeKeys);
        findTitleAndSetClick(2, rootView, defaultSortField, initialSortOrder);
        swipe.setOnRefreshListener(this::pullRefresh);

        appBarLayout.addOnOffsetChangedListener(this::onAppBarOffsetChanged);

        listAdapter = new PortfolioHoldingAdapter(recyclerView, inflater);
        listAdapter.initHeader(header);
        recyclerView.setLayoutManager(new RecyclerViewLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(listAdapter);

        AuxiliaryUtil.reSizeView(expandButton, 10, 10);
        if (expandState == 0) {
            // A new layout is not in state 0, so a saved collapse is replayed with the animation.
            animateExpand(expandState);
        }

        infoLayout.setOnClickListener(this::onExpandToggle);
        accountBar.setAccountId(LoginSessionManager.getIqLogin());
        if (getContext() != null) {
            // Each currency choice in the account bar, starting at index 0, triggers a full
            // sendRequest(true). The selected value is read back later through
            // getSpinnerDataString in requestAccountInfo.
            accountBar.initSpinnerPopupWindow(getContext(), app.trade.request.TradeUtil.getCurrencyStringArray(getContext()),
                    app.trade.request.TradeUtil.getCurrencyApiArgumentArray(),
                    0, this::onAccountSelected);
        }
        accountBar.initCensorButton(this::onCensorClick);
    }

    /**
     * Sorts before resubscribing, so the list redraws with the new reply right away while quotes
     * are still being requested.
     */
    private void sortAndRefresh(boolean isRefresh) {
        sortThenShowData();
        resubscribeQuotes(isRefresh);
    }

    private void pullRefresh() {
        isRefreshing = true;
        // Marks the load as pull-started, so finishLoading and _refreshUI end the refresh
        // animation.
        performRequest(SettingLibHelper.updateType == 1);
    }

    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Pull-down refresh only allowed when AppBar is fully expanded
        swipe.setEnabled(verticalOffset >= 0);
    }

    private void onExpandToggle(View v) {
        if (expandAnimating) return;
        if (expandState == 0) {
            // The assignment inside the call stores the new state before animating, which flips it
            // on every accepted tap.
            animateExpand(expandState = 1);
        } else {
            animateExpand(expandState = 0);
        }
    }

    /**
     * For example, "AAPL" becomes "US.AAPL", while "US.AAPL" is returned unchanged.
     */
    private static String toUsCode(String code) {
        return code.startsWith("US.") ? code : ("US." + code);
    }

    /**
     * Each amount goes through setAmountText, so missing or unparsable fields show "--" instead of
     * failing the whole panel.
     */
    private void updateAccountInfo(AccountInfoResponse response) {
        setAmountText(totalEquitiesText, response.getTotalEquities());
        setAmountText(ledgerBalanceText, response.getLedgerBalance());
        setAmountText(securitiesValueText, response.getSecuritiesVal());
        setAmountText(cashBalanceText, response.getCashBalance());
        setAmountText(t1ValueText, response.getT1Value());
        setAmountText(t2ValueText, response.getT2Value());
        setAmountText(holdFundText, response.getHoldFund());
        setAmountText(lockupCashText, response.getLockUpCashBalance());
        setAmountText(tradingLimitText, response.getTradingLimit());
        setAmountText(purchasingPowerText, response.getPurchasingPower());
        setAmountText(loanLimitText, response.getLoanLimit());
        setAmountText(marginValueText, response.getMarginVal());
        setAmountText(marginCallText, response.getMarginCall());
    }

    /**
     * Besides the total, this reapplies masking to every amount and redraws the list;
     * updateSummary posts it to the main thread.
     */
    private void updateTotalAssets(String text) {
        totalValueText.setContentString(text);
        refreshCensorship();
        handleUI(null);
    }

    /**
     * Every amount view follows the same global flag, so one toggle masks or reveals all of them
     * together.
     */
    private void refreshCensorship() {
        accountBar.setCensorshipIconActivated(TradeLoginManager.loginEnabled);
        totalEquitiesText.censorContent(TradeLoginManager.loginEnabled);
        ledgerBalanceText.censorContent(TradeLoginManager.loginEnabled);
        securitiesValueText.censorContent(TradeLoginManager.loginEnabled);
        cashBalanceText.censorContent(TradeLoginManager.loginEnabled);
        t1ValueText.censorContent(TradeLoginManager.loginEnabled);
        t2ValueText.censorContent(TradeLoginManager.loginEnabled);
        holdFundText.censorContent(TradeLoginManager.loginEnabled);
        lockupCashText.censorContent(TradeLoginManager.loginEnabled);
        tradingLimitText.censorContent(TradeLoginManager.loginEnabled);
        purchasingPowerText.censorContent(TradeLoginManager.loginEnabled);
        loanLimitText.censorContent(TradeLoginManager.loginEnabled);
        marginValueText.censorContent(TradeLoginManager.loginEnabled);
        marginCallText.censorContent(TradeLoginManager.loginEnabled);
        totalValueText.censorContent(TradeLoginManager.loginEnabled);
    }

    /**
     * Streaming mode subscribes the whole list once. When the sort key is a price-driven column,
     * it also starts a periodic re-sort after a 1000 ms delay. Otherwise snapshot requests go out
     * in batches of 50: for 120 codes, lastIndex is (120 - 1) / 50 = 2, giving the ranges 0–50,
     * 50–100 and 100–120.
     */
    private void subscribeHkQuotes(List<String> hkCodes, RefreshContentLibFragment.QuoteResponseListener listener) {
        if (hkCodes == null || hkCodes.size() == 0) {
            return;
        }
        if (ConfigurationUtils.isHkQuoteTypeSs()) {
            UsIndustryRequests.requestSSMultiquote(codes);
            if (sortIndex == R.id.marginVal || sortIndex == R.id.marketvalue
                    || sortIndex == R.id.nominal)
                scheduler.scheduleTask(true);
        } else {
            int lastIndex = (codes.size() - 1) / 50;
            for (int i = 0; i <= lastIndex; i++) {
                int endIndex = (i == lastIndex) ? codes.size() : (i + 1) * 50;
                RequestApi.requestMultiquoteDL(listener, QuoteHelper.convertToCsvString(codes.subList(i * 50, endIndex)));
            }
        }
    }

    /**
     * Streaming mode subscribes the bare codes. Snapshot mode splits them into chunks of 50 and
     * prefixes each code with "US." before sending.
     */
    private void subscribeUsQuotes(List<String> usCodes, RefreshContentLibFragment.QuoteResponseListener listener) {
        if (usCodes == null || usCodes.size() == 0) {
            return;
        }
        if (ConfigurationUtils.isUSQuoteTypeSs()) {
            UsIndustryRequests.requestSSUSMultiquote(this.usCodes);
        } else {
            List<List<String>> chunks = AppUtils.listChunk(this.usCodes, 50);
            for (List<String> chunk : chunks) {
                List<String> converted = AppUtils.collectionMap(chunk, PortfolioFragment2::toUsCode);
                RequestApi.requestUSMultiquote(listener, QuoteHelper.convertToCsvString(converted));
            }
        }
    }

    /**
     * Fetches holdings for one account, currency and market type. Every outcome but a network
     * error ends in handleHoldingsResponse, so the list is always redrawn. The onBadServerResponse
     * and onError paths pass a null response, which shows the empty-list message.
     */
    private void requestPortfolio(boolean refresh, String account, String currency, String type) {
        PortfolioHoldingRequest.getInstance().request(
                new GatewayRequest.GatewayCallback<PortfolioHoldingResponse>() {

                    @Override
                    public void onBadServerResponse() {
                        Resources resources = AuxiliaryUtil.getGlobalResources();
                        statusMessage = ResponseMessages.getRespString("RTN00001", resources);
                        showError(statusMessage);
                        handleHoldingsResponse(type, null, refresh);
                    }

                    @Override
                    public void onError(PortfolioHoldingResponse response, String error) {
                        // This error code is overwritten by the handleHoldingsResponse call below,
                        // because a null response resets statusMessage to the empty-list string.
                        statusMessage = response.getErrorCode();
                        if (!("RTN00004".equals(response.getErrorCode()))) {
                            showError(error);
                        }
                        handleHoldingsResponse(type, null, refresh);
                    }

                    @Override
                    public boolean onResponseBeforeHandling(PortfolioHoldingResponse response) {
                        // Clears the loading state for every reply that reaches the gateway
                        // handling, before any success or error branch runs.
                        finishLoading();
                        return super.onResponseBeforeHandling(response);
                    }

                    @Override
                    public void onSuccess(PortfolioHoldingResponse response) {
                        handleHoldingsResponse(type, response, refresh);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure leaves holdingResponse and the list as they were; it
                        // only stops loading and shows the error dialog.
                        AppUiHelper.newRequestErrorListener(true);
                        finishLoading();
                        Resources resources = AuxiliaryUtil.getGlobalResources();
                        showError(ResponseMessages.getRespString("RTN00001", resources));
                    }
                }, new CurrencyRequest(
                        TradeLoginManager.getValue("sessionId"), account, currency, "", type));
    }

    /**
     * First step of every load: account info is fetched for the account type's market list, and
     * its success starts the holdings request with the same account and market type. If the
     * account bar has no selected currency string yet, nothing is requested.
     */
    private void requestAccountInfo(boolean refresh) {
        String account = LoginPrefs.getAccountIdCentaline();
        String type;
        switch (accountType) {
            case 1:
                type = "HK";
                break;
            case 2:
                type = "US";
                break;
            case 3:
                type = "Fund";
                break;
            default:
                type = "HK,US,Fund";
                break;
        }
        String spinnerData = accountBar.getSpinnerDataString();
        if (spinnerData == null) {
            return;
        }

        AccountInfoRequest request = AccountInfoRequest.getInstance();
        request.request(new GatewayRequest.GatewayCallback<AccountInfoResponse>() {

                    @Override
                    public void onBadServerResponse() {
                        finishLoading();
                        Resources resources = AuxiliaryUtil.getGlobalResources();
                        showError(ResponseMessages.getRespString("RTN00001", resources));
                    }

                    @Override
                    public void onError(AccountInfoResponse response, String error) {
                        finishLoading();
                        showError(error);
                    }

                    @Override
                    public boolean onResponseBeforeHandling(AccountInfoResponse response) {
                        // For error code "RTN00228" this returns true at once, without consulting
                        // the parent handling.
                        if (response != null && response.getErrorCode().equals("RTN00228")) {
                            return true;
                        }
                        return super.onResponseBeforeHandling(response);
                    }

                    @Override
                    public void onSuccess(AccountInfoResponse response) {
                        showAccountInfo(response);
                        // Types other than 1 and 2, Fund and the combined type included, keep the
                        // HKD default.
                        String currency = "HKD";
                        switch (accountType) {
                            case 1:
                                currency = "HKD";
                                break;
                            case 2:
                                currency = "USD";
                                break;
                        }
                        requestPortfolio(refresh, account, currency, type);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppUiHelper.newRequestErrorListener(true);
                        finishLoading();
                        Resources resources = AuxiliaryUtil.getGlobalResources();
                        showError(ResponseMessages.getRespString("RTN00001", resources));
                    }
                },
                new AccountQueryRequest(TradeLoginManager.getValue("sessionId"), account,
                        spinnerData, type, "true")
        );
    }

    /**
     * A null value shows "--", and so does an unparsable one, after its stack trace is printed;
     * for example, "1234.5" shows "1,234.50". The content visibility is refreshed so that masking
     * applies to the new text.
     */
    private void setAmountText(CensorableTextView textView, String response) {
        String text = "--";
        if (response != null) {
            try {
                text = numberFormat.format(Double.valueOf(response));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        textView.setContentString(text);
        textView.refreshContentVisibility();
    }

    /**
     * The cache key drops the "US." prefix to match how resubscribeQuotes stores US codes; for
     * example, "US.AAPL" looks up "AAPL". The QuoteData is updated only for codes that are still
     * subscribed.
     */
    private void onQuoteUpdate(QuoteStruct quote) {
        String code = quote.getCode();
        Map<String, Object> quoteMap = quote.getFieldValueMap();
        String cacheKey = (code != null && code.startsWith("US.")) ? code.substring(3) : code;
        if (!TextUtils.isEmpty(code)
                && (codes.contains(code) || otherCodes.contains(code)
                || usCodes.contains(cacheKey))) {
            QuoteData data = (QuoteData) stockCache.get(cacheKey);
            if (data != null) {
                if (code.startsWith("US.")) {
                    TradeUtil.setReturnDataForUS(code, data, quoteMap);
                } else {
                    TradeUtil.setReturnDataForHK(code, data, quoteMap);
                }
            }
        }

        // Holding entries are matched by rebuilding the quote code: US entries get "US."
        // prepended, and the result is trimmed before comparison. Any exception, such as one from
        // a missing holdings reply, is printed and ignored.
        try {
            for (PortfolioHoldingResponse.PortfolioHoldingEntry entry : holdingResponse.getPortfolioHoldingEntryList()) {
                if (entry == null) {
                    continue;
                }
                String itemCode = entry.getStockCode();
                if ("US".equals(entry.getMarket())) {
                    itemCode = "US." + itemCode;
                }
                if (TradeUtil.trimStockCode(itemCode).equals(code)) {
                    if (code.startsWith("US.")) {
                        updateUsEntry(quoteMap, entry);
                    } else {
                        updateHkEntry(quoteMap, entry);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set on every quote, matched or not.
        isNeedRefresh = true;
    }

    /**
     * The dialog is shown only while the fragment is attached; otherwise it is built and dropped.
     */
    public void showError(String error) {
        TradeMsgDialog msgDialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
        if (getContext() != null) {
            msgDialog.setTitle(getString(R.string.modify_pwd_title_error));
            msgDialog.showMsg(error);
        }
    }

    /**
     * A null response leaves the previous panel values in place. The views are updated on the UI
     * thread because the callback thread is not guaranteed.
     */
    private void showAccountInfo(AccountInfoResponse accountInfoResponse) {
        if (accountInfoResponse == null) {
            return;
        }
        accountInfo = accountInfoResponse;
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> updateAccountInfo(accountInfoResponse));
        }
    }

    /**
     * Types 0, 1 and 3 show HKD, type 2 shows USD, and any other type shows a blank currency.
     */
    private void updateSummary(PortfolioHoldingResponse holdingResponse) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        String currency = "";
        switch (accountType) {
            case 0:
            case 1:
            case 3:
                currency = "HKD";
                break;
            case 2:
                currency = "USD";
                break;
        }
        totalCurrencyText.setText(currency);
        String tempAmt = "--";
        // A null reply or a missing or unparsable total throws inside this try, and the total
        // falls back to "--".
        try {
            tempAmt =  numberFormat.format(Double.valueOf(holdingResponse.getTotalAssetsAmount()));
        } catch (Exception e) {
        }
        String finalTempAmt = tempAmt;
        new Handler(Looper.getMainLooper()).post(() -> updateTotalAssets(finalTempAmt));
    }

    /**
     * Runs the layout animation and a 300 ms icon rotation together: state 0 rotates from 0 to 180
     * degrees, and state 1 rotates from -180 back to 0.
     */
    private void animateExpand(int expandState) {
        expandAnimating = true;
        Animation animation = new ExpandCollapseAnimation(expandLayout, expandState);
        animation.setDuration(300);
        expandLayout.startAnimation(animation);

        ObjectAnimator iconAnimation = expandState == 0
                ? ObjectAnimator.ofFloat(expandButton, "rotation", 0, 180).setDuration(300)
                : ObjectAnimator.ofFloat(expandButton, "rotation", -180, 0).setDuration(300);
        iconAnimation.start();
        iconAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                expandAnimating = false;
            }
        });
    }

    /**
     * On refresh, the old streaming subscriptions are removed before the code lists are cleared;
     * clearing first would lose the codes needed to unsubscribe.
     */
    private void resubscribeQuotes(boolean isRefresh) {
        if (isRefresh && codes.size() > 0 && ConfigurationUtils.isHkQuoteTypeSs()) {
            UsIndustryRequests.removeSSMultiquote(codes);
        }

        if (isRefresh && usCodes.size() > 0 && ConfigurationUtils.isUSQuoteTypeSs()) {
            UsIndustryRequests.removeSSUSMultiquote(usCodes);
        }

        codes.clear();
        otherCodes.clear();
        usCodes.clear();
        stockCache.clear();
        try {
            // Fund holdings get no cache entry and no subscription. Codes are trimmed and
            // deduplicated, so two entries with the same code share one QuoteData and one
            // subscription.
            for (PortfolioHoldingResponse.PortfolioHoldingEntry entry : holdingResponse.getPortfolioHoldingEntryList()) {
                String market = entry.getMarket();
                if ("Fund".equalsIgnoreCase(market)) {
                    continue;
                }
                String code = TradeUtil.trimStockCode(entry.getStockCode());
                stockCache.put(code, new QuoteData(code));

                if ("HK".equalsIgnoreCase(market)) {
                    if (!codes.contains(code)) {
                        codes.add(code);
                    }
                } else if ("US".equalsIgnoreCase(market)) {
                    if (!usCodes.contains(code)) {
                        usCodes.add(code);
                    }
                }
            }

            RefreshContentLibFragment.QuoteResponseListener quoteListener = new RefreshContentLibFragment.QuoteResponseListener() {

                @Override
                public void errorResponse() {
                }

                @Override
                public void handleQuoteData(QuoteQueue queue) {
                    // Each non-empty batch is handled on the main thread. onQuoteUpdate
                    // mutates the holding entries there, and sortThenShowData hands the redraw
                    // back through mHandler with message 100003.
                    if (queue.size() > 0) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            for (QuoteStruct quote : queue.getQueue()) {
                                onQuoteUpdate(quote);
                            }
                            sortThenShowData();
                        });
                    }
                }

                @Override
                public void handleTime(String[] times) {
                }
            };

            // Both calls return at once for an empty list, so an account holding only one market
            // subscribes to that market alone.
            subscribeHkQuotes(codes, quoteListener);
            subscribeUsQuotes(usCodes, quoteListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Masking is reapplied for every handled message. Only message 100003, sent by
     * sortThenShowData, ends loading and redraws the list.
     */
    @Override
    public void _refreshUI(Message message) {
        refreshCensorship();
        super._refreshUI(message);
        if (message.what != 100003)
            return;
        setLoadingVisibility(false);
        if (isRefreshing) {
            compeleteRefresh();
        }
        handleUI(null);
    }

    @Override
    public void onCreate(Bundle bundle){
        super.onCreate(bundle);
        Bundle args = getArguments();
        // A missing "account_type" key makes getInt return 0, which queries all markets.
        if(args != null)
            accountType = args.getInt("account_type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_trade_portfolio_page, null);
        bindViews();
        setupView(inflater);
        resetScheduler();
        // The order matters: views must be bound before setupView wires them, and the scheduler is
        // replaced after the adapter exists.
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        // Only the task is cancelled here, not the timer thread; resetScheduler retires the timer
        // on the next onCreateView. The current sort is saved so the next view restores it.
        super.onDestroyView();
        codes.clear();
        stockCache.clear();
        recyclerView = null;
        listAdapter = null;
        clearListenerForTitle(rootView);
        if (scheduler != null) {
            scheduler.cancelTask();
        }
        defaultSortField = sortField;
        initialSortOrder = currentOrder;
    }

    /**
     * A null reply shows an empty list. Otherwise the adapter receives the reply's own list, which
     * quote updates and sorts keep mutating in place.
     */
    protected void refreshList() {
        if (listAdapter != null) {
            listAdapter.setMsg(statusMessage);

            if (holdingResponse == null)
                listAdapter.setList(new ArrayList<>(), stockCache);
            else
                listAdapter.setList(holdingResponse.getPortfolioHoldingEntryList(), stockCache);
        }
    }

    @Override
    public void removeRequest() {
        super.removeRequest();
        // The re-sort task is cancelled only under HK streaming, the only mode that starts it from
        // subscribeHkQuotes.
        if (ConfigurationUtils.isHkQuoteTypeSs()) {
            UsIndustryRequests.removeSSMultiquote(codes);
            if (scheduler != null) {
                scheduler.cancelTask();
            }
        }
        if (ConfigurationUtils.isUSQuoteTypeSs()) {
            UsIndustryRequests.removeSSUSMultiquote(usCodes);
        }
    }

    @Override
    public void sendRequest(boolean isRefresh) {
        // Shows loading, then starts the account-info request, whose success chains into the
        // holdings request.
        setLoadingVisibility(true);
        requestAccountInfo(isRefresh);
        setRefreshCanClick();
    }

    @Override
    public void sendSortRequest() {
        switch (sortIndex) {
            case R.id.marginVal:
            case R.id.marketvalue:
            case R.id.nominal:
                // Price-driven columns change with every quote, so they re-sort immediately and
                // then every 15 s. Static columns sort once and stop any running timer.
                scheduler.scheduleTask(false);
                break;
            case R.id.code:
            case R.id.name:
            case R.id.avgCost:
            case R.id.onhand:
            case R.id.profitLoss:
            case R.id.exchange_code:
            case R.id.sell_queue:
                scheduler.cancelTask();
                sortThenShowData();
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            setRefreshVisibility(true);
        }
    }

    /**
     * Runs on the main thread; quote batches and the timer post it there. The message 100003
     * is always sent, even when sorting fails, for example when holdingResponse is null, so the
     * list is redrawn anyway.
     */
    public void sortThenShowData() {
        try {
            // sort type codes understood by the holding entry comparator
            int type = 0;
            // A sortIndex matching none of these leaves type 0 for the comparator.
            if (sortIndex == R.id.code) {
                type = OrderComparator.ORDER_BY_CODE;
            } else if (sortIndex == R.id.name) {
                type = OrderComparator.ORDER_BY_NAME;
            } else if (sortIndex == R.id.nominal) {
                type = OrderComparator.ORDER_BY_NOMINAL;
            } else if (sortIndex == R.id.exchange_code) {
                type = OrderComparator.EXCHANGE_CODE;
            } else if (sortIndex == R.id.onhand) {
                type = OrderComparator.ORDER_BY_ONHAND;
            } else if (sortIndex == R.id.sell_queue) {
                type = OrderComparator.QUANTITY;
            } else if (sortIndex == R.id.marketvalue) {
                type = OrderComparator.ORDER_BY_MKTVALUE;
            } else if (sortIndex == R.id.marginVal) {
                type = OrderComparator.ORDER_BY_marginVal;
            } else if (sortIndex == R.id.avgCost) {
                type = OrderComparator.ORDER_BY_AVGCOST;
            } else if (sortIndex == R.id.profitLoss) {
                type = OrderComparator.ORDER_BY_ProfitLoss;
            }
            PortfolioHoldingResponse.PortfolioHoldingEntry.Comparator comparator = new PortfolioHoldingResponse.PortfolioHoldingEntry.Comparator(type, currentOrder);
            // Sorts the reply's list in place in currentOrder. The adapter holds that same list,
            // so the new order shows on the next redraw.
            Collections.sort(holdingResponse.getPortfolioHoldingEntryList(), comparator);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mHandler.sendEmptyMessage(100003);
    }

    public void toggleCensorship() {
        // The flag is a static field on TradeLoginManager, so the toggled state is read by every
        // view that checks it, not only this fragment's.
        TradeLoginManager.loginEnabled = !TradeLoginManager.loginEnabled;
        refreshCensorship();
    }

    private void onAccountSelected(AdapterView parent, View view, int pos, long id) {
        sendRequest(true);
    }

    private void onCensorClick(View v) {
        toggleCensorship();
    }

    @Override
    public void handleQuoteStruct(QuoteStruct quote, HashMap<String, Object> responseMap) {
        onQuoteUpdate(quote);
    }

    @Override
    public void handleUI(HashMap<String, Object> rtn) {
        refreshList();
    }


    /**
     * Times re-sorts on a daemon Timer thread, so a pending task never keeps the process alive. Only one
     * task is pending at a time, because scheduleTask cancels the previous one first.
     */
    private class RefreshScheduler {
        /**
         * Created with true, so the timer thread runs as a daemon.
         */
        private final Timer timer = new Timer(true);
        private TimerTask task;

        private void cancelTask() {
            if (task != null) {
                task.cancel();
                task = null;
            }
        }

        private void scheduleTask(boolean delayed) {
            cancelTask();
            task = new TimerTask() {
                @Override
                public void run() {
                    // The task runs on the timer thread and only posts the sort to the main
                    // thread, where list mutation and redraw happen.
                    new Handler(Looper.getMainLooper()).post(PortfolioFragment2.this::sortThenShowData);
                }
            };
            // Starts after 1000 ms when delayed, otherwise at once, and then repeats every 15000
            // ms until it is cancelled.
            timer.schedule(task, delayed ? 1000 : 0, 15000);
        }
    }
}
