/*
 * Gathers static debug switches and trackers, each built with an on or off flag, plus a helper
 * that shows a string in a WebView. Several public names share one instance, so state read through
 * one name is the same as through its partner.
 */
package app.debugoptions;

import android.webkit.WebView;

import com.talrotia.library.external.utils.debug.options.QuotePackageOverridingOption;

import logging.ApiOverrideConfig;
import logging.FeatureBase;
import logging.RequestCounter;
import logging.TaggedBase;
import logging.TradeApiLogger;

public class DebugFlags {
    // =====================================
    //              Configs
    // =====================================
    public static final ApiOverrideConfig defaultPackageOption = new ApiOverrideConfig(
            false, MockApiResponses.OverrideRegistry.allOverrides);

    /**
     * Off by default, built with HK_RTSS and US_DLSS as its two packages.
     */
    public static final QuotePackageOverridingOption quotePackageOption = new QuotePackageOverridingOption(
            false,
            QuotePackageOverridingOption.QuotationPackage.HK_RTSS,
            QuotePackageOverridingOption.QuotationPackage.US_DLSS
    );

    // =====================================
    //              Trackers
    // =====================================
    public static final FeatureBase debugFlagC = new FeatureBase(
            false);
    public static final FeatureBase debugFlagD = new FeatureBase(
            false);
    public static final TradeApiLogger debugFlagE =
            new TradeApiLogger(true);
    /**
     * Built with true, but isEnabled is overridden, so it reports false whatever the constructor
     * flag.
     */
    public static final TradeApiLogger uatTradeApiFlag =
            new TradeApiLogger(true, "UAT Trade Api") {
                /**
                 * @return always false
                 */
                @Override
                public boolean isEnabled() {
                    return false;
                }
            };
    public static final RequestCounter debugFlagG =
            new RequestCounter(false);
    public static final RequestCounter debugFlagH =
            new RequestCounter(true);
    public static final RequestCounter debugFlagI =
            new RequestCounter(true);
    /** The trackers under the names their users give them. */
    public static final TaggedBase viooLog = debugFlagI;
    /**
     * recentSearchDebug is the same object as debugFlagG, and tradeApiFlag the same as debugFlagE.
     */
    public static final RequestCounter recentSearchDebug = debugFlagG;
    public static final RequestCounter tradeApiFlag = debugFlagE;
    @Deprecated
    public static final TaggedBase legacyFlag =
            new TaggedBase(true);

    // =====================================
    //              Helpers
    // =====================================
    public static void webViewLoadString(WebView webView, String dataString) {
        // Puts dataString between a fixed page start with a coloured background and a closing
        // template, inserted as markup, and loads it as UTF-8 text/html.
        String pageTemplateStart =
                "<!DOCTYPE html><html>" +
                        "<body style=\"background-color:rgb(255, 64, 255);\">";
        String pageTemplateEnd = "</body><html>";
        webView.loadDataWithBaseURL("", pageTemplateStart + dataString + pageTemplateEnd, "text/html", "UTF-8", null);
    }
}
