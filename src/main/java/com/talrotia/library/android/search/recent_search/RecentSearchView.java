/*
 * Wraps a ListView inflated from the recent-search layout, and exposes that list so callers can
 * attach an adapter and reach its items.
 */
package com.talrotia.library.android.search.recent_search;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.talrotia.centaline.android.R;

public class RecentSearchView extends LinearLayout {

    ListView listView;

    public RecentSearchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.com_talrotia_search_recent_search, this);
        listView = findViewById(R.id.lv_recent_search_result);
    }

    public ListView getResultListView() {
        return listView;
    }

    /**
     * Replaces any earlier adapter on the list; item clicks are handled by attaching listeners to
     * the list returned by getResultListView.
     */
    public void initAdapter(ListAdapter adapt){
        listView.setAdapter(adapt);
    }

}
