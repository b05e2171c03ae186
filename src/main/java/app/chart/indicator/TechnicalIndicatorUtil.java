package app.chart.indicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import model.MainChartMap;
import model.QuoteData;

/**
 * Computes the technical indicators a chart field asks for on a daily-type chart (model.ChartData)
 * and stores each result on the chart by its name. The settings map names each indicator with
 * its parameters: "MA"/"EMA" (periods), "BB" (days, standard deviations), "MACD" (fast, slow,
 * signal) and "MOM" (days). Unknown names and malformed parameters are skipped.
 */
public class TechnicalIndicatorUtil {

    /**
     * @param isDaily true for day-type bars (the only kind the formatter passes)
     */
    public static void tiHandler(boolean isDaily, model.ChartData chart, Map<String, Object[]> settings) {
        if (chart == null || settings == null) {
            return;
        }
        MainChartMap map = chart.getMainMap();
        List<Double> closes = new ArrayList<Double>();
        List<Double> highs = new ArrayList<Double>();
        List<Double> lows = new ArrayList<Double>();
        for (String date : map.getDates()) {
            QuoteData bar = map.getStruct(date);
            closes.add(bar.getClose());
            highs.add(bar.getHigh());
            lows.add(bar.getLow());
        }
        for (Map.Entry<String, Object[]> entry : settings.entrySet()) {
            String name = entry.getKey() == null ? "" : entry.getKey().toUpperCase();
            Object[] p = entry.getValue();
            try {
                if ("MA".equals(name) || "EMA".equals(name)) {
                    List<Double>[] lines = new List[p.length];
                    for (int i = 0; i < p.length; i++) {
                        int days = toInt(p[i]);
                        lines[i] = "MA".equals(name) ? IndicatorCalculator.sma(closes, days) : IndicatorCalculator.ema(closes, days);
                    }
                    chart.getTiData().put(name, lines);
                } else if ("BB".equals(name)) {
                    ArrayList<Double> lower = new ArrayList<Double>(), upper = new ArrayList<Double>(), middle = new ArrayList<Double>();
                    if (IndicatorCalculator.calculateBB(highs, lows, closes, toInt(p[0]), toDouble(p[1]), lower, upper,
                            new ArrayList<Double>(), new ArrayList<Double>(), middle)) {
                        chart.getTiData().put(name, new List[]{lower, middle, upper});
                    }
                } else if ("MACD".equals(name)) {
                    ArrayList<Double> m1 = new ArrayList<Double>(), m2 = new ArrayList<Double>(), diff = new ArrayList<Double>(), zero = new ArrayList<Double>();
                    if (IndicatorCalculator.calculateMacd(closes, m1, m2, diff, zero, toInt(p[0]), toInt(p[1]), toInt(p[2]))) {
                        chart.getTiData().put(name, new List[]{m1, m2, diff, zero});
                    }
                } else if ("MOM".equals(name)) {
                    ArrayList<Double> mom = new ArrayList<Double>(), avg = new ArrayList<Double>();
                    if (IndicatorCalculator.calculateMom(closes, mom, avg, toInt(p[0]))) {
                        chart.getTiData().put(name, new List[]{mom, avg});
                    }
                }
            } catch (RuntimeException e) {
                // malformed parameters for this indicator: skip it
            }
        }
    }

    private static int toInt(Object o) {
        return o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(String.valueOf(o).trim());
    }

    private static double toDouble(Object o) {
        return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(String.valueOf(o).trim());
    }
}
