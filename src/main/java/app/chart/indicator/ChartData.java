package app.chart.indicator;

import com.talrotia.library.chart.ui.ti.TiParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.QuoteData;

/**
 * The bars of one chart, as parallel lists kept in time order: date/time keys, open, high, low,
 * close and volume, plus the indicator series computed from them (one List[] per TiParameter).
 * The last* fields and quote hold the live-update state ChartDataHelper merges quotes with.
 */
public class ChartData implements Cloneable {

    public List<String> dates = new ArrayList<String>();
    public List<Double> opens = new ArrayList<Double>();
    public List<Double> highs = new ArrayList<Double>();
    public List<Double> lows = new ArrayList<Double>();
    public List<Double> closes = new ArrayList<Double>();
    public List<Long> volumes = new ArrayList<Long>();

    /** Close before the first bar shown (the previous day's close for an intraday chart). */
    public Double prevClose;
    /** Close of the bar just before the records kept, as the line builder found it. */
    public Double lastClose;
    /** Date key of the last bar updated. */
    public String lastDate;
    /** Transaction number of the last quote merged; older ones are ignored. */
    public long lastTransno;
    /** Quote volume at the last merge, so only the increase is added to the bar. */
    public long lastVolume;
    /** Latest quote snapshot merged into the chart (never null). */
    public QuoteData quote = new QuoteData();

    private HashMap<TiParameter, List<Double>[]> tiDataMap = new HashMap<TiParameter, List<Double>[]>();

    public int size() {
        return dates == null ? 0 : dates.size();
    }

    /**
     * Updates the bar at pos when it has this date, else inserts a bar there (pos == size()
     * appends).
     */
    public synchronized void addOrUpdate(int pos, String date, double open, double high, double low, double close, long volume) {
        if (pos < dates.size() && date.equals(dates.get(pos))) {
            opens.set(pos, open);
            highs.set(pos, high);
            lows.set(pos, low);
            closes.set(pos, close);
            volumes.set(pos, volume);
        } else {
            dates.add(pos, date);
            opens.add(pos, open);
            highs.add(pos, high);
            lows.add(pos, low);
            closes.add(pos, close);
            volumes.add(pos, volume);
        }
    }

    /**
     * Line-chart form: only the close is written. A new bar takes the close as all four prices
     * and no volume.
     */
    public synchronized void addOrUpdate(int pos, String date, double close) {
        if (pos < dates.size() && date.equals(dates.get(pos))) {
            closes.set(pos, close);
            if (pos < highs.size()) highs.set(pos, Math.max(highs.get(pos), close));
            if (pos < lows.size()) lows.set(pos, Math.min(lows.get(pos), close));
        } else {
            dates.add(pos, date);
            if (pos <= opens.size()) opens.add(pos, close);
            if (pos <= highs.size()) highs.add(pos, close);
            if (pos <= lows.size()) lows.add(pos, close);
            closes.add(pos, close);
            if (pos <= volumes.size()) volumes.add(pos, 0L);
        }
    }

    /**
     * Removes the bar at index from every list that has it.
     */
    public synchronized void remove(int index) {
        removeAt(dates, index);
        removeAt(opens, index);
        removeAt(highs, index);
        removeAt(lows, index);
        removeAt(closes, index);
        removeAt(volumes, index);
    }

    private static void removeAt(List<?> list, int index) {
        if (list != null && index >= 0 && index < list.size()) {
            list.remove(index);
        }
    }

    /**
     * The date key of the latest bar, or null for an empty chart.
     */
    public String getMaxTime() {
        return size() > 0 ? dates.get(dates.size() - 1) : null;
    }

    public List<String> getTimeList() {
        return dates;
    }

    public void setTimeList(List<String> list) {
        this.dates = list;
    }

    public List<Double> getOpenList() {
        return opens;
    }

    public void setOpenList(List<Double> list) {
        this.opens = list;
    }

    public List<Double> getHighList() {
        return highs;
    }

    public void setHighList(List<Double> list) {
        this.highs = list;
    }

    public List<Double> getLowList() {
        return lows;
    }

    public void setLowList(List<Double> list) {
        this.lows = list;
    }

    public List<Double> getCloseList() {
        return closes;
    }

    public void setCloseList(List<Double> list) {
        this.closes = list;
    }

    public List<Long> getVolumeList() {
        return volumes;
    }

    public void setVolumeList(List<Long> list) {
        this.volumes = list;
    }

    public HashMap<TiParameter, List<Double>[]> getTiDataMap() {
        return tiDataMap;
    }

    public List<Double>[] getTiData(TiParameter parameter) {
        return tiDataMap.get(parameter);
    }

    public void removeTiData(TiParameter parameter) {
        tiDataMap.remove(parameter);
    }

    /**
     * Copies the lists (not the values, which are immutable), so edits to the copy leave this
     * chart as it is.
     */
    @Override
    public ChartData clone() throws CloneNotSupportedException {
        ChartData copy = (ChartData) super.clone();
        copy.dates = dates == null ? null : new ArrayList<String>(dates);
        copy.opens = opens == null ? null : new ArrayList<Double>(opens);
        copy.highs = highs == null ? null : new ArrayList<Double>(highs);
        copy.lows = lows == null ? null : new ArrayList<Double>(lows);
        copy.closes = closes == null ? null : new ArrayList<Double>(closes);
        copy.volumes = volumes == null ? null : new ArrayList<Long>(volumes);
        copy.tiDataMap = new HashMap<TiParameter, List<Double>[]>(tiDataMap);
        for (Map.Entry<TiParameter, List<Double>[]> entry : copy.tiDataMap.entrySet()) {
            List<Double>[] series = entry.getValue();
            if (series == null) continue;
            series = series.clone();
            for (int i = 0; i < series.length; i++) {
                if (series[i] != null) series[i] = new ArrayList<Double>(series[i]);
            }
            entry.setValue(series);
        }
        return copy;
    }
}
