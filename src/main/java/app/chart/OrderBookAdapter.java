package app.chart;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import java.util.HashMap;
import java.util.Map;

import app.market.data.OrderBookLevel;
import app.util.NumberDisplay;

/**
 * One side (bid or ask) of the order book in the chart's quote panel: showNum rows of price,
 * volume and number of orders, row k holding the level with spread number k+1. HK levels carry no
 * price: it is the best price (originalPrice) stepped by the side's spread per level (down for
 * bids, up for asks). A-share levels carry their own prices. Prices are coloured against the
 * previous close.
 */
public class OrderBookAdapter extends BaseAdapter {

    private final boolean isBid;
    private final int showNum;
    private final ListView listView;
    private final int textSize;
    private Map<Integer, OrderBookLevel> bidAskMap = new HashMap<Integer, OrderBookLevel>();
    private double originalPrice = -1;
    private double prvClose = -1;
    private double spread = -1;
    private boolean aShare = false;
    private int textColor = Color.WHITE;
    private int downColor = Color.GREEN;

    public OrderBookAdapter(boolean isBid, int showNum, ListView listView, int textSize) {
        this.isBid = isBid;
        this.showNum = showNum;
        this.listView = listView;
        this.textSize = textSize;
    }

    @Override
    public int getCount() {
        return showNum;
    }

    @Override
    public Object getItem(int position) {
        return bidAskMap.get(position + 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class Holder {
        TransTextView priceView, volumeView, numberView;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Holder holder;
        if (view == null) {
            view = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_trade_bid_ask_item, parent, false);
            holder = new Holder();
            holder.priceView = view.findViewById(R.id.price);
            holder.volumeView = view.findViewById(R.id.volume);
            holder.numberView = view.findViewById(R.id.number);
            if (textSize > 0) {
                AuxiliaryUtil.setTextSize(holder.priceView, textSize);
                AuxiliaryUtil.setTextSize(holder.volumeView, textSize);
                AuxiliaryUtil.setTextSize(holder.numberView, textSize);
            }
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        if (listView != null && listView.getHeight() > 0) {
            view.getLayoutParams().height = listView.getHeight() / showNum;
        }
        holder.numberView.setVisibility(aShare ? View.GONE : View.VISIBLE);

        String price = "", volume = "", number = "";
        OrderBookLevel level = bidAskMap.get(position + 1);
        if (level != null) {
            if (aShare) {
                volume = NumberDisplay.getNumberOfShareDisplay(isBid ? level.getBidVolume() : level.getAskVolume());
                String p = isBid ? level.getBidPrice() : level.getAskPrice();
                price = TextUtils.isEmpty(p) ? "" : StringUtil.formatRoundNumber(p, 2);
            } else {
                volume = isBid ? level.getBidVolume() : level.getAskVolume();
                number = isBid ? level.getBidNumber() : level.getAskNumber();
                if (originalPrice > 0 && spread > 0 && !TextUtils.isEmpty(volume)) {
                    int steps = (level.getSpreadNo() == null ? position + 1 : level.getSpreadNo()) - 1;
                    double p = isBid ? originalPrice - steps * spread : originalPrice + steps * spread;
                    if (p > 0) {
                        price = StringUtil.formatRoundNumber(p, 3);
                    }
                }
            }
        }
        int color = textColor;
        if (!TextUtils.isEmpty(price) && prvClose > 0) {
            double nominal = StringUtil.parseDouble(price);
            if (nominal > prvClose) {
                color = AppUtils.getColorByUpDown(true);
            } else if (nominal < prvClose) {
                color = downColor;
            }
        }
        holder.priceView.setTextColor(color);
        holder.volumeView.setTextColor(textColor);
        holder.numberView.setTextColor(textColor);
        holder.priceView.setText(price);
        holder.volumeView.setText(volume == null ? "" : volume);
        holder.numberView.setText(number == null ? "" : number);
        return view;
    }

    public void setBidAskMap(Map<Integer, OrderBookLevel> map) {
        this.bidAskMap = map == null ? new HashMap<Integer, OrderBookLevel>() : map;
        notifyDataSetChanged();
    }

    /** Text colour of volumes and of unchanged prices, and the colour of prices below the close. */
    public void setColor(int textColor, int downColor) {
        this.textColor = textColor;
        this.downColor = downColor;
    }

    public void setPrvClose(double prvClose) {
        this.prvClose = prvClose;
    }

    /** The price step between two levels of this side; -1 when unknown (no prices shown). */
    public void setSpread(double spread) {
        this.spread = spread;
    }

    /** The best price of this side, the first level's price. */
    public void setOriginalPrice(double originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setAShare(boolean aShare) {
        this.aShare = aShare;
    }

    /** Forgets the prices of the previous code (best price, step, close). */
    public void clearOtherData() {
        originalPrice = -1;
        spread = -1;
        prvClose = -1;
    }
}
