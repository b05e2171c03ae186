/*
 * Posted by the touch listener at touch-down and run after the long-press timeout; it shows the
 * crosshair at the index captured at touch-down.
 */
package app.chart;

import android.view.View;

/**
 * Custom Runnable class for posting cross hair delay.
 */
class CrossHairDelayTask implements Runnable {
    final ChartTouchListener touchListener; // The parent touch listener.
    final int index; // The selected index.
    CrossHairDelayTask(ChartTouchListener touchListener, int index) {
        this.touchListener = touchListener;
        this.index = index;
    }
    @Override
    public void run() {
        // It acts only if no gesture has been chosen and the long press is still pending. A lift,
        // a scroll, or an earlier move into crosshair mode therefore cancels it.
        if (touchListener.touchMode == -1 &&
                touchListener.longPressStart != -1) {
            touchListener.longPressStart = -1;
            touchListener.chartFragment
                    .controller.updateCrossValue(index, touchListener.
                    chartFragment.chartModel.getChartData().getCloseList().get(index));
            touchListener.touchMode = 1;
            touchListener.chartFragment.timeLayout.setVisibility(View.GONE);
            touchListener.chartFragment.ohlcLayout.setVisibility(View.VISIBLE);
        }
    }
}
