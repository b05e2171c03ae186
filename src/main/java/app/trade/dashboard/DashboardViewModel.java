/*
 * Holds the dashboard state: one LiveData for the account totals and one sortable holdings
 * LiveData per market. Public request methods send gateway requests with the current session and
 * account, and their callbacks write results or null into the matching LiveData, which the
 * observers render. After HK or US holdings arrive, quotes for the held codes are requested in
 * batches. Each quote response is merged into the holdings on a background thread, filling nominal
 * price and market value before the data is re-sorted and posted. Fund holdings are shown as
 * returned, with no quote merge.
 */
package app.trade.dashboard;

import app.model.QuoteData;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.order.request.CurrencyRequest;
import app.order.request.DashboardQueryRequest;
import app.request.RequestApi;
import app.request.UsIndustryRequests;
import app.trade.TradeDashboardFragment;
import app.trade.TradeUtil;
import app.trade.request.DashboardRequest;
import app.trade.request.GatewayRequest;
import app.trade.request.PortfolioHoldingRequest;

import com.talrotia.android.iq.trade.api.response.DashboardResponse;
import com.talrotia.android.iq.trade.api.response.PortfolioHoldingResponse;
import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.RefreshContentLibFragment.QuoteResponseListener;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import account.LoginPrefs;

import executor.ThreadExecutors;

public class DashboardViewModel extends ViewModel {
    private final MutableLiveData<DashboardResponse> dashboardLiveData;
    private TradeDashboardFragment.LoadingListener loadingCallback;

    /**
     * All three markets start sorted by stock code in normal order until sortPortfolioHoldingData
     * picks another field or order.
     */
    private final HoldingSortLiveData hkPortfolioLiveData = new HoldingSortLiveData(HoldingsHeaderView.SortField.STOCK_CODE, HoldingsHeaderView.SortOrder.NORMAL);
    private final HoldingSortLiveData usPortfolioLiveData = new HoldingSortLiveData(HoldingsHeaderView.SortField.STOCK_CODE, HoldingsHeaderView.SortOrder.NORMAL);
    private final HoldingSortLiveData fundPortfolioLiveData = new HoldingSortLiveData(HoldingsHeaderView.SortField.STOCK_CODE, HoldingsHeaderView.SortOrder.NORMAL);

    public DashboardViewModel() {
        dashboardLiveData = new MutableLiveData<>();
    }

    /**
     * market must be non-null, since a switch on a null String throws NullPointerException;
     * unknown markets return null, and callers check for that.
     */
    @Nullable
    public HoldingSortLiveData getPortfolioHoldingLiveData(String market) {
        switch (market) {
            case "HK":
                return hkPortfolioLiveData;

            case "US":
                return usPortfolioLiveData;

            case "Fund":
                return fundPortfolioLiveData;
        }

        return null;
    }


    /**
     * Collects the held codes, trimmed to quote format, through a HashSet so that each duplicate
     * is requested once; the list order then follows the set, not the holdings. Each quote
     * response is merged on a background thread against the response captured here. Quote errors
     * are ignored, which leaves the holdings without quote-derived values.
     */
    private static void requestHkQuotes(PortfolioHoldingResponse response,
                                        DataCombinedListener listener) {
        Set<String> set = new HashSet<>();
        for (PortfolioHoldingResponse.PortfolioHoldingEntry entry : response.getPortfolioHoldingEntryList()) {
            String code = TradeUtil.trimStockCode(entry.getStockCode());
            set.add(code);
        }
        List<String> codeList = new ArrayList<>(set);

        requestMultiquotes(codeList, new RefreshContentLibFragment.QuoteResponseListener() {
            @Override
            public void handleTime(String[] time) {
                // Don't need to handle time
            }

            private void quoteCombined(QuoteQueue quoteQueue) {
                combinePortfolioAndQuoteData(quoteQueue, response, listener, "HK");
            }

            @Override
            public void handleQuoteData(QuoteQueue quoteQueue) {
                ThreadExecutors.onBackgroundThread().execute(() ->
                        quoteCombined(quoteQueue));
            }

            @Override
            public void errorResponse() {
            }
        });
    }

