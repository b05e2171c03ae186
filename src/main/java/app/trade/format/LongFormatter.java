/*
 * Converts a field value to a Long, keeping the integer part of a decimal and using -1 when no
 * number can be read.
 */
package app.trade.format;

import java.util.List;

public class LongFormatter extends BaseFormatter {

    private static LongFormatter instance;

    public static LongFormatter getInstance() {
        if (instance == null) {
            instance = new LongFormatter();
        }
        return instance;
    }

    @Override
    public Object formatList(List data) {
        return null;
    }

    @Override
    public Object formatString(String data) {
        // Blank input gives null here, though BaseFormatter already skips blank values before
        // calling this.
        if (data.trim().equals("")) {
            return null;
        }

        long value;
        try {

            // "123" gives 123; "12.75" fails here and falls back to "12", giving 12. "abc" or
            // "-.5" give -1.
            value = Long.parseLong(data);
        } catch (NumberFormatException e) {
            // fall back to the integer part of a decimal value
            int point = data.indexOf(".");
            String parsedString = point >= 0 ? data.substring(0, point) : data;
            try {
                value = Long.parseLong(parsedString);
            } catch (NumberFormatException ex) {
                value = -1;
            }

        }
        return value;
    }

    //-----------------------------------------------------------------------------

    private LongFormatter() {
    }
}
