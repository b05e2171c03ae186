/*
 * Static predicates that report the configured HK and US quote types. Every result is read from
 * the global ConfigurationUtils flags.
 */
package util.quote;

import com.talrotia.library.android.util.ConfigurationUtils;

import quote.QuoteTypeAware;

public final class QuoteTypeChecks {

    /**
     * True when either the Bmp or the RT HK flag is set.
     */
    public static boolean isHkBmpOrRealTime(final QuoteTypeAware quoteTypeAware) {
        return ConfigurationUtils.isHkQuoteTypeBmp() || ConfigurationUtils.isHkQuoteTypeRT();
    }

    /**
     * True when either the Ss or the MobileSs HK flag is set.
     */
    public static boolean isHkSsOrMobileSs(final QuoteTypeAware quoteTypeAware) {
        return ConfigurationUtils.isHkQuoteTypeSs() || ConfigurationUtils.isHkQuoteTypeMobileSs();
    }

    public static boolean isUsDelayed(final QuoteTypeAware quoteTypeAware) {
        return ConfigurationUtils.isUSQuoteTypeDL();
    }

    public static boolean isUsRealTime(final QuoteTypeAware quoteTypeAware) {
        return ConfigurationUtils.isUSQuoteTypeRT();
    }

    public static boolean isUsSs(final QuoteTypeAware quoteTypeAware) {
        return ConfigurationUtils.isUSQuoteTypeSs();
    }
}
