package quote;

/**
 * A view whose content depends on the quote packages bought (HK real-time/streaming, US
 * delayed/real-time/streaming); util.quote.QuoteTypeChecks answers for it from ConfigurationUtils.
 */
public interface QuoteTypeAware {
}
