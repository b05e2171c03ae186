package detail.format;

import java.util.List;

import app.trade.format.BaseFormatter;

/**
 * Special money-flow figures of a stock's detail page. The catalogue (config/formatter_*.properties) maps no field to it
 * yet; its value is the field's text, list by list for chart series.
 */
public class SpeFlowFormatter extends BaseFormatter {

    private static SpeFlowFormatter instance;

    public static synchronized SpeFlowFormatter getInstance() {
        if (instance == null) {
            instance = new SpeFlowFormatter();
        }
        return instance;
    }

    private SpeFlowFormatter() {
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
