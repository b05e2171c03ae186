/*
 * Shared formatter that turns limit-down text into a Double; list values are not formatted and
 * give null.
 */
package market.format;

import java.util.List;

import app.trade.format.BaseFormatter;

/**
 * Limit-down price of an A-share, sent by the server as a number.
 */
public class LimitDownFormatter extends BaseFormatter {

    private static LimitDownFormatter instance;

    public static synchronized LimitDownFormatter getInstanc() {
        if (instance == null) {
            instance = new LimitDownFormatter();
        }
        return instance;
    }

    private LimitDownFormatter() {
    }

    @Override
    public Object formatList(List<String> list) {
        return null;
    }

    @Override
    public Object formatString(String data) {
        // "%" is removed and spaces trimmed, so " 9.87 " gives 9.87; empty text throws
        // NumberFormatException.
        return Double.parseDouble(data.replace("%", "").trim());
    }
}
