package detail.format;

import java.util.List;

import app.trade.format.BaseFormatter;

/**
 * Region breakdown of a stock's detail page. The catalogue (config/formatter_*.properties) maps no field to it
 * yet; its value is the field's text, list by list for chart series.
 */
public class RegionFormatter extends BaseFormatter {

    private static RegionFormatter instance;

    public static synchronized RegionFormatter getInstance() {
        if (instance == null) {
            instance = new RegionFormatter();
        }
        return instance;
    }

    private RegionFormatter() {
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
