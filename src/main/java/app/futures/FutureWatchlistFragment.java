/*
 * Shows the user's futures watchlist with live quotes, building on the shared future list screen.
 * initCodes turns each watchlist entry into a contract code and, where an AHFT key exists, a
 * night-session contract, then builds a FutureQuote for each and groups the quotes by underlying
 * code. An entry is a future code followed by one month character. structList, or a pending flag
 * checked in onResume, triggers that rebuild. The request methods then ask for real-time quotes
 * for all codes and index data for the distinct underlying codes, which setUnderlyData copies to
 * every quote in a group.
 */
package app.futures;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import app.marketdata.MarketDataStore;
import app.request.RequestApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FutureWatchlistFragment extends FutureListFragment {
    private TransTextView emptyView;
    /**
     * When true, the next onResume rebuilds the codes once and clears the flag.
     */
    public boolean pendingInit = false;
    /**
     * A copy of FutureUtil.futureWatchlist taken at the start of each initCodes run.
     */
    public List<String> selectedCodes = new ArrayList<>();
    private TextView footerView;
    /**
     * Null until initCodes first runs; maps an underlying code to every quote that shares it.
     */
    public Map<String, List<FutureQuote>> underlyMap;

    public void initCodes() {
        futureCodes.clear();
        underlyCodes.clear();
        codes.clear();
        nightMap.clear();
        // nightMap is emptied and marked pending so night data is rebuilt for the new code set.
        nightMapPending = true;
        selectedCodes.clear();
        selectedCodes.addAll(FutureUtil.futureWatchlist);

        String code, month;
        List<String> ms;
        for (int i = 0; i < selectedCodes.size(); i++) {
            String item = selectedCodes.get(i);
            // The future code is everything but the last character, and the month index is decoded
            // as getCharToInt minus one.
            code = item.substring(0, item.length() - 1);
            int index = FutureUtil.getCharToInt(item.charAt(item.length() - 1)) - 1;

            // underlyCodes receives exactly one entry per watchlist item, either null or
            // "key.month", so it stays aligned with selectedCodes.
            String ahftCodeKey = MarketDataStore.getAHFTCode(code);
            if (TextUtils.isEmpty(ahftCodeKey)) {
                // A null placeholder is added when the future has no AHFT key. If the key
                // exists but the month is missing, a null placeholder is added as well.
                underlyCodes.add(null);//此期貨无夜市
            } else {
                ms = FutureUtil.getFutureMonth(ahftCodeKey);
                if (ms != null && ms.size() > index)
                    underlyCodes.add(ahftCodeKey + "." + ms.get(index));
                else
                    underlyCodes.add(null);
            }

            // futureCodes gains an entry only when the month exists, so it can be shorter than
            // underlyCodes and its positions can differ from selectedCodes.
            ms = FutureUtil.getFutureMonth(code);
            if (ms != null && ms.size() > index)
                futureCodes.add(code + "." + ms.get(index));
        }
        // codes holds all day contracts first, then every night entry including the null
        // placeholders.
        codes.addAll(futureCodes);
        codes.addAll(underlyCodes);

        quoteMap.clear();
        String underlyCode;
        underlyMap = new HashMap<>();
        for (int i = 0; i < codes.size(); i++) {
            code = codes.get(i);
            // The quote's flag is true when the code is not a night code.
            FutureQuote quote = new FutureQuote(!FutureUtil.isNightCode(code), code);
            underlyCode = FutureUtil.getFutureUnderlyWMth(code);
            quote.setUnderlyCode(underlyCode);
            quoteMap.put(code, quote);

            /**写入shortCode*/
            if (!TextUtils.isEmpty(code)) {
                // Each non-null code built above contains a dot, so the short code is the part
                // before it; for night codes that part is then translated through
                // MarketDataStore.getAHFTKeyByValue.
                String wcode = code.substring(0, code.indexOf("."));
                if (FutureUtil.isNightCode(code)) {
                    wcode = MarketDataStore.getAHFTKeyByValue(wcode);
                }
                quote.setShortCode(wcode);
            }

            //整合成Map,減少underly request
            List<FutureQuote> underly = underlyMap.get(underlyCode);
            if (underly != null) {
                underly.add(quote);
            } else {
                underly = new ArrayList<FutureQuote>();
                underly.add(quote);
                // A quote with an empty underlying code gets a fresh list that is never stored, so
                // it receives no underlying data.
                if (!TextUtils.isEmpty(underlyCode))
                    underlyMap.put(underlyCode, underly);
            }
        }

        // The view changes are posted to mHandler rather than made directly.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (selectedCodes == null || selectedCodes.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }

                if (futureCodes != null && futureCodes.size() > 0) {
                    // The first day contract's quote is always in quoteMap because codes includes
                    // futureCodes. Row 0 is preselected only when its month index is 1 or lower;
                    // otherwise the selection is cleared with -1.
                    FutureQuote currentMonthCode = quoteMap.get(futureCodes.get(0));
                    if (currentMonthCode.getMonthIndex() > 1) {//判斷是否為近月
                        adapter.setSelectedPosition(-1);
                    } else {
                        adapter.setSelectedPosition(0);
                    }
                }
                adapter.setList(futureCodes, underlyCodes);
            }
        });
    }

    @Override
    public void initViews() {
        // remark is assigned before super.initViews() runs.
        remark = AppUtils.getString(R.string.com_talrotia_future_remark_show_chart);
        super.initViews();
        // The footer is inflated without a parent and added to the list; sendRequestForFuture
        // later writes the refresh time into it.
        footerView = (TextView) LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_future_footer_view, null);
        AppUtils.setTextSize(footerView, 13f);
        listView.addFooterView(footerView);
        adapter.setNeedChangeBg(true);
        emptyView = (TransTextView) rootView.findViewById(R.id.no_watchlist);
        initViewPager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_future_watchlist_bmp, null);

        // code108 is set before initViews() and createView() run.
        code108 = new String[]{"37", "39", "41", "43"};
        initViews();
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        chartViews.clear();
        // The item listener is removed when the view is destroyed.
        listView.setOnItemClickListener(null);
        chartViews.clear();
        chartViews.clear();
    }

    @Override
    public void onResume() {
        // Disables the orientation listener on every resume.
        AppUtils.getmOrientationEventListener().disable();
        // The rebuild runs before super.onResume(), so the new lists are already in place when the
        // base resume logic runs.
        if (pendingInit) {
            pendingInit = false;
            initCodes();
        }
        super.onResume();
        AppUiHelper.setGAscreen("Futures_Watchlist");
    }

    @Override
    public void sendRequestForFuture() {
        super.sendRequestForFuture();
        title = "";
        suffix = "";
        // suffix becomes the comma-separated list of all codes; when it is empty the loading
        // indicator is hidden and no request is sent.
        suffix = QuoteHelper.convertToCsvString(codes);
        if ("".equals(suffix)) {
            setLoadingVisibility(false);
            return;
        }
        // The adapter is given the current lists before the quotes arrive.
        adapter.setList(futureCodes, underlyCodes);
        RequestApi.requestFutureQuoteRT(new RefreshContentLibFragment.QuoteResponseListener() {
            @Override
            public void errorResponse() {
                setLoadingVisibility(false);
            }

            @Override
            public void handleTime(String[] refreshTime) {
                setLoadingVisibility(false);
                // Both pair slots get the same HK refresh time. The footer shows the refresh
                // label, that time, a line break and the watchlist remark.
                pair[0] = QuoteHelper.getAllRefreshTime(refreshTime, "HK");
                pair[1] = QuoteHelper.getAllRefreshTime(refreshTime, "HK");
                footerView.setText(AppUtils.getString(R.string.com_talrotia_future_rt) + QuoteHelper.getAllRefreshTime(refreshTime, "HK") + "\n" + AppUtils.getString(R.string.com_talrotia_future_remark_watchlist));
            }

            @Override
            public void handleQuoteData(QuoteQueue tempQuote) {
                handleDataStruct(tempQuote);
            }
        }, suffix);
    }

    @Override
    public void sendRequestForUnderly() {
        super.sendRequestForUnderly();
        // One request covers every distinct underlying code; underlyMap exists only after
        // initCodes, so that must have run first.
        List<String> underlyKeys = new ArrayList<>(underlyMap.keySet());
        String underlyCodeStr = QuoteHelper.convertToCsvString(underlyKeys);
        RequestApi.requestFutureUnderly(quoteCallback, underlyCodeStr);
    }

    @Override
    protected void sendRequestOnItemClick(int position, FutureQuote selQuote, FutureQuote newQuote) {
        super.sendRequestOnItemClick(position, selQuote, newQuote);
        // Nothing is sent without a selected quote; the request asks for the selected code alone,
        // or "selected,new" when a second quote is given.
        if (selQuote != null) {
            String code = selQuote.getCode();
            if (newQuote != null) {
                code += "," + newQuote.getCode();
            }
            RequestApi.requestFutureQuoteRT(new RefreshContentLibFragment.QuoteResponseListener() {
                @Override
                public void handleTime(String[] refreshTime) {

                }

                @Override
                public void errorResponse() {

                }

                @Override
                public void handleQuoteData(QuoteQueue tempQuote) {
                    handleDataStruct(tempQuote);
                }
            }, code);
        }
    }

    @Override
    public boolean setUnderlyData(QuoteStruct struct) {
        super.setUnderlyData(struct);
        boolean ischange = false;
        // Only structs whose code is a key of underlyMap are applied; any other struct returns
        // false.
        if (!TextUtils.isEmpty(struct.getCode()) && underlyMap != null && underlyMap.containsKey(struct.getCode())) {
            ischange = false;
            Map<String, Object> map = struct.getFieldValueMap();

            List<FutureQuote> underly = underlyMap.get(struct.getCode());
            if (underly != null) {
                for (int i = 0; i < underly.size(); i++) {
                    FutureQuote quote = underly.get(i);
                    if (quote != null) {
                        // Values under "34" and "49" are cast to Double and copied to every
                        // non-null quote in the group, and any such quote sets refreshPending and
                        // makes the result true.
                        if (map.containsKey("34")) {
                            quote.setIndexNominal((Double) map.get("34"));
                        }
                        if (map.containsKey("49")) {
                            quote.setIndexClose((Double) map.get("49"));
                        }
                        refreshPending = true;
                        ischange = true;
                    }
                }
            }
        }
        return ischange;
    }

    @Override
    public void structList() {
        super.structList();
        initCodes();
        adapter.setShowName(true, FutureUtil.getNamesMap());
    }
}
