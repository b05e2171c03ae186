/*
 * Flattens sections into one list: each section takes a header row followed by getCountForSection
 * item rows, and each list call is turned into a (section, position in section) call on the
 * subclass. Section counts, the total and position lookups are cached, and notifyDataSetChanged or
 * notifyDataSetInvalidated clears them all. A subclass whose data changes must call one of them
 * before the list asks again, or the old counts are used.
 */
package com.talrotia.library.components.pinnedheader;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter of a list made of sections: each section has a header row followed by its item rows.
 * Subclasses give the sections and their rows; this class maps list positions to
 * (section, position in section). Header rows use the last view type.
 */
public abstract class PinnedHeaderAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedSectionedHeaderAdapter {
    /**
     * Header types are offset by getItemViewTypeCount in getItemViewType, so with the defaults
     * items are type 0 and headers type 1.
     */
    private static final int HEADER_VIEW_TYPE = 0;
    private static final int ITEM_VIEW_TYPE = 0;

    /**
     * Caches of list position to section, list position to position in section, and section to its
     * row count; count and sectionCount are -1 until computed.
     */
    private final SparseArray<Integer> sectionCache = new SparseArray<Integer>();
    private final SparseArray<Integer> sectionPositionCache = new SparseArray<Integer>();
    private final SparseArray<Integer> sectionCountCache = new SparseArray<Integer>();
    private int count = -1;
    private int sectionCount = -1;

    @Override
    public void notifyDataSetChanged() {
        clearCaches();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        clearCaches();
        super.notifyDataSetInvalidated();
    }

    private void clearCaches() {
        sectionCache.clear();
        sectionPositionCache.clear();
        sectionCountCache.clear();
        count = -1;
        sectionCount = -1;
    }

    @Override
    public int getCount() {
        if (count >= 0) {
            return count;
        }
        // Each section adds its rows plus one header: sections of 2 and 3 rows give 7.
        int total = 0;
        for (int i = 0; i < internalGetSectionCount(); i++) {
            total += internalGetCountForSection(i);
            total++; // the header row
        }
        count = total;
        return total;
    }

    @Override
    public Object getItem(int position) {
        return getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isSectionHeader(position)) {
            return getSectionHeaderView(getSectionForPosition(position), convertView, parent);
        }
        return getItemView(getSectionForPosition(position), getPositionInSectionForPosition(position), convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        if (isSectionHeader(position)) {
            // Header types follow the item types, inside the range getViewTypeCount reports.
            return getItemViewTypeCount() + getSectionHeaderViewType(getSectionForPosition(position));
        }
        return getItemViewType(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public int getViewTypeCount() {
        return getItemViewTypeCount() + getSectionHeaderViewTypeCount();
    }

    @Override
    public int getSectionForPosition(int position) {
        Integer cached = sectionCache.get(position);
        if (cached != null) {
            return cached;
        }
        // A section covers sectionStart up to sectionStart + rows + 1, exclusive. For sections of
        // 2 and 3 rows, section 0 covers 0 to 2 and section 1 covers 3 to 6, so position 4 is in
        // section 1. A position past the end is not cached and gives 0.
        int sectionStart = 0;
        for (int i = 0; i < internalGetSectionCount(); i++) {
            int sectionCount = internalGetCountForSection(i);
            int sectionEnd = sectionStart + sectionCount + 1;
            if (position >= sectionStart && position < sectionEnd) {
                sectionCache.put(position, i);
                return i;
            }
            sectionStart = sectionEnd;
        }
        return 0;
    }

    /** Position within its section, or -1 for a header row. */
    public int getPositionInSectionForPosition(int position) {
        Integer cached = sectionPositionCache.get(position);
        if (cached != null) {
            return cached;
        }
        int sectionStart = 0;
        for (int i = 0; i < internalGetSectionCount(); i++) {
            int sectionCount = internalGetCountForSection(i);
            int sectionEnd = sectionStart + sectionCount + 1;
            if (position >= sectionStart && position < sectionEnd) {
                // Subtracting the header makes the header -1 and the first item 0; position 4 in
                // the example gives 4 - 3 - 1 = 0. Positions past the end give 0.
                int positionInSection = position - sectionStart - 1;
                sectionPositionCache.put(position, positionInSection);
                return positionInSection;
            }
            sectionStart = sectionEnd;
        }
        return 0;
    }

    @Override
    public boolean isSectionHeader(int position) {
        // Not cached: walks section starts until one reaches or passes position; positions past
        // the last section are not headers.
        int sectionStart = 0;
        for (int i = 0; i < internalGetSectionCount(); i++) {
            if (position == sectionStart) {
                return true;
            } else if (position < sectionStart) {
                return false;
            }
            sectionStart += internalGetCountForSection(i) + 1;
        }
        return false;
    }

    public int getItemViewType(int section, int position) {
        return ITEM_VIEW_TYPE;
    }

    public int getItemViewTypeCount() {
        return 1;
    }

    public int getSectionHeaderViewType(int section) {
        return HEADER_VIEW_TYPE;
    }

    public int getSectionHeaderViewTypeCount() {
        return 1;
    }

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    @Override
    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    /**
     * The subclass is asked once per section until the caches are cleared.
     */
    private int internalGetCountForSection(int section) {
        Integer cached = sectionCountCache.get(section);
        if (cached != null) {
            return cached;
        }
        int c = getCountForSection(section);
        sectionCountCache.put(section, c);
        return c;
    }

    private int internalGetSectionCount() {
        if (sectionCount >= 0) {
            return sectionCount;
        }
        sectionCount = getSectionCount();
        return sectionCount;
    }
}
