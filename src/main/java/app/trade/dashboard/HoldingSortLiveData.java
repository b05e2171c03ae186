/*
 * LiveData holding a holdings response whose entry list is sorted in place before each publish.
 * Each instance keeps its own field and order, but all instances share one static comparator. The
 * first instance creates that comparator, and the synchronized applySort reconfigures it before
 * every sort. sortAndPostData can be called from any thread, while the sortAndSetData variants
 * publish at once through setValue and so belong on the main thread.
 */
package app.trade.dashboard;

import androidx.lifecycle.MutableLiveData;

import com.talrotia.android.iq.trade.api.response.PortfolioHoldingResponse;

import java.util.Collections;

public class HoldingSortLiveData extends MutableLiveData<PortfolioHoldingResponse> {
    private HoldingsHeaderView.SortField sortField;
    private HoldingsHeaderView.SortOrder sortOrder;
    private static PortfolioHoldingResponse.PortfolioHoldingEntry.Comparator  sortComparator;

    public HoldingSortLiveData(HoldingsHeaderView.SortField sortField, HoldingsHeaderView.SortOrder sortOrder) {
        this.sortField = sortField;
        this.sortOrder = sortOrder;
        if (sortComparator == null) {
            sortComparator = new PortfolioHoldingResponse.PortfolioHoldingEntry.Comparator(toColumnIndex(sortField), isAscending(sortOrder));
        }
    }

    /**
     * A null response, or a response with a null entry list, is published unsorted. When only the
     * list is missing, the shared comparator is still updated.
     */
    private static synchronized void applySort(PortfolioHoldingResponse list, HoldingsHeaderView.SortField sortField, HoldingsHeaderView.SortOrder sortOrder) {
        if (list == null)
            return;

        sortComparator.setOrderBy(toColumnIndex(sortField));
        sortComparator.setAsc(isAscending(sortOrder));

        // error responses may carry no entry list
        if (list.getPortfolioHoldingEntryList() == null)
            return;

        Collections.sort(list.getPortfolioHoldingEntryList(), sortComparator);
    }

    public void sortAndPostData(PortfolioHoldingResponse list){
        applySort(list, sortField, sortOrder);
        postValue(list);
    }

    /**
     * Stores the new field and order first, so later sortAndPostData calls keep using them.
     */
    public void sortAndSetData(PortfolioHoldingResponse list, HoldingsHeaderView.SortField sortField, HoldingsHeaderView.SortOrder sortOrder){
        this.sortField = sortField;
        this.sortOrder = sortOrder;
        sortAndSetData(list);
    }

    public void sortAndSetData(PortfolioHoldingResponse list){
        applySort(list, sortField, sortOrder);
        setValue(list);
    }

    /**
     * NORMAL, DESC and null all give false.
     */
    private static boolean isAscending(HoldingsHeaderView.SortOrder sortOrder) {
        if (HoldingsHeaderView.SortOrder.ASC.equals(sortOrder))
            return true;
        else
            return false;
    }

    /**
     * Maps a sort field to the column index used by the holdings comparator.
     *
     * @param localizedSortField the sort field of a title item.
     * @return the column index passed to the comparator.
     */
    private static int toColumnIndex(HoldingsHeaderView.SortField localizedSortField) {
        // sortField must not be null, since switching on a null enum throws. STOCK_CODE has no
        // case and falls to the default index 0.
        switch (localizedSortField) {
            case STOCK_NAME:
                return 1;
            case NOMINAL:
                return 14;
            case CURRENCY:
                return 20;
            case ON_HAND:
                return 5;
            case MARKET_VALUE:
                return 6;
            default:
                return 0;
        }
    }
}
