/*
 * Shows the top three rising and top three falling US industries in two grids, each cell giving
 * the industry's change in field 153 and its leading stock's name, change and change percent. When
 * isActive is set, sendRequest opens two TCP sort subscriptions and new rankings come in through
 * sendLeadingIndustry(boolean, List). Otherwise a one-shot HTTP sort fetches the rising side and
 * then the falling side. Industry and stock quotes share quoteMap and arrive through
 * handleQuoteStruct off the UI thread. The dirty flags plus a posted handleUI then refresh only
 * the grid whose codes changed.
 */
package app.brilerel;

import android.os.Handler;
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
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.marketdata.MarketDataStore;
import app.market2.UsQuoteUtils;
import app.model.QuoteData;
import app.request.RequestApi;
import app.request.UrlConstants;
import app.request.UsIndustryRequests;

public class UsIndustryFragment extends QuoteRequestBase {
    private LinearLayout industryLayout;
    private MyGridView upGrid;
    private MyGridView downGrid;
    private TransTextView upNoData;
    private TransTextView downNoData;

    private IndustryAdapter upAdapter;
    private IndustryAdapter downAdapter;

    /**
     * In the one-shot path the up/down code lists are shared with the adapters built in initView.
     * Pushed lists reach the adapters only as copies through setList. An industry's leading-stock
     * code lives in its QuoteData limit_up, and that stock's
     * own quote is stored in quoteMap under the stock code.
     */
    private List<String> upCodes = new ArrayList<>();
    private List<String> downCodes = new ArrayList<>();
    /**
     * Leading-stock codes for each side, used to tell incoming stock quotes apart from industry
     * quotes and to unsubscribe them later; one entry is added per industry, and an entry can be
     * null when the ranking carries no 901/902 field.
     */
    private List<String> upStockCodes = new ArrayList<>();
    private List<String> downStockCodes = new ArrayList<>();
    /**
     * Every industry and stock code passed through addCode, kept without duplicates; the
     * non-active path clears it before each new round.
     */
    private List<String> subscribedCodes = new ArrayList<>();
    private Map<String, Object> quoteMap = new HashMap<>();
    /**
     * Number of rows asked for by the TCP sort requests; the one-shot HTTP path passes its own
     * literal 3.
     */
    private int sortCount = 3;
    private View divider;
    private View container;
    /**
     * Set when a quote for that side has been stored and cleared once handleUI has redrawn that
     * grid, so a second posted update with nothing new does not notify the adapter again.
     */
    public boolean upDirty;
    public boolean downDirty;
    /**
     * Start at -1 and are replaced by the id that sendSortRequestTcp returns; each call passes
     * back the previous id, and removeRequest uses them to cancel.
     */
    public int downSortRequestId = -1, upSortRequestId = -1;

    /**
     * Moves an industry's leading stock to a new code: the old code leaves stockCodes (and is
     * unsubscribed in command "2"), the new one is appended, stored as limit_up, given a QuoteData
     * entry and subscribed. Does nothing when the industry has no entry in quoteMap.
     */
    private void replaceLimitUp(String code, String mCurrentLimitUp, List<String> stockCodes) {
        QuoteData quoteData = (QuoteData) quoteMap.get(code);
        if (quoteData != null) {
            String currentLimitUp = quoteData.getLimit_up();
            if (stockCodes != null) {
                if (stockCodes.contains(currentLimitUp)) {
                    stockCodes.remove(currentLimitUp);
                    if (commandType.equals("2"))
                        UsIndustryRequests.removeMarketUSIndustryStockListCodes(currentLimitUp);
                }
                // Added even when the code is already in the list, so a repeated push of the same
                // leader can leave duplicates.
                stockCodes.add(mCurrentLimitUp);
            }
            quoteData.setLimit_up(mCurrentLimitUp);
            addCode(mCurrentLimitUp);
            UsIndustryRequests.requestMarketUSIndustryStockListCodes(mCurrentLimitUp);
        }
    }

    /**
     * Fetches quotes for the leading stocks in one comma-joined request; the response is parsed on
     * the calling thread into quoteMap, and only the adapter refresh is posted to the UI handler.
     */
    private void requestLeadingStocks(List<String> codes) {
        RefreshContentLibFragment.QuoteResponseListener listener = new RefreshContentLibFragment.QuoteResponseListener() {
            @Override
            public void handleQuoteData(QuoteQueue queue) {
                // An empty queue posts nothing, so the grids keep what they last showed.
                if (queue.size() > 0) {
                    List<QuoteStruct> list = queue.getQueue();
                    final HashMap<String, Object> updateMap = new HashMap<>();
                    for (QuoteStruct q : list) {
                        handleQuoteStruct(q, updateMap);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleUI(updateMap);
                        }
                    });
                }
            }

