package watchlist;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.List;
import java.util.Map;

/**
 * Base of the streaming Hong Kong watchlist: the list split in two sections, the quotes of the
 * rows on screen subscribed on the feed (RequestTask) and a server sort kept under sortSeqNo
 * (-1 while none is active). The section lists are the ones BaseFragment2 keeps, under the names
 * this page uses.
 */
public abstract class FutureQuoteFragment extends SortableWatchListFragment {
    public List<String> firstSectionCodes = firstPageCodes;
    public List<String> secondSectionCodes = remainingCodes;
    public int firstSectionLimit = 50;
    /** Codes subscribed for the first and the second section. */
    protected List<String> firstWatchList = fieldByTitleId;
    protected List<String> secondWatchList = arrowViewByTitleId;
    protected List<String> firstSectionRequests = currentSortCodes;
    protected List<String> secondSectionRequests = orderByTitleId;
    protected List<String> pendingRequests = sortTitleCache;
    protected String[] refreshTimes = times;
    /** The page's sort fields (the popup's choices), under the name this page sets them. */
    protected String[] requestFields;
    protected boolean[] sectionFlags = dataChanged;
    /** Chart images of the rows, by code. */
    protected Map<String, Drawable> sectionHeaders = chartImages;
    protected int sortSeqNo = -1;
    /** false = HK feed, true = US feed. */
    protected boolean watchListType;
    protected boolean viewCreated;

    @Override
    protected boolean isUsFeed() {
        return watchListType || super.isUsFeed();
    }

    /** The sort fields this page sets as requestFields are the popup's sort fields. */
    @Override
    public void findTitleAndSetClick(View parentView, String sortField, String sortOrder) {
        if (requestFields != null) {
            sortFields = requestFields;
        }
        super.findTitleAndSetClick(parentView, sortField, sortOrder);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
    }
}
