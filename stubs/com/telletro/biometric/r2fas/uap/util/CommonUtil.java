package com.telletro.biometric.r2fas.uap.util;

/**
 * Stand-in for the string helper of the r2fas biometric SDK (com.telletro), which no registry
 * serves. Only the member the app calls.
 */
public class CommonUtil {
    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
