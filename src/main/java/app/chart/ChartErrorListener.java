package app.chart;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Custom error listener class for handling chart data error.
 */
class ChartErrorListener implements Response.ErrorListener {
    final SubscribeDataTask task; // The parent task.
    ChartErrorListener(SubscribeDataTask task) {
        this.task = task;
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        // Errors are only printed. Nothing is retried and no chart state changes here.
        error.printStackTrace();
    }
}
