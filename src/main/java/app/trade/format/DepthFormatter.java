/*
 * Parses a depth string of '#'-separated records into a DepthMap of DepthLevel entries, one per
 * record, keyed by spread number plus side letter.
 */
package app.trade.format;

import app.market.data.DepthLevel;
import app.market.data.DepthMap;

import java.util.List;

public class DepthFormatter extends BaseFormatter {

    private static DepthFormatter instance;

    public static DepthFormatter getInstance() {
        if (instance == null) {
            instance = new DepthFormatter();
        }
        return instance;
    }

    @Override
    public Object formatList(List data) {
        return null;
    }

    @Override
    public Object formatString(String data) {
        String[] splitted = data.split("#");
        DepthMap depthMap = new DepthMap();
        for (int i = 0; i < splitted.length; i++) {
            DepthLevel depthStruct = new DepthLevel();

            // Each record is price|qty|side|spreadNo. A record with fewer than four fields throws,
            // and BaseFormatter then drops the whole string.
            String[] record = splitted[i].split("\\|");

            String spreadNo;
            String type;
            String qty;
            String price;

            spreadNo = record[3];
            depthStruct.setSpreadNo(spreadNo);
            type = record[2];
            price = record[0];
            qty = record[1];
            // The level is registered before its prices are filled in; "10.5|200|A|1" goes under
            // key "1A" with ask price "10.5" and ask quantity "200".
            depthMap.addToMap(spreadNo + type, depthStruct);

            if (type.equals("A")) {
                depthStruct.setAskPrice(price);
                depthStruct.setAskQty(qty);
            } else if(type.endsWith("B")){
                depthStruct.setBidPrice(price);
                depthStruct.setBidQty(qty);
            }

        }

        return depthMap;
    }

    //-----------------------------------------------------------------------------

    private DepthFormatter() {
    }
}
