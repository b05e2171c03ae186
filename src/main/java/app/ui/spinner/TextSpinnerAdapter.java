/*
 * Spinner adapter over a list of strings that shows each item in a single TextView, and uses the
 * same view for the closed spinner and its dropdown.
 */
package app.ui.spinner;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrotia.centaline.android.R;

import java.util.List;

public class TextSpinnerAdapter extends BaseAdapter {

    private List<String> items;

    public TextSpinnerAdapter(List<String> items) {
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Reuses convertView only when it is already a TextView; otherwise it inflates the layout,
        // whose root is cast to TextView below.
        if (convertView instanceof TextView == false) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_spinner_item_layout, parent, false);
        }
        String item = getItem(position);
        // getItem returns "" for positions past the end, so the hidden "--" branch is reached only
        // by a null element in the list.
        if (item != null) {
            ((TextView) view).setText(item);
            view.setVisibility(View.VISIBLE);
        } else {
            ((TextView) view).setText("--");
            view.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Positions at or past the end give "" instead of throwing; a negative position still reaches
     * List.get.
     */
    @Override
    public String getItem(int position) {
        if (getItems().size() > position)
            return getItems().get(position);
        else
            return "";
    }
    private List<String> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return getItems().size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    /**
     * Every row reports id 0, so ids do not tell items apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }
}
