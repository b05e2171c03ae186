/*
 * Shows a fixed grid of three index quotes and keeps it updated as quote data arrives. initView
 * seeds the index codes and placeholder quotes and attaches the adapter. sendRequest then asks for
 * data, either as a subscription through UsIndustryRequests or as a one-off RequestApi call
 * answered through quoteCallback. Each incoming code goes to setReturnData, which fills the
 * matching quote and, on an "HSI" update carrying field 292, swaps the displayed futures contract.
 * quoteMap is shared by the page and the adapter, but the adapter keeps its own copy of
 * displayCodes, so code changes reach the grid only through setList.
 */
package app.brilerel;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.LoginSessionManager;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyGridView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adapter.StringListAdapter;
import app.futures.FutureUtil;
import app.market.data.UpDownCount;
import app.market2.BarLayoutHelper;
import app.request.RequestApi;
import app.request.UsIndustryRequests;
import quote.IndexQuote;

public class HkIndexPage extends QuoteRequestBase{
    /**
     * Index codes for subscribing and unsubscribing; initCodes rebuilds this list.
     */
    public List<String> codes = new ArrayList<String>();
    /**
     * Codes in grid order: the index codes plus, once known, the current futures code appended at
     * the end by setReturnData.
     */
    private List<String> displayCodes=new ArrayList<>();
    /**
     * Holds at most one futures code and is only used on the subscription route, that is, when the
     * user has futures rights.
     */
    private List<String> futureCodes=new ArrayList<>();

    private View rootView;
    private MyGridView gridView;
    private IndexTimeListener timeListener;
    private TimeUpdateCallback timeCallback;
    private IndexAdapter adapter;
    /**
     * Quotes keyed by code; the adapter gets this same instance, so fillQuote updates show on the
     * next redraw without calling setList.
     */
    private HashMap<String, IndexQuote> quoteMap = new HashMap<String, IndexQuote>();
    /**
     * Current futures contract, built as short code + "." + first listed month; empty until the
     * first "HSI" update that carries field 292.
     */
    private String futureCode;
    /**
     * Read once in initView; decides whether sendRequest subscribes to the index codes or requests
     * them once.
     */
    private boolean hkQuoteTypeSs;

    /**
     * codes and name are filled in the same order, so index i pairs a code with its label: three
     * entries without futures rights, two with them. quoteMap is not cleared, so a repeat call
     * overwrites the same keys.
     */
    private void initCodes() {
        codes.clear();
        List<String> name = new ArrayList<String>();
        codes.add("HSIS.HSI");
        codes.add("HSIS.CEI");
        name.add(AppUtils.getString(R.string.com_talrotia_hsi_name));
        name.add(AppUtils.getString(R.string.com_talrotia_cei_name));
        if (!LoginSessionManager.isFutureSsRight()) {//不支持期指权限时，添加CCI
            codes.add("HSIS.CCI");
            name.add(AppUtils.getString(R.string.com_talrotia_cci_name));
        }
        displayCodes.clear();
        displayCodes.addAll(codes);

        for (int i = 0; i < codes.size(); i++) {
            IndexQuote quote = new IndexQuote();
            quote.setCode(codes.get(i));
            quote.setName(name.get(i));
            quoteMap.put(codes.get(i), quote);
            AppUiHelper.extraParamsMap.put(codes.get(i), name.get(i));
        }
    }

