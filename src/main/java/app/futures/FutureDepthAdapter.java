/*
 * getView rebuilds each item from scratch on every bind. It fills the heading from the quote at
 * the row's position, then builds DEPTH_LEVELS level rows from the quote's depth map, then moves
 * the shared chart views into the selected item. Depth entries are keyed by level number plus "B"
 * for bid or "A" for ask.
 */
package app.futures;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.PullToRefreshLayout;

import java.util.List;
import java.util.Map;

import app.market.data.DepthLevel;
import app.market.data.DepthMap;

/**
 * The futures depth list: one row per contract with its nominal and change and, below them, its
 * order book (field 120): for each spread level the bid quantity and price beside the ask price
 * and quantity, levels 1 to DEPTH_LEVELS. The selected row also carries the intraday charts.
 */
public class FutureDepthAdapter extends ChartListAdapter {

    /**
     * Sets how many level rows each item builds, whether or not the depth map has that many
     * entries.
     */
    static final int DEPTH_LEVELS = 5;
    private final PullToRefreshLayout swipe;

    public FutureDepthAdapter(List<String> futureCodes, List<String> underlyCodes, Map<String, FutureQuote> quoteMap,
                              OnItemClickListener listener, PullToRefreshLayout swipe) {
        this.codeList.addAll(futureCodes);
        this.altCodeList.addAll(underlyCodes);
        this.futureDataMap = quoteMap;
        this.itemClickListener = listener;
        this.swipe = swipe;
        this.inflater = LayoutInflater.from(AppUtils.mainActivity);
    }

    @Override
    public int getCount() {
        return codeList.size();
    }

    @Override
    public Object getItem(int position) {
        return getFutureDataStruct(codeList, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // There is no view holder, so views are looked up on every bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.com_talrotia_future_depth_list_item, parent, false);
        }
        FutureQuote quote = getFutureDataStruct(codeList, position);
        TextView name = convertView.findViewById(R.id.name);
        TextView nominal = convertView.findViewById(R.id.nominal);
        TextView chg = convertView.findViewById(R.id.chg);
        LinearLayout levels = convertView.findViewById(R.id.content);
        name.setText(position < codeList.size() ? codeList.get(position) : "");
        nominal.setText(quote == null || quote.getNominal() == null ? "" : quote.getNominal());
        // Change and change % are joined by two spaces, for example "+12  +0.5%".
        chg.setText(quote == null || quote.getChg() == null ? "" : quote.getChg() + "  " + (quote.getChgPer() == null ? "" : quote.getChgPer()));

        // A recycled item still holds the level rows of its last bind, so they are removed before
        // the new rows are built.
        levels.removeAllViews();
        DepthMap depth = quote == null ? null : quote.getFutureDepthMap();
        for (int level = 1; level <= DEPTH_LEVELS; level++) {
            // For example, level 2 reads keys "2B" and "2A"; a missing key leaves that side of the
            // row blank.
            DepthLevel bid = depth == null ? null : depth.getMap().get(level + "B");
            DepthLevel ask = depth == null ? null : depth.getMap().get(level + "A");
            LinearLayout row = new LinearLayout(convertView.getContext());
            // The contract code is passed to formatBidAsk together with each price and quantity.
            String code = quote == null ? "" : quote.getCode();
            // Cells run: level, bid quantity, bid price, ask price, ask quantity.
            String[] cells = {String.valueOf(level), bid == null ? "" : nz(bid.getBidQty()),
                    bid == null ? "" : FutureUtil.formatBidAsk(bid.getBidPrice(), bid.getBidQty(), code),
                    ask == null ? "" : FutureUtil.formatBidAsk(ask.getAskPrice(), ask.getAskQty(), code), ask == null ? "" : nz(ask.getAskQty())};
            for (int i = 0; i < cells.length; i++) {    // the columns of the item's heading row: level 1, the others 2
                TextView cell = new TextView(convertView.getContext());
                cell.setText(cells[i]);
                // With zero width, space is split by weight: the level column gets 1/9 of the row
                // and each other column 2/9.
                row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, i == 0 ? 1 : 2));
            }
            levels.addView(row);
        }

        ViewGroup charts = convertView.findViewById(R.id.chart);
        // Cleared on every bind so that charts appear only on the selected item.
        charts.removeAllViews();
        if (position == selectedPosition) {
            // The index chart is added before the contract chart.
            for (View chart : new View[]{indexChartView, futureChartView}) {
                if (chart != null) {
                    // Android refuses to add a view that already has a parent, so the chart is
                    // detached from its old item first.
                    if (chart.getParent() instanceof ViewGroup) {
                        ((ViewGroup) chart.getParent()).removeView(chart);
                    }
                    charts.addView(chart);
                }
            }
        }
        // The listener carries the altCodeList quote at the same position along with the row's own
        // quote.
        convertView.findViewById(R.id.item_layout).setOnClickListener(
                new ItemClickListener(position, quote, getFutureDataStruct(altCodeList, position)));
        return convertView;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
