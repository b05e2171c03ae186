/*
 * Turns an order-book depth message into a fresh SpreadMap of OrderBookLevel entries, one for each
 * '#'-separated record, keyed by spread number. formatString picks the record layout from the
 * inherited type field. Types "241" and "535" go to formatStringFor10T, which reads four fields
 * per record, and every other type uses a three-field layout. Nothing is cached between calls, and
 * each call builds and returns a new map.
 */
package app.trade.format;

import app.log.Logger;
import app.market.data.OrderBookLevel;
import app.market.data.SpreadMap;
import app.util.NumberDisplay;

import java.util.List;

public class BidAskQtyFormatter extends BaseFormatter {

    private static BidAskQtyFormatter instance;

    public static BidAskQtyFormatter getInstance() {
        if (instance == null) {
            instance = new BidAskQtyFormatter();
        }
        return instance;
    }

    @Override
    public Object formatList(List data) {
        return null;
    }

    @Override
    public Object formatString(String data) {
        Logger.debug("Formatter535","["+type+"]:"+data);
        // This compares the inherited type field. Inside the else branch, a local variable named
        // type shadows it and holds the side letter instead.
        if(type.equals("241") || type.equals("535")){
            return formatStringFor10T(data);
        }else{
            String[] splitted = data.split("#");
            SpreadMap spreadMap = new SpreadMap();
            for (int i = 0; i < splitted.length; i++) {
                // Java's split drops trailing empty strings, so a record such as "12345007|B|"
                // yields only two fields and the length check skips it.
                String[] record = splitted[i].split("\\|");
                if (record.length == 3) {
                    OrderBookLevel orderStruct = new OrderBookLevel();
                    String nextAskNumber, nextAskVolume;
                    String score;
                    String type;
                    Integer spreadNo;

                    if (record[2] != null) {
                        score = record[2].trim();
                        if (!score.equals("")) {
                            nextAskNumber = "";
                            nextAskVolume = record[0];
                            // the last three digits hold the number of orders
                            if(nextAskVolume != null && !nextAskVolume.trim().equals("")){
                                    nextAskNumber = nextAskVolume.substring(nextAskVolume.length() - 3);
                                    nextAskVolume = nextAskVolume.substring(0, nextAskVolume.length() - 3);
                            } else {
                                    nextAskVolume = "";
                            }
                            type = record[1].trim();

                            // A side other than "B" or "A" still stores a level, which then
                            // carries only its spread number.
                            if (type.equals("B")) {

                                orderStruct.setBidNumber(nextAskNumber);
                                orderStruct.setBidVolume(nextAskVolume);
                            } else if (type.equals("A")) {
                                orderStruct.setAskNumber(nextAskNumber);
                                orderStruct.setAskVolume(nextAskVolume);
                            }

                            // The spread field must be an integer. Anything else makes parseInt
                            // throw, which aborts the whole message.
                            spreadNo = Integer.parseInt(score);
                            orderStruct.setSpreadNo(spreadNo);
                            spreadMap.updateMap(spreadNo, orderStruct);
                        }
                    }
                }
            }

        return spreadMap;
        }
    }
        public Object formatStringFor10T(String data) {
         String[] splitted = data.split("#");
            SpreadMap spreadMap = new SpreadMap();
            for (int i = 0; i < splitted.length; i++) {
                String[] record = splitted[i].split("\\|");
                // The layout here is volume|orders|side|spread, so the order count has its own
                // field rather than being packed into the volume.
                if (record.length == 4) {
                    OrderBookLevel orderStruct = new OrderBookLevel();
                    String nextBidNumber, nextBidVolume;
                    String type;
                    Integer spreadNo;

                    if (record[3] != null && !record[3].trim().equals("")) {
                        nextBidVolume = record[0];
                        nextBidNumber = record[1];
                            type = record[2].trim();

                            if (type.equals("B")) {

                                // Both values go through the NumberDisplay helpers before they are
                                // stored, whereas the three-field layout stores the raw text.
                                orderStruct.setBidNumber(NumberDisplay.getNumberOfOrderDisplay(nextBidNumber));
                                orderStruct.setBidVolume(NumberDisplay.getNumberOfShareDisplay(nextBidVolume));
                            } else if (type.equals("A")) {
                                orderStruct.setAskNumber(NumberDisplay.getNumberOfOrderDisplay(nextBidNumber));
                                orderStruct.setAskVolume(NumberDisplay.getNumberOfShareDisplay(nextBidVolume));
                            }

                            spreadNo = Integer.parseInt(record[3].trim());
                            orderStruct.setSpreadNo(spreadNo);
                            spreadMap.updateMap(spreadNo, orderStruct);

                    }
                }
            }

            return spreadMap;
        }

    //-----------------------------------------------------------------------------

    private BidAskQtyFormatter() {
    }
}
