/*
 * Holds a period (default 20) and a standard-deviation multiple (default 2).
 */
package com.talrotia.library.chart.ui.ti.parameter;

import com.talrotia.library.chart.ui.ti.TiParameter;

public class BWParameter extends TiParameter {
    int bollDays = 20;
    double noStdDev = 2;

    public BWParameter() {
    }

    /**
     * Assigns the fields directly without the setters, so overriding a setter does not affect
     * construction.
     */
    public BWParameter(int days, double noStd) {
        this.bollDays = days;
        this.noStdDev = noStd;
    }

    public int getBollDays() {
        return bollDays;
    }

    public double getNoStdDev() {
        return noStdDev;
    }

    public void setBollDays(int days) {
        bollDays = days;
    }

    public void setNoStdDev(double noStdDev) {
        this.noStdDev = noStdDev;
    }

}
