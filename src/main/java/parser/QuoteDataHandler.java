package parser;

import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import app.log.Logger;
import app.market.data.FieldList;
import app.market.data.FieldValue;
import app.request.QuoteStructFormatter;

/**
 * Parses the text reply of a quote request into a QuoteQueue. Layout of data (as
 * RequestCommand.handleQuoteResult builds it): [0] a placeholder line, [1] the comma-separated
 * field ids, then one CSV row per quote; in a reply of sections split by "*****" the field ids are
 * the second line after the last marker. The column of field "1" holds the code. Each field is
 * stored as a one-item FieldList under its id, and also appended to the aggregate keys that
 * AppUtils.fieldCountMap names for that code; then QuoteStructFormatter formats the struct
 * (US maps for "US" codes).
 */
public class QuoteDataHandler {

	private static final String TAG = "QuoteDataHandler";

	public QuoteQueue handleData(Vector<String> data) {
		if (data == null || data.size() < 2) {
			return null;
		}
		// A sectioned reply (the UMS quote, as AppUtils.formatQuoteAPI reads it) has its field ids two lines after the
		// last "*****" marker.
		int marker = data.lastIndexOf("*****");
		int head = marker > 0 && marker + 2 < data.size() ? marker + 2 : 1;
		String[] fields = data.get(head).split(",");
		int codeIndex = -1;
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].equals("1")) {
				codeIndex = i;
			}
		}
		QuoteQueue queue = new QuoteQueue();
		for (int r = head + 1; r < data.size(); r++) {
			try {
				String[] values = StringUtil.buildCsvArray(data.get(r));
				String code = values[codeIndex];
				QuoteStruct struct = buildStruct(code, fields, values);
				QuoteStructFormatter.getInstance().formatStruct(code.startsWith("US") ? "US" : null, struct);
				queue.addStruct(struct);
			} catch (Exception e) {
				Logger.error(TAG, "bad quote row: " + data.get(r));
			}
		}
		return queue;
	}

	private static synchronized QuoteStruct buildStruct(String code, String[] fields, String[] values) {
		QuoteStruct struct = new QuoteStruct(code);
		Map<String, Object> fieldValueMap = struct.getFieldValueMap();
		Map<String, Map<String, Integer>> countMap = AppUtils.fieldCountMap.get(code);
		for (int i = 0; i < fields.length; i++) {
			String field = fields[i];
			FieldValue fieldValue = new FieldValue(field);
			fieldValue.setValue(values[i]);
			fieldValue.setSnapshot(false);
			if (countMap != null && countMap.get(field) != null) {
				List<String> keys = new ArrayList<String>(countMap.get(field).keySet());
				for (String key : keys) {
					FieldList list = (FieldList) fieldValueMap.get(key);
					if (list == null) {
						list = new FieldList();
					}
					list.add(fieldValue);
					fieldValueMap.put(key, list);
				}
			}
			FieldList own = new FieldList();
			own.add(fieldValue);
			fieldValueMap.put(field, own);
		}
		return struct;
	}
}
