/*
 * Builds trade-gateway calls from typed request objects and routes the string reply to a typed
 * callback. A subclass supplies the URL and whether to encrypt; its request method calls the
 * instance sendRequest. That method turns the request into a parameter array and passes it to the
 * static sendRequest, which encodes, joins and optionally encrypts it, wraps the listener for
 * debug logging if a flag is on, and hands it to RequestCommand. Replies go through parseResponse
 * into a per-call ResponseHandler, and network errors go to the same callback as its
 * ErrorListener.
 */
package app.trade.request;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.talrotia.android.iq.trade.api.response.GatewayResponse;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.android.volley.Response;

import app.debugoptions.DebugFlags;
import app.chart2.AesUtil;
import app.order.request.BaseRequest;
import trade.response.ResponseHandler;

public abstract class GatewayRequest<REQUEST extends BaseRequest, RESPONSE extends GatewayResponse> {

    /**
     * Rewrites args in place, replacing each element with its encoded form and null elements with
     * empty strings; a null array gives a null body. Encoding turns a '|' inside a value into %7C,
     * so {"a|b", null, "c d"} becomes "a%7Cb||c%20d" and the separator stays unambiguous.
     */
    public static String createRequestBody(String[] args, boolean requireEncrypt) {
        String body = null;
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                args[i] = Uri.encode(args[i] == null ? "" : args[i]);
            }
            body = TextUtils.join("|", args);
            if (requireEncrypt) {
                body = encrypt(body);
            }
        }
        return body;
    }

    private static void parseResponse(Class responseClass, GatewayCallback callback, boolean decrypt, final String s) {
        ResponseHandler rh = new ResponseHandler(responseClass);
        rh.parseAndHandle(s, callback, decrypt);
    }

    private static void logAndDeliver(int logPosition, Response.Listener listener, String s) {
        DebugFlags.debugFlagE.logResponse(s, logPosition);
        listener.onResponse(s);
    }

    private static void logAndDeliverAlt(int logPosition, Response.Listener listener, String s) {
        DebugFlags.uatTradeApiFlag.logResponse(s, logPosition);
        listener.onResponse(s);
    }

    /**
     * Returns without notice when there is no global Context; otherwise the callback serves both
     * as the target of the parsed response and as the error listener.
     */
    protected <R extends RESPONSE> void sendRequest(Class<R> responseType, GatewayCallback<R> callback,
                               REQUEST request, boolean decrypt) {
        Context context = AuxiliaryUtil.getGlobalContext();
        if (context == null) {
            return;
        }
        sendRequest(s -> parseResponse(responseType, callback, decrypt, s), callback,
                getUrl(context), isRequireEncryption(), request == null ? null : request.toRequestParameterArray());
    }

    /**
     * debugFlagE takes precedence, so when both flags are enabled only it logs the request and
     * response.
     */
    protected static void sendRequest(Response.Listener<String> l, Response.ErrorListener el,
                                   String url, boolean encrypt, String... args) {
        String body = createRequestBody(args, encrypt);
        // when a logger is enabled, wrap the listener so the response is logged against its request
        if (DebugFlags.debugFlagE.isEnabled()) {
            int logPosition = DebugFlags.debugFlagE.logRequest(url, body);
            Response.Listener<String> originalListener = l;
            l = s -> logAndDeliver(logPosition, originalListener, s);
        }
        else if (DebugFlags.uatTradeApiFlag.isEnabled()) {
            int logPosition = DebugFlags.uatTradeApiFlag.logRequest(url, body);
            Response.Listener<String> originalListener = l;
            l = s -> logAndDeliverAlt(logPosition, originalListener, s);
        }
        RequestCommand.send4StringCommonWithSnackBar(l, el, url, body);
    }

    public abstract String getUrl(Context context);
    public abstract boolean isRequireEncryption();

    public static String encrypt(String body) {
        return AesUtil.Aes256Encode(body);
    }

    /**
     * Pairs the typed response callback with Volley's error listener, so one object can receive
     * both outcomes.
     */
    public static abstract class GatewayCallback<T extends GatewayResponse>
            extends ResponseHandler.ResponseCallback<T> implements Response.ErrorListener {}
}
