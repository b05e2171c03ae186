/*
 * Binds a list of news maps to rows that each show a headline and a date, using a ViewHolder kept
 * in the row's tag to skip repeated view lookups. The adapter keeps a reference to the list it is
 * given rather than a copy, so changes the caller makes to that list show up after
 * notifyDataSetChanged.
 */
package app.news2;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class HeadlineAdapter extends BaseAdapter {

    private List<HashMap<String,Object>> items;

    public HeadlineAdapter(List<HashMap<String,Object>> items) {
        // A null list becomes an empty one, so getCount never faces null.
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }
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
        // The row position doubles as the id, which click listeners then use as the item index.
        return position;
    }

    @Override
    public View getView	(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view without a holder tag is inflated again, as if none were given.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_news_collection_item, null);
            holder.headlineView = (TextView) convertView.findViewById(R.id.collection_item_headline);
            holder.timeView = (TextView) convertView.findViewById(R.id.collection_item_time);
            AppUtils.setTextSize(holder.headlineView, AppUtils.resources.getInteger(R.integer.com_talrotia_news_title_tv));
            AppUtils.setTextSize(holder.timeView, AppUtils.resources.getInteger(R.integer.com_talrotia_news_time_tv));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        Map item = items.get(position);
        // The "topic" and "headline" values are joined and parsed as HTML.
        holder.headlineView.setText(Html.fromHtml(item.get("topic") + "" + item.get("headline")));
        holder.timeView.setText(item.get("newsdate") + "");
        return convertView;
    }

    private class ViewHolder {
        TextView headlineView;
        TextView timeView;
    }

    /**
     * Null clears the current list in place, which also empties any list shared with the caller;
     * otherwise the given list replaces the stored reference.
     */
    public void setData(List<HashMap<String,Object>> items) {
        if (items == null) {
            this.items.clear();
        } else {
            this.items = items;
        }
        notifyDataSetChanged();
    }
}
