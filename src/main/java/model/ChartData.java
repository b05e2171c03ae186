package model;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One daily-type chart as the chart field formatter builds it from history lines: the bars by
 * date (MainChartMap), the dates this update touched, the stock, the date of the bar the live
 * quote updates, and the technical-indicator series computed on it (by indicator name).
 */
public class ChartData {

    private final MainChartMap mainMap = new MainChartMap();
    private final Set<String> refreshKeySet = new LinkedHashSet<String>();
    private final Map<String, List<Double>[]> tiData = new HashMap<String, List<Double>[]>();
    private String stockCode;
    private String realtimeDate;
    private boolean disTI;

    public MainChartMap getMainMap() {
        return mainMap;
    }

    public Set<String> getRefreshKeySet() {
        return refreshKeySet;
    }

    /**
     * The two latest dates, latest first, or null with fewer than two bars.
     */
    public String[] getLatestTwoDate() {
        List<String> dates = mainMap.getDates();
        if (dates.size() < 2) {
            return null;
        }
        return new String[]{dates.get(dates.size() - 1), dates.get(dates.size() - 2)};
    }

    public void removeOneFromMainChart(String date) {
        mainMap.remove(date);
        refreshKeySet.remove(date);
    }

    /** Whether technical indicators are shown (and so computed) on this chart. */
    public void setDisTI(boolean disTI) {
        this.disTI = disTI;
    }

    public boolean isDisTI() {
        return disTI;
    }

    /** The date of the bar that live quotes update. */
    public void setRealtime4LastRecord(String date) {
        this.realtimeDate = date;
    }

    public String getRealtime4LastRecord() {
        return realtimeDate;
    }

    public void setStockStock(String code) {
        this.stockCode = code;
    }

    public String getStockStock() {
        return stockCode;
    }

    public Map<String, List<Double>[]> getTiData() {
        return tiData;
    }
}
