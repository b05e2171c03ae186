/*
 * Shows one broker's top stocks in three ranked sections through a BrokerAdapter and refreshes
 * them from the network. sendRequest posts the footer and data message codes that _refreshUI
 * handles, which stamp the footer time, clear all three sections and look up the broker's display
 * name. It then fires three requests, with types 9, 6 and 7, for BrokerCodeUtil.brokerCode. Each
 * response parses at most five comma-separated lines into maps, asks for stock names to fill in,
 * and hands the section to the adapter. Tapping a row records its stock code in BrokerCodeUtil and
 * switches the tab menu.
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
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.marketdata.MarketDataStore;
import app.quote.search.SearchLauncher;
import app.request.RequestApi;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.android.volley.Response;
import app.broker.model.BrokerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrokerFragment extends RefreshContentFragment{

    private View rootView;
    private PinnedHeaderListView listView;
    /**
     * Set to this in onCreateView, giving other code a static way to reach the current fragment.
     */
    public static BrokerFragment instance;
    /**
     * Message codes sent by sendRequest and switched on in _refreshUI.
     */
    private final int MSG_DATA = 10000;
    private final int MSG_FOOTER = 10001;
    /**
     * Parsed rows for sections 0, 1 and 2. The adapter holds its own copies of these lists but the
     * same map objects. onItemClick indexes these lists with the clicked position.
     */
    private ArrayList<Map<String, String>> turnoverList = new ArrayList<Map<String, String>>();
    private ArrayList<Map<String, String>> buyList = new ArrayList<Map<String, String>>();
    private ArrayList<Map<String, String>> sellList = new ArrayList<Map<String, String>>();
    private BrokerAdapter adapter;
    private TransTextView codeText, nameText;
    private TransTextView footerText;
    private String brokerName;

    /**
     * Every response path passes the standard no-data string, so an empty section then shows that
     * text. _refreshUI passes an empty string instead while a load is pending.
     */
    private void setSectionData(ArrayList<Map<String, String>> list, int section){
        adapter.setData(list, section,  AppUtils.getString(R.string.com_talrotia_nodata));
    }

    private void initViews(){
        codeText = (TransTextView) rootView.findViewById(R.id.code);
        nameText = (TransTextView)rootView.findViewById(R.id.name);
        listView = (PinnedHeaderListView) rootView.findViewById(R.id.list);
        rootView.findViewById(R.id.lv_region).setVisibility(View.GONE);
        this.swipe = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        // The broker code box is sized 80 by 25 units, scaled by the resize factor and density. It
        // shows a prompt text in a fixed grey.
        LinearLayout.LayoutParams codeParams = (LinearLayout.LayoutParams) codeText.getLayoutParams();
        codeParams.width = (int) (80*AppUtils.getResize()*AppUtils.density);
        codeParams.height = (int) (25*AppUtils.getResize()*AppUtils.density);
        codeText.setLayoutParams(codeParams);
        codeText.setText(AppUtils.getString(R.string.com_talrotia_broker_select_broker));
        codeText.setTextColor(Color.parseColor("#656B6E"));
        nameText.setText(brokerName);

        // Theme attributes are read by their index in this array: 0 is the footer text color and 1
        // its background, each falling back to white. The TypedArray is recycled once both are
        // read.
        TypedArray a = AppUtils.mainActivity.obtainStyledAttributes(new int[]{
                R.attr.com_talrotia_remarks_panel_txt,
                R.attr.com_talrotia_remarks_panel_bg,
        });
        footerText = new TransTextView(AppUtils.context,null);
        footerText.setBackgroundColor(a.getColor(1, Color.WHITE));
        footerText.setTextColor(a.getColor(0, Color.WHITE));
        footerText.setTextSize(14);
        a.recycle();

        // Pull-to-refresh sets isRefreshing. The first response handler to finish clears it and
        // ends the refresh animation. updateType 1 selects the frequent request mode.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                performRequest(SettingLibHelper.updateType == 1);
            }
        });
        listView.addFooterView(footerText);
        adapter = new BrokerAdapter();
        listView.setAdapter(adapter);
        listView.setSwipe(swipe);
        // Stores the tapped row's stock code, taken from this fragment's list for that section,
        // then switches BrokerTabFragment's menu to index 0. An empty section leaves stockCode
        // unchanged, but the menu switch still runs.
        listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> pinnedHeaderListView,
                                    View view, int section, int position, long id) {
                switch (section){
                    case 0:
                        if(turnoverList.size() > 0){
                            if(turnoverList.get(position) != null){
                                BrokerCodeUtil.stockCode = turnoverList.get(position).get("code");
                            }
                        }
                        break;
                    case 1:
                        if(buyList.size() > 0){
                            if(buyList.get(position) != null){
                                BrokerCodeUtil.stockCode = buyList.get(position).get("code");
                            }
                        }
                        break;
                    case 2:
                        if(sellList.size() > 0){
                            if(sellList.get(position) != null){
                                BrokerCodeUtil.stockCode = sellList.get(position).get("code");
                            }
                        }
                        break;
                    default:
                        break;
                }
                BrokerTabFragment.instance.changeMenu(0);
            }

            @Override
            public void onSectionClick(AdapterView<?> adapterView, View view,
                                       int section, long id) {
            }
        });
        // Tapping the code box opens the broker search launcher built in showPopupBar.
        codeText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopupBar(true);
            }
        });

        AppUtils.setTextSize(rootView.findViewById(R.id.icon_cn),12);
        AppUtils.setTextSize(rootView.findViewById(R.id.icon_hk),12);
        AppUtils.setTextSize(rootView.findViewById(R.id.icon_tw),12);
        AppUtils.setTextSize(rootView.findViewById(R.id.icon_us),12);
        AppUtils.setTextSize(rootView.findViewById(R.id.icon_eu),12);
        AppUtils.setTextSize(rootView.findViewById(R.id.icon_others),12);


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String brokerCode = "";
        // Only request code 123 with result code 10000 and a non-empty code extra changes the
        // broker. The code is only stored here and is used by the next sendRequest.
        if(requestCode == 123){
            if(resultCode == 10000){
                if(data != null){
                    brokerCode = data.getStringExtra("code");
                }
                if(!StringUtil.isEmpty(brokerCode)){
                    BrokerCodeUtil.brokerCode = brokerCode;

                }
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets the static instance and the base-class code108 field before inflating and wiring
        // the views. It returns what the base class's createView makes of rootView.
        instance = this;
        code108 = new String[]{"5"};
        rootView = inflater.inflate(R.layout.com_talrotia_broker_stock, null);
        initViews();
        return this.createView(rootView);
    }



    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            // Resets all three sections. The fragment lists are cleared now, and the adapter
            // copies them, with an empty no-data message, only when the posted runnable later runs
            // on the list's thread.
            case MSG_DATA:
                turnoverList.clear();
                buyList.clear();
                sellList.clear();
                listView.post(new Runnable(){
                    @Override
                    public void run() {
                        adapter.setData(turnoverList, 0, "");
                        adapter.setData(buyList, 1, "");
                        adapter.setData(sellList, 2, "");
                    }
                });
                // The display name comes from processCodeName over BrokerInfo's three name fields.
                // If that yields null or empty, getEngName is used instead, and an unknown broker
                // leaves the name blank.
                BrokerInfo brokerInfo = MarketDataStore.getBrokerName(BrokerCodeUtil.brokerCode, true);
                brokerName = "";
                if (brokerInfo != null) {
                    String tempName = AppUtils.processCodeName(brokerInfo.getTcName(), brokerInfo.getScName(), brokerInfo.getEngName());
                    brokerName = tempName;
                    if(brokerName == null||brokerName.equals(""))
                        brokerName = brokerInfo.getEngName();
                }
                nameText.setText(brokerName);
                break;
            case MSG_FOOTER:
                // The footer shows a fixed label followed by AppUtils.getTime(), restamped each
                // time sendRequest runs.
                footerText.setText(AppUtils.getString(R.string.com_talrotia_broker_list_footer) + AppUtils.getTime());
                break;
            default:
                break;
        }
    }

    public void onDestroyView() {
        super.onDestroyView();
        showPopupBar(false);
    }

    /**
     * Acts only when the list is scrolled: it jumps to the top, reloads in non-frequent mode and
     * returns true. Otherwise it returns false and leaves the list alone.
     */
    public boolean refreshChildAndScrollTop() {
        if(listView != null){
            if(listView.getScroll() != 0){
                listView.setSelection(0);
                performRequest(false);
                return true;
            }
        }
        return false;
    }

    @Override
    public void sendRequest(boolean isFrequently) {
        // Both messages are queued before the three requests are issued. MSG_DATA empties the
        // lists and the adapter sections that the responses then refill.
        mHandler.sendEmptyMessage(MSG_FOOTER);
        mHandler.sendEmptyMessage(MSG_DATA);
        // Type 9 feeds section 0. Each line carries eleven values in fixed positions 0 to 10,
        // mapped below onto the keys the adapter and onItemClick read.
        RequestApi.requestBrokerBroker(new Response.Listener<String>(){
            @Override
            public void onResponse(String response){
                try {
                    turnoverList.clear();
                    // An empty response still reaches the split below. The exception that follows
                    // is caught, and the catch updates the section and ends the refresh.
                    if(TextUtils.isEmpty(response))
                        setSectionData(turnoverList, 0);
                    // k counts kept rows, and the check at the loop top stops after five (k 0 to
                    // 4).
                    int k = 0;
                    String codesCsv = "";
                    for (String str : response.split("\\n")) {
                        if(k > 4){
                            break;
                        }
                        // Each line needs at least 11 comma-separated fields. A shorter line
                        // throws, and the catch still passes the rows kept so far to
                        // setSectionData.
                        String[] result = str.split(",");
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("code",result[0]);
                        map.put("turnover",result[1]);
                        map.put("trandedShares",result[2]);
                        map.put("sellShares",result[3]);
                        map.put("buyShares",result[4]);
                        map.put("sellTurnover",result[5]);
                        map.put("buyTurnover",result[6]);
                        map.put("differTurnover",result[7]);
                        map.put("differShare",result[8]);
                        map.put("average",result[9]);
                        map.put("cdate",result[10]);
                        // Codes are joined with a trailing comma, for example "A,B," for two rows,
                        // and sent in one name request.
                        codesCsv += result[0]+",";
                        turnoverList.add(map);
                        k++;
                    }
                    // getName fills each map's name field and redraws. These maps are the same
                    // objects setSectionData then gives the adapter.
                    getName(codesCsv, 0, turnoverList);
                    setSectionData(turnoverList, 0);
                    // Whichever of the three responses finishes first ends the pull-to-refresh
                    // animation. The flag keeps the other two from calling refreshFinish again.
                    if(isRefreshing){
                        isRefreshing=false;
                        swipe.refreshFinish(0);
                    }
                    setLoadingVisibility(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    setSectionData(turnoverList, 0);
                    if(isRefreshing){
                        isRefreshing=false;
                        swipe.refreshFinish(0);
                    }
                    setLoadingVisibility(false);
                }
            }
        },new AppUtils.RefreshErrorListener(),"9",BrokerCodeUtil.brokerCode);

        // Type 6 feeds section 1. It uses a nine-value line layout, with flow at position 1, which
        // the adapter draws for sections 1 and 2.
        RequestApi.requestBrokerBroker(new Response.Listener<String>(){
            @Override
            public void onResponse(String response){
                try {
                    buyList.clear();
                    if(TextUtils.isEmpty(response))
                        setSectionData(buyList, 1);
                    int k = 0;
                    String codesCsv = "";
                    for (String str : response.split("\\n")) {
                        if(k > 4){
                            break;
                        }
                        String[] result = str.split(",");
                        Map<String, String> map = new HashMap<String, String>();
                        // A line whose flow value contains '-' is skipped before k is incremented.
                        // It does not count toward the five rows, so later lines can take its
                        // place.
                        if(result[1].contains("-")) {
                            continue;
                        }
                        map.put("code",result[0]);
                        map.put("flow",result[1]);
                        map.put("turnover",result[2]);
                        map.put("tradedShares",result[3]);
                        map.put("average",result[4]);
                        map.put("shareRate",result[5]);
                        map.put("turnRate",result[6]);
                        map.put("cdate",result[7]);
                        map.put("differShare",result[8]);
                        codesCsv += result[0]+",";
                        buyList.add(map);
                        k++;
                    }
                    getName(codesCsv, 1, buyList);
                    setSectionData(buyList, 1);
                    if(isRefreshing){
                        isRefreshing=false;
                        swipe.refreshFinish(0);
                    }
                    setLoadingVisibility(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    setSectionData(buyList, 1);
                    if(isRefreshing){
                        isRefreshing=false;
                        swipe.refreshFinish(0);
                    }
                    setLoadingVisibility(false);
                }
            }
        },new AppUtils.RefreshErrorListener(),"6",BrokerCodeUtil.brokerCode);

        // Type 7 feeds section 2, using the same parsing and '-' filtering as the section 1
        // handler.
        RequestApi.requestBrokerBroker(new Response.Listener<String>(){
            @Override
            public void onResponse(String response){
                try {
                    sellList.clear();
                    if(TextUtils.isEmpty(response))
                        setSectionData(sellList, 2);
                    int k = 0;
                    String codesCsv = "";
                    for (String str : response.split("\\n")) {
                        if(k > 4){
                            break;
                        }
                        String[] result = str.split(",");
                        Map<String, String> map = new HashMap<String, String>();
                        if(result[1].contains("-")) {
                            continue;
                        }
                        map.put("code",result[0]);
                        map.put("flow",result[1]);
                        map.put("turnover",result[2]);
                        map.put("tradedShares",result[3]);
                        map.put("average",result[4]);
                        map.put("shareRate",result[5]);
                        map.put("turnRate",result[6]);
                        map.put("cdate",result[7]);
                        map.put("differShare",result[8]);
                        codesCsv += result[0]+",";
                        sellList.add(map);
                        k++;
                    }
                    getName(codesCsv, 2, sellList);
                    setSectionData(sellList, 2);
                    if(isRefreshing){
                        isRefreshing=false;
                        swipe.refreshFinish(0);
                    }
                    setLoadingVisibility(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    setSectionData(sellList, 2);
                    if(isRefreshing){
                        isRefreshing=false;
                        swipe.refreshFinish(0);
                    }
                    setLoadingVisibility(false);
                }
            }
        },new AppUtils.RefreshErrorListener(),"7",BrokerCodeUtil.brokerCode);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reports the screen name through AppUiHelper only when the fragment becomes visible.
        if(isVisibleToUser){
            AppUiHelper.setGAscreen("Broker_Broker");
        }
    }

    /**
     * Show popup search bar.
     */
    protected void showPopupBar(boolean isShow){
        // Only true builds and shows the search launcher, in broker mode with the search title.
        // False, as passed from onDestroyView, does nothing here.
        if (isShow) {
            new SearchLauncher.SearchLauncherBuilder(getActivity())
                    .isBroker(true)
                    .isFromQuoteOrRefresh(true)
                    .setTitleText(AppUtils.getString(R.string.com_talrotia_keyboard_stock_search_broker_title))
                    .build(this);
        }
    }


    protected void getName(String codes, final int section ,final ArrayList<Map<String, String>> list) {
        Response.Listener<List<String>> listener = new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> response) {
                // Name entries are matched to rows by index, up to the shorter of the two lists.
                // Each entry is split on '|'. The first part is formatted by formatCode with width
                // 5, then joined to the second part with two spaces.
                for (int i=0;i<response.size() && i<list.size();i++) {
                    String[] result = response.get(i).split("\\|");
                    Map<String, String> map = list.get(i);
                    map.put("name", StringUtil.formatCode(result[0], 5) + "  " + result[1]);
                }
                // The maps edited above are shared with the adapter's section lists, so this
                // redraw shows the names without another setData.
                adapter.notifyDataSetChanged();
            }
        };
        RequestApi.requestStockName(listener, codes);
    }
}
