/*
 * Shows a ten-row ranking of US stocks for one market, chosen by the index passed to initView,
 * with three tabs that pick the sort field, order and filter. When isActive is set, it places a
 * TCP sort request. handleSortStruct applies each ranking that comes back: it diffs the code list
 * into stockMap and starts RankRefreshThread to move the per-code subscriptions. Otherwise it asks
 * for a sorted code list over HTTP, and handleCode takes a comma-separated code list, rebuilds
 * stockMap and fetches quotes whose replies flow through quoteCallback into handleQuoteStruct.
 * Both paths fill the codes list and stockMap held by UsStockListAdapter. initView must run before
 * sendRequest, and sendRequest must run before results arrive, because it stores the handler and
 * command type used later.
 */
package app.brilerel;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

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

import adapter.UsStockListAdapter;

import app.market2.UsQuoteUtils;
import app.model.QuoteData;
import app.request.RequestApi;
import app.request.UrlConstants;
import app.request.UsIndustryRequests;

import sort.SortResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class USRankPart extends QuoteRequestBase{

    private View rootView;

    private MyListView listView;
    private LinearLayout noDataView;

    /**
     * Number of rows asked for in both request paths, starting from offset 0.
     */
    private int pageSize = 10;

    private TransTextView firstTab;
    private TransTextView secondTab;
    private TransTextView thirdTab;
    private ArrayList<TransTextView> tabViews = new ArrayList<TransTextView>();

    public UsStockListAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so clearing and refilling it changes what
     * the list shows once the adapter is told.
     */
    public List<String> codes = new ArrayList<String>();
    /**
     * Maps each code in codes to its QuoteData; shared with the adapter and kept in step with
     * codes by structureData and structureDataForSort.
     */
    public Map<String,Object> stockMap=new HashMap<>();

    /**
     * Latest ranked codes from handleSortStruct; guarded by this object's monitor together with
     * subscribedCodes.
     */
    public List<String> displayedCodes = new ArrayList<>();
    /**
     * Codes currently subscribed through requestMarketUSRank; RankRefreshThread copies
     * displayedCodes here after each update and removeRequest empties it.
     */
    public List<String> subscribedCodes = new ArrayList<String>();


    private String sortOrder = "D";
    private String sortField = "1";
    /**
     * Id of the open TCP sort request, or -1 when none; passed back into sendSortRequestTcp and
     * removeSortRequestTcp.
     */
    public int requestId = -1;

    /**
     * Index of the highlighted tab, which is also the case passed to updateFilters.
     */
    private int selectedIndex;
    /**
     * Previously highlighted tab; -1 means no tab needs its style reset.
     */
    private int lastIndex=-1;
    public String extraParam = "";
    private String contentType;
    private String filters="";
    private int activeTextColor, inactiveTextColor;
    private Drawable selectedBg, unselectedBg;

    /**
     * Market sent with every sort request; initBtn replaces it from the index passed to initView.
     */
    private String marketCode="US.NASDAQ";
    private String requestUrl;

    /**
     * Receives quote snapshots requested by handleCode, applies each to its QuoteData and
     * refreshes the list once per batch; empty queues are ignored.
     */
    RefreshContentLibFragment.QuoteResponseListener quoteCallback = new RefreshContentLibFragment.QuoteResponseListener() {
        @Override
        public void handleQuoteData(QuoteQueue queue) {
            if (queue.size() > 0) {
                List<QuoteStruct> data=queue.getQueue();
                for (QuoteStruct struct : data) {
                    handleQuoteStruct(struct, null);
                }
                refreshAdapter();
            }
        }

        @Override
        public void errorResponse() {

        }

        @Override
        public void handleTime(String[] s) {

        }
    };

    /**
     * Sets the sort field, order and filter string for a tab and rebuilds the HTTP sort URL. Index
     * 0 sorts field 36 descending keeping values above 0, index 1 sorts it ascending keeping
     * values below 0, and index 2 sorts field 38 descending with the default filters. Any other
     * index keeps the earlier sort settings with an empty filter string.
     */
    private void updateFilters(int index){

        // Hides the no-data view so an earlier empty result does not linger over the new tab.
        noDataView.setVisibility(View.GONE);
        filters="";
        contentType=ConfigurationUtils.isUSQuoteTypeRT()? "content": "content_dl";
        switch (index){
            case 0:
                sortField = "36";
                sortOrder = "D";
                filters= UsQuoteUtils.getFilters("36>0");
                break;
            case 1:
                sortField = "36";
                sortOrder = "A";
                filters= UsQuoteUtils.getFilters("36<0");
                break;
            case 2:
                sortField = "38";
                sortOrder = "D";
                filters=UsQuoteUtils.getFilters();
                break;
        }
        // requestUrl is read only by the HTTP path of sendRequest.
        requestUrl = String.format(UrlConstants.usCommonSort, contentType);
    }



    /**
     * The previous tab is reset only when it differs from the selected one, so reselecting the
     * same tab leaves it highlighted.
     */
    private void refreshTabStyles(){

        if (lastIndex != -1 && lastIndex!=selectedIndex) {
            AppUtils.setBackgroundDrawable(tabViews.get(lastIndex), unselectedBg);
            tabViews.get(lastIndex).setTextColor(inactiveTextColor);
        }
        AppUtils.setBackgroundDrawable(tabViews.get(selectedIndex), selectedBg);
        tabViews.get(selectedIndex).setTextColor(activeTextColor);
    }


    /**
     * Replaces codes with msg split on commas by QuoteHelper. When the list comes out empty the
     * no-data view is shown. Otherwise stockMap is rebuilt with fresh QuoteData entries and quotes
     * for every code are requested, with the answers arriving through quoteCallback.
     */
    public void handleCode(String msg){
        codes.clear();
        codes.addAll(QuoteHelper.convertStringToList(msg, ","));

        adapter.setList(codes);
        if(codes.size()==0){
            noDataView.setVisibility(View.VISIBLE);
        }else{
            structureDataForSort(codes);
            RequestApi.requestUSStock( quoteCallback,  QuoteHelper.convertToCsvString(codes));
        }
    }


    /**
     * Copies a quote update into the QuoteData for its code. Codes that are null, empty, outside
     * the current list or without a map entry are dropped, and the map argument is not read.
     */
    public void handleQuoteStruct(QuoteStruct struct, HashMap<String, Object> map){
        String quoteCode = struct.getCode();
        Map<String, Object> fieldValueMap = struct.getFieldValueMap();
        if(quoteCode!=null&& !"".equals(quoteCode)&& codes.contains(quoteCode)){
            QuoteData data= (QuoteData) stockMap.get(quoteCode);
            if (data != null) {
                setReturnData(quoteCode, data, fieldValueMap);
                // Marks a change so refreshAdapter will notify the list.
                isSubscribed=true;
            }
        }
    }

    /**
     * The new order replaces codes, and structureData keeps the QuoteData of codes still present.
     * The adapter is updated through the handler. An empty ranking shows the no-data view and
     * unsubscribes the displayed codes. Otherwise displayedCodes takes the new list and a
     * RankRefreshThread adjusts subscriptions off the calling thread.
     */
    public void handleSortStruct(SortResult dataMap,final HashMap<String, Object> map) {

        List<String> oldCodes = new ArrayList<>();
        // The oldCodes snapshot must be taken before codes is cleared, because structureData needs
        // both lists for its diff.
        if(codes != null){
            oldCodes.addAll(codes);
            codes.clear();
            if (dataMap.getList() != null) {
                codes.addAll(dataMap.getList());
            }
        }
        structureData(dataMap.getList(),oldCodes);
        if (adapter != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.setList(codes);

                }
            });
        }
        if(codes.size()==0){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    noDataView.setVisibility(View.VISIBLE);
                }
            });
            // Holding the monitor keeps this clearing from interleaving with a running
            // RankRefreshThread or removeRequest.
            synchronized (this) {
                if(displayedCodes.size()>0) {
                    removeMarketUSRank(displayedCodes);
                    displayedCodes.clear();
                    subscribedCodes.clear();
                }
            }
        }else{
            handler.post(new Runnable() {
                @Override
                public void run() {
                    noDataView.setVisibility(View.GONE);
                }
            });
            synchronized (this) {
                displayedCodes.clear();
                displayedCodes.addAll(codes);
            }
            // Each ranking starts its own thread, and all of them wait on the same monitor, so
            // their subscription changes do not overlap.
            new RankRefreshThread().start();
        }
    }
    private List<String> tabTitles = new ArrayList<>();
    /**
     * Picks the market and that market's stored tab from defaultIndex 0 to 3, styles the tab and
     * sets up the filters. Any other value keeps the current market and tab.
     */
    public void initBtn(int defaultIndex){

        switch (defaultIndex){
            case 0:
                selectedIndex = nasdaqIndex;
                marketCode="US.NASDAQ";
                break;
            case 1:
                selectedIndex = nyseIndex;
                marketCode="US.NYSE";
                break;
            case 2:
                selectedIndex = nyseMIndex;
                marketCode="US.NYSE-M";
                break;
            case 3:
                selectedIndex = arcaIndex;
                marketCode="US.ARCA";
                break;
        }
        refreshTabStyles();
        updateFilters(selectedIndex);

    }

    /**
     * Loads tab colors and backgrounds, chooses TCP or HTTP mode, binds the adapter to codes and
     * stockMap, restores the market's tab through initBtn and titles the tabs from the string
     * array.
     */
    public void initView(LinearLayout layout, final int defaultIndex){

        inactiveTextColor = AppUtils.getColor(R.color.com_talrotia_sub_section_inactive_txt);
        activeTextColor = AppUtils.getColor(R.color.com_talrotia_sub_section_active_txt);
        selectedBg = AppUtils.getDrawable(R.drawable.com_talrotia_market_hk_select_bg);
        unselectedBg = AppUtils.getDrawable(R.drawable.com_talrotia_market_hk_unselect_bg);
        // Fixed when the view is built: true selects the TCP path in sendRequest and
        // removeRequest.
        isActive = ConfigurationUtils.isUSQuoteTypeSs();

        LayoutInflater inflater = LayoutInflater.from(AppUtils.mainActivity);

        rootView = inflater.inflate(R.layout.com_talrotia_market_us_ranklist_part,null);

        firstTab = (TransTextView) rootView.findViewById(R.id.button1);
        secondTab = (TransTextView) rootView.findViewById(R.id.button2);
        thirdTab = (TransTextView) rootView.findViewById(R.id.button3);
        tabViews.clear();
        tabViews.add(firstTab);
        tabViews.add(secondTab);
        tabViews.add(thirdTab);

        noDataView = (LinearLayout) rootView.findViewById(R.id.nodata);


        listView = (MyListView) rootView.findViewById(R.id.listview_stock);
        adapter = new UsStockListAdapter(codes,stockMap);
        listView.setAdapter(adapter);

        tabTitles = Arrays.asList(AppUtils.resources.getStringArray(R.array.com_talrotia_us_rank_title_array));

        // Must run after tabViews is filled, because refreshTabStyles indexes into it.
        this.initBtn(defaultIndex);
        for (int i=0; i< tabTitles.size(); i++) {
            tabViews.get(i).setVisibility(View.VISIBLE);
            tabViews.get(i).setText(tabTitles.get(i));
            final int tabIndex = i;
            tabViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The old TCP request and its subscriptions are dropped before the new tab's
                    // request is sent.
                    USRankPart.this.removeRequest();
                    lastIndex=selectedIndex;
                    selectedIndex=tabIndex;
                    refreshTabStyles();
                    updateFilters(selectedIndex);

                    // defaultIndex is the market captured by initView. For example, market 1
                    // stores the tab into nyseIndex and sends id 100003.
                    switch (defaultIndex){
                        case 0:
                            USRankPart.nasdaqIndex = selectedIndex;
                            sendRequest(100002, handler, commandType, false);
                            break;
                        case 1:
                            USRankPart.nyseIndex = selectedIndex;
                            sendRequest(100003, handler, commandType, false);
                            break;
                        case 2:
                            USRankPart.nyseMIndex = selectedIndex;
                            sendRequest(100004, handler, commandType, false);
                            break;
                        case 3:
                            USRankPart.arcaIndex = selectedIndex;
                            sendRequest(100005, handler, commandType, false);
                            break;
                    }



                }
            });


        }
        layout.addView(rootView);
        listView.setFocusable(false);
    }

    /**
     * Last selected tab per market, kept in static fields so a new USRankPart for the same market
     * opens on the same tab.
     */
    public static int nasdaqIndex=0;
    public static int nyseIndex=0;
    public static int nyseMIndex=0;
    public static int arcaIndex=0;

    /**
     * Posts a single notifyDataSetChanged when handleQuoteStruct marked a change, then clears the
     * flag so the next batch starts clean.
     */
    public void refreshAdapter() {
        if (isSubscribed) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
            isSubscribed = false;
        }
    }


    @Override
    public void removeRequest() {
        // Only the TCP path holds a request and subscriptions to release; in HTTP mode this does
        // nothing.
        if (isActive) {
            RequestCommand.removeSortRequestTcp("22", requestId, sortField, true);
            requestId = -1;
            synchronized (this) {
                removeMarketUSRank(subscribedCodes);
                subscribedCodes.clear();
            }
        }
    }

    /**
     * In TCP mode a refresh sends nothing and the open request stays in place, while a new request
     * replaces requestId with the returned id. In HTTP mode the sorted codes are requested on
     * every call, refresh or not, using requestUrl and the id argument.
     */
    @Override
    public void sendRequest(int id, Handler handler, String commandType, boolean isRefresh) {
        this.handler = handler;
        this.commandType = commandType;
        if (isActive) {
            if(!isRefresh){
                requestId = RequestCommand.sendSortRequestTcp("22", requestId, commandType, marketCode,  sortField, sortOrder, 0, pageSize, "" , filters, "",true);
            }
        } else {
            RequestCommand.send4SortedCodes(handler, id, requestUrl, "22", marketCode, sortField, sortOrder, 0, pageSize, "", filters);
        }
    }


    /**
     * Updates the US rank code subscriptions; with command type "2" only the
     * codes that changed are removed or requested.
     */

    public class RankRefreshThread extends Thread {
        /**
         * With command type "2", the second list from checkCodes is unsubscribed and the first is
         * subscribed. Any other type requests every displayed code again. Either way,
         * subscribedCodes ends equal to displayedCodes.
         */
        @Override
        public void run() {
            super.run();
            synchronized (USRankPart.this) {
                if (commandType.equals("2")) {
                    List<String>[] splitCodeList = checkCodes(displayedCodes, subscribedCodes);
                    removeMarketUSRank(splitCodeList[1]);//remove
                    requestMarketUSRank(splitCodeList[0]);//add
                    subscribedCodes.clear();
                    subscribedCodes.addAll(displayedCodes);
                } else {
                    requestMarketUSRank(displayedCodes);//add
                    subscribedCodes.clear();
                    subscribedCodes.addAll(displayedCodes);
                }
            }
        }
    }
    /**
     * Brings stockMap in line with newCodes while keeping existing QuoteData. With old [A, B] and
     * new [B, C], C gets a fresh QuoteData, A is removed and B keeps its values. A null or empty
     * new list clears the map, and an empty old list rebuilds it from scratch.
     */
    public void structureData(List<String> newCodes, List<String> oldCodes){
        if(stockMap==null){
            return;
        }else if(newCodes==null||newCodes.size()==0){
            stockMap.clear();
            return;
        }
        if(oldCodes.size()==0){
            stockMap.clear();
            for(int i=0;i<newCodes.size();i++){
                String code = newCodes.get(i);
                QuoteData quoteData = new QuoteData(code);
                stockMap.put(code, quoteData);
            }
        }else{
            for(int i=0;i<newCodes.size();i++){
                String code = newCodes.get(i);
                if(!oldCodes.contains(code)){//new one，add
                    QuoteData quoteData = new QuoteData(code);
                    stockMap.put(code, quoteData);
                }
            }

            for(int j=0;j<oldCodes.size();j++){
                String code = oldCodes.get(j);
                if(!newCodes.contains(code)){//old one not contain in new codes，remove
                    stockMap.remove(code);
                }
            }
        }
    }

    /**
     * this method clear all old maps and only fill with new codes passed in
     */
    public void structureDataForSort(List<String> newCodes){
        // A null or empty list leaves stockMap untouched, unlike structureData, which clears it.
        if(newCodes==null||newCodes.size()==0){
            return;
        }
        if(stockMap!=null){
            stockMap.clear();
        }
        for(int i=0;i<newCodes.size();i++){
            String code = newCodes.get(i);
            QuoteData quoteData = new QuoteData(code);
            stockMap.put(code, quoteData);
        }
    }

    public void removeMarketUSRank(List<String> codes) {
        UsIndustryRequests.removeUSListStockCodeData(codes);
    }

    public void requestMarketUSRank(List<String> codes) {
        UsIndustryRequests.requestUSListStockCodeData(codes);
    }

    public void setLastIndex(int lastIndex) {
        this.lastIndex = lastIndex;
    }


    /**
     * Delegates the field copying to UsQuoteUtils; handleQuoteStruct calls this only for codes
     * that already have an entry.
     */
    public void setReturnData(String quoteCode, QuoteData data, Map<String,Object> fieldValueMap){
        UsQuoteUtils.setReturnCodeData(quoteCode, data, fieldValueMap);
    }
}
