/*
 * Maps two fixed service key strings to the ServiceType enum and hands out those strings.
 * getServiceType compares with equals against each constant in turn. It returns null for any other
 * value, including null.
 */
package com.telletro.biometric.r2fas.uap.util;

public final class ServiceKeyUtil {

    private static final String SECURITIES_SERVICE_KEY = "YOUR_SECURITIES_SERVICE_KEY";
    private static final String FUTURES_SERVICE_KEY = "YOUR_FUTURES_SERVICE_KEY";

    /**
     * Holds the securities key first and the futures key second, and getServiceKeys returns this
     * same array.
     */
    private static final String[] SERVICE_KEYS = {
            SECURITIES_SERVICE_KEY,
            FUTURES_SERVICE_KEY};

    public static ServiceType getServiceType(String serviceKey) {
        if (SECURITIES_SERVICE_KEY.equals(serviceKey)) {
            return ServiceType.SECURITIES;
        } else if (FUTURES_SERVICE_KEY.equals(serviceKey)) {
            return ServiceType.FUTURES;
        } else {
            return null;
        }
    }

    public static String getFuturesServiceKey() {
        return FUTURES_SERVICE_KEY;
    }

    public static String getSecuritiesServiceKey() {
        return SECURITIES_SERVICE_KEY;
    }

    public static String[] getServiceKeys() {
        return SERVICE_KEYS;
    }

    public enum ServiceType {SECURITIES, FUTURES}

}
