package app.trade.format;

import java.util.List;

public class PercentParseFormatter extends BaseFormatter {

    private static PercentParseFormatter instance;

    public static PercentParseFormatter getInstance() {
        if (instance == null) {
            instance = new PercentParseFormatter();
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
        if(data!=null&&data.contains("%")){
            pureDigit = data.replace("%", "");
        }
        double result = Double.parseDouble(pureDigit);

        return result;
    }

    //-----------------------------------------------------------------------------

    private PercentParseFormatter() {
    }
}
