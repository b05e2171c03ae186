package detail.format;

import java.util.List;

import app.trade.format.BaseFormatter;

/**
 * Analysis text of a stock's detail page. The catalogue (config/formatter_*.properties) maps no field to it
 * yet; its value is the field's text, list by list for chart series.
 */
public class AnaFormatter extends BaseFormatter {

    private static AnaFormatter instance;

    public static synchronized AnaFormatter getInstance() {
        if (instance == null) {
            instance = new AnaFormatter();
        }
        return instance;
    }

    private AnaFormatter() {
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
