package com.talrotia.library.mq.basefragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.talrotia.library.mq.quote.cnapp.QuoteHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

    public static void setViewMode(int mode) {
        viewMode = mode;
        staticChartEnabled = mode == 1;
    }

    /** Copies one quote reply into the row of code. */
    public void setReturnData(String code, QuoteData quoteData, Map<String, Object> map) {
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

    /** Called when a chart image arrived; pages redraw their rows. */
    protected void notifyImage() {
    }

    /** Asks the quotes of the given codes (see requestCodes). */
    public class CodeRequestThread extends Thread {
        private final List<String> codes;

        public CodeRequestThread(List<String> codes) {
            this.codes = codes;
        }

        @Override
        public void run() {
            requestCodes(codes);
        }
    }

    /** Asks the quotes of the rows now on screen, taken from the list given. */
    public class CodeLoadTask extends Thread {
        private final List<String> codes;

        public CodeLoadTask(List<String> codes) {
            this.codes = codes;
        }

        @Override
        public void run() {
            pendingCodes.clear();
            pendingCodes.addAll(codes);
            requestCodes(codes);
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
