/*
 * Calculates a momentum series and its moving average from closing prices over the parameter's day
 * interval. GetTIdata resets the label and has IndicatorCalculator.calculateMom fill both lists.
 * The lists are stored in a reused two-slot array when the calculator succeeds.
 */
package app.chart.indicator;

import com.talrotia.library.chart.ui.ti.TiParameter;
import com.talrotia.library.chart.ui.ti.parameter.MomParameter;

import java.util.ArrayList;
import java.util.List;

public class MomentumIndicator extends TiCalculator {
    private ArrayList[] outputs = new ArrayList[2];
    private String[] subTiNames = new String[]{"Mom", "mAvg"};
    public MomParameter parameter;

    public MomentumIndicator(MomParameter parameter) {
        this.parameter = parameter;
    }

    @Override
    public List[] GetTIdata() {
        // Only closes are required here, unlike the price-range indicators that also check high
        // and low.
        if (parameter != null && chartData != null && chartData.getCloseList() != null) {
            parameter.RemovePara("Mom");
            // An interval of 10 gives the label "10 MOM".
            parameter.setPara("Mom", parameter.getDayInterval() + " MOM", "Mom");
            List<Double> indcData = chartData.getCloseList();
            ArrayList<Double> indcMom = new ArrayList<Double>();
            ArrayList<Double> indcMAvg = new ArrayList<Double>();
            // A false result leaves both slots as an earlier call set them, or null on the first
            // call.
            if (IndicatorCalculator.calculateMom(indcData, indcMom, indcMAvg, parameter.getDayInterval())) {
                outputs[0] = indcMom;
                outputs[1] = indcMAvg;
            }
            return outputs;
        } else {
            return null;
        }
    }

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
