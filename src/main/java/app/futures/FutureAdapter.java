/*
 * getView binds each row from two quotes found at the same position: the day contract in codeList
 * and the night contract in altCodeList. It shares the inherited selection and chart-view fields
 * with the fragment that owns the list. attach moves the shared chart views into whichever row is
 * selected. colorOf picks up, down or neutral text colours from the sign of a change string.
 */
package app.futures;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.PullToRefreshLayout;

import java.util.List;
import java.util.Map;

/**
 * The futures list: one row per contract month of the day session (codeList) with its night
 * contract (altCodeList, null where there is none). A row shows the contract, nominal, change,
 * change %, volume and premium against the index; the night contract's nominal and change go in
 * the row's second line. The selected row also carries the two intraday charts (contract and
 * index) below it. Tapping another row selects it through the list's click listener.
 */
public class FutureAdapter extends ChartListAdapter {

    /**
     * The remark text appears only on the selected row, and only when no chart is attached to it.
     */
    private final String remark;
    private final PullToRefreshLayout swipe;
    /**
     * While this is false, rows are titled by their code.
     */
    private boolean showName = false;
    private Map<String, String> namesMap;
    private SparseArray<String> timeRemarkMap;

    public FutureAdapter(Map<String, FutureQuote> quoteMap, List<String> futureCodes, List<String> underlyCodes,
                         String remark, OnItemClickListener listener, PullToRefreshLayout swipe) {
        // The map is held by reference, so quote updates written into it show on the next bind.
        this.futureDataMap = quoteMap;
        // Both lists are read by position, so altCodeList entry i is the night contract of
        // codeList entry i.
        this.codeList.addAll(futureCodes);
        this.altCodeList.addAll(underlyCodes);
        this.remark = remark;
        this.itemClickListener = listener;
        this.swipe = swipe;
        this.inflater = LayoutInflater.from(AppUtils.mainActivity);
    }

    /**
     * With show on, rows are titled by the futures' names (namesMap, keyed by short code).
     */
    public void setShowName(boolean show, Map<String, String> namesMap) {
        this.showName = show;
        this.namesMap = namesMap;
        notifyDataSetChanged();
    }

    /**
     * Per-row update times (by position); the map is kept, not copied.
     */
    public void setTimeRemarkMap(SparseArray<String> timeRemarkMap) {
        this.timeRemarkMap = timeRemarkMap;
    }

    @Override
    public int getCount() {
        // The row count follows codeList only.
        return codeList.size();
    }

