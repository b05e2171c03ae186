/*
 * Static helpers for the chart UI. They compute pixel sizes for a drop spinner on first use, and
 * they map between lower-case indicator keys and the parameter instances held by a TiConfig.
 */
package app.chart;

import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.chart.ui.ti.TiParameter;
import com.talrotia.library.chart.ui.ti.parameter.DmiParameter;
import com.talrotia.library.chart.ui.ti.parameter.KDJParameter;
import com.talrotia.library.chart.ui.ti.parameter.MacdParameter;
import com.talrotia.library.chart.ui.ti.parameter.ObvParameter;
import com.talrotia.library.chart.ui.ti.parameter.RocParameter;
import com.talrotia.library.chart.ui.ti.parameter.SriParameter;
import com.talrotia.library.chart.ui.ti.parameter.StcParameter;
import com.talrotia.library.chart.ui.ti.parameter.VolParameter;
import com.talrotia.library.chart.ui.ti.parameter.WillianParameter;

import app.chart.drawing.TiConfigs;

public class TiHelper {
    /**
     * -1 marks a size not yet computed. Once set, a value is kept for the life of the process, so
     * later changes to density or resize are not picked up.
     */
    private static int dropSpinnerWidthCache = -1, dropSpinnerHeightCache = -1;

    public static int getDropSpnnerHeight() {
        if (dropSpinnerHeightCache == -1)
            dropSpinnerHeightCache = (int) (AppUtils.getResize() * 16 * AppUtils.density);
        return dropSpinnerHeightCache;
    }

    public static int getDropSpnnerWidth() {
        if (dropSpinnerWidthCache == -1)
            dropSpinnerWidthCache = (int) (AppUtils.getResize() * 75 * AppUtils.density);
        return dropSpinnerWidthCache;
    }


    /**
     * Keys must match exactly in lower case. An unknown or null key returns null without touching
     * paramSet, while a known key needs paramSet to be non-null.
     */
    public static TiParameter getTiParameterByKey(String key, TiConfigs.TiConfig paramSet) {
        if ("sma".equals(key)) {
            return paramSet.sma;
        } else if ("ema".equals(key)) {
            return paramSet.ema;
        } else if ("wma".equals(key)) {
            return paramSet.wma;
        } else if ("kdj".equals(key)) {
            return paramSet.kdj;
        } else if ("sar".equals(key)) {
            return paramSet.sar;
        } else if ("bb".equals(key)) {
            return paramSet.bb;
        } else if ("dmi".equals(key)) {
            return paramSet.dmi;
        } else if ("macd".equals(key)) {
            return paramSet.macd;
        } else if ("obv".equals(key)) {
            return paramSet.obv;
        } else if ("roc".equals(key)) {
            return paramSet.roc;
        } else if ("rsi".equals(key)) {
            return paramSet.rsi;
        } else if ("stc".equals(key)) {
            return paramSet.stc;
        } else if ("stcl".equals(key)) {
            return paramSet.stcl;
        } else if ("vol".equals(key)) {
            return paramSet.vol;
        } else if ("will".equals(key)) {
            return paramSet.will;
        }
        return null;
    }

    /**
     * Reverse of getTiParameterByKey for sub indicators only; any type not listed here gives null.
     * A StcParameter of type 1 yields stc and any other type yields stcl, so passing the result
     * back to getTiParameterByKey returns the config's instance of the same kind.
     */
    public static String getTypeByTiParameter(TiParameter parameter) {
        if (parameter instanceof DmiParameter) {
            return "dmi";
        } else if (parameter instanceof MacdParameter) {
            return "macd";
        } else if (parameter instanceof ObvParameter) {
            return "obv";
        } else if (parameter instanceof RocParameter) {
            return "roc";
        } else if (parameter instanceof SriParameter) {
            return "rsi";
        } else if (parameter instanceof StcParameter) {
            return ((StcParameter) parameter).getType() == 1 ? "stc" : "stcl";
        } else if (parameter instanceof VolParameter) {
            return "vol";
        } else if (parameter instanceof WillianParameter) {
            return "will";
        } else if (parameter instanceof KDJParameter) {
            return "kdj";
        }
        return null;
    }
}
