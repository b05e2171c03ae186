/*
 * Feeds short hand-made price series to IndicatorCalculator's Bollinger band, MACD and OBV
 * routines and to StcCalculator's slow stochastic, then checks single bars of the output. The
 * calculate methods fill caller-supplied lists with one entry per bar, with null where the
 * indicator is still warming up, and return a boolean. For the MACD, that boolean is false when
 * given a zero period. The stochastic path is different: bars go into a ChartData, the data is
 * handed over with setOringalData, and GetTIdata returns an array of per-bar lists.
 */
package app.chart.indicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IndicatorCalculatorTest {

    /**
     * Boxes varargs into the List<Double> form that the calculator methods take.
     */
    private static List<Double> series(double... v) {
        List<Double> out = new ArrayList<Double>();
        for (double d : v) out.add(d);
        return out;
    }

    @Test
    public void bollingerBandsOfAFlatSeriesCollapseOnTheMean() {
        List<Double> c = series(10, 10, 10, 10, 10);
        ArrayList<Double> lower = new ArrayList<Double>(), upper = new ArrayList<Double>(), pb = new ArrayList<Double>(),
                bw = new ArrayList<Double>(), mid = new ArrayList<Double>();
        // The same series is passed for all three price arguments, so every window has the same
        // values and a standard deviation of 0.
        assertTrue(IndicatorCalculator.calculateBB(c, c, c, 3, 2, lower, upper, pb, bw, mid));
        // Warm-up bars stay empty; afterwards the bands sit on the mean and the width is 0.
        assertNull(mid.get(1));
        assertEquals(10, mid.get(4), 1e-9);
        assertEquals(10, upper.get(4), 1e-9);
        assertEquals(0, bw.get(4), 1e-9);
        // With bw at 0 on a flat series, pb has no value even after warm-up.
        assertNull(pb.get(4));
    }

    @Test
    public void macdFollowsTheEmaDifferenceAndRejectsBadPeriods() {
        List<Double> c = series(1, 2, 3, 4, 5, 6, 7, 8, 9, 10);
        ArrayList<Double> m1 = new ArrayList<Double>(), m2 = new ArrayList<Double>(), diff = new ArrayList<Double>(), zero = new ArrayList<Double>();
        assertTrue(IndicatorCalculator.calculateMacd(c, m1, m2, diff, zero, 2, 4, 3));
        // EMA(2) - EMA(4) of a steady rise is positive once both are defined (from bar 4).
        assertNull(m1.get(2));
        assertTrue(m1.get(9) > 0);
        assertEquals(m1.get(9) - m2.get(9), diff.get(9), 1e-9);
        // Unlike m1, which is null at bar 2, the zero list holds 0 from the first bar.
        assertEquals(Arrays.asList(0d, 0d), zero.subList(0, 2));
        // Only the return value is checked here; the lists still hold the results of the first
        // call.
        assertFalse(IndicatorCalculator.calculateMacd(c, m1, m2, diff, zero, 0, 4, 3));
    }

    @Test
    public void obvAddsOnUpClosesAndSubtractsOnDownCloses() {
        List<Double> c = series(10, 11, 10.5, 10.5);
        ArrayList<Double> obv = new ArrayList<Double>();
        assertTrue(IndicatorCalculator.calculateObv(c, c, c, Arrays.asList(100L, 200L, 50L, 70L), obv, false));
        // Worked trace: bar 0 starts at 0 regardless of its volume 100; 11 > 10 adds 200 (200);
        // 10.5 < 11 subtracts 50 (150); an unchanged 10.5 leaves 150.
        assertEquals(Arrays.asList(0d, 200d, 150d, 150d), obv);
    }

    @Test
    public void slowStochasticUsesItsOwnPeriods() {
        ChartData data = new ChartData();
        for (int i = 0; i < 12; i++) {
            // Twelve bars, each price argument rising by 1 per bar, all with volume 100.
            data.addOrUpdate(i, "d" + (10 + i), 10 + i, 11 + i, 9 + i, 10.5 + i, 100);
        }
        com.talrotia.library.chart.ui.ti.parameter.StcParameter slow =
                new com.talrotia.library.chart.ui.ti.parameter.StcParameter(3, 2, 0, 5, 3);
        StcCalculator calculator = new StcCalculator(slow);
        calculator.setOringalData(data);
        java.util.List[] out = calculator.GetTIdata();
        // Slow %K is the 3-bar average of the 5-bar fast %K: first defined at bar 5 + 3 - 2 = 6.
        assertNull(out[0].get(5));
        assertTrue(out[0].get(6) != null);
        // The second output starts later than the first: still null at bar 7, although out[0] has
        // a value from bar 6.
        assertNull(out[1].get(7));
    }
}
