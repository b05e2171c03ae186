/*
 * Holds a period n_diff, an SMA period and an SMA display flag, defaulting to 14, 5 and true in
 * the no-argument constructor.
 */
package com.talrotia.library.chart.ui.ti.parameter;

import com.talrotia.library.chart.ui.ti.TiParameter;

//	W.H.Williams Indicator: 
public class WillianParameter extends TiParameter {
    //	参 数 1. W天数 建議值：14 天
    private int n_diff;
//	2. Sma天数 建議值：5 天
    private int smaDay;
    private boolean bShowSma;

    public WillianParameter() {
        n_diff = 14;
        smaDay = 5;
        bShowSma = true;
    }

    /**
     * Takes n_diff, then the SMA period, then the flag, unlike SriParameter and VolParameter,
     * which put the flag second; a swapped call still compiles only if the int arguments are also
     * swapped.
     */
    public WillianParameter(int n_diff, int smaDay, boolean bShowSma) {
        this.n_diff = n_diff;
        this.smaDay = smaDay;
        this.bShowSma = bShowSma;
    }

    public int getN_diff() {
        return n_diff;
    }

    public boolean getShowSma() {
        return bShowSma;
    }

    public int getSmaDay() {
        return smaDay;
    }

    public void setN_diff(int n_diff) {
        this.n_diff = n_diff;
    }

    public void setShowSma(boolean bShowSma) {
        this.bShowSma = bShowSma;
    }

    public void setSmaDay(int smaDay) {
        this.smaDay = smaDay;
    }
}
