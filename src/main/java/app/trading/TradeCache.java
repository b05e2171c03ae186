package app.trading;

/**
 * Trade helper held by TradeUtil. TradeUtil creates one and keeps no state in it.
 */
public class TradeCache {
}
