package com.talrotia.centaline.vioo;

/**
 * Ad layout, sent as type=<name>. Only CENTER is remembered as shown and skipped on later checks.
 */
public enum ViooWebpageUrlConstants$Query$Type {
    FULL("FULL"),
    BANNER("BANNER"),
    CENTER("CENTER"),
    ;

    private final String queryValue;

    ViooWebpageUrlConstants$Query$Type(String queryValue) {
        this.queryValue = queryValue;
    }

    public String getQueryKey() {
        return "type";
    }

    public String getQueryValue() {
        return queryValue;
    }
}
