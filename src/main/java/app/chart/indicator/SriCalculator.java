/*
 * Computes the RSI of the close with Wilder smoothing on each GetTIdata call, labelling it in the
 * parameter as, for example, "14 RSI". A simple moving average of that RSI fills the second output
 * slot. The average gain and loss carry over from bar to bar.
 */
package app.chart.indicator;

import com.talrotia.library.chart.ui.ti.TiParameter;
import com.talrotia.library.chart.ui.ti.parameter.SriParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Relative strength index of the close over day bars (Wilder smoothing), with its smaDay simple average.
 */
public class SriCalculator extends TiCalculator {
    private ArrayList[] outputs = new ArrayList[2];
    private String[] subTiNames = new String[]{"RSI", "SMA"};
    public SriParameter parameter;

    public SriCalculator(SriParameter parameter) {
        this.parameter = parameter;
    }

    @Override
    public List[] GetTIdata() {
        if (parameter != null && chartData != null && chartData.getCloseList() != null && parameter.getDay() >= 1) {
            int n = parameter.getDay();
            parameter.RemovePara("RSI");
            parameter.setPara("RSI", n + " RSI", "RSI");
            List<Double> closeData = chartData.getCloseList();
            ArrayList<Double> rsi = new ArrayList<Double>();
            double gain = 0, loss = 0;
            for (int i = 0; i < closeData.size(); i++) {
                // Bar 0 has no earlier close, so there is no change to measure.
                if (i == 0) {
                    rsi.add(null);
                    continue;
                }
                double change = closeData.get(i) - closeData.get(i - 1);
                double g = Math.max(change, 0), l = Math.max(-change, 0);
                // Bars 1..n sum gains and losses, and at bar n the sums are divided into the first
                // averages, so RSI is first defined at bar n.
                if (i <= n) {
                    gain += g;
                    loss += l;
                    if (i < n) {
                        rsi.add(null);
                        continue;
                    }
                    gain /= n;
                    loss /= n;
                } else {
                    // After the seed, each average keeps (n-1)/n of itself; e.g. n = 14, an
                    // average gain of 1.0 and a new gain of 2.4 give (13 + 2.4) / 14 = 1.1.
                    gain = (gain * (n - 1) + g) / n;
                    loss = (loss * (n - 1) + l) / n;
                }
                // With neither gain nor loss on average the reading is 50; otherwise e.g. gain 2
                // and loss 1 give 100 * 2 / 3 ≈ 66.7.
                rsi.add(gain + loss == 0 ? 50d : 100 * gain / (gain + loss));
            }
            outputs[0] = rsi;
            // The average gives null for windows that contain the leading null RSI values, and a
            // smaDay below 1 leaves the second line null.
            outputs[1] = parameter.getSmaDay() >= 1 ? new ArrayList<Double>(IndicatorCalculator.sma(rsi, parameter.getSmaDay())) : null;
            return outputs;
        } else {
            return null;
        }
    }

    /**
     * Non-empty names from the parameter overwrite the defaults and stay set.
     */
    @Override
    public String[] getSubTiName() {
        String[] nameList = parameter.getSubTiName();
        if (nameList != null && nameList.length > 0)
            subTiNames = nameList;
        return subTiNames;
    }

    @Override
    public TiParameter getBasicPara() {
        return parameter;
    }

}
