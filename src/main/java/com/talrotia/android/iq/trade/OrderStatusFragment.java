/*
 * Shows the trading account's order book as a list, with tabs that filter orders by status group
 * and column headers that sort them, and lets the user cancel or modify an order or open its
 * quote. A load runs through requestOrderBook: the response is converted into orderList, filtered
 * into displayList by the static statusFilter and sorted. A second request then fills in stock
 * names, and the list is sorted again. Every outcome, success or failure, posts message 100003,
 * and _refreshUI handles it by choosing the empty-view text, hiding the loading state and
 * rebinding the adapter. A successful cancel switches to the cancelled tab and reloads the order
 * book.
 */
package com.talrotia.android.iq.trade;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.android.iq.trade.api.response.CancelOrderResponse;
import com.talrotia.android.iq.trade.api.response.OrderBookResponse;
import com.talrotia.android.iq.util.OrderComparator;
import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.LoginSessionManager;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import account.LoginPrefs;
import app.request.RequestApi;
import app.trade.ResponseMessages;
import app.trade.TradeUtil;
import app.trade.request.CancelOrderRequestManager;
import app.trade.request.GatewayRequest;
import app.trade.request.OrderBookRequest;
import app.marketdata.MarketDataStore;
import app.trading.OrderRecord;
import app.order.request.CancelOrderRequest;
import app.order.request.OrderEnquiryRequest;

