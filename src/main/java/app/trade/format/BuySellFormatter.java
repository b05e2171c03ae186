/*
 * Parses buy/sell depth records into SpreadMap levels keyed by spread number. It keeps a running
 * SpreadMap for the instrument in IqStorage under the formatter's type. Each level goes into both
 * that stored map and a new map that is returned for this message only.
 */
package app.trade.format;

import app.market.data.OrderBookLevel;
import app.market.data.SpreadMap;
import storage.IqStorage;

import java.util.List;

public class BuySellFormatter extends BaseFormatter {

    private static BuySellFormatter instance;

    public static BuySellFormatter getInstance() {
        if (instance == null) {
            instance = new BuySellFormatter();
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
        // Looks up the stored map by the inherited code and type. The first message for a pair
        // creates and stores an empty map.
        SpreadMap cachedMap = (SpreadMap) IqStorage.getIQStorage(code).getFieldValueMap().get(this.type);
        if (cachedMap == null) {
            cachedMap = new SpreadMap();
            IqStorage.getIQStorage(code).getFieldValueMap().put(this.type, cachedMap);
        }
        SpreadMap spreadMap = new SpreadMap();
        for (int i = 0; i < splitted.length; i++) {

            String[] record = splitted[i].split("\\|");
            // Fields are read from index 1 onward: volume, side, spread and an optional price.
            // Field 0 is not read.
            if( record.length >= 4 ) {

                OrderBookLevel orderStruct = new OrderBookLevel();
                String nextAskVolume, nextAskPrice;
                String score;
                String type;
                Integer spreadNo;

                if (record[3] != null) {
                    score = record[3].trim();
                    if (!score.equals("")) {
                        nextAskPrice = "";

                        nextAskVolume = record[1];
                        type = record[2].trim();
                        // Only a record with exactly five fields sets the price. For example,
                        // "x|500|A|2|10.25" gives ask volume 500 and ask price 10.25 at spread 2.
                        // With four or six fields, the price stays "".
                        if (record.length == 5) {
                            nextAskPrice = record[4];
                        }
                        if (type.equals("B")) {
                            orderStruct.setBidVolume(nextAskVolume);
                            orderStruct.setBidPrice(nextAskPrice);
                        } else if (type.equals("A")) {
                            orderStruct.setAskVolume(nextAskVolume);
                            orderStruct.setAskPrice(nextAskPrice);
                        }

                        spreadNo = Integer.parseInt(score);
                        orderStruct.setSpreadNo(spreadNo);
                        cachedMap.updateMap(spreadNo, orderStruct);
                        spreadMap.updateMap(spreadNo, orderStruct);
                    }
                }
            }
        }
        return spreadMap;
    }

    //-----------------------------------------------------------------------------

    private BuySellFormatter() {
    }
}
