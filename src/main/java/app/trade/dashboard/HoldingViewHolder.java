/*
 * Row views for the holdings list: an empty row that shows an error message or its layout's
 * default text, and a detail row that shows one holding. The adapter passes the whole response
 * plus the position to onBind, and each detail row looks up its own entry by index. Detail rows
 * join a shared horizontal scroll group with the header bar and take a fixed column width. Each
 * one stores its entry as the row's tag so the shared click listener can read it.
 */
package app.trade.dashboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.android.iq.trade.api.response.PortfolioHoldingResponse;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyHScrollView;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import java.util.List;

import app.trade.TradeUtil;

public abstract class HoldingViewHolder extends RecyclerView.ViewHolder {
    public HoldingViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Receives the full response rather than one entry; the index is the adapter position.
     */
    public abstract void onBind(PortfolioHoldingResponse portfolioHoldingResponse, int i);


    public static class EmptyViewHolder extends HoldingViewHolder {
        TextView emptyText;
        private CharSequence defaultEmptyText;
        public EmptyViewHolder(View view) {
            super(view);
            emptyText = (TextView) view.findViewById(R.id.empty_view);
            // The layout's text is captured once here so onBind can restore it after a reused
            // holder showed an error message.
            defaultEmptyText = emptyText.getText();
        }

        public static View createView(ViewGroup viewGroup) {
            return LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.com_talrotia_cl_trade_account_card_detail_empty_item, viewGroup, false);
        }

        /**
         * The text is replaced by a non-empty error message; otherwise it returns to the layout's
         * original text.
         */
        @Override
        public void onBind(PortfolioHoldingResponse respBody, int i) {
            // A null response also restores the default text.
            if (respBody != null && respBody.getErrorMessage() != null && !respBody.getErrorMessage().equals("")) {
                emptyText.setText(respBody.getErrorMessage());
            } else {
                emptyText.setText(defaultEmptyText);
            }
        }
    }



    public static class DetailViewHolder extends HoldingViewHolder {
        private TextView nameText;
        private TextView codeText;           //stockCode
        private TextView nominalText;
        private TextView currencyText;
        private TextView onHandText;     //stockOnHand
        private TextView marketValueText;   //mktValue

        private MyHScrollView scrollView;
        
        /**
         * Set by the first global layout pass, so the initial scroll sync runs once per holder.
         */
        private boolean layoutFinished;


        public DetailViewHolder(View view, MyHScrollView.ScrollSyncGroup syncGroup, View.OnClickListener itemClickListener, int columnWidth) {
            super(view);
            bindViews();
            // Runs after bindViews, which must fill scrollView first.
            setupScrollSync(syncGroup, columnWidth);
            setRowClickListener(itemClickListener);
            resizeViews();

        }

        private void bindViews() {
            scrollView     = (MyHScrollView) itemView.findViewById(R.id.scroll_field);
            nameText       = (TextView) itemView.findViewById(R.id.stock_name_tv);
            codeText       = (TextView) itemView.findViewById(R.id.stock_code_tv);
            nominalText    = (TextView) itemView.findViewById(R.id.nominal_tv);
            currencyText   = (TextView) itemView.findViewById(R.id.currency_tv);
            onHandText     = (TextView) itemView.findViewById(R.id.stock_on_hand_tv);
            marketValueText= (TextView) itemView.findViewById(R.id.market_value_tv);
        }


        public static View createView(ViewGroup viewGroup) {
            return LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.com_talrotia_cl_trade_account_card_detail_item, viewGroup, false);
        }

        private void setupScrollSync(final MyHScrollView.ScrollSyncGroup syncGroup, int columnWidth) {
            scrollView.equalizeColumnWidth(columnWidth);
            scrollView.setScrollViewObserver(syncGroup);

            // A new row starts at horizontal position 0 while the group may already be scrolled.
            // On the first layout pass the row jumps to the group's current offset, then removes
            // this listener so later layouts don't reset it.
            scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (!isLayoutFinish()) {
                        setLayoutFinish(true);
                        scrollView.scrollTo(syncGroup.getScrollX(), 0);
                        scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }


        private void resizeViews() {

            // resize stock code and name layout
            AuxiliaryUtil.reSizeView(itemView.findViewById(R.id.codename_ll), 100, 0);

            AuxiliaryUtil.reSizeView(itemView.findViewById(R.id.linearLayout), 0, 40);
        }


        @Override
        public void onBind(PortfolioHoldingResponse entryList, int i) {
            // Each missing level (response, entry list, entry) returns early and leaves the row's
            // previous text in place, which matters because holders are reused.
            if (entryList == null) {
                return;
            }

            List<PortfolioHoldingResponse.PortfolioHoldingEntry> portfolioHoldingEntryList = entryList.getPortfolioHoldingEntryList();

            if (portfolioHoldingEntryList == null) {
                return;
            }

            // i must be below the list size; the adapter only creates detail rows for a non-empty
            // list and reports its size as the item count.
            PortfolioHoldingResponse.PortfolioHoldingEntry entry = portfolioHoldingEntryList.get(i);
            if (entry == null) {
                return;
            }

            // The tag is what the adapter's click listener reads to open an order for this
            // holding.
            itemView.setTag(entry);

            nameText.setText(entry.getStockName());
            codeText.setText(entry.getStockCode());
            currencyText.setText(entry.getCurrency());
            onHandText.setText(
                    TradeUtil.getFormattedQty(entry.getStockOnHand()));
            nominalText.setText(StringUtil.formatStockNominal(entry.getNominal(), 3));

            String market = entry.getMarket();
            // Only HK and US markets, matched ignoring case, get a formatted market value; any
            // other market, or a null one, shows "--". For example, "us" formats the value while
            // "Fund" shows "--".
            if ("HK".equalsIgnoreCase(market)) {
                marketValueText.setText(
                        TradeUtil.getFormattedAmountMoney(entry.getMktValue()));
            } else if ("US".equalsIgnoreCase(market)) {
                marketValueText.setText(
                        TradeUtil.getFormattedAmountMoney(entry.getMktValue()));
            } else {
                marketValueText.setText("--");
            }
        }

        private void setRowClickListener(View.OnClickListener itemClickListener) {
            itemView.setOnClickListener(itemClickListener);
        }

        public boolean isLayoutFinish() {
            return layoutFinished;
        }

        public void setLayoutFinish(boolean layoutFinish) {
            layoutFinished = layoutFinish;
        }

    }

}
