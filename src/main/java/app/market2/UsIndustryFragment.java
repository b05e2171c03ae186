/*
 * Lists the US stocks of one industry, picked through jumpFromUpDownIndustry, with a summary bar
 * for that industry above the list. isStreaming chooses the transport. In streaming mode it
 * subscribes to the industry summary, trade status and a sorted code stream, and removeRequest
 * drops those subscriptions. Otherwise it calls request APIs for the summary and sorted codes.
 * Message 8575494 loads a comma-separated code string into codes and starts quote requests for the
 * rows, and setReturnData stores each reply through UsQuoteUtils. Field 160 carries the summary,
 * which is shown through quoteBar.
 */
package app.market2;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.QuoteADUIBar;
import com.talrotia.library.mq.basefragments.MultiFieldSortableTitleFragment;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.Response;

import adapter.UsStockListAdapter;
import app.market.data.UpDownCount;
import app.model.QuoteData;
import app.request.RequestApi;
import app.request.UrlConstants;
import app.request.UsIndustryRequests;
import app.trade.format.SummaryFormatter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 美股 行業
 */

public class UsIndustryFragment extends MultiFieldSortableTitleFragment{

    private View rootView;
    private QuoteADUIBar quoteBar;

    /**
     * Stays empty until jumpFromUpDownIndustry sets it. While it is empty, sendRequest only hides
     * loading.
     */
    private String industryCode;
    private String industryUrl;
    /**
     * Holds the last summary from field 160, set by the request reply or the stream and drawn on
     * message 1003.
     */
    private UpDownCount leadingQuote;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_market_industryoverview, null);
        code108 = new String[]{"90_US"};
        initRight(ConfigurationUtils.isUSQuoteTypeSs());
        // Uses content for the real-time quote type and content_dl otherwise, filled into the
        // usCommonSort format.
        String key = ConfigurationUtils.isUSQuoteTypeRT() ? "content" : "content_dl";
        initViews();
        // Handled in _refreshUI as message UIREADY, which sets the sort arrows and then redraws the
        // list. The handler runs it later, so industryUrl below is already assigned by then.
        mHandler.sendEmptyMessage(UIREADY);
        industryUrl = String.format(UrlConstants.usCommonSort, key);
        return createView(rootView);
    }

    private void initViews() {
        // titleViewIds and sortFieldCodes pair by index: code sorts by field 1, name by 4, nominal
        // by 34, change by 40 and change percent by 36. sortNames has three more entries: 37, 38
        // and 43.
        titleViewIds = new int[]{R.id.code, R.id.name, R.id.nominal, R.id.change, R.id.changePer};
        sortFieldCodes = new String[]{"1", "4", "34", "40", "36"};
        sortNames = new String[]{"1", "4", "34", "40", "36", "37", "38", "43"};
        findTitleAndSetClick(rootView, sortField, true);
        AppUiHelper.setTitleSortBG(rootView);
        initPullToRefresh(rootView);
        listView = (MyListViewItemNoMove) rootView.findViewById(R.id.list);
        adapter = new UsStockListAdapter(codes, resultMap);
        listView.setAdapter(adapter);
        // The swipe is linked to the list only when it can be pulled.
        if(swipe.getPullable()){
            setSwipeToListView(swipe);
        }
        listView.setOnScrollListener(this);
        quoteBar = (QuoteADUIBar) rootView.findViewById(R.id.bar_ll);
        // The shared layout's industry picker is the HK pages'; this page fills none.
        rootView.findViewById(R.id.spinner).setVisibility(View.GONE);
    }

    @Override
    public void removeRequest() {
        // Only streaming mode holds subscriptions to remove. sortRequestId goes back to -1 so that
        // sendRequest does not remove the sort again, and stockCodes is emptied after its codes
        // are unsubscribed.
        if (isStreaming) {
            UsIndustryRequests.removeADUIUS(industryCode);
            RequestCommand.removeSortRequestTcp("21",sortRequestId,sortField,true);
            sortRequestId = -1;
            UsIndustryRequests.removeUSListStockCodeData(stockCodes);
            stockCodes.clear();
        }
    }

    @Override
    public void sendRequest(boolean isSort) {
        if (isStreaming) {
            // In streaming mode a sort-only call sends nothing here. Otherwise the old sort
            // subscription is removed under previousSortField, the field it was made with, before
            // a new subscription for up to 2000 rows.
            if (!isSort) {
                if (sortRequestId != -1) {
                    RequestCommand.removeSortRequestTcp("21", sortRequestId, previousSortField, true);
                }
                if (TextUtils.isEmpty(industryCode)) {
                    setLoadingVisibility(false);
                    return;
                }
                UsIndustryRequests.requestADUIUS(industryCode);
                UsIndustryRequests.requestUSTradeStatus();
                sendSortRequest("21", industryCode, sortField, sortOrder, 0, 2000, "", UsQuoteUtils.getFilters(), "", true);
            }
        } else {
            if(TextUtils.isEmpty(industryCode)){
                setLoadingVisibility(false);
                return;
            }
            // setCode is posted so that it runs on mHandler's thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    quoteBar.setCode(industryCode);
                }
            });
            RequestApi.requestUSIndustryADUI(new Response.Listener<List<String>>() {
                @Override
                public void onResponse(List<String> list) {
                    if(list.size()>3) {
                        String[] fields = list.get(2).split(",");
                        try {
                            String[] values = StringUtil.buildCsvArray(list.get(3));
                            for (int i = 0; i < fields.length; i++) {
                                if ("160".equals(fields[i])) {
                                    if(!TextUtils.isEmpty(values[i])){
                                        quoteBar.setVisibility(View.VISIBLE);
                                        leadingQuote = (UpDownCount)SummaryFormatter.getInstance().formatString(values[i]);
                                        quoteBar.update(leadingQuote);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            },industryCode);
            RequestCommand.send4SortedCodes(mHandler, industryUrl, "21", industryCode, sortField, sortOrder, 0, 2000, "", UsQuoteUtils.getFilters());
        }
    }

    @Override
    public void sendCurQuoteRequestTcp(List<String> codelist) {
        // Streaming subscribes to the row quotes. Otherwise a single request is sent, preceded by
        // a trade-status request.
        if (isStreaming) {
            UsIndustryRequests.requestUSListStockCodeData(codelist);
        } else {
            UsQuoteUtils.sendTradeStatus(mHandler);
            RequestApi.requestUSStock(quoteType, QuoteHelper.convertToCsvString(codelist));
        }
    }

    @Override
    public void removeCurQuoteRequestTcp(List<String> codelist) {
        if (isStreaming) {
            UsIndustryRequests.removeUSListStockCodeData(codelist);
        }
    }

    @Override
    public void handleUI(HashMap<String,Object> map) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void handleQuoteStruct(QuoteStruct quoteStruct,HashMap<String, Object> sortMap) {
        // After the base handling, a reply for the industry code itself may carry the summary in
        // field 160 as an UpDownCount. Message 1003 then redraws the bar.
        super.handleQuoteStruct(quoteStruct, sortMap);
        String invalidCode = quoteStruct.getCode();
        if(TextUtils.isEmpty(invalidCode)){
            return;
        }
        Map<String,Object> map = quoteStruct.getFieldValueMap();
        if(invalidCode.equals(industryCode)){ //行業 ADUI
            if(map.containsKey("160")){ //leadingQuote
                leadingQuote = (UpDownCount)map.get("160");
                mHandler.sendEmptyMessage(1003);
            }
        }
    }

    @Override
    public void _refreshUI(Message msg){
        super._refreshUI(msg);
        switch(msg.what){
            case 11113:{
                UsQuoteUtils.handUSRemark(isStreaming);
                break;
            }
            case UIREADY:
                resetArrow();
                // previousIndexes keeps the old selection so changeArrow can clear it.
                // indexesByField maps the current sortField to its title indexes.
                previousIndexes = selectedIndexes;
                selectedIndexes = indexesByField.get(sortField);
                changeArrow(selectedIndexes, previousIndexes);
                sortPopup.setSortFieldOrder(sortField, sortOrder);
            // Case UIREADY has no break and falls into this case, so the list is redrawn after the
            // arrow change.
            case 2:{
                adapter.notifyDataSetChanged();
                break;
            }
            case 8575494: {
                // Replaces codes with the list in msg.obj and ends loading and any pull refresh.
                // Sort data and the first quote requests go out only when the list is not empty.
                String strCodes = (String) msg.obj;
                this.codes.clear();
                this.codes.addAll(QuoteHelper.convertStringToList(strCodes, ","));
                updateAdapterCodes(codes);
                setLoadingVisibility(false);
                if (isRefreshing) {
                    compeleteRefresh();
                }
                if (codes.size() > 0) {
                    structureDataForSort(codes);
                    sendFirstListData();
                }
                break;
            }
            case 1003:{
                // Redraws the bar only once a summary has arrived.
                if(leadingQuote != null){
                    quoteBar.setVisibility(View.VISIBLE);
                    quoteBar.update(leadingQuote);
                }
            }
        }
    }

    @Override
    public void setReturnData(String code, QuoteData db, Map<String, Object> map) {
        // All quote fields are mapped by UsQuoteUtils, so this page adds no handling of its own.
        UsQuoteUtils.setReturnCodeData(code, db, map);
    }

    public void jumpFromUpDownIndustry(String code){
        // Only stores the code. No request is sent here.
        this.industryCode = code;
    }
}
