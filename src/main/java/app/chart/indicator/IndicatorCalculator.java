/*
 * Computes chart indicators from parallel per-bar price lists. The public calculate methods check
 * their inputs with valid and sameSize. They then either loop over the bars directly or build on
 * the package-level helpers sma, ema and wma, which return new lists as long as their input, with
 * null for bars that are not yet defined. Results are appended to caller-supplied lists, so lists
 * that already hold values get the new values after them. The helpers max and min scan inclusive
 * index ranges and also serve the stochastic-style calculations.
 */
package app.chart.indicator;

import java.util.ArrayList;
import java.util.List;

/**
 * The technical-indicator formulas. Each method fills the output lists given to it with one value
 * per input bar (null while the indicator has too few bars to be defined) and returns false when
 * the input can't carry the indicator (missing lists, lists of unequal length, a period below 1),
 * leaving the outputs empty.
 */
public class IndicatorCalculator {

    /**
     * Bollinger bands over days bars: middle = SMA of the close, upper/lower = middle plus/minus
     * noStd standard deviations. percentB = (close - lower) / (upper - lower), bandWidth =
     * (upper - lower) / middle.
     */
    public static boolean calculateBB(List<Double> high, List<Double> low, List<Double> close, int days, double noStd,
                                      ArrayList<Double> lower, ArrayList<Double> upper, ArrayList<Double> percentB,
                                      ArrayList<Double> bandWidth, ArrayList<Double> middle) {
        // high and low must match close in length even though only close feeds the bands; a
        // mismatch returns false before anything is appended.
        if (!valid(close, days) || !sameSize(close, high, low)) {
            return false;
        }
        for (int i = 0; i < close.size(); i++) {
            // The first days-1 bars can't fill a window; e.g. days = 20 leaves bars 0..18 null in
            // all five outputs, so every list stays aligned with close.
            if (i < days - 1) {
                lower.add(null);
                upper.add(null);
                percentB.add(null);
                bandWidth.add(null);
                middle.add(null);
                continue;
            }
            double sum = 0;
            for (int j = i - days + 1; j <= i; j++) {
                sum += close.get(j);
            }
            double mean = sum / days;
            double var = 0;
            for (int j = i - days + 1; j <= i; j++) {
                double d = close.get(j) - mean;
                var += d * d;
            }
            // Population deviation: the squared distances are divided by days, not days - 1.
            // Example: closes 1, 2, 3 with days = 3 give mean 2, var 2 and std sqrt(2/3) ≈ 0.816.
            double std = Math.sqrt(var / days);
            double up = mean + noStd * std;
            double lo = mean - noStd * std;
            middle.add(mean);
            upper.add(up);
            lower.add(lo);
            // A flat window (std 0) makes upper equal lower, so percentB is null instead of a
            // division by zero; bandWidth is likewise null when the mean is 0. Example: upper 12,
            // lower 8 and close 11 give percentB 3 / 4 = 0.75.
            percentB.add(up - lo == 0 ? null : (close.get(i) - lo) / (up - lo));
            bandWidth.add(mean == 0 ? null : (up - lo) / mean);
        }
        return true;
    }

