package market.format;

import java.util.List;

import app.trade.format.BaseFormatter;

/**
 * Fluctuation (amplitude) of a quote in percent, sent by the server as a number.
 */
public class FluctuationFormatter extends BaseFormatter {

    private static FluctuationFormatter instance;

    public static synchronized FluctuationFormatter getInstanc() {
        if (instance == null) {
            instance = new FluctuationFormatter();
        }
        return instance;
    }

    private FluctuationFormatter() {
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
