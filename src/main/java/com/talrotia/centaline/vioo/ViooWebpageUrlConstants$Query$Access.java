package com.talrotia.centaline.vioo;

import androidx.annotation.NonNull;

import com.talrotia.library.android.util.AppUtils;

/**
 * Sent as access=PUBLIC or PRIVATE. Together with Screen, it also keys the center-ad shown table.
 */
public enum ViooWebpageUrlConstants$Query$Access {
    PUBLIC("PUBLIC"),
    PRIVATE("PRIVATE"),
    ;

    private final String queryValue;

    ViooWebpageUrlConstants$Query$Access(String queryValue) {
        this.queryValue = queryValue;
    }

    public String getQueryKey() {
        return "access";
    }

    public String getQueryValue() {
        return queryValue;
    }

    @NonNull
    public static ViooWebpageUrlConstants$Query$Access getCurrent() {
        // Read at call time: a dynamic session gives PRIVATE, otherwise PUBLIC.
        return AppUtils.isDynamicSession ? PRIVATE : PUBLIC;
    }
}
