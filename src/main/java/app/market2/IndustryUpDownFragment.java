/*
 * Shows a ranked list of industries for the Shanghai or Shenzhen market, together with each
 * industry's leading stock. Gainers are sorted by field 153 in descending order and losers in
 * ascending order. initViews wires the tabs, the list, pull-to-refresh and a floating header.
 * sendRequest asks for the sorted industry codes, and the reply fills industryCodes, leadingCodes
 * and the shared resultMap of QuoteData through addCode. A second request then fetches quotes for
 * the leading stocks, and setReturnData writes their name and change into resultMap. The leader
 * reply and each failure post message 2, which ends loading and any pull refresh and redraws the
 * list.
 */
package app.market2;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewAlmost;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseSortableFragment;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import app.model.QuoteData;
import app.request.RequestApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 行业涨跌榜
 */
public class IndustryUpDownFragment extends BaseSortableFragment {

    private View rootView;
    // 是否有数据
    private View noDataView;
    /**
     * Industry codes in ranked order. The adapter holds this same list object, so it is always
     * cleared and refilled in place and never replaced.
     */
    private List<String> industryCodes = new ArrayList<>();
    /**
     * One leading-stock code is added for each industry row that carries field 153, and the entry
     * may be null. setReturnData checks this list to tell leader quotes apart from industry
     * quotes.
     */
    private List<String> leadingCodes = new ArrayList<>();
    private MyScrollView scrollView;

    /**
     * Number of ranked rows asked for in one request, always starting at offset 0.
     */
    private int pageSize = 100;
    private MyListViewAlmost listView;
    private IndustryAdapter industryAdapter;
    // 更新时间
    public TransTextView timeText;
    /**
     * Endpoint for the sorted-code request, built in initViews from a string resource and the
     * argument content_dl.
     */
    private String sortUrl;
    private LinearLayout tagLayout;
    private LinearLayout upDownLayout;
    /**
     * Header labels whose text is chosen by upDown in initViews.
     */
    private TransTextView upDownTitle, upDownTitle2;
    // 0 涨 其他 跌
    private int upDown=0;
    // 0 上证 1 深证
    private int marketType=0;
    // 上证 深证 tab
    private TransTextView shTab, szTab;
    /**
     * Tab text colors; selectTab applies one of them to each tab.
     */
    private int selectedTextColor, unselectedTextColor;

