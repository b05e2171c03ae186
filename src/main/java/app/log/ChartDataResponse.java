/*
 * Volley listener base for chart data: each response list is kept in chartData and passed to the
 * subclass's handleChartData. Constructors record a cache key or a timestamp, and setParams
 * attaches symbol details afterwards.
 */
package app.log;

import com.talrotia.library.android.request.ChartCommand;
import com.android.volley.Response;

import java.util.List;

public abstract class ChartDataResponse implements Response.Listener<List<String>> {
    public long timestamp;
    public String cacheKey;
    public String symbolCode;
    List<String> chartData;
    String symbol;
    ChartCommand.ReqTypeOfChart reqType;

    public ChartDataResponse() {
        super();
    }

    public void setParams(String symCode , String symbol, ChartCommand.ReqTypeOfChart reqType) {
        this.symbol = symbol;
        this.reqType = reqType;
        this.symbolCode = symCode;
    }

    public ChartDataResponse(String cacheKey) {
        super();
        this.cacheKey = cacheKey;
    }

    public ChartDataResponse(long timestamp) {
        super();
        this.timestamp = timestamp;
    }

    @Override
    public void onResponse(List<String> response) {
        // Stored before the callback so the subclass can read chartData inside handleChartData.
        this.chartData = response;

        handleChartData(chartData);
    }

    public abstract void handleChartData(List<String> result);

}
