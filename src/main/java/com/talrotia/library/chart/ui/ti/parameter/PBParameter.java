/*
 * Holds the %b settings, an MA period defaulting to 20 and a standard-deviation multiple
 * defaulting to 2.0.
 */
package com.talrotia.library.chart.ui.ti.parameter;

import com.talrotia.library.chart.ui.ti.TiParameter;

public class PBParameter extends TiParameter {
    /*	%b
	 
	參  数	BOLLDAYS	MA Periods	Default: 20
	NOSTDDEV	Standard Deviations	Default:2
	 */
    int bollDays = 20;
    double noStdDev = 2.0;

    public PBParameter() {
    }

    /**
     * Assigns the fields directly, so an overridden setter is not called here.
     */
    public PBParameter(int days, double noStd) {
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
