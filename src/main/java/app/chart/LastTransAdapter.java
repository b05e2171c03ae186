/*
 * Shows a list of trade records with the newest first and refreshes it at a limited rate. getView
 * reads the list backwards and fills each row with time, bid/ask flag, trade type, volume and
 * price. The flag colours the flag, type and volume text, and the price is coloured against the
 * previous close. setList and setPrvClose go through notifyDataByTime, which runs
 * notifyDataSetChanged at most once per interval and queues one delayed refresh for calls that
 * come too early. Row height is rowHeight unless a ListView has been attached with setmListView;
 * then, by default, it is the list height split across defaultNum rows.
 */
package app.chart;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.component.LibTransTextView;

import java.util.ArrayList;
import java.util.List;

import app.market.data.TransRecord;
import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.ViewIds;
import app.util.NumberDisplay;

public class LastTransAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private int rowHeight;
    private List<TransRecord> dataList = new ArrayList();
    private int downColor;
    private int upColor;
    private int defaultTextColor;
    /**
     * NaN means no previous close is known, so prices keep the default colour until setPrvClose
     * gives a real number.
     */
    private double prvClose = Double.NaN;
    private boolean paused = false;
    private boolean aShare;
    /**
     * Number of rows that share the list height when average height is on; it is a divisor, so it
     * must stay nonzero.
     */
    private int defaultNum = 5;
    private boolean needAvgHeight = true;
    private ListView listView;
    /**
     * The value -1 keeps the text sizes from the row layout; any other value is applied to all
     * five text views when a row is first inflated.
     */
    int textSize = -1;
    /** 时间控制 */
    private long lastNotifyTime = 0;
    /**
     * Minimum gap in milliseconds between two notifyDataSetChanged calls made through
     * notifyDataByTime.
     */
    private long notifyIntervalMs = 500;
    /**
     * Created without a Looper, so it posts to the looper of the thread that builds the adapter;
     * delayed refreshes run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * True while a delayed refresh is queued, so a burst of early calls queues only one runnable.
     */
    private boolean notifyPending = false;

    /**
     * Reads the theme's primary text colour from the main activity once, falling back to white,
     * and uses it for rows with no up or down colour.
     */
    public LastTransAdapter(LayoutInflater inflater, int rowHeight, boolean aShare, int textSize) {
        this.inflater = inflater;
        this.rowHeight = rowHeight;
        this.aShare = aShare;
        this.textSize=textSize;
        TypedArray typedArray = AppUtils.mainActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_txt01});
        defaultTextColor = typedArray.getColor(0, Color.WHITE);
        typedArray.recycle();
    }

    /**
     * Cached in each row's tag so a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        LibTransTextView timeTv;
        LibTransTextView flagTv;
        LibTransTextView typeTv;
        LibTransTextView volumeTv;
        LibTransTextView priceTv;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when position is past the end instead of throwing.
        if (dataList != null && dataList.size() > position) {
            return dataList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row gets the fixed rowHeight first; the average-height block below can override it
        // on every bind.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(LayoutRes.com_talrotia_chart_lasttrans_item, parent, false);
            ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
            layoutParams.height = rowHeight;
            convertView.setLayoutParams(layoutParams);
            holder.timeTv = convertView.findViewById(ViewIds.time);
            holder.flagTv = convertView.findViewById(ViewIds.flag);
            holder.typeTv = convertView.findViewById(ViewIds.type);
            holder.volumeTv = convertView.findViewById(ViewIds.volume);
            holder.priceTv = convertView.findViewById(ViewIds.price);
            if(textSize!=-1){
                holder.timeTv.setTextSize(textSize);
                holder.flagTv.setTextSize(textSize);
                holder.volumeTv.setTextSize(textSize);
                holder.priceTv.setTextSize(textSize);
                holder.typeTv.setTextSize(textSize);

            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The up and down colours are read again on every bind, so a change in AppUtils colours
        // shows on the next redraw.
        downColor = AppUtils.getColorByUpDown(false);
        upColor = AppUtils.getColorByUpDown(true);
        // Example: a list 300 px tall with defaultNum 5 gives 60 px rows, whatever rowHeight is.
        if (listView != null && needAvgHeight) {
            ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
            layoutParams.height = listView.getHeight() / defaultNum;
            convertView.setLayoutParams(layoutParams);
        }
        TransRecord rec = null;
        if (dataList != null) {
            // Reversed lookup, so position 0 shows the last record; with 4 records, position 0
            // reads index 3 and position 3 reads index 0.
            rec = dataList.get(dataList.size() - 1 - position);
        }
        int fontColor = defaultTextColor;
        if (rec != null) {
            String time = "";
            if (rec.getTime() != null) {
                time = rec.getTime();
                // Only times of length 8 or 10 are cut at the last colon, so "09:30:15" shows as
                // "09:30"; other lengths are shown whole.
                if (time.length() == 8 || time.length() == 10)
                    time = time.substring(0, time.lastIndexOf(":"));
            }
            holder.timeTv.setText(time);
            // An empty or null flag shows "-" and leaves the row in the default colour.
            if (TextUtils.isEmpty(rec.getBidAskFlag())) {
                holder.flagTv.setText("-");
            } else {
                holder.flagTv.setText(rec.getBidAskFlag());
            }
            if (rec.getVolume() != null && !rec.getVolume().equals("")) {
                holder.volumeTv.setText(NumberDisplay.getNumberOfShareDisplay(rec.getVolume()));
            } else {
                holder.volumeTv.setText("");
            }
            if (rec.getPrice() != null) {
                // Prices show 2 decimals when aShare is set and 3 otherwise.
                holder.priceTv.setText(StringUtil.formatRoundNumber(rec.getPrice(), aShare ? 2 : 3));
            } else {
                holder.priceTv.setText("");
            }
            holder.typeTv.setText(rec.getTransType());
            // Flag "A" takes the up colour and "B" the down colour; any other flag keeps the
            // default. The price column is coloured separately below.
            if ("A".equals(rec.getBidAskFlag())) {
                fontColor = upColor;
            } else if ("B".equals(rec.getBidAskFlag())) {
                fontColor = downColor;
            }
            holder.flagTv.setTextColor(fontColor);
            holder.volumeTv.setTextColor(fontColor);
            holder.typeTv.setTextColor(fontColor);
        } else {
            holder.timeTv.setText("");
            holder.flagTv.setText("");
            holder.volumeTv.setText("");
            holder.priceTv.setText("");
            holder.typeTv.setText("");
        }

        int color = defaultTextColor;
        // The price colour falls back to the default when the price is missing, the previous close
        // is NaN, or the two are equal; otherwise it shows up for a higher price and down for a
        // lower one.
        if (rec != null && rec.getPrice() != null && !Double.isNaN(prvClose) && prvClose != rec.getPrice()) {
            color = AppUtils.getColorByUpDown(rec.getPrice() > prvClose);
        }
        holder.priceTv.setTextColor(color);
        // The row animation runs only for the newest row, and only when its record is marked as
        // latest.
        if (position == 0 && rec != null && rec.isLasted()) AppUtils.startAniFIFO(convertView, rec.getBidAskFlag(), rec);
        return convertView;
    }

    /**
     * 按时间节流刷新（间隔内只刷新一次）
     */
    public void notifyDataByTime() {
        // Example: last refresh at t=1000 ms, call at 1200 ms; 200 < 500, so one refresh is queued
        // for 300 ms later. A call at 1300 ms sees notifyPending and does nothing. At 1500 ms the
        // queued run refreshes from the current dataList, so the newest data set still appears.
        if (System.currentTimeMillis() - lastNotifyTime >= notifyIntervalMs) {
            lastNotifyTime = System.currentTimeMillis();
            notifyDataSetChanged();
        } else {
            // 未到间隔时延迟到间隔结束再刷新，保证最后数据会触发刷新
            if (!notifyPending) {
                notifyPending = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyPending = false;
                        lastNotifyTime = System.currentTimeMillis();
                        notifyDataSetChanged();
                    }
                }, notifyIntervalMs - (System.currentTimeMillis() - lastNotifyTime));
            }
        }
    }

    public void setList(List<TransRecord> list) {
        // Copies the caller's list, so later changes to it are not shown until the next setList.
        this.dataList = new ArrayList(list);
        notifyDataByTime();
    }

    public void setPrvClose(double prvClose) {
        this.prvClose = prvClose;
        // The refresh is posted to the list view's queue; with no list attached, the new close is
        // only used at the next refresh from another cause.
        if (listView != null) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataByTime();
                }
            });
        }
    }

    public void clear() {
        // Empties the list without notifying; the caller must trigger a refresh to see the empty
        // list.
        dataList.clear();
    }

    /**
     * Affects only rows bound after the call.
     */
    public void setAShare(boolean aShare) {
        this.aShare = aShare;
    }

    public void setDefaultNum(int defaultNum) {
        this.defaultNum = defaultNum;
    }

    public void setNeedAvghight(boolean b) {
        this.needAvgHeight = b;
    }

    /**
     * Attaching a list turns on average row height (while needAvgHeight is true) and lets
     * setPrvClose schedule a refresh.
     */
    public void setmListView(ListView mListView) {
        this.listView = mListView;
    }
}
