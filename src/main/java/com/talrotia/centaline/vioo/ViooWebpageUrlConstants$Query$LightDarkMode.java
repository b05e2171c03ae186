package com.talrotia.centaline.vioo;

import androidx.annotation.NonNull;

import com.talrotia.mq.setting.SettingHelper;

/**
 * Sent as view=light or view=dark on content and order-type URLs.
 */
public enum ViooWebpageUrlConstants$Query$LightDarkMode {
    LIGHT("light"),
    DARK("dark"),
    ;

    private final String queryValue;

    ViooWebpageUrlConstants$Query$LightDarkMode(String queryValue) {
        this.queryValue = queryValue;
    }

    public String getQueryKey() {
        return "view";
    }

    public String getQueryValue() {
        return queryValue;
    }

    @NonNull
    public static ViooWebpageUrlConstants$Query$LightDarkMode getCurrent() {
        // Only bgColor 2 gives DARK. Every other value gives LIGHT.
        return SettingHelper.bgColor == 2 ? DARK : LIGHT;
    }
}