    @Override
    public Object getItem(int position) {
        return getFutureDataStruct(codeList, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class ViewHolder {
        View itemLayout;
        TextView name, nominal, chg, chgPer, vol, prem, night, time, remark;
        FrameLayout content;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // findViewById runs once per inflated row; recycled rows reuse the holder stored in the
        // tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.com_talrotia_future_list_item, parent, false);
            holder = new ViewHolder();
            holder.itemLayout = convertView.findViewById(R.id.item_layout);
            holder.name = convertView.findViewById(R.id.name);
            holder.nominal = convertView.findViewById(R.id.nominal);
            holder.chg = convertView.findViewById(R.id.chg);
            holder.chgPer = convertView.findViewById(R.id.chg_per);
            holder.vol = convertView.findViewById(R.id.vol);
            holder.prem = convertView.findViewById(R.id.prem);
            holder.night = convertView.findViewById(R.id.underly_nominal);
            holder.time = convertView.findViewById(R.id.time);
            holder.remark = convertView.findViewById(R.id.remark);
            holder.content = convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FutureQuote quote = getFutureDataStruct(codeList, position);
        FutureQuote night = getFutureDataStruct(altCodeList, position);
        // An out-of-range position gives a null code and an empty title.
        String code = position < codeList.size() ? codeList.get(position) : null;

        String title = code == null ? "" : code;
        if (showName && quote != null && namesMap != null && namesMap.get(quote.getShortCode()) != null) {
            // Example: name "Alpha" with code "ABC.MAR" gives "Alpha MAR". A code without a dot
            // gives the name followed by a space.
            title = namesMap.get(quote.getShortCode()) + " " + (code != null && code.contains(".") ? code.substring(code.indexOf('.') + 1) : "");
        }
        holder.name.setText(title);
        if (quote != null) {
            holder.nominal.setText(text(quote.getNominal()));
            holder.chg.setText(text(quote.getChg()));
            holder.chgPer.setText(text(quote.getChgPer()));
            holder.vol.setText(text(quote.getVol()));
            // The premium shows as its name, then its value, and is blank when there is no
            // premium.
            holder.prem.setText(quote.getPrem() == null ? "" : text(quote.getPremName()) + " " + quote.getPrem());
            // The colour is taken from the change, so nominal, change and change % always share
            // one colour.
            int color = colorOf(quote.getChg());
            holder.nominal.setTextColor(color);
            holder.chg.setTextColor(color);
            holder.chgPer.setTextColor(color);
        } else {
            // A recycled row may still show another contract's values, so every field is blanked.
            holder.nominal.setText("");
            holder.chg.setText("");
            holder.chgPer.setText("");
            holder.vol.setText("");
            holder.prem.setText("");
        }
        // The night line is hidden when there is no night contract or it has no nominal.
        if (night != null && night.getNominal() != null) {
            holder.night.setVisibility(View.VISIBLE);
            holder.night.setText(night.getNominal() + " " + text(night.getChg()));
            holder.night.setTextColor(colorOf(night.getChg()));
        } else {
            holder.night.setVisibility(View.GONE);
        }
        String time = timeRemarkMap == null ? null : timeRemarkMap.get(position);
        holder.time.setText(time == null ? "" : time);

        boolean selected = position == selectedPosition;
        if (needChangeBg) {
            holder.itemLayout.setSelected(selected);
        }
        // A recycled row may still hold the charts from a time it was selected, so they are
        // cleared before re-adding.
        holder.content.removeAllViews();
        if (selected && (futureChartView != null || indexChartView != null)) {
            holder.content.setVisibility(View.VISIBLE);
            // The index chart goes in first, so attach stacks the contract chart below it.
            attach(holder.content, indexChartView);
            attach(holder.content, futureChartView);
            holder.remark.setVisibility(View.GONE);
        } else {
            holder.content.setVisibility(View.GONE);
            holder.remark.setVisibility(selected && remark != null ? View.VISIBLE : View.GONE);
            holder.remark.setText(remark == null ? "" : remark);
        }
        // A new listener is made on each bind, carrying this row's position and both quotes.
        holder.itemLayout.setOnClickListener(new ItemClickListener(position, quote, night));
        return convertView;
    }

    /** Moves a chart view into this row (a view has one parent at a time). */
    private static void attach(FrameLayout content, View chart) {
        if (chart == null) {
            return;
        }
        // Android refuses to add a view that already has a parent, so the chart is detached from
        // its old row first.
        if (chart.getParent() instanceof ViewGroup) {
            ((ViewGroup) chart.getParent()).removeView(chart);
        }
        // The first chart goes in directly. The second wraps both in a vertical column, keeping a
        // single child in the frame.
        if (content.getChildCount() == 0) {
            content.addView(chart);
        } else {
            // The second chart goes below the first one.
            android.widget.LinearLayout column = new android.widget.LinearLayout(content.getContext());
            column.setOrientation(android.widget.LinearLayout.VERTICAL);
            View first = content.getChildAt(0);
            content.removeView(first);
            column.addView(first);
            column.addView(chart);
            content.addView(column);
        }
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    private static int colorOf(String change) {
        // A missing or empty change is shown neutral.
        if (change == null || change.length() == 0) {
            return AppUtils.resources.getColor(R.color.com_talrotia_white);
        }
        // A leading minus means down.
        if (change.startsWith("-")) {
            return AppUtils.getColorByUpDown(false);
        }
        try {
            // "+" and "%" are stripped before parsing: "+0.00%" reads as 0 and is neutral, while
            // "+1.5%" counts as up.
            if (Double.parseDouble(change.replace("+", "").replace("%", "")) == 0) {
                return AppUtils.resources.getColor(R.color.com_talrotia_white);
            }
        } catch (NumberFormatException e) {
            // A change that cannot be parsed is shown neutral.
            return AppUtils.resources.getColor(R.color.com_talrotia_white);
        }
        return AppUtils.getColorByUpDown(true);
    }
}
