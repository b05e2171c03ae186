/*
 * Converts the chart's volume list into two series that line up with the bars: the volumes as
 * doubles, and their smaDay simple average when smaDay is 1 or more (otherwise null). It returns
 * null when the parameter, the chart data or the volume list is missing. On each successful call
 * it also rewrites the parameter's "Vol" label.
 */
package app.chart.indicator;

import com.talrotia.library.chart.ui.ti.TiParameter;
import com.talrotia.library.chart.ui.ti.parameter.VolParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Volume bars, with the smaDay simple average of the volume.
 */
public class VolCalculator extends TiCalculator {
    /**
     * The same array is reused on every call, so each caller gets back the same instance with its
     * slots overwritten.
     */
    private ArrayList[] outputs = new ArrayList[2];
    private String[] subTiNames = new String[]{"Vol", "SMA"};
    public VolParameter parameter;

    public VolCalculator(VolParameter parameter) {
        this.parameter = parameter;
    }

    @Override
    public List[] GetTIdata() {
        if (parameter != null && chartData != null && chartData.getVolumeList() != null) {
            parameter.RemovePara("Vol");
            parameter.setPara("Vol", "VOL:", "Vol");
            List<Long> volumeData = chartData.getVolumeList();
            ArrayList<Double> volume = new ArrayList<Double>();
            for (Long v : volumeData) {
                // A missing volume stays null, so the series keeps one entry per bar.
                volume.add(v == null ? null : v.doubleValue());
            }
            outputs[0] = volume;
            outputs[1] = parameter.getSmaDay() >= 1 ? new ArrayList<Double>(IndicatorCalculator.sma(volume, parameter.getSmaDay())) : null;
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
