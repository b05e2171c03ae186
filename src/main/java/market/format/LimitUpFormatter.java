/*
 * Shared formatter that turns limit-up text into a Double; list values are not formatted and give
 * null.
 */
package market.format;

import java.util.List;

import app.trade.format.BaseFormatter;

/**
 * Limit-up price of an A-share, sent by the server as a number.
 */
public class LimitUpFormatter extends BaseFormatter {

    private static LimitUpFormatter instance;

    public static synchronized LimitUpFormatter getInstanc() {
        if (instance == null) {
            instance = new LimitUpFormatter();
        }
        return instance;
    }

    private LimitUpFormatter() {
    }

    @Override
    public Object formatList(List<String> list) {
        return null;
    }

    @Override
    public Object formatString(String data) {
        // "%" is removed and spaces trimmed, so "10.5%" gives 10.5; null text throws
        // NullPointerException.
        return Double.parseDouble(data.replace("%", "").trim());
    }
}
