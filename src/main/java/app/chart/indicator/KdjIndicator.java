/*
 * Computes K, D and J series from close, high and low prices. GetTIdata resets the "KDJ" labels
 * and names each line after its period. It then lets IndicatorCalculator.calculateKDJ fill three
 * lists and copies them into the reused output array only if the calculator returns true.
 */
package app.chart.indicator;

import com.talrotia.library.chart.ui.ti.TiParameter;
import com.talrotia.library.chart.ui.ti.parameter.KDJParameter;

import java.util.ArrayList;
import java.util.List;

public class KdjIndicator extends TiCalculator {
    private ArrayList[] outputs = new ArrayList[3];
    private String[] subTiNames = new String[]{"K", "D", "J"};
    public KDJParameter parameter;

    public KdjIndicator(KDJParameter parameter) {
        this.parameter = parameter;
    }

    @Override
    public List[] GetTIdata() {
        if (parameter != null && chartData != null && chartData.getHighList() != null && chartData.getLowList() != null && chartData.getCloseList() != null) {
            // Labels are cleared before any data is fetched, so they are rebuilt on every call
            // that passes the input check.
            parameter.RemovePara("KDJ");
            List<Double> closeData = chartData.getCloseList();
            List<Double> highData = chartData.getHighList();
            List<Double> lowData = chartData.getLowList();
            ArrayList<Double> kData = new ArrayList<Double>();
            ArrayList<Double> dData = new ArrayList<Double>();
            ArrayList<Double> jData = new ArrayList<Double>();
            // Each label carries a period; with RSV 9, K 3 and D 3 the labels read "9K", "3D" and
            // "3J".
            parameter.setPara("KDJ", parameter.getRsvDay() + "K", "K");
            parameter.setPara("KDJ", parameter.getkDay() + "D", "D");
            parameter.setPara("KDJ", parameter.getdDay() + "J", "J");
            parameter.setPara("KDJ", "KDJ", "");
            // Periods are passed in RSV, K, D order; a false result leaves the slots as an earlier
            // call set them.
            if (IndicatorCalculator.calculateKDJ(closeData, highData, lowData, kData, dData, jData, parameter.getRsvDay(), parameter.getkDay(), parameter.getdDay())) {
                outputs[0] = kData;
                outputs[1] = dData;
                outputs[2] = jData;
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
