/*
 * Shows three broker lists for the stock code held in BrokerCodeUtil, in one pinned-header list
 * whose sections 0, 1 and 2 are backed by turnoverList, flowList and shareFlowList. sendRequest
 * first posts handler messages that stamp the footer time and clear every list. It then fires a
 * name request and three requestBrokerStock calls, and each response turns newline- and
 * comma-separated text into maps of at most five rows. Tapping a row writes its code into
 * BrokerCodeUtil.brokerCode and calls BrokerTabFragment, while the code bar opens a stock search
 * whose result arrives in onActivityResult. All three callbacks share the isRefreshing flag, so
 * whichever finishes first ends the swipe animation.
 */
package app.broker;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.quote.search.SearchLauncher;
import app.request.RequestApi;

public class BrokerStockFragment extends RefreshContentFragment {
    private View rootView;
    private TransTextView codeView;
    private TransTextView nameView;
    private PinnedHeaderListView listView;
    /**
     * Handler message ids handled in _refreshUI: msgRefresh resets the screen and msgFooterTime
     * restamps the footer.
     */
    private final int msgRefresh = 10000;
    private final int msgFooterTime = 10001;
    private TransTextView footerView;
    /**
     * Rows for section 0, each map keyed by column names such as code and turnover; only the
     * response to request type "2" fills it.
     */
    private ArrayList<Map<String, String>> turnoverList = new ArrayList<>();
    private BrokerListAdapter adapter;
    /**
     * Rows for section 1, filled by request type "3" with a column layout that differs from the
     * turnover rows.
     */
    private ArrayList<Map<String, String>> flowList = new ArrayList<>();
    /**
     * Rows for section 2, filled by request type "4" with the same columns as flowList.
     */
    private ArrayList<Map<String, String>> shareFlowList = new ArrayList<>();
    /**
     * Reassigned on every onCreateView, so it points to the most recently created view of this
     * fragment.
     */
    public static BrokerStockFragment instance;

    /**
     * Hands one list to adapter section id (0, 1 or 2) with the no-data string; _refreshUI passes
     * an empty string instead while clearing.
     */
    private void bindBrokerList(ArrayList<Map<String, String>> list, int id) {
        adapter.setData(list, id, AppUtils.getString(R.string.com_talrotia_nodata));
    }

