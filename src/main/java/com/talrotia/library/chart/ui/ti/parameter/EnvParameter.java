/*
 * Holds an integer EMA period defaulting to 20 and a fractional env value defaulting to 5,
 * assigned directly by the two-argument constructor.
 */
package com.talrotia.library.chart.ui.ti.parameter;

import com.talrotia.library.chart.ui.ti.TiParameter;

public class EnvParameter extends TiParameter {
    int ema = 20;
    double env = 5;

    public EnvParameter() {
    }

    public EnvParameter(int ema, double env) {
        this.ema = ema;
        this.env = env;
    }

    public int getEma() {
        return ema;
    }

    public double getEnv() {
        return env;
    }

    public void setEma(int ema) {
        this.ema = ema;
    }

    public void setEnv(double env) {
        this.env = env;
    }

}
