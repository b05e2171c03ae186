/*
 * Holds one period for MOM; the no-argument constructor sets it to 10, and the other stores any
 * int given.
 */
package com.talrotia.library.chart.ui.ti.parameter;

import com.talrotia.library.chart.ui.ti.TiParameter;

/**
 * MOM parameter
 *
 */
public class MomParameter extends TiParameter {
    /*
    MOM :
	参 数 - 天，默认值：10 天
     */
    int dayInterval;

    public MomParameter() {
        dayInterval = 10;
    }

    public MomParameter(int dayInterval) {
        this.dayInterval = dayInterval;
    }

    public int getDayInterval() {
        return dayInterval;
    }

    public void setDayInterval(int dayInterval) {
        this.dayInterval = dayInterval;
    }
}
