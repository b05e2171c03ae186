/*
 * Renders one side of an order book as a fixed-length list. getCount returns showNum no matter how
 * many levels the map holds, and getView finds each row's level by its position key, leaving rows
 * without a level blank. Row prices are not read from the level: they are derived from
 * originalPrice and the level's spread number through MarketDataStore.getSpreadPrice, then colored
 * against prvClose. Refreshes from setBidAskMap and setPrvClose go through notifyDataByTime, which
 * throttles redraws to one per notifyIntervalMs. Clicking a row passes its displayed price text to
 * onItemClick.
 */
package adapter;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.component.LibTransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import app.market.data.OrderBookLevel;
import app.marketdata.MarketDataStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Adapter for bid/ask list in trade page.
 */
public class BidAskAdapter extends BaseAdapter {

    /**
     * Keyed by 0-based row position. setBidAskMap replaces it with a copy, so later edits to the
     * caller's map are not seen.
     */
    private Map<Integer, OrderBookLevel> bidAskMap = new HashMap<Integer, OrderBookLevel>();
    private int textColor = Color.WHITE;
    private int highlightColor = Color.RED;
    /**
     * -1 means no previous close is known yet, and price coloring is skipped while it holds.
     */
    double prvClose = -1;
    /**
     * Passed unchanged to MarketDataStore.getSpreadPrice together with originalPrice.
     */
    private String spreadType = "0";
    /**
     * Row count reported by getCount, independent of the map size; positions with no map entry
     * render as empty rows.
     */
    private int showNum;
    public OnItemClickListener onItemClick = null;
    private boolean isBid = true;
    /**
     * Compared against each position in getView; -1 matches no row.
     */
    private int selectedPosition = -1;
    /**
     * -1 keeps the text size from the row layout.
     */
    private int textSize = -1;
    private ListView listView;
    private long lastNotifyTime = 0;
    private long notifyIntervalMs = 500;
    /**
     * True while a delayed redraw is queued on handler, so a burst of updates queues at most one.
     */
    private boolean notifyPending = false;
    /**
     * A no-argument Handler binds to the constructing thread's Looper, so delayed redraws run on
     * that thread.
     */
    private Handler handler = new Handler();

    int selectedBgColor;
    /**
     * Anchor from which every row price is derived; while it is -1, rows show no price.
     */
    double originalPrice = -1;

    public BidAskAdapter(boolean isBid, int showNum, ListView listView, int textSize) {
        this.isBid = isBid;
        this.showNum = showNum;
        this.listView = listView;
        this.textSize = textSize;

        selectedBgColor = Color.rgb(239, 239, 239);
        // Theme text color resolved against the current activity, falling back to white; recycle
        // releases the TypedArray.
        TypedArray a = AuxiliaryUtil.getCurActivity().obtainStyledAttributes(new int[] {R.attr.com_talrotia_txt01});
        textColor = a.getColor(0, Color.WHITE);
        a.recycle();
    }

