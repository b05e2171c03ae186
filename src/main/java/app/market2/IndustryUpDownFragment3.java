/*
 * Shows industries ranked by one sorted request, rising or falling according to the "type"
 * argument, each row with its value and the name and change of a lead stock. A sort result arrives
 * in handleSortStruct. applySortedList replaces industryCodes, registers each code in codes and
 * resultMap through addCode, hands a copy to the adapter on the handler and requests quotes for
 * the codes. setReturnData fills each industry's QuoteData from field "153" and takes a lead stock
 * from "901" or "902". replaceLeadStock tracks that lead stock in leadCodes and subscribes it on
 * its own. Quote pushes for any tracked code set the "updown" key so that handleUI redraws the
 * list.
 */
package app.market2;

import android.os.Bundle;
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
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewAlmost;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseIndexedSortableFragment;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.library.storage.struct.QuoteStruct;
import app.model.QuoteData;
import app.request.UsIndustryRequests;
import app.marketdata.MarketDataStore;
import sort.SortResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndustryUpDownFragment3 extends BaseIndexedSortableFragment {
    private View rootView;
    /**
     * Codes of the current sort result in ranking order. The adapter only sees copies of this
     * list, handed over through setList.
     */
    private List<String> industryCodes = new ArrayList();
    private MyListViewAlmost listView;
    private StockListAdapter adapter;
    private View noDataView;
    private String type = "";
    private MyScrollView scrollView;
    private LinearLayout tagLayout;
    private LinearLayout updownLayout;
    private TransTextView updownText;
    private TransTextView updownText2;
    /**
     * Lead stock codes that are currently subscribed. An entry leaves when its industry drops out
     * of the result, when the industry gets another lead, or when removeRequest runs.
     */
    private List<String> leadCodes = new ArrayList<>();
    /**
     * Largest number of rows asked for in one sort request, always starting from offset 0.
     */
    private int pageSize = 1000;

    /**
     * Runs for each accepted sort result. The order of steps matters: the old list is snapshotted
     * first so the diff can be taken, and the new codes are registered before any quote request
     * can answer for them.
     */
    private void applySortedList(List<String> newList) {
        final List<String> _codes = industryCodes;
        final List<String> _leadCodes = leadCodes;
        final View _nodata = noDataView;
        final StockListAdapter _adapter = adapter;
        List<String> oldCodes = new ArrayList<>();
        oldCodes.addAll(_codes);
        _codes.clear();
        _codes.addAll(newList);
        // Every code needs a QuoteData in resultMap before quote data arrives, because
        // setReturnData fills an existing object.
        for (String code : _codes) {
            addCode(code);
        }
        // View changes are posted to the handler. An empty result also stops the loading
        // indicator, because no quote data will follow to stop it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (_codes.size() == 0) {
                    setLoadingVisibility(false);
                    _nodata.setVisibility(View.VISIBLE);
                } else {
                    _nodata.setVisibility(View.GONE);
                }
            }
        });
        // The adapter keeps its own copy, so industryCodes changes reach the rows only through
        // setList, which runs on the handler together with the change notification.
        final List<String> _rows = new ArrayList<>(_codes);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                _adapter.setList(_rows);
                _adapter.notifyDataSetChanged();
            }
        });
        // With commandType "2" only the difference is sent. diffCodes[0] is treated as codes to
        // subscribe and diffCodes[1] as codes to release. For each released industry its lead
        // stock is unsubscribed if tracked, and its QuoteData is dropped from resultMap.
        if (commandType.equals("2")) {
            List<String>[] diffCodes = checkCodes(_codes, oldCodes);
            List<String> removeHside = diffCodes[1];
            for (String code : removeHside) {
                QuoteData data = (QuoteData) resultMap.get(code);
                if (data != null) {
                    String leadCode = data.getLimit_up();
                    if (_leadCodes.contains(leadCode)) {
                        _leadCodes.remove(leadCode);
                        UsIndustryRequests.removeMarketIndustryStockListCodes(leadCode);
                    }
                }
                resultMap.remove(code);
            }
            UsIndustryRequests.removeMarketIndustryCodes(removeHside);
            UsIndustryRequests.requestMarketIndustryCodes(diffCodes[0]);
        } else {
            // In any other mode the whole list is requested again on each sort result.
            UsIndustryRequests.requestMarketIndustryCodes(_codes);
        }
    }

    /**
     * Points an industry at a new lead stock. The previous lead is dropped from _leadCodes and is
     * unsubscribed only when commandType is "2". The new lead is then added, given a QuoteData
     * through addCode and subscribed. Nothing happens when the industry has no QuoteData. With a
     * null list the lead is still subscribed but not tracked. If the same lead arrives again, it
     * is removed and added back, so it appears only once.
     */
    private void replaceLeadStock(String code, String leadCode, List<String> _leadCodes) {
        QuoteData data = (QuoteData) resultMap.get(code);
        if (data != null) {
            String leadStock = data.getLimit_up();
            if (_leadCodes != null) {
                if (_leadCodes.contains(leadStock)) {
                    _leadCodes.remove(leadStock);
                    if(commandType.equals("2")) {
                        UsIndustryRequests.removeMarketIndustryStockListCodes(leadStock);
                    }
                }
                _leadCodes.add(leadCode);
            }
            data.setLimit_up(leadCode);
            addCode(leadCode);
            UsIndustryRequests.requestMarketIndustryStockListCodes(leadCode);
        }
    }

    /**
     * Null or empty codes are ignored, and a code already present is not added again. An existing
     * QuoteData is kept, so fields filled earlier survive a new sort result.
     */
    private void addCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return;
        }
        if (!codes.contains(code)) {
            codes.add(code);
        }
        if (!resultMap.containsKey(code)) {
            resultMap.put(code, new QuoteData(code));
        }
    }

    private void initViews() {
        initPullToRefresh(rootView);
        noDataView = rootView.findViewById(R.id.industry_up_nodata);
        listView = (MyListViewAlmost) rootView.findViewById(R.id.industry_up);
        // The adapter copies industryCodes here, which is still empty at this point, so rows first
        // appear after applySortedList calls setList.
        adapter = new StockListAdapter(industryCodes, resultMap);
        listView.setAdapter(adapter);
        listView.setFocusable(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the adapter's copy of the codes. A row value starting with "+"
                // opens the next screen with "D", and anything else opens it with "A".
                String code = (String) adapter.getItem(position);
                QuoteData data = (QuoteData) resultMap.get(code);
                AppUiHelper.pendingSearchText = data.getIev().startsWith("+") ? "D" : "A";
                AppUiHelper.pendingUrl = code;
                AppUiHelper.pendingTitle = data.getIep();
                AppUiHelper.startCommonAct(21);
            }
        });
        scrollView = (MyScrollView) rootView.findViewById(R.id.scrollView);
        // The scroll view drives the pull-to-refresh gesture only when the swipe layout is
        // pullable.
        if (swipe.getPullable()) {
            scrollView.setSwipe(swipe);
        }
        tagLayout = (LinearLayout) rootView.findViewById(R.id.tag_ll);
        updownLayout = (LinearLayout) rootView.findViewById(R.id.updown_ll);
        updownText = (TransTextView) rootView.findViewById(R.id.tv_updown);
        updownText2 = (TransTextView) rootView.findViewById(R.id.tv_updown2);
        // Only "up" selects the rising labels. Any other value, including the default "" or a null
        // argument, selects the falling labels.
        if ("up".equals(type)) {
            updownText.setText(AppUtils.getString(R.string.com_talrotia_fid_chg_per_short));
            updownText2.setText(AppUtils.getString(R.string.com_talrotia_market_hk_industry_upstock));
        } else {
            updownText.setText(AppUtils.getString(R.string.com_talrotia_dashboard_decrease));
            updownText2.setText(AppUtils.getString(R.string.com_talrotia_market_hk_industry_downstock));
        }
        // Pins the header row: its top is the larger of the scroll offset and tagLayout's top.
        // With tagLayout at 300 and scrollY 120 it stays at 300; at scrollY 450 it moves to 450
        // and follows the scroll.
        final MyScrollView.OnScrollListener onScrollListener = new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                int newY = Math.max(scrollY, tagLayout.getTop());
                updownLayout.layout(0, newY, updownLayout.getWidth(), newY + updownLayout.getHeight());

            }
        };
        scrollView.setOnScrollListener(onScrollListener);
        // Each layout pass places updownLayout back at its layout position, so the pinned position
        // is reapplied after every global layout.
        rootView.findViewById(R.id.main_ll).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onScrollListener.onScroll(scrollView.getScrollY());
            }
        });
    }

    /**
     * The type is carried in the arguments bundle and read back in onCreate.
     */
    public static final IndustryUpDownFragment3 newInstance(String type) {
        IndustryUpDownFragment3 fragment = new IndustryUpDownFragment3();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public void handleQuoteStruct(QuoteStruct qs, HashMap<String, Object> changeMaps) {
        super.handleQuoteStruct(qs,changeMaps);
        String code = qs.getCode();
        if (!industryCodes.contains(code) && !leadCodes.contains(code)) {
            return;
        }
        changeMaps.put("updown", null);
    }

    @Override
    public void handleSortStruct(SortResult sr, HashMap<String, Object> changeMaps) {
        // Results from an older sort request are dropped. Only the current sortRequestId is applied.
        if (sortRequestId != sr.getSeqNo()) {
            return;
        }
        applySortedList(sr.getList());
    }

    @Override
    public void handleUI(HashMap<String, Object> changeMaps) {
        if (changeMaps.containsKey("updown")) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            type = arguments.getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_industry_hk, container, false);
        initViews();
        return createView(rootView);
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        boolean isScrollToTop;
        if (scrollView.getScrollY() == 0) {
            isScrollToTop = false;
        } else {
            isScrollToTop = true;
            scrollView.smoothScrollTo(0, 0);
            if (SettingLibHelper.updateType == 1) {
                removeRequest();
            }
        }
        return isScrollToTop;
    }

    @Override
    public void removeRequest() {
        RequestCommand.removeSortRequestTcp("6", sortRequestId, "153");
        UsIndustryRequests.removeMarketIndustryCodes(industryCodes);
        UsIndustryRequests.removeMarketIndustryStockListCodes(leadCodes);
        industryCodes.clear();
        leadCodes.clear();
    }

    @Override
    public void sendRequest(boolean isFirstTime) {
        if("up".equals(type)) {
            sendSortRequest("6", "7", "153", "D", 0, pageSize, "", "153>=0", "");
        }else{
            sendSortRequest("6", "7", "153", "A", 0, pageSize, "", "153<0", "");
        }
    }

    @Override
    public void setReturnData(String code, QuoteData data, Map<String, Object> fieldMap) {
        if(industryCodes.contains(code)){
            // The display name is looked up from MarketDataStore by code and the current language,
            // not taken from the quote fields.
            data.setIep(MarketDataStore.getIndustryName(0, data.getCode(), SettingLibHelper.globalLan));
            if (fieldMap.containsKey("153")) {
                Object value = fieldMap.get("153");
                // A null value clears the shown figure to "". Otherwise it is rounded to 2 places
                // with a "%" appended.
                String updown = (value == null) ? "" : StringUtil.formatRoundNumber(value, 2, true) + "%";
                String leadStock = null;
                List<String> _leadCodes = null;
                if (industryCodes.contains(code)) {
                    _leadCodes = leadCodes;
                    if ("up".equals(type)) {
                        if (fieldMap.containsKey("901")) {
                            leadStock = QuoteHelper.getStringFromMap(fieldMap, "901");
                        }
                    } else if (fieldMap.containsKey("902")) {
                        leadStock = QuoteHelper.getStringFromMap(fieldMap, "902");
                    }
                }
                data.setIev(updown);
                // When the lead field is missing or empty, the current lead is kept.
                if (!TextUtils.isEmpty(leadStock)) {
                    replaceLeadStock(code, leadStock, _leadCodes);
                }
            }
        } else if (leadCodes.contains(code)) {
            if (fieldMap.containsKey("2") || fieldMap.containsKey("3") || fieldMap.containsKey("4")) {
                data.setName(AppUtils.processCodeName(fieldMap.get("2"), fieldMap.get("3"), fieldMap.get("4")));
            }
            if (fieldMap.containsKey("36")) {
                data.setChgPercent(StringUtil.formatChgPer(fieldMap.get("36"), 2, true));
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean value) {
        super.setUserVisibleHint(value);
        if (value) {
            AppUiHelper.setGAscreen("HKStock_Industry_ADU");
        }
    }

    /**
     * Keeps its own copy of the row codes but shares the quote map by reference, so updated
     * QuoteData shows on the next notify without calling setList.
     */
    public static class StockListAdapter extends BaseAdapter {
        private List<String> codes = new ArrayList();
        private Map<String, Object> stockMap = new HashMap();

        public StockListAdapter(List<String> codes, Map<String, Object> map) {
            this.codes = new ArrayList(codes);
            this.stockMap = map;
        }

        @Override
        public int getCount() {
            if (codes == null) {
                return 0;
            }
            return codes.size();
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
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_market_hk_industry_listitem, parent, false);
                // Row height is 45 scaled by AppUtils.getResize() and the screen density, set in
                // pixels.
                convertView.getLayoutParams().height = (int) (AppUtils.getResize() * 45f * AppUtils.density);
                holder = new ViewHolder();
                holder.stockName = (TransTextView) convertView.findViewById(R.id.stock_name);
                holder.stockPercent = (TransTextView) convertView.findViewById(R.id.stock_percent);
                holder.leadName = (TransTextView) convertView.findViewById(R.id.lead_name);
                holder.leadPercent = (TransTextView) convertView.findViewById(R.id.lead_percent);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String code = codes.get(position);
            QuoteData data = (QuoteData) stockMap.get(code);
            if (data == null) {
                return convertView;
            }
            holder.stockName.setText(data.getIep());
            holder.stockPercent.setText(data.getIev());
            // The first element of the returned array is used as the text colour for the value.
            Object[] bgColor = AppUiHelper.getCurrentColorArrowInt(AppUtils.context, data.getIev());
            holder.stockPercent.setTextColor(((Integer) bgColor[0]).intValue());
            data.getIev().startsWith("+");
            // The lead columns are filled only when the lead has a QuoteData with a name.
            // Otherwise they are cleared, so a reused row does not keep another industry's lead.
            QuoteData lead = (QuoteData) stockMap.get(data.getLimit_up());
            if (!(lead == null || TextUtils.isEmpty(lead.getName()))) {
                holder.leadName.setText(lead.getName());
                holder.leadPercent.setText(lead.getChgPercent());
                Object[] bgColor2 = AppUiHelper.getCurrentColorArrowInt(AppUtils.context, lead.getChgPercent());
                holder.leadPercent.setTextColor(((Integer) bgColor2[0]).intValue());
            } else {
                holder.leadName.setText("");
                holder.leadPercent.setText("");
            }
            return convertView;
        }

        /**
         * Copies the list, so later changes to the caller's list do not reach the rows until
         * setList is called again.
         */
        public void setList(List<String> list) {
            codes = new ArrayList(list);
        }

        class ViewHolder {
            TransTextView stockName;
            TransTextView stockPercent;
            TransTextView leadName;
            TransTextView leadPercent;

            ViewHolder() {
            }
        }
    }
}
