/*
 * Requests stock names on the US and HkAShare paths and hands formatted QuoteData lists to a
 * Volley listener. Each list overload turns the codes into CSV and delegates to its CSV overload,
 * which calls RequestApi. When the recentSearchDebug flag is enabled, the request gets a number
 * from a shared counter and is logged. Its response then goes through a log method that prints the
 * same number and the returned names. Otherwise the response is formatted and delivered directly.
 * QuoteResponseFormatter receives true on the US path and false on the other.
 */
package app.stockname;

import app.model.QuoteData;

import android.text.TextUtils;

import app.log.Logger;

import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.android.volley.Response;

import logging.TaggedBase;

import java.util.ArrayList;
import java.util.List;

import app.quote.search.QuoteResponseFormatter;
import logging.RequestCounter;
import app.request.RequestApi;
import app.debugoptions.DebugFlags;

public class RecentSearchApiHandler {

    /**
     * When formatting gives null, the listener is called with null and nothing is logged.
     */
    private static void logUsStockNames(final int requestNo, final Response.Listener<List<QuoteData>> listener, final List returnArray) {
        // Formats with the US flag before logging, so the logged names are the ones the listener
        // receives.
        final List<QuoteData> formattedResult = QuoteResponseFormatter.formatResponse(true, returnArray);
        if (formattedResult == null) {
            listener.onResponse(null);
            return;
        }
        final List<String> stockNames = new ArrayList<>();
        for (QuoteData q : formattedResult) {
            stockNames.add(q.getName());
        }
        // The response log reuses the requestNo captured at request time, so each response can be
        // matched to its request even when several requests are in flight.
        final TaggedBase searchDebug = DebugFlags.recentSearchDebug;
        Logger.debug(searchDebug.tag, "<--- Response #" + requestNo);
        Logger.debug(searchDebug.tag, "Stock Name List: " + TextUtils.join(",", stockNames));
        Logger.debug(searchDebug.tag, "//--------------------------------------------------------------------------------------------//");
        listener.onResponse(formattedResult);
    }

    private static void logHkAShareStockNames(final int requestNo, final Response.Listener<List<QuoteData>> listener, final List returnArray) {
        // Same as logUsStockNames, but it formats with false; a null from the formatter goes to
        // the listener without logging.
        final List<QuoteData> formattedResult = QuoteResponseFormatter.formatResponse(false, returnArray);
        if (formattedResult == null) {
            listener.onResponse(null);
            return;
        }
        final List<String> stockNames = new ArrayList<>();
        for (QuoteData q : formattedResult) {
            stockNames.add(q.getName());
        }
        final TaggedBase searchDebug = DebugFlags.recentSearchDebug;
        Logger.debug(searchDebug.tag, "<--- Response #" + requestNo);
        Logger.debug(searchDebug.tag, "Stock Name List: " + TextUtils.join(",", stockNames));
        Logger.debug(searchDebug.tag, "//--------------------------------------------------------------------------------------------//");
        listener.onResponse(formattedResult);
    }

    /**
     * @param listener Where to deliver the response
     * @param codes    The list of stock codes to search
     */
    public static void requestStockNameUs(Response.Listener<List<QuoteData>> listener, List<String> codes) {
        // An empty list returns without a request and without calling the listener, so the caller
        // gets no callback at all.
        if (codes.size() < 1) return;
        final String codeCsv = QuoteHelper.convertToCsvString(codes);
        requestStockNameUs(listener, codeCsv);
    }

    public static void requestStockNamesHkAShare(Response.Listener<List<QuoteData>> listener, List<String> codes) {
        // As with the US overload, an empty list yields no request and no callback.
        if (codes.size() < 1) return;
        final String codeCsv = QuoteHelper.convertToCsvString(codes);
        requestStockNamesHkAShare(listener, codeCsv);
    }

    public static void requestStockNameUs(Response.Listener<List<QuoteData>> listener, String codeCsv) {
        final RequestCounter searchDebug = DebugFlags.recentSearchDebug;
        if (searchDebug.isEnabled()) {
            Logger.debug(searchDebug.tag, "//------------------------(RecentSearchApiHandler: requestStockNameUs)------------------------//");
            // The counter is incremented before the request is sent and captured in the lambda, so
            // the number printed with the response matches this request.
            final int requestNo = searchDebug.incrementAndGetCallCount();
            Logger.debug(searchDebug.tag, "---> Request #" + requestNo);
            Logger.debug(searchDebug.tag, "Stock Code CSV: " + codeCsv);
            RequestApi.requestUSStockName(returnArray -> logUsStockNames(requestNo, listener, returnArray), codeCsv);
        } else {
            // The non-debug path skips logging and passes the formatted result, possibly null,
            // straight to the listener.
            RequestApi.requestUSStockName(returnArray -> deliverUsStockNames(listener, returnArray), codeCsv);
        }
    }

    public static void requestStockNamesHkAShare(Response.Listener<List<QuoteData>> listener, String codeCsv) {
        final RequestCounter searchDebug = DebugFlags.recentSearchDebug;
        if (searchDebug.isEnabled()) {
            Logger.debug(searchDebug.tag, "//--------------------(RecentSearchApiHandler: requestStockNamesHkAShare)---------------------//");
            final int requestNo = searchDebug.incrementAndGetCallCount();
            Logger.debug(searchDebug.tag, "---> Request #" + requestNo);
            Logger.debug(searchDebug.tag, "Stock Code CSV: " + codeCsv);
            RequestApi.requestStockName(returnArray -> logHkAShareStockNames(requestNo, listener, returnArray), null, codeCsv);
        } else {
            RequestApi.requestStockName(returnArray -> deliverHkAShareStockNames(listener, returnArray), null, codeCsv);
        }
    }

    private static void deliverUsStockNames(final Response.Listener<List<QuoteData>> listener, final List returnArray) {
        listener.onResponse(QuoteResponseFormatter.formatResponse(true, returnArray));
    }

    private static void deliverHkAShareStockNames(final Response.Listener<List<QuoteData>> listener, final List returnArray) {
        // Uses false for the non-US formatting and is otherwise the same as deliverUsStockNames.
        listener.onResponse(QuoteResponseFormatter.formatResponse(false, returnArray));
    }
}