    private static void requestUsQuotes(PortfolioHoldingResponse response,
                                        DataCombinedListener listener) {
        Set<String> set = new HashSet<>();
        for (PortfolioHoldingResponse.PortfolioHoldingEntry entry : response.getPortfolioHoldingEntryList()) {
            // The "US." prefix added before trimming matches the prefix
            // combinePortfolioAndQuoteData adds to US entries, so the codes sent and the codes
            // compared agree.
            String code = TradeUtil.trimStockCode("US." + entry.getStockCode());
            set.add(code);
        }
        List<String> codeList = new ArrayList<>(set);

        requestUsMultiquotes(codeList, new RefreshContentLibFragment.QuoteResponseListener() {
            @Override
            public void handleTime(String[] time) {
                // Don't need to handle time
            }

            private void quoteCombined(QuoteQueue quoteQueue) {
                combinePortfolioAndQuoteData(quoteQueue, response, listener, "US");
            }

            @Override
            public void handleQuoteData(QuoteQueue quoteQueue) {
                ThreadExecutors.onBackgroundThread().execute(() ->
                        quoteCombined(quoteQueue));
            }

            @Override
            public void errorResponse() {
            }
        });
    }

    /**
     * Matches every quote against every holding by trimmed code, so the work grows with quotes
     * times holdings. Both lists are copied first, but the copies are shallow: the entries are the
     * same objects the response holds, and they are changed in place. An empty quote queue returns
     * without calling the listener; otherwise the listener runs even if nothing matched.
     */
    public static void combinePortfolioAndQuoteData(QuoteQueue queue,
                                                    PortfolioHoldingResponse response,
                                                    DataCombinedListener listener,
                                                    String market) {
        List<QuoteStruct> cacheData = new ArrayList<>(queue.getQueue());
        List<PortfolioHoldingResponse.PortfolioHoldingEntry> portfolioHoldingEntryList =
                new ArrayList<>(response.getPortfolioHoldingEntryList());

        if (cacheData.size() <= 0) {
            return;
        }

        for (QuoteStruct quoteStruct : cacheData) {
            String code = quoteStruct.getCode();
            Map<String, Object> fieldValueMap = quoteStruct.getFieldValueMap();

            for (PortfolioHoldingResponse.PortfolioHoldingEntry entry : portfolioHoldingEntryList) {
                if (entry == null) {
                    continue;
                }

                String stockCode = entry.getStockCode();
                // The prefix depends on the entry's own market field, not on the market argument,
                // so a US entry matches a quote code built as in requestUsQuotes.
                if ("US".equals(entry.getMarket())) {
                    stockCode = "US." + stockCode;
                }

                if (TradeUtil.trimStockCode(stockCode).equals(code)) {
                    // The market argument, not the entry's market, selects which TradeUtil routine
                    // reads the field map.
                    if ("HK".equals(market)) {
                        TradeUtil.setReturnDataForHK(code, new QuoteData(code), fieldValueMap);
                    } else if ("US".equals(market)) {
                        TradeUtil.setReturnDataForUS(code, new QuoteData(code), fieldValueMap);
                    } else {
                        // Other markets fall back to the HK handling
                        TradeUtil.setReturnDataForHK(code, new QuoteData(code), fieldValueMap);
                    }

                    // Reads the value under key "34" as a Double; when it is missing, this entry
                    // is skipped and keeps its previous nominal and market value.
                    Double last = (Double) fieldValueMap.get("34");
                    if (last == null) {
                        continue;
                    }
                    // Commas are stripped before parsing, so an on-hand of "1,000" and a value of
                    // 12.5 give nominal "12.5" and market value "12500.0", the way String.valueOf
                    // prints a Double.
                    Integer onHand = TradeUtil.parseToInt(entry.getStockOnHand().replace(",", ""));
                    Double totalAmount = last * onHand;
                    entry.setNominal(String.valueOf(last));
                    entry.setMktValue(String.valueOf(totalAmount));
                }
            }
        }
        // Puts the copied list, whose entries now carry the updates, back on the response before
        // handing it to the listener.
        response.setPortfolioHoldingEntryList(portfolioHoldingEntryList);
        listener.onDataCombined(response);
    }

