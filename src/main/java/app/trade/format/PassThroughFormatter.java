package app.trade.format;

import java.util.List;

/**
 * Returns each raw value unchanged. Through BaseFormatter this yields the last non-blank field's
 * text, or all of them for list types.
 */
public class PassThroughFormatter extends BaseFormatter {

    private static PassThroughFormatter instance;

    public static PassThroughFormatter getInstance() {
        if (instance == null) {
            instance = new PassThroughFormatter();
        }
        return instance;
    }

    @Override
    public Object formatList(List data) {
        return null;
    }

    @Override
    public Object formatString(String data) {
        return data;
    }

    private PassThroughFormatter() {
    }
}
