/*
 * Builds a news search URL from one of four string resources picked by the option, appends the
 * encoded keyword, and sends it through RequestCommand.send4StringCommon. The ResultListener
 * overload turns the raw string callback into parseResponse. That method decodes JSON with a
 * lenient Gson and reports onError for an empty body, a parse failure, a null model or a succeed
 * value other than "true". When the debug trade API counter is enabled, the success listener is
 * wrapped again so the request and its response are logged under the same call number before the
 * original listener runs.
 */
package com.talrotia.library.android.search.search_news.api;

import android.content.Context;
import android.text.TextUtils;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.request.RequestCommand;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import app.debugoptions.DebugFlags;
import app.log.Logger;
import logging.RequestCounter;
import logging.TaggedBase;

import java.net.URLEncoder;

import model.NewsSearchResponse;

/**
 * Separates the News Search API related methods from the component's logic.
 */
public class NewsSearchApiHandler {

    public enum Option {
        ALL,
        TALROTIA,
        RUMOURS,
        COMMENTARY
    }

    public interface ResultListener {
        void onDataReady(NewsSearchResponse response);
        void onError();
    }

    private static final Gson gson = new GsonBuilder()
            .setLenient()
            .excludeFieldsWithoutExposeAnnotation()
            .create();

    public static void request(Context context, Option option, String searchTxt, ResultListener listener) {
        // Both Volley callbacks end in the same ResultListener, so the caller sees only
        // onDataReady or onError.
        request(context, option, searchTxt, response -> parseResponse(listener, response),
                volleyError -> handleError(listener, volleyError));
    }

    public static void request(Context context, Option option, String searchTxt,
                               Response.Listener<String> responseListener,
                               Response.ErrorListener errorListener) {
        String url;
        switch (option) {
            case ALL:
            // default shares the ALL branch, so any option without its own case uses the ALL URL.
            default:
                url = context.getString(R.string.cl_url_news_search_all);
                break;
            case TALROTIA:
                url = context.getString(R.string.cl_url_news_search_talrotia);
                break;
            case RUMOURS:
                url = context.getString(R.string.cl_url_news_search_rumours);
                break;
            case COMMENTARY:
                url = context.getString(R.string.cl_url_news_search_commentary);
                break;
        }

        // If encoding throws, the exception is swallowed and the URL goes out without a keyword; a
        // null searchTxt also sends no keyword. URLEncoder turns "HSI index" into "HSI+index".
        try {
            if (searchTxt != null) {
                url += "&keyword=" + URLEncoder.encode(searchTxt, "utf-8");
            }
        } catch (Exception ignored) {}

        RequestCounter requestCounter = DebugFlags.tradeApiFlag;
        if (requestCounter.isEnabled()) {
            Logger.debug(requestCounter.tag, "//-------------(NewsSearchApiHandler TradeAPI: send4StringCommon)-------------//");
            // The number is captured as final so the response log line can carry the same request
            // number.
            final int callCounter = requestCounter.incrementAndGetCallCount();
            Logger.debug(requestCounter.tag, "---> Request #" + callCounter);
            Logger.debug(requestCounter.tag, "URL: " + url);
            Logger.debug(requestCounter.tag, "Search Query: " + searchTxt);

            // responseListener is reassigned on the next line, so the lambda must capture this
            // final copy instead of the parameter.
            final Response.Listener<String> oriResponseListener = responseListener;
            responseListener = response -> logResponse(callCounter, oriResponseListener, response);
        }

        // Only the success listener may be wrapped for logging; errorListener is passed through
        // unchanged, so failures are not logged here.
        RequestCommand.send4StringCommon(responseListener, errorListener, url, searchTxt);
    }

    private static void parseResponse(ResultListener listener, String response) {
        // Null or empty bodies count as errors before Gson is tried.
        if (TextUtils.isEmpty(response)) {
            listener.onError();
            return;
        }

        NewsSearchResponse resModel;
        try {
            resModel = gson.fromJson(response, NewsSearchResponse.class);
        } catch (JsonParseException e) {
            listener.onError();
            return;
        }
        // succeed is compared as the string "true", so null or any other value, such as "false",
        // goes to onError.
        if (resModel == null || !"true".equals(resModel.getSucceed())) {
            listener.onError();
        } else {
            listener.onDataReady(resModel);
        }
    }

    /**
     * The VolleyError details are dropped; listeners only learn that the call failed.
     */
    private static void handleError(ResultListener listener, VolleyError volleyError) {
        listener.onError();
    }

    private static void logResponse(final int callCounter, Response.Listener<String> originalResponseListener, String response) {
        TaggedBase requestCounter = DebugFlags.tradeApiFlag;
        Logger.debug(requestCounter.tag, "<--- Response #" + callCounter);
        Logger.debug(requestCounter.tag, response);
        Logger.debug(requestCounter.tag, "//----------------------------------------------------------------------------//");

        // Logging happens first, so the response is in the log even if the wrapped listener
        // throws.
        originalResponseListener.onResponse(response);
    }

}
