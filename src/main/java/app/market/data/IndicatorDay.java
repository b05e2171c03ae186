/*
 * Groups a morning and an afternoon indicator record with a list of records. Both named records
 * are created in the constructor, so their getters do not return null.
 */
package app.market.data;

import java.util.ArrayList;
import java.util.List;

public class IndicatorDay {
    IndicatorRecord morningIndicator;
    IndicatorRecord afternoonIndicator;

    List<IndicatorRecord> allRecord;

    public IndicatorDay() {
        super();
        this.morningIndicator = new IndicatorRecord();
        this.afternoonIndicator = new IndicatorRecord();
        this.allRecord = new ArrayList<IndicatorRecord>();
    }

    public IndicatorRecord getAfternoonIndicator() {
        return afternoonIndicator;
    }

    public List<IndicatorRecord> getAllRecord() {
        return allRecord;
    }

    public IndicatorRecord getMoringIndicator() {
        return morningIndicator;
    }

    @Override
    public String toString() {
        // Prints only the morning and afternoon records, on two lines; the allRecord list is left
        // out.
        StringBuffer temp = new StringBuffer();

        temp.append(morningIndicator).append("\n").append(afternoonIndicator);

        return temp.toString();
    }

}
