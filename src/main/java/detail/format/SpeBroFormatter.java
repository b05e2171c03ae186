package detail.format;

import java.util.List;

import app.trade.format.BaseFormatter;

/**
 * Special broker figures of a stock's detail page. The catalogue (config/formatter_*.properties) maps no field to it
 * yet; its value is the field's text, list by list for chart series.
 */
public class SpeBroFormatter extends BaseFormatter {

    private static SpeBroFormatter instance;

    public static synchronized SpeBroFormatter getInstance() {
        if (instance == null) {
            instance = new SpeBroFormatter();
        }
        return instance;
    }

    private SpeBroFormatter() {
    }

    @Override
    public Object formatList(List<String> list) {
        return list;
    }

    @Override
    public Object formatString(String data) {
        return data;
    }
}
