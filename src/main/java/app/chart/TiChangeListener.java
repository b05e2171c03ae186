/*
 * Callback contract for chart state changes: code, interval, visible x range, cross values, chart
 * data, main shape and the indicator set. TiButtonPanel calls addTi and removeTi, passing true for
 * main indicators and false for sub ones.
 */
package app.chart;

import com.talrotia.library.android.request.ChartCommand;
import com.talrotia.library.chart.ui.ti.TiParameter;

import app.chart.indicator.ChartData;

public interface TiChangeListener {
    void refresh();

    void updateXRange(double l, double r);

    void updateCrossValue(double l, double r);

    void updateChartData(TiChartParams param, int direct, boolean settingTiAuto);

    void changeNewChartData(TiChartParams param, ChartData solidChartData);

    void setMainShapeType(String mainShapeType);

    void changeCode(String code, ChartCommand.ReqTypeOfChart type);

    void addTi(boolean isMainOpt, TiParameter parameter);

    void removeTi(boolean isMainOpt, TiParameter parameter);

    void changeInterval(String interval);

    void showSettingPw();
}
