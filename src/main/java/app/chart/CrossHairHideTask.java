package app.chart;

import android.view.View;

/**
 * Custom Runnable class for posting cross hair hiding.
 */
class CrossHairHideTask implements Runnable {
    final ChartTouchListener touchListener; // The parent touch listener.
    CrossHairHideTask(ChartTouchListener touchListener) {
        this.touchListener = touchListener;
    }
    @Override
    public void run() {
        // NaN clears the cross hair, and the time row comes back in place of the OHLC values.
        touchListener.chartFragment.controller.updateCrossValue(Double.NaN, Double.NaN);
        touchListener.chartFragment.timeLayout.setVisibility(View.VISIBLE);
        touchListener.chartFragment.ohlcLayout.setVisibility(View.GONE);
    }
}
