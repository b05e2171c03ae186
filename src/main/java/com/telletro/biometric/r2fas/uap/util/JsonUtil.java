/*
 * Shares a single GsonBuilder for converting objects to JSON and back, with a custom parser for
 * Date fields. init() builds it once, and both converters dereference it, so init must run before
 * either is called.
 */
package com.telletro.biometric.r2fas.uap.util;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class JsonUtil {

    private static volatile GsonBuilder _gsonBuilder = null;
    private static volatile SimpleDateFormat _dateFormat = null;

    /**
     * Blank text returns null without parsing. Otherwise a new Gson is created from the shared
     * builder on each call.
     */
    public static <T> T convertToObject(String jsonData, Class<T> type) {
        if (CommonUtil.isBlank(jsonData)) {
            return null;
        } else {
            return _gsonBuilder.create().fromJson(jsonData, type);
        }
    }

    /**
     * Uses double-checked locking on volatile fields: the unlocked check skips the lock once setup
     * is done, and the locked check stops a second thread from rebuilding. _gsonBuilder is
     * assigned last, so the outer check passes only after the date format exists too.
     */
    public static void init() {
        if (_gsonBuilder != null && _dateFormat != null) {
            return;
        }

        synchronized (JsonUtil.class) {
            if (_gsonBuilder != null && _dateFormat != null) {
                return;
            }

            GsonBuilder builder = new GsonBuilder();

            _dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

            builder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                @Override
                public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
                    String dateStr = json.getAsJsonPrimitive().getAsString();
                    // Strips any quote characters left inside the string before parsing.
                    dateStr = dateStr.replaceAll("\"", "");

                    try {
                        // SimpleDateFormat keeps mutable state while parsing, so the shared
                        // instance is locked for each parse. Bad input becomes a
                        // JsonParseException.
                        synchronized (_dateFormat) {
                            return _dateFormat.parse(dateStr);
                        }
                    } catch (ParseException e) {
                        throw new JsonParseException(e);
                    }
                }
            });
            _gsonBuilder = builder;
        }
    }

    /**
     * A null object gives "", which callers such as sendToAuthServicePostJson treat as blank and
     * reject.
     */
    public static String convertFromObject(Object sendObj) {
        if (sendObj == null) {
            return "";
        } else {
            return _gsonBuilder.create().toJson(sendObj);
        }
    }


}
