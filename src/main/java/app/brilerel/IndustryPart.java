/*
 * Shows a two-row grid of leading industries, one row for rising and one for falling, where each
 * cell holds an industry's name, its field 153 value and its leading stock's quote. The flag
 * isActive picks the path. When it is false, sendLeadingIndustry(true) fetches a sorted page for
 * the up row and then chains to the down row. When it is true, sorted TCP requests are sent and
 * each row's code list arrives through sendLeadingIndustry(boolean, List). Every quote lives as a
 * QuoteData in map, keyed by code and read by both adapters; incoming structs update those objects
 * through handleQuoteStruct and setReturnData, and handleUI then refreshes only the rows that
 * changed. initView must run before any request, because the callbacks use the views and adapters
 * it creates.
 */
package app.brilerel;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.Data108Usage;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyGridView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import app.model.QuoteData;
import app.marketdata.MarketDataStore;
import app.request.RequestApi;
import app.request.UsIndustryRequests;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndustryPart extends QuoteRequestBase {
    private MyGridView upGrid, downGrid;
    private TransTextView upNoData, downNoData;
    private LinearLayout industryLayout;
    private IndustryAdapter upAdapter, downAdapter;
    /**
     * Industry codes of each row, in sort order. In non-active mode the adapters hold these very
     * lists, so in-place changes show on the next notify. In active mode the adapters get their
     * own copies through setList.
     */
    private List<String> upCodes = new ArrayList<String>();
    private List<String> downCodes = new ArrayList<String>();
    /**
     * Leading stock codes of each row. The one-shot path adds one entry, possibly null, for each
     * industry that carried field 153.
     */
    private List<String> upStockCodes = new ArrayList<String>();
    private List<String> downStockCodes = new ArrayList<String>();
    /**
     * Every non-empty code passed to addQuoteCode, without duplicates. It is cleared before each
     * non-active fetch and by clearData.
     */
    private List<String> allCodes = new ArrayList<String>();
    /**
     * Maps a code to its QuoteData for industries and leading stocks alike. addQuoteCode makes one
     * object per code, and both adapters share it, so a value written here shows in whichever cell
     * reads that code.
     */
    private Map<String, Object> map = new HashMap<String, Object>();
    private View divider;
    private String sortUrl;
    /**
     * Page size of each sorted request. IndustryAdapter.getCount returns a fixed 3 for any
     * non-empty row, so the two must change together.
     */
    private int sortCount = 3;
    /**
     * Dirty flags for each row. handleQuoteStruct sets them when a struct touches that row, and
     * handleUI clears them after notifying the row's adapter.
     */
    public boolean up,down;

    /**
     * Drops the industry lists, the quotes and allCodes, but keeps the leading stock lists and any
     * subscriptions; removeRequest is the call that unsubscribes.
     */
    public void clearData() {
        upCodes.clear();
        downCodes.clear();
        map.clear();
        allCodes.clear();
    }

    /**
     * Runs once per struct on the thread that delivered the quotes and only changes data. The
     * shared hashMap collects "up" and/or "down" keys for a later handleUI.
     */
    public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> hashMap) {
        String code = quoteStruct.getCode();
        Map<String, Object> fieldValueMap = quoteStruct.getFieldValueMap();
        // A null or empty code skips the quote update but is still checked against the row lists
        // below.
        if (code != null && !"".equals(code)) {
            QuoteData quoteData = (QuoteData) map.get(code);
            if (quoteData != null) {
                setReturnData(code, quoteData, fieldValueMap);
            }
        }

        // A struct for a leading stock also marks its row, because the cell shows that stock's
        // name and change.
        if (upCodes.contains(code) || upStockCodes.contains(code)) {
            hashMap.put("up", null);
            up = true;
        }

        if (downCodes.contains(code) || downStockCodes.contains(code)) {
            hashMap.put("down", null);
            down = true;
        }
    }

    /**
     * Touches adapters, so it must run on the UI thread, as requestLeadingStock arranges through
     * handler.post. A row is notified only when its key is in hashMap and its flag is still set,
     * so a second call for the same batch does nothing.
     */
    public void handleUI(HashMap<String, Object> hashMap) {
        if (hashMap.containsKey("up") && up) {
            upAdapter.notifyDataSetChanged();
            up = false;
        }
        if (hashMap.containsKey("down") && down) {
            downAdapter.notifyDataSetChanged();
            down = false;
        }

    }

    public void initView(LinearLayout layout) {
        // Picks the data path for the whole part. Below, it also decides whether the adapters
        // share the row lists or start on empty lists.
        isActive = ConfigurationUtils.isHkQuoteTypeSs();
        LayoutInflater inflater = LayoutInflater.from(AppUtils.mainActivity);
        rootView = inflater.inflate(R.layout.com_talrotia_market_hk_industry_part, null);
        industryLayout = (LinearLayout) rootView.findViewById(R.id.industry_ll);
        // The full height of 206 is two 102-high rows plus the 2-high divider. The layout
        // collapses to 102 when both rows are empty.
        AppUtils.reSizeView(industryLayout, 0, 206);
        divider = rootView.findViewById(R.id.div_view);
        AppUtils.reSizeView(divider, 0, 2);
        upGrid = (MyGridView) rootView.findViewById(R.id.gridview_industry_up);
        downGrid = (MyGridView) rootView.findViewById(R.id.gridview_industry_down);
        upNoData = (TransTextView) rootView.findViewById(R.id.industry_up_nodata);
        downNoData = (TransTextView) rootView.findViewById(R.id.industry_down_nodata);
        AppUtils.reSizeView(upGrid, 0, 102);
        AppUtils.reSizeView(downGrid, 0, 102);
        AppUtils.reSizeView(upNoData, 0, 102);
        AppUtils.reSizeView(downNoData, 0, 102);
        // In active mode the adapter starts on its own empty list, because the push path later
        // replaces that list through setList.
        upAdapter = new IndustryAdapter(isActive ? new ArrayList<String>() : upCodes, map);
        downAdapter = new IndustryAdapter(isActive ? new ArrayList<String>() : downCodes, map);
        upGrid.setAdapter(upAdapter);
        downGrid.setAdapter(downAdapter);
        // The view was inflated without a parent, so it is attached to the given layout here.
        layout.addView(rootView);
    }
    /**
     * Cancels both sorted TCP requests by their ids and unsubscribes every industry and leading
     * stock code before emptying the four lists. map and allCodes are left for clearData.
     */
    @Override
    public void removeRequest() {
        RequestCommand.removeSortRequestTcp("6", downSortId, "153");
        RequestCommand.removeSortRequestTcp("6", upSortId, "153");
        UsIndustryRequests.removeMarketIndustryCodes(upCodes);
        UsIndustryRequests.removeMarketIndustryCodes(downCodes);
        UsIndustryRequests.removeMarketIndustryStockListCodes(upStockCodes);
        UsIndustryRequests.removeMarketIndustryStockListCodes(downStockCodes);
        upCodes.clear();
        downCodes.clear();
        upStockCodes.clear();
        downStockCodes.clear();
    }

    private View rootView;
    /**
     * Ids of the sorted TCP requests, -1 until sendRequest first sends them. Each send passes the
     * previous id and stores the returned one, which removeRequest uses to cancel.
     */
    public int upSortId = -1, downSortId = -1;
    /**
     * One-shot sorted fetch for the non-active path. Each row-specific object is chosen by isUp
     * once and captured, so one callback body serves both rows. The up row asks for field 153 >= 0
     * in order D with attribute 901; the down row asks for 153 < 0 in order A with attribute 902.
     * Both are paged by 0 and sortCount.
     */
    public void sendLeadingIndustry(final boolean isUp) {
        sortUrl = AppUtils.getString(R.string.com_talrotia_sort_url, "content_dl");
        final List<String> codes = isUp ? upCodes : downCodes;
        final List<String> stockCodes = isUp ? upStockCodes : downStockCodes;
        final TransTextView noData = isUp ? upNoData : downNoData;
        final IndustryAdapter adapter = isUp ? upAdapter : downAdapter;
        final MyGridView grid = isUp ? upGrid : downGrid;
        final String sortConditions = isUp ? "153>=0" : "153<0";
        int attributeId = isUp ? 901 : 902;
        // For the up row this gives "153,901" and for the down row "153,902". The callback reads
        // the leading stock code from whichever attribute came back.
        String sortFields = "153," + attributeId;
        RequestCommand.send4SortedCodes(new RequestCommand.CodesCallback() {
            @Override
            public void handleCodes(List<String> list, HashMap<String, Object> hashMap) {
                // codes is upCodes or downCodes itself, so refilling it in place also refreshes
                // the adapter that shares the list in non-active mode.
                codes.clear();
                codes.addAll(list);
                stockCodes.clear();
                String stockCode;
                for (String code : codes) {
                    addQuoteCode(code);
                    // addQuoteCode has just made sure a QuoteData exists for any non-empty code.
                    QuoteData quoteData = (QuoteData) map.get(code);
                    HashMap<String, Object> resultMap = (HashMap<String, Object>) hashMap.get(code);
                    // The industry name comes from MarketDataStore in the current setting
                    // language, not from the response.
                    quoteData.setIep(MarketDataStore.getIndustryName(0, quoteData.getCode(), SettingLibHelper.globalLan));
                    if (resultMap.containsKey("153")) {
                        // A null field 153 leaves the value empty. Otherwise it is formatted by
                        // StringUtil.formatRoundNumber and a % is appended. The cell's click
                        // handler reads a leading + in this text.
                        quoteData.setIev(resultMap.get("153") == null ? "" : (StringUtil.formatRoundNumber(resultMap.get("153"), 2, true) + "%"));
                        // Reset for each industry, so an industry without 901 or 902 adds null
                        // instead of the previous industry's stock. If both fields came back, 902
                        // wins.
                        stockCode = null;
                        if (resultMap.containsKey("901")) {
                            stockCode = QuoteHelper.getStringFromMap(resultMap, "901");
                        }
                        if (resultMap.containsKey("902")) {
                            stockCode = QuoteHelper.getStringFromMap(resultMap, "902");
                        }
                        stockCodes.add(stockCode);
                        // Only a non-empty code becomes the cell's leading stock and gets a
                        // QuoteData, which requestLeadingStock later fills.
                        if (!TextUtils.isEmpty(stockCode)) {
                            quoteData.setLimit_up(stockCode);
                            addQuoteCode(stockCode);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                // With codes present, this grid shows, the full height and divider come back, and
                // leading stock quotes are fetched. Whichever row list is empty at this moment
                // shows its no-data text; for example, a down row that came back empty shows
                // downNoData.
                if (codes.size() > 0) {
                    grid.setVisibility(View.VISIBLE);
                    noData.setVisibility(View.GONE);
                    AppUtils.reSizeView(industryLayout, 0, 206);
                    divider.setVisibility(View.VISIBLE);
                    // This is non-empty whenever any industry carried field 153, even if every
                    // entry in it is null.
                    if (stockCodes.size() > 0) {
                        requestLeadingStock(stockCodes);
                    }
                    if (upCodes.size() == 0) {
                        upNoData.setText(AppUtils.getString(R.string.com_talrotia_market_hk_industry_upnodata));
                        upNoData.setVisibility(View.VISIBLE);
                    }
                    if (downCodes.size() == 0) {
                        downNoData.setVisibility(View.VISIBLE);
                    }
                } else {
                    // This row is empty, so its grid hides and its no-data view shows. When both
                    // rows are empty the part collapses to one 102-high line, the up no-data view
                    // carries the general no-data text and the down one hides, so a single message
                    // shows.
                    grid.setVisibility(View.GONE);
                    noData.setVisibility(View.VISIBLE);
                    if (upCodes.size() == 0 && downCodes.size() == 0) {
                        divider.setVisibility(View.GONE);
                        AppUtils.reSizeView(industryLayout, 0, 102);
                        upNoData.setText(AppUtils.getString(R.string.com_talrotia_nodata));
                        downNoData.setVisibility(View.GONE);
                    }
                }

                // after the up list, request the down list
                if (isUp) {
                    sendLeadingIndustry(false);
                }
            }

            @Override
            public void errorResponse() {
                // An error on the up fetch still moves on to the down row. An error on the down
                // fetch ends the chain.
                if (isUp) {
                    sendLeadingIndustry(false);
                }
            }
        }, sortUrl, "6", "7", "153", isUp ? "D" : "A", 0, sortCount, sortFields, sortConditions, true);
    }

    /**
     * Stores handler and commandType, which the push path and replaceLimitUpCode use later. When
     * field 77 is not yet in AppUtils.fieldIdSet, it first calls request81 for it and does the
     * same work in checkData. Otherwise the work runs at once.
     */
    @Override
    public void sendRequest(int id, Handler handle, String comType, boolean isRefresh) {
        handler = handle;
        commandType = comType;
        if (!AppUtils.fieldIdSet.contains("77")) {
            RequestApi.request81(new Data108Usage.DataCheckCallback() {
                @Override
                public void checkData() {
                    if (isActive) {
                        // On refresh the active path sends nothing. Only a non-refresh call sends
                        // the two sorted TCP requests and keeps the returned ids.
                        if (!isRefresh) {
                            downSortId = RequestCommand.sendSortRequestTcp("6", downSortId, comType, "7", "153", "D", 0, sortCount, "",
                                    "153>=0", "");
                            upSortId = RequestCommand.sendSortRequestTcp("6", upSortId, comType, "7", "153", "A", 0, sortCount, "",
                                    "153<0", "");
                        }
                    } else {
                        // The non-active path refetches both rows on every call, refresh or not,
                        // starting with the up row.
                        allCodes.clear();
                        sendLeadingIndustry(true);
                    }
                }
            }, "77");
        } else {
            // Same branch as in checkData above, taken when field 77 is already known.
            if (isActive) {
                if (!isRefresh) {
                    downSortId = RequestCommand.sendSortRequestTcp("6", downSortId, comType, "7", "153", "D", 0, sortCount, "",
                            "153>=0", "");
                    upSortId = RequestCommand.sendSortRequestTcp("6", upSortId, comType, "7", "153", "A", 0, sortCount, "",
                            "153<0", "");
                }
            } else {
                allCodes.clear();
                sendLeadingIndustry(true);
            }
        }
    }

    /**
     * Null and empty codes are ignored. Calling this again for a known code neither duplicates
     * allCodes nor replaces the QuoteData, so cells keep the values already set.
     */
    private void addQuoteCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return;
        }
        if (!allCodes.contains(code)) {
            allCodes.add(code);
        }
        if (!map.containsKey(code)) {
            map.put(code, new QuoteData(code));
        }
    }

    /**
     * Grid adapter for one row. It reads names and values from the shared quote map by code and
     * holds no quote data of its own.
     */
    class IndustryAdapter extends BaseAdapter {
        private List<String> codes = new ArrayList<String>();
        private Map<String, Object> quoteMap = new HashMap<String, Object>();

        public IndustryAdapter(List<String> codes, Map<String, Object> map) {
            super();
            this.codes = codes;
            this.quoteMap = map;
        }

        @Override
        public int getCount() {
            // A non-empty row always reports three cells, even with fewer codes. getView blanks
            // cells past the list's end, so a row of two codes shows one empty cell.
            if(codes.size() == 0){
                return 0;}
            else {
                return 3;
            }
        }

        @Override
        public Object getItem(int position) {
            return codes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            // Views are inflated and sized once, then recycled through the ViewHolder stored as
            // the tag.
            if (view == null) {
                view = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_market_hk_industry_item, parent, false);
                holder = new ViewHolder();
                holder.value1 = view.findViewById(R.id.value1);
                holder.value2 = view.findViewById(R.id.value2);
                holder.value3 = view.findViewById(R.id.value3);
                holder.chgView = view.findViewById(R.id.chg);
                holder.chgPercentView = view.findViewById(R.id.chg_per);
                holder.layout = view.findViewById(R.id.layout);
                // Padding of 10 is scaled by the app resize factor and the screen density; for
                // example, resize 1.0 and density 2.0 give 20 pixels on each side.
                int padding = (int) (AppUtils.getResize() * 10.0F * AppUtils.density);
                holder.layout.setPadding(padding, padding, padding, padding);
                AppUtils.reSizeView(holder.value1, 0, 20);
                AppUtils.reSizeView(holder.value2, 0, 24);
                AppUtils.reSizeView(holder.value3, 0, 20);
                AppUtils.reSizeView(holder.chgView, 0, 20);
                AppUtils.reSizeView(holder.chgPercentView, 0, 20);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Blank cells also drop the click listener, so a recycled view cannot open an
            // industry.
            if (codes.size() == 0 || position >= codes.size()) {
                clearHolder(holder);
                view.setOnClickListener(null);
                return view;
            }
            final String code = codes.get(position);
            final QuoteData quoteData = (QuoteData) quoteMap.get(code);
            // Without a QuoteData, the recycled view keeps whatever it showed before.
            if (quoteData == null) {
                return view;
            }
            holder.value1.setText(quoteData.getIep());
            holder.value2.setText(quoteData.getIev());
            // The text color is element 0 of the array AppUiHelper returns for the iev text.
            Object[] ievStyle = AppUiHelper.getCurrentColorArrowInt(AppUtils.context, quoteData.getIev());
            holder.value2.setTextColor((Integer) ievStyle[0]);
            // limit_up holds the leading stock's code, and its QuoteData sits in the same map,
            // filled by setReturnData. A missing name shows as empty and missing changes show as
            // --.
            QuoteData limitUpQuote = (QuoteData)quoteMap.get(quoteData.getLimit_up());
            if(limitUpQuote!= null){
                holder.value3.setText(StringUtil.isEmpty(limitUpQuote.getName()) ? "" : limitUpQuote.getName());
                holder.chgView.setText(StringUtil.isEmpty(limitUpQuote.getChg()) ? "--":limitUpQuote.getChg());
                holder.chgPercentView.setText(StringUtil.isEmpty(limitUpQuote.getChgPercent()) ? "--":limitUpQuote.getChgPercent());
            }
            // Any iev without a leading +, including an empty one, gives A.
            final String arrow = quoteData.getIev().startsWith("+") ? "D" : "A";// rising: D, falling: A
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The order, code and name are left in AppUiHelper's static fields before
                    // startCommonAct(21) is called.
                    AppUiHelper.sortOrder = arrow;
                    AppUiHelper.industryCode = code;
                    AppUiHelper.industryName = quoteData.getIep();
                    AppUiHelper.startCommonAct(21);
                }
            });
            return view;
        }

        /**
         * Clears only the text; colors and padding stay as they were.
         */
        private void clearHolder(ViewHolder holder) {
            holder.value1.setText("");
            holder.value2.setText("");
            holder.value3.setText("");
            holder.chgView.setText("");
            holder.chgPercentView.setText("");
        }

        class ViewHolder {
            TextView value3;
            TransTextView value1, value2;
            TransTextView chgView;
            TransTextView chgPercentView;
            LinearLayout layout;
        }

        /**
         * Replaces the row with a copy of list, so later changes to the caller's list do not reach
         * the adapter until the next setList. It notifies the grid, so it must run on the UI
         * thread.
         */
        public void setList(List<String> list) {
            codes = new ArrayList<String>(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Requests quotes for the given leading stock codes as one comma-separated string.
     */
    private void requestLeadingStock(List<String> codes) {
        RequestApi.requestMarketsendLeadingStock(new RefreshContentLibFragment.QuoteResponseListener() {
            @Override
            public void handleQuoteData(QuoteQueue quoteQueue) {
                if (quoteQueue.size() > 0) {
                    // A fresh map for each batch collects the rows this batch touched. The structs
                    // are applied where the response arrives, and only handleUI is posted to
                    // handler.
                    final HashMap<String, Object> hashMap = new HashMap<String, Object>();
                    List<QuoteStruct> list = quoteQueue.getQueue();
                    for (QuoteStruct quoteStruct : list) {
                        handleQuoteStruct(quoteStruct, hashMap);
                    }
                    handler.post(new Runnable() {
                        public void run() {
                            handleUI(hashMap);
                        }
                    });

                }
            }

            // Errors are ignored, leaving the cells as they were.
            @Override
            public void errorResponse() {
            }

            @Override
            public void handleTime(String[] times) {
                // handler is read once, so the null check and the send use the same object. The
                // times go to it as message 32141.
                Handler localHandler = handler;
                if (localHandler == null) {
                    return;
                }

                localHandler.sendMessage(Message.obtain(localHandler, 32141, times));

            }
        }, QuoteHelper.convertToCsvString(codes));
    }

    /**
     * Writes one struct's fields into its QuoteData. In active mode an industry's value and
     * leading stock come from here; in both modes a leading stock's name and change come from here
     * too.
     */
    public void setReturnData(String code, QuoteData quoteData, Map<String, Object> resultMap) {
        if (isActive) {
            if (upCodes.contains(code) || downCodes.contains(code)) {
                quoteData.setIep(MarketDataStore.getIndustryName(0, quoteData.getCode(), SettingLibHelper.globalLan));
                List<String> stockCodes = null;
                if (resultMap.containsKey("153")) {
                    String value = (resultMap.get("153") == null ? "" : (StringUtil.formatRoundNumber(resultMap.get("153"), 2, true) + "%"));
                    // A code found in both rows is handled as up only and reads 901; the down row
                    // reads 902.
                    boolean currentUp = upCodes.contains(code);
                    boolean currentDown = downCodes.contains(code);
                    String stockCode = null;
                    if (currentUp) {
                        if (resultMap.containsKey("901")) {
                            stockCode = QuoteHelper.getStringFromMap(resultMap, "901");
                            stockCodes = upStockCodes;
                        }
                    } else if (currentDown && resultMap.containsKey("902")) {
                        stockCode = QuoteHelper.getStringFromMap(resultMap, "902");
                        stockCodes = downStockCodes;
                    }
                    // The value is set even when no leading stock field arrived.
                    quoteData.setIev(value);

                    if (!TextUtils.isEmpty(stockCode)) {
                        replaceLimitUpCode(code, stockCode, stockCodes);
                    }
                }
            }
        }
        // check leading stock
        if (upStockCodes.contains(code) || downStockCodes.contains(code)) {
            // The name is built from fields 2, 3 and 4 together whenever any of them arrived.
            if (resultMap.containsKey("2") || resultMap.containsKey("3") || resultMap.containsKey("4")) {
                quoteData.setName(AppUtils.processCodeName(resultMap.get("2"), resultMap.get("3"), resultMap.get("4")));
            }
            // Field 36 feeds chgPercent and field 40 feeds chg, the two change texts a cell shows
            // for its leading stock.
            if (resultMap.containsKey("36")) {
                quoteData.setChgPercent(StringUtil.formatChgPer(resultMap.get("36"), 2, true, false));
            }
            if (resultMap.containsKey("40")) {
                quoteData.setChg(StringUtil.formateChg(resultMap.get("40"), 3, true));
            }
        }
    }

    /**
     * Takes a row's pushed code list in active mode. It replaces the row in place, makes QuoteData
     * for new codes, posts the view update and then changes subscriptions. It uses handler and
     * commandType, which sendRequest stores.
     */
    public void sendLeadingIndustry(boolean isUp, List<String> requestCodes) {
        // Snapshot of the old row, taken before the clear below, which checkCodes needs to find
        // codes that left and codes that arrived.
        final List<String> tempCodes = new ArrayList<String>();
        tempCodes.addAll(isUp ? upCodes : downCodes);
        final List<String> currentCodes = isUp ? upCodes : downCodes;
        final List<String> stockCodes = isUp ? upStockCodes : downStockCodes;
        final TransTextView noData = isUp ? upNoData : downNoData;
        final IndustryAdapter adapter = isUp ? upAdapter : downAdapter;
        final MyGridView grid = isUp ? upGrid : downGrid;
        currentCodes.clear();
        currentCodes.addAll(requestCodes);
        for (String code : currentCodes) {
            addQuoteCode(code);
        }
        // The UI work is posted with a copy taken here, so setList on the UI thread never copies
        // upCodes or downCodes while they change.
        final List<String> newCodes = new ArrayList<String>(requestCodes);
        handler.post(new Runnable() {
            public void run() {
                adapter.setList(newCodes);
                noData.setVisibility(View.GONE);
                // The Runnable reads upCodes and downCodes when it runs, so the both-empty check
                // sees the lists as they are then, not as they were when it was posted.
                if (newCodes.size() == 0) {
                    grid.setVisibility(View.GONE);
                    noData.setVisibility(View.VISIBLE);
                    if (upCodes.size() == 0 && downCodes.size() == 0) {
                        divider.setVisibility(View.GONE);
                        AppUtils.reSizeView(industryLayout, 0, 102);
                        upNoData.setText(AppUtils.getString(R.string.com_talrotia_nodata));
                        downNoData.setVisibility(View.GONE);
                    }
                } else {
                    // Restores the row message on upNoData, undoing the general no-data text set
                    // when both rows were empty.
                    upNoData.setText(AppUtils.getString(R.string.com_talrotia_market_hk_industry_upnodata));
                    AppUtils.reSizeView(industryLayout, 0, 206);
                    grid.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                    noData.setVisibility(View.GONE);
                    // The other row may still be empty, so its no-data view is shown.
                    if (upCodes.size() == 0) {
                        upNoData.setText(AppUtils.getString(R.string.com_talrotia_market_hk_industry_upnodata));
                        upNoData.setVisibility(View.VISIBLE);
                    }
                    if (downCodes.size() == 0) {
                        downNoData.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // For command type 2, only the difference is applied. Codes in diffCodes[1] lose their
        // leading stock, their QuoteData and their subscription, and diffCodes[0] is subscribed.
        // Other types subscribe the whole list and remove nothing.
        if (commandType.equals("2")) {
            List<String>[] diffCodes = checkCodes(currentCodes, tempCodes);
            for (String code : diffCodes[1]) {
                QuoteData quoteData = (QuoteData) map.get(code);
                if (quoteData != null) {
                    String stockCode = quoteData.getLimit_up();
                    // A dropped industry's leading stock is removed and unsubscribed only if the
                    // row's stock list still holds it. allCodes keeps the dropped codes.
                    if (stockCodes.contains(stockCode)) {
                        stockCodes.remove(stockCode);
                        UsIndustryRequests.removeMarketIndustryStockListCodes(stockCode);
                    }
                }
                map.remove(code);
            }
            UsIndustryRequests.removeMarketIndustryCodes(diffCodes[1]);
            UsIndustryRequests.requestMarketIndustryCodes(diffCodes[0]);
        } else {
            // Other command types send the whole current row again.
            UsIndustryRequests.requestMarketIndustryCodes(currentCodes);
        }
    }


    /**
     * Points an industry at a new leading stock. It does nothing for an industry that has no
     * QuoteData in map.
     */
    private void replaceLimitUpCode(String code, String stockCode, List<String> stockCodes) {
        QuoteData quoteData = (QuoteData) map.get(code);
        if(quoteData == null){
            return;
        }
        // drop the old leading stock from the list and from its subscription
        String oldStockCode = quoteData.getLimit_up();
        // Without a stock list, only the QuoteData link and the subscription change.
        if(stockCodes!=null) {
            if (stockCodes.contains(oldStockCode)) {
                stockCodes.remove(oldStockCode);
                // The old stock is unsubscribed only for command type 2, matching the diff rule in
                // the push path. Other types just drop it from the list.
                if (commandType.equals("2")) {
                    UsIndustryRequests.removeMarketIndustryStockListCodes(oldStockCode);
                }
            }
            // If the new code equals the old one, it is removed and added back, ending up at the
            // end of the list.
            stockCodes.add(stockCode);
        }
        quoteData.setLimit_up(stockCode);
        addQuoteCode(stockCode);
        // The new stock is subscribed every time, even if it was already listed.
        UsIndustryRequests.requestMarketIndustryStockListCodes(stockCode);
    }



}