    /**
     * Wilder's directional movement over n bars: +DI, -DI, ADX and ADXR (ADX averaged with the
     * ADX n bars before).
     */
    public static boolean calculateDmi(List<Double> close, List<Double> high, List<Double> low, ArrayList<Double> plusDi,
                                       ArrayList<Double> minusDi, ArrayList<Double> adx, ArrayList<Double> adxr, int n) {
        if (!valid(close, n) || !sameSize(close, high, low)) {
            return false;
        }
        // trSum, plusSum and minusSum carry the running Wilder totals, and adxValue the smoothed
        // ADX, from bar to bar, so the loop must run in bar order.
        int size = close.size();
        double trSum = 0, plusSum = 0, minusSum = 0, adxValue = 0;
        int dxCount = 0;
        double dxSum = 0;
        for (int i = 0; i < size; i++) {
            // Bar 0 has no previous bar to measure moves against, so all four outputs start with
            // null.
            if (i == 0) {
                plusDi.add(null);
                minusDi.add(null);
                adx.add(null);
                adxr.add(null);
                continue;
            }
            double upMove = high.get(i) - high.get(i - 1);
            double downMove = low.get(i - 1) - low.get(i);
            // Only the larger move counts, and only when it is positive; e.g. upMove 3 and
            // downMove 1 give plusDm 3 and minusDm 0, and equal moves give 0 for both.
            double plusDm = upMove > downMove && upMove > 0 ? upMove : 0;
            double minusDm = downMove > upMove && downMove > 0 ? downMove : 0;
            double tr = Math.max(high.get(i) - low.get(i),
                    Math.max(Math.abs(high.get(i) - close.get(i - 1)), Math.abs(low.get(i) - close.get(i - 1))));
            // Bars 1..n build plain sums; after that each total keeps (n-1)/n of itself and adds
            // the new bar. The ratio of two such sums equals the ratio of their averages, so DI
            // needs no division by n.
            if (i <= n) {
                trSum += tr;
                plusSum += plusDm;
                minusSum += minusDm;
            } else {
                trSum = trSum - trSum / n + tr;
                plusSum = plusSum - plusSum / n + plusDm;
                minusSum = minusSum - minusSum / n + minusDm;
            }
            // DI is first defined at bar n, once n moves have been summed.
            if (i < n) {
                plusDi.add(null);
                minusDi.add(null);
                adx.add(null);
                adxr.add(null);
                continue;
            }
            double pdi = trSum == 0 ? 0 : 100 * plusSum / trSum;
            double mdi = trSum == 0 ? 0 : 100 * minusSum / trSum;
            plusDi.add(pdi);
            minusDi.add(mdi);
            // DX grows as +DI and -DI move apart; e.g. pdi 30 and mdi 10 give 100 * 20 / 40 = 50.
            double dx = pdi + mdi == 0 ? 0 : 100 * Math.abs(pdi - mdi) / (pdi + mdi);
            Double adxAt = null;
            // The first n DX values are averaged plainly to seed ADX, so ADX first appears at bar
            // 2n - 1; later bars smooth it as (previous * (n-1) + dx) / n.
            if (dxCount < n) {
                dxSum += dx;
                dxCount++;
                if (dxCount == n) {
                    adxValue = dxSum / n;
                    adxAt = adxValue;
                }
            } else {
                adxValue = (adxValue * (n - 1) + dx) / n;
                adxAt = adxValue;
            }
            adx.add(adxAt);
            // adx is read by bar index, so it must be empty on entry for adx.get(i - n) to be the
            // ADX from n bars back. ADXR stays null until both values exist, which is first at bar
            // 3n - 1.
            Double before = i - n >= 0 ? adx.get(i - n) : null;
            adxr.add(adxAt != null && before != null ? (adxAt + before) / 2 : null);
        }
        return true;
    }

    /**
     * Envelope: middle = EMA of the close over ema bars, upper/lower = middle moved up/down by env
     * percent.
     */
    public static boolean calculateEnv(List<Double> close, ArrayList<Double> upper, ArrayList<Double> middle,
                                       ArrayList<Double> lower, int ema, double env) {
        if (!valid(close, ema)) {
            return false;
        }
        // ema returns null for the bars before its seed, and those nulls pass through to all three
        // bands. Example: env = 5 turns a middle of 100 into an upper of 105 and a lower of 95.
        List<Double> mid = ema(close, ema);
        for (Double m : mid) {
            middle.add(m);
            upper.add(m == null ? null : m * (1 + env / 100));
            lower.add(m == null ? null : m * (1 - env / 100));
        }
        return true;
    }

