/*
 * Shows news related to one stock code in a pinned-header list grouped by topic, with
 * pull-to-refresh and paged load-more. sendRequest clears state and loads the first page only when
 * shouldRefresh is armed. loadNews parses each response into fresh containers off the UI thread,
 * then merges them on mHandler into the shared topicList, newsMap and newsList and hands them to
 * the adapter. loadGeneration drops responses that arrive after a clear, and newsDate/newsId carry
 * the paging cursor from the latest response into the load-more query.
 */
package news.related;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.android.volley.Response;

import app.util.LoadMoreListener;

import adapter.NewsSectionAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.chart2.NewsAuthorUtils;

import app.market.FeatureNewsParser;

import app.request.RequestApi;

public class RelatedNewsFragment extends RefreshContentFragment {


    /**
     * Paging cursor from the latest merged response; it stays empty until a response carries the
     * matching keys.
     */
    private String newsDate = "";
    private String newsId = "";
    /**
     * Armed by visibility and pull-to-refresh, and consumed by sendRequest to decide between a
     * full reload and only hiding the loading view.
     */
    public boolean shouldRefresh = true;
    private PinnedHeaderListView listView;
    private NewsSectionAdapter adapter;
    private TransTextView emptyText;
    /**
     * Counts merged pages since the last clear and caps how far load-more can go.
     */
    private int pageIndex = 0;

    /**
     * Merged state that the adapter receives; in this code it is changed only inside mHandler
     * posts, so it is never touched by the parsing threads.
     */
    Map<String, ArrayList<HashMap<String, Object>>> newsMap = new HashMap<String, ArrayList<HashMap<String, Object>>>();
    ArrayList<HashMap<String, Object>> newsList = new ArrayList<HashMap<String, Object>>();
    /**
     * Volatile so the increment in clearData is seen by the merge check; a response keeps the
     * value it captured at request time and is dropped if the two differ.
     */
    private volatile int loadGeneration = 0;
    List<String> topicList = new ArrayList<String>();
    private String stockCode;

    /**
     * The load generation moves at once, while the fields, footer and adapter reset run later
     * through mHandler, after this method returns.
     */
    private void clearData() {
        // Incremented before posting, so a merge already queued on mHandler ahead of the reset
        // sees a new generation and is discarded instead of mixing old data into the cleared
        // lists.
        loadGeneration++;
        mHandler.post(() -> {
            pageIndex = 0;
            topicList.clear();
            newsMap.clear();
            newsList.clear();
            listView.setFooterVisibility(false);
            adapter.setEmptyData();
        });
    }

    private void initViews(View mainView) {
        listView = (PinnedHeaderListView) mainView.findViewById(R.id.list);
        adapter = new NewsSectionAdapter();
        adapter.setNeedTopic(true);
        emptyText = (TransTextView) mainView.findViewById(R.id.empty_tv);
        emptyText.setTextSize(18f);
        initFooter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id) {
                // Opens the content screen with the adapter's full raw item list and the clicked
                // row's id cast to int.
                AppUiHelper.startNewsContentAct(1, adapter.rawItems, (int) id, false);
            }

