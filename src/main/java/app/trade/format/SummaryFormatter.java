/*
 * Parses an "up|no|down|noTrv" count string into an UpDownCount; list payloads give null.
 */
package app.trade.format;

import app.market.data.UpDownCount;

import java.util.List;

public class SummaryFormatter extends BaseFormatter {

    private static SummaryFormatter instance;
    String code2 = "160";

    public static SummaryFormatter getInstance() {
        if (instance == null) {
            instance = new SummaryFormatter();
        }
        return instance;
    }

    @Override
    public Object formatList(List data) {
        return null;
    }

    @Override
    public Object formatString(String data) {
        String[] splitData = data.split("\\|");
        UpDownCount upDownCount = new UpDownCount();
        // Only exactly four fields are read: "12|3|7|1" sets up 12, no 3, down 7 and noTrv 1, so
        // the second field is no and the third is down. Any other count returns an empty
        // UpDownCount. A non-numeric field throws, which BaseFormatter catches, dropping that
        // value.
        if(splitData.length == 4){
			long  up, down, no, noTrv;

            up = Long.parseLong(splitData[0]);
            no = Long.parseLong(splitData[1]);
            down = Long.parseLong(splitData[2]);
            noTrv = Long.parseLong(splitData[3]);
            
            upDownCount.setUp(up);
            upDownCount.setNo(no);
            upDownCount.setDown(down);
            upDownCount.setNoTrv(noTrv);
        }
        return upDownCount;
    }

    //-----------------------------------------------------------------------------

    private SummaryFormatter() {
    }
}
