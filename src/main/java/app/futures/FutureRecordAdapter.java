package app.futures;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingLibHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the futures 15-minute interval records list.
 *
 * Layout: position 0 = pre-day summary, position 1 = today, positions 2+ = records from the data list.
 */
public class FutureRecordAdapter extends BaseAdapter {
    /** Position index for today's summary row. */
    private final int todayPosition = 1;
    /** Position index for pre-day summary row. */
    private final int preDayPosition = 0;

    private String highValue;
    private String lowValue;
    private int decimalPlaces;
    private FutureQuote currentQuote;
    private FutureQuote preDayQuote;
    private List<String[]> records = new ArrayList<>();

    private int todayBgColor, preDayBgColor, monthTextColor, normalTextColor, upColor, downColor;

    public FutureRecordAdapter() {
        // The colour indexes read below follow the order of this attribute array, so reordering
        // one without the other swaps colours. Any attribute the theme lacks falls back to black.
        TypedArray ta = AppUtils.mainActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_futures_active_day_bg,
                R.attr.com_talrotia_futures_active_night_bg, R.attr.com_talrotia_futures_mth_txt, R.attr.com_talrotia_txt01,
                R.attr.com_talrotia_future_record_highest, R.attr.com_talrotia_future_record_lowest});
        todayBgColor = ta.getColor(0, Color.BLACK);
        preDayBgColor = ta.getColor(1, Color.BLACK);
        monthTextColor = ta.getColor(2, Color.BLACK);
        normalTextColor = ta.getColor(3, Color.BLACK);
        upColor = ta.getColor(4, Color.BLACK);
        downColor = ta.getColor(5, Color.BLACK);
        // The TypedArray must be recycled once all six colours have been read.
        ta.recycle();
    }

    /**
     * Updates the last/change/arrow/prem text colors in the holder based on price direction.
     *
     * @param holder  the ViewHolder whose text views should be updated
     * @param chg     the change string used to determine up/down color
     * @param premStr the premium string used to color the prem view
     */
    private void updateChangeColor(ViewHolder holder, String chg, String premStr) {
        // Fill in the change and premium with color according to the up and down.
        Object[] chgStyle = AppUiHelper.getCurrentColorArrowInt(AppUtils.context, chg);
        // chgStyle holds, in order, the text colour, the arrow drawable and the arrow visibility for
        // the direction of chg.
        holder.lastView.setTextColor((int) chgStyle[0]);
        holder.changeView.setTextColor((int) chgStyle[0]);
        holder.arrowView.setImageDrawable((Drawable) chgStyle[1]);
        holder.arrowView.setVisibility((int) chgStyle[2]);
        // An empty premium and a zero premium both use the normal text colour. Only a strictly
        // positive or negative value gets the up or down colour.
        if (TextUtils.isEmpty(premStr)) {
            holder.premView.setTextColor(normalTextColor);
        } else if (StringUtil.parseDouble(premStr) > 0) {
            holder.premView.setTextColor(
                    AppUiHelper.getColorByUpDown(true));
        } else if (StringUtil.parseDouble(premStr) < 0) {
            holder.premView.setTextColor(
                    AppUiHelper.getColorByUpDown(false));
        } else {
            holder.premView.setTextColor(
                    normalTextColor);
        }
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder viewHolder;
        if (v == null) {
            v = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_future_record_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.timeView = v.findViewById(R.id.time);
            viewHolder.lastView = v.findViewById(R.id.last);
            viewHolder.premView = v.findViewById(R.id.prem);
            viewHolder.highView = v.findViewById(R.id.high);
            viewHolder.lowView = v.findViewById(R.id.low);
            viewHolder.volView = v.findViewById(R.id.vol);
            viewHolder.changeView = v.findViewById(R.id.chg);
            viewHolder.arrowView = v.findViewById(R.id.arrow);
            viewHolder.timeBgView = v.findViewById(R.id.time_bg);
            AppUtils.reSizeView(viewHolder.arrowView, 10, 10);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }
        String[] rows;
        // Positions 0 and 1 are the fixed summary rows. Every higher position maps to an entry in
        // records.
        if (position == todayPosition || position == preDayPosition) {
            FutureQuote quote = (position == todayPosition ? currentQuote : preDayQuote);
            // A missing quote is drawn from a blank FutureQuote, so the row shows empty fields
            // instead of failing.
            if (quote == null) quote = new FutureQuote();
            if (position == todayPosition) {
                viewHolder.timeView.setText(AppUtils.getString(R.string.com_talrotia_future_today));
                viewHolder.timeBgView.setBackgroundColor(todayBgColor);
            } else {
                viewHolder.timeView.setText(AppUtils.getString(R.string.com_talrotia_future_pre_day));
                viewHolder.timeBgView.setBackgroundColor(preDayBgColor);
            }
            viewHolder.timeView.setTextColor(monthTextColor);
            viewHolder.lastView.setText(quote.getNominal());
            viewHolder.premView.setText(quote.getPrem());
            viewHolder.changeView.setText(quote.getChg());
            viewHolder.highView.setText(quote.getHigh());
            viewHolder.lowView.setText(quote.getLow());
            viewHolder.volView.setText(quote.getVol());
            updateChangeColor(viewHolder, quote.getChg(), quote.getPrem());
        } else {
            // Records are shown newest first
            int recordIndex = records.size() - position + 1;
            // The list is held oldest first and shown reversed. With 3 records, position 2 maps to
            // index 2, position 3 to index 1 and position 4 to index 0.
            if (records != null && records.size() > recordIndex) {
                rows = records.get(recordIndex);
            } else {
                rows = null;
            }
            if (rows != null) {
                viewHolder.timeView.setText(rows[0]);
                // Recycled views may come from a summary row, so the background and time colour
                // are reset here. Colour 0 is transparent.
                viewHolder.timeBgView.setBackgroundColor(0);
                viewHolder.timeView.setTextColor(normalTextColor);
                viewHolder.lastView.setText(rows[1]);
                viewHolder.premView.setText(rows[2]);
                viewHolder.highView.setText(rows[3]);
                viewHolder.lowView.setText(rows[4]);
                viewHolder.volView.setText(rows[5]);
                String chg = null;
                // The change is computed against today's close, e.g. last 100.5 and close 99 give
                // "1.5". Without a current quote or close, chg stays null.
                if (currentQuote != null && !TextUtils.isEmpty(rows[1]) && !TextUtils.isEmpty(currentQuote.getClose())) {
                    chg = (StringUtil.parseDouble(rows[1]) - StringUtil.parseDouble(currentQuote.getClose())) + "";
                }
                // The raw difference can carry long double digits, so it is rounded here to the
                // contract's decimal places.
                viewHolder.changeView.setText(StringUtil.formatRoundNumber(chg, decimalPlaces, true));
                updateChangeColor(viewHolder, chg, rows[2]);
                if (!TextUtils.isEmpty(highValue) && highValue.equals(rows[3])) {
                    if (SettingLibHelper.upDownColor == SettingLibHelper.RED_UP) {
                        viewHolder.highView.setTextColor(upColor);
                    } else {
                        viewHolder.highView.setTextColor(downColor);
                    }
                } else{
                    // This reset is needed because a recycled view may keep an earlier highlight
                    // colour.
                    viewHolder.highView.setTextColor(normalTextColor);
                }
                if (!TextUtils.isEmpty(lowValue) && lowValue.equals(rows[4])) {
                    if (SettingLibHelper.upDownColor == SettingLibHelper.RED_UP) {
                        viewHolder.lowView.setTextColor(downColor);
                    } else {
                        viewHolder.lowView.setTextColor(upColor);
                    }
                } else{
                    viewHolder.lowView.setTextColor(normalTextColor);
                }
            }
        }
        return v;
    }

    @Override
    public int getCount() {
        // There are always two summary rows, even with no records.
        int count = 2;
        if (records != null) count += records.size();
        return count;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private class ViewHolder {
        TransTextView timeView, lastView, premView, highView, lowView, volView, changeView;
        ImageView arrowView;
        View timeBgView;
    }

    /**
     * Sets the price decimal places used when formatting numbers in the list.
     *
     * @param decimalPlaces the number of decimal places
     */
    public void setDigit(int decimalPlaces){
        this.decimalPlaces = decimalPlaces;
    }

    /**
     * Sets the highest high and lowest low of the records; cells equal to them are highlighted.
     *
     * @param highValue the highest high, formatted as the records' high column
     * @param lowValue  the lowest low, formatted as the records' low column
     */
    public void setHighLow(String highValue, String lowValue) {
        this.highValue = highValue;
        this.lowValue = lowValue;
    }

    /**
     * Updates the adapter data and triggers a list refresh.
     *
     * @param records      the list of historical records to display
     * @param currentQuote today's quote data
     * @param preDayQuote  yesterday's quote data
     */
    public void setList(List<String[]> records, FutureQuote currentQuote, FutureQuote preDayQuote) {
        // The rows are copied into this adapter's own list, so later changes to the caller's list
        // only show after the next setList. records must not be null.
        this.records.clear();
        this.records.addAll(records);
        this.currentQuote = currentQuote;
        this.preDayQuote = preDayQuote;
        notifyDataSetChanged();
    }
}