            @Override
            public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id) {
            }
        });
        swipe = (PullToRefreshLayout) mainView.findViewById(R.id.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                shouldRefresh = true;
                // shouldRefresh is set so that the next sendRequest clears and reloads from the
                // first page.
                performRequest(SettingLibHelper.updateType==1);
            }
        });
        listView.setSwipe(swipe);
        // A pending quote code is used once and then emptied, so later initViews calls fall back
        // to AppUtils.getQuoteCode.
        if (TextUtils.isEmpty(AppUiHelper.pendingQuoteCode)) {
            stockCode = AppUtils.getQuoteCode();
        } else {
            stockCode = AppUiHelper.pendingQuoteCode;
            AppUiHelper.pendingQuoteCode = "";
        }
    }


    private void initFooter() {
        listView.initFooterView();
        listView.SetOnLoadingMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadingMore() {
                // Builds the cursor from the encoded date, an underscore and the id; with id 42 it
                // ends in "_42". No clear happens here, so the page is appended under the current
                // generation.
                String newsdate = ("&newsdate_newsid_to=" + NewsAuthorUtils.encode(newsDate) + "_" + newsId);
                loadNews(newsdate);
            }
        });
    }

    @Override
    public void _refreshUI(Message msg) {
        // Message 101 rebinds the adapter, 2 ends every loading indicator after a merge, and 201
        // starts a request with false.
        switch (msg.what) {
            case 101:
                listView.setAdapter(adapter);
                break;
            case 2:
                setLoadingVisibility(false);
                listView.setLoadingView(false);
                // finishes the swipe only once per refresh, since the flag is reset here.
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
                adapter.notifyDataSetChanged();
                // With zero raw items the empty text shows; with one or more it hides.
                emptyText.setVisibility(adapter.rawItems.size() > 0 ? View.GONE : View.VISIBLE);
                break;
            case 201:
                performRequest(false);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.com_talrotia_calendar_ipo_new, container,
                false);
        initViews(v);
        return createView(v);
    }

    @Override
    public void sendRequest(boolean isUpdate) {
        // A full reload happens once per arming; while shouldRefresh is false, repeated calls only
        // hide the loading view.
        if (shouldRefresh) {
            clearData();
            loadNews("");
            shouldRefresh = false;
            return;
        }
        setLoadingVisibility(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Becoming visible arms a reload for the next request, and hiding disarms it.
        if (isVisibleToUser) {
            AppUiHelper.setGAscreen("Quote_RelNews");
            shouldRefresh = true;
        } else {
            shouldRefresh = false;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }


    private void loadNews(String s) {
        final int generation = loadGeneration;
        RequestApi.requestNewsRelated(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Each response is parsed on its own new thread, then merged through mHandler,
                // and the list refresh goes through mHandler message 2.
                new Thread() {
                    @Override
                    public void run() {
                        // These locals shadow the fields on purpose, so parsing never touches
                        // shared state from this thread.
                        List<String> topicList = new ArrayList<>();
                        Map<String, ArrayList<HashMap<String, Object>>> newsMap = new HashMap<String, ArrayList<HashMap<String, Object>>>();

                        ArrayList<HashMap<String, Object>> rawItems = new ArrayList<HashMap<String, Object>>();
                        HashMap<String, Object> hashMap = FeatureNewsParser.formatNewsList(response, topicList,
                                newsMap,
                                rawItems);
                        mHandler.post(() -> {
                        if (generation != loadGeneration) {
                            return;
                        }
                        // When a key is missing, the previous cursor value is kept.
                        if (hashMap.containsKey("newsdate2")) {
                            newsDate = hashMap.get("newsdate2").toString();
                        }
                        if (hashMap.containsKey("newsid")) {
                            newsId = hashMap.get("newsid").toString();
                        }
                        // A new topic is appended in first-seen order with its list. For a known
                        // topic, the items are added to the existing list. For example, stored [A]
                        // plus response [A, B] grows A's list and appends B.
                        for (int i = 0; i < topicList.size(); i++) {
                            if (!RelatedNewsFragment.this.topicList.contains(topicList.get(i))) {
                                RelatedNewsFragment.this.topicList.add(topicList.get(i));
                                RelatedNewsFragment.this.newsMap.put(topicList.get(i), newsMap.get(topicList.get(i)));
                            } else {
                                RelatedNewsFragment.this.newsMap.get(topicList.get(i))
                                        .addAll(newsMap.get(topicList.get(i)));
                                RelatedNewsFragment.this.newsMap.put(topicList.get(i),
                                        RelatedNewsFragment.this.newsMap.get(topicList.get(i)));
                            }

                        }

                        // Raw items are appended in arrival order, matching the list used to open
                        // articles on click.
                        RelatedNewsFragment.this.newsList.addAll(rawItems);
                        adapter.setData(RelatedNewsFragment.this.topicList, RelatedNewsFragment.this.newsMap,
                                RelatedNewsFragment.this.newsList);

                        // Queued after setData, so the refresh in message 2 sees the merged data.
                        mHandler.sendEmptyMessage(2);
                        pageIndex++;
                        // pageIndex is incremented first, so the footer can show after pages 1 to
                        // 10 but not after the 11th. A page under 100 items counts as the last.
                        // The footer is a view, so it is toggled here on the UI thread.
                        final boolean showFooter = pageIndex <= 10 && rawItems.size() >= 100;
                        listView.setFooterVisibility(showFooter);
                        });
                    }
                }.start();
            }
        }, stockCode, s);

    }


}
