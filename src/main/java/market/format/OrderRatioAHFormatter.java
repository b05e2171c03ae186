/*
 * Shared formatter that turns A+H order-ratio text into an OrderRatioQuote that wraps the number;
 * list values give null.
 */
package market.format;

import java.util.List;

import app.market.data.OrderRatioQuote;
import app.trade.format.BaseFormatter;

/**
 * Order ratio of the A-share of an A+H pair, as an OrderRatioQuote.
 */
public class OrderRatioAHFormatter extends BaseFormatter {

    private static OrderRatioAHFormatter instance;

    public static synchronized OrderRatioAHFormatter getInstanc() {
        if (instance == null) {
            instance = new OrderRatioAHFormatter();
        }
        return instance;
    }

    private OrderRatioAHFormatter() {
    }

    @Override
    public Object formatList(List<String> list) {
        return null;
    }

    @Override
    public Object formatString(String data) {
        // "%" is removed and spaces trimmed, so "35.2%" wraps 35.2; text that does not parse
        // throws before any quote is built.
        return new OrderRatioQuote(Double.parseDouble(data.replace("%", "").trim()));
    }
}
