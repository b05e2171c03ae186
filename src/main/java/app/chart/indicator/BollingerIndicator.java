/*
 * Builds the three Bollinger band series (lower, middle and upper) from high, low and close prices
 * for a chart indicator. GetTIdata resets the "BB" label entries on the parameter. It then lets
 * IndicatorCalculator.calculateBB fill the output lists and places them into a reused three-slot
 * array. Series names come from the parameter when it supplies any, and otherwise from the
 * defaults held here.
 */
package app.chart.indicator;

import com.talrotia.library.chart.ui.ti.TiParameter;
import com.talrotia.library.chart.ui.ti.parameter.BBollParameter;

import java.util.ArrayList;
import java.util.List;

public class BollingerIndicator extends TiCalculator {
    /**
     * Slot order is lower, middle, upper, matching the default names below.
     */
    private ArrayList[] outputs = new ArrayList[3];
    private String[] subTiNames = new String[]{"Lower", "Middle", "Upper"};
    public BBollParameter parameter;

    public BollingerIndicator(BBollParameter parameter) {
        this.parameter = parameter;
    }

    @Override
    public List[] GetTIdata() {
        // Returns null unless high and low are present and equally long.
        if (parameter != null && chartData != null && chartData.getHighList() != null && chartData.getLowList() != null && chartData.getHighList().size() == chartData.getLowList().size()) {
            parameter.RemovePara("BB");
            parameter.setPara("BB", "Upper BB:", "Upper");
            parameter.setPara("BB", "Middle BB:", "Middle");
            parameter.setPara("BB", "Lower BB:", "Lower");

            int bollDays = parameter.getBollDays();
            double noStd = parameter.getNoStdDev();
            List<Double> highData = chartData.getHighList();
            List<Double> lowData = chartData.getLowList();
            List<Double> closeData = chartData.getCloseList();
            ArrayList<Double> bollLower = new ArrayList<Double>();
            ArrayList<Double> bollUpper = new ArrayList<Double>();
            ArrayList<Double> bollMiddle = new ArrayList<Double>();
            // The two throwaway lists receive the calculator's temporary and band-width outputs,
            // which this indicator does not display.
            IndicatorCalculator.calculateBB(highData, lowData, closeData, bollDays, noStd, bollLower, bollUpper, new ArrayList<Double>(), new ArrayList<Double>(), bollMiddle);
            outputs[0] = bollLower;
            outputs[1] = bollMiddle;
            outputs[2] = bollUpper;
            return outputs;
        } else {
            return null;
        }
    }

    @Override
    public String[] getSubTiName() {
        // Expects a non-null parameter; a non-empty name list from it replaces the defaults from
        // then on.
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
