/*
 * Holds a period of 14, an SMA display flag that starts on, and an SMA period of 5.
 */
package com.talrotia.library.chart.ui.ti.parameter;

import com.talrotia.library.chart.ui.ti.TiParameter;

public class SriParameter extends TiParameter {
    /*	参数
	天数 建議值 14
	SMA 期 建議值 5
	 */
    int day = 14;
    boolean showSma = true;
    int smaDay = 5;

    public SriParameter() {
    }

    /**
     * Argument order is period, flag, SMA period, unlike WillianParameter, which puts the SMA
     * period before the flag.
     */
    public SriParameter(int day, boolean showSma, int smaDay) {
        setDay(day);
        setShowSma(showSma);
        setSmaDay(smaDay);
    }

    public int getDay() {
        return day;
    }

    public boolean getShowSma() {
        return showSma;
    }

    public int getSmaDay() {
        return smaDay;
    }


    public void setDay(int day) {
        this.day = day;
    }

    public void setShowSma(boolean showSma) {
        this.showSma = showSma;
    }

    public void setSmaDay(int smaDay) {
        this.smaDay = smaDay;
    }
}
