/*
 * Shows rows, each a map of string keys to values, in a list layout with no click handling.
 * getView inflates a row once, keeps its views in a ListingViewHolder as the tag, and fills the
 * cells from the map. It picks the English or Chinese name by the current language setting.
 */
package app.calendar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingLibHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class ListingAdapter extends BaseAdapter {
    /**
     * Either the list passed to the constructor or a copy made by setList.
     */
    private ArrayList<HashMap<String,Object>> items;
    public ListingAdapter(ArrayList<HashMap<String, Object>> items) {
        this.items = items;
    }

    private class ListingViewHolder {
        TransTextView codeText;
        TransTextView nameText;
        TransTextView industryText;
        TransTextView appPeriodText;
        TransTextView mktDateText;
        TransTextView priceText;
        TransTextView volumeText;
        TransTextView admitFeeText;
    }

    @Override
    public View getView(int pos, View v, ViewGroup arg2) {
        ListingViewHolder holder;

        if (v == null) {
            // Inflated with a null parent, so layout parameters from the row's root element are
            // not applied.
            v = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_calendar_ipo_listing_item, null);
            holder = new ListingViewHolder();
            holder.codeText = (TransTextView) v.findViewById(R.id.code);
            holder.nameText = (TransTextView) v.findViewById(R.id.name);
            holder.industryText = (TransTextView) v.findViewById(R.id.industry);
            holder.appPeriodText = (TransTextView) v.findViewById(R.id.date);
            holder.mktDateText = (TransTextView) v.findViewById(R.id.mktdate);
            holder.priceText = (TransTextView) v.findViewById(R.id.price);
            holder.volumeText = (TransTextView) v.findViewById(R.id.volume);
            holder.admitFeeText = (TransTextView) v.findViewById(R.id.admit_fee);

            v.setTag(holder);
        } else {
            holder = (ListingViewHolder) v.getTag();
        }

        Map<String, Object> map = items.get(pos);

        // Concatenating with "" turns each value into text, with a missing key giving "null".
        holder.codeText.setText(map.get("code") + "");
        // The chosen language's name is shown even when empty, with no fallback to the other
        // language.
        holder.nameText.setText(SettingLibHelper.checkLan(SettingLibHelper.ENG) ? (map.get("nameeng") + "") : (map.get("namechi") + ""));
        holder.industryText.setText(map.get("industry") + "");
        // toString is called directly, so appperiod and listdate must be present; slashes become
        // dashes.
        holder.appPeriodText.setText(map.get("appperiod").toString().replaceAll("/", "-"));
        holder.mktDateText.setText(map.get("listdate").toString().replaceAll("/", "-"));
        holder.volumeText.setText(map.get("boardlot") + "");
        holder.priceText.setText(map.get("offerp") + "");
        holder.admitFeeText.setText(map.get("admissionfee") + "");


        return v;
    }

    public void setList(ArrayList<HashMap<String,Object>> items) {
        // Copies the list so the caller's later additions or removals do not reach the adapter;
        // the maps themselves are shared.
        this.items = new ArrayList<HashMap<String, Object>>(items);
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
        // Position doubles as the id.
        return position;
    }
}
