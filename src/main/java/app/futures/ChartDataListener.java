/*
 * Declares one callback that receives a futures quote for charting.
 */
package app.futures;

public interface ChartDataListener {
    void sendChartData(FutureQuote quote);
}
