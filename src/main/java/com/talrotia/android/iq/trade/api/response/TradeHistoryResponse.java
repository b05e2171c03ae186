/*
 * Maps a trade history reply into a total count and a list of TradeHistory records, one per JSON
 * array element, each holding order and execution details as raw strings. Gson fills every field
 * through its @SerializedName key. Fields whose keys are missing stay null, and that includes the
 * list itself. Callers read the list and parse prices, quantities and times themselves, since no
 * method here converts anything.
 */
package com.talrotia.android.iq.trade.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TradeHistoryResponse extends GatewayResponse {

    /**
     * A boxed Integer that is null when absent. It is read separately from tradeHistoryList, and
     * nothing here checks that it matches the list size.
     */
    @Expose
    @SerializedName("totalRecord")
    private Integer totalRecord;
    /**
     * Starts as null and stays null if the key is missing, so check it before iterating. An empty
     * JSON array yields an empty list.
     */
    @Expose
    @SerializedName("tradeHistoryList")
    private List<TradeHistory> tradeHistoryList = null;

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
     * @return
     *     The tradeHistoryList
     */
    public List<TradeHistory> getTradeHistoryList() {
        // Returns the stored list itself, so a caller's edits change this response.
        return tradeHistoryList;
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
     * 
     * @param tradeHistoryList
     *     The tradeHistoryList
     */
    public void setTradeHistoryList(List<TradeHistory> tradeHistoryList) {
        // Keeps the caller's list by reference rather than copying it.
        this.tradeHistoryList = tradeHistoryList;
    }


    /**
     * Static nested class, so Gson can create it on its own. Unlike OrderDetailsResponse's trade
     * records, each row also carries the order's stock, exchange, status and reference fields, so
     * it stands alone without a parent order.
     */
    public static class TradeHistory {

        @Expose
        @SerializedName("exchangeCode")
        private String exchangeCode;
        /**
         * exePrice and tradeQty are text, so numeric sorting or totals need parsing first. In
         * string order "9" would sort after "10".
         */
        @Expose
        @SerializedName("exePrice")
        private String exePrice;
        /**
         * exeTime and orderDatetime are two separate strings, and no format is enforced here.
         * Compare them only after parsing both.
         */
        @Expose
        @SerializedName("exeTime")
        private String exeTime;
        @Expose
        @SerializedName("orderDatetime")
        private String orderDatetime;
        @Expose
        @SerializedName("orderType")
        private String orderType;
        /**
         * Boxed, so it is null when missing. Unbox it only after a null check.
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
        @Expose
        @SerializedName("tradeQty")
        private String tradeQty;
        /**
         * tradeRef and refNumber come from separate keys. This class keeps both and does not
         * relate them.
         */
        @Expose
        @SerializedName("tradeRef")
        private String tradeRef;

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
         * @return
         *     The exePrice
         */
        public String getExePrice() {
            return exePrice;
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
         * @return
         *     The orderDatetime
         */
        public String getOrderDatetime() {
            return orderDatetime;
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
         * @return
         *     The recordIndex
         */
        public Integer getRecordIndex() {
            return recordIndex;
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
         * @return
         *     The status
         */
        public String getStatus() {
            return status;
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
         * @return
         *     The stockCode
         */
        public String getStockCode() {
            return stockCode;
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
         * @return
         *     The tradeQty
         */
        public String getTradeQty() {
            return tradeQty;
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
         * @param exchangeCode
         *     The exchangeCode
         */
        public void setExchangeCode(String exchangeCode) {
            this.exchangeCode = exchangeCode;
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
         * @param exeTime
         *     The exeTime
         */
        public void setExeTime(String exeTime) {
            this.exeTime = exeTime;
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
         * @param orderType
         *     The orderType
         */
        public void setOrderType(String orderType) {
            this.orderType = orderType;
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
         * @param refNumber
         *     The refNumber
         */
        public void setRefNumber(String refNumber) {
            this.refNumber = refNumber;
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
         * @param stockCcy
         *     The stockCcy
         */
        public void setStockCcy(String stockCcy) {
            this.stockCcy = stockCcy;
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
         * @param stockName
         *     The stockName
         */
        public void setStockName(String stockName) {
            this.stockName = stockName;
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
         * @param tradeRef
         *     The tradeRef
         */
        public void setTradeRef(String tradeRef) {
            this.tradeRef = tradeRef;
        }

    }

}
