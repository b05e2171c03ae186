/*
 * Traces the parabolic stop-and-reverse over high and low on each GetTIdata call, producing one
 * value per bar in a single output line labelled "SAR:" in the parameter. The trend direction,
 * extreme point, acceleration and stop value carry over from bar to bar, so bars must be processed
 * in order.
 */
package app.chart.indicator;

import com.talrotia.library.chart.ui.ti.TiParameter;
import com.talrotia.library.chart.ui.ti.parameter.SarParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Parabolic SAR: the stop moves toward the extreme price by an acceleration that starts at minSpeed, grows by minSpeed with each new extreme and stops at maxSpeed; it flips when the price crosses it.
 */
public class SarCalculator extends TiCalculator {
    private ArrayList[] outputs = new ArrayList[1];
    private String[] subTiNames = new String[]{"SAR"};
    public SarParameter parameter;

    public SarCalculator(SarParameter parameter) {
        this.parameter = parameter;
    }

    @Override
    public List[] GetTIdata() {
        if (parameter != null && chartData != null && chartData.getHighList() != null && chartData.getLowList() != null
                && chartData.getHighList().size() == chartData.getLowList().size()) {
            parameter.RemovePara("SAR");
            parameter.setPara("SAR", "SAR:", "SAR");
            List<Double> high = chartData.getHighList();
            List<Double> low = chartData.getLowList();
            double step = parameter.getMinSpeed();
            double maxAf = parameter.getMaxSpeed();
            ArrayList<Double> sar = new ArrayList<Double>();
            // Bar 0 never has a stop, so an empty list stays empty and a single bar gives a single
            // null.
            if (high.size() > 0) {
                sar.add(null);
            }
            if (high.size() > 1) {
                // The starting trend comes from the first two highs alone and is up when the
                // second is not lower. The stop starts at the opposite extreme of those two bars
                // and the extreme point at the favoured one. Example: highs 10, 11 and lows 9, 10
                // start an up trend with stop 9 and extreme point 11.
                boolean up = high.get(1) >= high.get(0);
                double af = step;
                double ep = up ? Math.max(high.get(0), high.get(1)) : Math.min(low.get(0), low.get(1));
                double value = up ? Math.min(low.get(0), low.get(1)) : Math.max(high.get(0), high.get(1));
                sar.add(value);
                for (int i = 2; i < high.size(); i++) {
                    // The stop moves toward the extreme point by the acceleration fraction; e.g.
                    // stop 9, extreme 11 and af 0.02 give 9.04.
                    value = value + af * (ep - value);
                    if (up) {
                        // In an up trend the stop may not rise above either of the two previous
                        // lows.
                        value = Math.min(value, Math.min(low.get(i - 1), low.get(i - 2)));
                        // A low below the stop reverses the trend: the stop jumps to the old
                        // extreme point, this low becomes the new extreme and the acceleration
                        // resets.
                        if (low.get(i) < value) {
                            up = false;
                            value = ep;
                            ep = low.get(i);
                            af = step;
                        } else if (high.get(i) > ep) {
                            ep = high.get(i);
                            // Each new extreme adds one step, capped at maxAf; e.g. step 0.02 and
                            // a maximum of 0.2 reach the cap after nine new extremes.
                            af = Math.min(af + step, maxAf);
                        }
                    } else {
                        // Mirror of the up trend: the stop may not fall below the two previous
                        // highs, and a high above it reverses the trend to up.
                        value = Math.max(value, Math.max(high.get(i - 1), high.get(i - 2)));
                        if (high.get(i) > value) {
                            up = true;
                            value = ep;
                            ep = high.get(i);
                            af = step;
                        } else if (low.get(i) < ep) {
                            ep = low.get(i);
                            af = Math.min(af + step, maxAf);
                        }
                    }
                    sar.add(value);
                }
            }
            outputs[0] = sar;
            return outputs;
        } else {
            return null;
        }
    }

    /**
     * Non-empty names from the parameter overwrite the defaults and stay set.
     */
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
