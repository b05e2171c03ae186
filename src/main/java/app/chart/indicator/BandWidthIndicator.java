/*
 * Computes a single band-width series from the chart's high, low and close prices for an indicator
 * display. GetTIdata first resets the parameter's "BW" label entry. It then has
 * IndicatorCalculator.calculateBB fill five fresh lists and keeps only the band-width list in an
 * output array that is reused between calls. getSubTiName and getBasicPara let the chart read
 * series names and settings from the same parameter object that GetTIdata relabels.
 */
package app.chart.indicator;

import com.talrotia.library.chart.ui.ti.TiParameter;
import com.talrotia.library.chart.ui.ti.parameter.BWParameter;

import java.util.ArrayList;
import java.util.List;

public class BandWidthIndicator extends TiCalculator {
    /**
     * Reused across calls; each successful GetTIdata overwrites its single slot.
     */
    private ArrayList[] outputs = new ArrayList[1];
    private String[] subTiNames = new String[]{"BW"};
    public BWParameter parameter;

    public BandWidthIndicator(BWParameter parameter) {
        this.parameter = parameter;
    }

    @Override
    public List[] GetTIdata() {
        // High and low lists must both be present and of equal length; otherwise null is returned
        // and nothing is relabelled.
        if (this.parameter != null && this.chartData != null && this.chartData.getHighList() != null && this.chartData.getLowList() != null && this.chartData.getHighList().size() == this.chartData.getLowList().size()) {
            // Removing first stops repeated calls from stacking duplicate label entries under
            // "BW".
            this.parameter.RemovePara("BW");
            this.parameter.setPara("BW", "Band Width:", "BW");
            int bollDays = this.parameter.getBollDays();
            double noStd = this.parameter.getNoStdDev();
            List<Double> highData = this.chartData.getHighList();
            List<Double> lowData = this.chartData.getLowList();
            List<Double> closeData = this.chartData.getCloseList();
            ArrayList<Double> bollLower = new ArrayList();
            ArrayList<Double> bollUpper = new ArrayList();
            ArrayList<Double> bollMiddle = new ArrayList();
            ArrayList<Double> bollTemp = new ArrayList();
            ArrayList<Double> sarBandW = new ArrayList();
            // The lower, upper, middle and temporary lists are filled but thrown away; only the
            // ninth argument's list is returned.
            IndicatorCalculator.calculateBB(highData, lowData, closeData, bollDays, noStd, bollLower, bollUpper, bollTemp, sarBandW, bollMiddle);
            this.outputs[0] = sarBandW;
            return this.outputs;
        } else {
            return null;
        }
    }

    @Override
    public String[] getSubTiName() {
        // Names supplied by the parameter win, and once adopted they replace the defaults for
        // later calls too.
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
