package adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of a WheelView (the eIPO quantity wheel): each row shows a value with its unit, and the
 * label of that value (e.g. the amount due) when a label list is given. textLines 1 shows value
 * and label on one line, otherwise on two.
 */
public class ListWheelAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> values;
    private final List<String> labels;
    private final String unit;
    private final int textLines;

    public ListWheelAdapter(Context context, List<String> values, List<String> labels, String unit, int textLines) {
        this.context = context;
        this.values = values;
        this.labels = labels;
        this.unit = unit == null ? "" : unit;
        this.textLines = textLines;
    }

    @Override
    public int getCount() {
        return values == null ? 0 : values.size();
    }

    @Override
    public Object getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The text of one row. */
    public CharSequence getItemText(int index) {
        String text = values.get(index) + unit;
        if (labels != null && index < labels.size() && labels.get(index) != null) {
            text += (textLines == 1 ? "  " : "\n") + labels.get(index);
        }
        return text;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        if (convertView == null) {
            int height = (int) (40 * context.getResources().getDisplayMetrics().density);
            tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        tv.setText(getItemText(position));
        return tv;
    }
}
