/*
 * Computes the percentage rate of change of the close on each GetTIdata call and fills a single
 * output slot. It also writes a label such as "12 ROC" into the parameter.
 */
package app.chart.indicator;

import com.talrotia.library.chart.ui.ti.TiParameter;
import com.talrotia.library.chart.ui.ti.parameter.RocParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Price rate of change: the close against the close dayInterval bars before, in percent.
 */
public class RocCalculator extends TiCalculator {
    private ArrayList[] outputs = new ArrayList[1];
    private String[] subTiNames = new String[]{"Roc"};
    public RocParameter parameter;

    public RocCalculator(RocParameter parameter) {
        this.parameter = parameter;
    }

    @Override
    public List[] GetTIdata() {
        // A dayInterval below 1 returns null before the label is touched.
        if (parameter != null && chartData != null && chartData.getCloseList() != null && parameter.getDayInterval() >= 1) {
            int n = parameter.getDayInterval();
            parameter.RemovePara("Roc");
            parameter.setPara("Roc", n + " ROC", "Roc");
            List<Double> closeData = chartData.getCloseList();
            ArrayList<Double> roc = new ArrayList<Double>();
            for (int i = 0; i < closeData.size(); i++) {
                Double before = i < n ? null : closeData.get(i - n);
                // The first n bars, and any bar whose earlier close is 0 or missing, give null.
                // Example: n = 2 over closes 50, 52, 55 gives null, null, (55 - 50) / 50 * 100 =
                // 10.
                roc.add(before == null || before == 0 ? null : (closeData.get(i) - before) / before * 100);
            }
            outputs[0] = roc;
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
