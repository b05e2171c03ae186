/*
 * Keeps a list of strings as the adapter's rows, with count, item and id taken from that list;
 * subclasses supply getView.
 */
package adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class StringListAdapter extends BaseAdapter {
    public List<String> items = new ArrayList<String>();

    /**
     * Replaces the old contents with a copy of names, then refreshes bound views; a null names
     * throws.
     */
    public void setList(List<String> names) {
        this.items.clear();
        this.items.addAll(names);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
