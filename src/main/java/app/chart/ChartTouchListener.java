/*
 * Turns touch events on the chart into one of three gestures: horizontal scrolling with fling, a
 * long-press crosshair that follows the finger, and two-finger zoom. touchMode records the gesture
 * chosen for the current touch sequence. longPressStart marks a pending long press, which
 * CrossHairDelayTask or a later move can turn into crosshair mode; movement past touchSlop turns
 * it into scrolling instead. The visible range is changed through the fragment's controller in
 * data-index units converted by the chart view's xRange, and all gesture state is reset on up or
 * cancel.
 */
package app.chart;

import android.view.MotionEvent;
import android.view.View;

import app.chart2.ChartDrawUtil;

/**
 * Custom listener class for notifying chart touches.
 */
class ChartTouchListener implements View.OnTouchListener {
    final ChartFragment chartFragment; // The parent fragment.
    final long longPressTimeout; // Long press timeout.
    /**
     * -1 when no long press is pending; otherwise the time in milliseconds of the touch-down that
     * may become one.
     */
    long longPressStart; // Long press start time.
    float touchSlop, // Movement beyond which a pending long press turns into a scroll.
            touchDownX, // The starting touch point X.
            touchDownY, // The starting touch point Y.
            firstTouchX, // The first touch X.
            secondTouchX; // The second touch X.
    /**
     * startValue is reused: for zoom it is the data value under the first finger, and for scroll
     * and crosshair it is the value under the finger at the last processed event.
     */
    double startValue, // The starting X value.
            endValue; // The ending X value.
    ChartDrawUtil.LinearConverter pixelRange; // Converts pixels to values while zooming.
    int touchMode; // The current touch mode (-1 none, 0 scroll, 1 cross hair, 2 zoom).

