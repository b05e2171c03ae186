/*
 * Builds up to five moving-average lines from the inherited chart data's closes whenever GetTIdata
 * is called. The average kind comes from the parameter's type, and a label for each line is
 * written back into the parameter under the "MA" key. The outputs array is reused across calls, so
 * each call replaces or clears every slot. getSubTiName supplies the display names and prefers the
 * parameter's own.
 */
package app.chart.indicator;

import com.talrotia.library.chart.ui.ti.TiParameter;
import com.talrotia.library.chart.ui.ti.parameter.MaParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Moving averages of the close over the five periods of the parameter: simple (type 0), exponential (type 1) or weighted (type 2). A period below 1 gives no line.
 */
public class MaCalculator extends TiCalculator {
    private ArrayList[] outputs = new ArrayList[5];
    private String[] subTiNames = new String[]{"MA1", "MA2", "MA3", "MA4", "MA5"};
    public MaParameter parameter;

    public MaCalculator(MaParameter parameter) {
        this.parameter = parameter;
    }

    @Override
    public List[] GetTIdata() {
        if (parameter != null && chartData != null && chartData.getCloseList() != null) {
            List<Double> closeData = chartData.getCloseList();
            int[] days = {parameter.getDay1(), parameter.getDay2(), parameter.getDay3(), parameter.getDay4(), parameter.getDay5()};
            // Any type other than 1 or 2 falls back to the simple average, for both the label and
            // the calculation.
            String prefix = parameter.getType() == 1 ? "EMA" : parameter.getType() == 2 ? "WMA" : "SMA";
            // Old labels are removed first, so a period now set below 1 leaves no stale label from
            // an earlier call.
            parameter.RemovePara("MA");
            for (int i = 0; i < days.length; i++) {
                if (days[i] < 1) {
                    // Clearing the slot stops a line from an earlier call being kept for a period
                    // that is now disabled.
                    outputs[i] = null;
                    continue;
                }
                // Example: type 1 with day 10 for the second line gives the label "10-EMA:" tied
                // to "MA2".
                parameter.setPara("MA", days[i] + "-" + prefix + ":", "MA" + (i + 1));
                List<Double> line;
                if (parameter.getType() == 1) {
                    line = IndicatorCalculator.ema(closeData, days[i]);
                } else if (parameter.getType() == 2) {
                    line = IndicatorCalculator.wma(closeData, days[i]);
                } else {
                    line = IndicatorCalculator.sma(closeData, days[i]);
                }
                outputs[i] = new ArrayList<Double>(line);
            }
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
