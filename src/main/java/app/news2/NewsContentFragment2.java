/*
 * Shows feature articles one per page in a ViewPager that recycles three page views. The page
 * index modulo three picks the view holder, and showNewsContent fills in that page's headline and
 * time. Only the page on screen gets a freshly built WebView, which is filled from contentCache or
 * from a body fetched and parsed on a background thread. The parsed body reaches _refreshUI on the
 * main thread as a handler message, where it is cached, rendered, and stored as currentBody for
 * sharing. setData must run before onCreateView, because initViews reads newsItems.size().
 */
package app.news2;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import app.chart2.NewsAuthorUtils;
import app.market.FeatureNewsParser;
import ui.pager.ViewListPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsContentFragment2 extends RefreshContentFragment {
    private LayoutInflater inflater;
    private ViewPager viewPager;
    /**
     * Holds the three recycled page layouts; the adapter receives this list and the article count
     * separately.
     */
    private List<View> pageViews = new ArrayList<>();
    /**
     * At most one WebView exists at a time, and it always belongs to the page on screen;
     * destroyWebView must run before a new one replaces it.
     */
    private WebView webView;
    private String fontStyle, imageStyle, requestUrl;
    /**
     * Article HTML bodies keyed by the news id that the content response returned; cleared when
     * the view is destroyed.
     */
    private HashMap<String, String> contentCache = new HashMap<>();
    private String langCode, featureUrlBase;
    public int currentPosition;
    private ViewListPagerAdapter pagerAdapter;
    public ArrayList<HashMap<String, Object>> newsItems;
    /**
     * Formatted text of the article on screen, or null while its body is still loading; sharing is
     * blocked while it is empty.
     */
    public String currentBody;
    private final int viewCount = 3;
    private ViewHolder[] viewHolders;
    /**
     * Headline from the latest content reply; it is applied and cleared only when that reply is
     * for the page on screen.
     */
    private String pendingHeadline;

    @SuppressLint("SetJavaScriptEnabled")
    private void showNewsContent(int position, boolean fromScroll) {

        // Null until setData has run.
        if (newsItems == null) return;

        // Throws if position is outside newsItems; callers pass pager positions, and the adapter's
        // count is newsItems.size().
        HashMap<String, Object> item = newsItems.get(position);

        final String headline, timestamp, nid;
        headline = (String) item.get("hl");

        String newsDate = (String) item.get("timestamp");
        timestamp = NewsAuthorUtils.formatTime(newsDate);
        nid = (String) item.get("newsid");
        // Three holders serve every page, so page 7 uses holder 7 % 3 = 1, the same holder as
        // pages 1 and 4.
        int pos = position % viewCount;

        viewHolders[pos].headlineView.setText(headline);
        viewHolders[pos].timestampView.setText(timestamp);
        // Clears whatever the holder showed for an earlier page, so off-screen pages keep only the
        // headline and time.
        viewHolders[pos].contentLayout.removeAllViews();
        //添加webview要新開
        if (position == currentPosition) {
            destroyWebView();
            webView = new WebView(AppUtils.mainActivity);
            webView.setVerticalScrollBarEnabled(false);
            ViewGroup.LayoutParams webViewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            webView.setLayoutParams(webViewLayoutParams);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            viewHolders[pos].contentLayout.addView(webView);
        }

        // A cached body is rendered only on the page on screen; other pages have no WebView to
        // load it into.
        if (contentCache.get(nid) != null) {
            final String body = contentCache.get(nid);
            if (position == currentPosition) {
                loadContentIntoWebView(webView, body);
                String formatContent = NewsAuthorUtils.formatNewsContnet(body);
                // Strips every "<p>" tag, but only when the formatted text starts with one.
                currentBody = formatContent.startsWith("<p>") ? formatContent.replace("<p>", "") : formatContent;
            }
        } else {
            if (fromScroll) {
                // Blanks the WebView so the previous article isn't shown while the new one loads.
                webView.loadUrl("about:blank");
                currentBody = null;
                // With nid "123" and langCode "en", this builds featureUrlBase +
                // "123&lang=en&product=trade".
                requestUrl = featureUrlBase + nid + "&lang=" + langCode;
                requestUrl += "&product=trade";
                setLoadingVisibility(true);
                RequestCommand.send4StringData(new TagResponseListener(position) {
                    @Override public void onResponse(final String res) {
                        setLoadingVisibility(false);
                        new Thread() {
                            @Override public void run() {
                                // Parsing runs off the main thread; the result travels to
                                // _refreshUI as a message, not through shared fields.
                                HashMap<String, Object> map = FeatureNewsParser.getFeatureContent(res);
                                String body, nid = null;

                                try {
                                    body = (String) map.get("content");
                                    nid = (String) map.get("newsid");
                                    String hl = (String) map.get("hl");
                                    // An empty or missing body sends no message, so the page stays
                                    // blank with the loading indicator already hidden.
                                    if (body != null && !"".equals(body)) {
                                        Message msg = mHandler.obtainMessage();
                                        // _refreshUI matches this code; arg2 carries the page
                                        // position, so a reply that arrives after the user swipes
                                        // away is cached but not shown.
                                        msg.what = 2015;
                                        msg.arg2 = position;
                                        msg.obj = body;
                                        msg.getData().putString("nid", nid);
                                        if (hl != null && !"".equals(hl)) msg.getData().putString("hl", hl);
                                        mHandler.sendMessage(msg);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                }, null, requestUrl, "");
            }
        }
    }

    /**
     * Builds the three page views and wires the pager; it needs inflater, viewPager and newsItems
     * to be set already.
     */
    private void initViews() {
        pageViews.clear();
        viewHolders = new ViewHolder[viewCount];
        for (int i = 0; i < viewCount; i++) {
            View webContentView = inflater.inflate(R.layout.com_talrotia_news_webview_content, null);
            viewHolders[i] = new ViewHolder();
            viewHolders[i].headlineView = webContentView.findViewById(R.id.headline);
            viewHolders[i].timestampView = webContentView.findViewById(R.id.timestamp);
            // Bottom padding scales with screen density and the app's resize factor; for example,
            // density 2 and resize 1 give 24 px.
            viewHolders[i].timestampView.setPadding(0, 0, 0, (int) (AppUtils.density * 12.0F * AppUtils.getResize()));
            viewHolders[i].contentLayout = webContentView.findViewById(R.id.content_ll);
            AppUtils.setTextSize(viewHolders[i].timestampView, NewsAuthorUtils.getDateSize());
            AppUtils.setTextSize(viewHolders[i].headlineView, NewsAuthorUtils.getHeadLineSize());
            pageViews.add(webContentView);
        }
        // The adapter reports newsItems.size() pages while holding only three views, and it
        // recycles them through the instantiate callback.
        pagerAdapter = new ViewListPagerAdapter(pageViews, newsItems.size());
        pagerAdapter.setInstantsListener(new ViewListPagerAdapter.InstantiateListener() {
            @Override public void doSome(int pos) {
                // A fetch is allowed only for the current page; neighbours built ahead of time get
                // just their headline and time.
                showNewsContent(pos, pos == currentPosition);
            }
        });
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageSelected(int position) {
                // A repeated selection of the same page is ignored, so it doesn't rebuild the
                // WebView or fetch again.
                if (currentPosition != position) {
                    currentPosition = position;
                    showNewsContent(position, true);
                }
            }

            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override public void onPageScrollStateChanged(int state) {
            }
        });

        // The style resource is a format string filled with the feature font size and line
        // spacing, then wrapped in a style tag placed before every body.
        fontStyle = "<style>"
                + String.format(AppUtils.getString(R.string.com_talrotia_content_webstyle),
                1.0 * NewsAuthorUtils.getFeatureFontSize(), NewsAuthorUtils.getLineSpace()) + "</style>";
        imageStyle = "<style>" + AppUtils.getString(R.string.com_talrotia_content_webimgstyle) + "</style>";
        featureUrlBase = AppUtils.getString(R.string.com_talrotia_news_feature_content);
        // checkLan(ENG) selects English and checkLan(SC) selects Simplified Chinese. Anything else
        // uses Traditional Chinese.
        if (SettingLibHelper.checkLan(SettingLibHelper.ENG)) {
            langCode = "en";
        } else if (SettingLibHelper.checkLan(SettingLibHelper.SC)) langCode = "sc";
        else langCode = "tc";
        // Jumps to the start page without animation once the adapter is set.
        viewPager.setCurrentItem(currentPosition, false);
    }

    @Override public void _refreshUI(Message msg) {
        if (msg.what == 2015) {
            // Replies that arrive after onDestroyView are dropped, because the holders are gone.
            if (viewHolders == null) return;
            contentCache.put(msg.getData().getString("nid"), (String) msg.obj);
            pendingHeadline = msg.getData().getString("hl");
            if (currentPosition == msg.arg2) {
                if (pendingHeadline != null) {
                    viewHolders[currentPosition % viewCount].headlineView.setText(pendingHeadline);
                    // Also writes the new headline into the shared list item, so later renders and
                    // shares use it.
                    newsItems.get(currentPosition).put("hl", pendingHeadline);
                    pendingHeadline = null;
                }
                loadContentIntoWebView(webView, (String) msg.obj);
                // currentBody is updated only by the reply for the page on screen.
                // replace removes every "<p>", not just the leading one, so "<p>a<p>b" becomes "ab".
                String formatContent = NewsAuthorUtils.formatNewsContnet((String) msg.obj);
                currentBody = formatContent.startsWith("<p>") ? formatContent.replace("<p>", "") : formatContent;
            }
        }
    }

    /**
     * The pager is built in code rather than inflated; createView comes from the base class and
     * wraps it.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        viewPager = new ViewPager(AppUtils.context);
        initViews();
        return createView(viewPager);
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Clears the holders and cache so late replies and font changes do nothing until the view
        // is rebuilt.
        pageViews.clear();
        destroyWebView();
        contentCache.clear();
        viewHolders = null;
    }

    @Override public void performRequest(boolean sendRefreshRequest) {
        // No list request is needed here; this only ends the base class's retry state if one
        // exists.
        if (AppUtils.getmRetry() != null) AppUtils.getmRetry().retryFinish();
    }

    /**
     * Article bodies are fetched per page in showNewsContent, so there is nothing to send here.
     */
    @Override public void sendRequest(boolean sendRefreshRequest) {

    }

    // Hands over the feature list and the page to open on; must run before the view is created.
    public void setData(ArrayList<HashMap<String, Object>> list, int position, boolean hasAd) {
        newsItems = list;
        currentPosition = position;
    }

    // Applies the font settings chosen in FontSizePopup to the headlines and the article on screen.
    public void setFontLine() {
        // Does nothing before the views exist or after they are destroyed.
        if (viewHolders == null) return;
        for (ViewHolder holder : viewHolders) {
            AppUtils.setTextSize(holder.timestampView, NewsAuthorUtils.getDateSize());
            AppUtils.setTextSize(holder.headlineView, NewsAuthorUtils.getHeadLineSize());
        }
        // Rebuilds the style prefix in the same way initViews does, so the next render uses the
        // new sizes.
        fontStyle = "<style>"
                + String.format(AppUtils.getString(R.string.com_talrotia_content_webstyle),
                1.0 * NewsAuthorUtils.getFeatureFontSize(), NewsAuthorUtils.getLineSpace()) + "</style>";
        // Only a cached body for the page on screen is re-rendered; if it is still loading, the
        // new style applies when the reply arrives.
        String body = newsItems == null ? null : contentCache.get((String) newsItems.get(currentPosition).get("newsid"));
        if (body != null && webView != null) loadContentIntoWebView(webView, body);
    }

    // Shares the article on screen once its body has loaded.
    public void getShareFunctionData(ImageView view) {
        if (newsItems == null || TextUtils.isEmpty(currentBody)) return;
        HashMap<String, Object> item = newsItems.get(currentPosition);
        NewsAuthorUtils.showShareInterface(AppUtils.mainActivity, view, item, currentBody,
                AppUtils.getString(R.string.com_talrotia_news_normal_share) + item.get("newsid"));
    }

    private void loadContentIntoWebView(WebView view, String body) {
        // The body is placed between the font style and the image style, and loaded with no base
        // URL.
        String content = fontStyle + body + imageStyle;
        view.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
    }

    private void destroyWebView() {
        if (webView == null) return;
        // The view is detached from its layout before it is destroyed, and the field is nulled so
        // a repeated call returns at once.
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) parent.removeView(webView);
        webView.destroy();
        webView = null;
    }

    @Override public boolean onBackPressed() {
        // Leaves back handling to the base fragment.
        return super.onBackPressed();
    }

    /**
     * The views of one recycled page; the holder index equals the pager position modulo three.
     */
    private class ViewHolder {
        TextView headlineView, timestampView;
        LinearLayout contentLayout;
    }
}
