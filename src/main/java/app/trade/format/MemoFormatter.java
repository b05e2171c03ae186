/*
 * Builds a Memo by splitting the first field of a FieldList on '|'. It replaces formatData, so
 * BaseFormatter's per-field loop and its type and code fields are not used.
 */
package app.trade.format;

import app.market.data.FieldList;
import app.market.data.Memo;

import java.util.List;

public class MemoFormatter extends BaseFormatter {
    private static MemoFormatter instance;

    public static MemoFormatter getInstance() {
        if (instance == null) {
            instance = new MemoFormatter();
        }
        return instance;
    }

    @Override
    public Object formatData(String code, String type, Object data) {
        String str = null;
        // the memo is carried by the first field of the list
        if (data == null) {
            return null;
        }
        // Only entry 0 is read; any further fields are ignored.
        str = ((FieldList) data).getStruct(0).getValue();

        if (str.trim().equals("")) {
            return null;
        }

        // String.split drops trailing empty pieces, so "a|b|" gives two entries and "a||c" gives
        // three, with an empty middle one.
        String[] array = str.split("\\|");
        Memo memo = new Memo();
        memo.setMemo(array);

        return memo;
    }


    @Override
    public Object formatList(List args) {
        return null;
    }

    @Override
    public Object formatString(String data) {
        return null;
    }

    //-----------------------------------------------------------------------------

    private MemoFormatter() {
    }
}
