package detail.format;

import java.util.List;

import app.trade.format.BaseFormatter;

/**
 * Special stock figures of a stock's detail page. The catalogue (config/formatter_*.properties) maps no field to it
 * yet; its value is the field's text, list by list for chart series.
 */
public class SpeStkFormatter extends BaseFormatter {

    private static SpeStkFormatter instance;

    public static synchronized SpeStkFormatter getInstance() {
        if (instance == null) {
            instance = new SpeStkFormatter();
        }
        return instance;
    }

    private SpeStkFormatter() {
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
