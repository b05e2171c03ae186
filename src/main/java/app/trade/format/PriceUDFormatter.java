/*
 * Parses one "up|no|down" string into an UpDownCount, taking the three counts in that order. Any
 * other field count returns an UpDownCount with nothing set, and a non-numeric field throws
 * NumberFormatException.
 */
package app.trade.format;

import app.market.data.UpDownCount;

import java.util.List;

public class PriceUDFormatter extends BaseFormatter {

    private static PriceUDFormatter instance;
    String code3 = "92";

    public static PriceUDFormatter getInstance() {
        if (instance == null) {
            instance = new PriceUDFormatter();
        }
        return instance;
    }

    @Override
    public Object formatList(List data) {
        return null;
    }

    @Override
    public Object formatString(String data) {
        // String.split drops trailing empty fields, so "5|2|" gives two parts and the empty
        // result, while "5|2|3" sets up 5, no 2, down 3.
        String[] splitData = data.split("\\|");
        UpDownCount upDownCount = new UpDownCount();
        if(splitData.length == 3){
			long  up, down, no;

            up = Long.parseLong(splitData[0]);
            no = Long.parseLong(splitData[1]);
            down = Long.parseLong(splitData[2]);
            upDownCount.setUp(up);
            upDownCount.setNo(no);
            upDownCount.setDown(down);
        }
        return upDownCount;
    }

    //-----------------------------------------------------------------------------

    private PriceUDFormatter() {
    }
}
