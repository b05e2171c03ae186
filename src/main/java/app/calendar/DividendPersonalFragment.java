/*
 * Shows the dividend history of one stock code in a list, with the code and a remark above it. The
 * code starts from a default chosen by the fragment's arguments and can be replaced by a search
 * result in onActivityResult. codeType is derived from the code and decides which of three
 * requests sendRequest sends, which parser reads the reply and which fields each row shows.
 * sendRequest resets dividendList and remark, and the Volley listeners refill them. Every reply or
 * error posts message 0 to mHandler, so _refreshUI pushes the data into DividendAdapter.
 */
package app.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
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
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.MarketViewPagerFragment;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.market.DividendParser;
import app.marketdata.MarketDataStore;
import app.model.RefreshItem;
import app.quote.search.SearchLauncher;
import app.request.RequestApi;

public class DividendPersonalFragment extends RefreshContentFragment{
    private MyListViewItemNoMove listView;
    private LinearLayout codeLayout;
    private TransTextView codeText,nameText;
    private TextView nameUsText;
    private DividendAdapter adapter;
    private LayoutInflater inflater;
    private View rootView;
    /**
     * Text taken from index 1 of the parsed reply; it is shown in nameUsText when codeType is 3
     * and in nameText otherwise.
     */
    private String remark;
    /**
     * Rows from the latest reply. The adapter keeps its own copy through setData, so clearing this
     * list at the start of sendRequest leaves the old rows on screen until message 0 is handled.
     */
    private ArrayList<HashMap<String, Object>> dividendList = new ArrayList<>();
    /**
     * initViews reads this, so it must be set before onCreateView runs. onCreateView overwrites it
     * whenever arguments exist.
     */
    public String code = "1";
    /**
     * When true, initViews hides the whole code row, including its click target.
     */
    public boolean hideCode = false;
    /**
     * Holds the result of AppUtils.checkCodevalid, or 3 when MarketDataStore.isUSCode accepts a
     * searched code. Values 0 and 3 each get their own request and row fields, and any other value
     * takes the third request path.
     */
    private int codeType = 0;
    /**
     * Search mode from the arguments, set by newInstance to 0, -1 or 1. It picks the default code
     * and is passed to the search launcher.
     */
    private int searchType = 0;

    @Override
    public void _refresh(List<RefreshItem> refreshItems) {
    }

    @Override
    public void _refreshUI(Message msg) {
        // Message 0 is posted by every success and error callback in sendRequest. It ends the
        // loading state and redraws with whatever dividendList and remark hold at that moment.
        switch (msg.what) {
            case UIREADY:
                MarketViewPagerFragment.instance.refresh.setVisibility(View.VISIBLE);
                break;
            case 0:
                setLoadingVisibility(false);
                // In this file only the pull listener sets isRefreshing, so the pull indicator is
                // closed only for user pulls.
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                // US codes show the remark in a plain TextView and other codes in the
                // TransTextView. The unused view is hidden so only one name line is visible.
                if (codeType == 3) {
                    nameUsText.setVisibility(View.VISIBLE);
                    nameText.setVisibility(View.GONE);
                    nameUsText.setText(remark);
                } else {
                    nameUsText.setVisibility(View.GONE);
                    nameText.setVisibility(View.VISIBLE);
                    nameText.setText(remark);
                }
                if (dividendList != null) {
                    adapter.setData(dividendList);
                }
                break;
        }
    }

