/*
 * Grid adapter that shows up to nine QuoteData entries as tappable cells, each with a name and
 * either an exchange icon or a tag view. One click listener, built in the constructor, serves
 * every cell: it finds the tapped cell's code through the ViewHolder in the view's tag and passes
 * it to the CodeSelectionListener. setData swaps in a copy of the list and triggers a redraw, and
 * subclasses reuse the listener, padding and icon size through the protected fields.
 */
package app.search.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;

import app.model.QuoteData;

import java.util.ArrayList;
import java.util.List;

public class RecentSearchAdapter extends BaseAdapter {
    /**
     * Shared by every cell, so it holds no per-cell state; which cell was tapped comes from the
     * clicked view's tag.
     */
    protected final View.OnClickListener clickListener;
    protected int iconSize;
    protected int padding;
    /**
     * Starts empty rather than null so getCount returns 0 before any data arrives.
     */
    private ArrayList<QuoteData> items = new ArrayList<>();

    public RecentSearchAdapter(CodeSelectionListener itemClickListener,
                               int padding,
                               int iconSize) {
        clickListener = view -> onItemClicked(itemClickListener, view);
        this.padding = padding;
        this.iconSize = iconSize;
    }

    /**
     * Calls AppUiHelper.setGAevent on every tap, then forwards the code only when the view has a
     * holder with a non-empty code, so a tap on an unbound cell reaches no listener.
     */
    private static void onItemClicked(CodeSelectionListener listener, View view) {
        AppUiHelper.setGAevent("Quote", "Search_Option_RecentSearchShortcut");
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if (viewHolder != null && !TextUtils.isEmpty(viewHolder.code)) {
            listener.handleChangeCode(viewHolder.code);
        }
    }

    // Shows at most nine entries
    public int getCount() {
        return Math.min(this.items.size(), 9);
    }

    public Object getItem(int i) {
        return null;
    }

    /**
     * The position serves as the id, so an id does not follow an entry when the data changes.
     */
    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        View itemView = view;
        // Only a new view is inflated and wired; a recycled view brings its holder back through
        // its tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            itemView = LayoutInflater.from(AppUtils.mainActivity)
                    .inflate(R.layout.com_talrotia_search_recent_search_gv_item,
                            viewGroup,
                            false);
            viewHolder.rowView = itemView;
            viewHolder.iconView = (ImageView) itemView.findViewById(com.talrotia.centaline.android.R.id.icon);
            viewHolder.tagView = itemView.findViewById(R.id.tag);
            viewHolder.nameView = (TextView) itemView.findViewById(R.id.name);
            viewHolder.rowView.setOnClickListener(clickListener);
            TextView textView = viewHolder.nameView;
            int pad = padding;
            // Half the padding goes on top, right and bottom and none on the left, for example 0,
            // 10, 10, 10 for padding 20.
            textView.setPadding(0,
                    pad / 2,
                    pad / 2,
                    pad / 2);
            AppUtils.setTextSize(viewHolder.nameView,
                    14.0f);
            AppUtils.reSizeView(viewHolder.iconView,
                    iconSize,
                    0);
            AppUtils.reSizeView(viewHolder.tagView,
                    iconSize,
                    0);
            itemView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Positions come from getCount, so i stays below both nine and the list size.
        QuoteData quoteData = this.items.get(i);
        if (quoteData != null) {
            viewHolder.code = quoteData.getCode();
            // Codes beginning "SH." or "SZ." get the matching label icon; any other code hides the
            // icon and shows the tag view, so "SZ.X" shows the SZ label.
            if (quoteData.getCode().startsWith("SH.")) {
                // Both visibilities are set in every branch because a recycled cell may still show
                // the other state.
                viewHolder.iconView.setVisibility(View.VISIBLE);
                viewHolder.tagView.setVisibility(View.GONE);
                viewHolder.iconView.setImageResource(R.drawable.com_talrotia_label_sh);
            } else if (quoteData.getCode().startsWith("SZ.")) {
                viewHolder.iconView.setVisibility(View.VISIBLE);
                viewHolder.tagView.setVisibility(View.GONE);
                viewHolder.iconView.setImageResource(R.drawable.com_talrotia_label_sz);
            } else {
                viewHolder.iconView.setVisibility(View.GONE);
                viewHolder.tagView.setVisibility(View.VISIBLE);
            }
            viewHolder.nameView.setText(quoteData.getName());
        }
        return itemView;
    }

    public void setData(List<QuoteData> list) {
        // A null list is ignored and the current data stays; a non-null list is copied, so later
        // changes to the caller's list do not reach the grid until setData is called again.
        if (list != null) {
            this.items = new ArrayList<>(list);
            notifyDataSetChanged();
        }
    }

    public interface CodeSelectionListener {
        void handleChangeCode(String str);
    }

    /**
     * Keeps a cell's subviews so rebinding skips findViewById, along with the code bound to the
     * cell for the click handler.
     */
    static class ViewHolder {
        String code;
        View rowView;
        View tagView;
        TextView nameView;
        ImageView iconView;

        ViewHolder() {
        }
    }
}
