/*
 * Produces upper, middle and lower envelope series from closing prices. GetTIdata resets the "Env"
 * labels and asks IndicatorCalculator.calculateEnv to fill three lists using the parameter's EMA
 * and envelope settings. It copies the lists into a reused array only when the calculation reports
 * success.
 */
package app.chart.indicator;

import com.talrotia.library.chart.ui.ti.TiParameter;
import com.talrotia.library.chart.ui.ti.parameter.EnvParameter;

import java.util.ArrayList;
import java.util.List;

public class EnvelopeIndicator extends TiCalculator {
    private ArrayList[] outputs = new ArrayList[3];
    private String[] subTiNames = new String[]{"Upper BB", "Middle BB", "Lower BB"};
    public EnvParameter parameter;

    public EnvelopeIndicator(EnvParameter parameter) {
        this.parameter = parameter;
    }

    @Override
    public List[] GetTIdata() {
        // High and low must be non-null as well, although only closes feed the calculation.
        if (parameter != null && chartData != null && chartData.getHighList() != null && chartData.getLowList() != null && chartData.getCloseList() != null) {
            parameter.RemovePara("Env");
            // Title entry with an empty key, added before the per-line labels.
            parameter.setPara("Env", "Envelopes ", "");
            parameter.setPara("Env", "Upper BB:", "Upper BB");
            parameter.setPara("Env", "Middle BB:", "Middle BB");
            parameter.setPara("Env", "Lower BB:", "Lower BB");

            List<Double> closeData = chartData.getCloseList();
            ArrayList<Double> envUpper = new ArrayList<Double>();
            ArrayList<Double> envMiddle = new ArrayList<Double>();
            ArrayList<Double> envLower = new ArrayList<Double>();

            // On a false result the slots keep whatever an earlier call stored, or null on the
            // first call, and the array is still returned.
            if (IndicatorCalculator.calculateEnv(closeData, envUpper, envMiddle, envLower, parameter.getEma(), parameter.getEnv())) {
                outputs[0] = envUpper;
                outputs[1] = envMiddle;
                outputs[2] = envLower;
            }
            return outputs;
        } else {
            return null;
        }
    }

    @Override
    public String[] getSubTiName() {
        String[] nameList = parameter.getSubTiName();
        if (nameList != null && nameList.length > 0)
            subTiNames = nameList;
        return subTiNames;
    }

    @Override
    public TiParameter getBasicPara() {
        return parameter;
    }

}
