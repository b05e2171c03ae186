/*
 * Binds a list of label and value pairs to RecyclerView rows, each row showing a field text and a
 * value text. An item may carry its own value color; when it has none, the holder puts back the
 * theme color it read when the row was inflated, so a reused row never keeps an earlier item's
 * color. The adapter holds the caller's list itself rather than a copy, so later changes to that
 * list show only after the caller notifies the adapter.
 */
package com.talrotia.android.iq.trade.order_ticket;

import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.components.TransTextView;

import java.util.List;

public class OrderConfirmationAdapter extends RecyclerView.Adapter<OrderConfirmationAdapter.ConfirmationViewHolder> {
    /**
     * Fields are package-private and set only through the constructors; onBindViewHolder is the
     * only reader shown.
     */
    public static class OrderConfirmationItem {
        String label;
        String value;
        /**
         * Null means the value text keeps the layout's default color for this item.
         */
        Integer color;

        public OrderConfirmationItem(String label, String value, Integer color) {
            this.label = label;
            this.value = value;
            this.color = color;
        }

        /**
         * Leaves color null, so onBindViewHolder restores the default value text color for this item.
         */
        public OrderConfirmationItem(String label, String value) {
            this.label = label;
            this.value = value;
        }
    }

    /**
     * Caches both text views and the theme's value color once per inflated row, so binding does no
     * view lookups or theme reads.
     */
    public static class ConfirmationViewHolder extends RecyclerView.ViewHolder {
        public TransTextView valueText;

        public TransTextView fieldText;

        private final int defaultValueColor;

        public ConfirmationViewHolder(View itemView) {
            super(itemView);
            fieldText = itemView.findViewById(R.id.field);

            valueText = itemView.findViewById(R.id.value);
            // The layout's value colour, which TransTextView does not hand back.
            TypedArray ta = itemView.getContext().obtainStyledAttributes(new int[] { R.attr.com_talrotia_txt01 });
            // getColor returns the given fallback constant when the theme does not define the
            // attribute; recycle releases the TypedArray and must come after the read.
            defaultValueColor = ta.getColor(0, 0xff333333);
            ta.recycle();
        }
    }

    public List<OrderConfirmationItem> items;

    public OrderConfirmationAdapter(List<OrderConfirmationItem> items) {
        this.items = items;
    }

    @Override
    public ConfirmationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.com_talrotia_trade_order_dynamic_confirmation_dialog_item, parent, false);
        return new ConfirmationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ConfirmationViewHolder holder, int position) {
        OrderConfirmationItem item = items.get(position);
        // A null entry makes binding return early and leaves the holder's views as they were.
        if (item == null) {
            return;
        }
        holder.fieldText.setText(item.label);
        holder.valueText.setText(item.value);
        if (item.color != null) {
            holder.valueText.setTextColor(item.color);
        } else {
            // Example: a holder bound to an item with a custom color and then reused for an item
            // created with the two-argument constructor gets defaultValueColor here.
            holder.valueText.setTextColor(holder.defaultValueColor);
        }
    }

    @Override
    public int getItemCount() {
        // Null entries are counted, so they take positions even though they bind nothing.
        return items.size();
    }
}
