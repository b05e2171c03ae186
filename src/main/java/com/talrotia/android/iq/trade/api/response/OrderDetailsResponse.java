/*
 * Holds the gateway's reply for one order as Gson-mapped fields, where each @SerializedName key
 * fills its field and the order's fills arrive as a list of nested OrderDetailsTrade objects.
 * Prices, quantities and timestamps are kept as the raw strings received, so any parsing or
 * formatting happens in the callers. A field stays null when the reply omits its key. Getters and
 * setters only read and write the fields, with no checks or conversions. Whatever GatewayResponse
 * maps is parsed from the same reply.
 */
package com.talrotia.android.iq.trade.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderDetailsResponse extends GatewayResponse {
    @Expose
    @SerializedName("avgExePrice")
    private String avgExePrice;
    @Expose
    @SerializedName("exchangeCode")
    private String exchangeCode;
    /**
     * Kept as text like orderQty. Compare the two only after parsing both, because string order is
     * not numeric order: "9" sorts after "10".
     */
    @Expose
    @SerializedName("exeQty")
    private String exeQty;
    @Expose
    @SerializedName("goodTillDate")
    private String goodTillDate;
    @Expose
    @SerializedName("orderDatetime")
    private String orderDatetime;
    /**
     * Starts as null and stays null when the key is missing, so check it before iterating. An
     * empty JSON array gives an empty list instead.
     */
    @Expose
    @SerializedName("orderDetailsTradeList")
    private List<OrderDetailsTrade> orderDetailsTradeList = null;
    @Expose
    @SerializedName("orderPrice")
    private String orderPrice;
    @Expose
    @SerializedName("orderQty")
    private String orderQty;
    @Expose
    @SerializedName("orderType")
    private String orderType;
    @Expose
    @SerializedName("queueType")
    private String queueType;
    /**
     * This is a boxed Integer, so a missing key leaves null rather than 0. Unboxing it without a
     * check throws NullPointerException.
     */
    @Expose
    @SerializedName("recordIndex")
    private Integer recordIndex;
    @Expose
    @SerializedName("refNumber")
    private String refNumber;
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("stockCcy")
    private String stockCcy;
    @Expose
    @SerializedName("stockCode")
    private String stockCode;
    @Expose
    @SerializedName("stockName")
    private String stockName;
    /**
     * Also boxed and null when the reply omits the count. Nothing here checks it against the size
     * of orderDetailsTradeList.
     */
    @Expose
    @SerializedName("totalRecord")
    private Integer totalRecord;

    /**
     * 
     * @return
     *     The avgExePrice
     */
    public String getAvgExePrice() {
        return avgExePrice;
    }

    /**
     * 
     * @param avgExePrice
     *     The avgExePrice
     */
    public void setAvgExePrice(String avgExePrice) {
        this.avgExePrice = avgExePrice;
    }

    /**
     * 
     * @return
     *     The exchangeCode
     */
    public String getExchangeCode() {
        return exchangeCode;
    }

    /**
     * 
     * @param exchangeCode
     *     The exchangeCode
     */
    public void setExchangeCode(String exchangeCode) {
        this.exchangeCode = exchangeCode;
    }

    /**
     * 
     * @return
     *     The exeQty
     */
    public String getExeQty() {
        return exeQty;
    }

    /**
     * 
     * @param exeQty
     *     The exeQty
     */
    public void setExeQty(String exeQty) {
        this.exeQty = exeQty;
    }

    /**
     * 
     * @return
     *     The goodTillDate
     */
    public String getGoodTillDate() {
        return goodTillDate;
    }

    /**
     * 
     * @param goodTillDate
     *     The goodTillDate
     */
    public void setGoodTillDate(String goodTillDate) {
        this.goodTillDate = goodTillDate;
    }

    /**
     * 
     * @return
     *     The orderDatetime
     */
    public String getOrderDatetime() {
        return orderDatetime;
    }

    /**
     * 
     * @param orderDatetime
     *     The orderDatetime
     */
    public void setOrderDatetime(String orderDatetime) {
        this.orderDatetime = orderDatetime;
    }

    /**
     * 
     * @return
     *     The orderDetailsTradeList
     */
    public List<OrderDetailsTrade> getOrderDetailsTradeList() {
        // Returns the stored list itself, not a copy, so a caller's edits change this response.
        return orderDetailsTradeList;
    }

    /**
     * 
     * @param orderDetailsTradeList
     *     The orderDetailsTradeList
     */
    public void setOrderDetailsTradeList(List<OrderDetailsTrade> orderDetailsTradeList) {
        // Keeps the caller's list by reference, so later changes to that list show through the
        // getter.
        this.orderDetailsTradeList = orderDetailsTradeList;
    }

    /**
     * 
     * @return
     *     The orderPrice
     */
    public String getOrderPrice() {
        return orderPrice;
    }

    /**
     * 
     * @param orderPrice
     *     The orderPrice
     */
    public void setOrderPrice(String orderPrice) {
        this.orderPrice = orderPrice;
    }

    /**
     * 
     * @return
     *     The orderQty
     */
    public String getOrderQty() {
        return orderQty;
    }

    /**
     * 
     * @param orderQty
     *     The orderQty
     */
    public void setOrderQty(String orderQty) {
        this.orderQty = orderQty;
    }

    /**
     * 
     * @return
     *     The orderType
     */
    public String getOrderType() {
        return orderType;
    }

    /**
     * 
     * @param orderType
     *     The orderType
     */
    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    /**
     * 
     * @return
     *     The queueType
     */
    public String getQueueType() {
        return queueType;
    }

    /**
     * 
     * @param queueType
     *     The queueType
     */
    public void setQueueType(String queueType) {
        this.queueType = queueType;
    }

    /**
     * 
     * @return
     *     The recordIndex
     */
    public Integer getRecordIndex() {
        return recordIndex;
    }

    /**
     * 
     * @param recordIndex
     *     The recordIndex
     */
    public void setRecordIndex(Integer recordIndex) {
        this.recordIndex = recordIndex;
    }

    /**
     * 
     * @return
     *     The refNumber
     */
    public String getRefNumber() {
        return refNumber;
    }

    /**
     * 
     * @param refNumber
     *     The refNumber
     */
    public void setRefNumber(String refNumber) {
        this.refNumber = refNumber;
    }

    /**
     * 
     * @return
     *     The status
     */
    public String getStatus() {
        return status;
    }

    /**
     * 
     * @param status
     *     The status
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * 
     * @return
     *     The stockCcy
     */
    public String getStockCcy() {
        return stockCcy;
    }

    /**
     * 
     * @param stockCcy
     *     The stockCcy
     */
    public void setStockCcy(String stockCcy) {
        this.stockCcy = stockCcy;
    }

    /**
     * 
     * @return
     *     The stockCode
     */
    public String getStockCode() {
        return stockCode;
    }

    /**
     * 
     * @param stockCode
     *     The stockCode
     */
    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    /**
     * 
     * @return
     *     The stockName
     */
    public String getStockName() {
        return stockName;
    }

    /**
     * 
     * @param stockName
     *     The stockName
     */
    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    /**
     * 
     * @return
     *     The totalRecord
     */
    public Integer getTotalRecord() {
        return totalRecord;
    }

    /**
     * 
     * @param totalRecord
     *     The totalRecord
     */
    public void setTotalRecord(Integer totalRecord) {
        this.totalRecord = totalRecord;
    }


    /**
     * Static nested class, so Gson can create it without an enclosing OrderDetailsResponse. Gson
     * builds one instance per element of the orderDetailsTradeList array.
     */
    public static class OrderDetailsTrade {

        @Expose
        @SerializedName("exePrice")
        private String exePrice;
        @Expose
        @SerializedName("exeTime")
        private String exeTime;
        /**
         * Boxed like the outer recordIndex, and null when an element lacks the key.
         */
        @Expose
        @SerializedName("recordIndex")
        private Integer recordIndex;
        /**
         * tradeQty and exePrice are strings, so arithmetic over the fills, such as totalling
         * quantities, needs each value parsed first.
         */
        @Expose
        @SerializedName("tradeQty")
        private String tradeQty;
        @Expose
        @SerializedName("tradeRef")
        private String tradeRef;

        /**
         * 
         * @return
         *     The exePrice
         */
        public String getExePrice() {
            return exePrice;
        }

        /**
         * 
         * @param exePrice
         *     The exePrice
         */
        public void setExePrice(String exePrice) {
            this.exePrice = exePrice;
        }

        /**
         * 
         * @return
         *     The exeTime
         */
        public String getExeTime() {
            return exeTime;
        }

        /**
         * 
         * @param exeTime
         *     The exeTime
         */
        public void setExeTime(String exeTime) {
            this.exeTime = exeTime;
        }

        /**
         * 
         * @return
         *     The recordIndex
         */
        public Integer getRecordIndex() {
            return recordIndex;
        }

        /**
         * 
         * @param recordIndex
         *     The recordIndex
         */
        public void setRecordIndex(Integer recordIndex) {
            this.recordIndex = recordIndex;
        }

        /**
         * 
         * @return
         *     The tradeQty
         */
        public String getTradeQty() {
            return tradeQty;
        }

        /**
         * 
         * @param tradeQty
         *     The tradeQty
         */
        public void setTradeQty(String tradeQty) {
            this.tradeQty = tradeQty;
        }

        /**
         * 
         * @return
         *     The tradeRef
         */
        public String getTradeRef() {
            return tradeRef;
        }

        /**
         * 
         * @param tradeRef
         *     The tradeRef
         */
        public void setTradeRef(String tradeRef) {
            this.tradeRef = tradeRef;
        }

    }

}
