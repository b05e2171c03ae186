package util.quote;

import com.talrotia.library.android.util.ConfigurationUtils;

public final class QuoteTypeChecks {

    public static boolean isHkBmpOrRealTime(final ConfirmationAdapter confirmationAdapter) {
        return ConfigurationUtils.isHkQuoteTypeBmp() || ConfigurationUtils.isHkQuoteTypeRT();
    }

    public static boolean isHkSsOrMobileSs(final ConfirmationAdapter confirmationAdapter) {
        return ConfigurationUtils.isHkQuoteTypeSs() || ConfigurationUtils.isHkQuoteTypeMobileSs();
    }

    public static boolean isUsDelayed(final ConfirmationAdapter confirmationAdapter) {
        return ConfigurationUtils.isUSQuoteTypeDL();
    }

    public static boolean isUsRealTime(final ConfirmationAdapter confirmationAdapter) {
        return ConfigurationUtils.isUSQuoteTypeRT();
    }

    public static boolean isUsSs(final ConfirmationAdapter confirmationAdapter) {
        return ConfigurationUtils.isUSQuoteTypeSs();
    }
}
