/*
 * Parses a quote search response into QuoteData objects that each carry a code and a display name.
 * The response holds a sequence number, a count, a header row of field ids, and CSV data rows.
 * formatResponse finds the code column from the header, builds a QuoteStruct per row with
 * buildQuoteStruct, runs each struct through QuoteStructFormatter, and then reads the name fields
 * back out of each struct's field map.
 */
package app.quote.search;

import android.text.TextUtils;

import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import app.market.data.FieldList;
import app.market.data.FieldValue;
import app.model.QuoteData;
import app.request.QuoteStructFormatter;

public class QuoteResponseFormatter {

    /**
     * Maps each header field id to the value at the same index in datas. When
     * AppUtils.fieldCountMap lists other keys for this code and field, the same FieldValue is also
     * appended under those keys. datas needs at least fields.size() entries, or the array access
     * throws.
     */
    private static synchronized QuoteStruct buildQuoteStruct(String code, Vector<String> fields, String[] datas) {
        QuoteStruct quoteStruct = new QuoteStruct(code);
        Map<String, Object> fieldValueMap = quoteStruct.getFieldValueMap();
        Map<String, Map<String, Integer>> map = AppUtils.fieldCountMap.get(code);
        for (int i = 0; i < fields.size(); i++) {
            String k = fields.get(i);
            FieldValue fieldValue = new FieldValue(k);
            fieldValue.setValue(datas[i]);
            fieldValue.setSnapshot(false);
            if (map != null && map.containsKey(k)) {
                Map<String, Integer> fieldCountMap = map.get(k);
                if (fieldCountMap != null) {
                    List<String> l = new ArrayList<String>(fieldCountMap.keySet());
                    if (l.size() != 0) {
                        for (int t = 0; t < l.size(); t++) {
                            FieldList lCopy = (FieldList) fieldValueMap.get(l.get(t));
                            if (lCopy == null) {
                                lCopy = new FieldList();
                            }
                            lCopy.add(fieldValue);
                            try {
                                fieldValueMap.put(l.get(t), lCopy);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            // The field's own key always ends with a fresh one-element list, which replaces any
            // list put there earlier, including one from the loop above.
            FieldList lCopy = new FieldList();
            lCopy.add(fieldValue);
            fieldValueMap.put(fields.get(i), lCopy);
        }
        return quoteStruct;
    }

    public static List<QuoteData> formatResponse(boolean dualQuote,List<String> res) {
        QuoteQueue queue;
        if (res != null && res.size() > 0) {
          queue = null;
          Vector val;
            String orgSeqNo,quoteCount;
            Vector vector;
            int codeIndex = -1,q;
            QuoteStruct quoteStruct;

           val = new Vector();
            // The placeholder fills index 0, so the header lands at index 1 and data rows start at
            // index 2.
            val.add(new String("1,1,1"));
            for (int value = 0; value < res.size();value++) {
             // Entries 0 and 1 are taken as the sequence number and the count; every later entry
             // is appended to val.
             switch (value) {
                 case 0:
                     orgSeqNo = res.get(value);
                     break;
                 case 1:
                     quoteCount = res.get(1);
                     break;
                 default:
                     val.add(res.get(value));
             }
            }
            // Example: res [s, n, "1,2", "X,Y"] gives val ["1,1,1", "1,2", "X,Y"], so fields is
            // [1, 2] and codeIndex is 0.
            if (val.size() > 1) {
                String[] fields = ((String) val.get(1)).split(",");
                 vector = new Vector(fields.length);
                for (q = 0; q < fields.length; q++) {
                    // If several columns carry id 1, the last one wins; if none does, codeIndex
                    // stays -1 and every row throws.
                    if (fields[q].equals("1")) {
                        codeIndex = q;
                    }
                    vector.add(fields[q]);
                }
                queue = new QuoteQueue();
                for (q = 2; q < val.size(); q++) {
                    String data = (String) val.get(q);
                    // A failure while parsing or building a row is printed, and only that row is
                    // dropped.
                    try {
                        String[] values = StringUtil.buildCsvArray(data);
                        quoteStruct = buildQuoteStruct(values[codeIndex], vector, values);
                        // Dual-quote responses are formatted with the US tag; all others pass
                        // null.
                        QuoteStructFormatter.getInstance().formatStruct(dualQuote ? "US" : null, quoteStruct);
                        queue.addStruct(quoteStruct);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (queue.size() > 0) {
                    List<QuoteStruct> quoteStructList = queue.getQueue();
                    List<QuoteData> list = new ArrayList<>();
                    for (QuoteStruct quoteStructA : quoteStructList) {
                        String code = quoteStructA.getCode();
                        Map fieldValueMap = quoteStructA.getFieldValueMap();
                        if (null != code && !"".equals(code)) {
                            QuoteData quoteData = new QuoteData(code);
                            // US codes take field 4 as the name, made a string by concatenation;
                            // other codes combine fields 2, 3 and 4 through processCodeName. An
                            // empty result leaves the QuoteData unnamed.
                            if (code.startsWith("US")) {
                                if (fieldValueMap.containsKey("4")) {
                                    String name = fieldValueMap.get("4") + "";
                                    if (!TextUtils.isEmpty(name)) {
                                        quoteData.setName(name);
                                    }
                                }
                            } else if (fieldValueMap.containsKey("2") || fieldValueMap.containsKey("3") || fieldValueMap.containsKey("4")) {
                                String name = AppUtils.processCodeName(fieldValueMap.get("2"), fieldValueMap.get("3"), fieldValueMap.get("4"));
                                if (!TextUtils.isEmpty(name)) {
                                    quoteData.setName(name);
                                }
                            }
                            list.add(quoteData);
                        }
                    }
                    return list;
                }
            }
        }
        // Null, not an empty list, comes back when res is null or empty, there is no header, or no
        // row parses.
        return null;
    }
}
