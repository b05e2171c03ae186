/*
 * Lists newly listed stocks and keeps their prices live through a streaming subscription.
 * sendRequest fetches the list over HTTP, and sendRequestTCP turns the "listed" array into
 * ListedStockItem rows and replaces the inherited codes set. It then subscribes the new codes
 * through UsIndustryRequests and drops old ones. Each pushed quote reaches handleQuoteStruct,
 * which updates the matching rows and sets isNeedRefresh, and handleUI then hands items to the
 * adapter. items and codes are shared with ListedStockAdapter, so they are changed in place and
 * never reassigned.
 */
package app.calendar;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.StreamingQuoteFragment;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.request.RequestApi;
import app.request.UsIndustryRequests;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpoListedQuoteFragment extends StreamingQuoteFragment {
    private View rootView;
    private MyListViewItemNoMove listView;
    private ListedStockAdapter adapter;
    private ArrayList<ListedStockItem> items = new ArrayList<ListedStockItem>();

    /**
     * Field "34" sets the nominal and its change from the list price. With list price 10 and
     * nominal 12.5 the change is (12.5 - 10) / 10 * 100 = 25, rounded to 2 places and given a
     * percent sign. An empty nominal or a zero list price gives an empty change. Field "36" sets
     * preChg through formatChgPer.
     */
    private void updateItemFields(String code, ListedStockItem item, Map<String, Object> fieldValues) {
        if (fieldValues.containsKey("34")) {
            String nominal = StringUtil.formatStockNominal(fieldValues.get("34"), 3);
            item.setNominal(nominal);
            Double listPrice = StringUtil.parseDouble(item.getListprice(), 0.0);
            Double _nominal = StringUtil.parseDouble(nominal, 0.0);
            if (!nominal.equals("") && listPrice !=0) {
                item.setUpdown(StringUtil.formatRoundNumber((_nominal - listPrice) / listPrice * 100, 2, true) + "%");
            } else {
                item.setUpdown("");
            }
        }
        if (fieldValues.containsKey("36")) {
            item.setPreChg(StringUtil.formatChgPer(fieldValues.get("36"), 2, true, false));
        }
    }

    private void initViews() {
        listView = (MyListViewItemNoMove) rootView.findViewById(R.id.list);
        initPullToRefresh(rootView);
        // The list is linked to the pull layout only when initPullToRefresh leaves it pullable.
        if (swipe.getPullable()) {
            listView.setSwipe(swipe);
        }
        // The adapter receives the same items and codes objects that this fragment edits.
        adapter = new ListedStockAdapter(items, codes);
        listView.setAdapter(adapter);
    }

    @Override
    public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> quoteMap) {
        String scode = quoteStruct.getCode();
        Map<String, Object> fieldValues = quoteStruct.getFieldValueMap();
        // Quotes for codes outside the current subscription are ignored. Every row with a matching
        // code is updated, so duplicate rows all get the new values.
        if (scode == null || "".equals(scode) || !codes.contains(scode))
            return;
        for (int i = 0; i < items.size(); i++) {
            if (scode.equals(items.get(i).getCode())) {
                updateItemFields(scode, items.get(i), fieldValues);
                isNeedRefresh = true;
            }
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {

        }
    }

    @Override
    public boolean isAllStreaming(){
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_calendar_ipo_main, null);
        initViews();
        return createView(rootView);
    }

    @Override
    public boolean refreshChildAndScrollTop() {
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
    public void removeRequest() {
        // Unsubscribes the current codes from the IPO feed before the base class removes its own
        // requests.
        UsIndustryRequests.removeMarketIPO(codes);
        super.removeRequest();
    }

    @Override
    public void handleUI(HashMap<String, Object> map) {
        // Gives the adapter the shared items list after streaming updates.
        adapter.setList(items);
    }

    @Override
    public void sendRequest(boolean first){
        final Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                sendRequestTCP(response);
            }
        };
        RequestApi.requestMarketIPOListed(listener, new AppUtils.RefreshErrorListener());
    }

    /**
     * Rebuilds the rows from the HTTP reply, then brings the subscription in line with them.
     */
    protected void sendRequestTCP(String response) {
        List<String> c_codes = new ArrayList<String>();
        try {
            // The old rows are cleared only once the "listed" array has been found. If it is
            // missing, the old rows stay and c_codes is rebuilt from them.
            JSONArray jArray = new JSONObject(response).getJSONArray("listed");
            fieldList.clear();
            items.clear();
            resultMap.clear();
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json = jArray.getJSONObject(i);
                // Codes are normalised to integers: "00700" becomes "700". A code that cannot be
                // parsed becomes "0", and its row is skipped.
                String code = String.valueOf(StringUtil.parseToInt(json.getString("code"),0));
                if(!"0".equals(code)) {
                    c_codes.add(code);
                    ListedStockItem sub = new ListedStockItem();
                    sub.setCode(code);
                    // The name comes from the current language's field and falls back to the other
                    // language when that field is empty.
                    if (SettingLibHelper.getLang().equals("eng")) {
                        sub.setName(StringUtil.isEmpty(json.optString("nameeng")) ? json.optString("namechi"): json.getString("nameeng"));
                    } else {
                        sub.setName(StringUtil.isEmpty(json.optString("namechi")) ? json.optString("nameeng"): json.getString("namechi"));
                    }
                    sub.setDate(json.optString("listdate"));
                    sub.setListprice(json.optString("listprice"));
                    sub.setOpenPrice(json.optString("openlistdate"));
                    sub.setSubRate(json.optString("oversubscribtionrate"));
                    sub.setLotSuc(json.optString("onelotsuccessrate"));
                    // Each row is stored in resultMap under its code as well as in items.
                    resultMap.put(code,sub);
                    items.add(sub);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Keep the subscription set matching the rows still held.
            c_codes.clear();
            for (ListedStockItem item : items) {
                c_codes.add(item.getCode());
            }
        }
        // checkCodes compares the new list with the previous codes, so it must run before codes is
        // replaced.
        List<String>[] diffs = checkCodes(c_codes, codes);
        codes.clear();
        codes.addAll(c_codes);


        // The new set is subscribed first, and only afterwards is the second list returned by
        // checkCodes removed.
        UsIndustryRequests.requestMarketIPO(codes);
        // The loading view is hidden after every reply, even when the "listed" array was missing.
        setLoadingVisibility(false);
        if (isRefreshing)
            compeleteRefresh();
        UsIndustryRequests.removeMarketIPO(diffs[1]);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppUiHelper.setGAscreen("Calendar_IPO_Listed");
        }
    }
}
