/*
 * Passes string data through unchanged. List input is not handled and yields null.
 */
package app.trade.format;

import java.util.List;

public class StringFormatter extends BaseFormatter {

    private static StringFormatter instance;

    public static StringFormatter getInstance() {
        if (instance == null) {
            instance = new StringFormatter();
        }
        return instance;
    }

    @Override
    public Object formatList(List data) {
        return null;
    }

    @Override
    public Object formatString(String data) {
        // The caller receives the same String object it passed in.
        return data;
    }

    private StringFormatter() {
    }
}