    /**
     * Copies only the keys present, so a partial update leaves the other fields as they were. For
     * nominal, high, low, turnover and close, a present key with a null value blanks the text.
     * Field 92 must hold an UpDownCount and field 37 a Long, or the cast throws
     * ClassCastException.
     */
    private void fillQuote(IndexQuote quote, Map<String, Object> values) {
        if (values.containsKey("40"))
            quote.setChange(StringUtil.formateChg(values.get("40"), 2, true));

        if (values.containsKey("36"))
            quote.setPerChg(StringUtil.formatChgPer(values.get("36"), 2, true, true));

        if (values.containsKey("92")){
            quote.setPriceUpDownStruct((UpDownCount) values.get("92"));
        }

        if (values.containsKey("34"))
            quote.setNominal(values.get("34") == null ? "" : StringUtil.formatRoundNumber(values.get("34"), 2, false));

        if (values.containsKey("41"))
            quote.setHigh(values.get("41") == null ? "" : StringUtil.formatRoundNumber(values.get("41"), 2, false));

        if (values.containsKey("42"))
            quote.setLow(values.get("42") == null ? "" : StringUtil.formatRoundNumber(values.get("42"), 2, false));

        if (values.containsKey("37"))
            quote.setTurnover(values.get("37") == null ? "" : StringUtil.format2KBMIncludeLan((Long) values.get("37"), 2));

        if (values.containsKey("49"))
            quote.setClose(values.get("49") == null ? "" : StringUtil.formatRoundNumber(values.get("49"), 2, false));
    }

    /**
     * Must run before sendRequest and setList, because it sets hkQuoteTypeSs and creates the
     * adapter; the adapter starts with the index codes only.
     */
    public void initView(LinearLayout layout){
        hkQuoteTypeSs = ConfigurationUtils.isHkQuoteTypeSs();
        LayoutInflater inflater=LayoutInflater.from(AppUtils.mainActivity);
        rootView=inflater.inflate(R.layout.com_talrotia_market_hk_index_part,null);
        gridView=(MyGridView)rootView.findViewById(R.id.gridview);
        initCodes();
        adapter=new IndexAdapter(AppUtils.mainActivity, quoteMap, displayCodes);
        gridView.setAdapter(adapter);
        // Replaces whatever the layout held, so repeated calls leave only one grid.
        layout.removeAllViews();
        layout.addView(rootView);
    }

    /**
     * Undoes the subscriptions made in sendRequest: index codes always, and market state and
     * futures only with futures rights.
     */
    @Override
    public void removeRequest() {
        UsIndustryRequests.removeMarketHKIndex(codes);
        if(LoginSessionManager.isFutureSsRight()){
            UsIndustryRequests.removeMarketState("HSI");
            UsIndustryRequests.removeMarketHKIndex(futureCodes);
        }
    }

    /**
     * Posts at most one message per batch of new data. Incoming data sets isSubscribed and this
     * clears it, so a call with no new data does nothing.
     */
    public void sendMessage(int type) {
        if (isSubscribed) {
            if (handler != null) {
                handler.sendEmptyMessage(type);
            }
            isSubscribed=false;
        }
    }

    @Override
    public void sendRequest(int from, Handler ha, String idx, boolean isFromCachedTask) {
        handler=ha;
        if (hkQuoteTypeSs) {
            if (!isFromCachedTask)
                UsIndustryRequests.requestMarketHKIndex(codes);
        } else
            RequestApi.requestMarketHKIndex(quoteCallback, QuoteHelper.convertToCsvString(codes));
        if (LoginSessionManager.isFutureSsRight()) {
            if (!isFromCachedTask)
                UsIndustryRequests.requestMarketState("HSI");
        } else {
            RequestApi.requestMarketStateDL(quoteCallback, "HSI");
        }
    }

    /**
     * Receives replies to the RequestApi calls that pass it, including requestMktIndex for the
     * futures code.
     */
    RefreshContentLibFragment.QuoteResponseListener quoteCallback = new RefreshContentLibFragment.QuoteResponseListener() {
        public void handleQuoteData(QuoteQueue queue) {
            // An empty queue posts no message. A full batch posts a single message after all its
            // structs are stored.
            if (queue.size() > 0) {
                for (QuoteStruct struct : queue.getQueue()) {
                    String code = struct.getCode();
                    Map<String, Object> values = struct.getFieldValueMap();
                    setReturnData(code, values);
                    isSubscribed=true;
                }
                sendMessage(32131);
            }
        }

        // The array length selects the format. With 8 elements, elements 2, 3 and 4 go to
        // timeCallback. With 2 elements, the second is split on commas, so "a,b" becomes
        // ["a","b"]. Other lengths are ignored.
        public void handleTime(String[] time) {
            if(time == null){
                return;
            }
            if(time.length == 8){
                if(timeCallback != null){
                    timeCallback.onTimeUpdated(time[2], time[3], time[4]);
                }
            }else if(time.length == 2){
                if (timeListener != null) {
                    String times = time[1];
                    if (times != null && !times.equals("")) {
                        timeListener.onIndexUpdatedTimeObtained(times.split(","));
                    }
                }
            }
        }

        public void errorResponse() {
        }
    };

