/*
 * Shows trade records newest first: setList copies the list, and getView reads index
 * size-1-position, so the list's last element is the top row. Each row shows time, bid/ask flag,
 * type, volume, price and turnover. Flag "A" takes the up color and "B" the down color, and the
 * price is colored against prvClose. A block marker appears when price times volume reaches
 * 1,000,000. Rows get the fixed height passed to the constructor, and backgrounds alternate in
 * bands of five.
 */
package adapter;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;

import app.market.data.TransRecord;
import app.util.NumberDisplay;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for trade list in trade page.
 */
public class TradeListAdapter extends BaseAdapter {

    private List<TransRecord> trades = new ArrayList<TransRecord>();
    private LayoutInflater inflater;
    private int textColor;
    private int upColor;
    private int downColor;
    private int bgColor;
    /**
     * NaN means no previous close, and prices then keep textColor.
     */
    private double prvClose = Double.NaN;
    /**
     * Applied as the layout height of every row view.
     */
    private int rowHeight;
    /**
     * Chooses 2 or 3 decimals for the price text.
     */
    private boolean useTwoDecimals;

    public TradeListAdapter(LayoutInflater inflater, int rowHeight, boolean useTwoDecimals) {
        this.inflater = inflater;
        this.rowHeight = rowHeight;
        this.useTwoDecimals = useTwoDecimals;
        // Resolves the text color (default white) and the band background (default black) from the
        // app context's theme.
        TypedArray a = AppUtils.context.obtainStyledAttributes(new int[] {R.attr.com_talrotia_txt01, R.attr.com_talrotia_list_bg});
        textColor = a.getColor(0, Color.WHITE);
        bgColor = a.getColor(1, Color.BLACK);
        a.recycle();
    }


    @Override
    public Object getItem(int position) {
        // Returns records in list order, so getItem(0) is the oldest record while getView shows
        // the newest at position 0.
        if(trades == null || trades.size() <= position) return null;
        return trades.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TradeHolder holder;
        if (convertView == null) {
            holder = new TradeHolder();
            convertView = inflater.inflate(R.layout.com_talrotia_quote_trans_dets_list_item, parent, false);
            // Inflating with a parent and attachToRoot false gives the view layout params, which
            // are then overridden with the fixed height.
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            params.height = rowHeight;
            convertView.setLayoutParams(params);
            holder.timeText = (TransTextView) convertView.findViewById(R.id.time);
            holder.flagText = (TransTextView)convertView.findViewById(R.id.flag);
            holder.volumeText =(TransTextView) convertView.findViewById(R.id.volume);
            holder.priceText = (TransTextView)convertView.findViewById(R.id.price);
            holder.turnoverText = (TransTextView)convertView.findViewById(R.id.turnover);
            holder.typeText = (TransTextView) convertView.findViewById(R.id.type);
            holder.block =  convertView.findViewById(R.id.block);
            convertView.setTag(holder);
        } else {
            holder = (TradeHolder) convertView.getTag();
        }
        // Re-read on every bind, so up/down color changes show without recreating the adapter.
        downColor = AppUtils.getColorByUpDown(false);
        upColor = AppUtils.getColorByUpDown(true);

        // Reverse indexing: with 3 trades, position 0 reads index 2 and position 2 reads index 0.
        TransRecord tran = null != trades ? trades.get(trades.size() - 1 - position) : null;
        int item_textColor = textColor;

        if (tran != null) {
            String time = tran.getTime();
            // A 10-character time keeps only its first 8 characters; any other length is shown as
            // is.
            if (!TextUtils.isEmpty(time) && time.length() == 10) {
                time = time.substring(0, 8);
            }
            holder.timeText.setText(time);
            // An empty flag is shown as "-".
            holder.flagText.setText(TextUtils.isEmpty(tran.getBidAskFlag()) ? "-" : tran.getBidAskFlag());
            holder.typeText.setText(tran.getTransType());
            if (tran.getVolume() != null && !tran.getVolume().equals("")) {
                holder.volumeText.setText(NumberDisplay.getNumberOfShareDisplay(tran.getVolume().longValue()));
            } else {
                holder.volumeText.setText("");
            }
            if (tran.getPrice() != null) {
                holder.priceText.setText(StringUtil.formatRoundNumber(tran.getPrice(), useTwoDecimals ? 2: 3));
            } else {
                holder.priceText.setText("");
            }
            // Any flag other than "A" or "B" keeps textColor for the flag, volume, type and
            // turnover.
            if("A".equals(tran.getBidAskFlag())){
                item_textColor = upColor;
            }else if("B".equals(tran.getBidAskFlag())){
                item_textColor = downColor;
            }

            holder.flagText.setTextColor(item_textColor);
            holder.volumeText.setTextColor(item_textColor);
            holder.typeText.setTextColor(item_textColor);

            // Example: price 20.5 and volume 50,000 give 1,025,000, so the block shows; INVISIBLE
            // keeps its space so columns stay aligned. A missing price or volume counts as 0.
            double turnover = tran.getPrice() != null && tran.getVolume() != null ? tran.getPrice() * tran.getVolume() : 0;
            if (turnover >= 1000000) {
                holder.block.setVisibility(View.VISIBLE);
            } else {
                holder.block.setVisibility(View.INVISIBLE);
            }
            holder.turnoverText.setTextColor(item_textColor);
            holder.turnoverText.setText(StringUtil.formatToKBM(Double.valueOf(turnover), 2, false));
            //根據prvClose來判斷價格的顏色
            int price_color = tran.getPrice() == null || Double.isNaN(prvClose) || prvClose == tran.getPrice() ? textColor : AppUtils.getColorByUpDown(prvClose < tran.getPrice());
            holder.priceText.setTextColor(price_color);
            // Animates only the top row, and only when the record reports isLasted.
            if (position == 0 && tran.isLasted()) {
                AppUtils.startAniFIFO(convertView, tran.getBidAskFlag(), tran);
            }
        } else {
            // Clears text for null records; text colors are left as the recycled view had them.
            holder.timeText.setText("");
            holder.flagText.setText("");
            holder.volumeText.setText("");
            holder.priceText.setText("");
            holder.turnoverText.setText("");
        }

        //Alternate the item background every five rows.
        if ((position / 5) % 2 == 0) {
            // Positions 0–4 and 10–14 get bgColor, while 5–9 get no background.
            convertView.setBackgroundColor(bgColor);
        } else {
            AppUtils.setBackgroundDrawable(convertView, null);
        }
        return convertView;
    }

    class TradeHolder{
        TransTextView timeText;
        TransTextView flagText;
        TransTextView volumeText;
        TransTextView priceText;
        TransTextView turnoverText;
        TransTextView typeText;
        View block;

    }

    public void setList(List<TransRecord> tradeList) {
        // Copies the list, so later changes to the caller's list are not shown until setList is
        // called again.
        this.trades = new ArrayList<TransRecord>(tradeList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return null != trades ? trades.size() : 0;
    }

    public void setPrvClose(double prvClose) {
        // Does not redraw; the new value colors prices on the next getView, such as after the next
        // setList.
        this.prvClose = prvClose;
    }
}
