/*
 * Holds the DMI settings: a period defaulting to 14 and an ADXR display flag defaulting to false,
 * both set through the setters by the two-argument constructor.
 */
package com.talrotia.library.chart.ui.ti.parameter;

import com.talrotia.library.chart.ui.ti.TiParameter;

/**
 * Directional Movement Indicator parameter
 *
 */
public class DmiParameter extends TiParameter {
    int dayInterval = 14;
    boolean showADXR = false;

    public DmiParameter() {
    }

    public DmiParameter(int dayInterval, boolean showADXR) {
        setDayInterval(dayInterval);
        setShowADXR(showADXR);
    }

    public int getDayInterval() {
        return dayInterval;
    }

    /**
     * Read through a get-prefixed accessor rather than is, unlike the KDJ flags.
     */
    public boolean getShowADXR() {
        return showADXR;
    }

    public void setDayInterval(int dayInterval) {
        this.dayInterval = dayInterval;
    }

    public void setShowADXR(boolean showADXR) {
        this.showADXR = showADXR;
    }
}
