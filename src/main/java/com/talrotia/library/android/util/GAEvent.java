/*
 * Event name strings for analytics, grouped by the category they belong to. Each is marked @Keep
 * so code shrinking neither removes nor renames them.
 */
package com.talrotia.library.android.util;

import androidx.annotation.Keep;

public class GAEvent {
    // category: login
    @Keep
    public static final String loginAutologin = "Login_Autologin";
    @Keep
    public static final String loginRememberMe = "Login_Remember_me";
    @Keep
    public static final String loginOK = "Login_OK";

    // category: back
    @Keep
    public static final String backButton = "Back_button";
    @Keep
    public static final String backDevice = "Back_device";

    // category: exit
    @Keep
    public static final String exitCancel = "Exit_Cancel";
    @Keep
    public static final String exitOK = "Exit_OK";

    // category: Shortcut
    @Keep
    public static final String shortcut = "Shortcut_";
}
