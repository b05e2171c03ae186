/*
 * Holds the KDJ settings: an RSV period of 9, K and D periods of 3, and one display flag per line,
 * all on. There is no argument constructor, so callers change values only through the setters,
 * none of which checks ranges.
 */
package com.talrotia.library.chart.ui.ti.parameter;

import com.talrotia.library.chart.ui.ti.TiParameter;

/**
 * KDJ parameter
 *
 */
public class KDJParameter extends TiParameter {
    /**
     * Accessors for kDay and dDay use a lowercase letter after get and set, unlike StcParameter's
     * getKDay and getDDay.
     */
    int rsvDay = 9;
    int kDay = 3;
    int dDay = 3;
    boolean showK = true;
    boolean showD = true;
    boolean showJ = true;

    public int getRsvDay() {
        return rsvDay;
    }

    public int getdDay() {
        return dDay;
    }

    public int getkDay() {
        return kDay;
    }

    public boolean isShowD() {
        return showD;
    }

    public boolean isShowJ() {
        return showJ;
    }


    public boolean isShowK() {
        return showK;
    }

    public void setRsvDay(int rsvDay) {
        this.rsvDay = rsvDay;
    }

    public void setShowD(boolean showD) {
        this.showD = showD;
    }

    public void setShowJ(boolean showJ) {
        this.showJ = showJ;
    }

    public void setShowK(boolean showK) {
        this.showK = showK;
    }

    public void setdDay(int dDay) {
        this.dDay = dDay;
    }

    public void setkDay(int kDay) {
        this.kDay = kDay;
    }
}