    /**
     * Works in two stages: an "HSI" update with field 292 refreshes the futures contract, then any
     * code found in quoteMap is filled. "HSI" itself is never a quoteMap key, because the index
     * keys carry the "HSIS." prefix.
     */
    public void setReturnData(String id, Map<String, Object> values) {
        final String HSI = "HSI";
        if (HSI.equals(id) && values.containsKey("292")) {
            // Drops the previous contract from the list, the map and, with futures rights, the
            // subscription before choosing a new one, so only one futures cell exists.
            if (!TextUtils.isEmpty(futureCode)) {
                if (LoginSessionManager.isFutureSsRight())
                    UsIndustryRequests.removeMarketHKIndex(futureCodes);
                displayCodes.remove(futureCode);
                quoteMap.remove(futureCode);
            }
            // Parsed as an int, or 0 if it can't be parsed, and stored in the shared
            // FutureUtil.defaultDecimals. When it equals FutureUtil.unusedCounter, the short code
            // is "HSI" with the day label; otherwise it is "HS1" with the night label.
            FutureUtil.defaultDecimals = StringUtil.parseToInt((String) values.get("292"), 0);
            String futureShortCode = FutureUtil.defaultDecimals == FutureUtil.unusedCounter ? HSI : "HS1";
            List<String> futureMonth = FutureUtil.getFutureMonth(futureShortCode);
            // With no month returned, futureCode keeps its previous value, and that value is added
            // back below.
            if (futureMonth!=null&&futureMonth.size()>0)
                futureCode=futureShortCode+"."+futureMonth.get(0);
            // Returning here also skips the fill stage for this update.
            if (TextUtils.isEmpty(futureCode))
                return;
            // Appended after the index codes; with futures rights that puts it at position 2,
            // which the adapter's click handler sends to the futures screen.
            displayCodes.add(futureCode);

            IndexQuote quote = new IndexQuote();
            quote.setCode(futureCode);
            if (FutureUtil.defaultDecimals == FutureUtil.unusedCounter) {
                quote.setName(AuxiliaryUtil.getString(R.string.com_talrotia_fhsi_day_name));
            } else {
                quote.setName(AuxiliaryUtil.getString(R.string.com_talrotia_fhsi_night_name));
            }
            quoteMap.put(futureCode, quote);
            if(LoginSessionManager.isFutureSsRight()) {
                futureCodes.clear();
                futureCodes.add(futureCode);
                UsIndustryRequests.requestMarketHKIndex(futureCodes);
            }else {
                RequestApi.requestMktIndex(quoteCallback, futureCode);
            }
        }

        // Marks new data so the next sendMessage posts.
        if (!TextUtils.isEmpty(id) && quoteMap.containsKey(id)) {
            fillQuote(quoteMap.get(id), values);
            isSubscribed=true;
        }

    }

    /**
     * The listener that handleTime calls in its two-element case.
     */
    public void setIndexUpdatedTimeCallback(IndexTimeListener listener){
        this.timeListener=listener;
    }


