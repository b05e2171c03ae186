package app.selection;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrotia.centaline.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A spinner adapter over a list of items, each shown by the text onCreateTextForView gives it. When
 * shouldNothingSelectEnable is true, position 0 is a "please select" row whose item is null, and
 * the items start at 1.
 */
public abstract class SelectionAdapter<T> extends BaseAdapter {

    private final List<T> items = new ArrayList<>();

    protected abstract String onCreateTextForView(T item);

    protected boolean shouldNothingSelectEnable() {
        return false;
    }

    private int offset() {
        return shouldNothingSelectEnable() ? 1 : 0;
    }

    /**
     * Replaces the items with list (null clears them) and redraws the spinner.
     */
    public void updateDataChanged(List<T> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size() + offset();
    }

    /**
     * Returns null for the "please select" row and for positions outside the list, which callers
     * treat as no selection.
     */
    @Override
    public T getItem(int position) {
        int index = position - offset();
        if (index >= 0 && index < items.size()) {
            return items.get(index);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Callers use positions only.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Only TextView convert views are reused. Anything else is inflated fresh.
        if (!(view instanceof TextView)) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_spinner_item_layout, parent, false);
        }
        if (shouldNothingSelectEnable() && position == 0) {
            ((TextView) view).setText(R.string.please_select);
            view.setVisibility(View.VISIBLE);
        } else {
            T item = getItem(position);
            if (item != null) {
                ((TextView) view).setText(onCreateTextForView(item));
                view.setVisibility(View.VISIBLE);
            } else {
                ((TextView) view).setText("--");
                view.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
