/*
 * Shows a list of titled groups, each row holding a grid of article authors: titles gives row
 * order and authorsByTitle maps each title to its NewsArticle list. Each outer row builds its own
 * AuthorGridAdapter, hands it that title's list through setAuthorList, and attaches the caller's
 * click listener to the grid, so clicks on authors go straight to the caller. Grid cells show
 * getAuthor and getTitle of each article.
 */
package app.news2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.MyGridView;
import com.talrotia.library.components.TransTextView;

import app.news.NewsArticle;

import java.util.List;
import java.util.Map;

public class NewsAuthorsAdapter extends BaseAdapter {
    private Map<String, List<NewsArticle>> authorsByTitle;
    private AdapterView.OnItemClickListener itemClickListener;
    private List<String> titles;

    public NewsAuthorsAdapter(Map<String, List<NewsArticle>> mList, List<String> mTitles, AdapterView.OnItemClickListener itemClickListener) {
        this.authorsByTitle = mList;
        this.itemClickListener = itemClickListener;
        this.titles = mTitles;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call inflates a fresh row and grid adapter and ignores convertView, so nothing
        // from a recycled row carries over.
        AuthorsViewHolder holder = new AuthorsViewHolder();
        convertView = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_news_authors_title_item, null);
        holder.titleView = (TransTextView) convertView.findViewById(R.id.title);
        holder.gridView = (MyGridView) convertView.findViewById(R.id.myGridView1);
        holder.gridView.setOnItemClickListener(itemClickListener);
        holder.gridAdapter = new AuthorGridAdapter();
        holder.gridView.setAdapter(holder.gridAdapter);
        convertView.setTag(holder);

        String title;
        // A null titles list or a position past its end leaves the title and grid empty; a title
        // with no map entry passes null, which the grid counts as zero cells.
        if (titles != null && titles.size() > position) {
            title = titles.get(position);
            holder.titleView.setText("  " + title);
            holder.gridAdapter.setAuthorList(authorsByTitle.get(title));
        }
        return convertView;
    }

    @Override
    public int getCount() {
        // Requires titles to be non-null; there is one outer row per title.
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class AuthorsViewHolder {
        TransTextView titleView;
        MyGridView gridView;
        AuthorGridAdapter gridAdapter;
    }

    class AuthorGridAdapter extends BaseAdapter {
        private List<NewsArticle> authors;
        TransTextView nameView, topicView;

        @Override
        public int getCount() {
            // Rounds an odd count up to even: 5 authors give 6 cells, and the sixth stays blank in
            // getView because its position is past the list.
            int count = authors != null ? authors.size() : 0;
            return count % 2 == 0 ? count : count + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each cell is inflated anew, and nameView and topicView are reassigned on each call,
            // so they refer only to the latest cell built.
            convertView = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_news_author_name_grid_item, null);
            nameView = (TransTextView) convertView.findViewById(R.id.name);
            topicView = (TransTextView) convertView.findViewById(R.id.topic);

            if (authors != null && authors.size() > position) {
                NewsArticle article = authors.get(position);
                String name = article.getAuthor();
                nameView.setText(name);
                topicView.setText(article.getTitle());
            }
            return convertView;
        }

        public void setAuthorList(List<NewsArticle> mList) {
            authors = mList;
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return authors == null ? null : authors.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
