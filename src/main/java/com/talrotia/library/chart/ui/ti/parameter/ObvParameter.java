/*
 * Holds the single flag bWc, true by default and set through its setter by the one-argument
 * constructor.
 */
package com.talrotia.library.chart.ui.ti.parameter;

import com.talrotia.library.chart.ui.ti.TiParameter;

/**
 * OBV parameter
 *
 */
public class ObvParameter extends TiParameter {
    boolean bWc = true;

    public ObvParameter() {
    }

    public ObvParameter(boolean bWc) {
        setbWc(bWc);
    }

    public boolean getbWc() {
        return bWc;
    }

    public void setbWc(boolean bWc) {
        this.bWc = bWc;
    }

}
