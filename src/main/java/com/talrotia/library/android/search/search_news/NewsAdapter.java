/*
 * Recycler adapter that shows the rows of one NewsSearchResponse as news items and opens the
 * tapped item's content screen. updateResponseData swaps in a whole response and redraws the full
 * list, and the list is empty while there is no response. The showTag flag, fixed at construction,
 * picks the item layout, and binding fills the tag text only when that layout has a tag view.
 */
package com.talrotia.library.android.search.search_news;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;

import java.util.ArrayList;
import java.util.HashMap;

import model.NewsSearchResponse;

class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {

    NewsSearchResponse data;
    private boolean showTag;

    NewsAdapter(boolean showTag) {
        this.showTag = showTag;
    }

    @NonNull
    @Override
    public NewsAdapter.NewsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layoutResId = showTag ? R.layout.com_talrotia_common_news_item_with_tag : R.layout.com_talrotia_common_news_item;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);

        return new NewsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NewsViewHolder holder, int position) {
        // Matches getItemCount, which reports 0 items while data is null.
        if(data == null) return;

        NewsSearchResponse.NewsRow item = data.getRows().get(position);
        // Topic and headline are joined with one space, so topic "HK" and headline "Rates rise"
        // give "HK Rates rise".
        String headline = item.getTopic() + " " + item.getHeadline();
        holder.headlineText.setText(headline);
        holder.timeText.setText(item.getNewsDate());

        // findViewById returns null when the inflated layout has no tag view, which is how the
        // layout choice reaches binding.
        if(holder.tagText != null)
            holder.tagText.setText(item.getDatatypeText());

        holder.itemView.setOnClickListener((view -> onItemClicked(item, view)));
    }

    @Override
    public int getItemCount() {
        if(data != null)
            return data.getRows().size();
        else
            return 0;
    }

    public void updateResponseData(NewsSearchResponse responseData) {
        data = responseData;
        notifyDataSetChanged();
    }

    private static void onItemClicked(NewsSearchResponse.NewsRow item, View view) {
        NewsAdapter.openNewsContent(item);
    }

    private static void openNewsContent(NewsSearchResponse.NewsRow item) {
        // Packs the tapped row's headline, date, reference id and language into a one-entry list
        // before starting the content screen.
        HashMap<String, Object> map = new HashMap<>();
        map.put("headline", item.getHeadline());

        map.put("newsdate", item.getNewsDate());
        map.put("refid", item.getRefID());
        map.put("language", item.getLanguage());

        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        list.add(map);
        AppUiHelper.startNewsContentAct(6, list, 0, false);
    }

    public static class NewsViewHolder extends RecyclerView.ViewHolder {
        public TextView headlineText;
        public TextView timeText;
        public TextView tagText;

        public NewsViewHolder(@NonNull View itemView) {
            super(itemView);
            headlineText = itemView.findViewById(R.id.header);
            timeText = itemView.findViewById(R.id.time);
            tagText = itemView.findViewById(R.id.tag);
        }
    }
}
