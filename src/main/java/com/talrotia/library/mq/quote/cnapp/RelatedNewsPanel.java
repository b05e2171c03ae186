/*
 * Shows a stock's related news as a vertical LinearLayout that is filled by hand with rows from an
 * inner BaseAdapter, with a shared "load more" footer always added last. updateCode clears the
 * list when the code changes and then requests news. A response is dropped if the code changed
 * while it was pending; otherwise the adapter's data is replaced and the layout is rebuilt. The
 * adapter's getCount also sets the footer's visibility, text and click listener, so each rebuild
 * calls it before adding rows. Row clicks and the footer click hand off to AppUiHelper using the
 * panel's current items and code.
 */
package com.talrotia.library.mq.quote.cnapp;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.android.volley.Response;

import app.request.RequestApi;

import java.util.ArrayList;
import java.util.HashMap;

public class RelatedNewsPanel {
    private View relatedNewsView;
    private LinearLayout newsLayout;
    private TextView loadMoreText;
    private View loadMoreView;
    private NewsAdapter adapter;
    /**
     * Replaced by the response list on each accepted reply; the adapter keeps its own copy of the
     * items.
     */
    private ArrayList<HashMap<String, Object>> newsList = new ArrayList<>();
    private String stockCode;
    /**
     * Chooses the footer text when the list is empty: false shows the loading text and true shows
     * the no-data text.
     */
    private boolean dataLoaded;

    RelatedNewsPanel() {
        relatedNewsView = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_a_stock_relatednews_ll, null);
        newsLayout = (LinearLayout) relatedNewsView.findViewById(R.id.relative_ll);
        loadMoreView = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_a_stock_loadmore, null);
        loadMoreText = (TextView) loadMoreView.findViewById(R.id.loadmore);
        AppUtils.setTextSize(loadMoreText, 15f);
        newsLayout.setFocusable(false);
        adapter = new NewsAdapter();
        // Called before any row is added so the footer is set up; at construction the items are
        // empty, so count is 0, no rows are added and the footer shows the loading text.
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View view = adapter.getView(i, null, null);
            newsLayout.addView(view);
        }
        newsLayout.addView(loadMoreView);
    }

    public void clearAll() {
        dataLoaded = false;
        newsList.clear();
        adapter.setData(newsList);
    }

    public void updateCode(String stockCode) {
        if (TextUtils.isEmpty(stockCode)) {
            return;
        }
        // The same code keeps the current list and only requests again; a new code empties the
        // list and resets dataLoaded first.
        if (!stockCode.equals(this.stockCode)) {
            clearAll();
            this.stockCode = stockCode;
        }
        requestRelatedNews();
    }

    private void requestRelatedNews() {
        // Captured so the response can tell whether the panel has moved to another code since this
        // request was sent.
        final String requestCode = stockCode;
        RequestApi.requestNewsRelated(new Response.Listener<ArrayList<HashMap<String, Object>>>() {
            @Override
            public void onResponse(ArrayList<HashMap<String, Object>> data) {
                // For example, a request for A followed by updateCode(B) before A replies:
                // requestCode is A, stockCode is B, so A's news is ignored.
                if (!TextUtils.equals(requestCode, stockCode)) {
                    return;
                }
                dataLoaded = true;
                newsList = data;
                if (adapter != null)
                    adapter.setData(newsList);
                int count = adapter.getCount();
                // The rows are rebuilt from scratch and getCount runs first, so the footer's state
                // matches the new item count before it is re-added at the end.
                newsLayout.removeAllViews();
                for (int i = 0; i < count; i++) {
                    View view = adapter.getView(i, null, null);
                    newsLayout.addView(view);
                }
                newsLayout.addView(loadMoreView);
            }
        },requestCode);
    }

    public View getTab_NewsView() {
        return relatedNewsView;
    }

    class NewsAdapter extends BaseAdapter {
        public ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
        /**
         * Reads stockCode when clicked, so it always opens the list for the code shown at that
         * moment.
         */
        View.OnClickListener moreClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUiHelper.pendingTitle = AppUtils.getString(R.string.com_talrotia_title_news);
                AppUiHelper.pendingQuoteCode = stockCode;
                AppUiHelper.startCommonAct(2);
            }
        };

        // Also updates the "load more" footer according to the item count
        @Override
        public int getCount() {
            int count = items.size();
            // With 1 to 9 items the footer is hidden and shifted up by its own height; with 0
            // items it shows loading or no-data text and cannot be clicked; with 10 or more it
            // shows the click-more text. For example, 5 items hide it, and 12 items make it a
            // link.
            if (count > 0 && count < 10) {
                loadMoreView.setVisibility(View.GONE);
                loadMoreView.setPadding(0, -loadMoreView.getHeight(), 0, 0);
            } else {
                loadMoreView.setVisibility(View.VISIBLE);
                loadMoreView.setPadding(0, 0, 0, 0);
                if (count == 0) {
                    loadMoreText.setText(AppUtils.getString(dataLoaded ? R.string.com_talrotia_nodata : R.string
                            .com_talrotia_dividend_loading));
                    loadMoreText.setOnClickListener(null);
                } else {
                    loadMoreText.setText(AppUtils.getString(R.string.com_talrotia_click_more));
                    loadMoreText.setOnClickListener(moreClickListener);
                }
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // This panel always passes a null convertView, so a new row and holder are inflated on
            // each call; the reuse branch only applies to other callers.
            NewsViewHolder holder = null;
            View view = convertView;
            if (convertView == null) {
                holder = new NewsViewHolder();
                view = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_common_news_item, viewGroup, false);
                holder.headerView = (TextView) view.findViewById(R.id.header);
                holder.timeView = (TextView) view.findViewById(com.talrotia.centaline.android.R.id.time);
                AppUtils.setTextSize(holder.headerView, AppUtils.resources.getInteger(R.integer.com_talrotia_news_title_tv));
                AppUtils.setTextSize(holder.timeView, AppUtils.resources.getInteger(R.integer.com_talrotia_news_time_tv));
                view.setTag(holder);
                view.setOnClickListener(itemClickListener);
            } else {
                holder = (NewsViewHolder) view.getTag();
            }
            // Stored on the holder so the shared row click listener can find which item was
            // tapped.
            holder.position = i;
            HashMap<String, Object> item = items.get(i);
            // Topic and headline are joined with no separator, and a missing key is shown as the
            // text "null" through string concatenation.
            String topic = "" + item.get("topic") + item.get("headline");
            holder.headerView.setText(topic);
            holder.timeView.setText("" + item.get("newsdate"));
            return view;
        }

        /**
         * Copies the given list into items, so later changes to the caller's list do not affect
         * the adapter; addItem must not be null.
         */
        public void setData(ArrayList<HashMap<String, Object>> addItem) {
            items.clear();
            items.addAll(addItem);
            this.notifyDataSetChanged();
        }

        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null) {
                    NewsViewHolder viewHolder = (NewsViewHolder) v.getTag();
                    // Passes the whole item list and the tapped index, so the news screen can
                    // start at that item.
                    AppUiHelper.startNewsContentAct(1, items, viewHolder.position, false);
                }
            }
        };

        private class NewsViewHolder {
            int position;
            TextView headerView;
            TextView timeView;
        }
    }
}
