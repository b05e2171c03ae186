/*
 * Parses broker queue messages while keeping a running BrokerMap for each instrument code in a
 * static cache, so later messages build on earlier ones. Each call returns a new BrokerMap that
 * holds only the levels touched by this message, with its ask and bid limits taken from the cache.
 * Every change is applied to both the cached map and the returned one, in the same order.
 */
package app.trade.format;

import app.market.data.BrokerList;
import app.market.data.BrokerMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses broker queue records of the form "type|spreadNo|broker,broker,..."
 * separated by '#', keeping a cached broker map per code.
 */
public class BrokerFormatter extends BaseFormatter {

    private static BrokerFormatter instance;
    /**
     * The cache is keyed by the inherited code field. Entries are created on first use and are
     * never removed here.
     */
    private static Map<String, BrokerMap> cache = new HashMap<String, BrokerMap>();
    public static BrokerFormatter getInstance() {
        if (instance == null) {
            instance = new BrokerFormatter();
        }
        return instance;
    }


    @Override
    public Object formatString(String data) {
        String[] splitted = data.split("#");
        BrokerMap cachedValue;
        cachedValue = cache.get(code);
        BrokerMap spreadMap = new BrokerMap();

        if (cachedValue == null) {
            cachedValue = new BrokerMap();
            cache.put(code, cachedValue);
        }

        for (int i = 0; i < splitted.length; i++) {
            String[] record = splitted[i].split("\\|");
            // A two-field record carries no broker list, so splittedBroker stays null and null is
            // stored as that side's brokers.
            if (record.length == 2 || record.length == 3) {
                String score;
                String type;
                Integer spreadNo;
                String[] splittedBroker = null;

                score = record[1];
                type = record[0];
                if(record.length == 3)
                    splittedBroker = record[2].split(",");
                spreadNo = Integer.parseInt(score);
                // This reuses the level the cache already holds for this spread, if there is one,
                // so setting one side's brokers keeps the other side's. The same object is then
                // passed to both maps.
                BrokerList structValue = cachedValue.getStruct(spreadNo);
                if (structValue == null) {
                    structValue = new BrokerList();
                }

                // This runs for every record, so the returned map starts from the cached limits
                // before the record adjusts them.
                spreadMap.setAskLim(cachedValue.getAskLim());
                spreadMap.setBidLim(cachedValue.getBidLim());

                if (type.equals("A")) {
                    // a single "-1" broker entry removes the levels from this spread on
                    if (splittedBroker != null && splittedBroker.length == 1 && splittedBroker[0].equals("-1")) {
                        // Example "A|4|-1" calls reduceAskLim(3) on both maps, and no level entry
                        // is written.
                        cachedValue.reduceAskLim(spreadNo - 1);
                        spreadMap.reduceAskLim(spreadNo - 1);
                    } else {
                        structValue.setAskBrokers(splittedBroker);
                        cachedValue.setAskLim(spreadNo);
                        spreadMap.setAskLim(spreadNo);
                        structValue.setSpreadNo(spreadNo);
                        cachedValue.updateMap(spreadNo, structValue);
                        spreadMap.updateMap(spreadNo, structValue);
                    }
                } else if (type.equals("B")) {
                    if (splittedBroker != null && splittedBroker.length == 1 && splittedBroker[0].equals("-1")) {
                        cachedValue.reduceBidLim(spreadNo - 1);
                        spreadMap.reduceBidLim(spreadNo - 1);
                    } else {
                        structValue.setBidBrokers(splittedBroker);
                        cachedValue.setBidLim(spreadNo);
                        spreadMap.setBidLim(spreadNo);
                        structValue.setSpreadNo(spreadNo);

                        cachedValue.updateMap(spreadNo, structValue);

                        spreadMap.updateMap(spreadNo, structValue);
                    }
                }

            }
        }

        return spreadMap;
    }

    //-----------------------------------------------------------------------------

    private BrokerFormatter() {
    }

    @Override
    public Object formatList(List data) {
        return null;
    }
}
