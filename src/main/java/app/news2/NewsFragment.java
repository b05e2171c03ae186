/*
 * Shows one news article at a time in a ViewPager that reuses three page views; an article at list
 * position p is drawn in holder slot p % 3. setData supplies the article list, its type and the
 * start position, and onCreateView builds the pager through initViews. Page instantiation and page
 * selection call showNews, which fills the headline and date and loads the related list. It shows
 * the article body from spannableCache, or requests it through ContentCallback, which parses on a
 * worker thread and hands results back through mHandler to _refreshUI. Async results check
 * currentPosition or the holder's newsKey, so responses for articles no longer shown are dropped.
 */
package app.news2;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.ModuleManager;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.NewsTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import app.chart2.NewsAuthorUtils;
import app.market.FeatureNewsParser;
import app.news.NewsArticle;
import app.request.RequestApi;
import ui.pager.ViewListPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class NewsFragment extends RefreshContentFragment {
    private LayoutInflater inflater;
    ViewPager viewPager;
    /**
     * Index into newsList of the page being shown. Its holder is holders[currentPosition %
     * pageCount].
     */
    public int currentPosition;
    public ArrayList<HashMap<String, Object>> newsList;
    List<View> pageViews = new ArrayList<View>();
    ViewListPagerAdapter pagerAdapter;
    NewsItemHolder[] holders;
    /**
     * Maps "refid_language" to "language|content", for example "en|body text". Entries are written
     * on the handler thread.
     */
    HashMap<String,String> spannableCache = new HashMap<>();
    private String currentContent = "";
    private String requestParams;
    /**
     * Number of reused page views; position 7 is drawn in slot 7 % 3 = 1.
     */
    private final int pageCount = 3;
    /**
     * Maps refid to oldnewsid, taken from content responses.
     */
    HashMap<String,String> oldNewsIds = new HashMap<>();
    /**
     * loadRelated does nothing while this is false.
     */
    private boolean loadEnabled = true;
    /**
     * 1 is ordinary news, 2 commentary, 3 rumours, 4 bookmarks and 5 broker reports, judging by
     * the label each type gets in setupMoreButton. setData turns 6 into 1 or 2.
     */
    public int newsType = 1;
    /**
     * Set when a tapped related article replaces the list; cleared by setData and by a
     * related-news response.
     */
    boolean loadingMore = false;
    /**
     * Related-news lists keyed by headline and language, holding at most 100 entries.
     */
    private NewsCache<String,ArrayList<HashMap<String,Object>>> relatedCache = new NewsCache<>(100);
    /**
     * Copy of the list last given to setData; loadRelated shows it when the topic is empty.
     */
    private ArrayList<HashMap<String,Object>> originalList;

    /**
     * LinkedHashMap in insertion order that evicts its oldest keys before a put. At capacity 100
     * with 100 entries, size - capacity + 1 = 1 key is removed first, so the map stays at 100.
     */
    class NewsCache<K,V> extends LinkedHashMap<K,V> {
        private int capacity;
        public NewsCache(int capacity) {
            super();
            this.capacity = capacity;
        }
        @Override
        public V put(K key, V value) {
            if(size() >= capacity) {
                List<K> keys = new ArrayList<>(this.keySet());
                for(int i = 0; i < this.size() - capacity +1; i++) {
                    this.remove(keys.get(i));
                }
            }
            return super.put(key, value);
        }
    }
    /**
     * Must run after inflater and viewPager are set, as in onCreateView. It builds one view and
     * holder per slot, then an adapter whose count is the list size, or 0 when no list is set.
     */
    private void initViews() {
        pageViews.clear();
        holders = new NewsItemHolder[pageCount];
        for(int i = 0; i < pageCount; i++) {
            View newsContentView = inflater.inflate(R.layout.com_talrotia_news_normal_content,null);
            holders[i] = new NewsItemHolder();
            holders[i].scrollView = (ScrollView) newsContentView;
            holders[i].headline = (TextView) newsContentView.findViewById(R.id.headline);
            holders[i].timestamp = (TextView) newsContentView.findViewById(R.id.timestamp);
            // A 12 dp bottom gap, scaled by screen density and the app's resize factor.
            holders[i].timestamp.setPadding(0,0,0, (int) (12 * AppUtils.density * AppUtils.getResize()));
            holders[i].content = (NewsTextView) newsContentView.findViewById(R.id.content);
            holders[i].arrow = (ImageView) newsContentView.findViewById(R.id.right_arrow);
            holders[i].moreTitle = newsContentView.findViewById(R.id.more_title);
            holders[i].relatedLayout = newsContentView.findViewById(R.id.related_news_ly);
            //字体大小设置
            AppUtils.setTextSize(holders[i].content, NewsAuthorUtils.getContentSize());
            AppUtils.setTextSize(holders[i].timestamp, NewsAuthorUtils.getDateSize());
            AppUtils.setTextSize(holders[i].headline, NewsAuthorUtils.getHeadLineSize());
            // Tapping a stock code in the body opens its quote screen.
            holders[i].content.setNewsContentCallBack(new NewsTextView.NewsContentCallBack() {
                @Override
                public void onNewsContentCallbale(String code) {
                    AppUiHelper.setGAevent("Click","News_toQuote");
                    // parseInt drops leading zeros, so "00005" becomes "5". A code that does not
                    // parse keeps its text, because the exception is thrown before the assignment.
                    try{
                        code = Integer.parseInt(code)+"";
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if(AppUtils.isShowSec())
                        AppUtils.setSecQuoteCode(code);
                    else
                        AppUtils.setSearchCode(code);
                    AppUiHelper.startCommonAct(1);
                }
            });
            holders[i].moreLayout = newsContentView.findViewById(R.id.more_ly);
            holders[i].moreNews = (TextView) newsContentView.findViewById(R.id.more_news);
            AppUtils.setTextSize(holders[i].moreNews, 16);
            pageViews.add(newsContentView);
        }
        pagerAdapter = new ViewListPagerAdapter(pageViews, newsList == null ? 0 : newsList.size());
        // Every page the adapter builds is scrolled to the top and filled. Related news and the
        // body request are loaded only for the current position.
        pagerAdapter.setInstantsListener(new ViewListPagerAdapter.InstantiateListener() {
            @Override
            public void doSome(int position) {
                scrollToTop(position);
                showNews(position,position==currentPosition);
            }
        });
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Re-showing with loading runs only when the position really changes; the bookmark
            // icon is refreshed either way.
            @Override
            public void onPageSelected(int position) {
                if(currentPosition != position) {
                    currentPosition = position;
                    showNews(position,true);
                }
                updateBookmark(currentPosition);
            }});
        // Selecting item 0 on a fresh pager fires no page change, so the bookmark is updated
        // directly. For any other position, setCurrentItem without animation goes through
        // onPageSelected.
        if(0 == currentPosition) {
            updateBookmark(0);
            //为position not changed时
        }else {
            viewPager.setCurrentItem(currentPosition, false);
        }
    }

    /**
     * Looks for "refid_language" as a substring of the collections string to switch the parent's
     * icon and title. If the list is null, the index is out of range or the parent is not a
     * BaseFragment, the exception leaves baseFragment null and nothing changes.
     */
    private void updateBookmark(int pos) {
        String newsKey = "";
        BaseFragment baseFragment = null;
        try{
            newsKey = newsList.get(pos).get("refid") +"_" + newsList.get(pos).get("language");;
            baseFragment = (BaseFragment) getParentFragment();
        }catch (Exception e){
        }
        if(baseFragment!=null && baseFragment.refreshButton != null && baseFragment.titleView != null) {
            if(NewsAuthorUtils.getCollectionsStr().contains(newsKey)) {
                baseFragment.refreshButton.setImageResource(R.drawable.com_talrotia_news_shortcut_bookmarked);
                baseFragment.titleView.setText(AppUtils.getString(R.string.com_talrotia_news_bookmarked));
            } else {
                baseFragment.refreshButton.setImageResource(R.drawable.com_talrotia_news_shortcut_bookmark);
                baseFragment.titleView.setText(AppUtils.getString(R.string.com_talrotia_news_bookmark));
            }
        }
    }

    public NewsFragment() {

    }

    /**
     * newsKey holds the "refid_language" of the article shown in this slot. Related-news responses
     * compare against it.
     */
    class NewsItemHolder {
        TextView headline;
        TextView timestamp;
        NewsTextView content;
        ImageView arrow;
        ScrollView scrollView;
        View moreTitle;
        TextView moreNews;
        View relatedLayout;
        View moreLayout;
        String newsKey;

        private NewsItemHolder() {
        }
    }

    /**
     * Rebuilds the related list under an article from at most 30 entries, skipping null ones. A
     * one-entry list that is the article now shown is left empty. The title becomes visible only
     * when at least one entry remains; loadRelated hides it beforehand.
     */
    private void fillRelatedList(NewsItemHolder holder, ArrayList<HashMap<String,Object>> relateds) {
        LinearLayout relatedLayout = (LinearLayout) holder.relatedLayout;
        relatedLayout.removeAllViews();
        //limit 30
        if(relateds!=null) {
            // A list of 45 entries shows the first 30.
            int relatedSize = (relateds.size() > 30) ? 30 : relateds.size();
            if (relatedSize == 1) {
                HashMap<String, Object> only = relateds.get(0);
                if(only == null)
                    return;
                String key = only.get("refid") + "_" + only.get("language");
                // The comparison uses the holder at currentPosition, not the holder passed in.
                if (holders[currentPosition % pageCount].newsKey.equals(key))
                    return;
            }
            for (int i = 0; i < relatedSize; i++) {
                HashMap<String, Object> item = relateds.get(i);
                if(item == null)
                    continue;
                LinearLayout itemLayout = new LinearLayout(AppUtils.context);
                itemLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
                // The padding and the divider height below are raw pixels, not dp.
                itemLayout.setPadding(0, 6, 0, 6);
                itemLayout.setGravity(Gravity.CENTER);
                itemLayout.setOrientation(LinearLayout.VERTICAL);
                TextView headline = new TextView(AppUtils.context);
                TextView timestamp = new TextView(AppUtils.context);
                timestamp.setGravity(Gravity.RIGHT);
                headline.setPadding(0, 2, 0, 2);
                timestamp.setTextColor(AppUtils.getColor(R.color.com_talrotia_dashboard_transaction_stock_news_time));
                headline.setTextColor(AppUtils.getColor(R.color.com_talrotia_dashboard_news_feed_text));
                AppUtils.setTextSize(headline, 18);
                AppUtils.setTextSize(timestamp, 14);
                itemLayout.addView(headline);
                itemLayout.addView(timestamp);
                View line = new View(AppUtils.context);
                line.setLayoutParams(new LinearLayout.LayoutParams(-1, 3));
                line.setBackgroundColor(AppUtils.getColor(R.color.com_talrotia_news_pinned_header_listView));
                itemLayout.addView(line);
                relatedLayout.addView(itemLayout);
                String refId = item.get("refid") + "";
                String language = item.get("language") + "";
                String newsKey = refId + "_" + language;
                StringBuilder sb = new StringBuilder();
                // A null topic contributes nothing, so the row shows only the headline.
                sb.append(item.get("topic") == null ? "" : item.get("topic"));
                sb.append("");
                sb.append(item.get("headline"));
                sb.append("");
                headline.setText(sb.toString().trim());
                timestamp.setText(item.get("newsdate") == null ? "" : item.get("newsdate").toString());
                // The listener keeps the whole list and this row's index, so a tap can open the
                // list at that entry.
                itemLayout.setOnClickListener(new ArticleClickListener(this,relateds,i,newsKey));
            }
            if(relatedSize > 0)
                holder.moreTitle.setVisibility(View.VISIBLE);
        }
    }

    class ArticleClickListener implements View.OnClickListener {


        final NewsFragment outer;
        final ArrayList list;
        final int position;
        final String newsKey;

        public ArticleClickListener(NewsFragment newsFragment, ArrayList list, int i, String newsKey) {
            this.outer = newsFragment;
            this.list = list;
            position = i;
            this.newsKey = newsKey;
        }


        /**
         * For bookmark and broker-report lists, or while a related list is already paged, the
         * related list is the paged list, so the row index is a pager position. It jumps there, or
         * only scrolls up if that article is already shown. Otherwise a copy of the related list
         * becomes newsList with loadEnabled false, so currentPosition equals the tapped index, and
         * a new adapter is attached.
         */
        public void onClick(View view) {
            String primary = holders[currentPosition%pageCount].newsKey;
            if(newsType == 5 || newsType == 4 || loadingMore) {
                if(!TextUtils.isEmpty(primary) && primary.equals(newsKey)) {
                    scrollToTop(position);
                } else {
                    viewPager.setCurrentItem(position, false);
                    // Posted so the scroll runs after the pager has laid out the newly selected
                    // page.
                    viewPager.post(new ScrollTopRunnable(this));
                }
                return;
            }
            setData(new ArrayList(list), position,false,outer.newsType);
            loadingMore = true;
            pagerAdapter = new ViewListPagerAdapter(pageViews, list.size());
            pagerAdapter.setInstantsListener(new PageSelectListener(this));
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(currentPosition, false);
            if((!TextUtils.isEmpty(primary) && primary.equals(newsKey)) || currentPosition%pageCount == 0)
                /*page没有真正滑动到那一页靠这里调用*/
                scrollToTop(currentPosition);
            
        }
        class ScrollTopRunnable implements Runnable {


            final ArticleClickListener listener;

            public ScrollTopRunnable(ArticleClickListener articleClickListener) {
                listener = articleClickListener;
            }


            public void run() {
                scrollToTop(position);
            }
        }

        /**
         * Fills pages like the listener in initViews, but without scrolling them to the top.
         */
        class PageSelectListener implements ViewListPagerAdapter.InstantiateListener {


            final ArticleClickListener listener;

            public PageSelectListener(ArticleClickListener articleClickListener) {
                listener = articleClickListener;
            }


            public void doSome(int position) {
                showNews(position,position==outer.currentPosition);
            }
        }

    }

    /**
     * Checks run in order: loading disabled, bookmark or broker list, empty topic, cache hit, then
     * a network request chosen by newsType. The headline argument is the item's topic text from
     * showNews.
     */
    private void loadRelated(String headline,String language,NewsItemHolder holder) {
        if(!loadEnabled)
            return;
        holder.moreTitle.setVisibility(View.INVISIBLE);
        setupMoreButton(holder,headline);
        // bookmark and broker report lists show the current list instead of loading more
        if(newsType == 4 || newsType == 5) {
            fillRelatedList(holder, newsList);
            return;
        }
        if(TextUtils.isEmpty(headline)) {
            fillRelatedList(holder, originalList);
            return;
        }
        if(relatedCache != null && relatedCache.containsKey(headline + "_" + language)) {
            fillRelatedList(holder, relatedCache.get(headline + "_" + language));
            return;
        }
        // The response is used only if this holder still shows the article it was requested for.
        NewsResponseCallback callback = new NewsResponseCallback(holder.newsKey) {
            @Override
            public void onResponse(String json) {
                if(holder.newsKey.equals(key)) {
                    List<HashMap<String,Object>> newsList = new ArrayList<>();
                    FeatureNewsParser.formatNewsList(json,new ArrayList<>(), new HashMap<>(),newsList);
                    // The list is capped at 30 before it is cached, so cached lists never exceed
                    // 30 entries.
                    if(newsList.size() > 30)
                        newsList = newsList.subList(0,30);
                    fillRelatedList(holder, new ArrayList<>(newsList));
                    // Cached by topic text and language.
                    relatedCache.put(headline + "_" + language, new ArrayList<>(newsList));
                    loadingMore = false;
                }
            }

        };
        if(2 == newsType) {
            // Brackets are removed before taking the author part. A stripped headline without
            // NewsAuthorUtils.separator loads related news instead.
            String commentary = headline.replaceAll("[{【《》】}]","");
            // Text before the first separator is sent as the commentary request argument.
            int sep = commentary.indexOf(NewsAuthorUtils.separator);
            if(sep >= 0) {
                RequestApi.requestMoreComments(language,commentary.substring(0,sep),callback);
                return;
            }
        }
        if(3 == newsType) {
            RequestApi.requestMoreRumor(language,headline,callback);
            return;
        }
        RequestApi.requestMoreRelated(language,headline,callback);

    }

    /**
     * Chooses the label shown above the related list. Only commentary gets a click listener and a
     * visible arrow; other known types clear the listener, and an unknown type keeps the default
     * label and any earlier listener.
     */
    private void setupMoreButton(NewsItemHolder holder,String headline) {
        int more = R.string.com_talrotia_news_more_related_news;
        int arrowVisible = View.GONE;
        switch (newsType) {
            case 2:
                more = R.string.com_talrotia_news_more_commentatry;
                headline = headline.replaceAll("[{【《》】}]","");
                final String headlineF = headline;
                holder.moreTitle.setOnClickListener(new AuthorClickListener(headlineF));
                arrowVisible = View.VISIBLE;
                break;
            case 3:
                more = R.string.com_talrotia_news_more_romours;
                holder.moreTitle.setOnClickListener(null);
                break;
            case 1:
                holder.moreTitle.setOnClickListener(null);
                break;
            case 4:
                more = R.string.com_talrotia_news_more_bookmark;
                holder.moreTitle.setOnClickListener(null);
                break;
            case 5:
                more = R.string.com_talrotia_news_more_broker_report;
                holder.moreTitle.setOnClickListener(null);
                break;
        }
        holder.moreNews.setText(AppUtils.getString(more));
        holder.arrow.setVisibility(arrowVisible);
    }

    /**
     * Finishes the main activity, then opens the author's article list in the news module. An
     * existing commentary child fragment is reused unless its mode is 2. Otherwise the author is
     * passed to fromNewsContent and the menu switches to item 2.
     */
    class AuthorClickListener implements View.OnClickListener {


        String commentary;
        public AuthorClickListener(String comment) {
            commentary = comment;
        }


        public void onClick(View view) {
            AppUtils.mainActivity.finish();
            NewsMainFragment mainFragment = (NewsMainFragment) ModuleManager.getFragment(ModuleManager.NEWS);
            RefreshContentLibFragment libFragment = mainFragment.childFM;
            if(libFragment != null && libFragment instanceof NewsCommentaryFragment) {
                NewsCommentaryFragment commentary = (NewsCommentaryFragment) libFragment;
                if(NewsCommentaryFragment.mode == 2) {
                    return;
                }
                commentary.clickToArticleList(parseAuthor(this.commentary));
                return;
            }
            NewsCommentaryFragment.fromNewsContent(parseAuthor(commentary));
            mainFragment.changeMenu(2);

        }
    }

    /**
     * Looks the string up in the author map first. If it is not there, it builds an article from
     * the parts around the separator, which split treats as a regular expression, so the string
     * must then contain the separator.
     */
    private NewsArticle parseAuthor(String commentary) {
        String[] splits = commentary.split(NewsAuthorUtils.separator);
        NewsArticle article = NewsAuthorUtils.getNewsAllAuthorsMap().get(commentary);
        return article == null ? new NewsArticle(splits[1], splits[0],null,null,commentary,"") : article;
    }

    final void scrollToTop(int position) {

        // The holder for a position is chosen by position % pageCount.
        holders[position%pageCount].scrollView.fullScroll(ScrollView.FOCUS_UP);
    }
    /**
     * position must be within newsList. The title joins topic and headline, so "【A】" and "B" give
     * "【A】B". The "more" area stays hidden until the body's spans finish, or until parsing fails.
     * A cached entry "en|text" is split at its first '|' and passed as ("text", "en"). Without a
     * cache entry the body is cleared and requested only when loadRelated is true, so other pages
     * stay empty until they are selected.
     */
    final void showNews(int position,boolean loadRelated){
        if(newsList == null)
            return;
        HashMap<String,Object> item = newsList.get(position);
        String headline = (String) item.get("topic");
        String newsBody = (String) item.get("headline");
        if(TextUtils.isEmpty(headline))
            headline = "";
        final int slot = position % pageCount;
        holders[slot].headline.setText(headline + newsBody);
        holders[slot].timestamp.setText((String) item.get("newsdate"));
        String refId = (String) item.get("refid");
        final String newsKey =  refId +"_"+ item.get("language");
        holders[slot].newsKey = newsKey;
        holders[slot].moreLayout.setVisibility(View.INVISIBLE);
        if(loadRelated) {
            loadRelated(headline,(String) item.get("language"),holders[slot]);
        }
        if(spannableCache.get(newsKey) != null){
            // The loading indicator is hidden only for the current page, because only that page
            // turns it on.
            if(loadRelated)
                setLoadingVisibility(false);
            String content = spannableCache.get(newsKey);
            holders[slot].content.setSpannableString(content.substring(content.indexOf("|") + 1),content.substring(0, content.indexOf("|")),new NewsTextView.OnFinishSpannableListener(){

                @Override
                public void onFinishSpannable() {
                    holders[slot].moreLayout.setVisibility(View.VISIBLE);
                }
            });
        } else {
            holders[slot].content.setText("");
            if(loadRelated) {
                requestParams = "lang=" + (String) item.get("language") + "&refId=" + refId;
                setLoadingVisibility(true);
                // The position doubles as the message index that _refreshUI later compares with
                // currentPosition.
                RequestApi.requestNewsContent((String) item.get("language"), refId, new ContentCallback(this,position,position,slot));
            }
        }

    }

    /**
     * Drops the response if the user has moved to another page. Otherwise it hides loading and
     * parses the JSON on a new thread.
     */
    class ContentCallback extends NewsResponseCallback {



        final int position;
        final int slot;
        final NewsFragment outer;

        public ContentCallback(NewsFragment newsFragment, int index, int position, int slot) {

            super(index);
            outer = newsFragment;
            this.position = position;
            this.slot = slot;
        }


        public void onResponse(String json) {
            if(outer.currentPosition != position)
                return;
            outer.setLoadingVisibility(false);
            new ContentLoadThread(this, json).start();
        }

        class ContentLoadThread extends Thread {


            final ContentCallback callback;
            final String json;

            ContentLoadThread(ContentCallback contentCallback, String json) {
                callback = contentCallback;
                this.json = json;
            }


            /**
             * Runs off the main thread. Both cache writes are posted to mHandler, so the
             * fragment's maps are only changed on the handler's thread. Empty content sends no
             * message, and the "more" area stays hidden.
             */
            public void run() {
                HashMap<String,Object> map = FeatureNewsParser.getJsonObject(json);
                try {
                    String refId = (String) map.get("refid");
                    String oldnewsid = (String) map.get("oldnewsid");
                    String lang = (String) map.get("language");
                    String content = NewsAuthorUtils.formatNewsContnet((String) map.get("content"));
                    if (!TextUtils.isEmpty(refId) && !TextUtils.isEmpty(oldnewsid)) {
                        callback.outer.mHandler.post(new Runnable() {
                            public void run() {
                                callback.outer.oldNewsIds.put(refId, oldnewsid);
                            }
                        });
                    }
                    if (!TextUtils.isEmpty(content)) {
                        callback.outer.mHandler.post(new Runnable() {
                            public void run() {
                                callback.outer.spannableCache.put(refId+"_"+lang,lang+"|"+content);
                            }
                        });
                        Message msg = callback.outer.mHandler.obtainMessage();
                        // 2015 is the code that _refreshUI handles. arg2 carries the position and
                        // obj carries "lang|content".
                        msg.what = 2015;
                        msg.arg2 = callback.index;
                        msg.obj = lang+"|"+content;
                        callback.outer.mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On a parse failure the "more" area of the slot is shown so the page is not
                    // left without it.
                    callback.outer.mHandler.post(new ShowFooterRunnable(this));
                }
            }

            class ShowFooterRunnable implements Runnable {


                final ContentLoadThread thread;

                public ShowFooterRunnable(ContentLoadThread contentLoadThread) {
                    thread = contentLoadThread;
                }


                public void run() {
                    if(thread.callback.outer.holders[thread.callback.slot] != null && thread.callback.outer.holders[thread.callback.slot].moreLayout != null)
                        thread.callback.outer.holders[thread.callback.slot].moreLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Returns the first bracketed part, brackets included, and the rest. Pairs are tried in the
     * order [], {}, 【】, 《》. "【A】B" gives {"【A】", "B"}. A pair whose opening bracket is not
     * followed by its closing bracket is skipped.
     */
    private String[] splitTopic(String string) {
        // Returns null for empty input and when no pair matches.
        if(TextUtils.isEmpty(string))
            return null;

        char[][] c = { {'[',']'},{'{','}'},{'【','】'},{'《','》'}};
        for(int i = 0 ;i < 4 ;i ++) {
            int start = string.indexOf(c[i][0]);
            int end = string.indexOf(c[i][1]);
            // Uses the first index of each bracket, so "]a[b]" has start 2 and end 0 and its
            // square pair is skipped.
            if(start >= 0 && end > start) {
                String[] result = new String[2];
                result[0] = string.substring(start, end +1);
                result[1] = string.substring(end+1);
                return result;
            }
        }
        return null;
    }



    /**
     * Draws body text delivered by ContentLoadThread, but only if the user is still on that
     * position. currentContent is updated even when the message is stale.
     */
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case 2015:
                final int slot = msg.arg2 % pageCount;
                currentContent = (String) msg.obj;
                if(currentPosition == msg.arg2 && currentContent != null) {
                    holders[slot].content.setSpannableString(currentContent.substring(currentContent.indexOf("|") + 1),currentContent.substring(0, currentContent.indexOf("|")),new NewsTextView.OnFinishSpannableListener(){

                        @Override
                        public void onFinishSpannable() {
                            holders[slot].moreLayout.setVisibility(View.VISIBLE);
                        }
                    });
                }
                break;
        }
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        inflater = layoutInflater;
        viewPager = new ViewPager(AppUtils.context);
        // initViews needs both inflater and viewPager set beforehand.
        initViews();
        return createView(viewPager);
    }

    /**
     * With newsList null, a later showNews call returns at once.
     */
    public void onDestroyView() {
        super.onDestroyView();
        pageViews.clear();
        relatedCache.clear();
        newsList = null;
        spannableCache.clear();
    }


    public void sendRequest(boolean isbg) {
    }


    /**
     * Only tells the shared retry helper that it has finished.
     */
    public void performRequest(boolean isbg) {
        if(AppUtils.getmRetry() != null) {
            AppUtils.getmRetry().retryFinish();
        }
    }

    /**
     * The first value in whichList is the list type. Type 6 splits bracketed topics out of the
     * headlines and becomes 2 if any topic contains the separator, otherwise 1. For example
     * "【A-B】C" gives topic "【A－B】" and headline "C", since the ASCII hyphen is replaced by a
     * full-width one.
     */
    public void setData(ArrayList<HashMap<String,Object>> list,int position,boolean loadEnabled, int... whichList) {
        newsList = list;
        if(whichList != null && whichList.length > 0) {
            newsType = whichList[0];
            if(newsType == 6) {
                newsType = 1;
                if(list != null) for (HashMap<String, Object> map : list) {
                    String[] split;
                    if ((split = splitTopic((String) map.get("headline"))) != null && split.length == 2) {
                        if (split[0].contains("-"))
                            split[0] = split[0].replace('-', '－');
                        if(!TextUtils.isEmpty(split[0]) && split[0].contains(NewsAuthorUtils.separator))
                            newsType = 2;
                        map.put("topic", split[0]);
                        map.put("headline", split[1]);
                    }
                }
            }
        } else {
            newsType = 1;
        }
        if(newsList != null)
            originalList = new ArrayList<HashMap<String,Object>>(newsList);
        loadingMore = false;
        // When loading is enabled and position is at least pageCount, the index is shifted back.
        // A position of 3 or 4 becomes 2 or 3, and 6 becomes 4.
        if(loadEnabled && position > pageCount -1) {
            // A position of exactly 5 matches neither branch and leaves currentPosition at its
            // previous value.
            if(position < 5)
                currentPosition = position - 1;
            if(position > 5)
                currentPosition = position - 2;
        } else
            currentPosition = position;
    }


    public boolean onBackPressed() {
        return super.onBackPressed();
    }
}
