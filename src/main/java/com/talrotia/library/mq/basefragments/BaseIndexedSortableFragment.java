package com.talrotia.library.mq.basefragments;

import android.view.View;

import com.talrotia.centaline.android.R;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;

import java.util.ArrayList;
import java.util.HashMap;

import app.model.QuoteData;
import sort.SortResult;

/**
 * Base of the streamed market lists: the rows are subscribed on the streaming server, and in the
 * chart view mode a timer asks the quotes of the rows on screen again (RefreshThread).
 */
public abstract class BaseIndexedSortableFragment extends BaseMultiSortableFragment {
    /** List (0) or chart (1) rows of the streamed lists. */
    public static int viewMode = 0;

    public static void setViewMode(int mode) {
        viewMode = mode;
    }

    /**
     * The streamed pages have no HTTP sort reply: a list of the page's sort (sortRequestId) is
     * their rows (codes, the adapter; rows that stay keep their quotes), the rows on screen are
     * asked for their quotes (SortTask) and an empty list shows the page's no-data view.
     */
    @Override
    public void handleSortStruct(SortResult sortResult, HashMap<String, Object> map) {
        if (sortResult.getSeqNo() != sortRequestId) {
            return;
        }
        codes.clear();
        codes.addAll(sortResult.getList());
        for (String code : codes) {
            if (!resultMap.containsKey(code)) {
                resultMap.put(code, new QuoteData(code));
            }
        }
        updateAdapterCodes(codes);
        View noData = getView() == null ? null : getView().findViewById(R.id.nodata);
        if (noData != null) {
            noData.setVisibility(codes.isEmpty() ? View.VISIBLE : View.GONE);
        }
        setLoadingVisibility(false);
        tempList = QuoteHelper.getTempListWithCache(listView != null ? listView : quoteListView, codes);
        new SortTask().start();
    }

    /** Asks the quotes of the rows on screen (curVisibleCodes) again. */
    public class RefreshThread extends Thread {
        @Override
        public void run() {
            requestVisibleCodes(new ArrayList<String>(curVisibleCodes));
        }
    }
}
