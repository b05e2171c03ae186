/*
 * Parses a '$'-separated list of warrant items, each
 * "strike:type|outstanding|equivalent|percent|quantity", into WarrantStruct objects that are fed
 * to one BullBearSummary. The instance is a lazily created singleton. Null or blank input returns
 * null, and list input also returns null.
 */
package app.trade.format;

import android.text.TextUtils;

import app.log.Logger;
import app.market.data.BullBearSummary;
import app.market.data.WarrantStruct;
import com.talrotia.library.android.util.StringUtil;

import java.util.List;

public class OutstandingDistributionFormatter extends BaseFormatter {

    private static OutstandingDistributionFormatter instance;

    public static OutstandingDistributionFormatter getInstance() {
        if (instance == null) {
            instance = new OutstandingDistributionFormatter();
        }
        return instance;
    }

    @Override
    public Object formatList(List data) {
        return null;
    }

    String label;
    @Override
    public Object formatString(String data) {
        label = this.label;
        if (data == null) {
            return null;
        }

        if(data.trim().equals("")){
            return null;
        }
        Logger.info("chart", "data:"+data);
        String list[] = data.split("\\$");

        BullBearSummary summary = new BullBearSummary();
        for (String s1 : list) {
            WarrantStruct warrantStruct = new WarrantStruct();

            // For example, "25.5:C|1000|2000|3.5|100" gives strike 25.5, type "C", outstanding
            // 1000, equivalent share 2000, percent 3.5 and quantity 100.
            String info[] = s1.split("\\:");
            // Items that do not split into exactly two parts on ':' are skipped.
            if (info == null || info.length != 2) {
                continue;
            }
            Double strikingPrice = null;
            // An empty strike gives a null call price.
            strikingPrice = TextUtils.isEmpty(info[0])? null : StringUtil.parseDouble(info[0]);

            warrantStruct.setCallPrice(strikingPrice);
            String value[] = info[1].split("\\|");

            // With three or four value fields, only type, outstanding and equivalent share are
            // set. With too few fields, the item is added with its strike alone.
            if (value != null && value.length > 2) {
                warrantStruct.setType(value[0]);
                // Double.valueOf throws NumberFormatException on a non-numeric field. That
                // exception leaves formatString, so the summary built so far is not returned.
                warrantStruct.setOutstanding(value[1] == null ? null : Double.valueOf(value[1]));
                warrantStruct.setEquivalentShare(value[2] == null? null : Double.valueOf(value[2]));
                // Percent and quantity are read only when at least five fields exist, because
                // value[4] must be present.
                if (value.length > 4) {
                    warrantStruct.setOutstandingPercent(value[3] == null ? null : Double.valueOf(value[3]));
                    warrantStruct.setQuantity(value[4] == null? null : Double.valueOf(value[4]));
                }
            }
            // Items reach the summary in input order, one update call per accepted item.
            summary.update(warrantStruct);
        }

        return summary;
    }

    //-----------------------------------------------------------------------------

    private OutstandingDistributionFormatter() {
    }
}