    /**
     * KDJ: RSV over rsvDay bars, K and D smoothed over kDay and dDay (starting at 50), J = 3K - 2D.
     */
    public static boolean calculateKDJ(List<Double> close, List<Double> high, List<Double> low, ArrayList<Double> k,
                                       ArrayList<Double> d, ArrayList<Double> j, int rsvDay, int kDay, int dDay) {
        if (!valid(close, rsvDay) || kDay < 1 || dDay < 1 || !sameSize(close, high, low)) {
            return false;
        }
        // K and D start from 50, so the first defined bar smooths against a neutral level rather
        // than against zero.
        double kPrev = 50, dPrev = 50;
        for (int i = 0; i < close.size(); i++) {
            if (i < rsvDay - 1) {
                k.add(null);
                d.add(null);
                j.add(null);
                continue;
            }
            double hh = max(high, i - rsvDay + 1, i);
            double ll = min(low, i - rsvDay + 1, i);
            // A window whose high equals its low gives RSV 50 instead of a division by zero;
            // otherwise e.g. high 20, low 10 and close 18 give 80.
            double rsv = hh - ll == 0 ? 50 : (close.get(i) - ll) / (hh - ll) * 100;
            // With kDay = 3 and a previous K of 50, an RSV of 80 gives K = (2 * 50 + 80) / 3 = 60;
            // D follows K the same way over dDay.
            kPrev = ((kDay - 1) * kPrev + rsv) / kDay;
            dPrev = ((dDay - 1) * dPrev + kPrev) / dDay;
            k.add(kPrev);
            d.add(dPrev);
            j.add(3 * kPrev - 2 * dPrev);
        }
        return true;
    }

    /**
     * MACD: macd1 = EMA(fast) - EMA(slow) of the close, macd2 = EMA(diffDays) of macd1, diff =
     * macd1 - macd2, zero = 0 for every bar.
     */
    public static boolean calculateMacd(List<Double> close, ArrayList<Double> macd1, ArrayList<Double> macd2,
                                        ArrayList<Double> diff, ArrayList<Double> zero, int fast, int slow, int diffDays) {
        if (!valid(close, fast) || slow < 1 || diffDays < 1) {
            return false;
        }
        List<Double> emaFast = ema(close, fast);
        List<Double> emaSlow = ema(close, slow);
        List<Double> line = new ArrayList<Double>();
        for (int i = 0; i < close.size(); i++) {
            // The difference line stays null until the slower of the two EMAs has seeded.
            Double f = emaFast.get(i), s = emaSlow.get(i);
            line.add(f == null || s == null ? null : f - s);
        }
        // ema skips the leading nulls of line and seeds from its first diffDays defined values, so
        // the signal starts diffDays - 1 bars after the line does.
        List<Double> signal = ema(line, diffDays);
        for (int i = 0; i < close.size(); i++) {
            Double m1 = line.get(i), m2 = signal.get(i);
            macd1.add(m1);
            macd2.add(m2);
            diff.add(m1 == null || m2 == null ? null : m1 - m2);
            zero.add(0d);
        }
        return true;
    }

    /**
     * Momentum: close minus the close n bars before, and its n-bar simple average.
     */
    public static boolean calculateMom(List<Double> close, ArrayList<Double> mom, ArrayList<Double> average, int n) {
        if (!valid(close, n)) {
            return false;
        }
        for (int i = 0; i < close.size(); i++) {
            // Example: n = 3 over closes 10, 11, 12, 15 gives null, null, null, 5.
            mom.add(i < n ? null : close.get(i) - close.get(i - n));
        }
        // sma gives null for any window that touches the first n null momentum values, so the
        // average starts at bar 2n - 1.
        average.addAll(sma(mom, n));
        return true;
    }

    /**
     * On-balance volume: the bar's volume is added on an up close and taken off on a down close.
     * Weighted, each bar adds volume * ((close - low) - (high - close)) / (high - low) instead.
     */
    public static boolean calculateObv(List<Double> close, List<Double> high, List<Double> low, List<Long> volume,
                                       ArrayList<Double> obv, boolean weighted) {
        // Volume entries may be null and then count as zero; high and low are required only in
        // weighted mode.
        if (close == null || volume == null || close.size() != volume.size() || (weighted && !sameSize(close, high, low))) {
            return false;
        }
        double total = 0;
        for (int i = 0; i < close.size(); i++) {
            double vol = volume.get(i) == null ? 0 : volume.get(i);
            if (weighted) {
                double range = high.get(i) - low.get(i);
                // A bar whose high equals its low adds nothing in weighted mode. Example: high 12,
                // low 8, close 11 and volume 100 add 100 * (3 - 1) / 4 = 50.
                if (range != 0) {
                    total += vol * ((close.get(i) - low.get(i)) - (high.get(i) - close.get(i))) / range;
                }
            } else if (i > 0) {
                if (close.get(i) > close.get(i - 1)) {
                    total += vol;
                } else if (close.get(i) < close.get(i - 1)) {
                    total -= vol;
                }
            }
            obv.add(total);
        }
        return true;
    }

