/*
 * Streaming form of the futures quote screen: a spinner picks a product, and its future, night and
 * underlying quotes are subscribed through UsIndustryRequests. structList posts setupSpinner;
 * selectFuture first drops the current subscriptions with removeQuotes, then loadFutureCodes
 * rebuilds codes and quoteMap from the spinner index, then sendRequestForCodes subscribes unless
 * it is the initial call. setUnderlyData stores underlying values and sets isNeedRefresh, and
 * handleUI writes them to the header when its map holds an "underly" key.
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
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.storage.struct.QuoteStruct;

import app.marketdata.MarketDataStore;
import app.request.UsIndustryRequests;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FutureQuoteSimpleFragment extends BaseFutureFragment {
    View headerView;

    TransTextView underlyNameText;  //现货Item header
    TransTextView nominalText;
    TransTextView changeText;
    TransTextView changePercentText;

    private List<String> futureCodeList = new ArrayList<>();
    private String[] futureSpinnerNames;    //传参给Spinner


    public Double underlyNominal; //现货price
    public Double underlyClose;
    private String underlyChange, underlyChangePercent;

    /**
     * Static, so every instance shares it and it survives view destruction; a new view reopens the
     * last chosen product.
     */
    private static int selectedFutureIndex;
    public CustomSpinner futureSpinner;


    @Override
    public boolean isAllStreaming() {
        return true;
    }


    @Override
    public void initViews() {
        super.initViews();
    }

    @Override
    public void handleUI(HashMap<String, Object> map) {
        super.handleUI(map);
        // The header is only touched when the map carries the "underly" key and a header view
        // exists.
        if (map.containsKey("underly") && headerView != null) {
            nominalText.setText(underlyNominal == null ? "" : StringUtil.formatRoundNumber(underlyNominal, 2));
            changeText.setText(underlyChange);
            Object[] change = AppUiHelper.getCurrentColorArrowInt(AppUtils.context, underlyChange, R.color.com_talrotia_white);
            nominalText.setTextColor((Integer) change[0]);
            changePercentText.setText(underlyChangePercent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_future_quote_ss, null);
        code108 = new String[]{"37", "39", "41", "43"};
        initViews();
        return createView(rootView);
    }

    @Override
    public void removeRequest() {
        super.removeRequest();
        // Removing requests drops the market-state subscription, then all quote and chart
        // subscriptions.
        UsIndustryRequests.removeMarketState("HSI");
        removeQuotes();
    }

    @Override
    public void sendRequest(boolean isRefresh) {
        super.sendRequest(isRefresh);
        // firstMarketStatus is set before the market-state request so the first answer after each
        // request is marked.
        firstMarketStatus = true;
        UsIndustryRequests.requestMarketState("HSI");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        futureCodeList.clear();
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
    public void onResume() {
        super.onResume();
        restoreSpinnerSelection();
    }


    @Override
    public void sendRequestForFuture() {
        super.sendRequestForFuture();
        // Subscribes every code of the current product at once, both future and night codes.
        UsIndustryRequests.requestFutureQuote(codes);
    }

    @Override
    public void sendRequestForUnderly() {
        super.sendRequestForUnderly();
        UsIndustryRequests.requestFutureQuoteUnderly(underlyCode);

    }


    //选择后期货刷新
    private void selectFuture(int index, boolean isInit) {
        // Must run before loadFutureCodes: it unsubscribes by codes and underlyCode, which still
        // name the old product at this point.
        removeQuotes();
        selectedFutureIndex = index;
        loadFutureCodes(index);
        adapter.setSelectedPosition(0);
        if (!isInit) {
            // Initial setup skips the request; a later choice subscribes the new codes at once.
            sendRequestForCodes();
        }
    }

    private void removeQuotes() {
        UsIndustryRequests.removeFutureQuote(codes);
        UsIndustryRequests.removeFutureQuoteUnderly(underlyCode);
        // Both chart holders drop their TCP requests when present.
        if (tCodeChart != null) {
            tCodeChart.removeTcpRequest();
        }
        if (otherChart != null) {
            otherChart.removeTcpRequest();
        }


    }

    @Override
    public boolean setUnderlyData(QuoteStruct dataStruct) {
        // result turns true only when a FutureQuote took a value or a change field was formatted,
        // so a matching struct with none of these keys returns false.
        boolean result = false;
        if (dataStruct.getCode().equals(underlyCode)) {
            Map<String, Object> map = dataStruct.getFieldValueMap();
            if (map.containsKey("34")) {
                underlyNominal = (Double) map.get("34");
                if (codes != null) {
                    for (int i = 0; i < codes.size(); i++) {
                        FutureQuote quote = quoteMap.get(codes.get(i));
                        if (quote != null) {
                            quote.setIndexNominal(underlyNominal);
                            result = true;
                        }
                    }
                }
            }
            if (map.containsKey("49")) {
                underlyClose = (Double) map.get("49");
                for (int i = 0; i < codes.size(); i++) {
                    FutureQuote quote = quoteMap.get(codes.get(i));
                    if (quote != null) {
                        quote.setIndexClose(underlyClose);
                        result = true;
                    }

                }
            }

            if (map.containsKey("36")) {
                underlyChangePercent = com.talrotia.library.android.util.StringUtil.formatChgPer(map.get("36"), 2, true);
                result = true;
            }

            if (map.containsKey("40")) {
                underlyChange = com.talrotia.library.android.util.StringUtil.formateChg(map.get("40"), 2, true);
                result = true;
            }
        }
        if (result) {
            // isNeedRefresh is set only for structs that changed something.
            isNeedRefresh = true;
        }
        return result;
    }

    //期货名称列表
    @Override
    public void structList() {
        super.structList();
        futureSpinnerNames = FutureUtil.initFutureCodesAndNames(futureCodeList);
        // setupSpinner is posted to mHandler, and it returns early when futureSpinnerNames is
        // null.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setupSpinner();
            }
        });
    }

    private void updateUnderlyName() {
        if (headerView == null) {
            return;
        }
        if (underlyCode != null) {
            underlyNameText.setText(FutureUtil.getUnderlyName(underlyCode));
        }
    }

    private void loadFutureCodes(int i) {
        underlyCodes.clear();
        futureCodes.clear();
        this.codes.clear();
        nightMap.clear();
        nightMapPending = true;
        String futureName = null;
        // With an out-of-range index, codes stays empty, futureName stays null and underlyCode
        // keeps its previous value; the loop below then builds no quotes.
        if (futureCodeList != null && i >= 0
                && futureCodeList.size() > i) {
            futureName = futureCodeList.get(i);
            AppUiHelper.setGAscreen("Futures_Quote_F" + futureName);
            String ahFtCode = MarketDataStore.getAHFTCode(futureName);
            if (!TextUtils.isEmpty(ahFtCode)) {
                FutureUtil.getFutureCodes(underlyCodes, ahFtCode);
            }
            FutureUtil.getFutureCodes(futureCodes, futureName);
            this.codes.addAll(futureCodes);
            this.codes.addAll(underlyCodes);


            if (codes != null && codes.size() > 0) {
                underlyCode = FutureUtil.getFutureUnderlyWMth(this.codes.get(0));
            }
        }


        quoteMap.clear();
        for (String code : this.codes) {
            FutureQuote quote = new FutureQuote(!FutureUtil.isNightCode(code), code);
            quote.setUnderlyCode(underlyCode);
            quote.setShortCode(futureName);
            quoteMap.put(code, quote);
        }

        // The header name is set through mHandler and uses whatever underlyCode holds when the
        // Runnable runs.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                updateUnderlyName();
            }
        };
        mHandler.post(runnable);

    }

    private void setupSpinner() {
        if (futureSpinnerNames == null) {
            return;
        }
        futureSpinner = (CustomSpinner) rootView.findViewById(R.id.future_spinner);
        futureSpinner.setPopupWidth(AppUtils.screenShortSide);
        futureSpinner.setIconVisibility(false);//不显示icon
        futureSpinner.setAdapter(new CustomSpinner.TextSpinnerAdapter(futureSpinnerNames));
        futureSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int index) {
                selectFuture(index, false);
                listView.setSelection(0);
            }
        });
        // setSelection and selectFuture(…, true) restore the stored product without subscribing;
        // restoreSpinnerSelection may then switch to lastChartIndex.
        futureSpinner.setSelection(selectedFutureIndex);
        selectFuture(selectedFutureIndex, true);
        restoreSpinnerSelection();
    }

    private void restoreSpinnerSelection() {
        // -1 means nothing to restore; it is reset after use so the stored chart index is applied
        // once.
        if (futureSpinner != null && AppUtils.lastChartIndex != -1) {
            futureSpinner.setSelection(AppUtils.lastChartIndex);
            selectFuture(AppUtils.lastChartIndex, false);
            listView.setSelection(0);
            AppUtils.lastChartIndex = -1;
        }
    }

}
