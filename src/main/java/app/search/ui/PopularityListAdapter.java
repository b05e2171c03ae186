/*
 * Variant of the recent-search grid adapter that shows stocks from a StockListResponse instead of
 * a QuoteData list. It reuses the parent's cell layout, click listener, padding and icon size, and
 * caps the grid at nine cells. Each non-null item hides the exchange icon and shows the tag view.
 * setPopularityListData replaces the data wholesale and triggers a redraw.
 */
package app.search.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;

import stock.popular.StockListResponse;

public class PopularityListAdapter extends RecentSearchAdapter {
    /**
     * Null until data is set; getCount treats null as empty, so no cell is bound before then.
     */
    StockListResponse data;

    public int getCount() {
        StockListResponse stockListResponse = this.data;
        if (stockListResponse == null) {
            return 0;
        }
        // With 12 stocks the grid shows 9; with 4 it shows 4.
        return Math.min(stockListResponse.getStock().size(), 9);
    }

    public View getView(int i,
                        View view,
                        ViewGroup viewGroup) {
        ViewHolder viewHolder;
        View itemView = view;
        // Only a new view is inflated and set up; a recycled view already carries its ViewHolder
        // in its tag from this branch.
        if (view == null) {
            viewHolder = new ViewHolder();
            itemView = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_search_recent_search_gv_item,
                    viewGroup,
                    false);
            viewHolder.rowView = itemView;
            viewHolder.iconView = (ImageView) itemView.findViewById(com.talrotia.centaline.android.R.id.icon);
            viewHolder.tagView = itemView.findViewById(R.id.tag);
            viewHolder.nameView = (TextView) itemView.findViewById(R.id.name);
            // The shared click handler reads the holder from the clicked row's tag, so the setTag
            // below is what links a tap to a code.
            viewHolder.rowView.setOnClickListener(this.clickListener);
            TextView textView = viewHolder.nameView;
            int pad = this.padding;
            // Half the configured padding goes on top, right and bottom and none on the left:
            // padding 20 gives 0, 10, 10, 10.
            textView.setPadding(0,
                    pad / 2,
                    pad / 2,
                    pad / 2);
            AppUtils.setTextSize(viewHolder.nameView,
                    14.0f);
            AppUtils.reSizeView(viewHolder.iconView,
                    this.iconSize,
                    0);
            AppUtils.reSizeView(viewHolder.tagView,
                    this.iconSize,
                    0);
            itemView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        StockListResponse.StockItem stockItem = this.data.getStock().get(i);
        if (stockItem != null) {
            // This code is what the shared click handler passes to the listener when the cell is
            // tapped.
            viewHolder.code = stockItem.getCode();
            // Both visibilities are set on every bind so a recycled cell never keeps another
            // state.
            viewHolder.iconView.setVisibility(View.GONE);
            viewHolder.tagView.setVisibility(View.VISIBLE);
            // The shown text is derived from the item's three name fields by
            // AppUtils.processCodeName.
            viewHolder.nameView.setText(AppUtils.processCodeName(stockItem.getNametc(),
                    stockItem.getNamesc(),
                    stockItem.getNameeng()));
        }
        return itemView;
    }

    public void setPopularityListData(StockListResponse stockListResponse) {
        this.data = stockListResponse;
        // notifyDataSetChanged makes the grid query getCount and getView again with the new data.
        notifyDataSetChanged();
    }

    public PopularityListAdapter(CodeSelectionListener codeSelectionListener,
                                 int padding,
                                 int iconSize) {
        super(codeSelectionListener,
                padding,
                iconSize);
    }
}