    //-----------------------------------------------------------------------------

    /** Simple n-bar average; null until n non-null values in a row are there. */
    static List<Double> sma(List<? extends Number> values, int n) {
        List<Double> out = new ArrayList<Double>();
        for (int i = 0; i < values.size(); i++) {
            if (i < n - 1) {
                out.add(null);
                continue;
            }
            // Any null in the window makes that bar null; e.g. n = 2 over [null, 4, 6] gives null,
            // null, 5.
            double sum = 0;
            boolean complete = true;
            for (int j = i - n + 1; j <= i; j++) {
                Number v = values.get(j);
                if (v == null) {
                    complete = false;
                    break;
                }
                sum += v.doubleValue();
            }
            out.add(complete ? sum / n : null);
        }
        return out;
    }

    /** Exponential n-bar average seeded with the SMA of its first n non-null values. */
    static List<Double> ema(List<Double> values, int n) {
        List<Double> out = new ArrayList<Double>();
        // Smoothing factor 2/(n+1); e.g. n = 9 gives 0.2, so each new value carries a fifth of the
        // weight.
        double k = 2.0 / (n + 1);
        Double prev = null;
        int count = 0;
        double seed = 0;
        for (int i = 0; i < values.size(); i++) {
            Double v = values.get(i);
            // A null input gives a null output and leaves the seed and the running value
            // untouched, so gaps are skipped rather than resetting the average.
            if (v == null) {
                out.add(null);
                continue;
            }
            if (prev == null) {
                seed += v;
                count++;
                // Example: n = 3 over 1, 2, 3, 4 gives null, null, 2, then 4 * 0.5 + 2 * 0.5 = 3.
                if (count == n) {
                    prev = seed / n;
                    out.add(prev);
                } else {
                    out.add(null);
                }
            } else {
                prev = v * k + prev * (1 - k);
                out.add(prev);
            }
        }
        return out;
    }

    /** Weighted n-bar average (weights 1..n, newest heaviest). */
    static List<Double> wma(List<Double> values, int n) {
        List<Double> out = new ArrayList<Double>();
        // The weights 1 through n sum to n(n+1)/2; e.g. n = 3 over 1, 2, 3 gives (1 + 4 + 9) / 6 ≈
        // 2.33.
        double weights = n * (n + 1) / 2.0;
        for (int i = 0; i < values.size(); i++) {
            if (i < n - 1) {
                out.add(null);
                continue;
            }
            double sum = 0;
            for (int j = 0; j < n; j++) {
                sum += values.get(i - n + 1 + j) * (j + 1);
            }
            out.add(sum / weights);
        }
        return out;
    }

    static double max(List<Double> values, int from, int to) {
        // Starting from the most negative finite double lets any value in the range replace it;
        // from and to are inclusive and must lie inside the list.
        double m = -Double.MAX_VALUE;
        for (int i = from; i <= to; i++) {
            m = Math.max(m, values.get(i));
        }
        return m;
    }

    static double min(List<Double> values, int from, int to) {
        // Starts from the largest finite double so that any value in the inclusive range replaces
        // it.
        double m = Double.MAX_VALUE;
        for (int i = from; i <= to; i++) {
            m = Math.min(m, values.get(i));
        }
        return m;
    }

    /**
     * List length is not checked, so an empty list passes and the calculate methods return true
     * with empty outputs.
     */
    static boolean valid(List<Double> values, int period) {
        return values != null && period >= 1;
    }

    static boolean sameSize(List<Double> close, List<Double> high, List<Double> low) {
        return close != null && high != null && low != null && close.size() == high.size() && close.size() == low.size();
    }
}
