/*
 * Collects field values in insertion order, with duplicates allowed.
 */
package app.market.data;

import java.util.ArrayList;
import java.util.List;

/**
 * field list
 *
 */
public class FieldList {

    List<FieldValue> list;

    public FieldList() {
        super();
        this.list = new ArrayList<FieldValue>();

    }

    public void add(FieldValue f) {
        list.add(f);
    }

    public List<FieldValue> getList() {
        return list;
    }

    /**
     * Looks up by list position, not by field name; an index outside 0..size-1 throws
     * IndexOutOfBoundsException.
     */
    public FieldValue getStruct(int key) {
        return list.get(key);
    }
}
