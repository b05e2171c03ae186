package com.talrotia.library.mq.basefragments;

import java.util.ArrayList;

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

    /** Asks the quotes of the rows on screen (curVisibleCodes) again. */
    public class RefreshThread extends Thread {
        @Override
        public void run() {
            requestVisibleCodes(new ArrayList<String>(curVisibleCodes));
        }
    }
}
