/*
 * Derives two MACD lines, their difference and a zero line from closing prices. GetTIdata rewrites
 * the "Macd" labels and builds a title from the three periods. It fills a reused four-slot array
 * from IndicatorCalculator.calculateMacd, but only when the calculator reports success.
 */
package app.chart.indicator;

import com.talrotia.library.chart.ui.ti.TiParameter;
import com.talrotia.library.chart.ui.ti.parameter.MacdParameter;

import java.util.ArrayList;
import java.util.List;

public class MacdIndicator extends TiCalculator {
    private ArrayList[] outputs = new ArrayList[4];
    /**
     * Zero has a data slot but gets no label entry in GetTIdata.
     */
    private String[] subTiNames = new String[]{"MACD1", "MACD2", "Diff", "Zero"};
    public MacdParameter parameter;

    public MacdIndicator(MacdParameter parameter) {
        this.parameter = parameter;
    }

    @Override
    public List[] GetTIdata() {
        if (parameter != null && chartData != null && chartData.getHighList() != null && chartData.getLowList() != null && chartData.getCloseList() != null) {
            parameter.RemovePara("Macd");
            parameter.setPara("Macd", "MACD1:", "MACD1");
            parameter.setPara("Macd", "MACD2:", "MACD2");
            parameter.setPara("Macd", "Diff:", "Diff");

            // With periods 12, 26 and 9 the title reads "12&26/9 MACD".
            parameter.setPara("Macd", parameter.getMacd1() + "&" + parameter.getMacd2() + "/" + parameter.getDiff() + " MACD", "");
            List<Double> closeData = chartData.getCloseList();
            List<Double> highData = chartData.getHighList();
            List<Double> lowData = chartData.getLowList();
            ArrayList<Double> macd1Data = new ArrayList<Double>();
            ArrayList<Double> macd2Data = new ArrayList<Double>();
            ArrayList<Double> diffData = new ArrayList<Double>();
            ArrayList<Double> macdZero = new ArrayList<Double>();
            // Only closing prices feed the calculation; on false the slots keep their prior
            // contents and the array is still returned.
            if (IndicatorCalculator.calculateMacd(closeData, macd1Data, macd2Data, diffData, macdZero, parameter.getMacd1(), parameter.getMacd2(), parameter.getDiff())) {
                outputs[0] = macd1Data;
                outputs[1] = macd2Data;
                outputs[2] = diffData;
                outputs[3] = macdZero;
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
