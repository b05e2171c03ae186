/*
 * Computes on-balance volume, optionally weighted, from close, high, low and volume data.
 * GetTIdata builds a label with a weighted suffix when that setting is on. It then runs
 * IndicatorCalculator.calculateObv and stores the single result in a reused array on success.
 */
package app.chart.indicator;

import com.talrotia.library.chart.ui.ti.TiParameter;
import com.talrotia.library.chart.ui.ti.parameter.ObvParameter;

import java.util.ArrayList;
import java.util.List;

public class ObvIndicator extends TiCalculator {
    private ArrayList[] outputs = new ArrayList[1];
    private String[] subTiNames = new String[]{"Obv"};
    public ObvParameter parameter;

    public ObvIndicator(ObvParameter parameter) {
        this.parameter = parameter;
    }

    @Override
    public List[] GetTIdata() {
        // Besides closes, at least one open value must exist before anything is computed.
        if (parameter != null && chartData != null && chartData.getCloseList() != null && chartData.getOpenList() != null && chartData.getOpenList().size() >= 1) {
            String wgtStr = "";
            // With weighting on, the label becomes "OBV(Weighted)"; otherwise it is just "OBV".
            if (parameter.getbWc()) {
                wgtStr = "(Weighted)";
            }
            parameter.RemovePara("Obv");
            parameter.setPara("Obv", "OBV" + wgtStr, "Obv");
            boolean wgt = parameter.getbWc();
            List<Double> closeNewData = chartData.getCloseList();
            List<Double> highNewData = chartData.getHighList();
            List<Double> lowNewData = chartData.getLowList();
            List<Long> volumeNewData = chartData.getVolumeList();
            ArrayList<Double> obvData = new ArrayList<Double>();
            // On false the slot keeps any series stored by an earlier call.
            if (IndicatorCalculator.calculateObv(closeNewData, highNewData, lowNewData, volumeNewData, obvData, wgt)) {
                outputs[0] = obvData;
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
