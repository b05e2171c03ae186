/*
 * Turns option price updates into a PutCallMap keyed by strike, holding call and put values in
 * PutCallValue entries. formatData replaces the base loop: for each non-blank field it sets field
 * and snapshot, then calls formatString. formatString reads snapshot and code, so it gives correct
 * results only after formatData has set them. Snapshot data lists many strikes in one string;
 * otherwise the code names a single strike and the data is its value. Only the map from the last
 * non-blank field is returned, and unlike the base loop, exceptions are not caught.
 */
package app.trade.format;

import app.market.data.FieldList;
import app.market.data.FieldValue;
import app.market.data.PutCallMap;
import app.market.data.PutCallValue;

import java.util.List;

public class OptionFormatter extends BaseFormatter {

    private static OptionFormatter instance;

    public static OptionFormatter getInstance() {
        if (instance == null) {
            instance = new OptionFormatter();
        }
        return instance;
    }


    /**
     * Set from each FieldValue just before formatString runs, where it picks the parsing path.
     */
    boolean snapshot;

    @Override
    public Object formatData(String code, String type, Object data) {
        String str = null;
        Object value = null;
        this.type = type;
        this.code = code;
        if (data == null) {
            return null;
        }
        List<FieldValue> fieldList = ((FieldList) data).getList();
        for (int i = 0; i < fieldList.size(); i++) {
            FieldValue temp = fieldList.get(i);
            str = temp.getValue();
            this.field = temp.getField();
            this.snapshot = temp.isSnapshot();
            if (!str.trim().equals("")) {
                value = this.formatString(str);
            }
        }
        return value;
    }

    @Override
    public Object formatList(List list) {
        return null;
    }

    @Override
    public Object formatString(String data) {
        if (data.trim().equals("")) {
            return null;
        }

        String key = null;

        if (this.code.length() > 14 && this.code.indexOf(".") != -1 && this.code.indexOf("_") != -1) {
            key = this.code.substring(0, this.code.indexOf("_") + 1);
        }

        PutCallMap cached, result;
        cached = new PutCallMap();
        result = new PutCallMap();

        if (this.snapshot) {
            //C80:.035 $C90:.017$C100:.008
            String[] items = data.split("\\$");

            for (int i = 0; i < items.length; i++) {
                String item = items[i];
                String type, value;
                String[] itemSplitted;
                Double strikingValue;
                PutCallValue valueStruct, resultStruct;

                // An item such as "C80:.035" gives type "C", strike 80.0 and value ".035". An item
                // with no ':' value only registers the strike in cached and adds nothing to
                // result.
                type = item.substring(0, 1);
                itemSplitted = item.substring(1, item.length()).split(":");
                strikingValue = Double.valueOf(itemSplitted[0]);
                // cached keeps one PutCallValue per strike within this call, so repeated strikes
                // reuse it; it is not returned.
                valueStruct = cached.getStruct(strikingValue);
                resultStruct = new PutCallValue();
                if (valueStruct == null) {
                    valueStruct = new PutCallValue();
                    cached.addToMap(strikingValue, valueStruct);
                }
                if (itemSplitted.length == 2) {
                    value = itemSplitted[1];

                    // Letters other than "C" or "P" still add an entry to result, but with no
                    // value set.
                    if (type.equals("C")) {
                        valueStruct.setCallValue(value);
                        resultStruct.setCallValue(value);
                    } else if (type.equals("P")) {
                        valueStruct.setPutValue(value);
                        resultStruct.setPutValue(value);
                    }
                    result.updateMap(strikingValue, resultStruct);
                }
            }
        } else {

            String type, value;
            Double strikingValue;
            PutCallValue valueStruct, resultValue;
            // the part after '_' in the code holds the type letter and the strike
            String[] codeSplit = this.code.split("_");

            // For a code like "X_P95.5" the type is "P" and the strike 95.5; a code with nothing
            // after '_' throws here.
            type = codeSplit[1].substring(0, 1);
            strikingValue = Double.valueOf(codeSplit[1].substring(1, codeSplit[1].length()));
            value = data;
            valueStruct = cached.getStruct(strikingValue);
            if (valueStruct == null) {
                valueStruct = new PutCallValue();
                cached.addToMap(strikingValue, valueStruct);
            }
            resultValue = new PutCallValue();
            if (type.equals("C")) {
                valueStruct.setCallValue(value);


                resultValue.setCallValue(value);
            } else if (type.equals("P")) {
                valueStruct.setPutValue(value);

                resultValue.setPutValue(value);
            }
            // Only one strike is put into result on this path, whatever the type letter.
            result.updateMap(strikingValue, resultValue);
        }

        return result;
    }

    //-----------------------------------------------------------------------------

    private OptionFormatter() {
    }
}
