/*
 * Shows news for the user's watchlist stocks as a pinned-section list with paged loading. When
 * needsReload is set, sendRequest clears the accumulated data and fetches the watchlist codes; if
 * any remain after normalizing, the first news page is requested. Each news response is parsed on
 * a worker thread, then merged on the handler thread into newsKeys, newsMap and newsItems, which
 * the adapter holds. newsDate and newsId from the latest page act as the cursor for load-more
 * requests. Message 0 makes _refreshUI hide the loading indicators and show the add layout only
 * when there are no items.
 */
package app.news2;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.talrotia.centaline.android.R;
import com.talrotia.centaline.vioo.AdvertisementHelper;
import com.talrotia.centaline.vioo.ViooWebpageUrlConstants;
import com.talrotia.centaline.vioo.ViooWebpageUrlConstants.Query.Screen;
import com.talrotia.centaline.vioo.ViooWebpageUrlConstants.Query.Type;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.mq.notification.NotificationUtils;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.android.volley.Response;
import com.talrotia.mq.setting.MessageFormatter;

import adapter.NewsSectionAdapter;
import app.market.FeatureNewsParser;
import app.request.RequestApi;
import app.chart2.NewsAuthorUtils;
import app.util.LoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WatchlistNewsFragment extends RefreshContentFragment {
    private final int startPage = 0;
    private View rootView;
    private TransTextView headerText;
    private View addLayout;
    private PinnedHeaderListView listView;
    private NewsSectionAdapter adapter;
    /**
     * resetList does not clear these, but first-page requests never send them.
     */
    private String newsDate = "", newsId = "";//用于加载更多新闻
    /**
     * needAdTag is set on init and reset outside a dynamic session and cleared by the first parsed
     * page, so ad tags go into one page per list; needsReload decides whether sendRequest fetches
     * anything.
     */
    private boolean needAdTag = false,needsReload = true;
    /**
     * Counts pages merged since the last reset; it caps load-more.
     */
    private int pageCount = 0;
    /**
     * Holds the deduplicated, normalized codes from the last successful code-list response.
     */
    private ArrayList<String> watchlistCode = new ArrayList<>();
    private final View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The title is stored before opening screen 998, and needsReload is set so the next
            // sendRequest rebuilds the list from a fresh code list.
            AppUiHelper.pendingTitle = AppUtils.getString(R.string.com_talrotia_watchlist_news_edit);
            AppUiHelper.startCommonAct(998);
            needsReload = true;
        }
    };

    private void resetList() {
        listView.setFooterVisibility(false);
        pageCount = 0;
        if(!AppUtils.isDynamicSession)
            needAdTag = true;
        // These are the same collections the adapter was given, so clearing them empties the list;
        // the redraw is posted through mHandler.
        newsKeys.clear();
        newsMap.clear();
        newsItems.clear();

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                listView.setLoadingView(false);
            }
        });
    }

    /**
     * These three lists accumulate every page since the last reset, and setData receives these
     * same instances each time.
     */
    List<String> newsKeys = new ArrayList<>();
    Map<String, ArrayList<HashMap<String, Object>>> newsMap = new HashMap<>();
    ArrayList<HashMap<String, Object>> newsItems = new ArrayList<>();

    private void requestNews(final boolean hasLoadMore) {
        Response.Listener requestListener = new Response.Listener<String>() {
            @Override
            public void onResponse(final String result) {
                // Parsing runs on a new thread; only the merge and the adapter calls are posted
                // back through mHandler.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        List<String> authorNames = new ArrayList<>();
                        Map<String, ArrayList<HashMap<String, Object>>> hmAuthorData = new HashMap<>();
                        ArrayList<HashMap<String, Object>> rawItems = new ArrayList<>();
                        // formatNewsList fills the three output collections and returns a map; its
                        // "newsdate2" and "newsid" entries, when present, become the next
                        // load-more cursor.
                        HashMap<String, Object> temp = FeatureNewsParser.formatNewsList(result, authorNames, hmAuthorData, rawItems);

                        if (temp.containsKey("newsdate2")) {
                            newsDate = temp.get("newsdate2").toString();
                        }
                        if (temp.containsKey("newsid")) {
                            newsId = temp.get("newsid").toString();
                        }

                        if (needAdTag) {
                            NewsAuthorUtils.addAdTag(authorNames, hmAuthorData);
                            needAdTag = false;
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                        // A section name not yet seen is appended to newsKeys with its list; a
                        // known name gets its items appended. Example: page 1 has sections A and
                        // B, page 2 has B and C, giving keys A, B, C, with B holding items from
                        // both pages.
                        for (int i = 0; i < authorNames.size(); i++) {
                            if (!newsKeys.contains(authorNames.get(i))) {
                                newsKeys.add(authorNames.get(i));
                                newsMap.put(authorNames.get(i), hmAuthorData.get(authorNames.get(i)));
                            } else {
                                newsMap.get(authorNames.get(i)).addAll(hmAuthorData.get(authorNames.get(i)));
                                newsMap.put(authorNames.get(i), newsMap.get(authorNames.get(i)));
                            }
                        }

                        newsItems.addAll(rawItems);


                        adapter.setData(newsKeys, newsMap, newsItems);
                        // Message 0 makes _refreshUI hide the loading views and switch the add
                        // layout.
                        mHandler.sendEmptyMessage(0);
                        pageCount++;
                        // pageCount is incremented first, so with full pages of 100 the footer
                        // stays after pages 1 to 10 and hides after page 11; any page with 99 or
                        // fewer items hides it at once.
                        if (pageCount <= 10 && rawItems.size() >= 100) {//最多十页，且本页满100条时才显示加载更多
                            listView.setFooterVisibility(true);
                        } else {
                            listView.setFooterVisibility(false);
                        }
                            }
                        });

                    }
                }.start();
            }
        };
        // Load-more adds the stored date and id cursor, while a first page sends only the codes.
        if (hasLoadMore) {
            RequestApi.requestNewsWatchlist(requestListener, QuoteHelper.convertToStringWithSome(watchlistCode), newsDate, newsId);
        } else {
            RequestApi.requestNewsWatchlist(requestListener, QuoteHelper.convertToStringWithSome(watchlistCode));
        }
    }

    /**
     * 请求自选股代码列表，有代码时再请求新闻；
     */
    private void requestWatchlistCodes() {
        RequestApi.requestPortfolioCodeList(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Success needs a non-empty map whose resultCode is "0" and whose "result" holds
                // the code list; each other path sends message 0, which clears loading and shows
                // the add layout.
                MessageFormatter formatter = new MessageFormatter();
                HashMap<String, Object> map = formatter.formatSelectMsges(response);
                if (map != null && map.size() > 0) {
                    String resultCode = map.get("resultCode").toString();
                    if (resultCode != null && resultCode.equals("0")) {
                        ArrayList<String> codeList = (ArrayList<String>) map.get("result");
                        watchlistCode.clear();
                        for (String s : codeList) {
                            try {
                                // Parsing and re-concatenating strips leading zeros, so "00700"
                                // becomes "700"; a non-numeric code throws and is skipped, and
                                // codes that normalize to the same value are kept once.
                                String normalizedCode = "" + Integer.valueOf(s);
                                if (!watchlistCode.contains(normalizedCode)) {
                                    watchlistCode.add(normalizedCode);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // With no usable codes no news request is made, and message 0 shows the
                        // add layout because the list was already reset.
                        if(watchlistCode==null||watchlistCode.size()==0){
                            mHandler.sendEmptyMessage(0);
                        }else{
                            requestNews(false);
                        }
                    } else {//Error

                        mHandler.sendEmptyMessage(0);
                    }
                } else {
                    mHandler.sendEmptyMessage(0);
                }

            }
        }, NotificationUtils.getFcmId());
    }

    /**
     * 初始化新闻列表
     */
    private void initViews() {
        // initLoadMore uses listView, so it runs after the lookup and before the adapter is
        // attached.
        addLayout = rootView.findViewById(R.id.add_ly);
        listView = (PinnedHeaderListView) rootView.findViewById(R.id.a_share_list);
        initLoadMore();
        adapter = new NewsSectionAdapter();//配置listView
        adapter.setNeedTopic(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, int tappedRow, long id) {
                if(id==-1){//id为-1时不是新闻项
                    return;
                }
                // Same ad rule as in the rumour list: with ads on, ids 2 and 5 are ignored; mode 1
                // opens the content screen for watchlist news.
                boolean needsAddAd = ConfigurationUtils.getCurrentAdMode() != 0 && !AppUtils.isDynamicSession;
                if(needsAddAd){
                    if(id==2 || id==5){
                        return;
                    }
                }
                AppUiHelper.setGAscreen("News_Watchlist");
                AppUiHelper.startNewsContentAct(1, adapter.rawItems, (int) id, needsAddAd);
            }

            @Override
            public void onSectionClick(AdapterView<?> parent, View view, int section, long id) {

            }
        });
        addLayout.setOnClickListener(editClickListener);
        // If there is a parent fragment it is cast to NewsMainFragment, and its edit button shares
        // the add layout's listener.
        NewsMainFragment parentFragment = (NewsMainFragment) getParentFragment();
        if (parentFragment != null) {
            headerText = parentFragment.editButton;
            headerText.setOnClickListener(editClickListener);
        }
    }

    /**
     * 初始化加载更多功能
     */
    private void initLoadMore() {
        if(!AppUtils.isDynamicSession)
            needAdTag = true;
        listView.initFooterView();
        // Scrolling into the footer requests the next page using the stored cursor.
        listView.SetOnLoadingMoreListener(new LoadMoreListener() {

            @Override
            public void onLoadingMore() {
                requestNews(true);
            }
        });
    }

    @Override
    public void _refreshUI(Message msg) {
        if (msg.what == 0) {
            setLoadingVisibility(false);
            listView.setLoadingView(false);
            // Once items exist, needsReload is cleared, so later sendRequest calls only hide the
            // loading view until something sets it again.
            if (adapter != null && adapter.rawItems.size() > 0) {
                needsReload = false;
                if (addLayout != null) {
                    addLayout.setVisibility(View.GONE);
                }
            }else {
                if (addLayout != null) {
                    addLayout.setVisibility(View.VISIBLE);
                    listView.setFooterVisibility(false);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_news_watchlist, null);
        initViews();
        return super.createView(rootView);
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Acts only when scrolled away from the top, returning true after jumping to the first row
        // and requesting again; otherwise it returns false.
        if (listView != null && listView.getScroll() != 0) {
            listView.setSelection(0);
            performRequest(false);
            return true;
        }
        return false;
    }

    @Override
    public void sendRequest(boolean updateOrder) {
        // Without a pending reload the current list is kept and only the loading view is hidden.
        if(needsReload) {
            resetList();
            requestWatchlistCodes();
        }else{
            setLoadingVisibility(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // needsReload follows visibility and is set before the superclass call: showing the
        // fragment makes the next sendRequest reload, hiding it clears the flag.
        needsReload = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) AdvertisementHelper.checkIsAdvertisementRequired(ViooWebpageUrlConstants.Query.Type.BANNER,ViooWebpageUrlConstants.Query.Screen.INFO, AppUtils.getMenuChangedCallback()::updateAD);
    }
}
