/*
 * Shows a futures watchlist: each entry of FutureUtil.futureWatchlist becomes a day contract code
 * and a night-session code, one FutureQuote is built per code, and the quotes are grouped by
 * underlying code. The grouping lets updates for an underlying (fields "34" and "49") be copied
 * onto every contract quote that tracks it. Streaming requests cover the contract codes, the
 * underlying keys and the HSI market state, and removeRequest removes the same sets. initCodes
 * must run before requests are sent or removed, since contractsByUnderlying starts null; it runs
 * from structList and, when needsInitCodes is set, from onResume.
 */
package app.futures;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.storage.struct.QuoteStruct;
import app.marketdata.MarketDataStore;
import app.request.UsIndustryRequests;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//futureWatchlist
public class FutureWatchlistFragment2 extends BaseFutureFragment {

    /**
     * When true, the next onResume clears it and rebuilds everything through initCodes.
     */
    public boolean needsInitCodes = false;
    /**
     * Copy of FutureUtil.futureWatchlist taken by each initCodes call; the last character of each
     * entry selects the contract month.
     */
    public List<String> watchlistCodes = new ArrayList<String>();
    private TransTextView noWatchlistView;
    /**
     * Underlying code mapped to every FutureQuote whose getFutureUnderlyWMth result is that key;
     * null until initCodes first runs, and empty underlyings are never stored.
     */
    public Map<String, List<FutureQuote>> contractsByUnderlying;

    @Override
    public void removeRequest() {
        super.removeRequest();
        UsIndustryRequests.removeFutureWatchlist(codes);
        // The underlying keys come from contractsByUnderlying, so initCodes must have built it
        // before this runs.
        UsIndustryRequests.removeFutureWatchlistUnderly(new ArrayList<String>(
                                                                       contractsByUnderlying.keySet()));
        // Pairs with the HSI market-state request that sendRequest makes on a fresh, non-reconnect
        // send.
        UsIndustryRequests.removeMarketState("HSI");
        if (tCodeChart != null) {
            tCodeChart.removeTcpRequest();
        }
        if (otherChart != null) {
            otherChart.removeTcpRequest();
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        noWatchlistView = rootView.findViewById(R.id.no_watchlist);
        initViewPager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_future_watchlist_bmp, null);
        code108 = new String[] {"37", "39", "41",
                                "43"
                               };
        initViews();
        return createView(rootView);
    }

    @Override
    public void onResume() {
        // Turns off the shared orientation listener while this list is shown.
        AppUtils.getmOrientationEventListener().disable();

        // Rebuilding before super.onResume means the base resume logic already works on the new
        // code lists.
        if (needsInitCodes) {
            needsInitCodes = false;
            initCodes();
        }

        super.onResume();
        AppUiHelper.setGAscreen("Futures_Watchlist");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        chartViews.clear();
        if (tCodeChart != null) {
            tCodeChart.clear();
        }
        if (otherChart != null) {
            otherChart.clear();
        }
    }

    @Override
    public void sendRequestForFuture() {
        super.sendRequestForFuture();
        UsIndustryRequests.requestFutureWatchlist(codes);
    }

    @Override
    public void sendRequestForUnderly() {
        super.sendRequestForUnderly();
        UsIndustryRequests.requestFutureWatchlistUnderly(new ArrayList<String>
                (contractsByUnderlying.keySet()));
    }

    @Override
    public void sendRequest(boolean hasReconnected) {
        super.sendRequest(hasReconnected);

        // On reconnect the market-state request is not repeated; on a fresh send firstMarketStatus
        // is set back to true as well.
        if (!hasReconnected) {
            firstMarketStatus = true;
            UsIndustryRequests.requestMarketState("HSI");
        }
    }

    /***
     * 更新数据
     */
    @Override
    public boolean setUnderlyData(QuoteStruct quote) {
        // Quotes with no code, or a code that is not an underlying key here, leave isNeedRefresh
        // as it was.
        if (TextUtils.isEmpty(quote.getCode()) || null == contractsByUnderlying
            || !contractsByUnderlying.containsKey(quote.getCode())) {
            return isNeedRefresh;
        }

        Map<String, Object> valueMap = quote.getFieldValueMap();
        List<FutureQuote> futureQuotes = contractsByUnderlying.get(quote.getCode());

        // Field "34" becomes the index nominal on every non-null quote of this underlying, e.g.
        // two quotes under one key both get 100.0 and isNeedRefresh turns true; this loop also
        // needs codes to be non-null.
        if (valueMap.containsKey("34")) {
            // The field value must be a Double or null, otherwise the cast throws
            // ClassCastException.
            Double nominal = (Double) valueMap.get("34");

            if (codes != null) {
                for (int i = 0; i < futureQuotes.size(); i++) {
                    FutureQuote futureQuote = futureQuotes.get(i);

                    if (futureQuote != null) {
                        futureQuote.setIndexNominal(nominal);
                        isNeedRefresh = true;
                    }
                }
            }
        }

        // Field "49" is applied as the index close the same way, without the codes check.
        if (valueMap.containsKey("49")) {
            Double close = (Double) valueMap.get("49");

            for (int i = 0; i < futureQuotes.size(); i++) {
                FutureQuote futureQuote = futureQuotes.get(i);

                if (futureQuote != null) {
                    futureQuote.setIndexClose(close);
                    isNeedRefresh = true;
                }
            }
        }

        // This method only ever sets isNeedRefresh to true, never back to false.
        return isNeedRefresh;
    }

