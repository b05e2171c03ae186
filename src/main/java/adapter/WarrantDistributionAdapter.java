/*
 * Shows warrant distribution groups as rows. Each row has its price range, a horizontal bar sized
 * to the group's total outstanding, and that total as text. setHighest and setCurrentNomianl only
 * store values, so they affect rows bound afterwards, while setList replaces the data and
 * refreshes the list. Bull groups use the up colour and bear groups the down colour, and a row
 * whose total equals its side's highest is labelled. A row whose range contains the current price
 * is highlighted.
 */
package adapter;

import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import app.cbbc.WarrantGroupSummary;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class WarrantDistributionAdapter extends BaseAdapter {

    private List<WarrantGroupSummary> items = new ArrayList<WarrantGroupSummary>();
    private int axisTextColor, highlightColor;
    private int upColor;
    private int downColor;
    private double barScale;
    private double bullHighest;
    private double bearHighest;
    /**
     * Holds the position of the first bull row bound since the last setList, or -1 before one is
     * bound. It follows the order in which rows are bound, not list order.
     */
    private int bullFirstPosition = -1;
    private double currentNominal;

    /**
     * Reads two theme colours from AppUtils.mainActivity, which must therefore be set before
     * construction. Indices 0 and 1 follow the attrs order, with white and themeRed as fallbacks,
     * and the TypedArray is recycled after reading.
     */
    public WarrantDistributionAdapter() {
        int[] attrs = new int[]{
                R.attr.com_talrotia_stock_conn_axixs_txt,
                R.attr.com_talrotia_txt01};
        // 指定要获得的属性
        TypedArray typedArray = AppUtils.mainActivity.obtainStyledAttributes(attrs);
        axisTextColor = typedArray.getColor(0, 0xffffffff);
        highlightColor = typedArray.getColor(1, AppUtils.getColor(R.color.themeRed));
        typedArray.recycle();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(AuxiliaryUtil.getCurActivity()).inflate(R.layout.com_talrotia_warrant_distribution_list_item, parent, false);
            holder = new ViewHolder();
            AppUtils.reSizeView(convertView, 0, 28);
            holder.minText = (TransTextView) convertView.findViewById(R.id.min);
            holder.maxText = (TransTextView) convertView.findViewById(R.id.max);
            holder.separatorText = (TransTextView) convertView.findViewById(R.id.separator);
            holder.barText = (TransTextView) convertView.findViewById(R.id.outstanding_bar);
            holder.outstandingText = (TransTextView) convertView.findViewById(R.id.outstanding_txt);
            holder.rangeLayout = convertView.findViewById(R.id.range_ly);
            holder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // These are read again on every bind, so a change to the up/down colour setting shows on
        // the next refresh.
        upColor = AppUtils.getColorByUpDown(true);
        downColor = AppUtils.getColorByUpDown(false);
        WarrantGroupSummary item = items.get(position);
        if (item != null) {
            Double[] range = item.getGroupRange();
            // Formats with up to three decimals and no trailing zeros: 12.34567 becomes "12.346"
            // and 20.0 becomes "20".
            DecimalFormat df = new DecimalFormat("###.###");
            holder.minText.setText(df.format(range[0]));
            holder.maxText.setText(df.format(range[1]));
            // The range check is inclusive, so a nominal of 0.25 matches a range of 0.2 to 0.25.
            // Other rows reset the background and colours, which recycled rows need.
            if (range[0] != null && range[1] != null && currentNominal >= range[0] && currentNominal <= range[1]) {
                holder.rangeLayout.setBackgroundColor(AuxiliaryUtil.getColor(R.color.warrant_distribution_highlight_price));
                holder.separatorText.setTextColor(highlightColor);
                holder.maxText.setTextColor(highlightColor);
                holder.minText.setTextColor(highlightColor);
            } else {
                holder.rangeLayout.setBackgroundColor(0);
                holder.separatorText.setTextColor(axisTextColor);
                holder.maxText.setTextColor(axisTextColor);
                holder.minText.setTextColor(axisTextColor);
            }
            holder.outstandingText.setText(StringUtil.formatDistribution(item.getTotal()));
            holder.barText.setWidth(barWidth(barScale * item.getTotal()), ViewGroup.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.barText.getLayoutParams();
            if (params != null) {
                params.rightMargin = 6;
                holder.barText.setLayoutParams(params);
            }


            if (item.isBull()) {
                if (bullFirstPosition == -1) {
                    bullFirstPosition = position;
                }
                holder.barText.setBackgroundColor(upColor);
                // Totals are compared by exact double equality, so every row whose total matches
                // the stored highest gets the label.
                if (bullHighest == item.getTotal()) {
                    holder.barText.setText(AppUtils.getString(R.string.com_talrotia_warrant_distribution_highest));
                } else {
                    holder.barText.setText("");
                }
            } else {
                holder.barText.setBackgroundColor(downColor);
                if (bearHighest == item.getTotal()) {
                    holder.barText.setText(AppUtils.getString(R.string.com_talrotia_warrant_distribution_highest));
                } else {
                    holder.barText.setText("");
                }
            }
            if (position == bullFirstPosition && position != 0) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.GONE);
            }

        } else {
            holder.minText.setText("");
            holder.maxText.setText("");
            holder.outstandingText.setText("");
            holder.barText.setText("");
            holder.barText.setWidth(0, 0);

        }
        return convertView;
    }

    /**
     * Null counts as 0. The larger high maps to half of maxBarWidth(): with a short side of 1080
     * and a highest of 5000, barScale is 540 / 5000 = 0.108, so a total of 5000 draws 540 wide.
     * When both highs are 0, the scale is 0 and every bar gets width 0.
     */
    public void setHighest(Double bullHighest, Double bearHighest) {
        this.bullHighest = bullHighest == null ? 0 : bullHighest;
        this.bearHighest = bearHighest == null ? 0 : bearHighest;
        double highest = Math.max(this.bullHighest, this.bearHighest);
        barScale = highest == 0 ? 0 : 0.5 * maxBarWidth() / highest;
    }

    /**
     * Positive widths are raised to a floor of maxBarWidth() / 200. With a short side of 1080 the
     * floor is 5.4, so a width of 3 becomes 5 after truncation. Zero and negative widths only get
     * truncated.
     */
    private int barWidth(double width) {
        if (width > 0) {
            double maxBarWidth = 200;
            if (maxBarWidth() / width > maxBarWidth) {
                width = maxBarWidth() / maxBarWidth;
            }
        }
        return (int) width;
    }

    /**
     * set the list data and refresh the adapter
     *
     * @param items the new items; null leaves the list empty
     */
    public void setList(List<WarrantGroupSummary> items) {
        this.bullFirstPosition = -1;
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null past the end, although getView indexes items directly.
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private int maxBarWidth() {
        return AppUtils.screenShortSide;
    }

    public class ViewHolder {
        public TransTextView minText;
        public TransTextView maxText;
        TransTextView separatorText;
        TransTextView barText;
        TransTextView outstandingText;
        View rangeLayout;
        View divider;

    }

    public void setCurrentNomianl(Double val) {
        currentNominal = val == null ? 0 : val;
    }
}