    /**
     * Does nothing for a null or empty list. In the SS configuration the codes are first removed
     * and then re-requested as one list, and the listener is not used; otherwise requests go out
     * in pages of at most 50 codes, each answered through the listener.
     */
    private static void requestMultiquotes(List<String> codeList, QuoteResponseListener listener) {
        if (codeList == null || codeList.size() == 0) {
            return;
        }

        if (ConfigurationUtils.isHkQuoteTypeSs()) {
            UsIndustryRequests.removeSSMultiquote(codeList);
            UsIndustryRequests.requestSSMultiquote(codeList);
        } else {
            // page is the last page index: 120 codes give 119/50 = 2, so the pages cover 0-50,
            // 50-100 and 100-120, while exactly 50 codes give 49/50 = 0, a single page.
            int page = (codeList.size() - 1) / 50;
            List<String> list;
            for (int i = 0; i <= page; i++) {
                list = codeList.subList(i * 50, i == page ? codeList.size() : (i + 1) * 50);
                RequestApi.requestMultiquoteDL(listener, QuoteHelper.convertToCsvString(list));
            }
        }
    }

    /**
     * Mirrors requestMultiquotes for US codes, with AppUtils.listChunk splitting the list into
     * chunks of 50.
     */
    private static void requestUsMultiquotes(List<String> codeList, QuoteResponseListener listener) {
        if (codeList == null || codeList.size() == 0) {
            return;
        }

        if (ConfigurationUtils.isUSQuoteTypeSs()) {
            UsIndustryRequests.removeSSUSMultiquote(codeList);
            UsIndustryRequests.requestSSUSMultiquote(codeList);
        } else {
            List<List<String>> chunks = AppUtils.listChunk(codeList, 50);
            for (List<String> list : chunks) {
                RequestApi.requestUSMultiquote(listener, QuoteHelper.convertToCsvString(list));
            }
        }
    }

    /**
     * The callback is optional; with none set, loading changes are dropped.
     */
    private void setLoading(boolean isLoading) {
        if (loadingCallback != null) {
            loadingCallback.setLoadingVisibility(isLoading);
        }
    }

    /**
     * Shows the loading indicator, which is hidden again only in onResponseBeforeHandling; one
     * request covers all three markets for the given currency.
     */
    public void dashboardApiRequestUpdate(String currency) {
        setLoading(true);

        final String DASHBOARD_MARKET_LIST = "HK,US,Fund";
        final String DASHBOARD_VIEW_ONLY_ACC = "true";

        GatewayRequest.GatewayCallback<DashboardResponse> callback;
        callback = new GatewayRequest.GatewayCallback<DashboardResponse>() {
            @Override
            public void onError(DashboardResponse response, String message) {
                TradeMsgDialog.showStandardErrorMessageDialog(message);
                // Publishing null makes the presenter reset every total to "--".
                dashboardLiveData.setValue(null);
            }

            @Override
            public boolean onResponseBeforeHandling(DashboardResponse dashboardResponse) {
                // Hides the loading indicator before the response is processed, then returns the
                // base class's result unchanged.
                setLoading(false);
                return super.onResponseBeforeHandling(dashboardResponse);
            }

            @Override
            public void onSuccess(DashboardResponse response) {
                dashboardLiveData.setValue(response);
            }

            @Override
            public void onBadServerResponse() {
                dashboardLiveData.setValue(null);
            }

            @Override
            public void onErrorResponse(VolleyError arg0) {
                dashboardLiveData.setValue(null);
            }
        };

        DashboardQueryRequest request = new DashboardQueryRequest(
                TradeLoginManager.getValue("sessionId"),
                LoginPrefs.getAccountIdCentaline(),
                currency,
                DASHBOARD_MARKET_LIST,
                DASHBOARD_VIEW_ONLY_ACC);

        DashboardRequest.getInstance()
                .request(callback, request);
    }

