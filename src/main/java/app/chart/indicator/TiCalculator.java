package app.chart.indicator;

import com.talrotia.library.chart.ui.ti.TiParameter;

import java.util.List;

/**
 * Base of the technical-indicator calculators: each is built with its parameter, given the chart
 * data with setOringalData, and returns its output series from GetTIdata (one list per line,
 * aligned with the chart's bars), or null when the data can't carry it.
 */
public abstract class TiCalculator {

    protected ChartData chartData;

    public void setOringalData(ChartData chartData) {
        this.chartData = chartData;
    }

    public abstract List[] GetTIdata();

    public abstract String[] getSubTiName();

    public abstract TiParameter getBasicPara();
}
