/*
 * Computes the two stochastic lines from the chart's highs, lows and closes, once setOringalData
 * has supplied the data. GetTIdata also rewrites the parameter's "STC" label to show the periods
 * used, and returns the lines aligned bar for bar with the closes.
 */
package app.chart.indicator;

import com.talrotia.library.chart.ui.ti.TiParameter;
import com.talrotia.library.chart.ui.ti.parameter.StcParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stochastic oscillator. Fast (type 1): %K = where the close stands in the kDay high-low range, %D = its dDay average. Slow (other types, periods pKDay/pDDay): %K is the fast %D and %D its average.
 */
public class StcCalculator extends TiCalculator {
    /**
     * GetTIdata returns this same array on every call, putting new lists in both slots each time.
     */
    private ArrayList[] outputs = new ArrayList[2];
    private String[] subTiNames = new String[]{"%K", "%D"};
    public StcParameter parameter;

    public StcCalculator(StcParameter parameter) {
        this.parameter = parameter;
    }

    @Override
    public List[] GetTIdata() {
        if (parameter != null && chartData != null && chartData.getCloseList() != null && chartData.getHighList() != null
                && chartData.getLowList() != null) {
            // The slow oscillator has its own pair of periods (pKDay, pDDay).
            boolean fast = parameter.getType() == 1;
            int kDay = fast ? parameter.getKDay() : parameter.getpKDay();
            int dDay = fast ? parameter.getDDay() : parameter.getpDDay();
            // Periods below 1 give null before the parameter's label is touched.
            if (kDay < 1 || dDay < 1) {
                return null;
            }
            // With type 1, kDay 9 and dDay 3, the label becomes "9&3 Fast STC".
            parameter.RemovePara("STC");
            parameter.setPara("STC", kDay + "&" + dDay + (parameter.getType() == 1 ? " Fast STC" : " Slow STC"), "");
            List<Double> close = chartData.getCloseList();
            List<Double> high = chartData.getHighList();
            List<Double> low = chartData.getLowList();
            ArrayList<Double> fastK = new ArrayList<Double>();
            for (int i = 0; i < close.size(); i++) {
                // Bars before a full kDay window get null so indexes match the bars; with kDay 9
                // the first value is at index 8.
                if (i < kDay - 1) {
                    fastK.add(null);
                    continue;
                }
                double hh = IndicatorCalculator.max(high, i - kDay + 1, i);
                double ll = IndicatorCalculator.min(low, i - kDay + 1, i);
                // A flat range gives 50 instead of dividing by zero; high 110, low 100, close 105
                // gives (105 - 100) / 10 * 100 = 50.
                fastK.add(hh - ll == 0 ? 50d : (close.get(i) - ll) / (hh - ll) * 100);
            }
            List<Double> fastD = IndicatorCalculator.sma(fastK, dDay);
            if (parameter.getType() == 1) {
                outputs[0] = fastK;
                outputs[1] = new ArrayList<Double>(fastD);
            } else {
                // For slow, the fast %D is averaged again with the same dDay to give %D.
                outputs[0] = new ArrayList<Double>(fastD);
                outputs[1] = new ArrayList<Double>(IndicatorCalculator.sma(fastD, dDay));
            }
            return outputs;
        } else {
            return null;
        }
    }

    @Override
    public String[] getSubTiName() {
        // A non-empty name list from the parameter replaces the default "%K", "%D" and is kept for
        // later calls.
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
