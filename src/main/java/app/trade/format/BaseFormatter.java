/*
 * Shared driver for the singleton formatters: formatData stores the code and type in fields. It
 * then sends a list payload to formatList, or walks a FieldList and hands each non-blank value to
 * formatString, with field set to that entry's field name. Subclasses read these fields inside
 * formatString, so they must be set before it runs. The method is synchronized so these fields
 * stay consistent for the whole of one call.
 */
package app.trade.format;

import app.chart.indicator.ChartDataHelper;
import app.market.data.FieldList;
import app.market.data.FieldValue;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFormatter implements Formatter {

    protected String type, code;
    protected String field;

    @Override
    public synchronized Object formatData(String code, String type, Object data) {
        Object verticalData;
        List<Object> verticalDataList = null;
        // Day, week, month or year types collect every parsed field into a list; other types
        // return only the last value that parsed.
        boolean vertical = ChartDataHelper.isDayWeekMonthYear(type);
        if (vertical) {
            verticalDataList = new ArrayList();
        }

        this.type = type;
        this.code = code;
        if (data == null) {
            return null;
        }

        if (data instanceof List) {
            verticalData = formatList((List<String>) data);
        } else {
            verticalData = null;
            List<FieldValue> fieldList = ((FieldList) data).getList();
            for (int i = 0; i < fieldList.size(); i++) {
                FieldValue temp = fieldList.get(i);
                String value = temp.getValue();
                this.field = temp.getField();
                if (!value.trim().equals("")) {
                    // A value whose formatString throws is dropped and the earlier result stays.
                    // For fields A then B where B throws, a non-vertical call returns A's result.
                    try {
                        verticalData = this.formatString(value);
                        if (vertical && verticalDataList != null) {
                            verticalDataList.add(verticalData);
                        }
                    } catch (Exception e) {
                        // values that cannot be parsed are skipped
                    }
                }
            }
        }
        if (vertical) {
            return verticalDataList;
        } else {
            return verticalData;
        }
    }

    public abstract Object formatList(List<String> list);

    public abstract Object formatString(String data);
}
