/*
 * Turns a gateway JSON reply into a typed response and routes it to a callback. Parsing goes
 * through a pluggable ResponseParser; the default one builds Gson with a preprocessor that
 * URL-decodes the string values inside the JSON objects and arrays before the fields are bound,
 * and parse turns any failure into null. handleResponse first lets the callback intercept the
 * response (by default for the session-expired code). It then sends null to onBadServerResponse,
 * the RTN00000 return code to onSuccess, and anything else to onError, with a message chosen from
 * the response's own text or one looked up by error code. parseAndHandle runs the two steps in
 * order.
 */
package trade.response;

import android.text.TextUtils;

import com.talrotia.android.iq.trade.api.response.GatewayResponse;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLDecoder;
import java.util.Map;
import java.util.Set;

import app.trade.ResponseMessages;
import app.trade.TradeUtil;
import functional.Mapper;
import io.gsonfire.GsonFireBuilder;

/**
 * class to handle gateway response
 */

public class ResponseHandler<T extends GatewayResponse> {

    /**
     * response callback when needing to handle gateway responses
     */
    public static abstract class ResponseCallback<T extends GatewayResponse> {
        /**
         * Runs before any other handling; returning true makes handleResponse stop without calling
         * any other callback method. The default returns true only for a non-null response whose
         * error code is RTN00003 while an activity is current, after the session-expired message
         * has been shown.
         */
        public boolean onResponseBeforeHandling(T response) {
            return response != null && handleSessionExpired(response.getErrorCode());
        }
        public abstract void onSuccess(T response);
        public abstract void onError(T response, String erroMsg);
        /**
         * Called when the response is null, or when it carries neither its own error text nor a
         * mapped message.
         */
        public abstract void onBadServerResponse();
    }

    /**
     * Never null after construction, because the constructor falls back to the Gson-based default.
     */
    private ResponseParser<T> parser;
    private final Class<T> responseClass;

    /**
     * An exception thrown here is caught in parse and becomes a null response.
     */
    public static interface ResponseParser<T extends GatewayResponse> {
        T parse(String json, Class<T> responseClass);
    }