    ChartTouchListener(ChartFragment chartFragment) {
        this.chartFragment = chartFragment;
        this.longPressStart = -1;
        longPressTimeout = 500;
        this.touchSlop = 3.0f;
        this.touchMode = -1;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        chartFragment.trackVelocity(e);
        // With no data there is nothing to scroll, zoom or point at, so the event is not consumed.
        if (chartFragment.chartModel.getChartData() == null ||
                chartFragment.chartModel.getChartData().size() == 0) {
            return false;
        }
        if (e.getAction() == MotionEvent.ACTION_POINTER_2_DOWN) {
            chartFragment.stopScroll();
            // A crosshair that is showing when the second finger lands is hidden before zooming
            // starts.
            if (touchMode == 1) {
                chartFragment.controller.updateCrossValue(Double.NaN, Double.NaN);
                chartFragment.timeLayout.setVisibility(View.VISIBLE);
                chartFragment.ohlcLayout.setVisibility(View.GONE);
            }

            // The data values under both fingers become the converter's value range. On later
            // moves its pixel range is set to the fingers' new positions, so those same values
            // stay under the fingers.
            this.firstTouchX = e.getX(0);
            this.secondTouchX = e.getX(1);
            this.startValue = chartFragment.chartView.xRange.toValue(firstTouchX).doubleValue();
            this.endValue = chartFragment.chartView.xRange.toValue(secondTouchX).doubleValue();
            this.pixelRange = new ChartDrawUtil.LinearConverter();
            pixelRange.setValueRange(this.startValue, this.endValue);
            touchMode = 2;
            return true;
        } else if (e.getPointerCount() == 2) {
            // Lifting one of the two fingers ends the zoom.
            if (e.getAction() == MotionEvent.ACTION_POINTER_UP) {
                touchMode = -1;
            } else if (touchMode == 2) {
                // The new visible range is the chart's left and right edges mapped back through
                // the converter, clamped to [-1, max(10, item count)] and kept at least 10 items
                // wide. For example, with 100 items, edges mapping to 48 and 55 give a width of 7,
                // so start becomes 45 and the range is 45..55.
                double maxDataRange = Math.max(10, chartFragment.chartView.getItemCount());
                pixelRange.setPixelRange(e.getX(0), e.getX(1));
                double start = Math.max(-1, pixelRange.toValue(chartFragment.chartView.chartRect.left(0)).doubleValue());
                double end = Math.min(maxDataRange, pixelRange.toValue(chartFragment.chartView.chartRect.right(0)).doubleValue());
                if (end < 10) {
                    end = 10;
                }
                if (end - start < 10) {
                    start = end - 10;
                }
                chartFragment.controller.updateXRange(start, end);
            }
        }
        // A touch-down during zoom is ignored. Returning true keeps the rest of this touch
        // sequence coming to the listener.
        if (e.getAction() == MotionEvent.ACTION_DOWN && touchMode != 2) {
            chartFragment.stopScroll();
            if (e.getPointerCount() == 1) {
                startValue = chartFragment.chartView.xRange.toValue(e.getX()).doubleValue();
                int plot = chartFragment.chartView.
                        getPlotIndex((int) e.getX(), (int) e.getY());
                // In plot 0 a tap either dismisses a crosshair that is showing (timeLayout hidden)
                // or starts the long-press timer. The tapped index is rounded and capped at the
                // last row, and taps left of index 0 do nothing.
                if (plot == 0) {
                    int tappedIndex = Double.valueOf(Math.round(startValue)).intValue();
                    tappedIndex = Math. min(chartFragment.chartModel.getChartData().size() - 1, tappedIndex);
                    if (tappedIndex >= 0) {
                        if (chartFragment.timeLayout.getVisibility() == View.GONE) {
                            chartFragment.controller.updateCrossValue(Double.NaN, Double.NaN);
                            chartFragment.timeLayout.setVisibility(View.VISIBLE);
                            chartFragment.ohlcLayout.setVisibility(View.GONE);
                        } else {
                            longPressStart = System.currentTimeMillis();
                            touchDownX = e.getX();
                            touchDownY = e.getY();
                            chartFragment.messageHandler.postDelayed(new CrossHairDelayTask(
                                    this, tappedIndex), longPressTimeout);
                        }
                    }
                } else {
                    // Outside plot 0, only a touch below the bottom of plot 0's rect starts
                    // scrolling at once.
                    float y = e.getY();
                    if (y > chartFragment.chartView.chartRect.bottom(0)) {
                        touchMode = 0;
                    }
                }
            }
            return true;
        } else if (MotionEvent.ACTION_MOVE == e.getAction()) {
            // A pending long press is resolved on a move. After the timeout it becomes crosshair
            // mode; before that, movement of more than touchSlop pixels on either axis makes it a
            // scroll.
            if (longPressStart != -1 && touchMode == -1) {
                if (System.currentTimeMillis() - longPressStart > longPressTimeout) {
                    touchMode = 1;
                    longPressStart = -1;
                } else {
                    if (Math.abs(touchDownX - e.getX()) > touchSlop
                            || Math.abs(touchDownY - e.getY()) > touchSlop) {
                        touchMode = 0;
                        longPressStart = -1;
                    }
                }
            }
            switch (touchMode) {
                case 0:
                    // Scrolling shifts the visible range by the value distance the finger moved,
                    // clamped so the start stays at or above -1 and the end at or below the item
                    // count. For example, with range 10..50, a move of 12 would start at -2, so
                    // the move becomes 11 and the range becomes -1..39.
                    double move = chartFragment.chartView.xRange.
                            toValue(e.getX()).doubleValue() - startValue;
                    double[] valueRange = chartFragment.chartView.xRange.getValueRange();
                    if (valueRange[0] - move < -1) {
                        move = valueRange[0] + 1;
                    } else if (valueRange[1] - move > chartFragment.chartView.getItemCount()) {
                        move = valueRange[1] - chartFragment.chartView.getItemCount();
                    }
                    chartFragment.controller.updateXRange(valueRange[0] - move,
                            valueRange[1] - move);
                    // Re-read under the new range so that the next move adds only the distance
                    // moved since this event.
                    startValue = chartFragment.chartView.xRange.toValue(e.getX()).doubleValue();
                    break;
                case 1:
                    startValue = chartFragment.chartView.xRange.toValue(e.getX()).doubleValue();
                    valueRange = chartFragment.chartView.xRange.getValueRange();
                    // The crosshair index is the rounded finger value, clamped to the visible
                    // indices ceil(start)..(int) end and to 0..last row. For example, with a
                    // visible range of 2.4..30.7 and the finger at 35.2, the index is 30.
                    int startIndex = (int) Math.ceil(valueRange[0]);
                    int tappedIndex = Double.valueOf(Math.round(startValue)).intValue();
                    tappedIndex = Math.max(0, Math.max(startIndex, tappedIndex));
                    tappedIndex = Math. min((int) valueRange[1], tappedIndex);
                    tappedIndex = Math. min(chartFragment.chartModel.getChartData().size() - 1, tappedIndex);
                    if (tappedIndex >= 0) {
                        chartFragment.controller.updateCrossValue(tappedIndex,
                                chartFragment.chartModel.getChartData().getCloseList().
                                        get(tappedIndex));
                    }
                    break;
            }
        } else if (MotionEvent.ACTION_UP == e.getAction() ||
                MotionEvent.ACTION_CANCEL == e.getAction()) {
            longPressStart = -1;
            // A crosshair left showing is hidden by CrossHairHideTask 2000 ms after the finger
            // lifts.
            if (touchMode == 1) {
                if (chartFragment.timeLayout.getVisibility() == View.GONE) {
                    chartFragment.messageHandler.postDelayed(
                            new CrossHairHideTask(this), 2000);
                }
            } else if (touchMode == 0) {
                // The fling starts at the lift point, which is also stored in lastScrollX, using
                // the tracked velocity in pixels per second.
                chartFragment.velocityTracker.computeCurrentVelocity(1000);
                chartFragment.lastScrollX = (int) e.getX();
                chartFragment.scroller.fling
                        ((int) e.getX(), (int) e.getY(),
                                (int) chartFragment.velocityTracker.getXVelocity(),
                                (int) chartFragment.velocityTracker.getYVelocity(),
                                -10000, 10000,
                                -10000, 10000);
                chartFragment.releaseVelocityTracker();
            }
            // Each touch sequence ends with no gesture selected and no zoom converter.
            pixelRange = null;
            touchMode = -1;
        }
        return false;
    }
}
