package com.talrotia.library.mq.basefragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.library.storage.struct.QuoteStruct;

import app.request.RequestApi;
import app.request.UrlConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.market2.BarLayoutHelper;
import app.model.QuoteData;

/**
 * Base of the market lists sorted on the phone: it keeps one QuoteData per code in resultMap,
 * fills it from each quote reply through setReturnData, and shows the rows as a list (view mode
 * 0) or with small static charts (view mode 1).
 */
public abstract class BaseSortableFragment extends BaseListFragment {
    /** List (0) or chart (1) rows, shared by every sortable page. */
    public static int viewMode = 0;
    /** Static charts are drawn only in the chart view mode. */
    public static boolean staticChartEnabled = false;
    /** Small chart images by code; a failed chart leaves a null entry. */
    public Map<String, Drawable> chartMap = new HashMap<String, Drawable>();
    /** The same chart map, under the names the pages give their adapters. */
    public Map<String, Drawable> adapterParams = chartMap;
    public Map<String, Drawable> adapterCallback = chartMap;
    public Map<String, Drawable> adapterSource = chartMap;
    public Map<String, Drawable> listSource = chartMap;
    /** Small chart request: URL, and width / height in pixels (a third of the short side, 5:3). */
    protected String chartTag = UrlConstants.intradayChart;
    protected int chartOption = AppUtils.screenShortSide / 3;
    protected int chartStyle = AppUtils.screenShortSide / 3 / 5 * 3;

    { setViewMode(BarLayoutHelper.viewMode); }   // a page built in the saved chart mode asks charts at once

    public static void setViewMode(int mode) {
        viewMode = mode;
        staticChartEnabled = mode == 1;
    }

    /** Copies one quote reply into the row of code. */
    public void setReturnData(String code, QuoteData quoteData, Map<String, Object> map) {
    }

    /** A quote reply for one of the rows fills that row through setReturnData and marks the list for redrawing. */
    @Override
    public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> map) {
        String code = quoteStruct.getCode();
        QuoteData quoteData = TextUtils.isEmpty(code) ? null : (QuoteData) resultMap.get(code);
        if (quoteData != null) {
            setReturnData(code, quoteData, quoteStruct.getFieldValueMap());
            map.put(code, quoteData);
            isNeedRefresh = true;
        }
    }

    /**
     * Builds an empty QuoteData for every code, so replies can be matched to rows, and registers
     * fieldList as the fields wanted for each.
     */
    public void structureDataForSort(List<String> codeList) {
        if (codeList == null) {
            return;
        }
        resultMap.clear();
        codeFields.clear();
        for (String code : codeList) {
            resultMap.put(code, new QuoteData(code));
            codeFields.put(code, fieldList);
        }
    }

    /** Called when a chart image arrived; pages redraw their rows (their message 2, as after quotes). */
    protected void notifyImage() {
        mHandler.sendEmptyMessage(2);
    }

    /** Asks the quotes of the given codes by HTTP (sendCurCodesData), then (chart view mode) their small charts. */
    public class CodeRequestThread extends StaticChartThread {
        public CodeRequestThread(List<String> codes) {
            super(codes);
        }
    }

    /** Asks the quotes (and charts) of the rows now on screen, taken from the list given. */
    public class CodeLoadTask extends StaticChartThread {
        private final List<String> codes;

        public CodeLoadTask(List<String> codes) {
            super(codes);
            this.codes = codes;
        }

        @Override
        public void run() {
            pendingCodes.clear();
            pendingCodes.addAll(codes);
            super.run();
        }
    }

    /** Asks the quotes of the given codes, then (chart view mode) their small charts, skipping section markers. */
    public class StaticChartThread extends Thread {
        private final List<String> codes;

        public StaticChartThread(List<String> codes) {
            this.codes = codes;
        }

        @Override
        public void run() {
            sendCurCodesData(new ArrayList<String>(codes));
            if (!staticChartEnabled) {
                return;
            }
            for (String code : new ArrayList<String>(codes)) {
                if (!TextUtils.isEmpty(code) && !"-1".equals(code)) {
                    RequestApi.requestStaticChart(new ChartResponseListener(code), new ChartErrorListener(code), code, chartOption, chartStyle);
                }
            }
        }
    }

    public class ChartResponseListener implements Response.Listener<Bitmap> {
        private final String code;

        public ChartResponseListener(String code) {
            this.code = code;
        }

        @Override
        public void onResponse(Bitmap response) {
            if (!TextUtils.isEmpty(code) && response != null) {
                chartMap.put(code, new BitmapDrawable(getResources(), response));
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyImage();
                    }
                });
            }
        }
    }

    public class ChartErrorListener implements Response.ErrorListener {
        private final String code;

        public ChartErrorListener(String code) {
            this.code = code;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (!TextUtils.isEmpty(code)) {
                chartMap.put(code, null);
            }
        }
    }
}
