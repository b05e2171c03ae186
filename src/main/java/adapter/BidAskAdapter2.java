/*
 * Shows one side of an order book, bid or ask, as a fixed number of list rows, each filled from
 * the OrderBookLevel stored under that row's index. A row's price is either read straight from the
 * level (pre-IPO and A-share) or derived by stepping away from originalPrice by the level's spread
 * count through MarketDataStore.getSpreadPrice. The price is then colored against prvClose. Data
 * refreshes pass through notifyDataByTime, which allows at most one immediate refresh per 500 ms
 * plus a single delayed one. Tapping a row hands its displayed price to the OnPriceClickListener.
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
import app.util.NumberDisplay;

import java.util.HashMap;
import java.util.Map;

public class BidAskAdapter2 extends BaseAdapter {
    /**
     * Keyed by row position, not by price; a position with no entry renders as an empty row.
     */
    private Map<Integer, OrderBookLevel> bidAskMap = new HashMap();
    private int defaultTextColor = Color.WHITE;
    private int upColor = Color.RED;
    /**
     * -1 means unset: no spread price is computed while originalPrice is -1, and prices keep the
     * default color while prvClose is -1.
     */
    double originalPrice = -1;
    double prvClose = -1;

    private String stockSpreadType = "0";
    /**
     * Row count reported by getCount, and also the divisor for each row's height.
     */
    private int showNum;
    private ListView listView;

    public OnPriceClickListener onItemClickListener = null;
    private boolean isBid = true;
    private boolean aShare = false;
    private boolean fromPreIpo = false;
    /**
     * -1 matches no position, so no row gets the highlight.
     */
    private int selectedPosition = -1;
    /**
     * -1 keeps the text size from the layout.
     */
    private int textSize = -1;

    // 管理通知频率的字段
    private long lastNotifyTime = 0;
    /**
     * lastNotifyTime, notifyInterval and notifyPending together throttle refreshes; the Handler
     * posts to the looper of the thread that built the adapter.
     */
    private long notifyInterval = 500; // 500ms通知一次
    private boolean notifyPending = false;
    private Handler handler = new Handler();

    public BidAskAdapter2(boolean isBid, int showNum, ListView listView, int textSize) {
        this.isBid = isBid;
        this.showNum = showNum;
        this.listView = listView;
        this.textSize = textSize;

        // Assigns selectedColor, which is declared further down the class.
        selectedColor = Color.rgb(239, 239, 239);

        // Reads the theme's text color once, falling back to white when the attribute is absent.
        TypedArray array = AuxiliaryUtil.getCurActivity().obtainStyledAttributes(new int[]{R.attr.com_talrotia_txt01});
        defaultTextColor = array.getColor(0, Color.WHITE);
        array.recycle();
    }

    @Override
    public int getCount() {
        // Always showNum rows, however many levels the map holds; rows without a level stay blank.
        return showNum;
    }

    @Override
    public Object getItem(int position) {
        return bidAskMap.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        BidAskHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_trade_bid_ask_item, viewGroup, false);
            holder = new BidAskHolder();
            holder.priceView = view.findViewById(R.id.price);
            holder.volumeView = view.findViewById(R.id.volume);
            holder.numberView = view.findViewById(R.id.number);

            if (textSize != -1) {
                AuxiliaryUtil.setTextSize(holder.priceView, textSize);
                AuxiliaryUtil.setTextSize(holder.volumeView, textSize);
                AuxiliaryUtil.setTextSize(holder.numberView, textSize);
            }

            // The click handler reads the price text at tap time, so a recycled view reports
            // whichever row it currently shows.
            final BidAskHolder temp = holder;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String price = temp.priceView.getText();
                    // Rows with no price, such as empty levels, ignore taps.
                    if (!StringUtil.isEmpty(price) && onItemClickListener != null) {
                        AppUiHelper.startAniFIFO(v);
                        onItemClickListener.onClick(price);
                    }
                }
            });
            view.setTag(holder);
        } else {
            holder = (BidAskHolder) view.getTag();
        }
        // 设置view的固定高度
        if (!fromPreIpo) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Integer division splits the list evenly, e.g. a 300 px list with 5 rows gives 60 px
            // rows; pre-IPO rows keep their layout height.
            layoutParams.height = listView.getHeight() / showNum;
        }

        if (selectedPosition == i) {
            view.setBackgroundColor(selectedColor);
        } else {
            AppUtils.setBackgroundDrawable(view, null);
        }
        // The order-count column is hidden for A-share data or when the mobile HK quote
        // configuration is active.
        if(aShare||ConfigurationUtils.isHkQuoteTypeMobileSs()){
            holder.numberView.setVisibility(View.GONE);
        }else{
            holder.numberView.setVisibility(View.VISIBLE);
        }

        // Empty defaults clear any text a recycled view still holds when this position has no
        // level.
        String bidAskVolume = "";
        String bidAskNumber = "";
        String bidAskTitle = "";
        String bidAskPrice = "";
        int color;
        OrderBookLevel  bidAsk= bidAskMap.get(i);
        if (bidAsk != null) {
            // Text colors are only set when a level exists.
            holder.volumeView.setTextColor(defaultTextColor);
            holder.numberView.setTextColor(defaultTextColor);
            if (isBid) {
                bidAskTitle = AppUtils.getString(R.string.com_talrotia_chart_summary_buy);// 买
                if (!aShare) {
                    bidAskVolume = bidAsk.getBidVolume();
                    bidAskNumber = bidAsk.getBidNumber();
                    if (fromPreIpo) {
                        bidAskPrice = bidAsk.getBidPrice();
                    } else {
                        // A price is derived only after originalPrice is set and the level has a
                        // volume; bids step below it, so spread number 2 asks for the price 2
                        // spreads under originalPrice.
                        if (originalPrice != -1 && !TextUtils.isEmpty(bidAskVolume)) {
                            Double spreadPrice = MarketDataStore.getSpreadPrice(stockSpreadType,originalPrice, -bidAsk.getSpreadNo());
                            if (spreadPrice != null) {
                                // Rounded to 3 decimals; a null result from getSpreadPrice leaves
                                // the price empty.
                                bidAskPrice = StringUtil.formatRoundNumber(spreadPrice, 3);
                            }
                        }
                    }
                } else {
                    // A-share rows take the price from the level at 2 decimals and format the
                    // volume; the number column stays empty.
                    bidAskVolume = NumberDisplay.getNumberOfShareDisplay(bidAsk.getBidVolume());
                    bidAskPrice = StringUtil.formatRoundNumber(bidAsk.getBidPrice(), 2);
                }
            } else {
                bidAskTitle = AppUtils.getString(R.string.com_talrotia_chart_summary_sell);// 卖
                int size = bidAskMap.size();
                if (!aShare) {
                    bidAskVolume = bidAsk.getAskVolume();
                    bidAskNumber = bidAsk.getAskNumber();
                    if (fromPreIpo) {
                        bidAskPrice = bidAsk.getAskPrice();
                    } else {
                        if (originalPrice != -1 && !TextUtils.isEmpty(bidAskVolume)) {
                            // Asks step upward by a positive spread count from originalPrice.
                            Double spreadPrice = MarketDataStore.getSpreadPrice(stockSpreadType,originalPrice, bidAsk.getSpreadNo());
                            if (spreadPrice != null) {
                                bidAskPrice = StringUtil.formatRoundNumber(spreadPrice, 3);
                            }
                        }
                    }
                } else {
                    bidAskVolume = NumberDisplay.getNumberOfShareDisplay(bidAsk.getAskVolume());
                    bidAskPrice = StringUtil.formatRoundNumber(bidAsk.getAskPrice(), 2);
                }
            }

            color = defaultTextColor;
            // The shown text is parsed back for comparison, e.g. prvClose 10.0 and price "10.020"
            // gives the up color, "9.980" the down color, and an equal price keeps the default.
            if (!TextUtils.isEmpty(bidAskPrice) && prvClose != -1) {
                double nominal = StringUtil.parseDouble(bidAskPrice);
                if (nominal > prvClose) {
                    color = AppUtils.getColorByUpDown(true);
                } else if (nominal < prvClose) {
                    color = AppUtils.getColorByUpDown(false);
                }
            }
            holder.priceView.setTextColor(color);
        }
        // The displayed price, empty or not, is also kept on the view under spread_price.
        view.setTag(R.id.spread_price, bidAskPrice);
        holder.priceView.setText(bidAskPrice);
        holder.volumeView.setText(bidAskVolume);
        holder.numberView.setText(bidAskNumber);
        return view;
    }

    /**
     * When 500 ms have passed since the last refresh it refreshes now; otherwise it schedules one
     * refresh for the remaining time (e.g. last refresh 200 ms ago gives a 300 ms delay). Calls
     * made while one is pending are dropped, and the delayed refresh still shows the latest map
     * because it reads it at run time.
     */
    public void notifyDataByTime() {
        // 检查是否需要立即更新
        if (System.currentTimeMillis() - lastNotifyTime >= notifyInterval) {
            // 直接更新
            notifyDataSetChanged();
            lastNotifyTime = System.currentTimeMillis();
        } else if (!notifyPending) {
            // 延迟更新
            notifyPending = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyPending = false;
                    lastNotifyTime = System.currentTimeMillis();
                    notifyDataSetChanged();
                }
            }, notifyInterval - (System.currentTimeMillis() - lastNotifyTime));
        }
    }

    public void setBidAskMap(Map<Integer, OrderBookLevel> askBid) {
        // Copies the caller's map, so later changes to that map do not reach the rows until the
        // next call.
        bidAskMap = new HashMap(askBid);
        notifyDataByTime();
    }

    public void setPrvClose(double prvClose) {
        this.prvClose = prvClose;
        // Posted to the list's queue and then throttled; with no ListView the new prvClose only
        // shows on a later refresh.
        if (listView != null) { // refresh color
            listView.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataByTime();
                }
            });
        }
    }

    public void setShowNum(int showNum) {
        this.showNum = showNum;
        // Refreshes at once, bypassing the throttle, because the row count and row heights change.
        notifyDataSetChanged();
    }

    int selectedColor;

    /**
     * Like the other plain setters, it triggers no refresh; the value applies from the next
     * getView.
     */
    public void setAShare(boolean aShare) {
        this.aShare = aShare;
    }

    public void setFromPreIpo(boolean fromPreIpo) {
        this.fromPreIpo = fromPreIpo;
    }

    public void setOnItemClick(OnPriceClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOriginalPrice(double originalPrice) {
        this.originalPrice = originalPrice;
    }
    public void setStockSpreadType(String stockSpreadType) {
        this.stockSpreadType=stockSpreadType;
    }

    /**
     * Caches the three text views so recycled rows skip findViewById.
     */
    class BidAskHolder {
        LibTransTextView priceView;
        LibTransTextView volumeView;
        LibTransTextView numberView;
    }

    /**
     * Receives the price text exactly as displayed in the tapped row.
     */
    public interface OnPriceClickListener {
        void onClick(String price);
    }
}
