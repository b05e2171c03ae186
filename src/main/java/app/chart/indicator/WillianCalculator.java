/*
 * Computes Williams %R from the chart's high, low and close lists, plus a simple average of it, as
 * two series that line up with the bars. It returns null when the parameter or any list is
 * missing, or when n_diff is below 1. Otherwise it relabels the parameter's "WR" entry with the
 * period, for example "14 %R".
 */
package app.chart.indicator;

import com.talrotia.library.chart.ui.ti.TiParameter;
import com.talrotia.library.chart.ui.ti.parameter.WillianParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Williams %R over n_diff bars (0 at the high, -100 at the low of the range), with its smaDay simple average.
 */
public class WillianCalculator extends TiCalculator {
    private ArrayList[] outputs = new ArrayList[2];
    private String[] subTiNames = new String[]{"%R", "SMA"};
    public WillianParameter parameter;

    public WillianCalculator(WillianParameter parameter) {
        this.parameter = parameter;
    }

    @Override
    public List[] GetTIdata() {
        if (parameter != null && chartData != null && chartData.getCloseList() != null && chartData.getHighList() != null
                && chartData.getLowList() != null && parameter.getN_diff() >= 1) {
            int n = parameter.getN_diff();
            parameter.RemovePara("WR");
            parameter.setPara("WR", n + " %R", "%R");
            List<Double> close = chartData.getCloseList();
            List<Double> high = chartData.getHighList();
            List<Double> low = chartData.getLowList();
            ArrayList<Double> wr = new ArrayList<Double>();
            for (int i = 0; i < close.size(); i++) {
                // The first n-1 bars have no full window, so they get null, which keeps the series
                // aligned with the bars.
                if (i < n - 1) {
                    wr.add(null);
                    continue;
                }
                double hh = IndicatorCalculator.max(high, i - n + 1, i);
                double ll = IndicatorCalculator.min(low, i - n + 1, i);
                // Example: with n 3, highest 12, lowest 8 and close 11, the result is
                // (12-11)/(12-8)*-100 = -25. A flat range would divide by zero, so it returns the
                // midpoint -50 instead.
                wr.add(hh - ll == 0 ? -50d : (hh - close.get(i)) / (hh - ll) * -100);
            }
            outputs[0] = wr;
            // When smaDay is below 1, the second line is null.
            outputs[1] = parameter.getSmaDay() >= 1 ? new ArrayList<Double>(IndicatorCalculator.sma(wr, parameter.getSmaDay())) : null;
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
