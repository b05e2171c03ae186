package com.talrotia.centaline.vioo;

import androidx.annotation.NonNull;

import com.talrotia.library.external.utils.SettingLibHelper;

/**
 * Sent as lang=TC or SC on ad and content URLs.
 */
public enum ViooWebpageUrlConstants$Query$Language {
    TC("TC"),
    SC("SC"),
    ;

    private final String queryValue;

    ViooWebpageUrlConstants$Query$Language(String queryValue) {
        this.queryValue = queryValue;
    }

    public String getQueryKey() {
        return "lang";
    }

    public String getQueryValue() {
        return queryValue;
    }

    @NonNull
    public static ViooWebpageUrlConstants$Query$Language getCurrent() {
        // Only globalLan 0 gives TC. Any other value, including unexpected ones, gives SC.
        return SettingLibHelper.globalLan == 0 ? TC : SC;
    }
}
