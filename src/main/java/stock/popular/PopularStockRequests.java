/*
 * Fetches names for two fixed lists of popular stock codes (A-share and US) and the HK popularity
 * list through RequestApi, passing each caller's listener straight through. Each code array is
 * joined into a CSV string once when the class loads, so every request reuses the same string.
 */
package stock.popular;

import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

import app.request.RequestApi;

public class PopularStockRequests {

    /**
     * The SH. and SZ. prefixes are part of each code string as RequestApi receives it.
     */
    private static final String[] popularAShareCodes = {"SH.601318", "SH.601939", "SH.600036", "SH.600519", "SH.601166", "SZ.000651", "SZ.002736", "SZ.000400", "SZ.000671",};
    private static final String popularAShareCodesCsv = QuoteHelper.convertToCsvString(popularAShareCodes);

    private static final String[] popularUsCodes = {
            "US.AAPL", "US.TSLA", "US.BABA", "US.AMZN", "US.FB", "US.JD", "US.MSFT", "US.GOOG", "US.GE",
    };
    private static final String popularUsCodesCsv = QuoteHelper.convertToCsvString(popularUsCodes);

    public static void requestPopularAShareStockCode(final Response.Listener<List<String>> listener) {
        RequestApi.requestStockName(listener, popularAShareCodesCsv);
    }

    public static void requestPopularHkStockCode(final Response.Listener<String> listener) {
        // Only this request passes an error listener, and ignoreError has an empty body, so a
        // failed HK request never reaches the caller's listener.
        RequestApi.requestPopularityList(listener, PopularStockRequests::ignoreError);
    }

    public static void requestPopularUsStockCode(final Response.Listener<List<String>> listener) {
        RequestApi.requestUSStockName(listener, popularUsCodesCsv);
    }

    /**
     * Swallows the VolleyError; nothing is logged or retried.
     */
    private static void ignoreError(final VolleyError e) {
    }
}
