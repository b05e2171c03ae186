package refresh;

import android.os.Handler;

import com.talrotia.library.android.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import sort.SortResult;

/**
 * Holds pushed sort results while the user touches or scrolls a list (AppUtils.isNewsEnabled /
 * isQuoteReady set), and hands the held batch to the main page's handler (message -1) once the
 * screen is free again. Lists and pagers call refreshScreen when a touch or scroll ends.
 */
public class ScreenRefresher {
    public static final List<SortResult> pendingResults = new ArrayList<SortResult>();

    public static void refreshScreen() {
        synchronized (AppUtils.lock) {
            if (pendingResults.isEmpty() || AppUtils.isNewsEnabled || AppUtils.isQuoteReady || AppUtils.isRunning) {
                return;
            }
            if (AppUtils.mainFragment == null || AppUtils.mainFragment.messageHandler == null) {
                return;
            }
            List<SortResult> queue = new ArrayList<SortResult>(pendingResults);
            pendingResults.clear();
            Handler handler = AppUtils.mainFragment.messageHandler;
            handler.sendMessage(handler.obtainMessage(-1, queue));
        }
    }

    /**
     * Drops the held results, e.g. when a page changes its sort and the old pushes no longer apply.
     */
    public static void clearCacheMap() {
        synchronized (AppUtils.lock) {
            pendingResults.clear();
        }
    }
}
