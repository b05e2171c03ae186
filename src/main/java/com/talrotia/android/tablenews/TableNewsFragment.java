/*
 * Shows a swipeable list of news articles in a ViewPager that reuses three page views, so the
 * article at index i always renders into holder i % 3. When a page is selected or built by the
 * adapter, showArticle fills in the headline and date, then uses cached body text or, for the
 * current page only, fetches the body over the network. The response is parsed on a background
 * thread, stored in the caches and posted to the main-thread handler, and _refreshUI applies it
 * only if that page is still current. setData is expected before onCreateView, because setupPages
 * reads the list size and the starting page. The stored old news ids and the current body then
 * drive the share links.
 */
package com.talrotia.android.tablenews;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.news2.TagResponseListener;
import app.news.NewsArticle;
import app.chart2.NewsAuthorUtils;
import ui.pager.ViewListPagerAdapter;
import app.market.FeatureNewsParser;

public class TableNewsFragment extends RefreshContentFragment {

    // Cache of loaded content (keyed by refid_lang), article ref -> oldnewsid, currently shown content
    // Written by the parsing thread of requestContent and read on the main thread.
    private Map<String, String> contentCache = new ConcurrentHashMap<>();
    /**
     * Keyed by refid alone, without language; sharing gives up when no id has been stored for the
     * current article.
     */
    private Map<String, String> oldNewsIds = new ConcurrentHashMap<>();
    /**
     * Holds the "lang|body" text last applied to the current page; while it is empty,
     * getShareFunctionData returns without sharing.
     */
    private String currentContent = "";

    // Full article list (injected by caller) and current page index
    public ArrayList<HashMap<String, Object>> newsList;
    /**
     * Adapter position of the visible article; responses and messages for any other position are
     * dropped by comparing against it.
     */
    public int currentPage;

    // ViewPager with 3 reusable page views
    private ViewPager viewPager;
    private List<View> pageViews = new ArrayList<>();
    private ViewListPagerAdapter pagerAdapter;
    /**
     * Three holders, one per reusable page view, indexed by article position % 3.
     */
    private PageHolder[] holders;

    private static class PageHolder {
        ArticleWebView content;
        TextView headline, timestamp;
    }

    /**
     * The key is refid_language, and the bookmark state is a substring test on the collections
     * string. If the lookup or the cast throws, pf stays null and nothing is changed.
     */
    private void updateBookmarkIcon(int position) {
        String key = "";
        BaseFragment pf = null;
        try {
            key = newsList.get(position).get("refid") + "_" + newsList.get(position).get("language");
            pf = (BaseFragment) getParentFragment();
        } catch (Exception e) {
        }
        if (pf != null && pf.refreshButton != null && pf.titleView != null) {
            if (NewsAuthorUtils.getCollectionsStr().contains(key)) {
                pf.refreshButton.setImageResource(R.drawable.com_talrotia_news_shortcut_bookmarked);
                pf.titleView.setText(AppUtils.getString(R.string.com_talrotia_news_bookmarked));
            } else {
                pf.refreshButton.setImageResource(R.drawable.com_talrotia_news_shortcut_bookmark);
                pf.titleView.setText(AppUtils.getString(R.string.com_talrotia_news_bookmark));
            }
        }
    }

