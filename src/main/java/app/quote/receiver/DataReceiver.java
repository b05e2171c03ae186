package app.quote.receiver;

import com.talrotia.library.android.util.StringUtil;

import java.util.Vector;

/**
 * Base of the streaming (SS) message receivers. A message is a list of text lines; line 0 is the
 * header "type,seqNo,listSize" (see tcp.ConnectionController), which readHeader splits into the
 * fields below. readLine splits a CSV line into its values.
 */
public abstract class DataReceiver {

    protected String type = "";
    protected String seqNo = "0";
    protected String listSize = "0";

    public abstract void process(Vector<String> data);

    protected void readHeader(Vector data) {
        if (data == null || data.size() == 0) {
            return;
        }
        String[] header = String.valueOf(data.get(0)).split(",", -1);
        type = header[0];
        if (header.length > 1) {
            seqNo = header[1];
        }
        if (header.length > 2) {
            listSize = header[2];
        }
    }

    protected Vector<String> readLine(String line) {
        Vector<String> values = new Vector<String>();
        if (line == null || line.length() == 0) {
            return values;
        }
        try {
            for (String value : StringUtil.buildCsvArray(line)) {
                values.add(value);
            }
        } catch (Exception e) {
            for (String value : line.split(",")) {
                values.add(value);
            }
        }
        return values;
    }
}
