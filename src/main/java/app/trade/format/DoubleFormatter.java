/*
 * Parses a numeric string into a double after stripping any '%' signs. It is a lazily created
 * singleton, and list input yields null.
 */
package app.trade.format;

import java.util.List;

public class DoubleFormatter extends BaseFormatter {

    private static DoubleFormatter instance;

    public static DoubleFormatter getInstance() {
        if (instance == null) {
            instance = new DoubleFormatter();
        }
        return instance;
    }

    @Override
    public Object formatList(List data) {
        return null;
    }

    @Override
    public Object formatString(String data) {
        String pureDigit = data;
        // For example, "12.5%" becomes 12.5, because the sign is removed and the value is not
        // divided by 100.
        if(data!=null&&data.contains("%")){
            pureDigit = data.replace("%", "");
        }
        // Null or non-numeric input throws here.
        double result = Double.parseDouble(pureDigit);

        return result;
    }

    //-----------------------------------------------------------------------------

    private DoubleFormatter() {
    }
}
