/*
 * Collects one underlying's daily records in a date-sorted map. Adding a date that is already
 * present replaces that day's record.
 */
package model;

import java.util.TreeMap;

/**
 * The daily derivative (warrant/CBBC) statistics of one underlying, keyed by yyyyMMdd date.
 */
public class DerivativeChartData {

    private final TreeMap<String, DerivativeRecord> map = new TreeMap<String, DerivativeRecord>();
    private String stockCode;

    public synchronized void addToMap(String date, DerivativeRecord record) {
        map.put(date, record);
    }

    /**
     * Returns a copy, so callers can iterate over it while addToMap runs on another thread.
     */
    public synchronized TreeMap<String, DerivativeRecord> getMap() {
        return new TreeMap<String, DerivativeRecord>(map);
    }

    public void setStockStock(String code) {
        this.stockCode = code;
    }

    public String getStockStock() {
        return stockCode;
    }
}
