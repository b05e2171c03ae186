/*
 * Feeds a sectioned list with a pinned header per section: sectionTitles gives section order and
 * header text, and itemsBySection maps each title to its rows, each row being a map of field names
 * to values. setData and setNameMap swap in new data and then call notifyDataSetChanged so the
 * list redraws. getItemView shows the first entry of a row's relresreport list and colors the
 * target price by its numeric rating. Every title in sectionTitles needs an entry in
 * itemsBySection, since the count, item and id lookups call size() or get() on it.
 */
package app.news2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrokerNewsAdapter extends PinnedHeaderAdapter {
    public List<String> sectionTitles = new ArrayList<String>();
    public Map<String, ArrayList<HashMap<String, Object>>> itemsBySection = new HashMap<String, ArrayList<HashMap<String, Object>>>();
    public ArrayList<HashMap<String, Object>> recentItems = new ArrayList<HashMap<String, Object>>();
    public HashMap<String, String> nameMap = new HashMap<String, String>();
    private int buyColor, sellColor, holdColor;
    private Context context;

    BrokerNewsAdapter(Context context) {
        this.context = context;
        // Reads three theme attributes in this order, so indexes 0, 1 and 2 below are buy, sell
        // and hold; white is used when an attribute is unset.
        TypedArray a = AppUtils.mainActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_broker_buy, R.attr.com_talrotia_broker_sell, R.attr.com_talrotia_broker_hold});
        buyColor = a.getColor(0, Color.WHITE);
        sellColor = a.getColor(1, Color.WHITE);
        holdColor = a.getColor(2, Color.WHITE);
        a.recycle();
        // Buy and sell are then replaced by AppUtils.getColorByUpDown with true and false, so only
        // the hold color keeps its theme value.
        sellColor = AppUtils.getColorByUpDown(false);
        buyColor = AppUtils.getColorByUpDown(true);
    }

    @Override
    public long getItemId(int section, int position) {
        // Builds a flat id by adding the sizes of all earlier sections to the position; with
        // sections of 3 and 4 rows, section 1 position 2 gives 3 + 2 = 5.
        long id = 0;
        for (int i = 0; i < section; i++) {
            if (i < sectionTitles.size()) {
                id += itemsBySection.get(sectionTitles.get(i)).size();
            }
        }
        return id + position;
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        BrokerItemViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            holder = new BrokerItemViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.com_talrotia_news_brokernews_listitem, null);
            holder.codeView = (TextView) convertView.findViewById(R.id.tv_broker_code);
            holder.newsView = (TextView) convertView.findViewById(R.id.tv_broker_news);
            holder.brokersView = (TextView) convertView.findViewById(R.id.tv_broker_brokers);
            holder.targetPriceLayout = (LinearLayout) convertView.findViewById(R.id.ll_target_price);
            holder.labelView = (TransTextView) convertView.findViewById(R.id.tv_broker_label);
            holder.priceView = (TransTextView) convertView.findViewById(R.id.tv_broker_price);
            // Text sizes are set only when a row is inflated; recycled rows keep them.
            AppUtils.setTextSize(holder.codeView, 16);
            AppUtils.setTextSize(holder.newsView, 16);
            AppUtils.setTextSize(holder.brokersView, 14);
            convertView.setTag(holder);
        } else {
            holder = (BrokerItemViewHolder) convertView.getTag();
        }
        HashMap<String, Object> item = null;
        // A failed lookup, such as a missing section or an out-of-range position, is printed and
        // leaves item null, in which case nothing in the holder is updated.
        try {
            item = itemsBySection.get(sectionTitles.get(section)).get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (item != null) {
            String code = "", topic = (String) item.get("topic"), headline = (String) item.get("headline"), brokers = "", price = "", name = "", label = "";
            int ratingVal = 0;
            // Only the first report fills broker, price, rating label, code and rating value; an
            // empty list leaves them blank and ratingVal at 0. The list itself must be present,
            // since size() is called on it.
            ArrayList<HashMap<String, String>> reports = (ArrayList<HashMap<String, String>>) item.get("relresreport");
            if (reports.size() > 0) {
                brokers = reports.get(0).get("resfirmname");
                price = reports.get(0).get("targetprice");
                label = reports.get(0).get("rating");
                String tmpCode = reports.get(0).get("code");
                name = StringUtil.isEmpty(nameMap.get(tmpCode)) ? "" : nameMap.get(tmpCode);
                // A blank code or the value "0" shows no code; any other code goes through
                // StringUtil.formatCode with 5.
                code = StringUtil.isEmpty(tmpCode) || "0".equals(tmpCode) ? "" : StringUtil.formatCode(tmpCode, 5);
                ratingVal = StringUtil.parseToInt(reports.get(0).get("ratingval"));
            }
            // The name is appended only after a non-empty code, so with no code the name is
            // dropped as well.
            code = StringUtil.isEmpty(code) ? "" : code + " " + name;
            holder.codeView.setText(code);
            holder.newsView.setText(headline);
            holder.brokersView.setText(brokers);
            holder.priceView.setText(StringUtil.isEmpty(price) ? "--" : price);
            holder.labelView.setText(label);
            // Ratings 1 and 2 take the buy color, 4 and 5 the sell color, and 3 or any other
            // value, including the 0 left by a missing report, the hold color.
            switch (ratingVal) {
                case 1:
                    holder.priceView.setTextColor(buyColor);
                    holder.targetPriceLayout.setBackgroundColor(buyColor);
                    break;
                case 2:
                    holder.priceView.setTextColor(buyColor);
                    holder.targetPriceLayout.setBackgroundColor(buyColor);
                    break;
                case 3:
                    holder.priceView.setTextColor(holdColor);
                    holder.targetPriceLayout.setBackgroundColor(holdColor);
                    break;
                case 4:
                    holder.priceView.setTextColor(sellColor);
                    holder.targetPriceLayout.setBackgroundColor(sellColor);
                    break;
                case 5:
                    holder.priceView.setTextColor(sellColor);
                    holder.targetPriceLayout.setBackgroundColor(sellColor);
                    break;
                default:
                    holder.priceView.setTextColor(holdColor);
                    holder.targetPriceLayout.setBackgroundColor(holdColor);
            }
        }
        return convertView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        SectionHeaderViewHolder holder;
        // Header views are reused without a tag check, so any recycled view is taken to hold a
        // SectionHeaderViewHolder.
        if (convertView == null) {
            holder = new SectionHeaderViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.com_talrotia_common_news_item_header, null);
            holder.headerView = (TransTextView) convertView.findViewById(R.id.header);
            convertView.setTag(holder);
        } else {
            holder = (SectionHeaderViewHolder) convertView.getTag();
        }
        // A section index past the end leaves whatever header text the view already had.
        if (section < sectionTitles.size()) {
            holder.headerView.setText(sectionTitles.get(section));
        }
        return convertView;
    }

    public void setData(List<String> sectionTitles, Map<String, ArrayList<HashMap<String, Object>>> itemsBySection, ArrayList<HashMap<String, Object>> recentItems) {
        // The given collections are kept by reference, not copied, so the caller's later changes
        // show on the next redraw.
        this.sectionTitles = sectionTitles;
        this.itemsBySection = itemsBySection;
        this.recentItems = recentItems;
        notifyDataSetChanged();
    }

    public void setNameMap(HashMap<String, String> nameMap) {
        this.nameMap = nameMap;
        notifyDataSetChanged();
    }

    @Override
    public int getCountForSection(int section) {
        // No range check here: the section must index sectionTitles and its title must be a key in
        // itemsBySection.
        return itemsBySection.get(sectionTitles.get(section)).size();
    }

    @Override
    public Object getItem(int section, int position) {
        return itemsBySection.get(sectionTitles.get(section)).get(position);
    }

    @Override
    public int getSectionCount() {
        return sectionTitles.size();
    }

    private class BrokerItemViewHolder {
        LinearLayout targetPriceLayout;
        TextView codeView;
        TextView newsView;
        TextView brokersView;
        TransTextView labelView;
        TransTextView priceView;
    }

    private class SectionHeaderViewHolder {
        TransTextView headerView;
    }
}
