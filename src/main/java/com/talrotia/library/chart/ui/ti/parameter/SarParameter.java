/*
 * Holds the SAR maximum and minimum values; the constructor sets both through the setters without
 * checking that the minimum stays below the maximum.
 */
package com.talrotia.library.chart.ui.ti.parameter;

import com.talrotia.library.chart.ui.ti.TiParameter;

/***  
 SAR : 

參数 
1. MaxSpeed: 建議值0.2 
2. minSpeed: 建議值0.02 
 */


public class SarParameter extends TiParameter {

    /**
     * These defaults equal 0.2f and 0.02f widened to double, so they compare unequal to the double
     * literals 0.2 and 0.02.
     */
    double maxSpeed = 0.20000000298023224;
    double minSpeed = 0.019999999552965164;

    public SarParameter() {
    }

    public SarParameter(double maxSpeed, double minSpeed) {
        setMaxSpeed(maxSpeed);
        setMinSpeed(minSpeed);
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public double getMinSpeed() {
        return minSpeed;
    }


    public void setMaxSpeed(double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public void setMinSpeed(double minSpeed) {
        this.minSpeed = minSpeed;
    }

}
