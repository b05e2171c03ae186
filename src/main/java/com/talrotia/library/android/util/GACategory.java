/*
 * Category name strings for analytics, each marked @Keep so code shrinking neither removes nor
 * renames them.
 */
package com.talrotia.library.android.util;

import androidx.annotation.Keep;

public class GACategory {
    /*** USE Keep Annotation due to obfuscation */

    @Keep
    public static final String login = "Login";
    @Keep
    public static final String back = "Back";
    @Keep
    public static final String exit = "Exit";
    @Keep
    public static final String shortCut = "Shortcut";
}