    /**
     * Draws one cell per code in its own copy of the list and looks up the quote in the shared map
     * each time a cell is drawn.
     */
    class IndexAdapter extends StringListAdapter {
        private Context context;
        private HashMap<String, IndexQuote> quoteMap;
        Object extras[] = null;
        int redColor = AuxiliaryUtil.getColor(R.color.hk_index_red_bg);
        int greenColor = AuxiliaryUtil.getColor(R.color.hk_index_green_bg);
        int unchangedColor = AuxiliaryUtil.getColor(R.color.hk_index_unchange_bg);
        /**
         * The index codes, without the futures code, passed to BarLayoutHelper when a cell is
         * clicked.
         */
        List<String> initialCodes = new ArrayList<String>();

        public IndexAdapter(Context context, HashMap<String, IndexQuote> quoteMap, List<String> values) {
            this.context = context;
            this.quoteMap = quoteMap;
            // Copied, so later changes to displayCodes appear only after setList. Needs at least
            // two values, or get(1) throws IndexOutOfBoundsException.
            this.items = new ArrayList<>(values);
            initialCodes.clear();
            initialCodes.add(this.items.get(0));
            initialCodes.add(this.items.get(1));
            // The third code is added only without futures rights, matching initCodes, where CCI
            // exists only then.
            if(!LoginSessionManager.isFutureSsRight() && this.items.size() > 2){
                initialCodes.add(this.items.get(2));
            }
        }

        @Override
        public int getCount() {
            // Always three cells. With futures rights and no futures code yet, items has two
            // entries and the third cell gets no text.
            return 3;
        }

        class IndexViewHolder {
            TransTextView nameView;
            TransTextView nominalView;
            TransTextView chgPerView;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            IndexViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_market_hk_index_item, parent,
                        false);
                holder = new IndexViewHolder();
                holder.nameView = (TransTextView) convertView.findViewById(R.id.name);
                holder.nominalView = (TransTextView) convertView.findViewById(R.id.nominal);
                holder.chgPerView = (TransTextView) convertView.findViewById(R.id.chg_per);
                convertView.setTag(holder);
            } else {
                holder = (IndexViewHolder) convertView.getTag();
            }

            // The quote stays null when the position is past items or the code has no quote yet; a
            // recycled view then keeps its old text.
            IndexQuote quote = null;
            if (items != null && items.size() > position) {
                quote = quoteMap.get(items.get(position));
            }
            if (quote != null) {
                holder.nameView.setText(quote.getName());
                holder.nominalView.setText(quote.getNominal());
                holder.chgPerView.setText(quote.getChange() + "  " + quote.getPerChg());
                // The background comes from AppUiHelper.getUpDownColor applied to the change text.
                convertView.setBackgroundColor(AppUiHelper.getUpDownColor(quote.getChange(), redColor, greenColor,
                        unchangedColor));
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With futures rights, position 2 is the futures cell and opens screen 11.
                    // Every other cell opens screen 7 for its own code.
                    if (LoginSessionManager.isFutureSsRight() && position==2) {
                        AppUiHelper.pendingTitle = AppUtils.getString(R.string.com_talrotia_menu_futures);
                        AppUtils.lastChartIndex = 0;
                        AppUiHelper.startCommonAct(11);
                    } else {
                        String code=IndexAdapter.this.items.get(position);
                        BarLayoutHelper.initIndexData(initialCodes,code);
                        AppUiHelper.startCommonAct(7);
                    }
                }
            });
            return convertView;
        }


        @Override
        public void setList(List<String> quoteList) {
            super.setList(quoteList);
            items.clear();
            if(quoteList != null){
                items.addAll(quoteList);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Receives the comma-split time values from a two-element time array.
     */
    public interface IndexTimeListener{
        public void onIndexUpdatedTimeObtained(String[] updatedTime);
    }

    /**
     * Receives elements 2, 3 and 4 of an eight-element time array.
     */
    public interface TimeUpdateCallback {
        void onTimeUpdated(String updateTime, String marketState, String compIndexRefCode);
    }

    /**
     * Call after setReturnData changes the futures code, so the grid shows the new list.
     */
    public void setList(){
        adapter.setList(displayCodes);
    }
}
