package com.talrotia.library.components.dragsortlistview;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talrotia.library.components.TransTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the editable code lists (watchlist, portfolio, futures, push codes). Rows can be
 * dragged by their handle (drop) and deleted in two taps: the round check reveals the row's
 * delete button (isHidden, deletePos), the delete button removes the row (remove).
 */
public abstract class DragListAdapter extends BaseAdapter implements DragSortListView.DropListener, DragSortListView.RemoveListener {
    /** The rows, in display order. */
    protected List<String> mData = new ArrayList<String>();
    /** True while one row shows its delete button. */
    public boolean isHidden = false;
    /** The row showing its delete button, -1 for none. */
    public int deletePos = -1;
    /** True when the rows cannot be dragged (the handles are hidden). */
    public boolean disabledrag = false;
    /** Set when the rows were reordered or removed, so the page saves the new list. */
    public boolean isChanged = false;

    /** Views of one row. */
    public static class Holder {
        public ImageView check_del;
        public ImageView drag;
        public TransTextView del;
        public TransTextView tv;
    }

    /** Shows the given codes, in that order. */
    public void setList(List<String> list) {
        mData.clear();
        if (list != null) {
            mData.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Moves the row at from to the position to, shifting the rows between. */
    protected void exChange(int from, int to) {
        if (from == to || from < 0 || to < 0 || from >= mData.size() || to >= mData.size()) {
            return;
        }
        String item = mData.remove(from);
        mData.add(to, item);
        isChanged = true;
    }

    @Override
    public void drop(int from, int to) {
        exChange(from, to);
        notifyDataSetChanged();
    }

    @Override
    public void remove(int which) {
        if (which < 0 || which >= mData.size()) {
            return;
        }
        mData.remove(which);
        isChanged = true;
        isHidden = false;
        deletePos = -1;
        notifyDataSetChanged();
    }

    /**
     * Click on a row's check or delete button. The check shows that row's delete button (and
     * hides its check and handle); the delete button removes the row.
     */
    public class onClickListener implements View.OnClickListener {
        private final Holder holder;
        private final int position;

        public onClickListener(Holder holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (v == holder.del) {
                remove(position);
                return;
            }
            boolean rebind = isHidden && deletePos != position;
            isHidden = true;
            deletePos = position;
            if (holder.check_del != null) holder.check_del.setVisibility(View.INVISIBLE);
            if (holder.del != null) holder.del.setVisibility(View.VISIBLE);
            if (holder.drag != null) holder.drag.setVisibility(View.INVISIBLE);
            if (rebind) notifyDataSetChanged();
        }
    }
}
