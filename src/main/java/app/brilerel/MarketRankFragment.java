/*
 * Shows one market ranking list (stocks, warrants or CBBCs, picked by marketType) with a row of
 * tabs, each tab selecting a sort field, order and filter. sendRequest asks for the sorted codes
 * over either a TCP sort subscription or a URL request, depending on the isActive flag set in
 * initView. URL results come to handleCode, which rebuilds the row map and requests quotes through
 * quoteCallback. TCP results come to handleSortStruct, which reconciles the row map and moves
 * quote subscriptions on a worker thread. Shared code lists and subscriptions are guarded by
 * codesLock, and quote updates reach the caller's handler as one message per batch.
 */
package app.brilerel;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import app.market2.BarLayoutHelper;
import app.model.QuoteData;
import app.request.RequestApi;
import app.request.UsIndustryRequests;
import adapter.WatchlistListAdapter;
import sort.SortResult;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.components.MyListView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketRankFragment extends QuoteRequestBase {
        private View rootView;
        private LinearLayout noDataLayout;
        public WatchlistListAdapter adapter;
        private MyListView listView;
        /**
         * Codes of the rows in display order; the adapter is handed this same list, so it is
         * refilled in place rather than replaced.
         */
        public List<String> codeList = new ArrayList<>();
        /**
         * One QuoteData per displayed code, keyed by code; quote updates for a code without an
         * entry here are ignored.
         */
        public Map<String, Object> stockDataMap = new HashMap<>();
        /**
         * Codes of the latest non-empty sort result, read by RankRequestThread; guarded by
         * codesLock.
         */
        public List<String> lastCodes = new ArrayList<>();
        /**
         * Codes whose quotes are currently subscribed, so that later removals know what to drop;
         * guarded by codesLock.
         */
        public List<String> requestedCodes = new ArrayList<>();
        /**
         * Guards lastCodes and requestedCodes, which are touched both by the caller of
         * handleSortStruct or removeRequest and by RankRequestThread.
         */
        private final Object codesLock = new Object();
        /**
         * Row count asked for in every sort request, always starting from offset 0.
         */
        private int pageSize = 10;
        private int marketType; //0 stocks, 1 warrant, 2 CBBC
        private int currentTab;
        private TransTextView tabButton1;
        private TransTextView tabButton2;
        private TransTextView tabButton3;
        private TransTextView tabButton4;
        private TransTextView tabButton5;
        private TransTextView tabButton6;
        private TransTextView tabButton7;
        private TransTextView tabButton8;
        private String sortUrl;
        private String sortSource;
        private String sortOrder = "D"; //排序 A D
        private String sortField = "1"; //排序字段
        public int requestId = -1;
        private String filterExpr = ""; //过滤条件
        private final int tabIndex0 = 0;
        private final int tabIndex1 = 1;
        private final int tabIndex2 = 2;
        private final int tabIndex3 = 3;
        private final int tabIndex4 = 4;
        private final int tabIndex5 = 5;
        private final int tabIndex6 = 6;
        private int lastTab = -1;
        private final String sortOrderAsc = "A";
        private final String sortOrderDesc = "D";

        private Drawable selectedBackground;
        private Drawable unselectedBackground;
        private int inactiveTextColor;
        private int activeTextColor;
        public  String extraParams = "";
        private String rankType = "1"; //1 stocks, 2 CBBC, 3 warrant
        /**
         * Static, so the chosen tab per market type outlives this instance and is restored by
         * initBtn.
         */
        public static int savedTabDefault = 0;
        public static int savedTabWarrant = 0;
        public static int savedTabCbbc = 0;
        private ArrayList<TransTextView> tabButtons = new ArrayList<>();
        private List<String> tabTitles = new ArrayList<>();

        /**
         * Maps a tab index to the sort parameters sent by sendRequest. filterExpr and sortSource
         * are reset first so a filter from the gainers or losers tab does not carry over. For
         * example, tab 1 gives field "36", order "A" and filter "36<0".
         */
        private void updateSortParams(int currentTab) {
            noDataLayout.setVisibility(View.GONE);
            filterExpr = "";
            sortSource = "content_dl";
            // There is no default case, so an index above 6 keeps the previous sortField and
            // sortOrder.
            switch (currentTab) {
                case tabIndex0: //涨幅榜
                    sortField = "36";
                    sortOrder = sortOrderDesc;
                    filterExpr = "36>0";
                    break;
                case tabIndex1:  //跌幅榜
                    sortField = "36";
                    sortOrder = sortOrderAsc;
                    filterExpr = "36<0";
                    break;
                case tabIndex2:
                    sortField = "235";
                    sortOrder = sortOrderDesc;
                    break;
                case tabIndex3:
                    sortField = "38";
                    sortOrder = sortOrderDesc;
                    break;
                case tabIndex4: //沽空金额榜
                    sortField = "78";
                    sortOrder = sortOrderDesc;
                    sortSource = "content_dl";
                    break;
                case tabIndex5:
                    sortField = "95";
                    sortOrder = sortOrderDesc;
                    sortSource = "content_dl";
                    break;
                case tabIndex6:
                    sortField = "96";
                    sortOrder = sortOrderDesc;
                    sortSource = "content_dl";
                    break;
            }
            // sortUrl is rebuilt on every tab change from a string resource formatted with
            // sortSource; only the URL request path reads it.
            sortUrl = AppUtils.getString(R.string.com_talrotia_sort_url, sortSource);
        }


        public  void setLastIndex(int value) {
            lastTab = value;
        }

        /**
         * Clears the old tab's look before marking the current one; it skips the reset when the
         * tab did not change, so the selected tab is never styled as unselected. lastTab and
         * currentTab must be valid indexes into tabButtons.
         */
        private void updateTabHighlight() {
            if (lastTab != -1 && lastTab != currentTab) {
                AppUtils.setBackgroundDrawable(tabButtons.get(lastTab), unselectedBackground);
                tabButtons.get(lastTab).setTextColor(inactiveTextColor);
            }
            AppUtils.setBackgroundDrawable(tabButtons.get(currentTab), selectedBackground);
            tabButtons.get(currentTab).setTextColor(activeTextColor);
        }

        /**
         * Receives quote batches from the RequestApi calls in handleCode; only handleQuoteData
         * does any work.
         */
        RefreshContentLibFragment.QuoteResponseListener quoteCallback = new RefreshContentLibFragment.QuoteResponseListener() {
            @Override
            public void handleTime(String[] followTime) {

            }

            @Override
            public void errorResponse() {

            }

            @Override
            public void handleQuoteData(QuoteQueue quoteQueue) {
                // An empty batch sends no message. Otherwise every struct is applied first, and
                // then at most one message is sent, whose code depends on the market type.
                if (quoteQueue.size() > 0) {
                    for (QuoteStruct quoteStruct : quoteQueue.getQueue()) {
                        handleQuoteStruct(quoteStruct, null);
                    }
                    // sendMessage only fires if handleQuoteStruct set isSubscribed for at least
                    // one row in this batch.
                    switch (marketType) {
                        case 0:
                            sendMessage(32134);
                            break;
                        case 1:
                            sendMessage(32135);
                            break;
                        case 2:
                            sendMessage(32136);
                            break;
                        default:
                            break;
                    }
                }
            }
        };

        /**
         * Expects a comma-separated list of codes from the URL path. It replaces the rows, shows
         * the no-data layout when the list is empty, and otherwise requests quotes for all codes
         * in one CSV request. The request variant is chosen by market type, the current tab and
         * the quote-type configuration.
         */
        public void handleCode(String returnCodes) {
            codeList.clear();
            codeList.addAll(QuoteHelper.convertStringToList(returnCodes, ","));
            // The adapter is given codeList itself, so later in-place changes to it are what the
            // list renders.
            adapter.setList(codeList);
            if (codeList.size() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
            } else {
                // Every row gets a fresh QuoteData here, so values shown before this call are
                // dropped until the new quotes arrive.
                structureDataForSort(codeList);
                // For stocks, tab 4 always uses the short-sell request. With either SS quote type,
                // tabs 5 and 6 use the DL request and the other tabs use the plain one; without
                // either type, every tab uses DL. Warrants and CBBCs only switch between plain and
                // DL by quote type.
                switch (marketType) {
                    case 0:
                        if (currentTab == 4) {
                            RequestApi.requestMarketRankShortSell(quoteCallback, QuoteHelper.convertToCsvString(codeList));
                        } else {
                            if (ConfigurationUtils.isHkQuoteTypeSs() | ConfigurationUtils.isHkQuoteTypeMobileSs()) {
                                if (currentTab == 5 || currentTab == 6) {
                                    RequestApi.requestMarketRankHKStockDL(quoteCallback, QuoteHelper.convertToCsvString(codeList));
                                } else {
                                    RequestApi.requestMarketRankHKStock(quoteCallback, QuoteHelper.convertToCsvString(codeList));
                                }
                            } else {
                                RequestApi.requestMarketRankHKStockDL(quoteCallback, QuoteHelper.convertToCsvString(codeList));
                            }
                        }
                        break;
                    case 1:
                        if (ConfigurationUtils.isHkQuoteTypeSs() | ConfigurationUtils.isHkQuoteTypeMobileSs()) {
                            RequestApi.requestMarketRankWarrant(quoteCallback, QuoteHelper.convertToCsvString(codeList));
                        } else {
                            RequestApi.requestMarketRankWarrantDL(quoteCallback, QuoteHelper.convertToCsvString(codeList));
                        }
                        break;
                    case 2:
                        if (ConfigurationUtils.isHkQuoteTypeSs() | ConfigurationUtils.isHkQuoteTypeMobileSs()) {
                            RequestApi.requestMarketRankCbbc(quoteCallback, QuoteHelper.convertToCsvString(codeList));
                        } else {
                            RequestApi.requestMarketRankCbbcDL(quoteCallback, QuoteHelper.convertToCsvString(codeList));
                        }
                        break;
                    default:
                        break;
                }
            }
        }


        /**
         * Copies one quote's field values into that code's QuoteData, but only for a non-empty
         * code that is currently listed and already has an entry in stockDataMap.
         */
        public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> bidAskMap) {
            String stockCode = quoteStruct.getCode();
            Map<String, Object> fieldMap = quoteStruct.getFieldValueMap();
            if (stockCode != null && !"".equals(stockCode) && codeList.contains(stockCode)) {
                QuoteData quoteDetails = (QuoteData) stockDataMap.get(stockCode);
                if (quoteDetails != null) {
                    setReturnData(stockCode, quoteDetails, fieldMap);
                    // This flag marks that at least one row changed, which sendMessage consumes.
                    isSubscribed = true;
                }
            }
        }

        /**
         * Handles a sorted code list from the TCP sort subscription. codeList is refilled in
         * place, and stockDataMap is reconciled against the previous codes so that surviving rows
         * keep their values. Adapter and visibility updates are posted through the handler. Quote
         * subscriptions are then moved to the new codes, or dropped when the result is empty.
         */
        public void handleSortStruct(final SortResult sortResult, final HashMap<String, Object> bidaskMap) {
            List<String> oldCodes = new ArrayList<>();
            if (codeList != null) {
                oldCodes.addAll(codeList);
                codeList.clear();

                if (sortResult.getList() != null) {
                    codeList.addAll(sortResult.getList());
                }
            }
            // This reads the raw result list, so a null list clears stockDataMap even though
            // codeList is simply left empty.
            structureData(sortResult.getList(), oldCodes);

            if (adapter != null) {
                // The adapter and no-data view are updated through the handler rather than
                // directly on the calling thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setList(codeList);
                    }
                });
            }
            if (codeList.size() == 0) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                });
                // With an empty result, all previous quote subscriptions are dropped. The removal
                // type comes from the current marketType and currentTab.
                synchronized (codesLock) {
                    if (lastCodes.size() > 0) {
                        removeMarketHKRank(lastCodes);
                        lastCodes.clear();
                        requestedCodes.clear();
                    }
                }
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        noDataLayout.setVisibility(View.GONE);
                    }
                });
                // lastCodes is set before the thread starts, so RankRequestThread subscribes to
                // exactly this result.
                synchronized (codesLock) {
                    lastCodes.clear();
                    lastCodes.addAll(codeList);
                }

                // Subscription changes run on a new thread per result, serialized with other
                // callers by codesLock.
                new RankRequestThread().start();
            }
        }

        /**
         * Restores the remembered tab for the market type and sets rankType, the rank kind sent in
         * sort requests. Warrants and CBBCs keep only the first four titles, so initView shows
         * four tabs for them. It must run after tabTitles and tabButtons are filled.
         */
        public void initBtn(int type) {
            switch (type) {
                case 0:
                    currentTab = savedTabDefault;
                    rankType = "1";
                    tabButton8.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    currentTab = savedTabWarrant;
                    rankType = "3";
                    // subList works on the fixed-size list from Arrays.asList; the result is only
                    // read, never resized.
                    tabTitles = tabTitles.subList(0, 4);
                    break;
                case 2:
                    currentTab = savedTabCbbc;
                    rankType = "2";
                    tabTitles = tabTitles.subList(0, 4);
                    break;
                default:
                    break;
            }
            // Both calls use the restored currentTab, so the highlight and sort parameters match
            // the saved tab before any request is sent.
            updateTabHighlight();
            updateSortParams(currentTab);
        }

        /**
         * Inflates the tab bar and list, wires tab clicks and adds the view to bar_layout. It must
         * run before sendRequest and the handlers, which use adapter, noDataLayout and the sort
         * fields it sets up. type is the same 0/1/2 market type as marketType.
         */
        public void initView(LinearLayout bar_layout, int type) {
            inactiveTextColor = AppUtils.getColor(R.color.com_talrotia_sub_section_inactive_txt);
            activeTextColor = AppUtils.getColor(R.color.com_talrotia_sub_section_active_txt);
            selectedBackground = AppUtils.getDrawable(R.drawable.com_talrotia_market_hk_select_bg);
            unselectedBackground = AppUtils.getDrawable(R.drawable.com_talrotia_market_hk_unselect_bg);
            marketType = type;

            // The SS quote type selects the TCP sort path in sendRequest and removeRequest; any
            // other type uses the URL path.
            isActive = ConfigurationUtils.isHkQuoteTypeSs();
            rootView = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_market_hk_list_part, null);
            tabButton1 = (TransTextView) rootView.findViewById(R.id.button1);
            tabButton2 = (TransTextView) rootView.findViewById(R.id.button2);
            tabButton3 = (TransTextView) rootView.findViewById(R.id.button3);
            tabButton4 = (TransTextView) rootView.findViewById(R.id.button4);
            tabButton5 = (TransTextView) rootView.findViewById(R.id.button5);
            tabButton6 = (TransTextView) rootView.findViewById(R.id.button6);
            tabButton7 = (TransTextView) rootView.findViewById(R.id.button7);
            tabButton8 = (TransTextView) rootView.findViewById(R.id.button8);
            tabButtons.clear();
            tabButtons.add(tabButton1);
            tabButtons.add(tabButton2);
            tabButtons.add(tabButton3);
            tabButtons.add(tabButton4);
            tabButtons.add(tabButton5);
            tabButtons.add(tabButton6);
            tabButtons.add(tabButton7);
            tabButtons.add(tabButton8);

            noDataLayout = (LinearLayout) rootView.findViewById(R.id.nodata);
            listView = (MyListView) rootView.findViewById(R.id.listview_stock);
            adapter = new WatchlistListAdapter(codeList, stockDataMap, null);
            listView.setAdapter(adapter);

            // initBtn is called after this, because its subList cut for warrants and CBBCs needs
            // the full title array.
            tabTitles = Arrays.asList(AppUtils.resources.getStringArray(R.array.com_talrotia_market_rank_title_array));
            initBtn(type);
            for (int i = 0; i < tabTitles.size(); i++) {
                final int index = i;
                tabButtons.get(i).setVisibility(View.VISIBLE);
                // Without the SS quote type, tabs 4 to 6 get a "#" appended to their titles.
                if (!ConfigurationUtils.isHkQuoteTypeSs() && (index == 4 || index == 5 || index == 6)) {
                    tabButtons.get(i).setText(tabTitles.get(i) + "#");
                } else {
                    tabButtons.get(i).setText(tabTitles.get(i));
                }
                tabButtons.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removal must run before currentTab changes, since removeMarketHKRank
                        // picks the short-sell or stock removal from currentTab.
                        removeRequest();
                        // Recording the old tab lets updateTabHighlight reset its background and
                        // text colour.
                        lastTab = currentTab;
                        currentTab = index;
                        updateTabHighlight();
                        updateSortParams(currentTab);
                        if (type == 0) {
                            savedTabDefault = currentTab;
                            sendRequest(32137, handler, commandType, false);
                        }
                        if (type == 1) {
                            savedTabWarrant = currentTab;
                            sendRequest(32138, handler, commandType, false);
                        }
                        if (type == 2) {
                            savedTabCbbc = currentTab;
                            sendRequest(32139, handler, commandType, false);
                        }
                    }
                });
            }
            bar_layout.addView(rootView);
            listView.setFocusable(false);
        }

        /**
         * Drops quote subscriptions for the given codes. For stocks, the short-sell variant is
         * used when tab 4 is current, so the call must happen while currentTab still names the tab
         * those codes were subscribed under.
         */
        public void removeMarketHKRank(List<String> list) {
            switch (marketType) {
                case 0:
                    if (currentTab == 4) {
                        UsIndustryRequests.removeMarketHKRankShortSell(list);
                    } else {
                        UsIndustryRequests.removeMarketHKRankStock(list);
                    }
                    break;
                case 1:
                    UsIndustryRequests.removeMarketHKRankShortWar(list);
                    break;
                case 2:
                    UsIndustryRequests.removeMarketHKRankShortCbbc(list);
                    break;
                default:
                    break;
            }
        }

        /**
         * Counterpart of removeMarketHKRank that subscribes the given codes, chosen by the same
         * marketType and currentTab rule.
         */
        public void requestMarketHKRank(List<String> list) {
            switch (marketType) {
                case 0:
                    if (currentTab == 4) {
                        UsIndustryRequests.requestMarketHKRankShortSell(list);
                    } else {
                        UsIndustryRequests.requestMarketHKRankStock(list);
                    }
                    break;
                case 1:
                    UsIndustryRequests.requestMarketHKRankWar(list);
                    break;
                case 2:
                    UsIndustryRequests.requestMarketHKRankCbbc(list);
                    break;
                default:
                    break;
            }
        }

        /**
         * Stores the handler and commandType for later callbacks, then sets the adapter's row
         * type, using 3 for the stock short-sell tab. On the TCP path it sends or renews the sort
         * subscription; otherwise it requests the sorted codes by URL, with the given message
         * type.
         */
        @Override
        public void sendRequest(final int type, Handler hd, String commandType, boolean isInit) {
            handler = hd;
            this.commandType = commandType;
            if (isActive) {
                adapter.setType(marketType);
                if (marketType == 0 && currentTab == 4) {
                    adapter.setType(3);
                }
                // On the TCP path an init call only sets the adapter type and stores the handler;
                // no sort request is sent.
                if (!isInit) {
                    // The previous requestId is passed in and replaced by the returned one, which
                    // removeRequest later cancels.
                    requestId = RequestCommand.sendSortRequestTcp("6", requestId, this.commandType, rankType, sortField, sortOrder, 0, pageSize, "", filterExpr, "");
                }
            } else {
                adapter.setType(marketType);
                if (marketType == 0 && currentTab == 4) {
                    adapter.setType(3);
                }
                // The URL path sends regardless of isInit, and the result is delivered to the
                // handler under the given type.
                RequestCommand.send4SortedCodes(handler, type, sortUrl, "6", rankType, sortField, sortOrder,
                        0, pageSize, "", filterExpr);
            }
        }

        /**
         * Only the TCP path holds state to undo: it cancels the sort subscription, resets
         * requestId to -1 and drops quote subscriptions for requestedCodes under codesLock.
         */
        @Override
        public void removeRequest() {
            if (isActive) {
                RequestCommand.removeSortRequestTcp("6", requestId, sortField);
                requestId = -1;
                synchronized (codesLock) {
                    removeMarketHKRank(requestedCodes);
                    requestedCodes.clear();
                }
            }
        }

        /**
         * The helpers write into the same QuoteData; warrant and CBBC rows also take their own fields (the values under
         * their expanded labels), as the rank pages do.
         */
        public void setReturnData(String stockCode, QuoteData stockData, Map<String, Object> quoteStruct) {
            BarLayoutHelper.setReturnCodeData(stockCode, stockData, quoteStruct);
            BarLayoutHelper.setReturnCodeDataHK(stockCode, stockData, quoteStruct);
            if (marketType == 1) BarLayoutHelper.setReturnCodeDataWarrant(stockCode, stockData, quoteStruct);
            if (marketType == 2) BarLayoutHelper.setReturnCodeDataCbbc(stockCode, stockData, quoteStruct);
        }

        /**
         * Reconciles stockDataMap with a new code list so that codes present in both keep their
         * QuoteData. For example, a new list of A, B, C against an old list of B, C, D adds A,
         * keeps B and C, and removes D. A null or empty new list clears the map.
         */
        public void structureData(List<String> list, List<String> lastList) {
            if (stockDataMap == null) {
                return;
            }
            if (list == null || list.size() == 0) {
                stockDataMap.clear();
                return;
            }
            // With no previous codes, the map is rebuilt from scratch.
            if (lastList.size() == 0) {
                stockDataMap.clear();
                for (int i = 0; i < list.size(); i++) {
                    String code = list.get(i);
                    QuoteData quoteData = new QuoteData(code);
                    stockDataMap.put(code, quoteData);
                }
            } else {
                for (int i = 0; i < list.size(); i++) {
                    String code = list.get(i);
                    if (!lastList.contains(code)) {
                        QuoteData quoteData = new QuoteData(code);
                        stockDataMap.put(code, quoteData);
                    }
                }
                // Codes that left the list are removed, so the map never holds rows that are not
                // shown.
                for (int i = 0; i < lastList.size(); i++) {
                    String code = lastList.get(i);
                    if (!list.contains(code)) {
                        stockDataMap.remove(code);
                    }
                }
            }
        }

        /**
         * Unlike structureData, this discards every existing entry and creates a fresh QuoteData
         * for each code. An empty or null list leaves the map unchanged.
         */
        public void structureDataForSort(List<String> codeList) {
            if (codeList == null || codeList.size() == 0) {
                return;
            }
            if (stockDataMap != null) {
                stockDataMap.clear();
            }
            for (int i = 0; i < codeList.size(); i++) {
                String code = codeList.get(i);
                QuoteData quoteData = new QuoteData(code);
                stockDataMap.put(code, quoteData);
            }
        }


        /**
         * Sends at most one message per batch of updates, then clears the flag, so a batch that
         * changed no row sends nothing.
         */
        public void sendMessage(int type) {
            if (isSubscribed) {
                handler.sendEmptyMessage(type);
                isSubscribed = false;
            }
        }

        /**
         * Moves quote subscriptions to the codes in lastCodes, holding codesLock for the whole
         * update so that removeRequest and handleSortStruct cannot interleave. Afterwards
         * requestedCodes equals lastCodes.
         */
        public class RankRequestThread extends Thread {
            @Override
            public void run() {
                super.run();
                synchronized (codesLock) {
                    // When commandType is "2", only the difference is applied: codes in index 1 of
                    // checkCodes' result are removed first, and then codes in index 0 are
                    // requested.
                    if (commandType.equals("2")) {
                        List<String>[] newLastCodes = checkCodes(lastCodes, requestedCodes);
                        //先开始退订
                        removeMarketHKRank(newLastCodes[1]);
                        //开始订阅
                        requestMarketHKRank(newLastCodes[0]);
                        requestedCodes.clear();
                        requestedCodes.addAll(lastCodes);
                    } else {
                        // For any other commandType, every code in lastCodes is requested again,
                        // with no removal first.
                        requestMarketHKRank(lastCodes);
                        requestedCodes.clear();
                        requestedCodes.addAll(lastCodes);
                    }
                }
            }
        }
    }
