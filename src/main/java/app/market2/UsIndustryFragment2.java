/*
 * Ranks US industries by field "153", shown as a percentage, as either a gainers list (values >=
 * 0, descending) or a decliners list (values < 0, ascending), depending on the "type" argument.
 * Each row pairs an industry with its leading stock, whose code comes from field "901" for gainers
 * or "902" for decliners. In streaming mode a sort request is sent, its results arrive through
 * handleSortStruct, and updateCodes subscribes to them; later pushes reach setReturnData.
 * Otherwise requestSortedCodes fetches a snapshot, and its callback fills resultMap and then asks
 * requestLeadingStock for leading-stock quotes. upCodes, leadingCodes and the inherited codes and
 * resultMap are shared across these paths, and message 2 redraws the list.
 */
package app.market2;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewAlmost;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseMultiSortableFragment;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import app.marketdata.MarketDataStore;
import app.model.QuoteData;
import app.request.RequestApi;
import app.request.UrlConstants;
import app.request.UsIndustryRequests;
import sort.SortResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UsIndustryFragment2 extends BaseMultiSortableFragment {
    public TransTextView timeText;
    private MyListViewAlmost listView ;
    private LinearLayout tagLayout;
    /**
     * Industry codes in current rank order; every sort result replaces the whole list.
     */
    private List<String> upCodes = new ArrayList<>();
    /**
     * Leading stock codes, one added for each industry whose reply carries field "153".
     */
    private List<String> leadingCodes = new ArrayList<>();
    private IndustryAdapter adapter;
    private View noDataView;
    private View rootView;
    /**
     * "up" selects the gainers ranking; any other value, including the empty default, selects
     * decliners.
     */
    private String type = "";
    private MyScrollView scrollView;
    /**
     * Upper bound on rows fetched; each sort request starts at offset 0 and asks for this many.
     */
    private int rankCount = 1000;
    private LinearLayout updownLayout;
    private TransTextView upDownLabel,upDownSubLabel;
    private String requestUrl;

    public static final UsIndustryFragment2 newInstance(String type){
        UsIndustryFragment2 fragment = new UsIndustryFragment2();
        Bundle bundle = new Bundle();
        bundle.putString("type",type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle!=null){
            type = bundle.getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_industry_hk, container, false);
        initRight(ConfigurationUtils.isUSQuoteTypeSs());
        // Real-time US quote configuration picks the "content" path segment; otherwise
        // "content_dl" is substituted into the sort URL.
        String content = ConfigurationUtils.isUSQuoteTypeRT()?"content":"content_dl";
        initViews();
        // requestSortedCodes sends to this URL, so it must be set before any non-streaming
        // request.
        requestUrl = String.format(UrlConstants.usCommonIndustrySort,content);
        return createView(rootView);
    }

    private void initViews() {
        initPullToRefresh(rootView);
        noDataView = rootView.findViewById(R.id.industry_up_nodata);
        listView = (MyListViewAlmost) rootView.findViewById(R.id.industry_up);
        // The adapter keeps its own copy of upCodes, taken by setList, so the click handler reads
        // the row's code from the adapter.
        adapter = new IndustryAdapter(upCodes,resultMap);
        listView.setAdapter(adapter);
        listView.setFocusable(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String code = (String) adapter.getItem(position);
                QuoteData data = (QuoteData) resultMap.get(code);
                if (data!=null){
                    // Chooses "D" when the industry's change text starts with "+", and "A"
                    // otherwise.
                    AppUiHelper.pendingSearchText = data.getIev().startsWith("+")?"D":"A";
                    AppUiHelper.pendingUrl = code;
                    AppUiHelper.pendingTitle = data.getIep();
                    AppUiHelper.startCommonAct(64);
                }
            }
        });
        scrollView = (MyScrollView) rootView.findViewById(R.id.scrollView);
        // Pull-to-refresh is wired into the scroll view only when the swipe layout allows pulling.
        if (swipe.getPullable()){
            scrollView.setSwipe(swipe);
        }
        timeText = (TransTextView)rootView.findViewById(com.talrotia.centaline.android.R.id.time);
        tagLayout = (LinearLayout) rootView.findViewById(R.id.tag_ll);
        updownLayout = (LinearLayout) rootView.findViewById(R.id.updown_ll);
        upDownLabel = (TransTextView) rootView.findViewById(R.id.tv_updown);
        upDownSubLabel = (TransTextView) rootView.findViewById(R.id.tv_updown2);
        // Only the exact value "up" gets the gain labels; every other type gets the decline
        // labels.
        if ("up".equals(type)){
            upDownLabel.setText(AppUtils.getString(R.string.com_talrotia_fid_chg_per_short));
            upDownSubLabel.setText(AppUtils.getString(R.string.com_talrotia_market_hk_industry_upstock));
        }else{
            upDownLabel.setText(AppUtils.getString(R.string.com_talrotia_dashboard_decrease));
            upDownSubLabel.setText(AppUtils.getString(R.string.com_talrotia_market_hk_industry_downstock));
        }
        // Keeps the up/down header pinned below the tag bar while scrolling
        final MyScrollView.OnScrollListener listener = new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                // Example: with the tag bar's top at 200, scrollY 50 keeps the header at 200,
                // while scrollY 350 moves it to 350 so it stays at the visible top.
                int top = Math.max(scrollY,tagLayout.getTop());
                updownLayout.layout(0,top,updownLayout.getWidth(),top+updownLayout.getHeight());
            }
        };
        scrollView.setOnScrollListener(listener);
        // A relayout would put the header back at its layout position, so the scroll offset is
        // applied again after each global layout.
        rootView.findViewById(R.id.main_ll).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                listener.onScroll(scrollView.getScrollY());
            }
        });
    }

    @Override
    public void setReturnData(String reqCode, QuoteData data, Map<String, Object> quoteMap) {
        // Codes from the ranked list update an industry; codes from the leading list update a
        // stock row; codes in neither list are ignored.
        if (upCodes.contains(reqCode)) {
            data.setIep(MarketDataStore.getIndustryNameUS(data.getCode()));
            if (quoteMap.containsKey("153")){
                // A null "153" value becomes an empty change string; otherwise it is rounded to 2
                // decimals and suffixed with "%".
                String changeValue = quoteMap.get("153")==null?"":StringUtil.formatRoundNumber(quoteMap.get("153"), 2, true)+"%";
                String limitUp = null;
                List<String> leadingCodeList = null;
                if (upCodes.contains(reqCode)){
                    if ("up".equals(type)){
                        if (quoteMap.containsKey("901"))
                            limitUp = QuoteHelper.getStringFromMap(quoteMap,"901");
                    }else{
                        if (quoteMap.containsKey("902"))
                            limitUp = QuoteHelper.getStringFromMap(quoteMap,"902");
                    }
                    leadingCodeList = this.leadingCodes;
                }
                data.setIev(changeValue);
                // An empty leading code from "901" or "902" leaves the industry's current leading
                // stock in place.
                if (!TextUtils.isEmpty(limitUp)) {
                    updateLeadingCode(reqCode,limitUp, leadingCodeList);
                }
            }
        }else if (leadingCodes.contains(reqCode)){
            if (quoteMap.containsKey("4"))
                data.setName(AppUtils.processCodeName(null,null,quoteMap.get("4")));
            if (quoteMap.containsKey("36")){
                String value = StringUtil.formatChgPer(quoteMap.get("36"), 2,true);
                data.setChgPercent(value);
            }
        }
    }

    @Override
    public void sendRequest(boolean isUpdateTime) {
        // Streaming mode sends the trade status and the sort subscription only on a
        // non-time-update call; a time update sends nothing here.
        if (isStreaming){
            if (!isUpdateTime){
                UsIndustryRequests.requestUSTradeStatus();
                if ("up".equals(type)){
                    // Gainers sort descending with filter 153>=0; decliners sort ascending with
                    // filter 153<0.
                    sendSortRequest("6","18","153","D",0,rankCount,"",UsQuoteUtils.getFilters("153>=0"),"",true);
                }else{
                    sendSortRequest("6","18","153","A",0,rankCount,"",UsQuoteUtils.getFilters("153<0"),"",true);
                }
            }
        }else{
            UsQuoteUtils.sendTradeStatus(mHandler);
            // The inherited code list is emptied so addCode rebuilds it from the snapshot reply.
            codes.clear();
            if ("up".equals(type)){
               requestSortedCodes(true);
            }else{
                requestSortedCodes(false);
            }
        }
    }

    @Override
    public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> quoteMap) {
        super.handleQuoteStruct(quoteStruct, quoteMap);
        String code = quoteStruct.getCode();
        // Industry and leading stock pushes get an "updown" key, which is the key handleUI checks
        // before redrawing the list.
        if (upCodes.contains(code) || leadingCodes.contains(code)){
            quoteMap.put("updown",null);
        }
    }

    @Override
    public void handleSortStruct(SortResult sortResult, HashMap<String, Object> fieldMap) {
        // Replies whose sequence number does not match the current sort request are dropped, so a
        // stale ranking cannot replace the current one.
        if (sortRequestId==sortResult.getSeqNo()){
            updateCodes(sortResult.getList());
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what){
            // Message 2 hides the loader, ends any pull-refresh and redraws; error callbacks and
            // leading-stock replies send it.
            case 2:
                setLoadingVisibility(false);
                if (isRefreshing){
                    compeleteRefresh();
                }
                adapter.notifyDataSetChanged();
                break;
            case 11113:
                // Case 11113 lets the US remark helper run according to the streaming mode.
                UsQuoteUtils.handUSRemark(isStreaming);
            default:
                break;
        }
    }


    @Override
    public void removeRequest() {
        // Cancels the sort subscription and both code subscriptions, then empties the lists so the
        // next result starts from nothing.
        RequestCommand.removeSortRequestTcp("6",sortRequestId,"153",true);
        UsIndustryRequests.removeMarketUSIndustryCodes(upCodes);
        UsIndustryRequests.removeMarketUSIndustryStockListCodes(leadingCodes);
        upCodes.clear();
        leadingCodes.clear();
    }

    /**
     * Empty codes are skipped; a code is added to the inherited list once, and a placeholder
     * QuoteData is created only when none exists, so data already received is kept.
     */
    private void addCode(String code){
        if (TextUtils.isEmpty(code)){
            return;
        }
        if (!codes.contains(code)){
            codes.add(code);
        }
        if (!resultMap.containsKey(code)){
            resultMap.put(code,new QuoteData(code));
        }
    }

    private void updateCodes(List<String> updateCodes){
        // Locals are captured so the posted runnable works on these exact list, view and adapter
        // objects.
        final List<String> codes = this.upCodes;
        final List<String> leadingCodes = this.leadingCodes;
        final View noData = this.noDataView;
        final IndustryAdapter adapter = this.adapter;
        // The previous ranking is copied before the list is replaced, so it can be compared with
        // the new one.
        final List<String> oldCodes = new ArrayList<>();
        oldCodes.addAll(codes);
        codes.clear();
        codes.addAll(updateCodes);
        for (String c:codes){
            addCode(c);
        }


        // The no-data toggle and adapter update run on mHandler's thread. The adapter copies the
        // list there.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // An empty ranking hides the loader as well, since no quote reply will arrive to
                // send message 2.
                if (codes.size()==0) {
                    setLoadingVisibility(false);
                    noData.setVisibility(View.VISIBLE);
                }else{
                    noData.setVisibility(View.GONE);
                }
                adapter.setList(codes);
            }
        });

        // With command type "2" the update is a diff: index 0 of checkCodes is subscribed and
        // index 1 is unsubscribed. Any other type resubscribes the full list.
        if (commandType.equals("2")) {
            List<String>[] oldNewCodes = checkCodes(codes, oldCodes);
            List<String> removedCodes = oldNewCodes[1];
            for (String removedCode : removedCodes) {
                // A removed industry also drops its leading stock from leadingCodes and from its
                // subscription before its data entry is deleted.
                QuoteData removedData = (QuoteData) resultMap.get(removedCode);
                if (removedData != null) {
                    String limitUp = removedData.getLimit_up();
                    if (leadingCodes.contains(limitUp)) {
                        leadingCodes.remove(limitUp);
                        UsIndustryRequests.removeMarketUSIndustryStockListCodes(limitUp);
                    }
                }
                resultMap.remove(removedCode);
            }
            UsIndustryRequests.removeMarketUSIndustryCodes(removedCodes);
            UsIndustryRequests.requestMarketUSIndustryCodes(oldNewCodes[0]);
        } else
            UsIndustryRequests.requestMarketUSIndustryCodes(codes);
    }

    private void requestSortedCodes(final boolean isUp){
        final List<String> codes = this.upCodes;
        final List<String> leadingCodes = this.leadingCodes;
        final View noData = this.noDataView;
        final IndustryAdapter adapter = this.adapter;
        String filters = UsQuoteUtils.getFilters(isUp?"153>=0":"153<0");
        RequestCommand.CodesCallback callback = new RequestCommand.CodesCallback() {
            @Override
            public void handleCodes(List<String> codeList,HashMap<String,Object> updateMap) {
                // Each snapshot reply replaces both lists outright instead of merging them.
                codes.clear();
                codes.addAll(codeList);
                leadingCodes.clear();
                for (String code:codes){
                    addCode(code);
                    QuoteData data = (QuoteData) resultMap.get(code);
                    // updateMap holds the field map for each ranked code, read here for "153" and
                    // the leading stock field.
                    Map<String,Object> maps = (Map<String, Object>) updateMap.get(code);
                    data.setIep(MarketDataStore.getIndustryNameUS(code));
                    if (maps.containsKey("153")){
                        String changeValue = maps.get("153")==null?"":StringUtil.formatRoundNumber(maps.get("153"), 2, true)+"%";
                        String limitUp = null;
                        if (isUp){
                            if (maps.containsKey("901"))
                                limitUp = QuoteHelper.getStringFromMap(maps,"901");
                        }else{
                            if (maps.containsKey("902"))
                                limitUp = QuoteHelper.getStringFromMap(maps,"902");
                        }
                        leadingCodes.add(limitUp);
                        data.setIev(changeValue);
                        if (!TextUtils.isEmpty(limitUp)) {
                            // The leading code is stored on the industry's data; the adapter and
                            // updateLeadingCode later look it up there.
                            data.setLimit_up(limitUp);
                            addCode(limitUp);
                        }
                    }
                }
                // Leading-stock quotes are requested only when at least one industry and one
                // leading entry exist; an empty reply shows no-data and hides the loader instead.
                if (codes.size()>0) {
                    noData.setVisibility(View.GONE);
                    if (leadingCodes.size()>0)
                        requestLeadingStock(leadingCodes);
                }else{
                    noData.setVisibility(View.VISIBLE);
                    setLoadingVisibility(false);
                }
                adapter.setList(codes);
            }

            @Override
            public void errorResponse() {
                // A failed snapshot still sends message 2 so the loader and pull-refresh stop.
                mHandler.sendEmptyMessage(2);
            }
        };
        // Uses the same market, field, direction, range and filter arguments as the streaming sort
        // request.
        RequestCommand.send4SortedCodes(callback, requestUrl, "6", "18", "153", isUp?"D":"A", 0, rankCount, "", filters, true);
    }

    /**
     * Replaces an industry's leading stock. Example: industry X had L1 and a push names L2, so L1
     * leaves the list (and, with command type "2", its subscription), L2 is appended, X records
     * L2, and L2 is added and subscribed. Nothing happens if X has no data entry.
     */
    private void updateLeadingCode(String reqCode,String limitUp,List<String> leadingCodeList){
        QuoteData data = (QuoteData) resultMap.get(reqCode);
        if (data!=null){
            String oldLimitUp = data.getLimit_up();
            if (leadingCodeList!=null){
                if (leadingCodeList.contains(oldLimitUp)) {
                    leadingCodeList.remove(oldLimitUp);
                    if (commandType.equals("2")) {
                        UsIndustryRequests.removeMarketUSIndustryStockListCodes(oldLimitUp);
                    }
                }
                leadingCodeList.add(limitUp);
            }
            data.setLimit_up(limitUp);
            addCode(limitUp);
            UsIndustryRequests.requestMarketUSIndustryStockListCodes(limitUp);
        }
    }

    /**
     * Requests quotes for the given leading codes as one CSV string and routes each reply through
     * setReturnData.
     */
    private void requestLeadingStock(List<String> reqCodes){
        RequestApi.requestMarketUSsendLeadingStock(new RefreshContentLibFragment.QuoteResponseListener() {
            @Override
            public void handleQuoteData(QuoteQueue quoteQueue) {
                if (quoteQueue.size() > 0) {
                    Iterator<QuoteStruct> data = quoteQueue.getQueue().iterator();
                    while (data.hasNext()) {
                        QuoteStruct quoteStruct = data.next();
                        String reqCode = quoteStruct.getCode();
                        Map<String, Object> quoteMap = quoteStruct.getFieldValueMap();
                        if (TextUtils.isEmpty(reqCode)) {
                            continue;
                        }
                        // Replies for codes not in the inherited code list are skipped.
                        if (!codes.contains(reqCode))
                            continue;
                        QuoteData quoteData = (QuoteData) resultMap.get(reqCode);
                        if (quoteData != null) {
                            setReturnData(reqCode, quoteData, quoteMap);
                            isNeedRefresh = true;
                        }
                    }
                }
                // The flag is reset before posting, and each reply posts a single refresh.
                if (isNeedRefresh) {
                    isNeedRefresh = false;
                }
                mHandler.sendEmptyMessage(2);
            }

            @Override
            public void handleTime(String[] datetime) {
                // The date-time array is passed to mHandler under its own message code.
                mHandler.sendMessage(Message.obtain(mHandler, 7859631, datetime));
            }

            @Override
            public void errorResponse() {
                mHandler.sendEmptyMessage(2);
            }
        }, QuoteHelper.convertToCsvString(reqCodes));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Returns false when the list is already at the top; otherwise it scrolls up, drops
        // subscriptions when updateType is 1, and returns true.
        if (scrollView.getScrollY()==0){
            return false;
        }
        scrollView.smoothScrollTo(0,0);
        if (SettingLibHelper.updateType==1) {
            removeRequest();
        }
        return true;
    }

    @Override
    public void handleUI(HashMap<String, Object> handleMap) {
        // Only maps carrying the "updown" key trigger a list redraw.
        if (handleMap.containsKey("updown")){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Draws one row per industry code, reading industry and leading stock data from a map it
     * shares with the fragment.
     */
    public static class IndustryAdapter extends BaseAdapter {

        private Map<String, Object> items;
        private List<String> codes;

        public IndustryAdapter(List<String> codes, Map<String, Object> items) {
            // The constructor and setList copy the list.
            this.codes = new ArrayList<>(codes);
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return codes==null?0:codes.size();
        }

        @Override
        public Object getItem(int position) {
            return codes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setList(List<String> codes){
            this.codes=new ArrayList<>(codes);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView ==null){
                convertView = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_market_hk_industry_listitem, parent,false);
                // Row height is 45 scaled by the app resize factor and screen density; for
                // example, resize 1 and density 2 give 90 px.
                convertView.getLayoutParams().height = (int) (45* AppUtils.getResize()* AppUtils.density);
                holder = new ViewHolder();
                holder.stockName = (TransTextView) convertView.findViewById(R.id.stock_name);
                holder.stockPercent = (TransTextView) convertView.findViewById(R.id.stock_percent);
                holder.leadName = (TransTextView) convertView.findViewById(R.id.lead_name);
                holder.leadPercent = (TransTextView) convertView.findViewById(R.id.lead_percent);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            String code = codes.get(position);
            QuoteData data = (QuoteData) items.get(code);
            // A code with no data entry is returned without binding any values.
            if (data==null){
                return convertView;
            }
            holder.stockName.setText(data.getIep());
            holder.stockPercent.setText(data.getIev());
            Object[] colorInt = AppUiHelper.getCurrentColorArrowInt(AppUtils.context,data.getIev());
            holder.stockPercent.setTextColor((int)colorInt[0]);
            boolean isUp = data.getIev().startsWith("+");
            // A second lookup by the stored leading code finds the leading stock's data; if it is
            // missing or has no name, both lead fields are blanked so a recycled row shows no old
            // values.
            data = (QuoteData) items.get(data.getLimit_up());
            if (data!=null&&!TextUtils.isEmpty(data.getName())) {
                holder.leadName.setText(data.getName());
                holder.leadPercent.setText(data.getChgPercent());
                colorInt = AppUiHelper.getCurrentColorArrowInt(AppUtils.context, data.getChgPercent());
                holder.leadPercent.setTextColor((int) colorInt[0]);
            } else {
                holder.leadName.setText("");
                holder.leadPercent.setText("");
            }
            return convertView;
        }

        class ViewHolder{
            TransTextView stockName,stockPercent;
            TransTextView leadName,leadPercent;
        }
    }
}
