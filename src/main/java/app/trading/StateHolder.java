package app.trading;

/**
 * State holder kept by TradeUtil. TradeUtil creates one and keeps no state in it.
 */
public class StateHolder {
}