public class OrderStatusFragment extends SortableOrderFragment implements OrderActionHandler {
    protected OrderListAdapter adapter;
    /**
     * Index of the chosen status tab: 0 all, 1 pending, 2 complete, 3 cancelled. It is static, so
     * every instance shares it and it survives view recreation; initViews restores the tab from
     * it.
     */
    public static int statusFilter = 0;
    /**
     * The filtered and sorted subset that the adapter shows. It is rebuilt from orderList by
     * filterByStatus and reordered in place by sendSortRequest.
     */
    private ArrayList<OrderRecord> displayList = new ArrayList<>();
    /**
     * Every order from the last successful load. Failure callbacks set it to null, which
     * _refreshUI reads as "show errorMessage", so code that reads it must handle null.
     */
    private ArrayList<OrderRecord> orderList = new ArrayList<>();
    private TransTextView allStatusView;
    private TransTextView pendingStatusView;
    private TransTextView completeStatusView;
    private TransTextView cancelledStatusView;
    private ArrayList<TransTextView> statusViews;
    private int selectedTextColor;
    private int unselectedTextColor;
    private Drawable selectedBg;
    private Drawable unselectedBg;
    /**
     * Text shown in the empty view when orderList is null or empty. It is set by each failure
     * callback and by an empty successful load.
     */
    private String errorMessage = "";
    private String lastMessage = "";
    private String returnCode = "";
    private TransTextView emptyView;
    private LayoutInflater inflater;
    private String sessionId;
    private View rootView, headerView;
    private View fieldView;
    /**
     * Wires up the inflated views, so it must run after onCreateView has set rootView, headerView
     * and inflater. The style resources are loaded before setTitleBG, which needs the colours and
     * drawables, and statusViews is filled in tab-index order because setTitleBG selects by
     * position.
     */
    private void initViews() {
        if(null==rootView) return;
        AuxiliaryUtil.reSizeView(headerView.findViewById(R.id.tagview), 0, 40);

        fieldView = rootView.findViewById(R.id.field_view);
        AuxiliaryUtil.reSizeView(fieldView, 0, 40);

        loadStyleResources();

        allStatusView     = headerView.findViewById(R.id.statu_all);
        pendingStatusView = headerView.findViewById(R.id.statu_q);
        completeStatusView = headerView.findViewById(R.id.statu_e);
        cancelledStatusView = headerView.findViewById(R.id.statu_c);

        statusViews = new ArrayList<>();
        statusViews.add(allStatusView);
        statusViews.add(pendingStatusView);
        statusViews.add(completeStatusView);
        statusViews.add(cancelledStatusView);
        for (TransTextView tv : statusViews) {
            tv.setOnClickListener(statusClickListener);
        }

        // init is true here, so the saved tab is only highlighted; no filter or sort runs before
        // any data has loaded.
        setTitleBG(statusFilter, true);

        // Restores the sort column and direction that onDestroyView saved in fallbackSortField and
        // defaultSortOrder.
        findTitleAndSetClick(1, rootView, fallbackSortField, defaultSortOrder);

        swipe = rootView.findViewById(R.id.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                // Every pull sends a new request, whatever the last load returned.
                performRequest(SettingLibHelper.updateType == 1);
            }
        });




        listView = (MyListViewItemNoMove) rootView.findViewById(R.id.listView);
        listView.setSwipe(swipe);
        // The adapter is given displayList, so filtering and sorting that list and then calling
        // refreshList is how the screen changes.
        adapter = new OrderListAdapter(OrderStatusFragment.this, displayList, inflater);
        emptyView = rootView.findViewById(R.id.empty_view);
        listView.setAdapter(adapter);

        listView.addHeaderView(headerView);


        // keeps the field row pinned to the top of the list while scrolling
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // getTop can be negative once the header has scrolled away; clamping at 0 keeps
                // the field row at the top edge instead of moving it above the list.
                int top = Math.max(getTop(absListView), 0);
                fieldView.layout(0, top, fieldView.getWidth(), top + fieldView.getHeight());
            }
        });

        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                // Applies the same placement after each layout of the root view, so the field row
                // stays in step with the list after a relayout as well as after a scroll.
                int top = Math.max(getTop(listView), 0);
                fieldView.layout(0, top, fieldView.getWidth(), top + fieldView.getHeight());
            }
        });
        setupAccountBar();
    }
    AccountBarView accountBarView;
    /**
     * Shows the logged-in account id in the bar above the list.
     */
    private void setupAccountBar() {
        accountBarView = rootView.findViewById(R.id.account_bar_view);
        accountBarView.setAccountId(LoginSessionManager.getIqLogin());
    }
    /**
     * Unselected tabs take their text colour and background from the current activity's theme
     * attributes, with white as the fallback colour. Selected tabs use a fixed white colour and a
     * fixed drawable. The TypedArray is recycled as soon as both values are read.
     */
    private void loadStyleResources() {

        int[] attrs = {R.attr.com_talrotia_tab_txt, R.attr.com_talrotia_trade_unselected_bg};
        TypedArray ta = AuxiliaryUtil.getCurActivity().obtainStyledAttributes(attrs);
        unselectedTextColor = ta.getColor(0, 0xFFFFFFFF);
        unselectedBg = ta.getDrawable(1);
        ta.recycle();

        selectedTextColor = AuxiliaryUtil.getColor(R.color.white);
        selectedBg = AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_trade_dark_selected_bg);
    }

    /**
     * Rebuilds displayList from orderList for the current tab. Tab 0 copies every order, including
     * those whose status CentalineOrderStatus cannot map. Tabs 1 to 3 keep only orders whose
     * mapped status belongs to the pending, complete or cancelled group, and drop unmapped ones.
     * When orderList is null, displayList is left empty.
     */
    private void filterByStatus() {
        displayList.clear();
        if (orderList == null) return;

        if (statusFilter == 0) {
            displayList.addAll(orderList);
        } else {
            for (OrderRecord order : orderList) {
                CentalineOrderStatus status = CentalineOrderStatus.fromApiString(order.getStatus());
                if (status == null) continue;
                switch (statusFilter) {
                    case 1:
                        if (CentalineOrderStatus.OrderGroup.PENDING.equals(status.group)) {
                            displayList.add(order);
                        }
                        break;
                    case 2:
                        if (CentalineOrderStatus.OrderGroup.COMPLETE.equals(status.group)) {
                            displayList.add(order);
                        }
                        break;
                    case 3:
                        if (CentalineOrderStatus.OrderGroup.CANCELLED.equals(status.group)) {
                            displayList.add(order);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Maps each gateway order into an OrderRecord, leaving a field unset when the response omits
     * it. Numeric strings go through TradeUtil.parseDouble with 0 as the fallback. Quantities are
     * cast to int, while the amount uses the parsed double values. For example, price "10.5",
     * quantity "2000" and executed "500" give an amount of 21000 and a modifiable quantity of
     * 1500.
     */
    private ArrayList<OrderRecord> convertOrderBooks(List<OrderBookResponse.OrderBook> orderBooks) {
        ArrayList<OrderRecord> records = new ArrayList<>();
        for (OrderBookResponse.OrderBook order : orderBooks) {
            OrderRecord record = new OrderRecord();
            Integer recordIndex = order.getRecordIndex();
            if (recordIndex != null) {
                record.setRecordIndex(recordIndex);
            }
            String orderType= order.getOrderType();
            if (orderType != null) {
                record.setOrderType(orderType);
            }
            String exchangeCode = order.getMarket();
            // Orders without a market are treated as HKEX, so exchangeCode is never null further
            // down, and requestStockNames and jumpToQuote depend on that.
            if (exchangeCode == null) {
                exchangeCode = "HKEX";
            }
            record.setExchangeCode(exchangeCode);
            String stockCode = order.getStockCode();
            if (stockCode != null) {
                // A-share codes gain an "SH." or "SZ." prefix, so "600000" on SH-A is stored as
                // "SH.600000".
                if(exchangeCode.equals("SH-A")) {
                    stockCode = "SH."+stockCode;
                }
                if(exchangeCode.equals("SZ-A")) {
                    stockCode = "SZ."+stockCode;
                }
                if(exchangeCode.equals("US")) {
                    // For US orders the code as received is kept in the US code field, and the
                    // displayed stock code is replaced with the value MarketDataStore.getUSMSCode
                    // returns for it.
                    record.setStockUSCode(stockCode);
                    stockCode = MarketDataStore.getUSMSCode(stockCode);
                }

                record.setStockCode(stockCode);
            }
            String stockName = order.getStockName();
            if (stockName != null) {
                record.setStockName(stockName);
            }
            String orderPriceStr = order.getOrderPrice();
            double orderPrice = 0;
            if (orderPriceStr != null) {
                orderPrice = TradeUtil.parseDouble(orderPriceStr, 0);
            }
            record.setOrderPrice(orderPrice);
            String orderQtyStr = order.getOrderQty();
            double orderQty = 0;
            if (orderQtyStr != null) {
                orderQty = TradeUtil.parseDouble(orderQtyStr, 0);
            }
            record.setOrderQty((int)orderQty);
            String avgExePriceStr = order.getAvgExePrice();
            double avgExePrice = 0;
            if (avgExePriceStr != null) {
                avgExePrice = TradeUtil.parseDouble(avgExePriceStr, 0);
            }
            record.setAvgExePrice(avgExePrice);
            String exeQtyStr = order.getExeQty();
            double exeQty = 0;
            if (exeQtyStr != null) {
                exeQty = TradeUtil.parseDouble(exeQtyStr, 0);
            }
            record.setExeQty((int)exeQty);
            String status = order.getStatus();
            if (status != null) {
                record.setStatus(status);
            }
            String stockCcy = order.getStockCcy();
            if (stockCcy != null) {
                record.setStockCcy(stockCcy);
            }
            String queueType = order.getQueueType();
            if (queueType != null) {
                record.setQueueType(queueType);
            }
            String orderDatetime = order.getOrderDatetime();
            if (orderDatetime != null) {
                record.setOrderDatetime(orderDatetime);
            }
            String goodTillDate = order.getGoodTillDate();
            if (goodTillDate != null) {
                record.setGoodTillDate(goodTillDate);
            }
            String refNumber = order.getRefNumber();
            if (refNumber != null) {
                record.setRefNumber(refNumber);
            }
            record.setAmount(orderPrice * orderQty);
            record.setModifyQty((int)(orderQty - exeQty));

            records.add(record);
        }
        return records;
    }

    /**
     * Does nothing once onDestroyView has dropped the adapter, so late callbacks after the view is
     * gone do not touch it.
     */
    protected void refreshList() {
        if (adapter != null) {
            adapter.setList(displayList);
        }
    }

    @Override
    public void sendRequest(boolean remove) {
        prepareRequest();
        requestOrderBook();
    }

    private void prepareRequest() {
    }

    @Override
    public void sendSortRequest() {
        switch (sortIndex) {
            case R.id.code:
                Collections.sort(displayList, new OrderRecordComparator(OrderComparator.ORDER_BY_CODE, currentOrder));
                break;
            case R.id.name:
                Collections.sort(displayList, new OrderRecordComparator(OrderComparator.ORDER_BY_NAME, currentOrder));
                break;
            case R.id.quantity:
                Collections.sort(displayList, new OrderRecordComparator(OrderComparator.QUANTITY, currentOrder));
                break;
            case R.id.exe_price:
                Collections.sort(displayList, new OrderRecordComparator(OrderComparator.ORDER_BY_PRICE, currentOrder));
                break;
            case R.id.trade:
                Collections.sort(displayList, new OrderRecordComparator(OrderComparator.EXE_QTY, currentOrder));
                break;
            case R.id.buy_sell:
                Collections.sort(displayList, new OrderRecordComparator(OrderComparator.ORDER_BY_BUY_SELL, currentOrder));
                break;
            case R.id.order_type:
                Collections.sort(displayList, new OrderRecordComparator(OrderComparator.ORDER_BY_TYPE, currentOrder));
                break;
            case R.id.status:
                Collections.sort(displayList, new OrderRecordComparator(OrderComparator.ORDER_BY_STATUS, currentOrder));
                break;
            case R.id.exe_time:
                Collections.sort(displayList, new OrderRecordComparator(OrderComparator.ORDER_BY_EXE_TIME, currentOrder));
                break;
            case -1:
                if ("A".equals(lastOrder)) Collections.reverse(displayList);
                break;
        }
        mHandler.sendEmptyMessage(100003);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Shows the refresh control each time this page becomes visible to the user.
            setRefreshVisibility(true);
        }
    }

    /**
     * Loads the order book for the stored session and account. The loading indicator goes on
     * first, and each callback path ends by posting 100003, whose handler in _refreshUI hides it
     * again.
     */
    private void requestOrderBook() {
        setLoadingVisibility(true);
        OrderBookRequest.getInstance().request(new GatewayRequest.GatewayCallback<OrderBookResponse>() {

            @Override
            public void onBadServerResponse() {
                // A malformed server reply is treated like a failed load: the list is cleared and
                // the code itself becomes the empty-view text.
                returnCode = "RTN00001";
                orderList = null;
                errorMessage = "RTN00001";
                mHandler.sendEmptyMessage(100003);
            }

            @Override
            public void onError(OrderBookResponse response, String errMsg) {
                returnCode = "RTN00001";
                // RTN00004 keeps the previous orderList, so existing rows stay on screen and only
                // the message text changes. Any other error clears the list and shows the
                // gateway's message.
                if ("RTN00004".equals(response.getErrorCode())) {
                    errorMessage = AuxiliaryUtil.getGlobalResources().getText(R.string.RTN00004).toString();
                    mHandler.sendEmptyMessage(100003);
                } else {
                    orderList = null;
                    errorMessage = errMsg;
                    mHandler.sendEmptyMessage(100003);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                AppUiHelper.newRequestErrorListener(true);
                orderList = null;
                errorMessage = "RTN00001";
                mHandler.sendEmptyMessage(100003);
            }

            @Override
            public boolean onResponseBeforeHandling(OrderBookResponse response) {
                // RTN00228 is handled here: the current list is kept and sorted again
                if (response != null && response.getErrorCode() != null && response.getErrorCode().equals("RTN00228")) {
                    // Re-sorting and re-fetching names here uses the orders from the last load,
                    // which is why the null and size check comes first.
                    if (orderList != null && orderList.size() > 0) {
                        sortPending = true;
                        sendSortRequest();
                        requestStockNames();
                    } else {
                        mHandler.sendEmptyMessage(100003);
                    }
                    return true;
                }
                return super.onResponseBeforeHandling(response);
            }

            @Override
            public void onSuccess(OrderBookResponse response) {
                Resources res = AuxiliaryUtil.getGlobalResources();
                if (orderList == null) {
                    orderList = new ArrayList<>();
                }
                orderList.clear();
                codes.clear();
                returnCode = response.getReturnCode();
                response.getTotalRecord().intValue();
                if (null != response.getOrderBookList())
                    orderList = convertOrderBooks(response.getOrderBookList());

                filterByStatus();

                // sortPending asks requestStockNames to sort once more after the names arrive,
                // because a sort by name done now would use the names from the order book
                // response.
                if (orderList.size() > 0) {
                    sortPending = true;
                    sendSortRequest();
                    requestStockNames();
                } else {
                    errorMessage = res.getText(R.string.RTN00004).toString();
                    mHandler.sendEmptyMessage(100003);
                }
            }
        }, new OrderEnquiryRequest(sessionId, LoginPrefs.getAccountIdCentaline(),
                "", "", "", "HKG"));
        // Called right after the request is issued, not from a callback.
        setRefreshCanClick();
    }

    /**
     * Set before a load's first sort and cleared after the sort that follows the name lookup. Only
     * requestStockNames reads it.
     */
    boolean sortPending = false;

    /**
     * Collects each distinct trimmed code from SZ-A, SH-A, HKEX and PRE-IPO orders, so US orders
     * are never looked up, and requests their names as one CSV string. Each returned name is
     * written into both displayList and orderList, so the name survives a later refilter. It is
     * skipped when it is empty or when the order's exchange code is in
     * TradeLoginManager.accountNumbers.
     */
    private void requestStockNames() {
        codes.clear();
        for (OrderRecord record : orderList) {
            String stockCode = TradeUtil.trimStockCode(record.getStockCode());
            String exchangeCode = record.getExchangeCode();
            if (exchangeCode.equals("SZ-A") || exchangeCode.equals("SH-A") || exchangeCode.equals("HKEX") || exchangeCode.equals("PRE-IPO")) {
                if (!codes.contains(stockCode)) {
                    codes.add(stockCode);
                }
            }
        }
        RequestApi.requestStockName(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> response) {
                // An empty response changes nothing, and in that case the list is neither
                // refreshed nor re-sorted.
                if (response.size() > 0) {
                    // each entry is "code|name"
                    for (String s : response) {
                        String[] split = s.split("\\|");
                        // "00700|ABC" becomes code "00700" and name "ABC"; an entry with no "|" or
                        // with more than one is skipped.
                        if (split.length == 2) {
                            String code = split[0];
                            String name = split[1];
                            for (int i = 0; i < displayList.size(); i++) {
                                if (TradeUtil.trimStockCode(displayList.get(i).getStockCode()).equals(code) && !TradeUtil.isEmpty(name) && !TradeLoginManager.accountNumbers.contains(displayList.get(i).getExchangeCode())) {
                                    displayList.get(i).setStockName(name);
                                }
                            }
                            for (int i = 0; i < orderList.size(); i++) {
                                if (TradeUtil.trimStockCode(orderList.get(i).getStockCode()).equals(code) && !TradeUtil.isEmpty(name) && !TradeLoginManager.accountNumbers.contains(orderList.get(i).getExchangeCode())) {
                                    orderList.get(i).setStockName(name);
                                }
                            }
                        }
                    }

                    refreshList();
                    if (sortPending) {
                        sendSortRequest();
                        sortPending = false;
                    }
                }
            }
        }, QuoteHelper.convertToCsvString(codes));
    }

    /**
     * Compares two orders on the column chosen by sortType. Direction "A" makes the sort ascending
     * and anything else descending. Every case except reference number passes both reference
     * numbers to the base helpers along with the compared values. A new comparator, with its own
     * date format, is built for each sort.
     */
    class OrderRecordComparator extends com.talrotia.android.iq.util.OrderComparator implements Comparator<OrderRecord> {
        int sortType = 0;
        /**
         * Order times are parsed as digits only, year first and down to seconds, and compared as
         * epoch milliseconds.
         */
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        public Long dateToStamp(String time) throws ParseException {
            return dateFormat.parse(time).getTime();
        }
        public OrderRecordComparator(int sortBy, String dec) {
            sortType = sortBy;
            if ("A".equals(dec)) setAsc(true);
            else setAsc(false);
        }

        @Override
        public int compare(OrderRecord order1, OrderRecord order2) {
            // A null order compares as equal to anything, so it keeps its place relative to its
            // neighbours.
            if (order1 == null || order2 == null) return 0;
            String refNumber1 = order1.getRefNumber();
            String refNumber2 = order2.getRefNumber();
            switch (sortType) {
                case ORDER_BY_CODE:
                    return compareCodeAndRef(order1.getStockCode(), order2.getStockCode(), refNumber1, refNumber2);
                case ORDER_BY_NAME:
                    return compareStringAndRef(order1.getStockName(), order2.getStockName(), refNumber1, refNumber2);
                case QUANTITY:
                    return compareInt(order1.getOrderQty(), order2.getOrderQty(), refNumber1, refNumber2);
                case ORDER_BY_PRICE:
                    return compareDoubleAndRef(order1.getOrderPrice(), order2.getOrderPrice(), refNumber1, refNumber2);
                case EXE_QTY:
                    return compareInt(order1.getExeQty(), order2.getExeQty(), refNumber1, refNumber2);
                case ORDER_BY_BUY_SELL:
                    return compareNameAndRef(order1.getOrderType(), order2.getOrderType(), refNumber1, refNumber2);
                case ORDER_BY_TYPE:
                    return compareNameAndRef(order1.getQueueType(), order2.getQueueType(), refNumber1, refNumber2);
                case ORDER_BY_STATUS:
                    return compareNameAndRef(order1.getStatus(), order2.getStatus(), refNumber1, refNumber2);
                case ORDER_BY_REF_NO:
                    return compareName(order1.getRefNumber(), order2.getRefNumber());
                case ORDER_BY_EXE_TIME:
                    try {
                        return compareLongAndRef(dateToStamp(order1.getOrderDatetime()),dateToStamp(order2.getOrderDatetime()), refNumber1, refNumber2);
                    }catch (ParseException er){er.printStackTrace();}
                default:
                    return 0;
            }
        }
    }

    /**
     * Asks for confirmation, showing the order's reference number, before any request is sent. Any
     * progress dialog still showing is dismissed first, and only the confirm button goes on to
     * cancelOrderRequest.
     */
    public void cancelOrder(final OrderRecord record) {
        final TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.BOTH_BTN);
        dialog.setTitle(AuxiliaryUtil.getString(R.string.trdsts_cancel));
        TradeUtil.dissmissProgressDiog();
        String msg = AuxiliaryUtil.getString(R.string.trdsts_ref_no) + " : " + record.getRefNumber();
        dialog.showMsg(msg);
        dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
            @Override
            public void doConfirm() {
                cancelOrderRequest(record);
            }
        });
    }

    /**
     * Sends the cancel for the order's reference number and shows a progress dialog, which
     * showTradeMessage dismisses when the result dialog appears.
     */
    private void cancelOrderRequest(final OrderRecord record) {
        TradeUtil.showProgressDiog();
        CancelOrderRequestManager.getInstance().request(new GatewayRequest.GatewayCallback<CancelOrderResponse>() {
            @Override
            public void onError(CancelOrderResponse response, String errMsg) {
                // RTN00003 shows the session-expired message instead of a cancel-failure dialog.
                if ("RTN00003".equals(response.getErrorCode())) {
                    TradeUtil.showSessionExpiredMsg();
                } else {
                    Resources res = AuxiliaryUtil.getGlobalResources();
                    String msg = errMsg;
                    // The reference number is appended only when the response carries one.
                    if (!TextUtils.isEmpty(response.getRefNum())) {
                        msg += res.getText(R.string.trdsts_ref_no) + " : " + response.getRefNum();
                    }
                    showTradeMessage(AuxiliaryUtil.getString(R.string.trdsts_cancel_fail), msg, null);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                TradeUtil.showNetErrorMsg();

            }

            @Override
            public boolean onResponseBeforeHandling(CancelOrderResponse response) {
                // RTN00228 is reported as RTN00001
                if (response != null && response.getErrorCode() != null && response.getErrorCode().equals("RTN00228")) {
                    response.setErrorCode("RTN00001");
                }
                return super.onResponseBeforeHandling(response);
            }

            @Override
            public void onBadServerResponse() {
                Resources res = AuxiliaryUtil.getGlobalResources();
                // A malformed server reply is reported with the RTN00002 message text.
                showTradeMessage(AuxiliaryUtil.getString(R.string.trdsts_cancel_fail), ResponseMessages.getRespString("RTN00002", res), null);
            }

            @Override
            public void onSuccess(CancelOrderResponse response) {
                String title = AuxiliaryUtil.getString(R.string.trdsts_cancel_success);
                String msg = "";
                if (!TextUtils.isEmpty(response.getRefNum())) {
                    Resources res = AuxiliaryUtil.getGlobalResources();
                    msg = res.getText(R.string.trdsts_ref_no) + " : " + response.getRefNum();
                }
                showTradeMessage(title, msg, new TradeMsgDialog.ConfirmListener() {
                    @Override
                    public void doConfirm() {
                        // After the user confirms success, the cancelled tab is selected and the
                        // order book is reloaded, so the cancelled order appears under its new
                        // status.
                        setTitleBG(3, false);
                        requestOrderBook();
                    }
                });
            }
        }, new CancelOrderRequest(sessionId, record.getRefNumber(), TradeUtil.getUSIBCode(record.getStockCode()), "HKG"));
    }

    /**
     * Shows a result dialog with a confirm button only. The listener is optional; without one,
     * confirming just closes the dialog.
     */
    private static void showTradeMessage(String title, String msg, TradeMsgDialog.ConfirmListener listener) {
        TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
        dialog.setTitle(title);
        TradeUtil.dissmissProgressDiog();
        dialog.showMsg(msg);
        if (listener != null) {
            dialog.setConfirmListener(listener);
        }
    }

    /**
     * Opens a quote for HKEX, SH-A, SZ-A and US orders. A code that TradeUtil.parseToInt turns
     * into a positive number is passed in that form, so "00700" becomes "700"; other codes are
     * passed as stored. PRE-IPO codes found in preIpoCodes open screen 12223 with the code in a
     * bundle. Other PRE-IPO codes open a quote only when they parse to a positive number. Orders
     * on any other exchange do nothing.
     */
    public void jumpToQuote(OrderRecord record) {
        String stockCode = record.getStockCode();
        String exchangeCode = record.getExchangeCode();
        if (exchangeCode.equals("HKEX") || exchangeCode.equals("SH-A") || exchangeCode.equals("SZ-A") || exchangeCode.equals("US")) {
            ArrayList<String> codeList = new ArrayList<String>();
            if (TradeUtil.parseToInt(stockCode, 0) > 0) {
                codeList.add("" + TradeUtil.parseToInt(stockCode, 0));
                QuoteHelper.InitQuoteData(codeList, "" + TradeUtil.parseToInt(stockCode, 0));
            } else {
                codeList.add(stockCode);
                QuoteHelper.InitQuoteData(codeList, stockCode);
            }
            AppUiHelper.startCommonAct(Integer.parseInt("1"));
        }
        if(exchangeCode.equals("PRE-IPO"))
        {
            if (preIpoCodes.contains(stockCode)) {
                AppUiHelper.pendingTitle = AuxiliaryUtil.getString(R.string.com_talrotia_menu_stock);
                Bundle bundle = new Bundle();
                bundle.putString("STOCK_CODE", stockCode);
                AppUiHelper.lastNotificationBundle = bundle;
                AppUiHelper.startCommonAct(12223);
            }else {
                ArrayList<String> codeList = new ArrayList<String>();
                if (TradeUtil.parseToInt(stockCode, 0) > 0) {
                    codeList.add("" + TradeUtil.parseToInt(stockCode, 0));
                    QuoteHelper.InitQuoteData(codeList, "" + TradeUtil.parseToInt(stockCode, 0));
                    AppUiHelper.startCommonAct(Integer.parseInt("1"));
                }

            }

        }
    }

    /**
     * Gives the y position at which the pinned field row should sit. While the first visible
     * position is 0, the header is the first child, and the result is its bottom minus the field
     * row's height: a header ending at 120 with a 40-high row gives 80. Once the header has
     * scrolled off, the result is -40, which callers clamp to 0.
     */
    public int getTop(AbsListView listView) {
        View v = listView.getChildAt(0);
        if (v == null) return 0;
        int itemHeight = v.getBottom();
        return (listView.getFirstVisiblePosition() <= 0 ? itemHeight : 0) - fieldView.getHeight();
    }

    /**
     * Codes that jumpToQuote sends to screen 12223 instead of to a quote.
     */
    ArrayList<String> preIpoCodes = new ArrayList<>();

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        // Empty-view text: with no orders at all it is the stored errorMessage; with orders but
        // none in the current tab it is the RTN00004 string. Visibility depends only on
        // displayList, and a pending pull-to-refresh is finished here.
        if (msg.what == 100003) {
            if (orderList == null || orderList.size() == 0) {
                emptyView.setText(errorMessage);
            } else if (displayList.size() == 0) {
                emptyView.setText(AuxiliaryUtil.getString(R.string.RTN00004));
            }
            if (displayList.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            setLoadingVisibility(false);
            refreshList();
            if (isRefreshing) {
                compeleteRefresh();
            }
        }
    }

    /**
     * Maps each status tab to its index in statusViews and passes it to setTitleBG, which
     * refilters and re-sorts.
     */
    View.OnClickListener statusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.statu_all:
                    setTitleBG(0, false);
                    break;
                case R.id.statu_q:
                    setTitleBG(1, false);
                    break;
                case R.id.statu_e:
                    setTitleBG(2, false);
                    break;
                case R.id.statu_c:
                    setTitleBG(3, false);
                    break;
            }
        }
    };

    /**
     * selected must be a valid index into statusViews, from 0 to 3, because it is stored in
     * statusFilter and used to pick views. When init is true, only the styling is applied.
     */
    public void setTitleBG(int selected, boolean init) {
        statusFilter = selected;
        for (int i = 0; i < statusViews.size(); i++) {
            if (selected == i) {
                AuxiliaryUtil.setBackgroundDrawable(statusViews.get(selected), selectedBg);
                statusViews.get(selected).setTextColor(selectedTextColor);
            } else {
                AuxiliaryUtil.setBackgroundDrawable(statusViews.get(i), unselectedBg);
                statusViews.get(i).setTextColor(unselectedTextColor);
            }
        }
        if (!init) {
            filterByStatus();
            sendSortRequest();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_trade_status, null);
        headerView = inflater.inflate(R.layout.com_talrotia_trade_status_header, null);
        sessionId = TradeLoginManager.getValue("sessionId");
        this.inflater = inflater;
        initViews();
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping listView and adapter makes refreshList a no-op for callbacks that arrive after
        // the view is gone. The current sort column and direction are saved so the next initViews
        // restores them.
        codes.clear();
        resultMap.clear();
        listView = null;
        adapter = null;

        clearListenerForTitle(rootView);
        fallbackSortField = sortField;
        defaultSortOrder = currentOrder;

    }

    /**
     * Passes the order to the modify screen through the static AppUiHelper.lastNotificationBundle
     * before starting it. An order type of "B" is sent as "B" and any other type as "S". Any
     * exchange code other than HKEX or US, PRE-IPO included, goes to screen 2004.
     */
    public void startModifyOrderACT(OrderRecord record) {
        Bundle bundle = new Bundle();
        bundle.putString("STOCK_CODE", record.getStockCode());
        bundle.putString("BID_ASK", (record.getOrderType().equals("B") ? "B" : "S"));
        bundle.putDouble("PRICE", record.getOrderPrice());
        bundle.putInt("QTY", record.getOrderQty());
        bundle.putString("QUEUE_TYPE", record.getQueueType());
        bundle.putString("REF_NO", record.getRefNumber());
        bundle.putString("GTD", TradeUtil.getHistDateFromStoreDate(record.getGoodTillDate()));
        bundle.putString("EXChangeCode", record.getExchangeCode());
        bundle.putString("Condition", record.getCondition());
        bundle.putString("ConditionPrice", record.getConditionPrice());
        AppUiHelper.pendingTitle = AppUtils.getString(R.string.trade_midify_order);
        // The exchange code "HKEX" opens screen 2002, "US" 2003 and the A-share exchanges (SH-A, SZ-A) 2004.
        if(record.getExchangeCode().equals("HKEX")) {
            bundle.putInt("SRC",2002);
            AppUiHelper.lastNotificationBundle = bundle;
            AppUiHelper.startCommonAct(2002);
        }else if(record.getExchangeCode().equals("US")){
            bundle.putInt("SRC",2003);
            AppUiHelper.lastNotificationBundle = bundle;
            AppUiHelper.startCommonAct(2003);
        }else
        {
            bundle.putInt("SRC",2004);
            AppUiHelper.lastNotificationBundle = bundle;
            AppUiHelper.startCommonAct(2004);
        }
    }
}