    /**
     * Parsing to int strips leading zeros, so "00700" becomes "700". Codes that do not parse, such
     * as "SH.600000", pass through unchanged. isShowSec decides which quote code receives the
     * result before common activity 1 starts.
     */
    private void openQuote(String sCode) {
        AppUiHelper.setGAevent("Click", "News_toQuote");
        try {
            sCode = "" + Integer.parseInt(sCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (AppUtils.isShowSec()) {
            AppUtils.setSecQuoteCode(sCode);
        } else {
            AppUtils.setSearchCode(sCode);
        }
        AppUiHelper.startCommonAct(1);
    }

    // Build ViewPager with 3 pre-created pages and set up paging
    private void setupPages(LayoutInflater inflater, ViewGroup viewGroup) {
        pageViews.clear();
        holders = new PageHolder[3];
        for (int i = 0; i < 3; i++) {
            View layout = inflater.inflate(R.layout.com_talrotia_table_news_normal_content, viewGroup, false);
            holders[i] = new PageHolder();
            holders[i].headline = (TextView) layout.findViewById(R.id.headline);
            holders[i].timestamp = (TextView) layout.findViewById(R.id.timestamp);
            holders[i].content = (ArticleWebView) layout.findViewById(R.id.content);
            AppUtils.setTextSize(holders[i].content, NewsAuthorUtils.getContentSize());
            AppUtils.setTextSize(holders[i].timestamp, NewsAuthorUtils.getDateSize());
            AppUtils.setTextSize(holders[i].headline, NewsAuthorUtils.getHeadLineSize());
            holders[i].content.setOnStockClickableElementClickedListener(new ArticleWebView.StockClickListener() {
                @Override
                public void OnStockCodeClicked(String stockCode) {
                    // Six-digit codes get an SH. or SZ. prefix when checkCodevalid returns 1 or 2;
                    // any other result leaves the bare code.
                    if (stockCode.matches("[0-9]{6}")) {//A股
                        if (AppUtils.checkCodevalid(stockCode) == 1) {
                            stockCode = "SH." + stockCode;
                        } else if (AppUtils.checkCodevalid(stockCode) == 2) {
                            stockCode = "SZ." + stockCode;
                        }
                    }
                    openQuote(stockCode);
                }

                @Override
                public void OnStockBuyClicked(String s) {
                }

                @Override
                public void OnStockSellClicked(String s) {
                }
            });
            pageViews.add(layout);
        }
        // The page count is the full list size even though only three views exist. The adapter
        // calls selectArticle each time it instantiates a position.
        pagerAdapter = new ViewListPagerAdapter(pageViews, newsList == null ? 0 : newsList.size());
        pagerAdapter.setInstantsListener(this::selectArticle);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Re-selecting the same page does not re-render it, but the bookmark state is
                // refreshed on every selection.
                if (currentPage != position) {
                    currentPage = position;
                    showArticle(position, true);
                }
                updateBookmarkIcon(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // For page 0, the bookmark is set directly here. Otherwise the pager jumps without
        // animation, and any resulting onPageSelected finds currentPage already equal to the
        // position, so it skips showArticle.
        if (currentPage == 0) {
            updateBookmarkIcon(0);
        } else {
            viewPager.setCurrentItem(currentPage, false);
        }
    }

    // Request the article content for the given position
    private void requestContent(String language, String refid, int position) {
        // For example, language TC and refid 123 give lang=TC&refId=123&newsver=3.
        String param = "lang=" + language + "&refId=" + refid + "&newsver=3";
        String url = AppUtils.getString(R.string.com_talrotia_news_content_url);
        setLoadingVisibility(true);
        RequestCommand.send4StringData(new TagResponseListener(position) {
            @Override
            public void onResponse(final String response) {
                setLoadingVisibility(false);
                // Loading is hidden in all cases, but a response for a page the user has already
                // swiped away from is discarded.
                if (currentPage != position) {
                    return;
                }
                // Parsing runs off the main thread; results reach the views only through the
                // mHandler message. A missing or mistyped field ends the parse with no message
                // sent.
                new Thread() {
                    public void run() {
                        HashMap<String, Object> jsonObject = FeatureNewsParser.getJsonObject(response);
                        try {
                            String refId = (String) jsonObject.get("refid");
                            String oid = (String) jsonObject.get("oldnewsid");
                            String lang = (String) jsonObject.get("language");
                            String content = (String) jsonObject.get("content");
                            // The old id is recorded only when both refid and oldnewsid are
                            // present.
                            if (!TextUtils.isEmpty(refId) && !TextUtils.isEmpty(oid)) {
                                oldNewsIds.put(refId, oid);
                            }
                            if (!TextUtils.isEmpty(content)) {
                                // Stored as "lang|content", for example "EN|<body>". The key
                                // matches the refid_language key that showArticle builds from the
                                // list entry.
                                contentCache.put(refId + "_" + lang, lang + "|" + content);
                                Message obt = mHandler.obtainMessage();
                                obt.what = 2015;
                                obt.arg2 = position;
                                obt.obj = lang + "|" + content;
                                mHandler.sendMessage(obt);
                            }
                        } catch (Exception e) {
                        }
                    }
                }.start();
            }
        }, null, url, param);
    }

    // Render the article at the given index into its pre-created page; if the content is not cached, request it only when asked to
    private void showArticle(int index, boolean showPermissionDenied) {
        // The list is null after onDestroyView until setData runs again.
        if (newsList == null) {
            return;
        }
        HashMap<String, Object> article = newsList.get(index);
        String headline = (String) article.get("headline");
        String topic = (String) article.get("topic");
        String refid = (String) article.get("refid");

        // For example, index 7 maps to holder 1; the neighbours 6 and 8 map to holders 0 and 2, so
        // the three adjacent pages never share a holder.
        int holderIndex = index % 3;
        holders[holderIndex].headline.setText(topic != null ? topic + headline : headline);
        holders[holderIndex].timestamp.setText((String) article.get("newsdate"));
        // Blanks the body first so a reused holder does not show the previous article's text while
        // the new one loads.
        holders[holderIndex].content.loadArticleData(getContext(), "", 1);

        String key = refid + "_" + article.get("language");
        String cached = contentCache.get(key);
        if (cached != null) {
            // Splits at the first "|": "TC|body" gives language TC and the body text.
            holders[holderIndex].content.setLang(cached.substring(0, cached.indexOf("|")));
            holders[holderIndex].content.loadArticleData(getContext(), cached.substring(cached.indexOf("|") + 1), 1);
        } else {
            // When false, as for neighbouring pages pre-built by the adapter, the body stays blank
            // and no request is sent. It is fetched once the page becomes current through
            // onPageSelected.
            if (!showPermissionDenied) {
                return;
            }
            requestContent((String) article.get("language"), refid, index);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        // 2015 is the code sent by requestContent, and arg2 carries the article position. The
        // content is applied only while that position is still current.
        if (msg.what == 2015) {
            if (currentPage == msg.arg2) {
                // Kept as the current body so getShareFunctionData can pass it to the share
                // interface.
                currentContent = (String) msg.obj;
                if (currentContent != null) {
                    holders[msg.arg2 % 3].content.setLang(currentContent.substring(0, currentContent.indexOf("|")));
                }
                holders[msg.arg2 % 3].content.loadArticleData(AppUtils.context, currentContent.substring(currentContent.indexOf("|") + 1), 1);
            }
        }
    }

    /**
     * Sharing needs loaded content and an old news id; shareType picks the link form. Type 1 uses
     * the normal share prefix plus the id, for TC, EN or SC only. Type 2 uses the topic's author
     * share URL. Type 3 uses rumour pages chosen by topic text. Any other type leaves the link
     * empty.
     */
    public void getShareFunctionData(View view, int shareType) {
        if (TextUtils.isEmpty(currentContent) || newsList == null || newsList.get(currentPage) == null) {
            return;
        }
        String str = "";
        AppUiHelper.setGAevent("Article", "ActionBar_share");
        String refid = String.valueOf(newsList.get(currentPage).get("refid"));
        String refIdStr = "" + refid;
        String languageStr = "" + newsList.get(currentPage).get("language");
        String oldNewsId = oldNewsIds.get(refIdStr);
        if (TextUtils.isEmpty(oldNewsId)) {
            return;
        }
        switch (shareType) {
            case 1:
                switch (languageStr) {
                    case "TC":
                    case "EN":
                    case "SC":
                        str = AppUtils.getString(R.string.com_talrotia_news_normal_share) + oldNewsId;
                        break;
                }
                break;
            case 2:
                String topic = "" + newsList.get(currentPage).get("topic");
                if (!TextUtils.isEmpty(topic)) {
                    // Removes the 《 and 》 marks so the topic matches the keys of the author topic
                    // map.
                    topic = topic.replaceAll("\u300a", "").replaceAll("\u300b", "");
                }
                // The language is lowercased to form the map key, for example "TC" becomes "tc".
                // The "all" entry maps topic names to articles. The share URL's "%@" is replaced
                // by the old id, or the normal prefix is used when the URL is empty.
                Map userMap = (Map) NewsAuthorUtils.getLangAuthorsMap().get(languageStr.toLowerCase());
                if (userMap != null) {
                    Map topicMap = (Map) userMap.get("all");
                    NewsArticle article = (NewsArticle) topicMap.get(topic);
                    if (article != null) {
                        str = !TextUtils.isEmpty(article.getShareUrl()) ? article.getShareUrl().replace("%@", oldNewsId) : AppUtils.getString(R.string.com_talrotia_news_normal_share) + oldNewsId;
                    }
                }
                break;
            case 3:
                String s = "" + newsList.get(currentPage).get("topic");
                // Each pair of branches tests the traditional and the simplified spelling of one
                // topic name and builds the same page link.
                if (s.contains("傳聞") || s.contains("傳聞共賞")) {
                    str = NewsAuthorUtils.shareTitle + "rumours_detail.php?newsid=" + oldNewsId + "&page=1";
                } else if (s.contains("传闻") || s.contains("传闻共赏")) {
                    str = NewsAuthorUtils.shareTitle + "rumours_detail.php?newsid=" + oldNewsId + "&page=1";
                } else if (s.contains("鱼缸博客")) {
                    str = NewsAuthorUtils.shareTitle + "rumours_blogger_detail.php?newsid=" + oldNewsId + "&page=1";
                } else if (s.contains("魚缸博客")) {
                    str = NewsAuthorUtils.shareTitle + "rumours_blogger_detail.php?newsid=" + oldNewsId + "&page=1";
                } else if (s.contains("笑傲缸湖")) {
                    str = NewsAuthorUtils.shareTitle + "rumours_xiaoaojianghu_detail.php?newsid=" + oldNewsId + "&page=1";
                } else if (s.contains("笑傲江湖")) {
                    str = NewsAuthorUtils.shareTitle + "rumours_xiaoaojianghu_detail.php?newsid=" + oldNewsId + "&page=1";
                }
                break;
        }
        // Once the early checks pass, the share interface is shown even if no branch set a link.
        NewsAuthorUtils.showShareInterface(AppUtils.mainActivity, view, newsList.get(currentPage), currentContent, str);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // The pager is built in code and wrapped by createView; setupPages needs it to exist.
        viewPager = new ViewPager(AppUtils.context);
        setupPages(inflater, viewGroup);
        return createView(viewPager);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, setData must supply the list again before the view is rebuilt. oldNewsIds is
        // kept.
        pageViews.clear();
        newsList = null;
        contentCache.clear();
    }

    /**
     * A refresh does not reload articles; it only ends any pending retry and hides loading.
     */
    @Override
    public void sendRequest(boolean ignoreRequestCount) {
        if (AppUtils.getmRetry() != null) {
            AppUtils.getmRetry().retryFinish();
        }
        setLoadingVisibility(false);
    }

    // Inject the article list and set the starting page position
    public void setData(ArrayList<HashMap<String, Object>> newsList, int seletedIndex, boolean isOffline) {
        // For offline data with an index above 2, the page is shifted back. For example, 3 gives
        // page 2, 4 gives 3, and 6 gives 4. Index 5 matches neither branch and leaves currentPage
        // as it was. Otherwise the index is used as given.
        this.newsList = newsList;
        if (isOffline && seletedIndex > 2) {
            if (seletedIndex < 5) {
                currentPage = seletedIndex - 1;
            }
            if (seletedIndex > 5) {
                currentPage = seletedIndex - 2;
            }
        } else {
            currentPage = seletedIndex;
        }
    }

    /**
     * Requires the view to exist, since holders is created in setupPages. It reapplies the current
     * size settings to all three holders.
     */
    public void setFontLine() {
        for (int i = 0; i < 3; i++) {
            holders[i].content.setTextSize();
            AppUtils.setTextSize(holders[i].content, NewsAuthorUtils.getContentSize());
            AppUtils.setTextSize(holders[i].timestamp, NewsAuthorUtils.getDateSize());
            AppUtils.setTextSize(holders[i].headline, NewsAuthorUtils.getHeadLineSize());
        }
    }

    /**
     * Adapter callback. Only the current position may trigger a network request; other positions
     * show only their headline and any cached body.
     */
    private void selectArticle(int pos) {
        showArticle(pos, pos == currentPage);
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

}
