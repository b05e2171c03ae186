package com.talrotia.library.android.interfaces;

/**
 * Listener a quote page may hand to QuoteSmallChartFrag for taps on a spread price.
 */
public interface OnClickSpreadPriceInterface {
}
