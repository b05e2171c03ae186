package com.talrotia.centaline.vioo;

/**
 * Screen an ad is requested for, sent as screen=<name>. Together with Access, it keys the
 * center-ad shown table.
 */
public enum ViooWebpageUrlConstants$Query$Screen {
    HOME("HOME"),
    QUOTES("QUOTES"),
    INFO("INFO"),
    TRADE("TRADE"),
    IPO("IPO"),
    ME("ME"),
    ;

    private final String queryValue;

    ViooWebpageUrlConstants$Query$Screen(String queryValue) {
        this.queryValue = queryValue;
    }

    public String getQueryKey() {
        return "screen";
    }

    public String getQueryValue() {
        return queryValue;
    }
}
