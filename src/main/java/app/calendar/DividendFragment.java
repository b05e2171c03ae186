/*
 * Shows a paged list of dividend announcements for one of two market tabs, fetched through
 * RequestApi and drawn by the nested DividendAdapter. A load runs in loadDividend, which clears
 * canRequest, appends the parsed page to items and posts message 0; _refreshUI then restores
 * canRequest, shows or removes the load-more footer by comparing page with maxPage, and copies
 * items into the adapter. Switching tabs posts message 1, which empties the list and requests
 * again from page 1, while a swipe refresh clears items itself before requesting. items, page,
 * maxPage, tabType and canRequest are shared by all of these paths.
 */
package app.calendar;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.MarketViewPagerFragment;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import app.market.DividendParser;
import app.marketdata.MarketDataStore;
import app.request.RequestApi;
import app.util.LoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DividendFragment extends RefreshContentFragment {

    private View rootView;
    private LayoutInflater inflater;
    /**
     * Index of the active tab: 0 and 1 match the two tab views, and the click handler and adapter
     * also branch on 2, which neither tab view sets. Read from the "tab_type" argument before the
     * views are built.
     */
    private int tabType = 0;
    /**
     * Parallel arrays indexed by tab number; changeTAB styles entry i as selected when i equals
     * the requested type.
     */
    private LinearLayout[] llTABs;
    private TransTextView[] tvTABs;

    private MyListViewItemNoMove listView;
    private List<String> codes;
    /**
     * Set by a tab switch: it makes sendRequest fetch even when items is not empty, and the next
     * message 0 scrolls to row 0 and clears it.
     */
    private boolean scrollToTop = false;
    /**
     * Last page the server reported; once page reaches it the footer is removed. Set to 0 on a tab
     * switch until the first reply arrives.
     */
    private int maxPage;
    private DividendAdapter adapter;
    /**
     * All rows loaded so far for the current tab, page after page; the adapter holds its own copy,
     * refreshed by setData on message 0.
     */
    private ArrayList<HashMap<String, Object>> items;
    private int page;
    /**
     * False while a load is in flight; loadDividend returns at once when it is false, and
     * _refreshUI sets it back on any message.
     */
    private boolean canRequest;

    private Drawable selectedBg;
    private int selectedTextColor;
    private Drawable unselectedBg;
    private int unselectedTextColor;


    /**
     * Installs the load-more callback and footer; called again from _refreshUI when the footer was
     * removed but more pages remain.
     */
    private void createFooterView() {
        listView.SetOnLoadingMoreListener(new LoadMoreListener() {

            @Override
            public void onLoadingMore() {
                // Disabled so the list takes no input while the next page loads; message 0 enables
                // it again.
                listView.setEnabled(false);
                loadDividend(page + 1);
            }
        });
        listView.initFooterView(16, AppUtils.getString(R.string.com_talrotia_dividend_more));
    }

    /**
     * Builds the tabs, list, adapter and refresh layout. It must run after the tab colors and
     * drawables are loaded, because changeTAB uses them straight away.
     */
    private void initViews() {

        llTABs = new LinearLayout[]{(LinearLayout) rootView.findViewById(R.id.hk_ll), (LinearLayout) rootView.findViewById(R.id.us_ll)};
        tvTABs = new TransTextView[]{(TransTextView) rootView.findViewById(R.id.hk_tv), (TransTextView) rootView.findViewById(R.id.us_tv)};
        rootView.findViewById(R.id.ah_ll).setVisibility(View.GONE);
        for (int i = 0; i < llTABs.length; i++) {
            final int tabIndex = i;
            llTABs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignored when the tab is already active or a load is in flight, which keeps a
                    // reply still pending for the old tab from being appended to the new tab's
                    // rows.
                    if (tabType != tabIndex && canRequest) {
                        tabType = tabIndex;
                        page = 1;
                        maxPage = 0;
                        scrollToTop = true;
                        changeTAB(tabIndex);
                        // Message 1 is handled in _refreshUI, which clears the list and requests
                        // the new tab from page 1.
                        mHandler.sendEmptyMessage(1);
                    }

                }
            });
        }
        // Highlights the tab read from the arguments, so the first draw matches tabType.
        changeTAB(tabType);

        listView = (MyListViewItemNoMove) rootView.findViewById(R.id.list);
        listView.setEmptyView((TransTextView) rootView.findViewById(R.id.empty_tv));
        listView.setOnItemClickListener(itemClickListener);
        items = new ArrayList<HashMap<String, Object>>();
        codes = new ArrayList<>();
        adapter = new DividendAdapter();
        createFooterView();
        listView.setAdapter(adapter);

        page = 1;
        canRequest = true;

        swipe = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        // Pulling is turned off here, so this listener only runs when the refresh is started some
        // other way.
        swipe.setPullable(false);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing items and resetting page makes the next load start over instead of
                // appending; true is passed to performRequest only when
                // SettingLibHelper.updateType is 1.
                isRefreshing = true;
                items.clear();
                page = 1;
                performRequest(SettingLibHelper.updateType == 1 ? true : false);
            }
        });
        listView.setSwipe(swipe);
    }


    /**
     * Positions below items.size() open a quote page for that row; any other position, which is
     * the footer, loads the next page.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String code;
            if (position < items.size()) {
                code = (String) items.get(position).get("code");
                // Turns the row code into the form the quote screen takes: tab 1 goes through
                // getUSMSCode, tab 2 gets "SH." when checkCodevalid returns 1 and "SZ." otherwise,
                // and tab 0 is parsed to an int and back, so "00123" becomes "123" when the parse
                // succeeds.
                if (tabType == 1) {
                    code = MarketDataStore.getUSMSCode(code);
                } else {
                    if (tabType == 2) {
                        code = (AppUtils.checkCodevalid(code) == 1 ? "SH." : "SZ.") + code;
                    } else {
                        code = StringUtil.parseToInt(code) + "";
                    }
                }
                List<String> codes = new ArrayList<>();
                codes.add(code);
                QuoteHelper.InitQuoteData(codes, code);
                AppUiHelper.startCommonAct(1);
            } else {
                loadDividend(page + 1);
            }
        }
    };

    private void loadDividend(final int page) {
        if (!canRequest) {
            return;
        }
        // Cleared before the thread starts, so a second call made in the meantime returns at the
        // guard above.
        canRequest = false;
        new Thread() {
            @Override
            public void run() {
                super.run();
                Response.Listener<String> listener = new Response.Listener<String>() {
                    @Override
                    public void onResponse(String data) {
                        // The parsed result holds the current page as a string at 0, the last page
                        // at 1 and the row list at 2; with fewer than three entries no state
                        // changes.
                        ArrayList<Object> param = new DividendParser().formatDividendNewsest(data);
                        if (param.size() >= 3) {
                            try {
                                // The parameter shadows the field, hence the qualified name; if
                                // either number fails to parse, the old page and maxPage stay.
                                DividendFragment.this.page = Integer.parseInt((String) param.get(0));
                                DividendFragment.this.maxPage = Integer.parseInt((String) param.get(1));
                            } catch (Exception e) {

                            }
                            // Appended, not replaced, so items grows by one page per load until a
                            // refresh or tab switch clears it.
                            items.addAll((ArrayList<HashMap<String, Object>>) param.get(2));
                            codes.clear();
                            for (int i = 0; i < items.size(); i++) {
                                String code = (String) items.get(i).get("code");
                                // Rebuilt from every loaded row; tab 0 codes get the same int
                                // conversion used when a row is clicked.
                                codes.add(tabType == 0 ? StringUtil.parseToInt(code) + "" : code);
                            }
                        }
                        // Always sent, even on an empty or unusable response, so that canRequest
                        // is set back to true.
                        mHandler.sendEmptyMessage(0);
                    }
                };
                // Sends the page argument, not the field, so loadDividend(page + 1) asks for the
                // next page before the reply updates the field.
                RequestApi.requestDividendLatest(tabType, listener, new AppUtils.RefreshErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        // A failed request must also restore canRequest and re-enable the list.
                        mHandler.sendEmptyMessage(0);
                    }
                }, page);
            }
        }.start();
    }

    public class DividendAdapter extends BaseAdapter {
        /**
         * A separate list from the fragment's items; only setData changes it, and getView and
         * getCount read it.
         */
        private ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.com_talrotia_dividend_latest_listitem, null);
                holder.codeLayout = (LinearLayout) convertView.findViewById(R.id.code_ll);
                holder.code = (TransTextView) convertView.findViewById(R.id.code);
                holder.name = (TransTextView) convertView.findViewById(R.id.name);
                holder.nameUs = (TextView) convertView.findViewById(R.id.name_us);
                holder.particulars = (TransTextView) convertView.findViewById(R.id.particulars);
                holder.anndate = (TransTextView) convertView.findViewById(R.id.anndate);
                holder.exdate = (TransTextView) convertView.findViewById(R.id.exdate);
                holder.paydate = (TransTextView) convertView.findViewById(R.id.paydate);
                holder.bclsdate = (TransTextView) convertView.findViewById(R.id.bclsdate);
                holder.finyear = (TransTextView) convertView.findViewById(R.id.finyear);
                holder.finyearTxt = (TransTextView) convertView.findViewById(R.id.finyear_txt);

                holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Resized on every bind, since a recycled row may come from either branch below.
            AppUtils.reSizeView(holder.arrow, ViewGroup.LayoutParams.WRAP_CONTENT, 15);
            if (tabType == 0) {
                holder.finyearTxt.setVisibility(View.VISIBLE);
                holder.finyear.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE, so the fiscal-year views keep their space in rows of
                // other tabs.
                holder.finyearTxt.setVisibility(View.INVISIBLE);
                holder.finyear.setVisibility(View.INVISIBLE);
            }
            // An exception while filling one row is printed and the row is returned as filled up
            // to that point, which may leave text from a recycled row; for example a missing
            // "finyear" on tab 0 fails at its replaceAll.
            try {
                HashMap<String, Object> map = items.get(position);
                String code = (String) map.get("code");
                // Tab 1 codes are passed through getUSMSCode and then getUSIBCode for display;
                // other tabs show the raw code.
                holder.code.setText(tabType == 1 ? MarketDataStore.getUSIBCode(MarketDataStore.getUSMSCode(code)) : code);
                holder.arrow.setVisibility(View.VISIBLE);
                if (tabType == 1) {
                    holder.nameUs.setVisibility(View.VISIBLE);
                    holder.name.setVisibility(View.GONE);
                } else {
                    holder.name.setVisibility(View.VISIBLE);
                    holder.nameUs.setVisibility(View.GONE);
                }
                //证券名称
                if (tabType == 0) {
                    // An English setting prefers "nameeng" and any other language prefers
                    // "namechi"; each falls back to the other name when the preferred one is
                    // empty.
                    if (SettingLibHelper.checkLan(SettingLibHelper.ENG)) {
                        holder.name.setText(StringUtil.isEmpty((String) map.get("nameeng")) ? (String) map.get("namechi") : (String) map.get("nameeng"));
                    } else {
                        holder.name.setText(StringUtil.isEmpty((String) map.get("namechi")) ? (String) map.get("nameeng") : (String) map.get("namechi"));
                    }
                    //公布日期
                    holder.anndate.setText(QuoteHelper.formatTime2((String) map.get("anndate")));
                    //停止过户日期
                    String bclsdateStr = QuoteHelper.formatTime2((String) map.get("bclsdatefrom"));
                    String bclsdateStr2 = QuoteHelper.formatTime2((String) map.get("bclsdatelo"));
                    // The book-close period is shown as "from - to", built from the two formatted
                    // ends.
                    holder.bclsdate.setText(bclsdateStr + " - " + bclsdateStr2);
                    //派息日期
                    holder.paydate.setText(QuoteHelper.formatTime2((String) map.get("paydate")));
                    //派息详情
                    String particulars = QuoteHelper.formatTime2((String) map.get("particulars"));
                    holder.particulars.setText(particulars);
                    //除权日期
                    holder.exdate.setText(QuoteHelper.formatTime2((String) map.get("exdate")));
                    //财政年度结算
                    holder.finyear.setText(((String) map.get("finyear")).replaceAll("/", "-"));
                } else if (tabType == 1) {
                    holder.nameUs.setText((String) map.get("name"));
                    holder.anndate.setText(QuoteHelper.formatDividendTime((String) map.get("anndate")));
                    // Tab 1 rows have no book-close range, so the record date is shown in that
                    // slot, formatted with formatDividendTime instead of formatTime2.
                    holder.bclsdate.setText(QuoteHelper.formatDividendTime((String) map.get("recorddate")));
                    holder.paydate.setText(QuoteHelper.formatDividendTime((String) map.get("paydate")));
                    holder.particulars.setText(QuoteHelper.formatDividendTime((String) map.get("particulars")));
                    holder.exdate.setText(QuoteHelper.formatDividendTime((String) map.get("exdate")));
                } else {
                    holder.name.setText((String) map.get("name"));
                    holder.anndate.setText(QuoteHelper.formatTime2((String) map.get("anndate")));
                    holder.bclsdate.setText(QuoteHelper.formatTime2((String) map.get("recorddate")));
                    holder.paydate.setText(QuoteHelper.formatTime2((String) map.get("paydate")));
                    holder.particulars.setText(QuoteHelper.formatTime2((String) map.get("particulars")));
                    holder.exdate.setText(QuoteHelper.formatTime2((String) map.get("exdate")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        /**
         * Copies the rows, so later changes to the caller's list stay unseen until the next
         * setData.
         */
        public void setData(ArrayList<HashMap<String, Object>> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ViewHolder {
            LinearLayout codeLayout;
            TransTextView code;
            TransTextView name;
            TextView nameUs;
            TransTextView particulars; //派息详情
            TransTextView anndate;  //公布日期
            TransTextView bclsdate; //暂停过户日期
            TransTextView paydate; //派息日
            TransTextView exdate; //除权日期
            TransTextView finyear;  //财政年度结算
            TransTextView finyearTxt;  //财政年度
            ImageView arrow;
        }
    }

    /**
     * Menu type 993 maps to tab 0 and 995 to tab 1; any other value leaves "tab_type" unset, so
     * onCreateView keeps tab 0.
     */
    public static DividendFragment newInstance(int menuType) {
        DividendFragment fragment = new DividendFragment();
        Bundle bundle = new Bundle();
        switch (menuType) {
            case 993:
                bundle.putInt("tab_type", 0);
                break;
            case 995:
                bundle.putInt("tab_type", 1);
                break;
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void sendRequest(boolean isSwipe) {
        // When rows are already loaded and no tab switch is pending, only the loading indicator is
        // hidden and no new request is made.
        if (!scrollToTop && items != null && items.size() != 0) {
            setLoadingVisibility(false);
            return;
        }
        loadDividend(page);
    }

    @Override
    public void _refreshUI(Message msg) {
        // Set on every message, including UIREADY, so any message posted after a load frees the
        // next request.
        canRequest = true;
        switch (msg.what) {
            case 0:
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                if (items != null) {
                    // With page 2 and maxPage 5 the footer stays or is recreated; with page 5 and
                    // maxPage 5 it is removed.
                    if (page >= maxPage) {
                        listView.removeFooterView();
                    } else if (listView.getFooterViewsCount() == 0) {
                        createFooterView();
                    }
                    adapter.setData(items);
                    listView.setLoadingView(false);
                    listView.setEnabled(true);

                    if (scrollToTop) {
                        scrollToTop = false;
                        listView.setSelection(0);
                    }
                }
                break;
            case 1:
                if (items != null) {
                    // Empties both lists and removes the footer before requesting, so no rows of
                    // the old tab show while the new one loads.
                    items.clear();
                    listView.removeFooterView();
                    adapter.setData(items);
                    listView.setLoadingView(false);
                    listView.setEnabled(true);
                    performRequest(false);
                }
                break;
            case UIREADY:
                // Hides the refresh control held by the shared MarketViewPagerFragment instance
                // once the UI is ready.
                MarketViewPagerFragment.instance.refresh.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Applies selected or unselected background and text color to each tab and records type as the
     * active tab; it does not request data.
     */
    public void changeTAB(int type) {
        for (int i = 0; i < llTABs.length; i++) {
            if (type == i) {
                AuxiliaryUtil.setBackgroundDrawable(llTABs[i], selectedBg);
                tvTABs[i].setTextColor(selectedTextColor);
            } else {
                AuxiliaryUtil.setBackgroundDrawable(llTABs[i], unselectedBg);
                tvTABs[i].setTextColor(unselectedTextColor);
            }
        }
        this.tabType = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.com_talrotia_dividend_content, null, false);
        if (getArguments() != null) {
            tabType = getArguments().getInt("tab_type", 0);
        }
        // Unselected colors come from theme attributes, with white as the text fallback; the
        // TypedArray is recycled after both reads.
        TypedArray ta = AppUtils.context.obtainStyledAttributes(new int[]{R.attr.com_talrotia_trade_unselected_text, R.attr.com_talrotia_trade_unselected_bg});
        unselectedTextColor = ta.getColor(0, Color.WHITE);
        unselectedBg = ta.getDrawable(1);
        ta.recycle();
        selectedTextColor = AuxiliaryUtil.getColor(R.color.white);
        selectedBg = AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_trade_dark_selected_bg);
        initViews();
        return createView(rootView);
    }

    @Override
    public boolean refreshChildAndScrollTop(){
        // Only acts when the list is scrolled away from its top: it jumps to row 0, requests again
        // and returns true; at the top it returns false and does nothing.
        if (listView!=null&&!listView.isTop()){
            listView.setSelection(0);
            performRequest(false);
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Records the "Calendar_Dividend" screen name each time the fragment becomes visible.
        if (isVisibleToUser)
            AppUiHelper.setGAscreen("Calendar_Dividend");
    }
}