    /**
     * @param updown 0 行业涨, 其他 行业跌
     * @param type   0 上证, 1 深证
     */
    public final static IndustryUpDownFragment newInstance(int updown, int type) {
        // onCreate reads these arguments back. Without arguments, both fields keep their default
        // of 0, which means gainers on Shanghai.
        IndustryUpDownFragment fragment = new IndustryUpDownFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("updown", updown);
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            upDown = bundle.getInt("updown");
            marketType = bundle.getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_industry_ashare, container, false);
        initViews();
        return createView(rootView);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppUiHelper.setGAscreen("HKStock_Industry_ADU");
        }
    }

    private void initViews() {
        // Read here, before any request, so requestIndustrySort always has a URL.
        sortUrl = AppUtils.getString(R.string.com_talrotia_sort_url, "content_dl");
        swipe = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Setting isRefreshing makes the next message 2 call swipe.refreshFinish.
                // performRequest gets true only when SettingLibHelper.updateType is 1.
                isRefreshing = true;
                performRequest(SettingLibHelper.updateType == 1);
            }
        });

        //上证 深证
        shTab = (TransTextView) rootView.findViewById(R.id.sh_tab_tv);
        szTab = (TransTextView) rootView.findViewById(R.id.sz_tab_tv);
        AppUtils.reSizeView(shTab, 80, 0);
        AppUtils.reSizeView(szTab, 80, 0);
        //tab按钮,初始化颜色
        unselectedTextColor = Color.parseColor("#899198");
        selectedTextColor = AuxiliaryUtil.getColor(R.color.white);
        selectedTabBg = AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_trade_dark_selected_bg);
        unselectedTabBg = AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_trade_dark_unselected_bg);
        TypedArray typedArray = AppUtils.mainActivity.obtainStyledAttributes(new int[]{
                R.attr.com_talrotia_trade_unselected_text,R.attr.com_talrotia_trade_unselected_bg});
        unselectedTextColor = typedArray.getColor(0, Color.WHITE);
        unselectedTabBg = typedArray.getDrawable(1);
        // The TypedArray is recycled only after both values have been read from it.
        typedArray.recycle();
        shTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tab click changes marketType and reloads straight away.
                selectTab(0, true);
            }
        });
        szTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectTab(1, true);
            }
        });
        // Styles the initial tab from the type argument without sending a request here.
        selectTab(marketType, false);

        noDataView = rootView.findViewById(R.id.industry_up_nodata);
        listView = (MyListViewAlmost) rootView.findViewById(R.id.industry_up);
        // The adapter shares industryCodes and resultMap by reference, so refilling them and then
        // calling notifyDataSetChanged updates the rows.
        industryAdapter = new IndustryAdapter(industryCodes, resultMap);
        listView.setAdapter(industryAdapter);
        listView.setFocusable(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The row's QuoteData comes from resultMap, which addCode fills for each listed
                // code.
                String code = industryCodes.get(position);
                QuoteData db = (QuoteData) resultMap.get(code);
                // The detail sort order follows the sign of the change text. For example, "+1.25%"
                // gives D and "-0.40%" gives A. Screen 35 opens for Shanghai and 36 for Shenzhen.
                AppUiHelper.industrySortOrder = db.getIev().startsWith("+") ? "D" : "A";
                AppUiHelper.industryCode = code;
                AppUiHelper.industryName = db.getIep();
                AppUiHelper.startCommonAct(marketType == 0 ? 35 : 36);
            }
        });

        scrollView = (MyScrollView) rootView.findViewById(R.id.scrollView);
        scrollView.setSwipe(swipe);
        timeText = (TransTextView) rootView.findViewById(com.talrotia.centaline.android.R.id.time);
        tagLayout = (LinearLayout) rootView.findViewById(R.id.tag_ll);
        upDownLayout = (LinearLayout) rootView.findViewById(R.id.updown_ll);
        MyScrollView.OnScrollListener listener = new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                // Keeps the up/down header pinned. It sits at the scroll offset once that offset
                // passes the tag row's top, and at the tag row's top otherwise. With a tag top of
                // 300, scrollY 120 gives 300 and scrollY 450 gives 450.
                int tagTopY = Math.max(scrollY, tagLayout.getTop());
                // Moves the view by calling layout directly instead of changing layout params, so
                // no new layout pass is requested.
                upDownLayout.layout(0, tagTopY, upDownLayout.getWidth(),
                        tagTopY + upDownLayout.getHeight());
            }
        };
        scrollView.setOnScrollListener(listener);
        upDownTitle = (TransTextView) rootView.findViewById(R.id.tv_updown);
        upDownTitle2 = (TransTextView) rootView.findViewById(R.id.tv_updown2);
        // The title texts depend on direction: upDown 0 shows the rise labels, and any other value
        // shows the fall labels.
        if (upDown == 0) {
            upDownTitle.setText(AppUtils.getString(R.string.com_talrotia_fid_chg_per_short));
            upDownTitle2.setText(AppUtils.getString(R.string.com_talrotia_market_hk_industry_upstock));
        } else {
            upDownTitle.setText(AppUtils.getString(R.string.com_talrotia_dashboard_decrease));
            upDownTitle2.setText(AppUtils.getString(R.string.com_talrotia_market_hk_industry_downstock));
        }

        // 布局完成后按当前滚动位置重新放置悬浮标题
        swipe.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                listener.onScroll(scrollView.getScrollY());
            }
        });

    }

    /**
     * Binds each code to a row showing the industry name and change, plus the name and change of
     * the leading stock, found through the industry's limit-up code. It keeps the list and map it
     * is given, so the field initializers are replaced.
     */
    public static class IndustryAdapter extends BaseAdapter {
        private List<String> codes = new ArrayList<>();
        private Map<String, Object> resultMap = new HashMap<>();

        public IndustryAdapter(List<String> codes, Map<String, Object> resultMap) {
            this.codes = codes;
            this.resultMap = resultMap;
        }

        @Override
        public int getCount() {
            // A null code list gives zero rows.
            return null == codes ? 0 : codes.size();
        }

        @Override
        public Object getItem(int position) {
            return codes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (null == convertView) {
                convertView = LayoutInflater.from(AppUtils.mainActivity)
                        .inflate(
                                R.layout.com_talrotia_market_hk_industry_listitem,
                                parent, false);
                // The row height is 45 scaled by the resize factor and the density. With a resize
                // of 1 and a density of 2, the height is 90 px.
                convertView.getLayoutParams().height = (int) (AppUtils
                        .getResize() * 45.0F * AppUtils.density);
                holder = new ViewHolder();
                holder.stockName = (TransTextView) convertView
                        .findViewById(R.id.stock_name);
                holder.stockPercent = (TransTextView) convertView
                        .findViewById(R.id.stock_percent);
                holder.leadName = (TransTextView) convertView
                        .findViewById(R.id.lead_name);
                holder.leadPercent = (TransTextView) convertView
                        .findViewById(R.id.lead_percent);
                // The holder is stored in the tag so recycled rows skip findViewById.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String code = codes.get(position);
            QuoteData db = (QuoteData) resultMap.get(code);
            // Without a QuoteData the row is returned without being bound.
            if (null == db) {
                return convertView;
            }
            holder.stockName.setText(db.getIep());
            holder.stockPercent.setText(db.getIev());
            // The text color is element 0 of the array chosen from the change text.
            Object[] color = AppUiHelper.getCurrentColorArrowInt(AppUtils.context,
                    db.getIev());
            holder.stockPercent.setTextColor((Integer) color[0]);
            db.getIev().startsWith("+");

            // The leader code was stored by setLimit_up in requestIndustrySort. The leader's name
            // and change are filled in by the fragment's setReturnData.
            QuoteData leadDb = (QuoteData) resultMap.get(db.getLimit_up());
            if (null != leadDb && !TextUtils.isEmpty(leadDb.getName())) {
                holder.leadName.setText(leadDb.getName());
                holder.leadPercent.setText(leadDb.getChgPercent());
                Object[] leadColor = AppUiHelper.getCurrentColorArrowInt(AppUtils.context,
                        leadDb.getChgPercent());
                holder.leadPercent.setTextColor((Integer) leadColor[0]);
            } else {
                // Cleared so that a recycled row does not keep another industry's leader.
                holder.leadName.setText("");
                holder.leadPercent.setText("");
            }
            return convertView;
        }

        class ViewHolder {
            TransTextView stockName;
            TransTextView stockPercent;
            TransTextView leadName;
            TransTextView leadPercent;
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        // Message 2 is the only one handled. isRefreshing is reset before refreshFinish, so each
        // pull ends once, and the redraw shows whatever resultMap holds.
        switch (msg.what) {
            case 2:
                setLoadingVisibility(false);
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

    @Override
    public void sendRequest(boolean isSort) {
        // codes is the inherited list of codes whose quote replies are accepted. It is emptied
        // here and rebuilt by addCode in the reply.
        codes.clear();
        if (upDown == 0) {
            requestIndustrySort(true);
        } else {
            requestIndustrySort(false);
        }
    }

    private void requestIndustrySort(final boolean isUp) {
        // These are the same objects as the fields, captured for the callback, not snapshots.
        final List<String> list = industryCodes;
        final List<String> leadingList = leadingCodes;
        final View view = noDataView;
        final IndustryAdapter adapter = industryAdapter;
        String bic;
        // The filter keeps rows whose field 153 is at least 0 for gainers and below 0 for losers.
        // The same field is the sort key.
        if (isUp) {
            bic = "153>=0";
        } else {
            bic = "153<0";
        }
        // Fields 2, 3 and 4 build the name, and field 153 is the change. Field 901 or 902 adds the
        // leading stock code for the chosen direction.
        String fids = "2,3,4,153,";
        if (isUp) {
            fids += "901";
        } else {
            fids += "902";
        }
        // Arguments: sortUrl, 6, 10 for Shanghai or 12 for Shenzhen, sort field 153, D for gainers
        // or A for losers, offset 0, pageSize rows, the field list and the filter.
        RequestCommand.send4SortedCodes(new RequestCommand.CodesCallback() {

            @Override
            public void handleCodes(List<String> codes, HashMap<String, Object> sortMap) {
                // The update time is shown only when the reply includes one.
                if (sortMap.containsKey("time")) {
                    timeText.setVisibility(View.VISIBLE);
                    String s = AppUtils.getString(R.string.com_talrotia_tip_dl15);
                    timeText.setText(s + QuoteHelper.formatTime(sortMap.get("time").toString()));
                }
                list.clear();
                list.addAll(codes);
                leadingList.clear();
                for (String code : list) {
                    // addCode runs first, so the lookup below finds a QuoteData for any non-empty
                    // code.
                    addCode(code);
                    QuoteData db = (QuoteData) resultMap.get(code);
                    HashMap<String, Object> mm = (HashMap<String, Object>) sortMap
                            .get(code);
                    if (mm.containsKey("2") || mm.containsKey("3")
                            || mm.containsKey("4")) {
                        // The name is set only when at least one of fields 2, 3 or 4 is present.
                        db.setIep(AppUtils.processCodeName(mm.get("2"),
                                mm.get("3"), mm.get("4")));
                    }
                    if (mm.containsKey("153")) {
                        // Field 153 is rounded to two decimals with a sign and given a percent
                        // suffix. A null value gives an empty string.
                        String s = mm.get("153") == null ? "" : StringUtil.formatRoundNumber(mm.get("153"), 2, true) + "%";
                        // 零涨跌按方向显示为 ±0.01%
                        s = s.matches("[+-]?0\\.00%") ? (isUp ? "+0.01%" : "-0.01%") : s;
                        db.setIev(s);

                        // If both 901 and 902 are present, 902 is used because it is read last. A
                        // null code is still appended to leadingList.
                        String detailCode = null;
                        if (mm.containsKey("901")) {
                            detailCode = QuoteHelper.getStringFromMap(mm, "901");
                        }
                        if (mm.containsKey("902")) {
                            detailCode = QuoteHelper.getStringFromMap(mm, "902");
                        }
                        leadingList.add(detailCode);
                        if (!TextUtils.isEmpty(detailCode)) {
                            // Linking the industry to its leader and registering the leader's code
                            // lets the leader's quote reply be stored in resultMap.
                            db.setLimit_up(detailCode);
                            addCode(detailCode);
                        }
                    }

                }
                // With rows present, the empty view is hidden and leader quotes are requested.
                // With no rows, the empty view shows and loading is hidden at once.
                if (list.size() > 0) {
                    view.setVisibility(View.GONE);
                    if (leadingList.size() > 0) {
                        requestLeadingStocks(leadingList);
                    }
                } else {
                    view.setVisibility(View.VISIBLE);
                    setLoadingVisibility(false);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void errorResponse() {
                // The empty view appears only if no earlier result is on screen. Message 2 still
                // ends loading and any refresh.
                if (list.isEmpty()) {
                    view.setVisibility(View.VISIBLE);
                }
                mHandler.sendEmptyMessage(2);
            }
        }, sortUrl, "6", marketType == 0 ? "10" : "12", "153",
                isUp ? "D" : "A", 0, pageSize, fids, bic, true);
    }

    @Override
    public void setReturnData(String code, QuoteData db, Map<String, Object> map) {
        // Runs for each quote reply, but only leader codes are written to. The name is built from
        // fields 2, 3 and 4, and the change percent from field 36 with two decimals. Industry
        // codes pass through unchanged.
        if (leadingCodes.contains(code)) {
            db.setName(AppUtils.processCodeName(map.get("2"), map.get("3"),
                    map.get("4")));
            db.setChgPercent(StringUtil.formatChgPer(map.get("36"), 2, true));
        }
    }

    //领涨或领跌股
    private void requestLeadingStocks(List<String> codes) {
        // Asks for all leader codes in one comma-separated request.
        RequestApi.requestMarketsendLeadingStock(new RefreshContentLibFragment.QuoteResponseListener() {
            @Override
            public void handleQuoteData(QuoteQueue queue) {
                if (queue.size() > 0) {
                    for (QuoteStruct quoteStruct : queue.getQueue()) {
                        String code = quoteStruct.getCode();
                        Map<String, Object> map = quoteStruct.getFieldValueMap();

                        // Only codes registered through addCode are applied. Each reply posts a
                        // single message 2.
                        if (!TextUtils.isEmpty(code) && IndustryUpDownFragment.this.codes.contains(code)) {
                            // resultMap holds an entry for every code that addCode registered. A
                            // missing entry is skipped.
                            QuoteData quoteData = (QuoteData) resultMap.get(code);
                            if (quoteData != null) {
                                setReturnData(code, quoteData, map);
                                pendingRefresh = true;
                            }
                        }
                    }
                }
                if (pendingRefresh) {
                    pendingRefresh = false;
                }
                mHandler.sendEmptyMessage(2);
            }

            @Override
            public void handleTime(String[] times) {
                // Replaces the time shown from the sort reply with the refresh time for SH or SZ,
                // depending on marketType.
                timeText.setVisibility(View.VISIBLE);
                String s = AppUtils.getString(R.string.com_talrotia_tip_dl15);
                timeText.setText(s + QuoteHelper.getAllRefreshTime(times, marketType == 0 ? "SH" : "SZ"));
            }

            @Override
            public void errorResponse() {
                // Failure still posts message 2 so that loading and any pull refresh end.
                mHandler.sendEmptyMessage(2);
            }
        }, QuoteHelper.convertToCsvString(codes));
    }

    private void addCode(String code) {
        // Empty codes are ignored. A code already present is not added twice, and its QuoteData is
        // kept, so a stock that leads two industries shares one entry.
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

    //tab按钮,初始化颜色
    private Drawable selectedTabBg, unselectedTabBg;

    private void selectTab(int index, boolean request) {
        // marketType is set before any request so that sendRequest uses the new market. With
        // request false, the tabs are only restyled.
        marketType = index;
        if (index == 0) {
            AuxiliaryUtil.setBackgroundDrawable(shTab, selectedTabBg);
            shTab.setTextColor(selectedTextColor);
            AuxiliaryUtil.setBackgroundDrawable(szTab, unselectedTabBg);
            szTab.setTextColor(unselectedTextColor);
        } else {
            AuxiliaryUtil.setBackgroundDrawable(szTab, selectedTabBg);
            szTab.setTextColor(selectedTextColor);
            AuxiliaryUtil.setBackgroundDrawable(shTab, unselectedTabBg);
            shTab.setTextColor(unselectedTextColor);
        }
        if (request) {
            sendRequest(false);
        }
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // If the list is already at the top, this returns false and does nothing. Otherwise it
        // scrolls up smoothly, reloads with a false flag, and returns true.
        if (scrollView.getScrollY() == 0) {
            return false;
        }
        scrollView.smoothScrollTo(0, 0);
        performRequest(false);
        return true;
    }
}
