/*
 * Builds one account card's holdings area. It creates a header view with a sortable title bar and
 * a list, places it in the summary view's expanded content, and binds a holdings adapter to it.
 * Callers then push summary strings through updateSummaryData and the holdings response through
 * updateDetailedData, which hands it to the adapter.
 */
package app.trade.dashboard;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.android.iq.trade.account_summary.AccountSummaryView;
import com.talrotia.android.iq.trade.api.response.PortfolioHoldingResponse;
import com.talrotia.library.android.adapter.RecyclerViewLinearLayoutManager;

/**
 * This class controls the layout and content data model
 * (list of portfolio and summary) of each Account Card.
 */
public class AccountHoldingsSection {

    private HoldingsAdapter    holdingsAdapter;
    private HoldingsHeaderView headerView;

    private String            accountId;
    private AccountSummaryView summaryView;



    /**
     * The header must be created before the adapter, because the adapter reads the header's list
     * and title scroller in its own constructor. A null sortRequestListener leaves the titles
     * without sort click handling.
     */
    public AccountHoldingsSection(Context context,
                                  String accountId,
                                  AccountSummaryView summaryView,
                                  HoldingsHeaderView.SortRequestListener  sortRequestListener) {
        this.summaryView = summaryView;
        this.accountId = accountId;                                         // AccountId

        headerView = createHeaderView(context, summaryView);
        if (sortRequestListener != null) {
            headerView.setOnSortingRequestListener(context, sortRequestListener);
        }
        // accountId is handed to the adapter as its market argument, and that string selects how a
        // row click opens an order.
        holdingsAdapter = createAdapter(headerView, accountId);
    }


    private static HoldingsAdapter createAdapter(HoldingsHeaderView headerView, String market) {
        HoldingsAdapter adapter = new HoldingsAdapter(headerView, market);
        headerView.getRecyclerView().setAdapter(adapter);
        return adapter;
    }


    private static HoldingsHeaderView createHeaderView(Context context, AccountSummaryView summaryView) {
        HoldingsHeaderView headerView = new HoldingsHeaderView(context);
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        headerView.getRecyclerView().setLayoutManager(
                new RecyclerViewLinearLayoutManager(context, RecyclerView.VERTICAL, false));

        summaryView.addExpandedContent(headerView);
        return headerView;
    }


    /**
     * A null value is shown as "--". Each field is checked on its own, so one can be null while
     * the other still displays.
     */
    public void updateSummaryData(String assetValue, String profitLoss) {
        // Update Summary Section
        summaryView.setNetAssetValueString(assetValue != null ? assetValue : "--");

        summaryView.setProfitAndLossString(profitLoss != null ? profitLoss : "--");
    }


    public void updateDetailedData(PortfolioHoldingResponse portfolioHoldingResponse) {
        holdingsAdapter.updateData(portfolioHoldingResponse);
    }

}