    /**
     * Must run after rootView is inflated because every lookup goes through it; it also assigns
     * the inherited swipe field that the response callbacks later use.
     */
    private void initViews() {
        ImageView arrow = rootView.findViewById(R.id.arrow);
        AppUtils.reSizeView(arrow, LinearLayout.LayoutParams.WRAP_CONTENT, 18);
        arrow.setVisibility(View.VISIBLE);
        codeView = rootView.findViewById(R.id.code);
        nameView = rootView.findViewById(R.id.name);
        listView = rootView.findViewById(R.id.list);
        swipe = rootView.findViewById(R.id.refresh_layout);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) codeView.getLayoutParams();
        // Sizes scale with the app resize factor and the screen density, so a factor of 1 at
        // density 2 gives a code box of 160 by 50 pixels.
        layoutParams.width = (int) (80 * AppUtils.getResize() * AppUtils.density);
        layoutParams.height = (int) (25 * AppUtils.getResize() * AppUtils.density);
        codeView.setLayoutParams(layoutParams);
        // Shows the current stock code through StringUtil.formatCode with 5, which _refreshUI
        // repeats on every refresh.
        codeView.setText(StringUtil.formatCode(BrokerCodeUtil.stockCode, 5));
        rootView.findViewById(R.id.code_linearlayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current stock code to the quote screen through one of two setters,
                // chosen by isShowSec, and then opens common activity 1.
                if (AppUtils.isShowSec()) {
                    AppUtils.setSecQuoteCode(BrokerCodeUtil.stockCode);
                } else {
                    AppUtils.setSearchCode(BrokerCodeUtil.stockCode);
                }
                AppUiHelper.startCommonAct(1);
            }
        });
        // Footer colours come from two theme attributes in array order, with white as the
        // fallback; the TypedArray is recycled once both are read.
        TypedArray ta = AppUtils.mainActivity.obtainStyledAttributes((new int[]{R.attr.com_talrotia_remarks_panel_txt, R.attr.com_talrotia_remarks_panel_bg}));
        footerView = new TransTextView(AppUtils.context, null);
        footerView.setTextColor(ta.getColor(0, Color.WHITE));
        footerView.setBackgroundColor(ta.getColor(1, Color.WHITE));
        footerView.setTextSize(14);
        ta.recycle();

        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Setting isRefreshing lets the first response to finish call refreshFinish;
                // performRequest gets true only when updateType is 1.
                isRefreshing = true;
                performRequest(SettingLibHelper.updateType == 1);
            }
        });
        // The footer goes in before setAdapter so it sits below all three sections and carries the
        // last update time.
        listView.addFooterView(footerView);
        adapter = new BrokerListAdapter();
        listView.setAdapter(adapter);
        listView.setSwipe(swipe);
        listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id) {

            }

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id) {
                // Each section reads only its own list, and the size check keeps an empty list
                // from being indexed.
                switch (section) {
                    case 0:
                        if (turnoverList.size() > 0 && turnoverList.get(position) != null)
                            BrokerCodeUtil.brokerCode = turnoverList.get(position).get("code");
                        break;
                    case 1:
                        if (flowList.size() > 0 && flowList.get(position) != null)
                            BrokerCodeUtil.brokerCode = flowList.get(position).get("code");
                        break;
                    case 2:
                        if (shareFlowList.size() > 0 && shareFlowList.get(position) != null)
                            BrokerCodeUtil.brokerCode = shareFlowList.get(position).get("code");
                        break;
                }
                // Runs for every section, so tapping an empty section still switches the tab with
                // the previous brokerCode.
                BrokerTabFragment.instance.changeMenu(1);
            }
        });
        codeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the code text opens the stock search, and a chosen code comes back
                // through onActivityResult.
                showPopupBar(true);
            }

        });
        AppUtils.setTextSize(rootView.findViewById(R.id.icon_cn), 12);
        AppUtils.setTextSize(rootView.findViewById(R.id.icon_hk), 12);
        AppUtils.setTextSize(rootView.findViewById(R.id.icon_tw), 12);
        AppUtils.setTextSize(rootView.findViewById(R.id.icon_us), 12);
        AppUtils.setTextSize(rootView.findViewById(R.id.icon_eu), 12);
        AppUtils.setTextSize(rootView.findViewById(R.id.icon_others), 12);
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case msgFooterTime:
                // The footer reads as the localized label followed by the current time from
                // AppUtils.getTime.
                footerView.setText(AppUtils.getString(R.string.com_talrotia_broker_list_footer) + AppUtils.getTime());
                break;
            case msgRefresh:
                // Clears all three lists and rebinds them with an empty no-data text, so rows from
                // the previous stock vanish before new responses arrive; the name stays blank
                // until requestStockName answers.
                turnoverList.clear();
                flowList.clear();
                shareFlowList.clear();
                codeView.setText(StringUtil.formatCode(BrokerCodeUtil.stockCode, 5));
                nameView.setText("");
                adapter.setData(turnoverList, 0, "");
                adapter.setData(flowList, 1, "");
                adapter.setData(shareFlowList, 2, "");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 123 with result code 10000 is accepted, and a missing intent or empty
        // code keeps the old stockCode. The screen is not reloaded here.
        if (requestCode == 123 && resultCode == 10000) {
            String code = "";
            if (data != null)
                code = data.getStringExtra("code");
            if (!StringUtil.isEmpty(code)) {
                BrokerCodeUtil.stockCode = code;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        code108 = new String[]{"5"};
        rootView = inflater.inflate(R.layout.com_talrotia_broker_stock, null);
        initViews();
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Called with false, which skips the launcher branch in showPopupBar.
        showPopupBar(false);
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Only when the list is scrolled does it jump to the top, reload without the refresh-size
        // flag and return true; otherwise false leaves the caller to handle it.
        if (listView != null && listView.getScroll() != 0) {
            listView.setSelection(0);
            performRequest(false);
            return true;
        }
        return false;
    }

    @Override
    public void sendRequest(boolean refreshSize) {
        // Queues the footer time stamp and the full reset before the four requests go out, so the
        // screen is cleared for the new stockCode first.
        mHandler.sendEmptyMessage(msgFooterTime);
        mHandler.sendEmptyMessage(msgRefresh);
        RequestApi.requestStockName(new com.android.volley.Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> response) {
                // Only the first entry is used, and the text after its first "|" is the name:
                // "00005|ABC" shows "ABC". An entry with no "|" is shown whole because indexOf
                // returns -1.
                if (response.size() > 0) {
                    String first = response.get(0);
                    nameView.setText(first.substring(first.indexOf("|") + 1));
                }
            }
        }, BrokerCodeUtil.stockCode);
        // Request type "2" fills section 0, the turnover list.
        RequestApi.requestBrokerStock(new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                String[] array;
                try {
                    turnoverList.clear();
                    // An empty answer still binds the cleared list and ends the swipe and loading
                    // indicators before returning.
                    if (TextUtils.isEmpty(result)) {
                        bindBrokerList(turnoverList, 0);
                        if (isRefreshing) {
                            isRefreshing = false;
                            swipe.refreshFinish(0);
                        }
                        setLoadingVisibility(false);
                        return;
                    }
                    array = result.split("\\n");
                    // at most five rows per section
                    int i = 0;
                    for (String item : array) {
                        if (i > 4)
                            break;
                        // Each line needs at least eleven comma-separated fields, indexes 0 to 10;
                        // a shorter line throws, and the catch still binds the rows parsed so far.
                        String[] map = item.split(",");
                        Map<String, String> mapData = new HashMap<>();
                        mapData.put("code", map[0]);
                        mapData.put("turnover", map[1]);
                        mapData.put("trandedShares", map[2]);
                        mapData.put("sellShares", map[3]);
                        mapData.put("buyShares", map[4]);
                        mapData.put("sellTurnover", map[5]);
                        mapData.put("buyTurnover", map[6]);
                        mapData.put("differTurnover", map[7]);
                        mapData.put("differShare", map[8]);
                        mapData.put("average", map[9]);
                        mapData.put("cdate", map[10]);
                        turnoverList.add(mapData);
                        i++;
                    }
                    bindBrokerList(turnoverList, 0);
                    if (isRefreshing) {
                        isRefreshing = false;
                        swipe.refreshFinish(0);
                    }
                    setLoadingVisibility(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The failure path mirrors the success path: rows added before the exception
                    // are bound and both indicators are cleared.
                    bindBrokerList(turnoverList, 0);
                    if (isRefreshing) {
                        isRefreshing = false;
                        swipe.refreshFinish(0);
                    }
                    setLoadingVisibility(false);
                }
            }
        }, new AppUtils.RefreshErrorListener(), "2", BrokerCodeUtil.stockCode);

        // Request type "3" fills section 1.
        RequestApi.requestBrokerStock(new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                String[] array;
                try {
                    flowList.clear();
                    // An empty answer binds the cleared list but does not return, so parsing
                    // continues. Splitting "" gives one empty line whose missing field 1 throws
                    // into the catch.
                    if (TextUtils.isEmpty(result))
                        bindBrokerList(flowList, 1);
                    array = result.split("\\n");
                    int i = 0;
                    for (String item : array) {
                        if (i > 4)
                            break;
                        String[] map = item.split(",");
                        Map<String, String> mapData = new HashMap<>();
                        // Rows whose field 1 contains a minus sign are skipped and do not count
                        // toward the limit, so the list holds the first five rows without one.
                        // Each kept row needs nine fields, indexes 0 to 8.
                        if (!map[1].contains("-")) {
                            mapData.put("code", map[0]);
                            mapData.put("flow", map[1]);
                            mapData.put("turnover", map[2]);
                            mapData.put("tradedShares", map[3]);
                            mapData.put("average", map[4]);
                            mapData.put("shareRate", map[5]);
                            mapData.put("turnRate", map[6]);
                            mapData.put("cdate", map[7]);
                            mapData.put("differShare", map[8]);
                            flowList.add(mapData);
                            i++;
                        }
                    }
                    bindBrokerList(flowList, 1);
                    if (isRefreshing) {
                        isRefreshing = false;
                        swipe.refreshFinish(0);
                    }
                    setLoadingVisibility(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    bindBrokerList(flowList, 1);
                    if (isRefreshing) {
                        isRefreshing = false;
                        swipe.refreshFinish(0);
                    }
                    setLoadingVisibility(false);
                }
            }
        }, new AppUtils.RefreshErrorListener(), "3", BrokerCodeUtil.stockCode);

        // Request type "4" fills section 2 and uses the same parsing as type "3".
        RequestApi.requestBrokerStock(new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                String[] array;
                try {
                    shareFlowList.clear();
                    if (TextUtils.isEmpty(result))
                        bindBrokerList(shareFlowList, 2);
                    array = result.split("\\n");
                    int i = 0;
                    for (String item : array) {
                        if (i > 4)
                            break;
                        String[] map = item.split(",");
                        Map<String, String> mapData = new HashMap<>();
                        // Uses the same minus-sign filter and nine-field layout as the flow list,
                        // but stores rows into shareFlowList for section 2.
                        if (!map[1].contains("-")) {
                            mapData.put("code", map[0]);
                            mapData.put("flow", map[1]);
                            mapData.put("turnover", map[2]);
                            mapData.put("tradedShares", map[3]);
                            mapData.put("average", map[4]);
                            mapData.put("shareRate", map[5]);
                            mapData.put("turnRate", map[6]);
                            mapData.put("cdate", map[7]);
                            mapData.put("differShare", map[8]);
                            shareFlowList.add(mapData);
                            i++;
                        }
                    }
                    bindBrokerList(shareFlowList, 2);
                    if (isRefreshing) {
                        isRefreshing = false;
                        swipe.refreshFinish(0);
                    }
                    setLoadingVisibility(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    bindBrokerList(shareFlowList, 2);
                    if (isRefreshing) {
                        isRefreshing = false;
                        swipe.refreshFinish(0);
                    }
                    setLoadingVisibility(false);
                }
            }
        }, new AppUtils.RefreshErrorListener(), "4", BrokerCodeUtil.stockCode);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Records the screen name Broker_Stock each time the fragment becomes visible.
            AppUiHelper.setGAscreen("Broker_Stock");
        }
    }

    /**
     * Only a true argument has an effect: it builds a SearchLauncher for this fragment with
     * isOnlyHCode and isFromQuoteOrRefresh set and the stock search title.
     */
    protected void showPopupBar(boolean show) {
        if (show) {
            new SearchLauncher.SearchLauncherBuilder(getActivity())
                    .isOnlyHCode(true)
                    .isFromQuoteOrRefresh(true)
                    .setTitleText(AppUtils.getString(R.string.com_talrotia_keyboard_stock_search_stock_title)).build(this);
        }
    }
}
