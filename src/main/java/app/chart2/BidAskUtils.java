/*
 * Returns one of two fixed code strings, chosen by the configured mobile quote type.
 */
package app.chart2;

import com.talrotia.library.android.util.ConfigurationUtils;

public final class BidAskUtils {

    public final static String getBidAsk(){
        return ConfigurationUtils.isHkQuoteTypeMobileSs() ? "535" : "241";
    }
}
