/*
 * Computes Bollinger %B from the inherited chart data by running IndicatorCalculator.calculateBB
 * and keeping only its percentB output, discarding the other four lists. The parameter's label
 * entry is rebuilt on each call.
 */
package app.chart.indicator;

import com.talrotia.library.chart.ui.ti.TiParameter;
import com.talrotia.library.chart.ui.ti.parameter.PBParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Bollinger %B: where the close stands between the lower (0) and upper (1) band.
 */
public class PBCalculator extends TiCalculator {
    private ArrayList[] outputs = new ArrayList[1];
    private String[] subTiNames = new String[]{"%B"};
    public PBParameter parameter;

    public PBCalculator(PBParameter parameter) {
        this.parameter = parameter;
    }

    @Override
    public List[] GetTIdata() {
        // Only high and low are compared here; calculateBB itself rejects a null close, a period
        // below 1 or unequal lengths.
        if (parameter != null && chartData != null && chartData.getHighList() != null && chartData.getLowList() != null && chartData.getHighList().size() == chartData.getLowList().size()) {
            parameter.RemovePara("PB");
            parameter.setPara("PB", "%B:", "%B");
            ArrayList<Double> percentB = new ArrayList<Double>();
            if (IndicatorCalculator.calculateBB(chartData.getHighList(), chartData.getLowList(), chartData.getCloseList(),
                    parameter.getBollDays(), parameter.getNoStdDev(), new ArrayList<Double>(), new ArrayList<Double>(),
                    percentB, new ArrayList<Double>(), new ArrayList<Double>())) {
                // When calculateBB returns false, the slot keeps whatever an earlier call stored,
                // and the array is still returned.
                outputs[0] = percentB;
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
