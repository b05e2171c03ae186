/*
 * Static gateway for this program's networking. HTTP requests, built from a URL and an optional
 * ampersand-separated parameter string, all go onto one shared Volley queue. Quote and sort
 * commands go to one of two TCP senders: connection number 1 selects the secondary controller and
 * sender, and every other number selects the primary. initController copies both controllers from
 * TcpConnectionManager and setTcpSender stores each sender, and a connection counts as usable only
 * once both are non-null. Send calls on a connection without a sender do nothing.
 */
package app.chart2;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.talrotia.library.android.util.AppUtils;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import network.ByteArrayRequest;
import network.BitmapRequest;
import network.StringListRequest;
import network.ParamStringRequest;
import network.QueueFactory;

import app.res.StringRes;

import app.log.Logger;
import app.debugoptions.DebugFlags;
import config.ServerConfig;
import connection.TcpConnectionManager;
import logging.RequestCounter;
import logging.TaggedBase;
import tcp.ConnectionController;
import tcp.TcpSender;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConnectionUtils {

    // Networking
    private static RequestQueue requestQueue = QueueFactory.newRequestQueue(AppUtils.context);
    // HTTP
    private static String lastParams = "";
    private static HashMap<String, Object> cache = new HashMap<>();
    // URL
    private static String stockChartUrl;
    /**
     * These URL fields, with stockChartUrl, are assigned only in initHttpIP, so they stay null
     * until it runs.
     */
    private static String indexChartUrl;
    private static String futureChartUrl;

    /**
     * Assigned only by initController, so they hold whatever TcpConnectionManager exposed at that
     * call until it is called again.
     */
    private static ConnectionController primaryConnection = null;
    /**
     * Set through setTcpSender; while null, every send and clear call for the primary connection
     * is skipped.
     */
    private static TcpSender primarySender = null;

    private static ConnectionController secondaryConnection = null;
    private static TcpSender secondarySender = null;

    private static HashMap<String, String> parseParams(String params) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Without any '=' the whole string is stored as one value under the key noKey.
        if (params.contains("=")) {
            String[] pairs = params.split("&");
            for (int i = 0; i < pairs.length; i++) {
                // Pairs without '=' are dropped, and a repeated key keeps its last value because
                // put overwrites.
                if (pairs[i].contains("=")) {
                    // Splits at the first '=', so values may contain more '=' signs: "a=1&b=x=y&c"
                    // gives a→1 and b→x=y, and c is dropped.
                    map.put(pairs[i].substring(0, pairs[i].indexOf("=")), pairs[i].substring(pairs[i].indexOf("=") + 1));
                }
            }
        } else {
            map.put("noKey", params);
        }
        return map;
    }

    /**
     * Default failure handler: it only logs the Volley error, so the caller is never told the
     * request failed.
     */
    static class LogErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            VolleyLog.e("ConnectionUtils", "error=" + error);
        }
    }

    /**
     * Must run before checkTcpConnectivity can return true, because it supplies the controllers
     * that check needs.
     */
    public static void initController() {
        TcpConnectionManager.initController();
        primaryConnection = TcpConnectionManager.primaryController;
        secondaryConnection = TcpConnectionManager.secondaryController;
    }

    /**
     * Reads the server and chart URLs from string resources.
     */
    public static void initHttpIP() {
        ServerConfig.setSERVER_URL(AppUtils.getString(StringRes.com_talrotia_server_url));
        stockChartUrl = AppUtils.getString(StringRes.com_talrotia_chart_stock_url);
        indexChartUrl = AppUtils.getString(StringRes.com_talrotia_chart_index_url);
        futureChartUrl = AppUtils.getString(StringRes.com_talrotia_chart_future_url);
    }

    public static void requestListData(Response.Listener<List<String>> listener, String url, String params) {
        requestListData(listener, new LogErrorListener(), url, params);
    }

    public static void requestListData(final Response.Listener<List<String>> listener, Response.ErrorListener errorListener, String url, String params) {
        // When this debug counter is enabled, the request is numbered and logged, and the listener
        // is wrapped so the response log carries the same number.
        final RequestCounter counter = DebugFlags.debugFlagH;
        final Response.Listener<List<String>> actualListener;
        if (counter.isEnabled()) {
            // count is captured per request, so overlapping requests still pair each response with
            // its own number: requests 3 and 4 log responses 3 and 4, in whatever order they
            // arrive.
            final int count = counter.incrementAndGetCallCount();
            Logger.debug(counter.tag, "-----> ConnectionUtils#requestListData");
            Logger.debug(counter.tag, "---> Request #" + count);
            Logger.debug(counter.tag, "URL: " + url);
            Logger.debug(counter.tag, "params: " + params);
            actualListener = new Response.Listener<List<String>>() {
                @Override
                public void onResponse(List<String> response) {
                    // re-reads the shared counter at response time
                    TaggedBase current = DebugFlags.debugFlagH;
                    Logger.debug(current.tag, "<--- Response #" + count);
                    Logger.debugList(current.tag, response);
                    listener.onResponse(response);
                }
            };
        } else {
            actualListener = listener;
        }
        StringListRequest request;
        // Null or empty params build the plain request. Otherwise the params are parsed into a map
        // and passed with 1, Volley's POST method code, as the first argument.
        if (TextUtils.isEmpty(params)) {
            request = new StringListRequest(url, actualListener, errorListener);
        } else {
            request = new StringListRequest(1, url, parseParams(params), actualListener, errorListener);
        }
        // Every request shares the one queue built at class load from AppUtils.context, so that
        // context must exist when this class is first touched.
        requestQueue.add(request);
    }

    public static void requestStringData(final Response.Listener<String> listener, Response.ErrorListener errorListener, String url, String params) {
        final RequestCounter counter = DebugFlags.debugFlagH;
        final Response.Listener<String> actualListener;
        if (counter.isEnabled()) {
            final int count = counter.incrementAndGetCallCount();
            Logger.debug(counter.tag, "-----> ConnectionUtils#requestStringData");
            Logger.debug(counter.tag, "---> Request #" + count);
            Logger.debug(counter.tag, "URL: " + url);
            Logger.debug(counter.tag, "params: " + params);
            actualListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // re-reads the shared counter at response time
                    TaggedBase current = DebugFlags.debugFlagH;
                    Logger.debug(current.tag, "<--- Response #" + count);
                    Logger.debug(current.tag, response);
                    listener.onResponse(response);
                }
            };
        } else {
            actualListener = listener;
        }
        ParamStringRequest request;
        if (TextUtils.isEmpty(params)) {
            request = new ParamStringRequest(url, actualListener, errorListener);
        } else {
            // Only non-empty parameter strings are recorded, so a request without params leaves
            // the previous value in place.
            lastParams = params;
            request = new ParamStringRequest(1, url, parseParams(params), actualListener, errorListener);
        }
        requestQueue.add(request);
    }

    public static void requestBytes(String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
        ByteArrayRequest request = new ByteArrayRequest(url, listener, errorListener);
        requestQueue.add(request);
    }

    public static void requestGCM(String host, final Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        try {
            // 1 is again Volley's POST method code, and the params map is passed as given, without
            // parseParams.
            ParamStringRequest request = new ParamStringRequest(1, host, params, listener, errorListener);
            requestQueue.add(request);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public static void requestImage(String url, Response.Listener<Bitmap> l, int w, int h) {
        // RGB_565 decodes without alpha at two bytes per pixel; w and h are passed through to
        // BitmapRequest.
        BitmapRequest request = new BitmapRequest(url, l, w, h, Bitmap.Config.RGB_565, new LogErrorListener());
        requestQueue.add(request);
    }

    public static void requestImage(String url, Response.Listener<Bitmap> l, int w, int h, Response.ErrorListener errorListener) {
        BitmapRequest request = new BitmapRequest(url, l, w, h, Bitmap.Config.RGB_565, errorListener);
        requestQueue.add(request);
    }

    public static boolean buildTcpConnection(int connNo) {
        // Returns TcpConnectionManager's result for this connection number unchanged.
        return TcpConnectionManager.initConnection(connNo);
    }

    /**
     * destroy currnet tcp Connection
     */
    public static void closeTcpConnection() {
        // Both connection numbers are torn down, whichever of them was actually open.
        TcpConnectionManager.destory(0);//primaryType
        TcpConnectionManager.destory(1);//secondaryType
    }

    /**
     * close tcp connection not set null.
     */
    public static void closeTCPConnectionNotSetNull(int connNo) {
        TcpConnectionManager.destory1(connNo);
    }

    public static void stopHearBeatTimer(int connNo) {
        TcpConnectionManager.stopHeartbeatTimer(connNo);
    }

    public static void setTcpSender(TcpSender sender, int connNo) {
        // 1 stores the secondary sender; any other value, such as 0 or 2, replaces the primary.
        // Passing null makes later sends on that connection do nothing.
        if (connNo == 1) {
            secondarySender = sender;
        } else {
            primarySender = sender;
        }
    }

    public static boolean checkTcpConnectivity(int connNo) {
        if (connNo == 1) {
            // Needs both the controller captured by initController and the sender from
            // setTcpSender for the chosen connection.
            return secondaryConnection != null && secondarySender != null;
        }
        return primaryConnection != null && primarySender != null;
    }

    public static void clearTcpCodeFieldMap(int connNo) {
        if (connNo == 1) {
            // With no sender set, there is no map to clear and the call does nothing.
            if (secondarySender != null)
                secondarySender.codeFieldMap.clear();
        } else {
            if (primarySender != null)
                primarySender.codeFieldMap.clear();
        }
    }


    /**
     * Synchronized on the class, so this and the other send methods run one at a time across both
     * connections. With no sender set, the command is dropped without any error.
     */
    public static synchronized void sendAddQuoteCommand(String icode, List<String> iTopic, List<String> iField, String itype, int connNo) {
        if (connNo == 1) {
            if (secondarySender != null)
                secondarySender.sendAddQuoteCommand(icode, iTopic, iField, itype);
        } else {
            if (primarySender != null)
                primarySender.sendAddQuoteCommand(icode, iTopic, iField, itype);
        }
    }

    /**
     * @param itopicList - the codes
     * @param itableType - the table type
     */
    public static synchronized void sendRemoveQuoteCommand(List<String> itopicList, List<String> itableType, int connNo) {
        if (connNo == 1) {
            if (secondarySender != null)
                secondarySender.sendRemoveQuoteCommand(itopicList, itableType);
        } else {
            if (primarySender != null)
                primarySender.sendRemoveQuoteCommand(itopicList, itableType);
        }

    }

    /**
     * @param connNo connection number
     * @return the sender's result, or -1 when no sender is set
     */
    public static synchronized int sendAddSortCommand(String itype, int iContract, String iTradingSession,
                                                      String iSortFieldID, String iSortFieldName, String iDisplayFieldID, int iDisplayField, int iIsReset,
                                                      String iFilterFieldName, String iSign, String iFilterValue, int connNo) {
        // The sender's return value is passed back only when the chosen sender exists.
        if (connNo == 1) {
            if (secondarySender != null) {
                return secondarySender.sendAddSortCommand(itype, iContract, iTradingSession, iSortFieldID, iSortFieldName, iDisplayFieldID, iDisplayField, iIsReset, iFilterFieldName, iSign, iFilterValue);
            }
        } else {
            if (primarySender != null) {
                return primarySender.sendAddSortCommand(itype, iContract, iTradingSession, iSortFieldID, iSortFieldName, iDisplayFieldID, iDisplayField, iIsReset, iFilterFieldName, iSign, iFilterValue);
            }
        }
        return -1;
    }

    public static synchronized void sendRemoveSortCommand(String itype, int iContract, String iTradingSession, int connNo) {
        // As in the other sends, connection 1 goes to the secondary sender and anything else to
        // the primary, and nothing is sent while that sender is null.
        if (connNo == 1) {
            if (secondarySender != null)
                secondarySender.sendRemoveSortCommand(itype, iContract, iTradingSession);
        } else {
            if (primarySender != null)
                primarySender.sendRemoveSortCommand(itype, iContract, iTradingSession);
        }
    }

}
