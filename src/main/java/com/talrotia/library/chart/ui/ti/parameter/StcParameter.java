/*
 * Holds the stochastic settings: kDay 18, dDay 5, an integer type 0, and pKDay 18 and pDDay 5. The
 * five-argument constructor assigns them directly in that order without checks.
 */
package com.talrotia.library.chart.ui.ti.parameter;

import com.talrotia.library.chart.ui.ti.TiParameter;

/**
 * Stochastic parameter
 *
 */
public class StcParameter extends TiParameter {
    int kDay = 18;
    int dDay = 5;
    int type = 0;
    int pKDay = 18;
    int pDDay = 5;

    public StcParameter() {
    }

    public StcParameter(int kDay, int dDay, int type, int pKDay, int pDDay) {
        this.kDay = kDay;
        this.dDay = dDay;
        this.type = type;
        this.pKDay = pKDay;
        this.pDDay = pDDay;
    }

    /**
     * The capital D in getDDay and getKDay differs from the lowercase p in getpDDay and getpKDay,
     * so each pair needs its exact accessor name.
     */
    public int getDDay() {
        return dDay;
    }

    public int getKDay() {
        return kDay;
    }

    public int getType() {
        return type;
    }

    public int getpDDay() {
        return pDDay;
    }

    public int getpKDay() {
        return pKDay;
    }

    public void setDDay(int dday) {
        dDay = dday;
    }

    public void setKDay(int kday) {
        kDay = kday;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setpDDay(int pDDay) {
        this.pDDay = pDDay;
    }

    public void setpKDay(int pKDay) {
        this.pKDay = pKDay;
    }
}
