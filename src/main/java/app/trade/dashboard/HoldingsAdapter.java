/*
 * Adapter for one account card's holdings list. It keeps the latest response, reports one row per
 * entry or a single empty row, and picks an empty or detail holder by whether any entry exists.
 * The header scroller and every detail row share one scroll sync group and one computed column
 * width. A row click reads the entry stored in the row's tag and opens an order routed by the
 * market string.
 */
package app.trade.dashboard;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.android.iq.trade.api.response.PortfolioHoldingResponse;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyHScrollView;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;

/**
 * A adapter class for hooking and inflating the data of an Account of Trade Account Card.
 * <p>
 * This will provide an empty message view when there's no portfolio.
 *
 */
public class HoldingsAdapter extends RecyclerView.Adapter<HoldingViewHolder> {
    private PortfolioHoldingResponse holdings;
    private int columnWidth;

    private final View.OnClickListener itemClickListener;

    /**
     *  A scroll synchronizer of View Holder and its header bar
     */
    private MyHScrollView.ScrollSyncGroup scrollObserver = new MyHScrollView.ScrollSyncGroup();

    public HoldingsAdapter(HoldingsHeaderView headerView, final String market) {


        // Every vertical scroll of the list also notifies the scroll sync group.
        headerView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollObserver.NotifyOnScrollChanged();
            }
        });

        MyHScrollView headerBarHScrollView = headerView.getHeaderBarHScrollView();
        columnWidth = computeColumnWidth(headerBarHScrollView, 2);
        headerBarHScrollView.setScrollViewObserver(scrollObserver);
        headerBarHScrollView.equalizeColumnWidth(columnWidth);

        itemClickListener = v -> openOrderFromTag(market, v);
    }


    /**
     * Starts from the screen's short side minus a scaled 100-unit image width. It then subtracts
     * the left and right padding of the header scroller and of every ancestor it has at this
     * moment, and divides by heightUnit. Example: a short side of 1080, image width 300 and
     * padding 40 give (1080 - 300 - 40) / 2 = 370.
     */
    private int computeColumnWidth(MyHScrollView headerBarHScrollView, int heightUnit) {

        int imageWidth = (int)(AppUtils.getResize() * 100 * AppUtils.density);
        int w = AppUtils.screenShortSide - imageWidth;

        int totalHeaderLrPadding = 0;
        // totalHeaderLrPadding is still 0 here, so h equals w; the padding is subtracted below.
        int h = w - totalHeaderLrPadding;
        View v = headerBarHScrollView;

        // sum the horizontal padding of the header and all its ancestors
        while (v != null) {
            totalHeaderLrPadding += v.getPaddingLeft() + v.getPaddingRight();
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }

        int columnWidthSmall = (h - totalHeaderLrPadding ) / heightUnit;
        return columnWidthSmall;
    }


    /**
     * Does nothing unless the tag holds a holding entry, and a null stock code becomes empty. HK
     * uses the code as is, while US builds "US." plus the code (123 gives US.123). "Fund" or any
     * other market opens nothing. market must not be null, since a string switch on null throws.
     */
    private static void openOrderFromTag(final String market, final View v) {
        Object obj = v.getTag();
        if (!(obj instanceof PortfolioHoldingResponse.PortfolioHoldingEntry)) {
            return;
        }

        final PortfolioHoldingResponse.PortfolioHoldingEntry portfolioHolding
                = (PortfolioHoldingResponse.PortfolioHoldingEntry) obj;
        String stockCode = portfolioHolding.getStockCode();
        if (stockCode == null) {
            stockCode = "";
        }

        String eshkeKey = "";
        switch (market) {
            case "HK":
                eshkeKey = stockCode;
                openNewOrder(eshkeKey, "B", portfolioHolding.getAvgPrice());
                break;

            case "US":
                eshkeKey = "US" + "." + stockCode;
                openNewOrder(eshkeKey, "B", portfolioHolding.getAvgPrice());
                break;

            case "Fund":
                break;
        }
    }

    @Override
    public void onBindViewHolder(HoldingViewHolder holder, int position) {
        holder.onBind(holdings, position);
    }

    @Override
    public int getItemViewType(int position) {
        // if there's a Holdings list, use it as a view item. Otherwise use the Error View Item.
        if (holdings != null && holdings.getPortfolioHoldingEntryList() != null
            && holdings.getPortfolioHoldingEntryList().size() != 0) {
            return 1;
        }
        return 0;
    }

    @Override
    public HoldingViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            default:
            case 0:
                return new HoldingViewHolder.EmptyViewHolder(HoldingViewHolder.EmptyViewHolder.createView(viewGroup));

            case 1:
                return new HoldingViewHolder.DetailViewHolder(HoldingViewHolder.DetailViewHolder.createView(viewGroup),
                                                              scrollObserver,
                                                              itemClickListener,
                                                              columnWidth);
        }
    }

    @Override
    public long getItemId(int i) {
        return super.getItemId(i);
    }

    @Override
    public int getItemCount() {
        // Never below 1: a null or empty list still yields one row so the empty holder can show
        // its text. A list of 3 gives 3.
        int size = 1;       // default return a single line "OPPS"
        if (null != holdings && holdings.getPortfolioHoldingEntryList() != null) {
            size = holdings.getPortfolioHoldingEntryList().size();
        }
        return (size >= 1) ? size : 1;
    }

    /**
     * Update "data source" of portfolio items.
     *
     * @param responseBody the new holdings response
     */
    public void updateData(PortfolioHoldingResponse responseBody) {
        // The response is shown in the order it arrives; no sorting happens here, and every row is
        // rebound.
        holdings = responseBody;
        notifyDataSetChanged();
    }


    private static void openNewOrder(String code, String action, String price) {
        QuoteHelper.openNewOrderWindow(
                action, StringUtil.parseDouble(price),
                code
        );
    }

}
