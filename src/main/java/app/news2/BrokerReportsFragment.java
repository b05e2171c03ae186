/*
 * Shows a paged list of broker reports grouped under section headers, and fills in stock names for
 * the codes those reports mention. Each response is parsed into sections, per-section lists and a
 * flat list, then merged into the accumulated fields before the whole set is handed to the
 * adapter. The codes from each page are sent as a quote request, and matching quotes from _refresh
 * fill nameMap. That map reaches the adapter through mHandler message 10000. The first page is
 * loaded only when loadPending is set, which happens when the fragment becomes visible; later
 * pages use the last date and id as a cursor.
 */
package app.news2;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.talrotia.centaline.android.R;
import com.talrotia.centaline.vioo.AdvertisementHelper;
import com.talrotia.centaline.vioo.ViooWebpageUrlConstants;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.Response;

import app.market.FeatureNewsParser;
import app.chart2.NewsAuthorUtils;
import app.model.QuoteData;
import app.model.RefreshItem;
import app.request.RequestApi;
import app.util.LoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrokerReportsFragment extends RefreshContentFragment {
    private View contentView;
    private PinnedHeaderListView listView;
    private BrokerNewsAdapter adapter;
    private HashMap<String,String> nameMap = new HashMap<>();
    private boolean updatePending;
    /**
     * Cursor for load-more requests, taken from the "newsdate" and "newsid" keys of the latest
     * response; it is empty until the first response that carries those keys.
     */
    private String lastNewsDate = "";
    private String lastNewsId = "";
    /**
     * When true, the next parsed page gets ad tags inserted once, then the flag is cleared; it is
     * set only outside a dynamic session.
     */
    private boolean adTagNeeded = false;
    private boolean loadPending = true;
    private int pageCount = 0;
    /**
     * Accumulates items per section header across pages; sectionHeaders keeps the order in which
     * headers were first seen.
     */
    private Map<String, ArrayList<HashMap<String,Object>>> newsByCode = new HashMap<>();
    private ArrayList<HashMap<String,Object>> newsList = new ArrayList<>();
    private List<String> sectionHeaders = new ArrayList<>();

    private void initViews() {
        listView = (PinnedHeaderListView) contentView.findViewById(R.id.a_share_list);
        adapter = new BrokerNewsAdapter(getContext());
        listView.initFooterView();
        listView.SetOnLoadingMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadingMore() {
                loadNews(true);
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new PinnedHeaderListView.OnPinnedItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
                // An id of -1 is ignored, so such rows open nothing.
                if (id == -1) {
                    return;
                }
                // isAd is true only when the ad mode is non-zero and the session is not dynamic;
                // only then do ids 2 and 5 return without opening anything.
                boolean isAd = ConfigurationUtils.getCurrentAdMode() == 0 || AppUtils.isDynamicSession ? false : true;
                if (isAd) {
                    if (id == 2 || id == 5) {
                        return;
                    }
                }
                AppUiHelper.setGAscreen("News_BrokerReportsContent");
                // The item id is cast to int and used as the index into the adapter's recentItems.
                AppUiHelper.startNewsContentAct(5, adapter.recentItems, (int) id, isAd);
            }

            @Override
            public void onSectionClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        if (!AppUtils.isDynamicSession) {
            adTagNeeded = true;
        }
    }

    /**
     * Clears the accumulated pages and re-arms ad tagging so a fresh first load starts from an
     * empty list; sendRequest calls it just before loadNews(false).
     */
    private void reset() {
        pageCount = 0;
        if (!AppUtils.isDynamicSession) {
            adTagNeeded = true;
        }
        sectionHeaders.clear();
        newsByCode.clear();
        newsList.clear();
    }

    private void loadNews(boolean isLoadMore) {
        Response.Listener<String> brokerListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                List<String> _sections = new ArrayList<>();
                Map<String, ArrayList<HashMap<String,Object>>> _data = new HashMap<>();
                ArrayList<HashMap<String,Object>> _list = new ArrayList<>();
                // codes is replaced on every response, so requestStockNames and _refresh only
                // consider the codes of the latest page.
                codes = new ArrayList<>();

                HashMap<String, Object> result = FeatureNewsParser.formatBrokerNewsList(s, _sections, _data, _list, codes);

                if (result.containsKey("newsdate")) {
                    lastNewsDate = result.get("newsdate").toString();
                }
                if (result.containsKey("newsid")) {
                    lastNewsId = result.get("newsid").toString();
                }
                // Ad tags go into this page's sections before the merge, so only the first page
                // after a reset receives them.
                if (adTagNeeded) {
                    NewsAuthorUtils.addAdTag(_sections, _data);
                    adTagNeeded = false;
                }

                for (String code : codes) {
                    QuoteData quoteData = new QuoteData(code);
                    resultMap.put(code, quoteData);
                }
                requestStockNames();

                for (int i=0; i<_sections.size();i++) {
                    // A new header is appended with its list; a known header has the page's items
                    // appended to the list already stored, so earlier pages keep their place ahead
                    // of later ones.
                    if (!sectionHeaders.contains(_sections.get(i))) {
                        sectionHeaders.add(_sections.get(i));
                        newsByCode.put(_sections.get(i), _data.get(_sections.get(i)));
                    } else {
                        (newsByCode.get(_sections.get(i))).addAll(_data.get(_sections.get(i)));
                        newsByCode.put(_sections.get(i), (newsByCode.get(_sections.get(i))));
                    }
                }
                newsList.addAll(_list);
                if (adapter != null) {
                    adapter.setData(sectionHeaders, newsByCode, newsList);
                    listView.setLoadingView(false);
                }
                pageCount += 1;
                // The footer hides after the eleventh page or after any page with fewer than 100
                // items; for example a page of 80 items hides it, while a full 100-item page on
                // page 3 keeps it shown.
                if (pageCount > 10 || _list.size() < 100) {
                    listView.setFooterVisibility(false);
                } else {
                    listView.setFooterVisibility(true);
                }
            }
        };
        // Load-more passes the stored date and id so the server continues after the last item; a
        // first load omits them.
        if (isLoadMore) {
            RequestApi.requestNewsBrokerList(brokerListener, lastNewsDate, lastNewsId);
        } else {
            RequestApi.requestNewsBrokerList(brokerListener);
        }
    }

    /**
     * Builds a comma-terminated list, so codes "A" and "B" give "A,B,", and sends the quote
     * request on AppUtils.threadPool.
     */
    private void requestStockNames() {
        String pCodes = "";
        for (String code : codes) {
            pCodes += code + ",";
        }
        final String finalPCodes = pCodes;
        AppUtils.threadPool.execute(new Runnable() {
            @Override
            public void run() {
                RequestCommand.sendQuoteRequestBmp(null, AppUtils.getString(R.string.com_talrotia_stock_name), finalPCodes, "");
            }
        });
    }

    private void cacheStockName(String code, Map<String,Object> valueMap) {
        // A code of "0" is never cached.
        if ("0".equals(code)) {
            return;
        }

        String name = "";
        // The name is built from fields "2", "3" and "4"; with none of them present it stays
        // empty.
        if (valueMap.containsKey("2") || valueMap.containsKey("3") || valueMap.containsKey("4")) {
            name = AppUtils.processCodeName(valueMap.get("2"), valueMap.get("3"), valueMap.get("4"));
        }
        // Codes containing a dot and longer than three characters are stored without their first
        // three characters, so "XY.1234" is keyed as "1234".
        if (code.contains(".") && code.length() > 3) {
            nameMap.put(code.substring(3), name);
        } else {
            nameMap.put(code, name);
        }
    }

    @Override
    public void _refresh(List<RefreshItem> list) {
        super._refresh(list);
        for (RefreshItem item : list) {
            if(item instanceof QuoteQueue) {
                QuoteQueue quoteQueue = (QuoteQueue) item;
                if(quoteQueue.size() > 0) {
                    for(QuoteStruct quote : quoteQueue.getQueue()) {
                        String code = quote.getCode();
                        Map<String,Object> valueMap = quote.getFieldValueMap();
                        // Only quotes whose code is in the current codes list and has a resultMap
                        // entry update nameMap.
                        if (TextUtils.isEmpty(code) || !codes.contains(code)) {
                            continue;
                        }
                        QuoteData quoteData = (QuoteData)resultMap.get(code);
                        if (quoteData == null) {
                            continue;
                        }
                        cacheStockName(code, valueMap);
                        updatePending = true;
                    }
                }
            }
        }
        // One message is sent per batch, however many quotes matched, and the loading indicator is
        // hidden at the same time.
        if (updatePending) {
            updatePending = false;
            mHandler.sendEmptyMessage(10000);
            setLoadingVisibility(false);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        // Passes the whole nameMap to the adapter.
        if (msg.what == 10000) {
            adapter.setNameMap(nameMap);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.com_talrotia_news_common, null);
        initViews();
        return createView(contentView);
    }

    @Override
    public void sendRequest(boolean isDelayed) {
        // Loads the first page only once per time the fragment becomes visible; other calls just
        // hide the loading indicator.
        if (loadPending) {
            reset();
            loadNews(false);
            loadPending = false;
        } else {
            setLoadingVisibility(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            AdvertisementHelper.checkIsAdvertisementRequired(ViooWebpageUrlConstants.Query.Type.BANNER, ViooWebpageUrlConstants.Query.Screen.INFO, AppUtils.getMenuChangedCallback()::updateAD);
            // Setting loadPending here makes the next sendRequest reset and reload; hiding the
            // fragment clears it.
            loadPending = true;
            AppUiHelper.setGAscreen("News_BrokerReports");
        } else {
            loadPending = false;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
