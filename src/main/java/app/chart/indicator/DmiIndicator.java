/*
 * Produces directional movement series from close, high and low prices: +DI, -DI, ADX and,
 * optionally, ADXR. GetTIdata rebuilds the "Dmi" labels on the parameter and calls
 * IndicatorCalculator.calculateDmi with the parameter's day interval. The results go into a
 * four-slot array that is reused between calls. The parameter's show flag decides whether ADXR is
 * labelled and returned, so the fourth slot may be null.
 */
package app.chart.indicator;

import com.talrotia.library.chart.ui.ti.TiParameter;
import com.talrotia.library.chart.ui.ti.parameter.DmiParameter;

import java.util.ArrayList;
import java.util.List;

public class DmiIndicator extends TiCalculator {
    private ArrayList[] outputs = new ArrayList[4];
    /**
     * Default names line up with the four output slots in order.
     */
    private String[] subTiNames = new String[]{"+DI", "-DI", "ADX", "ADXR"};
    public DmiParameter parameter;

    public DmiIndicator(DmiParameter parameter) {
        this.parameter = parameter;
    }

    @Override
    public List[] GetTIdata() {
        if (this.parameter != null && this.chartData != null && this.chartData.getHighList() != null && this.chartData.getLowList() != null && this.chartData.getCloseList() != null) {
            this.parameter.RemovePara("Dmi");
            this.parameter.setPara("Dmi", "+DI:", "+DI");
            this.parameter.setPara("Dmi", "-DI:", "-DI");
            this.parameter.setPara("Dmi", "ADX:", "ADX");
            // The ADXR label is added only when that series will be returned, which keeps labels
            // and data in step.
            if (this.parameter.getShowADXR()) {
                this.parameter.setPara("Dmi", "ADXR:", "ADXR");
            }

            // Title entry with an empty key; for example, an interval of 14 gives "14 DMI".
            this.parameter.setPara("Dmi", this.parameter.getDayInterval() + " DMI", "");
            List<Double> closeData = this.chartData.getCloseList();
            List<Double> highData = this.chartData.getHighList();
            List<Double> lowData = this.chartData.getLowList();
            ArrayList<Double> dmiPlus = new ArrayList();
            ArrayList<Double> dmiMinus = new ArrayList();
            ArrayList<Double> adxData = new ArrayList();
            ArrayList<Double> adxrData = new ArrayList();
            // The ADXR list is always computed; the flag only decides whether it is exposed.
            IndicatorCalculator.calculateDmi(closeData, highData, lowData, dmiPlus, dmiMinus, adxData, adxrData, this.parameter.getDayInterval());
            this.outputs[0] = dmiPlus;
            this.outputs[1] = dmiMinus;
            this.outputs[2] = adxData;
            if (this.parameter.getShowADXR()) {
                this.outputs[3] = adxrData;
            } else {
                // Cleared explicitly because the array persists and would otherwise keep an
                // earlier call's ADXR list.
                this.outputs[3] = null;
            }

            return this.outputs;
        } else {
            return null;
        }
    }

    @Override
    public String[] getSubTiName() {
        String[] nameList = this.parameter.getSubTiName();
        if(nameList != null && nameList.length > 0){
            this.subTiNames = nameList;
        }
        return this.subTiNames;
    }

    @Override
    public TiParameter getBasicPara() {
        return this.parameter;
    }
}