    /**
     * Redraws at once if at least notifyIntervalMs has passed since the last redraw, otherwise
     * schedules one for the rest of the interval. Example: last redraw at t=1000, call at t=1200,
     * so a redraw is posted with delay 500-200=300 and fires at 1500. Calls before then add
     * nothing, and the delayed run draws whatever map is current at that moment.
     */
    public void notifyDataByTime() {
        if(System.currentTimeMillis() - lastNotifyTime >= notifyIntervalMs) {
            notifyDataSetChanged();
            lastNotifyTime = System.currentTimeMillis();
        }else if(!notifyPending) {
            notifyPending = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Clearing the flag lets the first call after this redraw schedule again.
                    notifyPending = false;
                    lastNotifyTime = System.currentTimeMillis();
                    notifyDataSetChanged();
                }
            }, notifyIntervalMs - (System.currentTimeMillis() - lastNotifyTime));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BidAskHolder holder;
        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(AppUtils.context);
            convertView = mInflater.inflate(R.layout.com_talrotia_trade_bid_ask_item, parent, false);
            holder = new BidAskHolder();

            holder.priceText = (LibTransTextView) convertView.findViewById(R.id.price);
            holder.volumeText = (LibTransTextView) convertView.findViewById(R.id.volume);
            holder.numberText = (LibTransTextView) convertView.findViewById(R.id.number);

            if (textSize != -1) {
                AuxiliaryUtil.setTextSize(holder.priceText, textSize);
                AuxiliaryUtil.setTextSize(holder.volumeText, textSize);
                AuxiliaryUtil.setTextSize(holder.numberText, textSize);

            }
            // The listener reads this holder's current text, so after the view is recycled a click
            // reports the price the row shows now.
            final BidAskHolder holderRef = holder;
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String priceStr = holderRef.priceText.getText();
                    // Rows with no level or no derived price ignore clicks.
                    if (!StringUtil.isEmpty(priceStr)) {
                        if (null != onItemClick) {
                            AppUiHelper.startAniFIFO(v);
                            onItemClick.onClick(priceStr);
                        }
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (BidAskHolder) convertView.getTag();
        }

        // Both branches are needed because a recycled view keeps its previous background.
        if (selectedPosition == position) {
            convertView.setBackgroundColor(selectedBgColor);
        } else {
            AppUtils.setBackgroundDrawable(convertView, null);
        }
        // Set on every bind because views are reused across positions.
        if(((ConfigurationUtils.isHkQuoteTypeMobileSs()))){
            holder.numberText.setVisibility(View.GONE);
        }else{
            holder.numberText.setVisibility(View.VISIBLE);
        }

        
        // These defaults stay empty when the position has no level, which clears recycled rows.
        String price = "", volume = "", number = "";

        OrderBookLevel level = bidAskMap.get(position);
        if (level != null) {
            holder.volumeText.setTextColor(textColor);
            holder.numberText.setTextColor(textColor);
            if (isBid) {
                 String flag = AppUtils.getString(R.string.com_talrotia_chart_summary_buy);
                number = level.getBidNumber();
                volume = level.getBidVolume();
                // Price is derived only when the level has a volume and an original price is set
                // (-1 until then).
                if(originalPrice != -1 && !TextUtils.isEmpty(volume)){
                    // Bid rows pass the negated spread number, while ask rows pass it as is. A
                    // non-null result is rounded to 3 decimals; a null result leaves the price
                    // empty.
                    Double p = MarketDataStore.getSpreadPrice(spreadType,originalPrice,-level.getSpreadNo().intValue());
                    if(p != null){
                        price = StringUtil.formatRoundNumber(p,3);
                    } else {
                        price = "";
                    }
                }
            } else {
                String flag =  AppUtils.getString(R.string.com_talrotia_chart_summary_sell);
                int tmpPosition = bidAskMap.size();
                number = level.getAskNumber();
                volume = level.getAskVolume();
                if(originalPrice != -1 && !TextUtils.isEmpty(volume)){
                    Double p = MarketDataStore.getSpreadPrice(spreadType,originalPrice,level.getSpreadNo());
                    if(p != null){
                        price = StringUtil.formatRoundNumber(p,3);
                    } else {
                        price = "";
                    }
                }
            }
            int color = textColor;
            // Compares the rounded price text with prvClose. Example: prvClose 10.0 and price
            // "10.020" gives the up color, "9.980" gives the down color, and an equal value keeps
            // textColor.
            if(!TextUtils.isEmpty(price) && prvClose!=-1){
                double p = StringUtil.parseDouble(price);
                if(p > prvClose){
                    color = AppUtils.getColorByUpDown(true);
                }else if(p < prvClose){
                    color = AppUtils.getColorByUpDown(false);
                }
            }

            holder.priceText.setTextColor(color);
        }
        // Keeps the displayed price on the view under the spread_price tag so it can be read from
        // the row itself.
        convertView.setTag(R.id.spread_price, price);

        holder.priceText.setText(price);
        holder.volumeText.setText(volume);
        holder.numberText.setText(number);
        return convertView;
    }

    @Override
    public int getCount() {
        return showNum;
    }

    public void setBidAskMap(Map<Integer, OrderBookLevel> bidaskmap) {
        // Copies the map, then redraws through the throttle rather than immediately.
        this.bidAskMap = new HashMap<Integer, OrderBookLevel>(bidaskmap);
        notifyDataByTime();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for positions without a level, including every position past the map's keys
        // up to showNum.
        return bidAskMap.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The redraw is posted to the list view, so it runs on the UI thread; with a null listView
     * only the field changes.
     */
    public void setPrvClose(double price) {
        this.prvClose = price;
        if(listView != null)
            listView.post(new Runnable() {

                @Override
                public void run() {
                    notifyDataByTime();
                }
            });
    }

    class BidAskHolder {
        LibTransTextView priceText;
        LibTransTextView volumeText;
        LibTransTextView numberText;
    }

    public interface OnItemClickListener {
        void onClick(String price);
    }

    public void setShowNum(int showNum) {
        this.showNum = showNum;
        // Redraws immediately, bypassing the throttle, because the row count itself changes.
        notifyDataSetChanged();
    }

    public void setOnItemClick(OnItemClickListener onItemClick) {
        this.onItemClick = onItemClick;
    }

    /**
     * Does not redraw; the new anchor takes effect on the next getView.
     */
    public void setOriginalPrice(double originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setStockSpreadType(String type) {
        // Does not redraw; used from the next getView on.
        this.spreadType = type;
    }
}
