/*
 * Shows a focusable drop-down list of the labels in a SpinnerItems set, drawing the selected row
 * in a themed color and the others in a second color. Tapping a row records its index. When both
 * items and a listener are set, the tap also reports the index, label and value, redraws the list
 * and closes the popup; otherwise it only records the index. setData replaces the list.
 * showAsDropDown() opens under the anchor at the anchor's width and does nothing without items or
 * an anchor.
 */
package app.trade;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;

import java.util.List;

public class SpinnerPopup<T> extends PopupWindow {

    private ListView listView;
    private SpinnerItems<T> items;
    /**
     * -1 highlights no row.
     */
    private int selectedIndex = -1;
    private SpinnerPopup<T>.SpinnerAdapter adapter;
    private ItemSelectListener<T> callback;
    private View anchorView;
    private int selectedColor;
    private int unselectedColor;


    public SpinnerPopup(Context context) {
        super(context);
        loadColors(context);
        // initView must run before initList, because initList uses the listView that initView
        // assigns.
        initView(context);
        initList();
    }

    private void initList() {
        adapter = new SpinnerAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            onItemClick(adapterView, view, i, l);
        });
    }

    private void loadColors(Context context) {
        selectedColor = AppUtils.getColorFromAttr(context, R.attr.com_talrotia_trade_spinner_select_txt);
        unselectedColor = AppUtils.getColorFromAttr(context, R.attr.com_talrotia_trade_spinner_unselect_txt);
    }

    private void initView(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.com_talrotia_trade_popspinner, null);
        setContentView(v);
        listView = (ListView) v.findViewById(R.id.sort_list);
        setBackgroundDrawable(new ColorDrawable());
        setFocusable(true);
    }

    private void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        selectedIndex = i;
        if (items != null && callback != null) {
            callback.onItemSelected(i, items.getDisplayedString(i), items.getData(i));
            adapter.notifyDataSetChanged();
            dismiss();
        }
    }

    /**
     * Stores the items by reference and redraws; the selected index is left unchanged.
     */
    public void setData(SpinnerItems<T> items) {
        this.items = items;
        adapter.notifyDataSetChanged();
    }

    /**
     * This also notifies the callback, so programmatic selection behaves like a tap. An
     * out-of-range pos, or no items, passes null text and value, and the list is not scrolled.
     */
    public void setSelectedItem(int pos){
        selectedIndex = pos;
        if (callback != null) {
            callback.onItemSelected(pos, items != null ? items.getDisplayedString(pos) : null, items != null ? items.getData(pos) : null);
        }
        // The bounds check uses the label count, and out-of-range positions are still stored and
        // reported.
        if (items != null && pos >= 0 && pos < items.labels.size()) {
            listView.setSelection(pos);
        }
    }

    public void showAsDropDown() {
        // An empty label list would show an empty popup, so it is refused along with a missing
        // anchor.
        if (items == null || items.labels.size() == 0 || anchorView == null)
            return;
        setWidth(anchorView.getWidth());
        showAsDropDown(anchorView);
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    /**
     * Labels and values are parallel lists matched by index; values may be null, while labels are
     * read without a null check.
     */
    public static class SpinnerItems<T> {
        List<String> labels;
        List<T> values;

        public SpinnerItems(List<String> labels, List<T> values) {
            this.labels = labels;
            this.values = values;
        }

        public T getData(int index) {
            if (values == null || index < 0 || index >= values.size())
                return null;
            return values.get(index);
        }

        public String getDisplayedString(int index) {
            if (index < 0 || index >= labels.size())
                return null;
            return labels.get(index);
        }

        /**
         * Returns 0 both for a match at index 0 and for no match or null input, so a missing value
         * selects the first entry.
         */
        public int getPosition(T value) {
            if (value == null || values == null)
                return 0;
            int size = values.size();
            for (int i = 0; i < size; i++) {
                if (value.equals(values.get(i)))
                    return i;
            }
            return 0;
        }
    }

    public class SpinnerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (items == null)
                return 0;
            return items.labels.size();
        }

        @Override
        public Object getItem(int position) {
            if (items == null)
                return null;
            // Unlike getDisplayedString, this lookup is not bounds-checked.
            return items.labels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.com_talrotia_spinner_white_item, parent, false);
                holder.text = (TextView) convertView.findViewById(R.id.text1);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            if (items != null)
                holder.text.setText(items.getDisplayedString(position));
            // The color follows selectedIndex, so a selection change only shows after
            // notifyDataSetChanged redraws the rows.
            holder.text.setTextColor(selectedIndex == position ? selectedColor : unselectedColor);
            return convertView;
        }

    }

    private static class ViewHolder {
        TextView text;
    }

    public interface ItemSelectListener<T> {
        public void onItemSelected(int position, String displayText, T value);
    }

    public void setCallback(ItemSelectListener<T> callback) {
        this.callback = callback;
    }
}
