package market.format;

import java.util.List;

import app.market.data.FieldList;
import app.market.data.FieldValue;
import app.market.data.VolumeStats;
import app.trade.format.BaseFormatter;

/**
 * Special field 324S1: the volume (field 38) and the float issued shares (field 324) of a stock,
 * with the turnover rate = volume / float shares as a fraction (callers show it times 100), as VolumeStats;
 * null when it has no rate (no volume, or no float shares above 0): its callers take a VolumeStats to carry one.
 */
public class TurnOverRateFormatter extends BaseFormatter {

    private static TurnOverRateFormatter instance;

    public static synchronized TurnOverRateFormatter getInstanc() {
        if (instance == null) {
            instance = new TurnOverRateFormatter();
        }
        return instance;
    }

    private TurnOverRateFormatter() {
    }

    @Override
    public synchronized Object formatData(String code, String type, Object data) {
        if (!(data instanceof FieldList)) {
            return super.formatData(code, type, data);
        }
        VolumeStats stats = new VolumeStats();
        for (FieldValue value : ((FieldList) data).getList()) {
            String text = value.getValue();
            if (text == null || text.trim().length() == 0) {
                continue;
            }
            try {
                if ("38".equals(value.getField())) {
                    stats.setVolumn(Long.parseLong(text.trim()));
                } else if ("324".equals(value.getField())) {
                    stats.setLoatISC(Double.parseDouble(text.trim()));
                }
            } catch (NumberFormatException e) {
                // an unparsable value leaves its part unset
            }
        }
        if (stats.getVolumn() != null && stats.getLoatISC() != null && stats.getLoatISC() > 0) {
            stats.setTurnOverRate(stats.getVolumn() / stats.getLoatISC());
        }
        return stats.getTurnOverRate() == null ? null : stats;
    }

    @Override
    public Object formatList(List<String> list) {
        return null;
    }

    @Override
    public Object formatString(String data) {
        return null;
    }
}