            @Override
            public void handleTime(String[] strings) {
            }

            @Override
            public void errorResponse() {

            }
        };
        String commaCodes = QuoteHelper.convertToCsvString(codes);
        RequestApi.requestMarketUSsendLeadingStock(listener, commaCodes);
    }

    /**
     * Ignores null or empty codes. An existing QuoteData is kept, so a code that is already known
     * keeps its last values when it is ranked again.
     */
    private void addCode(String code) {
        if (TextUtils.isEmpty(code)) return;
        if (!subscribedCodes.contains(code))
            subscribedCodes.add(code);
        if (!quoteMap.containsKey(code)) {
            quoteMap.put(code, new QuoteData(code));
        }
    }

    /**
     * Routes one quote into quoteMap and records which side it touches. A code can be in both the
     * up and down lists (for example a stock leading one rising and one falling industry), which
     * marks both sides.
     */
    public void handleQuoteStruct(QuoteStruct q, HashMap<String, Object> updateMap) {
        String code = q.getCode();
        Map<String, Object> valueMap = q.getFieldValueMap();
        if (code != null && !"".equals(code)) {
            QuoteData quoteData = (QuoteData) quoteMap.get(code);
            if (quoteData != null) {
                setReturnData(code, quoteData, valueMap);
            }
        }
        // Runs even when the code is null or unknown; contains(null) is only true if a null
        // leading-stock entry was stored.
        if (upCodes.contains(code) || upStockCodes.contains(code)) {
            updateMap.put("up", null);
            upDirty = true;
        }
        if (downCodes.contains(code) || downStockCodes.contains(code)) {
            updateMap.put("down", null);
            downDirty = true;
        }
    }

    /**
     * Must run on the UI thread. Each grid is notified only when its key is present and its flag
     * is still set, so of two posted updates for the same side only the first redraws.
     */
    public void handleUI(HashMap<String, Object> updateMap) {
        if (updateMap.containsKey("up") && upDirty) {
            upAdapter.notifyDataSetChanged();
            upDirty = false;
        }
        if (updateMap.containsKey("down") && downDirty) {
            downAdapter.notifyDataSetChanged();
            downDirty = false;
        }
    }

    /**
     * Must run before sendRequest, since the callbacks use the adapters, grids and labels built
     * here. The quote mode is read once, so switching it later needs a new view.
     */
    public void initView(LinearLayout parentLayout) {
        isActive = ConfigurationUtils.isUSQuoteTypeSs();
        container = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_market_hk_industry_part, null);
        industryLayout = (LinearLayout) container.findViewById(R.id.industry_ll);
        // Full height of 206 holds both grids at 102 each plus the 2-high divider; the code
        // shrinks it to 102 when both sides are empty.
        AppUtils.reSizeView(industryLayout, 0, 206);
        divider=container.findViewById(R.id.div_view);
        AppUtils.reSizeView(divider,0,2);
        upGrid = (MyGridView) container.findViewById(R.id.gridview_industry_up);
        downGrid = (MyGridView) container.findViewById(R.id.gridview_industry_down);
        upNoData = (TransTextView) container.findViewById(R.id.industry_up_nodata);
        downNoData = (TransTextView) container.findViewById(R.id.industry_down_nodata);

        AppUtils.reSizeView(upGrid, 0, 102);
        AppUtils.reSizeView(downGrid, 0, 102);
        AppUtils.reSizeView(upNoData, 0, 102);
        AppUtils.reSizeView(downNoData, 0, 102);

        // In one-shot mode the adapters read upCodes/downCodes directly, so clearing or refilling
        // those lists changes what the grid shows on its next redraw. In active mode they start
        // empty and get copies through setList.
        upAdapter = new IndustryAdapter(isActive ? new ArrayList<String>() : upCodes);
        downAdapter = new IndustryAdapter(isActive ? new ArrayList<String>() : downCodes);

        upGrid.setAdapter(upAdapter);
        downGrid.setAdapter(downAdapter);
        parentLayout.addView(container);
    }

    @Override
    public void removeRequest() {
        // Cancels both sort subscriptions and every industry and stock subscription, then empties
        // the four lists. quoteMap, subscribedCodes and the request ids are left as they are.
        RequestCommand.removeSortRequestTcp("6", upSortRequestId, "153", true);
        RequestCommand.removeSortRequestTcp("6", downSortRequestId, "153", true);
        UsIndustryRequests.removeMarketUSIndustryCodes(upCodes);
        UsIndustryRequests.removeMarketUSIndustryCodes(downCodes);
        UsIndustryRequests.removeMarketUSIndustryStockListCodes(upStockCodes);
        UsIndustryRequests.removeMarketUSIndustryStockListCodes(downStockCodes);
        upCodes.clear();
        downCodes.clear();
        upStockCodes.clear();
        downStockCodes.clear();
    }

    /**
     * One-shot fetch of the top three industries for one side. The up call chains the down call
     * from its callback, on success or error, so both sides are always fetched in that order and
     * never in parallel.
     */
    public void sendLeadingIndustry(final boolean up) {
        final List<String> codes = up ? upCodes : downCodes;
        final List<String> stockCodes = up ? upStockCodes : downStockCodes;
        final TransTextView tv = up ? upNoData : downNoData;
        final IndustryAdapter adapter = up ? upAdapter : downAdapter;
        final MyGridView grid = up ? upGrid : downGrid;
        RequestCommand.CodesCallback callback = new RequestCommand.CodesCallback() {

            @Override
            public void handleCodes(List<String> mSubList, HashMap<String, Object> indexValues) {
                // Clearing stockCodes here drops last round's leaders from this list without
                // unsubscribing them.
                codes.clear();
                codes.addAll(mSubList);
                stockCodes.clear();
                for (String code : codes) {
                    addCode(code);
                    QuoteData quoteData = (QuoteData) quoteMap.get(code);
                    // Assumes indexValues has an entry for every returned code; a missing one
                    // makes containsKey fail.
                    HashMap<String, Object> ifieldValueMap = (HashMap<String, Object>) indexValues.get(code);
                    quoteData.setIep(MarketDataStore.getIndustryNameUS(quoteData.getCode()));
                    if (ifieldValueMap.containsKey("153")) {
                        quoteData.setIev(ifieldValueMap.get("153") == null ? "" : StringUtil.formatRoundNumber(ifieldValueMap.get("153"), 2, true) + "%");

                        /*********look up stock code**********/
                        String mCurrentCode = null;
                        int i = 0;
                        // Field 901 carries the leading stock of a rising industry and 902 that of
                        // a falling one.
                        if (up) {
                            i = 901;
                        } else {
                            i = 902;
                        }
                        String s = String.valueOf(i);
                        if (ifieldValueMap.containsKey(s)) {
                            mCurrentCode = QuoteHelper.getStringFromMap(ifieldValueMap, s);
                        }
                        // Added before the emptiness check, so a ranking without a leader still
                        // adds a null entry.
                        stockCodes.add(mCurrentCode);
                        if (!TextUtils.isEmpty(mCurrentCode)) {
                            quoteData.setLimit_up(mCurrentCode);
                            addCode(mCurrentCode);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                // Runs on the up call before the down side has been fetched, so on the first round
                // downNoData shows until the chained down call finds codes and hides it.
                if (codes.size() > 0) {
                    grid.setVisibility(View.VISIBLE);
                    tv.setVisibility(View.GONE);
                    AppUtils.reSizeView(industryLayout,0,206);
                    divider.setVisibility(View.VISIBLE);
                    if (stockCodes.size() > 0) {
                        requestLeadingStocks(stockCodes);
                    }
                    // The up label may have been set to the generic no-data text by an earlier
                    // empty round, so its own text is restored before it is shown.
                    if(upCodes.size()==0){
                        upNoData.setText(AppUtils.getString(R.string.com_talrotia_market_hk_industry_upnodata));
                        upNoData.setVisibility(View.VISIBLE);
                    }

                    if(downCodes.size()==0) {
                        downNoData.setVisibility(View.VISIBLE);
                    }

                } else {
                    grid.setVisibility(View.GONE);
                    tv.setVisibility(View.VISIBLE);
                    // When both sides are empty the area shrinks to one row: the up label shows
                    // the generic no-data text and the down label is hidden, leaving a single
                    // message.
                    if (upCodes.size() == 0 && downCodes.size() == 0) {
                        divider.setVisibility(View.GONE);
                        AppUtils.reSizeView(industryLayout,0,102);
                        upNoData.setText(AppUtils.getString(R.string.com_talrotia_nodata));
                        downNoData.setVisibility(View.GONE);
                    }
                }
                // Chains the falling side only after the rising side has finished, so the
                // emptiness checks above see the up result first.
                if (up)
                    sendLeadingIndustry(false);
            }

            @Override
            public void errorResponse() {
                if (up)
                    sendLeadingIndustry(false);
            }
        };
        String tmpUrl = UrlConstants.usCommonIndustrySort;
        // The URL template takes one path segment, "content" for real-time quotes and "content_dl"
        // otherwise.
        tmpUrl = String.format(tmpUrl,ConfigurationUtils.isUSQuoteTypeRT()?"content":"content_dl");
        // Rising industries are sorted by field 153 descending ("D") and falling ones ascending
        // ("A"), each filtered by the sign of 153 and limited to 3 rows from offset 0. A change of
        // exactly zero passes neither filter here, though the TCP path counts it as rising.
        String industryType = up ? "D" : "A";
        RequestCommand.send4SortedCodes(callback, tmpUrl, "6", "18", "153", industryType, 0, 3, "", UsQuoteUtils.getFilters(up ? "153>0" : "153<0"), true);
    }

    /**
     * Stores the handler and command that the other methods read later, then starts either the TCP
     * subscriptions or the one-shot fetch. When field set 90_US is not loaded yet, it loads it
     * first and starts the same branch from its callback.
     */
    @Override
    public void sendRequest(int requestType, Handler handler, String command, final boolean isPause) {
        this.handler = handler;
        this.commandType = command;
        if (!AppUtils.fieldIdSet.contains("90_US")) {
            RequestApi.request108_90US(new Data108Usage.DataCheckCallback() {
                @Override
                public void checkData() {
                    if (isActive) {
                        // A paused request skips the sort subscriptions only in active mode; the
                        // one-shot fetch runs whether paused or not.
                        if(!isPause) {
                            upSortRequestId = RequestCommand.sendSortRequestTcp("6", upSortRequestId, command, "18", "153", "D", 0, sortCount, "", UsQuoteUtils.getFilters("153>=0"), "", true);
                            downSortRequestId = RequestCommand.sendSortRequestTcp("6", downSortRequestId, command, "18", "153", "A", 0, sortCount, "", UsQuoteUtils.getFilters("153<0"), "", true);
                        }
                    } else {
                        subscribedCodes.clear();
                        sendLeadingIndustry(true);
                    }
                }
            }, "77");

        } else {
            if (isActive) {
                if(!isPause){
                    upSortRequestId = RequestCommand.sendSortRequestTcp("6", upSortRequestId, command, "18", "153", "D", 0, sortCount, "", UsQuoteUtils.getFilters("153>=0"), "", true);
                    downSortRequestId = RequestCommand.sendSortRequestTcp("6", downSortRequestId, command, "18", "153", "A", 0, sortCount, "", UsQuoteUtils.getFilters("153<0"), "", true);
                }
            } else {
                subscribedCodes.clear();
                sendLeadingIndustry(true);
            }
        }
    }

    /**
     * Updates a QuoteData from one quote's fields. For an industry it sets the name, the field 153
     * change as two decimals plus "%", and maybe a new leader. For a leading stock it reads the
     * name from 4, change percent from 36 and change from 40.
     */
    public void setReturnData(String code, QuoteData quoteData, Map<String, Object> ifieldValueMap) {
        if (upCodes.contains(code) || downCodes.contains(code)) {
            quoteData.setIep(MarketDataStore.getIndustryNameUS(quoteData.getCode()));
            if (ifieldValueMap.containsKey("153")) {
                String iev = ifieldValueMap.get("153") == null ? "" : StringUtil.formatRoundNumber(ifieldValueMap.get("153"), 2, true) + "%";
                /*********look up stock code**********/
                String mCurrentCode = null;
                List<String> stockCodes = null;
                // A code in both lists is treated as rising, so only field 901 is checked for it.
                if (upCodes.contains(code)) {
                    if (ifieldValueMap.containsKey("901")) {
                        mCurrentCode = QuoteHelper.getStringFromMap(ifieldValueMap, "901");
                        stockCodes = upStockCodes;
                    }

                } else if (downCodes.contains(code)) {
                    if (ifieldValueMap.containsKey("902")) {
                        mCurrentCode = QuoteHelper.getStringFromMap(ifieldValueMap, "902");
                        stockCodes = downStockCodes;
                    }
                }
                // The change is stored even when no leader is present, for example a pushed 153 of
                // 1.234 with no 901 field yields "+1.23%" with the leader unchanged, assuming
                // formatRoundNumber adds the sign as its flag suggests.
                quoteData.setIev(iev);
                if (!TextUtils.isEmpty(mCurrentCode)) {
                    replaceLimitUp(code, mCurrentCode, stockCodes);
                }
            }
        } else if (upStockCodes.contains(code) || downStockCodes.contains(code)) {
            // Leading-stock fields are copied only when present, so a partial push keeps earlier
            // values for the rest.
            if (ifieldValueMap.containsKey("4"))
                quoteData.setName(QuoteHelper.getStringFromMap(ifieldValueMap, "4"));
            if (ifieldValueMap.containsKey("36"))
                quoteData.setChgPercent(StringUtil.formatChgPer(ifieldValueMap.get("36"), 2, true, false));
            if (ifieldValueMap.containsKey("40"))
                quoteData.setChg(StringUtil.formateChg(ifieldValueMap.get("40"), 3, true));
        }
    }

    /**
     * Applies a pushed ranking for one side. The list is replaced and the UI is updated through
     * the handler. In command "2", only the difference from the previous ranking is subscribed or
     * unsubscribed; otherwise the whole list is requested.
     */
    public void sendLeadingIndustry(final boolean up, final List<String> indices) {
        final List<String> codes = up ? upCodes : downCodes;
        final List<String> stockCodes = up ? upStockCodes : downStockCodes;
        final View tv = up ? upNoData : downNoData;
        final IndustryAdapter adapter = up ? upAdapter : downAdapter;
        final MyGridView grid = up ? upGrid : downGrid;
        // The previous ranking is copied before codes is overwritten so that checkCodes can
        // compare old against new.
        final List<String> oldCodes = new ArrayList<>();
        oldCodes.addAll(codes);
        codes.clear();
        codes.addAll(indices);
        for (String code : codes) {
            addCode(code);
        }
        // A snapshot taken here, so setList on the UI thread never copies upCodes/downCodes while
        // they change.
        final List<String> newCodes = new ArrayList<>(indices);
        // The runnable reads upCodes and downCodes when it runs, so it sees any ranking applied to
        // the other side in the meantime.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.setList(newCodes);
                tv.setVisibility(View.GONE);
                if (newCodes.size() == 0) {
                    grid.setVisibility(View.GONE);
                    tv.setVisibility(View.VISIBLE);
                    if (upCodes.size() == 0 && downCodes.size() == 0) {
                        divider.setVisibility(View.GONE);
                        AppUtils.reSizeView(industryLayout,0,102);
                        upNoData.setText(AppUtils.getString(R.string.com_talrotia_nodata));
                        downNoData.setVisibility(View.GONE);
                    }
                } else {
                    // Restores the up label's own text, which the both-empty branch may have
                    // replaced with the generic no-data text.
                    upNoData.setText(AppUtils.getString(R.string.com_talrotia_market_hk_industry_upnodata));
                    AppUtils.reSizeView(industryLayout,0,206);
                    grid.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                    tv.setVisibility(View.GONE);
                    if(upCodes.size()==0){
                        upNoData.setText(AppUtils.getString(R.string.com_talrotia_market_hk_industry_upnodata));
                        upNoData.setVisibility(View.VISIBLE);
                    }

                    if(downCodes.size()==0) {
                        downNoData.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        if (commandType.equals("2")) {
            // change[0] holds codes to subscribe and change[1] codes to drop, as the two calls
            // below use them.
            List<String>[] change = checkCodes(codes, oldCodes);
            for (String code : change[1]) {
                QuoteData quoteData = (QuoteData) quoteMap.get(code);
                if (quoteData != null) {
                    String currentLimitUp = quoteData.getLimit_up();
                    if (stockCodes.contains(currentLimitUp)) {
                        stockCodes.remove(currentLimitUp);
                        UsIndustryRequests.removeMarketUSIndustryStockListCodes(currentLimitUp);
                    }
                }
                // The dropped industry's quote is removed so that a later ranking starts it fresh
                // in addCode; its leader's entry stays in quoteMap.
                quoteMap.remove(code);
            }
            UsIndustryRequests.removeMarketUSIndustryCodes(change[1]);
            UsIndustryRequests.requestMarketUSIndustryCodes(change[0]);
        } else {
            // Without command "2" the full list is requested each time and nothing is
            // unsubscribed.
            UsIndustryRequests.requestMarketUSIndustryCodes(codes);
        }
    }


    /**
     * Renders one grid of industry cells from a list of codes, reading every value from the
     * fragment's quoteMap.
     */
    class IndustryAdapter extends BaseAdapter {

        public IndustryAdapter(List<String> codes) {
            super();
            this.codes = codes;
        }

        private List<String> codes = new ArrayList<>();

        @Override
        public int getCount() {
            // Always three cells once there is any code, keeping a fixed layout; with two codes,
            // cell index 2 goes through the blank branch in getView.
            if (codes.size() == 0) return 0;
            return 3;
        }

        @Override
        public Object getItem(int i) {
            return codes.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Inflates the cell once and caches its views in a ViewHolder; a recycled view reuses
            // them.
            if (view == null) {
                view = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_market_us_industry_item, viewGroup, false);
                holder = new ViewHolder();
                holder.value1 = (TextView) view.findViewById(R.id.value1);
                holder.value2 = (TransTextView) view.findViewById(R.id.value2);
                holder.value3 = (TextView) view.findViewById(R.id.value3);
                holder.chg = (TransTextView) view.findViewById(R.id.chg);
                holder.chgPer = (TransTextView) view.findViewById(R.id.chg_per);
                holder.layout = (LinearLayout) view.findViewById(R.id.layout);
                // Scales a base padding of 10 by the app's resize factor and screen density, for
                // example 10 × 1.0 × 3.0 gives 30 pixels.
                int padding = (int) (10 * AppUtils.getResize() * AppUtils.density);
                holder.layout.setPadding(padding, padding, padding, padding);
                AppUtils.reSizeView(holder.value1, 0, 20);
                AppUtils.reSizeView(holder.value2, 0, 24);
                AppUtils.reSizeView(holder.value3, 0, 20);
                AppUtils.reSizeView(holder.chg, 0, 20);
                AppUtils.reSizeView(holder.chgPer, 0, 20);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Cells past the end of the list are blanked and lose their click handler so a
            // recycled view does not keep an old industry.
            if (codes.size() == 0 || i >= codes.size()) {
                clearHolder(holder);
                view.setOnClickListener(null);
                return view;
            }
            final String code = codes.get(i);
            final QuoteData quote = (QuoteData) quoteMap.get(code);
            // With no quote stored yet, the recycled view is returned unchanged.
            if (quote == null) {
                return view;
            }
            holder.value1.setText(quote.getIep());
            holder.value2.setText(quote.getIev());
            Object[] colors = AppUiHelper.getCurrentColorArrowInt(AppUtils.context, quote.getIev());
            holder.value2.setTextColor((Integer) colors[0]);
            // When the leading stock has no entry, the three stock fields keep whatever they held
            // before.
            final QuoteData limitData = (QuoteData) quoteMap.get(quote.getLimit_up());
            if (limitData != null) {
                holder.value3.setText(!StringUtil.isEmpty(limitData.getName()) ? limitData.getName() : "");
                holder.chg.setText(!StringUtil.isEmpty(limitData.getChg()) ? limitData.getChg() : "--");
                holder.chgPer.setText(!StringUtil.isEmpty(limitData.getChgPercent()) ? limitData.getChgPercent() : "--");
            }
            // The click opens the industry's list sorted descending for a change that begins with
            // "+" and ascending otherwise.
            final String direction = quote.getIev().startsWith("+") ? "D" : "A";
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(code)) {
                        // The target screen reads its sort direction, code and title from these
                        // static pending fields, so they are set before startCommonAct.
                        AppUiHelper.pendingSearchText = direction;
                        AppUiHelper.pendingUrl = code;
                        AppUiHelper.pendingTitle = quote.getIep();
                        AppUiHelper.startCommonAct(64);
                    }
                }
            });
            return view;
        }

        private void clearHolder(ViewHolder holder) {

            holder.value1.setText("");
            holder.value2.setText("");
            holder.value3.setText("");
            holder.chg.setText("");
            holder.chgPer.setText("");
        }

        class ViewHolder {
            TextView value1;
            TransTextView value2;
            TextView value3;
            TransTextView chg;
            TransTextView chgPer;
            LinearLayout layout;
        }

        /**
         * Copies the list so later changes to the caller's list do not reach the adapter until the
         * next setList call.
         */
        public void setList(List<String> newList) {
            this.codes = new ArrayList<>(newList);
            notifyDataSetChanged();
        }
    }

}