    /**
     * Walks arrays and objects recursively and replaces each string primitive in place with the
     * decoder's result; for example {"a":["x%20y",{"b":"c+d"}]} becomes {"a":["x y",{"b":"c d"}]}.
     * Numbers, booleans and nulls are left as they are. A bare primitive passed at the top is
     * skipped, since there is no container to write a new value into.
     */
    private static void decodeStringValues(JsonElement jsonElement, Mapper<String, String> decoder) {
        if (jsonElement.isJsonNull() || jsonElement.isJsonPrimitive()) return;
        if (jsonElement.isJsonArray()) {
            JsonArray jsonArray = jsonElement.getAsJsonArray();
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonElement e = jsonArray.get(i);
                if (e != null) {
                    if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
                        String value = e.getAsString();
                        value = decoder.apply(value);
                        jsonArray.set(i, new JsonPrimitive(value));
                    } else {
                        decodeStringValues(e, decoder);
                    }
                }
            }
        } else if (jsonElement.isJsonObject()) {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            Set<Map.Entry<String, JsonElement>> entries = jsonObject.entrySet();
            for (Map.Entry<String, JsonElement> entry : entries) {
                JsonElement e = entry.getValue();
                if (e != null) {
                    if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
                        String value = e.getAsString();
                        value = decoder.apply(value);
                        jsonObject.addProperty(entry.getKey(), value);//replace the value
                    } else {
                        decodeStringValues(e, decoder);
                    }
                }
            }
        }
    }

    /**
     * return true (meaning we have handled session expired) if the return code is RTN00003
     */
    private static boolean handleSessionExpired(String returnCode) {
        // Without a current activity the message cannot be shown, so returning false lets the
        // response go through normal error handling.
        if("RTN00003".equals(returnCode) && AuxiliaryUtil.getCurActivity() != null) {
            TradeUtil.showSessionExpiredMsg();
            return true;
        }
        return false;
    }

    private static GatewayResponse parseWithGson(String json, Class c) {
        // A new Gson is built on each call; the preprocessor registered for c rewrites the parsed
        // tree before it is bound to the class.
        Gson gson = new GsonFireBuilder().registerPreProcessor(c, ResponseHandler::preProcessJson).createGson();
        return (GatewayResponse)gson.fromJson(json, c);
    }

    private static <T extends GatewayResponse> ResponseParser<T> createDefaultParser() {
        return (json, c) ->  (T)(parseWithGson(json, c));
    }

    /**
     * Looks up localized text for the error code in the app resources; an empty result counts as
     * no mapped message.
     */
    private static String getErrorDescription(String errorCode) {
        return ResponseMessages.getRespString(errorCode, AuxiliaryUtil.getGlobalResources());

    }

    public ResponseHandler(Class<T> responseClass) {
        this(responseClass, null);
    }

    public ResponseHandler(Class<T> responseClass, ResponseParser<T> parserfn) {
        this.responseClass = responseClass;
        if(parserfn == null) {
            this.parser = createDefaultParser();
        } else {
            this.parser = parserfn;
        }
    }

    /**
     * Example of message choice: with getMsgInternalFirst true, an empty getErrorMessage and a
     * mapped text "X", the first test fails and onError gets "X". With getMsgInternalFirst false,
     * the mapped text wins whenever it is present.
     */
    public void handleResponse(T res, ResponseCallback<T> callback, boolean getMsgInternalFirst) {

        if(callback == null) return;
        if(callback.onResponseBeforeHandling(res)) return;

        if(res == null) {
            callback.onBadServerResponse();
            return;
        }
        // Success depends on getReturnCode alone, so any error text on a successful reply is
        // ignored.
        if("RTN00000".equals(res.getReturnCode())) {
            callback.onSuccess(res);
            return;
        }

        String errorMsgMapped = "";
        boolean errorMsgMappedExist = false;

        String errorMsgInternal = res.getErrorMessage();
        // TextUtils.isEmpty also counts null as empty.
        boolean errorMsgInternalExist = !TextUtils.isEmpty(res.getErrorMessage());

        errorMsgMapped = getErrorDescription(res.getErrorCode());
        errorMsgMappedExist = !TextUtils.isEmpty(errorMsgMapped);

        if(getMsgInternalFirst) {
            if(errorMsgInternalExist) {
                callback.onError(res, errorMsgInternal);
            } else if (errorMsgMappedExist) {
                callback.onError(res, errorMsgMapped);
            } else {
                callback.onBadServerResponse();
            }

        } else {
            if(errorMsgMappedExist) {
                callback.onError(res, errorMsgMapped);
            } else if(errorMsgInternalExist) {
                callback.onError(res, errorMsgInternal);
            } else {
                callback.onBadServerResponse();
            }
        }
    }

    public void parseAndHandle(String json, ResponseCallback<T> callback, boolean getMsgInternalFirst) {
        // A parse failure gives null, which handleResponse routes to onBadServerResponse unless
        // the callback's first hook intercepts it.
        T res = this.parse(json);
        handleResponse(res, callback, getMsgInternalFirst);
    }

    private static String urlDecode(String value) {
        // If decoding throws, for example on a malformed % escape, the original string is returned
        // unchanged. URLDecoder also turns + into a space.
        try { value = URLDecoder.decode(value, "UTF-8"); } catch(Exception e) {};
        return value;
    }

    private static void preProcessJson(Class c, JsonElement jsonElement, Gson gson) {
        decodeStringValues(jsonElement, s -> urlDecode(s));
    }

    /**
     * Returns null instead of throwing when the parser fails on malformed JSON or a type mismatch.
     */
    public T parse(String json) {
        T temp = null;
        try {
            temp = this.parser.parse(json, this.responseClass);
        } catch(Exception e) {
        }
        return temp;
    }
}