    /**
     * Fetches one market's holdings for the given currency. Each error path publishes null for
     * that market. onError shows no dialog here, while the bad-response and network-error paths
     * show the standard dialog with no message.
     */
    public void portfolioHoldingApiRequestUpdate(String currency, String market) {
        GatewayRequest.GatewayCallback<PortfolioHoldingResponse> callback;
        callback = new GatewayRequest.GatewayCallback<PortfolioHoldingResponse>() {
            @Override
            public void onError(PortfolioHoldingResponse response, String message) {
                switch (market) {
                    case "HK":
                        hkPortfolioLiveData.setValue(null);
                        break;

                    case "US":
                        usPortfolioLiveData.setValue(null);
                        break;

                    case "Fund":
                        fundPortfolioLiveData.setValue(null);
                        break;
                }
            }

            @Override
            public void onSuccess(PortfolioHoldingResponse response) {
                // Holdings are published sorted straight away; for HK and US a quote request
                // follows, whose merged result is re-sorted and posted into the same LiveData.
                // Fund gets no quote step, and a market outside the three does nothing.
                switch (market) {
                    case "HK":
                        hkPortfolioLiveData.sortAndSetData(response);
                        requestHkQuotes(response, hkPortfolioLiveData::sortAndPostData);
                        break;

                    case "US":
                        usPortfolioLiveData.sortAndSetData(response);
                        requestUsQuotes(response, usPortfolioLiveData::sortAndPostData);
                        break;
                    case "Fund":
                        fundPortfolioLiveData.sortAndSetData(response);
                        break;
                }
            }

            @Override
            public void onBadServerResponse() {
                TradeMsgDialog.showStandardErrorMessageDialog(null);
                switch (market) {
                    case "HK":
                        hkPortfolioLiveData.setValue(null);
                        break;

                    case "US":
                        usPortfolioLiveData.setValue(null);
                        break;

                    case "Fund":
                        fundPortfolioLiveData.setValue(null);
                        break;
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                TradeMsgDialog.showStandardErrorMessageDialog(null);
                switch (market) {
                    case "HK":
                        hkPortfolioLiveData.setValue(null);
                        break;

                    case "US":
                        usPortfolioLiveData.setValue(null);
                        break;

                    case "Fund":
                        fundPortfolioLiveData.setValue(null);
                        break;
                }
            }
        };

        CurrencyRequest request = new CurrencyRequest(
                TradeLoginManager.getValue("sessionId"),
                LoginPrefs.getAccountIdCentaline(),
                currency, "", market);
        PortfolioHoldingRequest.getInstance().request(
                callback, request);
    }

    /**
     * Re-sorts the market's current value with the new field and order; unknown markets are
     * ignored.
     */
    public void sortPortfolioHoldingData(String market, HoldingsHeaderView.SortField field, HoldingsHeaderView.SortOrder order) {
        HoldingSortLiveData liveData = getPortfolioHoldingLiveData(market);
        if (liveData == null) {
            return;
        }
        liveData.sortAndSetData(liveData.getValue(), field, order);
    }

    /**
     * Publishing null makes observers clear the summary; as with any LiveData.setValue, this must
     * run on the main thread.
     */
    public void clearDashboardLiveData() {
        dashboardLiveData.setValue(null);
    }

    public LiveData<DashboardResponse> getDashboardLiveData() {
        return dashboardLiveData;
    }

    public void setLoadingCallback(TradeDashboardFragment.LoadingListener loadingCallback) {
        this.loadingCallback = loadingCallback;
    }

    /**
     * Receives the holdings once quote values have been merged in; combinePortfolioAndQuoteData
     * calls it on the thread that ran the merge, which is a background thread in every call shown.
     */
    interface DataCombinedListener {
        void onDataCombined(PortfolioHoldingResponse portfolioHoldingResponse);
    }
}
