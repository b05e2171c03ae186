package model;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The bars of a daily/weekly/monthly chart keyed by their yyyyMMdd date, kept in date order.
 */
public class MainChartMap {

    private final TreeMap<String, QuoteData> map = new TreeMap<String, QuoteData>();

    /** Adds the bar for date, or replaces the one already there. */
    public synchronized void updateMap(String date, QuoteData quote) {
        map.put(date, quote);
    }

    public synchronized QuoteData getStruct(String date) {
        return map.get(date);
    }

    public synchronized void remove(String date) {
        map.remove(date);
    }

    public synchronized List<String> getDates() {
        return new ArrayList<String>(map.keySet());
    }

    public synchronized int size() {
        return map.size();
    }
}
