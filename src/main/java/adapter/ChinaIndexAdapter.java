package adapter;

import android.graphics.drawable.Drawable;

import java.util.List;
import java.util.Map;

/**
 * Rows of the China index list (market index page): the same quote rows, expand panel and small
 * charts as WatchlistListAdapter, on the index codes.
 */
public class ChinaIndexAdapter extends WatchlistListAdapter {
    public ChinaIndexAdapter(List<String> list, Map<String, Object> quoteMap, Map<String, Drawable> chartImages) {
        super(list, quoteMap, chartImages);
    }
}
