/*
 * Runs a stock autocomplete lookup. It builds a query URL from the keyword, exchange type and
 * display-language setting, then sends it through RequestCommand. Each response is trimmed to its
 * outer JSON array and parsed into StockStruct entries in the shared static results vector. That
 * vector and the keyword are then passed to the caller's StockCallback. Error responses do
 * nothing, so a failed request never reaches the callback.
 */
package app.market;

import android.text.TextUtils;

import app.debugoptions.DebugFlags;
import app.log.Logger;
import app.market.data.StockStruct;
import app.res.StringRes;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrokerAutoFormatter {
    /**
     * This vector is shared by every request. Each response clears and refills it, and the
     * callback receives this same object, so a later response replaces the contents an earlier
     * caller may still be holding.
     */
    protected static Vector<StockStruct> results = new Vector();

    public BrokerAutoFormatter() {
    }

    public static void formatter(final String keyword, final int exchangeType, final StockCallback callback) {
        String url = AppUtils.getString(StringRes.com_talrotia_broker_autocomplete_serach) + "?lang=" + getLanguage(exchangeType)
                + "&exchange=" + getExchange(exchangeType) + "&q=" + encodeStockURL(keyword);

        // The request number is final so that the anonymous listener can capture it. It stays -1
        // when debug logging is off, and is only printed when logging is on.
        final int requestNumber;
        if (DebugFlags.debugFlagG.isEnabled()) {
            Logger.debug(DebugFlags.debugFlagG.tag, "//---------------------------(BrokerAutoFormatter: send4StringData)---------------------------//");
            requestNumber = DebugFlags.debugFlagG.incrementAndGetCallCount();
            Logger.debug(DebugFlags.debugFlagG.tag, "---> Request #" + requestNumber);
            Logger.debug(DebugFlags.debugFlagG.tag, "URL: " + url);
        } else {
            requestNumber = -1;
        }

        RequestCommand.send4StringData(new Response.Listener<String>() {
            public void onResponse(String result) {
                results.clear();
                if (result != null) {
                    // This trims any text around the array. For example, "cb([{...}])" becomes
                    // "[{...}]". Without a "[...]" pair, the whole string is passed to the JSON
                    // parser unchanged.
                    int start = result.indexOf("[");
                    int end = result.lastIndexOf("]");
                    if (start >= 0 && end > start) {
                        result = result.substring(start, end + 1);
                    }

                    try {
                        // If parsing fails partway, the entries added before the failure stay in
                        // results, and the callback still receives that partial list.
                        JSONArray jsonArray = new JSONArray(result);

                        for(int i = 0; i < jsonArray.length(); ++i) {
                            JSONObject obj = (JSONObject)jsonArray.get(i);
                            String code;
                            // Exchange type 1 reads the "mscode" field, and all other types read
                            // "code".
                            if (exchangeType == 1) {
                                code = obj.getString("mscode");
                            } else {
                                code = obj.getString("code");
                            }

                            String namech = obj.getString("namech");
                            String nameen = obj.getString("nameen");
                            StockStruct stock = new StockStruct(code, namech, nameen);
                            BrokerAutoFormatter.results.add(stock);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The callback is reached even when the result was null or unparseable, in which
                // case it receives the just-cleared empty vector.
                if (callback != null) {
                    if (DebugFlags.debugFlagG.isEnabled()) {
                        Logger.debug(DebugFlags.debugFlagG.tag, "<--- Response #" + requestNumber);
                        Logger.debug(DebugFlags.debugFlagG.tag, "Key: " + keyword);
                        List<String> names = new ArrayList();

                        for (StockStruct stock : BrokerAutoFormatter.results) {
                            names.add(stock.getName());
                        }

                        Logger.debug(DebugFlags.debugFlagG.tag, "Stock name list: " + TextUtils.join(",", names));
                        Logger.debug(DebugFlags.debugFlagG.tag, "//--------------------------------------------------------------------------------------------//");
                    }

                    callback.stockCallBack(BrokerAutoFormatter.results, keyword);
                }

            }
        }, new Response.ErrorListener() {
            // Network and server errors are swallowed here, so the callback is not invoked for
            // them.
            public void onErrorResponse(VolleyError error) {
            }
        }, url, "");
    }

    /**
     * Returns "SC" when the simplified-Chinese or English setting is active, and "TC" otherwise,
     * so English users get simplified-Chinese results.
     */
    private static String getLanguage(int exchange) {
        if (!SettingLibHelper.checkLan(SettingLibHelper.TC)) {
            SettingLibHelper.checkLan(SettingLibHelper.ENG);
        }

        String lan = "TC";
        if (SettingLibHelper.checkLan(SettingLibHelper.SC) || SettingLibHelper.checkLan(SettingLibHelper.ENG)) {
            lan = "SC";
        }

        return lan;
    }

    /**
     * The mapping is 0 to "HK", 1 to "US&uscode=IB" and 2 to "AS2". Any other type gives an empty
     * exchange. The "&" in the US value adds a second query parameter once the string is appended
     * to the URL.
     */
    private static String getExchange(int exchange) {
        String ex = "";
        if (exchange == 0) {
            ex = "HK";
        } else if (exchange == 1) {
            ex = "US&uscode=IB";
        } else if (exchange == 2) {
            ex = "AS2";
        }

        return ex;
    }

    // Encodes the search keyword; yields null if the encoding is unsupported
    private static String encodeStockURL(String keyword) {
        String encoded = null;
        try {
            encoded = URLEncoder.encode(keyword, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return encoded;
    }

    /**
     * Implemented by callers, which receive the shared results vector along with the keyword that
     * produced it, so they can match a reply to the current input.
     */
    public interface StockCallback {
        void stockCallBack(Vector<StockStruct> stocks, String keyword);
    }
}
