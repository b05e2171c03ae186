/*
 * Feeds a pinned-header list from two parts: sectionTitles gives the section order and header
 * text, and sectionItems maps each title to its rows. Each row shows the trigger time as a time
 * and a date, the display code, a name from nameMap, the alert type name, the value and the
 * triggered value. For alert type "38", values of 10000 or more are reformatted with a decimal
 * count chosen by code prefix. Tapping a row sets the search code and opens a common activity with
 * 1.
 */
package app.pricealert;

import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderAdapter;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;

import app.alert.AlertItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlertedListAdapter extends PinnedHeaderAdapter {
    Map<String, String> nameMap;
    /**
     * Every title in sectionTitles needs an entry here, because getCountForSection and getItemView
     * look rows up by title without a null check.
     */
    Map<String, List<AlertItem>> sectionItems = new HashMap<String, List<AlertItem>>();
    private List<String> sectionTitles = new ArrayList<String>();
    HashMap<String, String> alertTypeNames;
    SimpleDateFormat timeFormat, dateFormat;
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ItemHolder holder = (ItemHolder) v.getTag();
            // Rows whose code is null or empty do nothing on tap.
            if (!TextUtils.isEmpty(holder.code)) {
                AppUtils.setSearchCode(holder.code);
                AppUiHelper.startCommonAct(1);
            }
        }
    };
    int headerTextColor;

    public AlertedListAdapter(HashMap<String, String> alertTypeNames, SimpleDateFormat timeFormat, SimpleDateFormat dateFormat) {
        this.alertTypeNames = alertTypeNames;
        this.timeFormat = timeFormat;
        this.dateFormat = dateFormat;
        nameMap = AlertManager.codeNameCache;
        // The theme colour is read once, falling back to opaque white, and the TypedArray is
        // recycled right after.
        TypedArray a = AppUtils.mainActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_txt01});
        headerTextColor = a.getColor(0, 0xffffffff);
        a.recycle();
    }

    class ItemHolder {
        TransTextView hourView, codeView, nameView, triggerTypeView, valueView, alertedValView, dateView;
        String code;
    }

    @Override
    public int getCountForSection(int section) {
        return sectionItems.get(sectionTitles.get(section)).size();
    }

    private class HeaderHolder {
        TransTextView headerView;
    }

    @Override
    public Object getItem(int section, int position) {
        return null;
    }

    @Override
    public long getItemId(int section, int position) {
        return position;
    }

    @Override
    public int getSectionCount() {
        // Null-safe, although the field is final in practice and only ever cleared and refilled.
        return sectionTitles == null ? 0 : sectionTitles.size();
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        // View-holder pattern: the child views are looked up only when a row is first inflated;
        // recycled rows reuse the holder in their tag.
        if (convertView == null) {
            LayoutInflater mLayoutInflater = LayoutInflater.from(AppUtils.mainActivity);
            convertView = mLayoutInflater
                    .inflate(R.layout.com_talrotia_price_alerted_field_value, null);
            holder = new ItemHolder();

            holder.hourView = ((TransTextView) convertView
                    .findViewById(R.id.hour));
            holder.dateView = ((TransTextView) convertView
                    .findViewById(R.id.date));
            holder.codeView = ((TransTextView) convertView
                    .findViewById(R.id.code));
            holder.nameView = ((TransTextView) convertView
                    .findViewById(R.id.name));
            holder.triggerTypeView = ((TransTextView) convertView
                    .findViewById(R.id.trigger_type));
            holder.valueView = ((TransTextView) convertView
                    .findViewById(R.id.value));
            holder.alertedValView = ((TransTextView) convertView
                    .findViewById(R.id.alerted_val));

            convertView.setOnClickListener(itemClickListener);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        AlertItem item = sectionItems.get(sectionTitles.get(section)).get(position);
        if (item != null) {
            final String code = item.getCode();
            holder.code = code;
            String triggerTime = item.getTriggerTime();
            String value = item.getValue();
            String triggerValue = item.getTriggerValue();
            int decimal = 0;
            // Codes starting with "SH." or "SZ." get 2 decimals and all others get 3. The count is
            // used only by the type "38" formatting below.
            if (code.startsWith("SH.")
                    || code.startsWith("SZ.")) {
                decimal = 2;
            } else {
                decimal = 3;
            }
            if (item.getAlerttype().equals("38")) {
                if (TextUtils.isEmpty(triggerValue)) {
                    triggerValue = "";
                } else {
                    // An empty value becomes "". A value that parses through formatKMBToDouble to
                    // 10000 or more is reformatted with bigNumVolumeFormatEx4Double using a 10000
                    // threshold. For example, "5000" is shown unchanged, while "25000" is
                    // reformatted.
                    if (StringUtil.formatKMBToDouble(triggerValue) >= 10000) {
                        triggerValue = StringUtil.bigNumVolumeFormatEx4Double(
                                StringUtil.formatKMBToDouble(triggerValue), decimal, true, 10000);
                    }
                }
                if (TextUtils.isEmpty(value)) {
                    value = "";
                } else {
                    if (StringUtil.formatKMBToDouble(value) >= 10000) {
                        value = StringUtil.bigNumVolumeFormatEx4Double(
                                StringUtil.formatKMBToDouble(value), decimal, true, 10000);
                    }
                }
            }
            String alertType = item.getAlerttype();
            // The trigger time is read as epoch milliseconds; a null or non-numeric string throws
            // NumberFormatException.
            Date data = new Date(Long.valueOf(triggerTime));
            String hour = timeFormat.format(data);
            holder.hourView.setText(hour);
            String dateStr = dateFormat.format(data);
            holder.dateView.setText(dateStr);
            holder.codeView.setText(QuoteHelper.formatCodeByRealCode(code));
            // The name is cleared first so a recycled row never keeps a previous row's name when
            // nameMap is null. With a map, a code missing from it shows null text.
            holder.nameView.setText("");
            // An alert type with no entry in alertTypeNames shows its raw type string.
            String typeName=alertTypeNames.containsKey(alertType)?alertTypeNames.get(alertType):alertType;
            holder.triggerTypeView.setText(typeName);
            holder.valueView.setText(value);
            holder.alertedValView.setText(triggerValue);
            if (nameMap != null)
                holder.nameView.setText(nameMap.get(code));
            return convertView;
        }
        // A null item returns the recycled view unchanged, still showing whatever it last held.
        return convertView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView,
                                     ViewGroup parent) {
        HeaderHolder holder;
        if (convertView == null) {
            holder = new HeaderHolder();
            convertView = LayoutInflater.from(AppUtils.mainActivity)
                    .inflate(R.layout.com_talrotia_common_news_item_header, null);
            holder.headerView = (TransTextView) convertView.findViewById(R.id.header);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }
        // The header text is set only when titles exist, so an empty adapter leaves a recycled
        // header as it was.
        if (sectionTitles.size() != 0) {
            holder.headerView.setText(sectionTitles
                    .get(section));
        }
        return convertView;
    }

    /**
     * The entries are copied into this adapter's own map and list, although the item lists inside
     * are shared. sections must not be null, since putAll rejects null; null titles simply leave
     * no sections.
     */
    public void setAlertedMap(Map<String, List<AlertItem>> sections, List<String> sectionTitles) {
        sectionItems.clear();
        sectionItems.putAll(sections);
        this.sectionTitles.clear();
        if (sectionTitles != null)
            this.sectionTitles.addAll(sectionTitles);
        notifyDataSetChanged();
    }

    public void setNameMap(Map<String, String> nameMap) {
        // Replaces the default AlertManager.codeNameCache and redraws the rows so the new names
        // show.
        this.nameMap = nameMap;
        notifyDataSetChanged();
    }
}
