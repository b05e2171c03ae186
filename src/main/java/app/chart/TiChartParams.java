/*
 * Holds the state of one chart: instrument code, interval, chart type, main and sub indicator
 * lists, visible x range, cross values and loaded data. Changing the code or the interval clears
 * the view state and the data. For futures it also re-evaluates the next-month flag, which can
 * force an intraday interval.
 */
package app.chart;

import android.text.TextUtils;

import com.talrotia.library.android.request.ChartCommand;
import com.talrotia.library.chart.ui.ti.TiParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.chart.indicator.ChartData;
import app.chart.indicator.ChartDataHelper;

public class TiChartParams {
    private String code;

    private List<TiParameter> upTiParams;
    private List<TiParameter> downTiParams;
    private String mainShape;

    private String interval;
    private ChartCommand.ReqTypeOfChart type;

    /**
     * Starts as 0 to 0; every code change and every interval change resets it to 0 to 1.
     */
    private double[] xRange = new double[]{0, 0};
    private ChartData chartData;
    /**
     * NaN in both slots means there is no cross value. getCrossValue and getXRange return these
     * arrays themselves, so writes by callers change this object.
     */
    private double[] crossValue = new double[]{Double.NaN, Double.NaN};

    /**
     * -1 means no info item is selected; it is reset to -1 on every code or interval change.
     */
    private int infoItem = -1;
    QuoteDetailPanel quoteStruct;
    /**
     * Whether the current futures code is a next-month code
     */
    private boolean nextMonthFut = false;

    public ArrayList<Map<String, Object>> data = new ArrayList<>();

    public TiChartParams() {
    }

    // Checks the month digits of the code after conversion by changeMonthTo108
    private boolean isNextMonthCode(String code) {
        // True when the converted code ends in 2 or its second-to-last character is 1. For
        // example, codes ending in 12 and 10 match, and one ending in 05 does not.
        code = ChartCommand.changeMonthTo108(code);
        if (TextUtils.isEmpty(code)) return false;
        return code.endsWith("2") || code.substring(code.length() - 2, code.length() - 1).equals("1");
    }

    public void setCode(String code) {
        // Runs only on a real change. The reference test catches null to non-null and back, and
        // equals catches different strings, so setting the same code again keeps the loaded data.
        if (code != this.code || (code != null && !code.equals(this.code))) {
            nextMonthFut = false;
            type = ChartCommand.getTypeForChart(code);
            if (ChartCommand.ReqTypeOfChart.Future.equals(type)) {
                nextMonthFut = isNextMonthCode(code);
                // For a next-month futures code, a day, week, month or year interval becomes I5
                // and other intervals stay as they are. The interval is read before the new code
                // is stored, so the new code is checked against the current interval.
                String interval = getInterval();
                if (nextMonthFut)
                    this.interval = ChartDataHelper.isDayWeekMonthYear(interval) ? "I5" : interval;
            }
            this.code = code;
            // The old cross values, info item, data and range belong to the previous code, so all
            // of them are reset.
            this.setCrossValue(Double.NaN, Double.NaN);
            this.setInfoItem(-1);
            this.setChartData(null);
            this.setXRange(0, 1);
        }
    }

    public void setCrossValue(double left, double right) {
        this.crossValue[0] = left;
        this.crossValue[1] = right;
    }


    public void setInterval(String intervalStr) {
        // The type and the next-month flag are derived from the stored code, so setCode must come
        // first for the futures rule to apply to a new code.
        type = ChartCommand.getTypeForChart(code);
        if (ChartCommand.ReqTypeOfChart.Future.equals(type)) {
            nextMonthFut = isNextMonthCode(code);
            if (nextMonthFut && ChartDataHelper.isDayWeekMonthYear(intervalStr))
                interval = "I5";
            else interval = intervalStr;
        } else interval = intervalStr;
        // Resets the same view state as setCode, even when the interval has not changed.
        this.setCrossValue(Double.NaN, Double.NaN);
        this.setInfoItem(-1);
        this.setChartData(null);
        this.setXRange(0, 1);
    }

    public void setXRange(double left, double right) {
        this.xRange[0] = left;
        this.xRange[1] = right;
    }

    public ChartData getChartData() {
        return chartData;
    }

    public String getCode() {
        return code;
    }

    public double[] getCrossValue() {
        return crossValue;
    }

    public List<TiParameter> getDownTiParams() {
        return downTiParams;
    }

    public int getInfoItem() {
        return infoItem;
    }

    public String getInterval() {
        return interval;
    }

    public String getMainShape() {
        return mainShape;
    }

    public ChartCommand.ReqTypeOfChart getType() {
        return type;
    }

    public List<TiParameter> getUpTiParams() {
        return upTiParams;
    }

    public double[] getXRange() {
        return xRange;
    }

    public boolean isNextMonthFut() {
        return nextMonthFut;
    }

    public void setChartData(ChartData chartData) {
        this.chartData = chartData;
    }

    public void setDownTiParams(List<TiParameter> downTiParams) {
        this.downTiParams = downTiParams;
    }

    public void setInfoItem(int infoItem) {
        this.infoItem = infoItem;
    }

    public void setMainShape(String mainShape) {
        this.mainShape = mainShape;
    }

    public void setQuoteStruct(QuoteDetailPanel quoteStruct) {
        this.quoteStruct = quoteStruct;
    }

    public void setUpTiParams(List<TiParameter> upTiParams) {
        this.upTiParams = upTiParams;
    }
}
