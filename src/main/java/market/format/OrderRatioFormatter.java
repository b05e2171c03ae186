package market.format;

import java.util.List;

import app.trade.format.BaseFormatter;

/**
 * Order ratio (bid volume against ask volume, in percent), sent by the server as a number.
 */
public class OrderRatioFormatter extends BaseFormatter {

    private static OrderRatioFormatter instance;

    public static synchronized OrderRatioFormatter getInstanc() {
        if (instance == null) {
            instance = new OrderRatioFormatter();
        }
        return instance;
    }

    private OrderRatioFormatter() {
    }

    @Override
    public Object formatList(List<String> list) {
        return null;
    }

    @Override
    public Object formatString(String data) {
        return Double.parseDouble(data.replace("%", "").trim());
    }
}
