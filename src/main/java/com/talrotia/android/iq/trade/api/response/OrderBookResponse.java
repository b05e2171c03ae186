/*
 * Holds order-book data as Gson maps it from JSON: a totalRecord count alongside a list of
 * OrderBook entries, each describing one order's code, name, market, prices, quantities, status
 * and timestamps. Only totalRecord and recordIndex are numeric; every other value stays the
 * server's string, and the setters only store values.
 */
package com.talrotia.android.iq.trade.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderBookResponse extends GatewayResponse {

    /**
     * A boxed Integer, so it is null when the key is missing and unboxing it to int then throws
     * NullPointerException; nothing here checks it against the size of orderBookList.
     */
    @SerializedName("totalRecord")
    @Expose
    private Integer totalRecord;

    /**
     * Null rather than empty when the reply lacks the key; the getter returns this list itself,
     * not a copy.
     */
    @SerializedName("orderBookList")
    @Expose
    private List<OrderBook> orderBookList = null;

    public List<OrderBook> getOrderBookList() {
        return orderBookList;
    }

    public Integer getTotalRecord() {
        return totalRecord;
    }

    public void setOrderBookList(List<OrderBook> orderBookList) {
        this.orderBookList = orderBookList;
    }

    public void setTotalRecord(Integer totalRecord) {
        this.totalRecord = totalRecord;
    }

    /**
     * One order row; quantities and prices such as orderQty, exeQty, orderPrice and avgExePrice
     * are strings, so any arithmetic on them needs the caller to parse each value and handle null
     * or non-numeric text.
     */
    public static class OrderBook {

        @SerializedName("avgExePrice")
        @Expose
        private String avgExePrice;
        @SerializedName("exeQty")
        @Expose
        private String exeQty;
        @SerializedName("goodTillDate")
        @Expose
        private String goodTillDate;
        @SerializedName("market")
        @Expose
        private String market;
        @SerializedName("orderDatetime")
        @Expose
        private String orderDatetime;
        @SerializedName("orderPrice")
        @Expose
        private String orderPrice;
        @SerializedName("orderQty")
        @Expose
        private String orderQty;
        @SerializedName("orderType")
        @Expose
        private String orderType;
        @SerializedName("queueType")
        @Expose
        private String queueType;
        /**
         * The other numeric field and also boxed, so it is null when absent; list order is the
         * JSON array order, and nothing here sorts by this index.
         */
        @SerializedName("recordIndex")
        @Expose
        private Integer recordIndex;
        @SerializedName("refNumber")
        @Expose
        private String refNumber;
        @SerializedName("status")
        @Expose
        private String status;
        @SerializedName("stockCcy")
        @Expose
        private String stockCcy;
        @SerializedName("stockCode")
        @Expose
        private String stockCode;
        /**
         * A single name field, unlike the three language-keyed names in the IPO reply, so it is
         * shown exactly as sent with no language selection.
         */
        @SerializedName("stockName")
        @Expose
        private String stockName;

        public String getAvgExePrice() {
            return avgExePrice;
        }

        public String getExeQty() {
            return exeQty;
        }

        public String getGoodTillDate() {
            return goodTillDate;
        }

        public String getMarket() {
            return market;
        }

        public String getOrderDatetime() {
            return orderDatetime;
        }

        public String getOrderPrice() {
            return orderPrice;
        }

        public String getOrderQty() {
            return orderQty;
        }

        public String getOrderType() {
            return orderType;
        }

        public String getQueueType() {
            return queueType;
        }

        public Integer getRecordIndex() {
            return recordIndex;
        }

        public String getRefNumber() {
            return refNumber;
        }

        public String getStatus() {
            return status;
        }

        public String getStockCcy() {
            return stockCcy;
        }

        public String getStockCode() {
            return stockCode;
        }

        public String getStockName() {
            return stockName;
        }

        public void setAvgExePrice(String avgExePrice) {
            this.avgExePrice = avgExePrice;
        }

        public void setExeQty(String exeQty) {
            this.exeQty = exeQty;
        }

        public void setGoodTillDate(String goodTillDate) {
            this.goodTillDate = goodTillDate;
        }

        public void setMarket(String market) {
            this.market = market;
        }

        public void setOrderDatetime(String orderDatetime) {
            this.orderDatetime = orderDatetime;
        }

        public void setOrderPrice(String orderPrice) {
            this.orderPrice = orderPrice;
        }

        public void setOrderQty(String orderQty) {
            this.orderQty = orderQty;
        }

        public void setOrderType(String orderType) {
            this.orderType = orderType;
        }

        public void setQueueType(String queueType) {
            this.queueType = queueType;
        }

        public void setRecordIndex(Integer recordIndex) {
            this.recordIndex = recordIndex;
        }

        public void setRefNumber(String refNumber) {
            this.refNumber = refNumber;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setStockCcy(String stockCcy) {
            this.stockCcy = stockCcy;
        }

        public void setStockCode(String stockCode) {
            this.stockCode = stockCode;
        }

        public void setStockName(String stockName) {
            this.stockName = stockName;
        }
    }
}
