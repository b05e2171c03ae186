/*
 * Shows commentary news in two modes: a sectioned list of the latest commentary, and the article
 * list of one chosen author. The static mode field decides which list is visible; switchMode swaps
 * the views, and sendRequest fetches the matching feed and parses it into the adapter's own
 * collections before notifying it. Author avatars are looked up first in an in-memory LRU cache,
 * then in a disk cache, then downloaded into the disk cache and copied into memory. Picking an
 * author in the popup runs clickToArticleList, which stores the article, switches mode, fills the
 * header and requests that author's articles. Mode, current article and pending article are
 * static, so a rebuilt view returns to the same screen.
 */
package app.news2;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrotia.centaline.android.R;
import com.talrotia.centaline.vioo.AdvertisementHelper;
import com.talrotia.centaline.vioo.ViooWebpageUrlConstants;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import adapter.NewsSectionAdapter;
import app.chart2.ConnectionUtils;
import app.chart2.NewsAuthorUtils;
import app.market.FeatureNewsParser;
import app.news.NewsArticle;
import app.request.RequestApi;
import cache.DiskCache;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class NewsCommentaryFragment extends RefreshContentFragment {
    private static final int ARTICLE_MODE = 2;
    private static final int LATEST_MODE = 0;
    /**
     * Read by initViews, sendRequest and setUserVisibleHint; being static, it outlives the view
     * and the fragment instance, so a recreated view reopens in the last mode.
     */
    public static int mode=LATEST_MODE;
    /**
     * Last author shown in article mode; initViews rebinds the header from it when the view is
     * rebuilt in ARTICLE_MODE.
     */
    private static NewsArticle currentArticle;
    /**
     * Title sent as the article-list request parameter; it holds the raw title when URL encoding
     * throws.
     */
    private static String encodedTitle;
    /**
     * Header avatar; its tag holds the topic key that the image loaders compare before drawing
     * into it.
     */
    private static ImageView topImageView;
    /**
     * Set by fromNewsContent and consumed by onResume once the author type list has loaded.
     */
    private static NewsArticle pendingArticle;
    private View contentLayout;
    private View rootView;
    private TextView titleButton;
    private PinnedHeaderListView pinnedListView;
    private ListView listView;
    private TransTextView topicView;
    private TransTextView nameView;
    private View articleView;
    /**
     * Copy of the article list passed to openNewsContent on clicks; only the ARTICLE_MODE response
     * refills it.
     */
    public ArrayList<HashMap<String, Object>> newsItems = new ArrayList<>();
    /**
     * Keyed by topic string, the same key used for the avatar views' tags.
     */
    private LruCache<String, Bitmap> memoryCache;
    private DiskCache diskCache;
    private LatestCommentaryAdapter latestAdapter;
    private ArticleListAdapter articleAdapter;
    /**
     * Raw popup list position of the last picked author; article responses carrying a different
     * position are dropped.
     */
    private int selectedAuthorIndex;
    //常量图片
    private Bitmap defaultAvatar;
    /**
     * Built lazily on the first title click and set to null to force a rebuild that reads the
     * current author lists.
     */
    private AuthorsPopupWindow authorsPopup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_news_commentary, null);
        // The caches must exist before initViews, which may reach loadImage through
        // bindArticleHeader.
        initCache();
        initViews();
        return createView(rootView);
    }

    private void initViews() {
        if (rootView != null) {
            contentLayout = rootView.findViewById(R.id.content_ly);
            // The cast assumes the drawable is a BitmapDrawable; this bitmap is the placeholder
            // for empty URLs, failed downloads and a null article.
            defaultAvatar = ((BitmapDrawable) AppUtils.getDrawable(R.drawable.com_talrotia_commentary_avator)).getBitmap();
            // Both lists must be built before switchMode runs, because it toggles pinnedListView
            // and articleView.
            initLatestList();
            initListViews();
            titleButton = rootView.findViewById(R.id.button1);
            AppUtils.setTextSize(titleButton, 16);
            titleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (authorsPopup == null)
                        authorsPopup = new AuthorsPopupWindow();
                    authorsPopup.show();
                }
            });
            // In ARTICLE_MODE only the header is rebound here from currentArticle; the article
            // list is not refetched by this path.
            switchMode(mode);//有以往的界面变化，可继续。
            if (mode == ARTICLE_MODE) {
                bindArticleHeader(currentArticle);
            }
        }
    }

    /**
     * Opens the content screen for item id, except when ads are on and the id is 2 or 5, where
     * nothing happens. Example: ad mode 1, checkLogin true, id 2 opens nothing, while id 3 opens
     * with isAdv true; with ad mode 0 every id opens with isAdv false.
     */
    private void openNewsContent(ArrayList<HashMap<String, Object>> items, long id, boolean checkLogin) {
        boolean isAdv = ConfigurationUtils.getCurrentAdMode() != 0 && checkLogin;
        if(!isAdv || (id != 2L && id != 5L)) {
            AppUiHelper.startNewsContentAct(2, items, (int) id, isAdv);
        }
    }

    /**
     * The memory limit is in bytes because sizeOf returns each bitmap's byte count; for a
     * maxMemory of 256 MB the cache holds up to 32 MB.
     */
    private void initCache() {
        //根据内存设置，MemoryCache最大占用1/8内存.
        long maxSize = Runtime.getRuntime().maxMemory();
        int cacheSize = (int) (maxSize / 8);
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        try {
            // Avatars go to an "author" subfolder of the disk cache directory, created when
            // absent.
            File diskCacheDir = NewsAuthorUtils.getDiskCacheDir(AppUtils.context, "author");
            if(!diskCacheDir.exists()){
                diskCacheDir.mkdirs();
            }
            // open方法打开DiskCache，最大10M。
            if (diskCache == null || diskCache.isClosed())
                diskCache = DiskCache.open(diskCacheDir, NewsAuthorUtils.getAppVersion(AppUtils.context), 1, 10 * 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works only while the view's tag still equals key, because list rows are recycled and may now
     * show another author. With no disk cache the image is fetched at the view's size straight
     * into memory; otherwise the bytes are written to disk first.
     */
    private void loadImageToView(final DiskCache cache, final String key, final String url, final ImageView imageView) {
        // checkTag,必要的时候从disk获取，disk得放入内存。必要的时候从网络获取。
        if (key.equals(imageView.getTag())) {
            if (TextUtils.isEmpty(url))
                imageView.setImageBitmap(defaultAvatar);
            else {
                if (cache == null)
                    ConnectionUtils.requestImage(url, new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            if (response != null)
                                addBitmapToMemoryCache(key, response);
                            // Checked again because the row may have been rebound while the
                            // request was in flight.
                            if (key.equals(imageView.getTag()))
                                imageView.setImageBitmap(response);
                        }
                    }, imageView.getWidth(), imageView.getHeight(), new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            imageView.setImageBitmap(defaultAvatar);
                        }
                    });
                else {
                    // Same hashed key that loadImage uses to read the disk cache, so a saved image
                    // is found on the next lookup.
                    final String diskKey = NewsAuthorUtils.hashKeyForDisk(key);
                    try {
                        // When edit returns null, no request is sent and the view keeps what it
                        // already shows.
                        final DiskCache.DiskLruCacheEditor editor = cache.edit(diskKey);
                        if (editor != null) {
                            RequestCommand.send4byteData(url, new Response.Listener<byte[]>() {
                                @Override
                                public void onResponse(byte[] response) {
                                    // Tracks whether the edit was committed, so abort runs only
                                    // for an unfinished edit and a failure while decoding or
                                    // drawing leaves the committed entry in place.
                                    boolean committed = false;
                                    try {
                                        // The bitmap is read back from disk after commit, so it is
                                        // decoded the same way as later disk hits.
                                        NewsAuthorUtils.saveData(response, editor.newOutputStream(0));
                                        editor.commit();
                                        committed = true;
                                        Bitmap bitmap = NewsAuthorUtils.getImageFromDisk1(cache, diskKey);
                                        if (bitmap != null) {
                                            addBitmapToMemoryCache(key, bitmap);
                                        }
                                        if (key.equals(imageView.getTag())) {
                                            imageView.setImageBitmap(bitmap);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        if (!committed) {
                                            try {
                                                editor.abort();
                                            } catch (Exception ignored) {
                                            }
                                        }
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // If abort throws, the default avatar is not set, because both
                                    // calls share the try block.
                                    try {
                                        editor.abort();
                                        imageView.setImageBitmap(defaultAvatar);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    /**
     * Builds the single-author article list; its adapter returns the position as item id, so the
     * id passed to openNewsContent indexes newsItems.
     */
    private void initListViews() {
        //init article view
        articleView = rootView.findViewById(R.id.article_view);
        listView = (ListView) rootView.findViewById(R.id.listView1);
        articleAdapter = new ArticleListAdapter();
        listView.setAdapter(articleAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // checkLogin is the inverse of isDynamicSession, so ad filtering in
                // openNewsContent applies only outside a dynamic session.
                openNewsContent(newsItems, id, !AppUtils.isDynamicSession);
                AppUiHelper.setGAscreen("News_CommentaryContent");
            }
        });
        // These header views are shared by bindArticleHeader and the authors popup.
        topImageView = rootView.findViewById(R.id.imageView1);
        topicView = rootView.findViewById(R.id.topic);
        nameView = rootView.findViewById(R.id.name);
    }

    private void initLatestList() {
        pinnedListView = (PinnedHeaderListView) rootView.findViewById(R.id.pinnedHeaderListView1);        //empty initial data
        ArrayList<String> sectionKeys = new ArrayList<>();
        HashMap<String, ArrayList<HashMap<String, Object>>> itemsBySection = new HashMap<>();
        ArrayList<HashMap<String, Object>> rawItems = new ArrayList<>();
        latestAdapter = new LatestCommentaryAdapter();
        // The adapter starts with empty collections; sendRequest clears and refills these same
        // instances, so the adapter keeps valid references.
        latestAdapter.setData(sectionKeys, itemsBySection, rawItems);
        pinnedListView.setAdapter(latestAdapter);
        pinnedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openNewsContent(latestAdapter.rawItems, id, !AppUtils.isDynamicSession);
                AppUiHelper.setGAscreen("News_CommentaryContent");
            }
        });
    }

    /**
     * Memory cache first, then the disk cache read synchronously on the calling thread, with a
     * disk hit copied into memory. Only when both miss does loadImageToView download. Example: a
     * first visit misses both and downloads; a later visit after the process restarts hits disk
     * and fills memory.
     */
    private void loadImage(ImageView imageView, String key, String url) {
        Bitmap bitmap = getBitmapFromMemoryCache(key);//内存越界则null。
        if (bitmap == null) {//先检测bitmap内存是否存在没有，内存没有就检测硬盘缓存
            bitmap = NewsAuthorUtils.getImageFromDisk1(diskCache, NewsAuthorUtils.hashKeyForDisk(key));//涉及到IO。这是同步加载。
            if (bitmap != null) {
                addBitmapToMemoryCache(key, bitmap);
            }
        }
        // A cached bitmap is drawn only if the view still belongs to this key.
        if (bitmap == null) {//硬盘是否已经保存bitmap，硬盘内没有，必定会下载。所以用缓存写入内存和硬盘
            loadImageToView(diskCache, key, url, imageView);
        } else if (key.equals(imageView.getTag()))
            imageView.setImageBitmap(bitmap);
    }

    /**
     * A null article clears the name and topic texts and shows the placeholder. Otherwise the
     * topic is set as the tag before loadImage, because every loader compares the tag with the
     * key.
     */
    private void bindArticleHeader(NewsArticle article) {
        String name = null, topic = null;
        if (article != null) {
            name = article.getAuthor();
            topic = article.getTitle();
            topImageView.setTag(article.getTopic());
            loadImage(topImageView, article.getTopic(), article.getImageUrl());
        } else
            topImageView.setImageBitmap(defaultAvatar);
        nameView.setText(name);
        topicView.setText(topic);
        titleButton.setText(topic);
    }

    /**
     * The parameter shadows the static field, so callers that want the mode kept set the field
     * first. Both cases dismiss the popup; only LATEST_MODE resets the title, while article mode
     * relies on bindArticleHeader for it. Other values change nothing.
     */
    private void switchMode(int mode) {
        switch (mode) {
            case ARTICLE_MODE:
                pinnedListView.setVisibility(View.GONE);
                articleView.setVisibility(View.VISIBLE);
                if (authorsPopup != null)
                    authorsPopup.dismiss();
                break;
            case LATEST_MODE:
                pinnedListView.setVisibility(View.VISIBLE);
                articleView.setVisibility(View.GONE);
                titleButton.setText(AppUtils.getString(R.string.com_talrotia_news_lasted_commentary_title));//Lasted
                if (authorsPopup != null)
                    authorsPopup.dismiss();
                break;
        }
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // Only the first bitmap stored for a key is kept; later ones for the same key are ignored.
        if (getBitmapFromMemoryCache(key) == null) {
            memoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemoryCache(String key) {
        return memoryCache.get(key);
    }

    /**
     * sendRequest reads the static mode and encodedTitle, so both are set before the request. The
     * raw title is stored first, so a failed encoding still sends something.
     */
    public void clickToArticleList(NewsArticle article) {
        currentArticle = article;
        mode = ARTICLE_MODE;
        switchMode(ARTICLE_MODE);
        bindArticleHeader(article);
        String title = article == null ? null : article.getTitle();
        encodedTitle = title;//RequestApi需要去对请求的参数编码。
        try {
            // Form encoding turns spaces into '+', so a title "A B" is sent as "A+B".
            encodedTitle = URLEncoder.encode(title, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sendRequest(false);
    }

    /**
     * Refreshes the latest list, and nulling the popup makes the next title click build a new one
     * with the current author lists.
     */
    public void notifyNewsData() {
        if (latestAdapter != null)
            latestAdapter.notifyDataSetChanged();
        authorsPopup = null;//下次显示时重新创建，以载入新的作者列表。
    }

    /**
     * Flat list of one author's articles, filled by the ARTICLE_MODE response; item ids are
     * positions.
     */
    class ArticleListAdapter extends BaseAdapter {
        public ArrayList<HashMap<String, Object>> items = new ArrayList<>();

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ArticleViewHolder holder;
            if (rootView == null || rootView.getTag() == null) {
                holder = new ArticleViewHolder();
                convertView = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_common_news_item, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.header);
                holder.timeView = (TextView) convertView.findViewById(com.talrotia.centaline.android.R.id.time);
                AppUtils.setTextSize(holder.titleView, AppUtils.resources.getInteger(R.integer.com_talrotia_news_title_tv));
                AppUtils.setTextSize(holder.timeView, AppUtils.resources.getInteger(R.integer.com_talrotia_news_time_tv));
                convertView.setTag(holder);
            } else {
                holder = (ArticleViewHolder) convertView.getTag();
            }
            // Values are concatenated onto "", so a missing headline or date key shows the text
            // "null".
            if (items != null && items.size() > position) {
                String title = "" + items.get(position).get("headline");
                holder.titleView.setText(title.trim());
                holder.timeView.setText("" + items.get(position).get("newsdate"));
            }
            return convertView;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    private class ArticleViewHolder {
        TextView titleView, timeView;
    }

    @Override
    public void _refreshUI(Message message) {

    }

    /**
     * Binds rows from the inherited sectionKeys, itemsBySection and rawItems; each row shows
     * headline, date, author topic and avatar, and tapping the avatar opens that author's
     * articles.
     */
    public class LatestCommentaryAdapter extends NewsSectionAdapter {

        @Override
        public View getItemView(int sectionIndex, final int itemIndex, View convertView, ViewGroup parent) {
            ItemViewHolder viewHolder;
            if (convertView == null || convertView.getTag() == null) {
                viewHolder = new ItemViewHolder();
                convertView = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_news_commentary_lasted_item, null);
                viewHolder.headerView = convertView.findViewById(R.id.header);
                viewHolder.topicView = convertView.findViewById(R.id.topic);
                viewHolder.timeView = convertView.findViewById(com.talrotia.centaline.android.R.id.time);
                viewHolder.authorView = convertView.findViewById(R.id.author);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ItemViewHolder) convertView.getTag();
            }
            // Text sizes and avatar size are applied on every bind, not only when a row is
            // inflated.
            AppUtils.setTextSize(viewHolder.topicView, AppUtils.resources.getInteger(R.integer.com_talrotia_news_title_tv));
            AppUtils.setTextSize(viewHolder.headerView, AppUtils.resources.getInteger(R.integer.com_talrotia_news_title_tv));
            AppUtils.reSizeView(viewHolder.authorView, 0, 50);
            // Binds only when the section and item exist; otherwise a recycled row keeps its
            // earlier content.
            if (itemsBySection.size() != 0) {
                if (sectionKeys != null && sectionKeys.size() > sectionIndex &&
                        itemsBySection.get(sectionKeys.get(sectionIndex)).size() > itemIndex) {
                    viewHolder.headerView.setText(StringUtil.ToSBC("" + itemsBySection.get(sectionKeys.get(sectionIndex)).get(itemIndex).get("headline")));
                    viewHolder.timeView.setText("" + itemsBySection.get(sectionKeys.get(sectionIndex)).get(itemIndex).get("newsdate"));
                    viewHolder.topicView.setVisibility(View.VISIBLE);
                    String topic = "" + itemsBySection.get(sectionKeys.get(sectionIndex)).get(itemIndex).get("topic");
                    // The stripped topic, without 《 and 》, is both the avatar cache key and the
                    // key into the all-authors map. It is split on the separator, and the parts
                    // are shown in reverse order: for parts X and Y the row reads "Y  X".
                    topic = topic.replaceAll("《", "").replaceAll("》", "");
                    String[] split = topic.split(NewsAuthorUtils.separator);
                    viewHolder.topicView.setText(split[1] + "  " + split[0]);
                    // The placeholder is set first, so a recycled row does not show the previous
                    // author while the avatar loads.
                    viewHolder.authorView.setImageBitmap(defaultAvatar);
                    NewsArticle newsArticle = NewsAuthorUtils.getNewsAllAuthorsMap().get(topic);

                    viewHolder.authorView.setTag(topic);

                    // For an author missing from the map, loadImage gets a null URL, so an
                    // uncached avatar falls back to the placeholder; a click target is built from
                    // the split parts and the topic.
                    if (newsArticle == null) {
                        loadImage(viewHolder.authorView, topic, null);
                        newsArticle = new NewsArticle(split[1], split[0], null, null, topic, "");
                    } else {
                        String url = newsArticle.getImageUrl();
                        loadImage(viewHolder.authorView, topic, url);
                    }
                    final NewsArticle clickTarget = newsArticle;
                    viewHolder.authorView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickToArticleList(clickTarget);
                        }
                    });
                }
            }
            return convertView;
        }


        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            HeaderViewHolder headerViewHolder;
            // Rows are reused through their tag; when the section index is out of range, null is
            // returned instead of a view.
            if (convertView == null) {
                headerViewHolder = new HeaderViewHolder();
                convertView = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_common_news_item_header, null);
                headerViewHolder.headerView = convertView.findViewById(R.id.header);
                convertView.setTag(headerViewHolder);
            } else
                headerViewHolder = (HeaderViewHolder) convertView.getTag();
            if (sectionKeys.size() != 0 && sectionKeys.size() > section) {
                headerViewHolder.headerView.setText(sectionKeys.get(section));
                return convertView;
            }
            return null;
        }

        private class ItemViewHolder {
            TextView headerView;
            TextView topicView;
            TransTextView timeView;
            ImageView authorView;
        }

        private class HeaderViewHolder {
            TransTextView headerView;
        }

    }

    /**
     * Popup listing the author types; its header row offers a way back to the latest list. The
     * background is black at alpha 0xb0, that is 176 of 255.
     */
    class AuthorsPopupWindow extends PopupWindow {
        /**
         * The "lasted" entry dismisses, persists LATEST_MODE, swaps views and refetches; the close
         * icon only dismisses.
         */
        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.lasted) {
                    dismiss();
                    mode = LATEST_MODE;
                    switchMode(LATEST_MODE);
                    sendRequest(false);
                    AppUiHelper.setGAscreen("News_Commentary_Latest");
                } else if (v.getId() == R.id.close)
                    dismiss();
            }
        };
        private View popupView;
        private View headerView;
        private ListView authorsListView;
        private NewsAuthorsAdapter adapter;
        /**
         * True when the type list was empty at construction; setUserVisibleHint discards such a
         * popup once the list arrives.
         */
        public boolean authorsEmpty = false;

        public AuthorsPopupWindow() {
            setupContent();
            setContentView(popupView);
            setWidth(AppUtils.screenShortSide);
            setHeight(AppUtils.screenBaseHeight);
            setFocusable(true);
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            setBackgroundDrawable(dw);
        }

        private void setupContent() {
            popupView = LinearLayout.inflate(AppUtils.mainActivity, R.layout.com_talrotia_news_authors_pop, null);
            //init listView
            authorsListView = (ListView) popupView.findViewById(R.id.listView1);
            headerView = LinearLayout.inflate(AppUtils.mainActivity, R.layout.com_talrotia_news_authors_list_header, null);
            // The header is added before setAdapter and carries no data, so tapping it gives a
            // null item and takes the clearing branch below.
            authorsListView.addHeaderView(headerView);
            authorsListView.setDivider(null);
            authorsListView.setDividerHeight(0);
            if (NewsAuthorUtils.getNewsTypeList() == null || NewsAuthorUtils.getNewsTypeList().size() == 0)
                authorsEmpty = true;
            adapter = new NewsAuthorsAdapter(NewsAuthorUtils.getNewsTypeAuthorsMap(), NewsAuthorUtils.getNewsTypeList(), new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    final NewsArticle article = (NewsArticle) parent.getItemAtPosition(position);
                    if (article != null) {
                        // The index is stored before clickToArticleList, so the request it sends
                        // captures the new index for its stale-response check.
                        selectedAuthorIndex = position;
                        topImageView.setTag(article.getTopic());
                        loadImage(topImageView, article.getTopic(), article.getImageUrl());
                        clickToArticleList(article);
                        AppUiHelper.setGAscreen("News_Commentary");
                    } else {//clearState
                        nameView.setText(null);
                        topicView.setText(null);
                        topImageView.setImageDrawable(null);
                        // Clears the article list and refreshes its adapter so the list shows no
                        // rows.
                        articleAdapter.items.clear();
                        articleAdapter.notifyDataSetChanged();
                    }
                }
            });
            authorsListView.setAdapter(adapter);
            TransTextView titleView = (TransTextView) headerView.findViewById(com.talrotia.centaline.android.R.id.title);
            titleView.setText("  " + AppUtils.getString(R.string.com_talrotia_news_lasted_commentary_title));
            TransTextView lastedView = (TransTextView) headerView.findViewById(R.id.lasted);
            lastedView.setText("  " + AppUtils.getString(R.string.com_talrotia_news_lasted_commentary_list));
            lastedView.setOnClickListener(closeListener);
            ImageView close = (ImageView) popupView.findViewById(R.id.close);
            close.setOnClickListener(closeListener);
        }

        public void show() {
            // Anchored to the fragment's root view, so this needs a created view.
            showAtLocation(NewsCommentaryFragment.this.getView(), Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only a showing popup is dismissed and dropped; a hidden one is kept for reuse.
        // defaultAvatar is loaded again in initViews.
        if (authorsPopup != null && authorsPopup.isShowing()) {
            authorsPopup.dismiss();
            authorsPopup = null;
        }
        defaultAvatar = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Flushes the open disk cache on every pause.
        if (diskCache != null && !diskCache.isClosed()) {
            try {
                diskCache.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing here is undone by initCache, which reopens a closed cache on the next
        // onCreateView.
        if (diskCache != null && !diskCache.isClosed()) {
            try {
                diskCache.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Handles the request only when the pinned list exists and is scrolled: it jumps to the
        // top, re-requests and returns true; otherwise it returns false.
        if (pinnedListView != null && pinnedListView.getScroll() != 0) {
            pinnedListView.setSelection(0);
            performRequest(false);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void sendRequest(boolean clear) {
        setLoadingVisibility(true);
        switch (mode) {
            case LATEST_MODE:
                RequestApi.requestCommentaryList(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The collections are cleared in place because the adapter holds these
                        // same instances; the parser then refills them.
                        latestAdapter.sectionKeys.clear();
                        latestAdapter.itemsBySection.clear();
                        latestAdapter.rawItems.clear();

                        FeatureNewsParser.formatNewsList(response, latestAdapter.sectionKeys, latestAdapter.itemsBySection, latestAdapter.rawItems);
                        // Ad tags are added only outside a dynamic session, matching the
                        // checkLogin flag given to openNewsContent.
                        if (!AppUtils.isDynamicSession)
                            NewsAuthorUtils.addAdTag(latestAdapter.sectionKeys, latestAdapter.itemsBySection);
                        setLoadingVisibility(false);
                        latestAdapter.notifyDataSetChanged();
                    }
                });
                break;
            case ARTICLE_MODE:
                // The listener captures selectedAuthorIndex at send time as position. Example:
                // pick position 3, then 5 before the reply; the reply for 3 has 3 ≠ 5 and is
                // dropped, and the loading view stays until the reply for 5 arrives.
                RequestApi.requestArticleList(encodedTitle, new TagResponseListener(selectedAuthorIndex) {
                    @Override
                    public void onResponse(String response) {
                        if (selectedAuthorIndex == position) {// 网络要求很严需要增加一层这个判断。否则会显示错作者的新闻。
                            articleAdapter.items.clear();
                            // Section outputs go to throwaway collections; only the flat list is
                            // kept.
                            FeatureNewsParser.formatNewsList(response, new ArrayList<String>(), new HashMap<String, ArrayList<HashMap<String, Object>>>(), articleAdapter.items);
                            newsItems.clear();
                            // newsItems is copied before addAdTag is applied to the adapter's
                            // list, so newsItems does not receive that call.
                            newsItems.addAll(articleAdapter.items);
                            if (!AppUtils.isDynamicSession)
                                NewsAuthorUtils.addAdTag(articleAdapter.items);

                            // The loading view and the list refresh are posted through mHandler.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    setLoadingVisibility(false);
                                    articleAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // On becoming visible: runs the banner ad check, posts the analytics screen for the
        // current mode, and makes sure the author popup will reflect a loaded type list.
        if (isVisibleToUser) {
            AdvertisementHelper.checkIsAdvertisementRequired(
                    ViooWebpageUrlConstants.Query.Type.BANNER,
                    ViooWebpageUrlConstants.Query.Screen.INFO,
                    AppUtils.getMenuChangedCallback()::updateAD
            );
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    switch (mode) {
                        case LATEST_MODE:
                            AppUiHelper.setGAscreen("News_Commentary_Latest");
                            break;
                        case ARTICLE_MODE:
                            AppUiHelper.setGAscreen("News_Commentary");
                            break;
                    }
                }
            });
            // 第一次，新闻类型未从服务器拿到，可能只获得 Latest Commentary
            // 有数据，刷新，否则守衬线程等待。
            if (NewsAuthorUtils.getNewsTypeList() != null && NewsAuthorUtils.getNewsTypeList().size() > 0) {
                // Once types exist, a popup built while they were empty is dropped so the next
                // click rebuilds it.
                if (authorsPopup != null) {
                    if (authorsPopup.authorsEmpty) {
                        authorsPopup = null;
                    }
                }

            } else {
                // A background thread polls every 100 ms until the type list is non-empty, then
                // posts notifyNewsData to mHandler.
                new Thread() {
                    @Override
                    public void run() {
                        // The only way out of this loop is a non-empty list; an interrupt is
                        // printed and polling continues.
                        while (NewsAuthorUtils.getNewsTypeList() == null || NewsAuthorUtils.getNewsTypeList().size() == 0)
                            try {
                                sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyNewsData();//UIUpdateThread.
                            }
                        });
                    }
                }.start();
            }
        }
    }

    /**
     * Static hand-off from the content screen, applied by the next onResume that finds the author
     * types loaded.
     */
    public static void fromNewsContent(NewsArticle article) {
        pendingArticle = article;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without loaded author types the pending article stays stored for a later resume.
        if (NewsAuthorUtils.getNewsTypeList() != null && NewsAuthorUtils.getNewsTypeList().size() > 0) {
            if (pendingArticle != null) {
                clickToArticleList(pendingArticle);
                pendingArticle = null;
            }
        }

    }
}
