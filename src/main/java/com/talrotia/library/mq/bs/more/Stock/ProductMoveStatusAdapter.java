/*
 * Feeds a list view the stock transfer records held in items, its only state. Both append and
 * clear change items and then notify the view so it redraws. getView fills a recycled or new row
 * holder from one record.
 */
package com.talrotia.library.mq.bs.more.Stock;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrotia.library.mq.bs.more.Stock.Model.ProductMoveStatus;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The stock transfer history rows. Pages are appended as they load; clear() empties the list
 * before a reload.
 */
class ProductMoveStatusAdapter extends BaseAdapter {
    private final List<ProductMoveStatus> items = new ArrayList<>();
    /**
     * One formatter is reused for every row's quantity rather than made per getView call.
     */
    private final NumberFormat quantityFormat = NumberFormat.getIntegerInstance();

    public void append(List<ProductMoveStatus> list) {
        // A null list makes addAll throw; an empty list still notifies the view.
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ProductMoveStatus getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across clear and append.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductMoveStatusViewHolder holder;
        // A recycled view is reused only when its tag is a holder of this type; otherwise a new
        // holder is built from parent.
        if (convertView != null && convertView.getTag() instanceof ProductMoveStatusViewHolder) {
            holder = (ProductMoveStatusViewHolder) convertView.getTag();
        } else {
            holder = new ProductMoveStatusViewHolder(parent);
        }
        ProductMoveStatus item = getItem(position);
        holder.getTvMovestatusTime().setText(item.getMoveTime());
        holder.getTvMovestatusMarket().setText(item.getMarket());
        holder.getTvMovestatusInout().setText(item.getInOut());
        holder.getTvMovestatusType().setText(item.getTranType());
        holder.getTvMovestatusCode().setText(item.getProductId());
        holder.getTvMovestatusName().setText(item.getProductName());
        // For example, a qty of 1200000 shows as "1,200,000" where the locale groups digits with
        // commas.
        holder.getTvMovestatusOnhold().setText(quantityFormat.format(item.getQty()));
        holder.getTvMovestatusStatus().setText(item.getStatus());
        return holder.getItemView();
    }
}
