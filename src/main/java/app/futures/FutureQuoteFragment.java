/*
 * Shows the futures quote list for one product chosen from a spinner, with the underlying quote in
 * a header row. structList builds the product list and posts setupSpinner, which calls
 * selectFuture; loadFutureCodes then rebuilds futureCodes, underlyCodes, codes and quoteMap and
 * takes underlyCode from the first code. sendRequestForFuture asks for the selected row through
 * requestFutureQuoteRT and for every other code through requestFutureQuoteDL, and stores a
 * refresh-time remark per row in timeRemarks, the map handed to the adapter. setUnderlyData copies
 * underlying prices into each FutureQuote and posts the header update through mHandler.
 */
package app.futures;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import app.marketdata.MarketDataStore;
import app.request.RequestApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FutureQuoteFragment extends FutureListFragment {
    View headerView;

    TransTextView underlyNameText;  //现货Item header
    TransTextView nominalText;
    TransTextView changeText;
    TransTextView changePercentText;

    /**
     * Product codes behind the spinner; structList passes the list to
     * FutureUtil.initFutureCodesAndNames, and selectFuture reads it with the spinner's click
     * index.
     */
    private List<String> futureCodeList = new ArrayList<>();
    private String[] futureSpinnerNames;    //传参给Spinner


    /**
     * Index 0 prefixes remarks from requestFutureQuoteRT callbacks and index 1 prefixes remarks
     * from requestFutureQuoteDL callbacks; timeRemarks maps a list row position to its finished
     * remark text.
     */
    private String[] timeLabels;
    private SparseArray<String> timeRemarks;


    /**
     * Stays null until a struct for underlyCode carries key "34"; while null, the header shows an
     * empty string.
     */
    public Double underlyNominal; //现货price
    public Double underlyClose;
    public String underlyCode;
    private String underlyChange, underlyChangePercent;

    /**
     * Static, so every instance shares it and it outlives the view; a recreated fragment reopens
     * the product that was last chosen.
     */
    private static int selectedFutureIndex;
    public CustomSpinner futureSpinner;

    public FutureQuoteFragment() {
        timeLabels = new String[]{com.talrotia.library.android.util.AppUtils.getString(R.string.com_talrotia_future_rt)
                , com.talrotia.library.android.util.AppUtils.getString(R.string.com_talrotia_future_dl)};
        timeRemarks = new SparseArray<>();
    }


    @Override
    public void initViews() {
        // Assigned before super.initViews(), so any use of remark inside the base initialisation
        // already sees this text.
        remark = com.talrotia.library.android.util.AppUtils.getString(R.string.com_talrotia_future_remark_show_rt_quote);
        super.initViews();
        TextView footView = (TextView) LayoutInflater.from(com.talrotia.library.android.util.AppUtils.mainActivity).inflate(R.layout.com_talrotia_future_footer_view, null);
        com.talrotia.library.android.util.AppUtils.setTextSize(footView, 13.0f);
        listView.addFooterView(footView);
        adapter.setNeedChangeBg(true);
        // The adapter gets the same SparseArray instance, so later puts into timeRemarks show up
        // on the next notifyDataSetChanged without being passed again.
        adapter.setTimeRemarkMap(timeRemarks);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_future_quote_ss, null);
        // Set before initViews() runs, so the base setup already has these field codes.
        code108 = new String[]{"37", "39", "41", "43"};
        initViews();
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing futureSpinnerNames makes setupSpinner return early until structList runs again;
        // the lists and listeners are dropped so no stale codes or callbacks survive the view.
        futureCodeList.clear();
        futureSpinnerNames = null;
        if (futureSpinner != null) {
            futureSpinner.setOnItemClickListener(null);
        }
        codes.clear();
        chartViews.clear();
        listView.setOnItemClickListener(null);
        underlyCodes.clear();
        futureCodes.clear();
        codes.clear();
        quoteMap.clear();
        adapter.notifyDataSetChanged();
        tCodeChart.clear();
        otherChart.clear();

    }


    @Override
    protected void sendRequestOnItemClick(final int position, FutureQuote quote, FutureQuote nightQuote) {
        super.sendRequestOnItemClick(position, quote, nightQuote);
        // The DL request covers the future code and the night code of the adapter's selected row.
        // Example: futureCodes [A,B], underlyCodes [N], selected 1 gives "B", because underlyCodes
        // has no index 1.
        final int selected = adapter.getSelectedPosition();
        if (selected < futureCodes.size()) {
            String delayedCodes = futureCodes.get(selected);
            if (underlyCodes.size() > selected) {
                delayedCodes += "," + underlyCodes.get(selected);
            }
            RequestApi.requestFutureQuoteDL(new RefreshContentLibFragment.QuoteResponseListener() {
                @Override
                public void handleTime(String[] times) {
                    String timeRemark = timeLabels[1] + QuoteHelper.getAllRefreshTime(times, "HK");
                    // The remark is keyed by the captured selected row, while the RT remark below
                    // is keyed by the clicked position.
                    timeRemarks.put(selected, timeRemark);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void handleQuoteData(QuoteQueue dataQueue) {
                    handleDataStruct(dataQueue);
                }

                @Override
                public void errorResponse() {

                }
            }, delayedCodes);
        }

        // Only the clicked row's quote, plus its night quote when present, go through the RT
        // request.
        if (quote != null) {
            String rt = quote.getCode();
            if (nightQuote != null) {
                rt += "," + nightQuote.getCode();
            }
            RequestApi.requestFutureQuoteRT(new RefreshContentLibFragment.QuoteResponseListener() {
                @Override
                public void handleTime(String[] times) {
                    String timeRemark = timeLabels[0] + QuoteHelper.getAllRefreshTime(times, "HK");
                    timeRemarks.put(position, timeRemark);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void handleQuoteData(QuoteQueue dataQueue) {
                    handleDataStruct(dataQueue);
                }

                @Override
                public void errorResponse() {

                }
            }, rt);
        }
    }

    @Override
    public void sendRequestForFuture() {
        super.sendRequestForFuture();
        // title and suffix are rebuilt on every call, so codes of a previously chosen product are
        // not carried into the new requests.
        title = "";
        suffix = "";
        final int selected = adapter.getSelectedPosition();
        String welName = "";
        String nightName = "";
        // Both lookups are guarded because the night list may be shorter than the future list, or
        // both may be empty.
        if (futureCodes.size() > selected) {
            welName = futureCodes.get(selected);
        }
        if (underlyCodes.size() > selected) {
            nightName = underlyCodes.get(selected);
        }
        if (!TextUtils.isEmpty(welName)) {
            title = welName;
        }
        if (!TextUtils.isEmpty(nightName)) {
            // Night code comes first. Example: futureCodes [A,B], underlyCodes [N], selected 0
            // gives title "N,A".
            title = nightName + "," + title;
        }

        // every other code is requested with delayed quotes
        for (String code : codes) {
            if (!code.equals(welName)
                    && !code.equals(nightName)
                    && !TextUtils.isEmpty(code)) {
                // Each code gets a trailing comma; with codes [A,B,N] and the example above,
                // suffix is "B,".
                suffix += code + ",";
            }
        }
        adapter.setList(futureCodes, underlyCodes);
        // Only the selected row's codes are requested through RT; its callback fills pair[0] and
        // the selected row's remark.
        RequestApi.requestFutureQuoteRT(new RefreshContentLibFragment.QuoteResponseListener() {
            @Override
            public void handleTime(String[] times) {
                setLoadingVisibility(false);
                pair[0] = QuoteHelper.getAllRefreshTime(times, "HK");
                String timeRemark = timeLabels[0] + pair[0];
                timeRemarks.put(selected, timeRemark);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void handleQuoteData(QuoteQueue dataQueue) {
                handleDataStruct(dataQueue);
            }

            @Override
            public void errorResponse() {

            }
        }, title);


        RequestApi.requestFutureQuoteDL(new RefreshContentLibFragment.QuoteResponseListener() {
            @Override
            public void handleTime(String[] times) {
                setLoadingVisibility(false);
                pair[1] = QuoteHelper.getAllRefreshTime(times, "HK");
                String timeRemark = timeLabels[1] + pair[1];
                // The DL refresh time is given to every row except the selected one, whose remark
                // comes from the RT callback.
                for (int i = 0, len = futureCodes.size(); i < len; i++) {
                    if (i != selected) {
                        timeRemarks.put(i, timeRemark);
                    }
                }
                adapter.notifyDataSetChanged();

            }

            @Override
            public void handleQuoteData(QuoteQueue dataQueue) {
                handleDataStruct(dataQueue);
            }

            @Override
            public void errorResponse() {

            }
        }, suffix);
    }

    @Override
    public void sendRequestForUnderly() {
        super.sendRequestForUnderly();
        RequestApi.requestFutureUnderly(quoteCallback, underlyCode);
    }

    //选择后期货刷新
    private void selectFuture(int index, boolean isInit) {
        // Stored before the codes are loaded, so structList and setupSpinner pick the same product
        // after the view is recreated.
        selectedFutureIndex = index;
        String futureName = futureCodeList.get(index);
        AppUiHelper.setGAscreen("Futures_Quote_F" + futureName);
        loadFutureCodes(futureName);
        // The list always goes back to its first row after a product change.
        adapter.setSelectedPosition(0);
        // During spinner setup isInit is true and no request is sent; a user choice reloads at
        // once through performRequest.
        if (!isInit) {
            performRequest(false);
        }
    }

    @Override
    public boolean setUnderlyData(QuoteStruct dataStruct) {
        boolean result = false;
        // Structs for any other code are ignored and return false.
        if (dataStruct.getCode().equals(underlyCode)) {
            Map<String, Object> map = dataStruct.getFieldValueMap();
            if (map.containsKey("34")) {
                underlyNominal = (Double) map.get("34");
                if (codes != null) {
                    for (int i = 0; i < codes.size(); i++) {
                        FutureQuote quote = quoteMap.get(codes.get(i));
                        if (quote != null) {
                            quote.setIndexNominal(underlyNominal);
                            // refreshPending is set only when at least one FutureQuote in quoteMap
                            // took the new value.
                            refreshPending = true;
                        }
                    }
                }
            }
            if (map.containsKey("49")) {
                try {
                    underlyClose = (Double) map.get("49");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (int i = 0; i < codes.size(); i++) {
                    FutureQuote quote = quoteMap.get(codes.get(i));
                    if (quote != null) {
                        quote.setIndexClose(underlyClose);
                        refreshPending = true;
                    }

                }
            }

            if (map.containsKey("36")) {
                underlyChangePercent = com.talrotia.library.android.util.StringUtil.formatChgPer(map.get("36"), 2, true);
            }

            if (map.containsKey("40")) {
                underlyChange = com.talrotia.library.android.util.StringUtil.formateChg(map.get("40"), 2, true);
            }
            // any struct of the underlying counts as handled
            result = true;
        }
        // The TextViews are updated in a Runnable posted to mHandler rather than in the data
        // callback itself.
        if (result && headerView != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    nominalText.setText(underlyNominal == null ? "" : com.talrotia.library.android.util.StringUtil.formatRoundNumber(underlyNominal, 2));
                    changeText.setText(underlyChange);
                    Object[] change = AppUiHelper.getCurrentColorArrowInt(com.talrotia.library.android.util.AppUtils.context, underlyChange, R.color.com_talrotia_white);
                    // Element 0 of the returned array is the colour chosen from the sign of
                    // underlyChange, with white as the fallback resource.
                    nominalText.setTextColor((Integer) change[0]);
                    changePercentText.setText(underlyChangePercent);
                }
            };
            mHandler.post(runnable);
        }
        return result;
    }

    //期货名称列表
    @Override
    public void structList() {
        super.structList();
        futureSpinnerNames = FutureUtil.initFutureCodesAndNames(futureCodeList);
        // The index guard keeps a stale static index from reading past a shorter product list; if
        // it fails, nothing is loaded and the spinner is not set up.
        if (futureCodeList != null && futureCodeList.size() > selectedFutureIndex) {
            final String futureCode = futureCodeList.get(selectedFutureIndex);
            loadFutureCodes(futureCode);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    setupSpinner();
                }
            });
        }
    }

    private void loadFutureCodes(String futureCode) {
        underlyCodes.clear();
        futureCodes.clear();
        this.codes.clear();
        nightMap.clear();
        // nightMap is emptied here and nightMapPending marks it to be rebuilt for the new codes.
        nightMapPending = true;
        String ahFtCode = MarketDataStore.getAHFTCode(futureCode);
        // An empty mapping leaves underlyCodes empty, so the product has only day codes.
        if (!TextUtils.isEmpty(ahFtCode)) {
            FutureUtil.getFutureCodes(underlyCodes, ahFtCode);
        }
        FutureUtil.getFutureCodes(futureCodes, futureCode);
        // Future codes are added before night codes, so codes.get(0) is the first future code
        // whenever futureCodes is non-empty.
        this.codes.addAll(futureCodes);
        this.codes.addAll(underlyCodes);


        if (codes != null && codes.size() > 0) {
            // underlyCode is derived from the first code and keeps its previous value when codes
            // is empty.
            underlyCode = FutureUtil.getFutureUnderlyWMth(this.codes.get(0));
        }
        if (headerView != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (underlyCode != null) {
                        underlyNameText.setText(FutureUtil.getUnderlyName(underlyCode));
                    }
                }
            };
            mHandler.post(runnable);
        }
        // One FutureQuote per code; the first constructor argument is true for codes that
        // FutureUtil.isNightCode rejects, and each quote shares the same underlyCode and short
        // product code.
        quoteMap.clear();
        for (String code : this.codes) {
            FutureQuote quote = new FutureQuote(!FutureUtil.isNightCode(code), code);
            quote.setUnderlyCode(underlyCode);
            quote.setShortCode(futureCode);
            quoteMap.put(code, quote);
        }

    }

    private void setupSpinner() {
        if (futureSpinnerNames == null) {
            return;
        }
        futureSpinner = (CustomSpinner) rootView.findViewById(R.id.future_spinner);
        futureSpinner.setPopupWidth(com.talrotia.library.android.util.AppUtils.screenShortSide);
        futureSpinner.setIconVisibility(false);//不显示icon
        futureSpinner.setAdapter(new CustomSpinner.TextSpinnerAdapter(futureSpinnerNames));
        futureSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int index) {
                selectFuture(index, false);
                listView.setSelection(0);
            }
        });
        // setSelection and selectFuture(…, true) restore the stored product without a request;
        // restoreSpinnerSelection can then switch to lastChartIndex and request.
        futureSpinner.setSelection(selectedFutureIndex);
        selectFuture(selectedFutureIndex, true);
        restoreSpinnerSelection();
    }

    private void restoreSpinnerSelection() {
        // -1 means nothing to restore; the index is reset after use so a pending selection is
        // applied only once.
        if (futureSpinner != null && com.talrotia.library.android.util.AppUtils.lastChartIndex != -1) {
            futureSpinner.setSelection(com.talrotia.library.android.util.AppUtils.lastChartIndex);
            selectFuture(com.talrotia.library.android.util.AppUtils.lastChartIndex, false);
            listView.setSelection(0);
            com.talrotia.library.android.util.AppUtils.lastChartIndex = -1;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs again on resume so a lastChartIndex set while the fragment was hidden is applied
        // once the spinner exists.
        restoreSpinnerSelection();
    }
}