    /**
     * Rebuilds futureCodes, underlyCodes, codes, quoteMap and contractsByUnderlying from
     * FutureUtil.futureWatchlist.
     */
    public void initCodes() {
        // Every list is cleared first so repeated calls don't pile up codes; nightMapPending is
        // raised while nightMap is emptied.
        futureCodes.clear();
        underlyCodes.clear();
        codes.clear();
        nightMapPending = true;
        nightMap.clear();
        watchlistCodes.clear();

        watchlistCodes.addAll(FutureUtil.futureWatchlist);

        for (int i = 0; i < watchlistCodes.size(); i++) {
            String code = watchlistCodes.get(i);
            // All but the last character form the prefix; if getCharToInt returns 2 for the last
            // one, cMonth is 1, the second entry of a month list. An empty entry makes substring
            // throw.
            String suffix = code.substring(0, code.length() - 1);
            int monthVal = FutureUtil.getCharToInt(code.charAt(code.length() - 1));
            int cMonth = monthVal - 1;

            // With no night underlying, or a month index out of range, a null placeholder is
            // added, so underlyCodes keeps exactly one slot per watchlist entry.
            String nightUnderly = MarketDataStore.getAHFTCode(suffix);

            if (!TextUtils.isEmpty(nightUnderly)) {
                List<String> nightMonthList = FutureUtil.getFutureMonth(nightUnderly);

                if (nightMonthList != null && nightMonthList.size() > cMonth && cMonth >= 0) {
                    // Night code is "<night underlying>.<month>", e.g. prefix N with month M gives
                    // "N.M".
                    String nightCode = nightUnderly + "." + nightMonthList.get(cMonth);
                    underlyCodes.add(nightCode);
                } else {
                    underlyCodes.add(null);
                }
            } else {
                underlyCodes.add(null);
            }

            // No placeholder is added here, so futureCodes can be shorter than the watchlist and
            // its indexes need not match underlyCodes.
            List<String> monthList = FutureUtil.getFutureMonth(suffix);
            if (monthList != null && monthList.size() > cMonth && cMonth >= 0) {
                String futureCode = suffix + "." + monthList.get(cMonth);
                futureCodes.add(futureCode);
            }
        }

        // codes holds the day codes first, then the night slots including any null placeholders.
        codes.addAll(futureCodes);
        codes.addAll(underlyCodes);

        quoteMap.clear();

        contractsByUnderlying = new HashMap<>();

        for (int i = 0; i < codes.size(); i++) {
            String code = codes.get(i);
            boolean isDayInit = !FutureUtil.isNightCode(code);
            FutureQuote quote = new FutureQuote(isDayInit, code);
            String underlyCode = FutureUtil.getFutureUnderlyWMth(code);
            quote.setUnderlyCode(underlyCode);

            // A null or empty code gets no short code; otherwise the text before the first dot is
            // used, mapped back to its day key for night codes.
            if (!TextUtils.isEmpty(code)) {
                String shortCode = code.substring(0, code.indexOf("."));

                if (FutureUtil.isNightCode(code)) {
                    shortCode = MarketDataStore.getAHFTKeyByValue(shortCode);
                }

                quote.setShortCode(shortCode);
            }

            quoteMap.put(code, quote);
            // Quotes sharing an underlying go into one list; a quote with an empty underlying gets
            // a list that is never stored, so it stays out of the map.
            List<FutureQuote> value = contractsByUnderlying.get(underlyCode);

            if (value != null) {
                value.add(quote);
            } else {
                List<FutureQuote> futureValues = new ArrayList<>();
                futureValues.add(quote);

                if (!TextUtils.isEmpty(underlyCode)) {
                    contractsByUnderlying.put(underlyCode, futureValues);
                }
            }
        }

        // The UI update is posted through mHandler, and the runnable reads the lists when it runs
        // rather than when posted.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                // The empty-watchlist view replaces the list when there are no entries.
                if (watchlistCodes == null || watchlistCodes.size() == 0) {
                    noWatchlistView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    noWatchlistView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }

                // Each entry adds a night slot, so codes is empty only when the watchlist is; the
                // loading indicator is then hidden.
                if (codes.size() == 0) {
                    setLoadingVisibility(false);
                }

                if (futureCodes != null && futureCodes.size() > 0) {
                    // The first day contract sets the selection: month index 2 or more gives -1
                    // (none), 1 or less selects row 0.
                    boolean isDayLine = quoteMap.get(futureCodes.get(0)).getMonthIndex() > 1;

                    if (isDayLine) {
                        adapter.setSelectedPosition(-1);
                    } else {
                        adapter.setSelectedPosition(0);
                    }
                }

                // The adapter gets both lists even when their lengths differ.
                adapter.setList(futureCodes, underlyCodes);
            }
        });
    }

    @Override
    public boolean isAllStreaming() {
        return true;
    }

    @Override
    public void sendChartData(FutureQuote FutureQuote) {
        if (FutureQuote != null) {
            // Records the underlying of the chosen contract before passing it on; a null quote
            // keeps the previous underlyCode.
            underlyCode = FutureUtil.getFutureUnderlyWMth(FutureQuote.getCode());
        }

        super.sendChartData(FutureQuote);
    }

    @Override
    public void structList() {
        super.structList();
        // Codes are rebuilt after the base structList and before the adapter is told to show names
        // from FutureUtil.getNamesMap.
        initCodes();
        ((FutureAdapter) adapter).setShowName(true, FutureUtil.getNamesMap());
    }

}
