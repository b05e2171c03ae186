/*
 * Holds one period for price ROC; the no-argument constructor sets it to 10, and the other stores
 * any int given.
 */
package com.talrotia.library.chart.ui.ti.parameter;

import com.talrotia.library.chart.ui.ti.TiParameter;

/**
 * Price ROC parameter
 *
 */
public class RocParameter extends TiParameter {
    /*	ROC :
	参 数 - 天，默认值 10
     */
    int dayInterval;

    public RocParameter() {
        dayInterval = 10;
    }

    public RocParameter(int dayInterval) {
        this.dayInterval = dayInterval;
    }

    public int getDayInterval() {
        return dayInterval;
    }

    public void setDayInterval(int dayInterval) {
        this.dayInterval = dayInterval;
    }
}
