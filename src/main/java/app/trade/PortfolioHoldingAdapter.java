/*
 * Feeds a RecyclerView with portfolio holding rows, each split into a fixed-width code and name
 * block and a horizontally scrollable strip of value columns. The header strip and every row strip
 * register with one shared ScrollSyncGroup; vertical list scrolls notify that group, and each new
 * row starts at the group's current scroll X. initHeader sets the fixed width and column count and
 * computes the column width that rows created afterwards copy. setList moves data onto the main
 * thread, where rows are bound from holding entries plus quote data looked up by trimmed stock
 * code. An empty list shows a single message row, and tapping a holding row opens an order page
 * for its stock.
 */
package app.trade;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.android.iq.trade.api.response.PortfolioHoldingResponse;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyHScrollView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.ContentHostFragment;
import com.talrotia.library.mq.bs.more.Menu;
import com.talrotia.library.mq.bs.more.MoreNavigator;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;

import app.marketdata.MarketDataStore;
import app.model.QuoteData;
import executor.ThreadExecutors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * View type 1 is a holding row and type 0 is the single message row used while items is empty; see
 * getItemViewType and getItemCount.
 */
public class PortfolioHoldingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    /**
     * setList fills this list in place on the main thread; the field itself is never reassigned.
     */
    private ArrayList<PortfolioHoldingResponse.PortfolioHoldingEntry> items = new ArrayList<>();
    /**
     * Quote data per stock, keyed by the code that TradeUtil.trimStockCode returns;
     * onBindViewHolder casts each value it reads to QuoteData.
     */
    private Map<String, Object> extras = new HashMap<>();
    private String msg;
    private MyHScrollView headerScrollView;
    /**
     * Pixel width per value column, computed by updateItemWidth; it stays 0 until initHeader runs,
     * and while it is 0 setItemWidth changes nothing.
     */
    private int itemWidth;
    /**
     * One group shared by the header strip and every row strip created by this adapter.
     */
    private MyHScrollView.ScrollSyncGroup scrollObserver = new MyHScrollView.ScrollSyncGroup();
    private View.OnClickListener itemClickListener;
    /**
     * Width of the fixed code and name block; it is passed to the resize helpers, and
     * updateItemWidth scales it by getResize() and density. initHeader may override it.
     */
    private int fixHeaderWidth = 100;
    /**
     * Number of value columns that share the scrollable width; it must not be 0, since
     * updateItemWidth divides by it.
     */
    private int columnCount = 2;

    /**
     * The listener goes on the given RecyclerView, so every scroll of the list also calls
     * NotifyOnScrollChanged on the shared group; the adapter keeps no reference to rv.
     */
    public PortfolioHoldingAdapter(RecyclerView rv, LayoutInflater inflater) {
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                scrollObserver.NotifyOnScrollChanged();
            }
        });
        this.inflater = inflater;
        itemClickListener = v -> onItemClick(v);
    }

    /**
     * Call this before rows are created, because each new row copies fixHeaderWidth and itemWidth
     * as they are at that moment. The optional params are the fixed width first and the column
     * count second, so initHeader(h, 120) keeps 2 columns.
     */
    void initHeader(View header, int... initParam) {
        if (null != initParam) {
            if (initParam.length > 0)
                fixHeaderWidth = initParam[0];
            if (initParam.length > 1)
                columnCount = initParam[1];
        }
        AppUtils.reSizeView(header.findViewById(R.id.fix_header), fixHeaderWidth, 0);
        AppUtils.reSizeView(header.findViewById(R.id.gesture), 21, 11);
        headerScrollView = (MyHScrollView) header.findViewById(R.id.scroll_header);
        headerScrollView.setScrollViewObserver(scrollObserver);
        updateItemWidth();
    }

    // Shares the width left beside the fixed header, minus all parent paddings, among the columns.
    private void updateItemWidth() {
        // Example: with screenShortSide 1080, getResize() 1.0, fixHeaderWidth 100 and density 3.0,
        // validSize is 1080 - 300 = 780.
        int validSize = AppUtils.screenShortSide - (int) (AppUtils.getResize() * fixHeaderWidth * AppUtils.density);
        int paddingSize = 0;
        View v = headerScrollView;
        // Walks from the header strip up through each ancestor, adding its left and right padding,
        // until getParent returns null.
        while (null != v) {
            paddingSize += v.getPaddingLeft() + v.getPaddingRight();
            v = (View)v.getParent();
        }
        // Continuing the example, ancestor paddings of 30 give (780 - 30) / 2 = 375 px per column;
        // integer division drops any remainder.
        itemWidth = (validSize - paddingSize) / columnCount;
        // The header columns take the width at once; rows take it when initHolderViews runs.
        setItemWidth(headerScrollView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns 1 only when items is non-empty; any other type inflates the
        // message row.
        if(1 == viewType)
        {
            View itemView = inflater.inflate(R.layout.com_talrotia_trade_portfolio_listitem_centaline_simple, parent, false);
            return new HoldingViewHolder(itemView);
        }else
        {
            View itemView = inflater.inflate(R.layout.com_talrotia_trade_portfolio_empty_view, parent, false);
            return new EmptyViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The message row ignores position and only shows msg, which may still be null if setMsg
        // was never called.
        if(holder instanceof EmptyViewHolder){
            ((EmptyViewHolder) holder).emptyView.setText(msg);
            return;
        }
        // A position outside items binds nothing and leaves the row's views as they were.
        if(items.size()>0&&position< items.size()) {
            PortfolioHoldingResponse.PortfolioHoldingEntry entry= items.get(position);
            HoldingViewHolder viewHolder=(HoldingViewHolder)holder;
            bindEntry(viewHolder, entry);
            // Quote data is optional: a missing key yields null, which bindStatusLabels handles by
            // hiding every status label.
            QuoteData quoteData=(QuoteData)extras.get(TradeUtil.trimStockCode(entry.getStockCode()));
            bindStatusLabels(viewHolder, quoteData);
        }

    }

    /**
     * layoutFinished makes the first-layout scroll set up in initHolderViews run only once per
     * holder.
     */
    class HoldingViewHolder extends RecyclerView.ViewHolder {
        LinearLayout root, codenameLayout, mthHighLowLayout;
        TextView stockName;
        TransTextView stockCode, reminder, suspend, finStatus,
                nominal,
                currency, stockOnHand, marketValue;
        MyHScrollView scrollField;
        private boolean layoutFinished;

        public HoldingViewHolder(View itemView) {
            super(itemView);
            initHolderViews(this, itemView);
        }

        public boolean isLayoutFinish() {
            return layoutFinished;
        }

        public void setLayoutFinish(boolean finished)
        {
            layoutFinished = finished;
        }
    }

    static class EmptyViewHolder extends RecyclerView.ViewHolder {
        TransTextView emptyView;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            emptyView=(TransTextView)itemView.findViewById(R.id.empty_view);
        }
    }

    /**
     * Looks up all row views, then sizes them to match the header: each value column gets
     * itemWidth, the code and name block gets fixHeaderWidth, and the row root gets the height
     * argument 40.
     */
    private void initHolderViews(HoldingViewHolder holder, View itemView)
    {
        holder.root = (LinearLayout) itemView.findViewById(R.id.linearLayout);
        holder.codenameLayout = (LinearLayout) itemView.findViewById(R.id.codename_ll);
        holder.stockName = (TextView) itemView.findViewById(R.id.pro_stock_name);
        holder.stockCode = (TransTextView) itemView.findViewById(R.id.pro_stock_code);
        holder.reminder = (TransTextView) itemView.findViewById(R.id.remind);
        holder.suspend=(TransTextView)itemView.findViewById(R.id.suspend);
        holder.finStatus = (TransTextView) itemView.findViewById(R.id.fin_status);
        holder.mthHighLowLayout=(LinearLayout)itemView.findViewById(R.id.mth_high_low);
        holder.scrollField = (MyHScrollView) itemView.findViewById(R.id.scroll_field);
        holder.nominal = (TransTextView) itemView.findViewById(R.id.nominal_ttv);
        holder.currency = (TransTextView) itemView.findViewById(R.id.currency_ttv);
        holder.stockOnHand = (TransTextView) itemView.findViewById(R.id.stock_on_hand_ttv);
        holder.marketValue = (TransTextView) itemView.findViewById(R.id.market_value_ttv);

        setItemWidth(holder.scrollField);
        AuxiliaryUtil.setTextSize(holder.stockName,14);
        AuxiliaryUtil.reSizeView(holder.codenameLayout, fixHeaderWidth, 0);
        AuxiliaryUtil.reSizeView(holder.root, 0, 40);

        // The strip joins the group before its first layout, and once it is laid out it scrolls to
        // the group's current X, so a newly created row starts at the shared horizontal offset
        // instead of 0.
        holder.scrollField.setScrollViewObserver(scrollObserver);
        holder.scrollField.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        if (!holder.isLayoutFinish()) {
                            // The flag is set and the listener removes itself, so later layout
                            // passes leave the row's scroll position alone.
                            holder.setLayoutFinish(true);
                            holder.scrollField.scrollTo(scrollObserver.getScrollX(), 0);
                            holder.scrollField.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                }
        );

    }

    /**
     * The stock is handed over through the static AppUiHelper.lastNotificationBundle, which is
     * filled before jumpToTradePage runs. HK in any case sends the trimmed code with NEED_JUMPTO
     * 0, and the exact string US sends the untrimmed code with NEED_JUMPTO 1. Any other market
     * does nothing.
     */
    private void jumpToPlaceOrder(ContentHostFragment contentHostFragment, PortfolioHoldingResponse.PortfolioHoldingEntry model) {
        Bundle bundle= new Bundle();
        String market =model.getMarket();
        if("HK".equalsIgnoreCase(market)){
            bundle.putInt("NEED_JUMPTO",0);
            bundle.putString("STOCK_CODE",TradeUtil.trimStockCode(model.getStockCode()));
            AppUiHelper.lastNotificationBundle =bundle;
            MoreNavigator.jumpToTradePage(Menu.TradePage.PLACE_ORDER);
        }else if("US".equals(market)){
            bundle.putInt("NEED_JUMPTO",1);
            bundle.putString("STOCK_CODE",model.getStockCode());
            AppUiHelper.lastNotificationBundle =bundle;
            MoreNavigator.jumpToTradePage(Menu.TradePage.PLACE_ORDER);
        }
    }
    @Deprecated
    private void jumpToTradeLayoutOne(TradeHomeFragment tradeHomeFragment, PortfolioHoldingResponse.PortfolioHoldingEntry model) {
        String stockCode = TradeUtil.trimStockCode(model.getStockCode());
        String market = model.getMarket();
        if ("HK".equalsIgnoreCase(market)) {
            tradeHomeFragment.placeOrderFragment.firstPage.changeCode(stockCode);
            tradeHomeFragment.placeOrderFragment.changeTAB(0);
            tradeHomeFragment.changeFragment(0);
        } else if ("US".equalsIgnoreCase(market)) {
            tradeHomeFragment.placeOrderFragment.secondPage.changeCode(stockCode);
            tradeHomeFragment.placeOrderFragment.changeTAB(1);
            tradeHomeFragment.changeFragment(0);
        }
    }
    @Deprecated
    private void jumpToTradeLayoutTwo(TradeDetailFragment tradeHomeFragment, PortfolioHoldingResponse.PortfolioHoldingEntry model) {
        String stockCode = TradeUtil.trimStockCode(model.getStockCode());
        String market = model.getMarket();
        if ("HK".equalsIgnoreCase(market)) {
            tradeHomeFragment.placeOrderFragment.firstPage.changeCode(stockCode);
            tradeHomeFragment.placeOrderFragment.changeTAB(0);
            tradeHomeFragment.changeFragment(0);
        } else if ("US".equalsIgnoreCase(market)) {
            tradeHomeFragment.placeOrderFragment.secondPage.changeCode(stockCode);
            tradeHomeFragment.placeOrderFragment.changeTAB(1);
            tradeHomeFragment.changeFragment(0);
        }
    }

    private void onItemClick(View v) {
        // The tag is the entry set in bindEntry. The route depends on the type of the current main
        // fragment. A page hosted by ContentHostFragment (CH 2010) leaves the main fragment at the
        // tab that opened it (ContentHostFragment is no BaseLibFragment), so that case is the last.
        PortfolioHoldingResponse.PortfolioHoldingEntry model = (PortfolioHoldingResponse.PortfolioHoldingEntry) v.getTag();
        if(AppUtils.mainFragment instanceof TradeHomeFragment){
            jumpToTradeLayoutOne((TradeHomeFragment)AppUtils.mainFragment,model);
        }else if(AppUtils.mainFragment instanceof TradeDetailFragment){
            jumpToTradeLayoutTwo((TradeDetailFragment)AppUtils.mainFragment,model);
        }else{
            jumpToPlaceOrder(null,model);
        }
    }

    /**
     * With quote data, each helper sets up its own label and checkLabels then runs over all of
     * them. A-share codes with an SH. or SZ. prefix take the A-share event, while others take the
     * HK event built from the event and the IPO date.
     */
    private void bindStatusLabels(HoldingViewHolder holder,QuoteData data){
        if(data!=null){
            AppUiHelper.checkMth52HighLow(data,holder.mthHighLowLayout,false);
            AppUiHelper.checkSuspend(data.getSuspend(),holder.suspend);
            if(data.getCode().startsWith("SH.")||data.getCode().startsWith("SZ.")) {
                AppUiHelper.checkReminder(false, data.getAshareEvent(), holder.reminder, true);
            }else {
                AppUiHelper.checkReminder(true, QuoteHelper.getEventHK(data.getEvent(), data.getHk_ip_date()), holder.reminder, true);
            }
            AppUiHelper.checkFinStatus(holder.finStatus,data.getFin_status(),false);
            AppUiHelper.checkLabels(holder.suspend, holder.mthHighLowLayout, holder.reminder,null, holder.finStatus);
        }else{
            // Rows are recycled, so without quote data every label is hidden explicitly; otherwise
            // labels left from the stock previously bound to this holder would stay visible.
            holder.suspend.setVisibility(View.GONE);
            holder.mthHighLowLayout.setVisibility(View.GONE);
            holder.reminder.setVisibility(View.GONE);
            holder.finStatus.setVisibility(View.GONE);
        }
    }

    private void bindEntry(HoldingViewHolder holder, PortfolioHoldingResponse.PortfolioHoldingEntry model) {
        String stockCodeFull = model.getStockCode();
        String market = model.getMarket();

        // The tag and listener are set on every bind because the holder may have shown another
        // entry before; onItemClick reads the entry back from this tag.
        holder.root.setTag(model);
        holder.root.setOnClickListener(itemClickListener);

        // A-share codes lose their market prefix, so SZ.000001 shows as 000001; replace removes
        // every occurrence, not just the leading one.
        if (stockCodeFull.startsWith("SH.") || stockCodeFull.startsWith("SZ.")){
            holder.stockCode.setText(stockCodeFull.replace("SH.","").replace("SZ.",""));
        }
        else if ("US".equalsIgnoreCase(market)){
            // US codes that have a mapping in MarketDataStore show the mapped code, and the rest
            // show the code as received.
            if(MarketDataStore.containUSMSCode(stockCodeFull)){
                holder.stockCode.setText(MarketDataStore.getUSIBCode(stockCodeFull));
            }else{
                holder.stockCode.setText(model.getStockCode());
            }
        }else{
            holder.stockCode.setText(stockCodeFull);
        }

        // A missing name shows as --, and line breaks are removed so the name stays on one line.
        holder.stockName.setText(StringUtil.isEmpty(model.getStockName()) ? "--" : model.getStockName().replace("\n", ""));

        String nominal = "";

        // A nominal that TradeUtil.parseDouble turns into 0.0, including its 0.0 fallback, leaves
        // the cell blank.
        if (TradeUtil.parseDouble(model.getNominal(), 0.0) != 0.0)
            nominal = model.getNominal();

        holder.nominal.setText(nominal);

        holder.currency.setText(model.getCurrency());
        holder.stockOnHand.setText(TradeUtil.getFormattedQty(model.getStockOnHand()));

        String value = "";

        // Unlike the nominal, a market value that comes out as 0.0 shows -- instead of a blank.
        if (TradeUtil.parseDouble(model.getMktValue(), 0.0) != 0.0)
            value = TradeUtil.getFormattedAmountMoney(model.getMktValue());
        else
            value = "--";
        holder.marketValue.setText(value);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {

        // The type depends only on whether items is empty, not on position.
        if(items.size()==0){
            return 0;
        }else{
            return 1;
        }
    }

    @Override
    public int getItemCount() {

        // An empty list still reports one item, so that the message row appears.
        if(items.size()==0){
            return 1;
        }else{
            return items.size();
        }
    }

    /**
     * Expects the scroll view's first child to be a ViewGroup with one view per column, and
     * overwrites each child's layout params width in place. Nothing changes while itemWidth is
     * still 0.
     */
    protected void setItemWidth(MyHScrollView v) {
        ViewGroup vg = (ViewGroup) v.getChildAt(0);

        for (int i = 0; i < vg.getChildCount(); i++) {
            View iv = vg.getChildAt(i);
            if (itemWidth > 0)
                iv.getLayoutParams().width = itemWidth;
        }
    }

    /**
     * Copies both arguments on the calling thread, so later changes to them do not reach the
     * adapter, then replaces items and extras and refreshes on the main thread, where RecyclerView
     * data must change. A null argument throws here, before anything is posted.
     */
    public void setList(List<PortfolioHoldingResponse.PortfolioHoldingEntry> list,Map<String,Object> extra){
        final List<PortfolioHoldingResponse.PortfolioHoldingEntry> newItems = new ArrayList<>(list);
        final Map<String, Object> newExtras = new HashMap<>(extra);
        ThreadExecutors.onMainThread().execute(() -> {
            items.clear();
            items.addAll(newItems);
            extras.clear();
            extras.putAll(newExtras);
            refreshList();
        });
    }

    private void refreshList(){
        // Rebinds every visible row; no finer-grained change notifications are sent.
        notifyDataSetChanged();
    }

    /**
     * Only stores the text; the message row shows it the next time that row is bound, for example
     * after setList refreshes.
     */
    public void setMsg(String msg){
        this.msg=msg;
    }

}