    private void initViews() {
        codeLayout = (LinearLayout) rootView.findViewById(R.id.code_ll);
        if (hideCode) {
            codeLayout.setVisibility(View.GONE);
        }

        codeText = (TransTextView) rootView.findViewById(R.id.code);
        ViewGroup.LayoutParams params = codeText.getLayoutParams();
        // Sizes the code box from an 80 by 25 base, scaled by the app resize factor and the screen
        // density. With a factor of 1 and density 2 the box becomes 160 by 50 pixels.
        params.width = ((int)((80 * AppUtils.getResize())* AppUtils.density));
        params.height = ((int)((25 * AppUtils.getResize())* AppUtils.density));
        codeText.setLayoutParams(params);
        // Fixes codeType for the initial code; only onActivityResult changes it later.
        codeType = AppUtils.checkCodevalid(code);
        if (codeType == 3) {
            codeText.setText(MarketDataStore.getUSIBCode(code));
        } else {
            // Numeric codes go through StringUtil.formatCode with 5, and prefixed codes go through
            // QuoteHelper.formatCodeByRealCode.
            if (StringUtil.isNumeric(code)) {
                codeText.setText(StringUtil.formatCode(code, 5));
            } else {
                codeText.setText(QuoteHelper.formatCodeByRealCode(code));
            }
        }
        nameText = (TransTextView) rootView.findViewById(R.id.name);
        nameUsText = (TextView) rootView.findViewById(R.id.name_us);
        // Tapping the row stores the code as the secondary quote code or as the search code,
        // depending on AppUtils.isShowSec, then opens the common activity.
        codeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isShowSec())
                    AppUtils.setSecQuoteCode(code);
                else
                    AppUtils.setSearchCode(code);
                AppUiHelper.startCommonAct(1);
            }
        });
        ImageView arrow = (ImageView) rootView.findViewById(R.id.arrow);
        AppUtils.reSizeView(arrow, FrameLayout.LayoutParams.WRAP_CONTENT, 15);
        arrow.setVisibility(View.VISIBLE);

        listView = (MyListViewItemNoMove) rootView.findViewById(R.id.list);
        // The empty-text view is registered on the list, so it stands in whenever the adapter has
        // no rows, including after a failed request.
        TransTextView emptyText = (TransTextView) rootView.findViewById(R.id.empty_tv);
        listView.setEmptyView(emptyText);
        adapter = new DividendAdapter();
        listView.setAdapter(adapter);

        swipe = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        // The pull listener marks the request as user-driven so that _refreshUI can close the
        // indicator. It passes true only when SettingLibHelper.updateType is 1.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                isRefreshing = true;
                performRequest(SettingLibHelper.updateType == 1);
            }
        });
        listView.setSwipe(swipe);
        // Tapping the code text opens the stock search so that another code can be chosen.
        codeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupBar(true);
            }
        });
    }

    /**
     * Maps the caller's type to a search mode: 993 gives 0, 994 gives -1 and 995 gives 1. Any
     * other type leaves the bundle empty, so onCreateView reads the default 0 and starts from code
     * "1".
     */
    public static DividendPersonalFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        switch (type){
            case 993:
                bundle.putInt("searchType", 0);
                break;
            case 994:
                bundle.putInt("searchType", -1);
                break;
            case 995:
                bundle.putInt("searchType", 1);
                break;
        }
        DividendPersonalFragment fragment = new DividendPersonalFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result with request code 123, result code 10000 and a non-empty "code" extra
        // changes the stock. Any other result leaves the fragment as it is.
        if (requestCode == 123 && resultCode == 10000) {
            String scode = "";
            if (null != data)
                scode = data.getStringExtra("code");
            if (!StringUtil.isEmpty(scode)) {
                // US codes skip checkCodevalid and set codeType to 3 directly, which selects the
                // US request.
                if (MarketDataStore.isUSCode(scode)) {
                    codeType = 3;
                    code = scode;
                    codeText.setText(MarketDataStore.getUSIBCode(code));
                } else {
                    if (StringUtil.isNumeric(scode)) {
                        // Numeric codes are stored without leading zeros: "00005" parses to 5 and
                        // is kept as "5".
                        code = "" + StringUtil.parseToInt(scode, 1);
                    } else
                        code = scode;
                    codeText.setText(QuoteHelper.formatCodeByRealCode(code));
                    // codeType is recomputed from the new code so that the next request matches
                    // it.
                    codeType = AppUtils.checkCodevalid(code);
                }
                performRequest(false);
                // Setting the same adapter again makes the list rebuild its rows. The new data
                // still arrives later through message 0.
                listView.setAdapter(adapter);
                AppUiHelper.setGAevent("Quote", "Calender_Dividend_ChgCode");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each view creation resets code from the arguments. Mode 0 gives "1", mode 1 gives
        // "US.AAPL", and any other mode, -1 included, gives "SH.600000". A code chosen earlier
        // through search is therefore replaced whenever the view is rebuilt.
        if(getArguments() != null){
            searchType = getArguments().getInt("searchType", 0);
            if(searchType == 0)
                code = "1";
            else if(searchType == 1)
                code = "US.AAPL";
            else
                code = "SH.600000";
        }
        // The inflater is kept because DividendAdapter inflates its rows with it.
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.com_talrotia_dividend_personal_content, null, false);
        initViews();
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        showPopupBar(false);
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // When the list is already at the top this returns false and does nothing. Otherwise it
        // scrolls to the first row, reloads and returns true.
        if(listView != null) {
            if(!listView.isTop()) {
                listView.setSelection(0);
                performRequest(false);
                return true;
            }
        }
        return false;
    }

    @Override
    public void sendRequest(boolean first) {
        // Because the list is cleared here, an error or a reply with fewer than three parsed
        // entries ends with an empty list and an empty remark once message 0 is handled.
        if (dividendList == null) {
            dividendList = new ArrayList<>();
        }
        dividendList.clear();
        remark = "";
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ArrayList<Object> obj;
                DividendParser parser = new DividendParser();
                // Only codeType 0 uses formatDividendPersonal. Every other type, the A-share path
                // included, goes through formatDividendPersonalUS.
                if(codeType == 0) {
                    obj = parser.formatDividendPersonal(response);
                }else {
                    obj = parser.formatDividendPersonalUS(response);
                }
                // The parsed result needs at least three entries. Index 1 is taken as the remark
                // and index 2 as the row list, which replaces dividendList instead of filling the
                // old list.
                if (obj.size() >= 3) {
                    remark = (String) obj.get(1);
                    dividendList = (ArrayList<HashMap<String, Object>>) (obj.get(2));
                }
                mHandler.sendEmptyMessage(0);
            }
        };
        // Each branch also posts message 0 from its error listener, so a failed request still
        // hides the loading view and ends a pull refresh.
        if(codeType == 0) {
            RequestApi.requestDividendPersonal(listener, new AppUtils.RefreshErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mHandler.sendEmptyMessage(0);
                }
            }, code);
        }else if(codeType == 3){
            RequestApi.requestDividendPersonalUS(listener, new AppUtils.RefreshErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mHandler.sendEmptyMessage(0);
                }
            }, MarketDataStore.getUSIBCode(code).replaceAll(" ","%20"));
        }else{
            RequestApi.requestDividendPersonalAShare(listener, new AppUtils.RefreshErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mHandler.sendEmptyMessage(0);
                }
            }, code.replace("SZ.","").replace("SH.",""));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppUiHelper.setGAscreen("Calendar_Dividend_Stock");
        }
    }

    /**
     * Opens a search in quote mode with the current searchType when flag is true, passing this
     * fragment to the builder.
     */
    public void showPopupBar(boolean flag) {
        if (flag) {
            new SearchLauncher.SearchLauncherBuilder(getActivity())
                    .isFromQuoteOrRefresh(true)
                    .setType(searchType)
                    .build(this);
        }
    }

    /**
     * Holds its own copy of the rows and reads the fragment's codeType at draw time, so rows are
     * laid out for the current code type.
     */
    class DividendAdapter extends BaseAdapter {
        private ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.com_talrotia_dividend_listitem, null);
                holder = new ViewHolder();

                holder.particulars = (TransTextView) convertView.findViewById(R.id.particulars);
                holder.annDate = (TransTextView) convertView.findViewById(R.id.anndate);
                holder.exDate = (TransTextView) convertView.findViewById(R.id.exdate);
                holder.payDate = (TransTextView) convertView.findViewById(R.id.paydate);
                holder.recordDate = (TransTextView) convertView.findViewById(R.id.bclsdate);
                holder.financialYear = (TransTextView) convertView.findViewById(R.id.finyear);
                holder.financialYearTxt = (TransTextView) convertView.findViewById(R.id.finyear_txt);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The financial year pair is shown only for codeType 0. INVISIBLE keeps its space, so
            // rows of the other types keep the same layout.
            if(codeType == 0){
                holder.financialYearTxt.setVisibility(View.VISIBLE);
                holder.financialYear.setVisibility(View.VISIBLE);
            }else{
                holder.financialYearTxt.setVisibility(View.INVISIBLE);
                holder.financialYear.setVisibility(View.INVISIBLE);
            }

            // A missing key or a non-String value throws inside this block. The exception is
            // printed and the row view is still returned.
            try {
                HashMap<String, Object> divmap = items.get(position);
                if(codeType == 0) {
                    holder.annDate.setText(QuoteHelper.formatTime2((String) divmap.get("releasedate")));
                    String cfrom = QuoteHelper.formatTime2((String) divmap.get("bkclsfrm"));
                    String cto = QuoteHelper.formatTime2((String) divmap.get("bkclsto"));
                    // For codeType 0 the record date is a book-close range built as "from - to",
                    // with each end formatted by formatTime2.
                    holder.recordDate.setText(cfrom + " - " + cto);
                    holder.payDate.setText(QuoteHelper.formatTime2((String) divmap.get("payabledate")));
                    holder.particulars.setText(QuoteHelper.formatTime2((String) divmap.get("particulars")));
                    holder.exDate.setText(QuoteHelper.formatTime2((String) divmap.get("exdate")));
                    // Slashes in the financial year become dashes, so "a/b" shows as "a-b".
                    String finyear = ((String) divmap.get("finyear")).replaceAll("/","-");
                    holder.financialYear.setText(finyear);
                }else if(codeType == 3){
                    // US rows use formatDividendTime for every field, while the other two paths
                    // use formatTime2.
                    holder.annDate.setText(QuoteHelper.formatDividendTime((String) divmap.get("anndate")));
                    holder.recordDate.setText(QuoteHelper.formatDividendTime((String) divmap.get("recorddate")));
                    holder.payDate.setText(QuoteHelper.formatDividendTime((String) divmap.get("paydate")));
                    holder.particulars.setText(QuoteHelper.formatDividendTime((String) divmap.get("particulars")));
                    holder.exDate.setText(QuoteHelper.formatDividendTime((String) divmap.get("exdate")));
                }else{
                    holder.annDate.setText(QuoteHelper.formatTime2((String) divmap.get("anndate")));
                    holder.recordDate.setText(QuoteHelper.formatTime2((String) divmap.get("recorddate")));
                    holder.payDate.setText(QuoteHelper.formatTime2((String) divmap.get("paydate")));
                    holder.particulars.setText(QuoteHelper.formatTime2((String) divmap.get("particulars")));
                    holder.exDate.setText(QuoteHelper.formatTime2((String) divmap.get("exdate")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Copies the given rows into items, so later changes to the caller's list do not show
         * until setData runs again.
         */
        public void setData(ArrayList<HashMap<String, Object>> data) {
            items.clear();
            items.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ViewHolder {
            TransTextView particulars; // 公司行動
            TransTextView annDate;    // 公佈日期
            TransTextView exDate;     // 除權日 (季/中期/末)
            TransTextView payDate;    // 應付日期 (每股派息)
            TransTextView recordDate; // 過戶 (截止)
            TransTextView financialYear;
            TransTextView financialYearTxt;
        }
    }
}
