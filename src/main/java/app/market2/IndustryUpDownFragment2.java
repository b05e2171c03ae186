/*
 * Lists industries whose field "153" is non-negative or negative, chosen by the "type" argument,
 * each shown with a leading stock, inside a scroll view whose column header sticks once scrolled
 * past. sendRequest runs a sorted-codes request, and its callback rebuilds industryCodes, adds
 * resultMap entries and records each industry's leading stock code. It then requests quotes for
 * those stocks, whose replies fill in names and change percentages through setReturnData. Handler
 * message 2 ends loading and pull refresh and redraws the adapter, which reads the same list and
 * map by reference. Tapping a row opens a common activity with the industry's code, name and a
 * direction flag.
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
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewAlmost;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseSortableFragment;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import app.model.QuoteData;
import app.marketdata.MarketDataStore;
import app.request.RequestApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndustryUpDownFragment2 extends BaseSortableFragment{

    private View rootView, noDataView;
    private MyListViewAlmost industryListView;

    /**
     * Shared by reference with industryAdapter, so it is only ever cleared and refilled, never
     * reassigned.
     */
    private List<String> industryCodes = new ArrayList<>();
    /**
     * One entry per industry that carried key "153", in list order, later sent as the
     * leading-stock quote request.
     */
    private List<String> leadingCodes = new ArrayList<>();
    private IndustryAdapter industryAdapter;
    private MyScrollView scrollView;
    public TransTextView timeView;
    private LinearLayout tagLayout;
    private LinearLayout updownLayout;
    private TransTextView changeLabel,stockLabel;

    /**
     * Upper limit on industries fetched in one sorted-codes request.
     */
    private int pageSize = 100;
    private String sortUrl;
    /**
     * Read from the arguments in onCreate; "up" selects the non-negative list and every other
     * value, including "", the negative one.
     */
    private String sortType = "";
    /**
     * The type is stored in the arguments bundle so onCreate can read it back into sortType.
     */
    public static final IndustryUpDownFragment2 newInstance(String type) {
        IndustryUpDownFragment2 fragment = new IndustryUpDownFragment2();
        final Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_industry_hk, container,false);
        initViews();
        return createView(rootView);
    }

    private void initViews() {
        sortUrl = AppUtils.getString(R.string.com_talrotia_sort_url,"content_dl");
        //pull to refresh
        swipe = rootView.findViewById(R.id.refresh_layout);
        swipe.setOnRefreshListener(new androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                // A pull refresh sets isRefreshing so that message 2 later ends the pull
                // animation.
                performRequest(SettingLibHelper.updateType==1);

            }
        });
        //列表
        noDataView = rootView.findViewById(R.id.industry_up_nodata);
        industryListView = (MyListViewAlmost) rootView.findViewById(R.id.industry_up);
        industryAdapter = new IndustryAdapter(industryCodes, resultMap);
        industryListView.setAdapter(industryAdapter);
        industryListView.setFocusable(false);
        // A row is acted on only once its QuoteData exists; "D" is passed when the shown change
        // starts with "+", otherwise "A" (an empty change gives "A").
        industryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String code = industryCodes.get(position);
                QuoteData quoteData = (QuoteData) resultMap.get(code);
                if (quoteData !=null) {
                    AppUiHelper.pendingSearchText = quoteData.getIev().startsWith("+") ? "D" : "A";
                    AppUiHelper.pendingUrl = code;
                    AppUiHelper.pendingTitle = quoteData.getIep();
                    AppUiHelper.startCommonAct(21);
                }
            }
        });
        scrollView = (MyScrollView) rootView.findViewById(R.id.scrollView);
        scrollView.setSwipe(swipe);
        timeView = rootView.findViewById(com.talrotia.centaline.android.R.id.time);
        tagLayout = rootView.findViewById(R.id.tag_ll);
        updownLayout = (LinearLayout) rootView.findViewById(R.id.updown_ll);
        changeLabel = rootView.findViewById(R.id.tv_updown);
        stockLabel = rootView.findViewById(R.id.tv_updown2);
        // sortType is already set here because onCreate runs before onCreateView.
        if ("up".equals(sortType)){
            changeLabel.setText(AppUtils.getString(R.string.com_talrotia_fid_chg_per_short));
            stockLabel.setText(AppUtils.getString(R.string.com_talrotia_market_hk_industry_upstock));
        }else {
            changeLabel.setText(AppUtils.getString(R.string.com_talrotia_dashboard_decrease));
            stockLabel.setText(AppUtils.getString(R.string.com_talrotia_market_hk_industry_downstock));
        }
        //滚动条处理
        MyScrollView.OnScrollListener scrollListener = new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                int top = Math.max(scrollY, tagLayout.getTop());
                updownLayout.layout(0, top, updownLayout.getWidth(), top + updownLayout.getHeight());
            }
        };
        scrollView.setOnScrollListener(scrollListener);
        //滚动条处理
        final View mainLl = rootView.findViewById(R.id.main_ll);
        // Re-applies the pinned position after every layout pass, which would otherwise put the
        // header back where its parent lays it out.
        mainLl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollListener.onScroll(scrollView.getScrollY());
            }
        });

    }

    @Override
    public boolean refreshChildAndScrollTop() {
        if (scrollView.getScrollY() == 0) {
            return false;
        }else {
            scrollView.smoothScrollTo(0,0);
            performRequest(false);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments !=null){
            sortType = arguments.getString("type");
        }
    }

    @Override
    public void setReturnData(String code, QuoteData data, Map<String, Object> map) {
        // Only leading-stock codes get a name and a change percent, the latter formatted to 2
        // decimals from key "36".
        if (leadingCodes.contains(code)) {
            String name = AppUtils.processCodeName(map.get("2"), map.get("3"), map.get("4"));
            data.setName(name);
            data.setChgPercent(StringUtil.formatChgPer(map.get("36"),2,true));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppUiHelper.setGAscreen("HKStock_Industry_ADU");
        }
    }

    @Override
    public void sendRequest(boolean now) {
        // The base code list is emptied so addCode rebuilds it from this request's industries and
        // leading stocks.
        codes.clear();

        if ("up".equals(sortType)){
            requestIndustryList(true);
        }else {
            requestIndustryList(false);
        }
    }
    /**
     * Skips empty codes, keeps codes free of duplicates and gives each new code a placeholder
     * QuoteData so later lookups in resultMap find an entry.
     */
    private void addCode(String code) {
        if(TextUtils.isEmpty(code))return;
        if (!codes.contains(code)) {
            codes.add(code);
        }
        if (!resultMap.containsKey(code)) {
            resultMap.put(code, new QuoteData(code));
        }
    }

    private void requestIndustryList(boolean isUp) {
        // Fields are captured into finals for use inside the callback.
        final List<String> codesRef = industryCodes;
        final List<String> codesTemp = leadingCodes;
        final View refNodata = noDataView;
        final IndustryAdapter adapterRef = industryAdapter;
        // The up list keeps field "153" at or above 0 sorted descending, the down list keeps it
        // below 0 sorted ascending, and each asks for field "901" or "902" along with "153".
        String conditionStr = isUp ? "153>=0" : "153<0";
        String fidStr = "153,";
        String fids = fidStr + (isUp?"901":"902");
        RequestCommand.send4SortedCodes(new RequestCommand.CodesCallback() {
            @Override
            public void handleCodes(List<String> codes, HashMap<String, Object> map) {
                if (map.containsKey("time")) {
                    timeView.setVisibility(View.VISIBLE);
                    String text = AppUtils.getString(R.string.com_talrotia_tip_dl15);
                    timeView.setText(text + QuoteHelper.formatTime(map.get("time").toString()));
                }
                // Refilled in place so the adapter holding this same list sees the new order.
                codesRef.clear();
                codesRef.addAll(codes);
                codesTemp.clear();
                for(String code: codesRef ){
                    addCode(code);
                    QuoteData quote = (QuoteData) resultMap.get(code);
                    HashMap<String, Object> cur = (HashMap<String, Object>) map.get(code);
                    quote.setIep(MarketDataStore.getIndustryName(0,quote.getCode(), SettingLibHelper.globalLan));
                    if (cur.containsKey("153")) {
                        // A null value shows as an empty change; otherwise it is rounded to 2
                        // decimals with "%" appended.
                        quote.setIev(cur.get("153")==null?"":(StringUtil.formatRoundNumber(cur.get("153"), 2, true) + "%"));
                        String leadStr = null;
                        if (cur.containsKey("901")){
                            leadStr = QuoteHelper.getStringFromMap(cur,"901");
                        }
                        // Checked after "901", so when both keys are present the "902" value wins.
                        if (cur.containsKey("902")){
                            leadStr = QuoteHelper.getStringFromMap(cur,"902");
                        }
                        // Added even when empty, but only non-empty codes are linked to the
                        // industry through setLimit_up and added to codes.
                        codesTemp.add(leadStr);
                        if (!TextUtils.isEmpty(leadStr)){
                            quote.setLimit_up(leadStr);
                            addCode(leadStr);
                        }
                    }
                }
                // Leading stocks are requested only when industries came back; an empty result
                // shows the no-data view and stops the loader at once.
                if (codesRef.size() > 0) {
                    refNodata.setVisibility(View.GONE);
                    if (codesTemp.size()>0) {
                        requestLeadingStocks(codesTemp);
                    }
                } else {
                    refNodata.setVisibility(View.VISIBLE);
                    setLoadingVisibility(false);
                }
                // Redraws with industry names and changes now, before leading-stock names arrive.
                adapterRef.notifyDataSetChanged();
            }

            @Override
            public void errorResponse() {
                mHandler.sendEmptyMessage(2);
            }
        }, sortUrl, "6", "7", "153", isUp ?"D":"A", 0, pageSize, fids, conditionStr, true);
    }

    private void requestLeadingStocks(List<String> leadCodes) {
        RequestApi.requestMarketsendLeadingStock(new RefreshContentLibFragment.QuoteResponseListener() {
            @Override
            public void handleQuoteData(QuoteQueue quoteQueue) {
                if (quoteQueue.size() > 0) {
                    for (QuoteStruct stock: quoteQueue.getQueue()) {
                        final String code = stock.getCode();
                        Map<String, Object> values = stock.getFieldValueMap();
                        if (TextUtils.isEmpty(code)){
                            continue;
                        }
                        // Replies are applied only to codes still in the list that have a
                        // QuoteData, which setReturnData then limits to leading stocks.
                        if (IndustryUpDownFragment2.this.codes.contains(code)){
                            QuoteData quoteData = (QuoteData) resultMap.get(code);
                            if (quoteData != null) {
                                setReturnData(code, quoteData, values);
                                dataChanged = true;
                            }
                        }
                    }
                }
                // The flag is reset before posting, and each reply posts a single refresh.
                if (dataChanged) {
                    dataChanged = false;
                }
                // Message 2 is posted on every reply, empty or not, so loading always ends.
                mHandler.sendEmptyMessage(2);
            }
            @Override
            public void handleTime(String[] responseTime) {
                // Response times go to the handler under their own what code, carrying the array
                // as the object.
                mHandler.sendMessage(Message.obtain(mHandler, 7859631, responseTime));
            }
            @Override
            public void errorResponse() {
                mHandler.sendEmptyMessage(2);
            }
        }, QuoteHelper.convertToCsvString(leadCodes));
    }
    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case 2:
                setLoadingVisibility(false);
                // Only a pull refresh set isRefreshing, so only then is the pull animation
                // finished.
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                industryAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the caller's list and map rather than copies, so in-place updates show on the next
     * notifyDataSetChanged.
     */
    public static class IndustryAdapter extends BaseAdapter {

        private List<String> codes = new ArrayList<String>();
        private Map<String, Object> resultMap = new HashMap<String, Object>();

        public IndustryAdapter(List<String> codes, Map<String, Object> resultMap) {
            this.codes = codes;
            this.resultMap = resultMap;
        }

        @Override
        public int getCount() {
            return codes == null ? 0 : codes.size();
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
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_market_hk_industry_listitem, parent, false);
                // Row height scales 45 by the resize factor and density, e.g. 1.0 × 45 × 2.0 gives
                // 90 pixels.
                convertView.getLayoutParams().height = (int) (AppUtils.getResize() * 45.0F * AppUtils.density);
                holder = new ViewHolder();
                holder.stockName = convertView.findViewById(R.id.stock_name);
                holder.stockPercent = convertView.findViewById(R.id.stock_percent);
                holder.leadName = convertView.findViewById(R.id.lead_name);
                holder.leadPercent = convertView.findViewById(R.id.lead_percent);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final String code = codes.get(position);
            QuoteData quoteData = (QuoteData) resultMap.get(code);
            // A code without data returns the row as it was, possibly showing a recycled row's
            // text.
            if (quoteData == null) return convertView;
            holder.stockName.setText(quoteData.getIep());
            holder.stockPercent.setText(quoteData.getIev());
            Object[] curColorInt = AppUiHelper.getCurrentColorArrowInt(AppUtils.context, quoteData.getIev());
            holder.stockPercent.setTextColor((int) curColorInt[0]);
            boolean up = quoteData.getIev().startsWith("+");
            // The leading stock is found through the code stored by setLimit_up; its cells are
            // blanked until setReturnData has given it a name, which also clears text left on
            // recycled rows.
            QuoteData stockData = (QuoteData) resultMap.get(quoteData.getLimit_up());
            if (stockData!=null && !TextUtils.isEmpty(stockData.getName())){
                holder.leadName.setText(stockData.getName());
                holder.leadPercent.setText(stockData.getChgPercent());
                Object[] leadColorInt = AppUiHelper.getCurrentColorArrowInt(AppUtils.context, stockData.getChgPercent());
                holder.leadPercent.setTextColor((int) leadColorInt[0]);
            } else {
                holder.leadName.setText("");
                holder.leadPercent.setText("");
            }
            return convertView;
        }

        class ViewHolder {
            TransTextView stockName,stockPercent,leadName,leadPercent;
        }
    }
}
