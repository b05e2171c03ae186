package detail.format;

import java.util.List;

import app.trade.format.BaseFormatter;

/**
 * Top-5 list of a stock's detail page. The catalogue (config/formatter_*.properties) maps no field to it
 * yet; its value is the field's text, list by list for chart series.
 */
public class Top5Formatter extends BaseFormatter {

    private static Top5Formatter instance;

    public static synchronized Top5Formatter getInstance() {
        if (instance == null) {
            instance = new Top5Formatter();
        }
        return instance;
    }

    private Top5Formatter() {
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
