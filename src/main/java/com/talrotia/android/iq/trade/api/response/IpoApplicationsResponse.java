/*
 * Models a gateway response whose "appList" JSON array Gson parses into a list of ApplicationEntry
 * objects, one per element, each holding its values as raw Strings. ApplicationEntry adds
 * getStockName, which picks among the three stock-name variants by reading the shared static
 * SettingLibHelper.globalLan on every call, so the same parsed entry can return a different name
 * after that setting changes. Everything else is plain field access with no checks or conversion.
 */
package com.talrotia.android.iq.trade.api.response;

import com.talrotia.library.external.utils.SettingLibHelper;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IpoApplicationsResponse extends GatewayResponse {

    /**
     * Starts as null and stays null when the JSON has no "appList" key or sends null, so
     * getAppList can return null and callers must check before iterating; an empty JSON array
     * yields an empty list instead. Gson creates an ArrayList for a List field unless the Gson
     * instance registers another type.
     */
    @SerializedName("appList")
    @Expose
    private List<ApplicationEntry> appList = null;

    public List<ApplicationEntry> getAppList() {
        return appList;
    }

    /**
     * Stores the given reference itself, so later changes to the caller's list show through
     * getAppList, and passing null returns the response to the no-list state.
     */
    public void setAppList(List<ApplicationEntry> appList) {
        this.appList = appList;
    }

    /**
     * Declared static so Gson can create entries without an enclosing IpoApplicationsResponse
     * instance. It does not extend GatewayResponse, so an entry carries only the keys declared
     * below.
     */
    public static class ApplicationEntry {

        @SerializedName("allotResultEn")
        @Expose
        private String allotResultEn;
        @SerializedName("allotResultTw")
        @Expose
        private String allotResultTw;
        /**
         * allowAppCancel and appStatusName appear only in list entries;
         * IpoApplicationDetailsResponse declares neither, so these values are available from an
         * entry but not from a detail response.
         */
        @SerializedName("allowAppCancel")
        @Expose
        private String allowAppCancel;
        @SerializedName("appAttribute")
        @Expose
        private String appAttribute;
        @SerializedName("appCost")
        @Expose
        private String appCost;
        @SerializedName("appDetailRefID")
        @Expose
        private String appDetailRefID;
        @SerializedName("appQty")
        @Expose
        private String appQty;
        @SerializedName("appRefID")
        @Expose
        private String appRefID;
        @SerializedName("appStatus")
        @Expose
        private String appStatus;
        @SerializedName("appStatusName")
        @Expose
        private String appStatusName;
        @SerializedName("cancelDate")
        @Expose
        private String cancelDate;
        @SerializedName("clientName")
        @Expose
        private String clientName;
        @SerializedName("depositAmt")
        @Expose
        private String depositAmt;
        @SerializedName("ipoId")
        @Expose
        private String ipoId;
        @SerializedName("isChargeChanged")
        @Expose
        private String isChargeChanged;
        @SerializedName("isMargin")
        @Expose
        private String isMargin;
        @SerializedName("listingDate")
        @Expose
        private String listingDate;
        @SerializedName("qtyAlloted")
        @Expose
        private String qtyAlloted;
        @SerializedName("refundAmt")
        @Expose
        private String refundAmt;
        @SerializedName("status")
        @Expose
        private String status;
        @SerializedName("stockCcy")
        @Expose
        private String stockCcy;
        @SerializedName("stockCode")
        @Expose
        private String stockCode;
        @SerializedName("stockNameCn")
        @Expose
        private String stockNameCn;
        @SerializedName("stockNameEn")
        @Expose
        private String stockNameEn;
        @SerializedName("stockNameTw")
        @Expose
        private String stockNameTw;
        @SerializedName("submissionDate")
        @Expose
        private String submissionDate;

        // Language codes: 0 = traditional Chinese, 1 = simplified Chinese, 2 = English
        public String getStockName() {
            // Compares the shared static language setting on each call, so no result is cached. A
            // value matching none of TC, ENG or SC falls through to stockNameTw, the same as TC,
            // so an unknown code gives the traditional name. No other variant is tried, so if the
            // chosen one is null or empty that is what the caller gets, even when another
            // language's name is present.
            if (SettingLibHelper.globalLan == SettingLibHelper.TC)
                return stockNameTw;
            else if (SettingLibHelper.globalLan == SettingLibHelper.ENG)
                return stockNameEn;
            else if (SettingLibHelper.globalLan == SettingLibHelper.SC)
                return stockNameCn;
            else
                return stockNameTw;
        }

        /**
         * These getters return the stored values unchanged; getStockNameCn, getStockNameEn and
         * getStockNameTw bypass the language choice made in getStockName.
         */
        public String getAllotResultEn() {
            return allotResultEn;
        }

        public String getAllotResultTw() {
            return allotResultTw;
        }

        public String getAllowAppCancel() {
            return allowAppCancel;
        }

        public String getAppAttribute() {
            return appAttribute;
        }

        public String getAppCost() {
            return appCost;
        }

        public String getAppDetailRefID() {
            return appDetailRefID;
        }

        public String getAppQty() {
            return appQty;
        }

        public String getAppRefID() {
            return appRefID;
        }

        public String getAppStatus() {
            return appStatus;
        }

        public String getAppStatusName() {
            return appStatusName;
        }

        public String getCancelDate() {
            return cancelDate;
        }

        public String getClientName() {
            return clientName;
        }

        public String getDepositAmt() {
            return depositAmt;
        }

        public String getIpoId() {
            return ipoId;
        }

        public String getIsChargeChanged() {
            return isChargeChanged;
        }

        public String getIsMargin() {
            return isMargin;
        }

        public String getListingDate() {
            return listingDate;
        }

        public String getQtyAlloted() {
            return qtyAlloted;
        }

        public String getRefundAmt() {
            return refundAmt;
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

        public String getStockNameCn() {
            return stockNameCn;
        }

        public String getStockNameEn() {
            return stockNameEn;
        }

        public String getStockNameTw() {
            return stockNameTw;
        }

        public String getSubmissionDate() {
            return submissionDate;
        }

        /**
         * Gson writes the fields directly and never calls these setters, so they only matter for
         * entries that app code changes after parsing.
         */
        public void setAllotResultEn(String allotResultEn) {
            this.allotResultEn = allotResultEn;
        }

        public void setAllotResultTw(String allotResultTw) {
            this.allotResultTw = allotResultTw;
        }

        public void setAllowAppCancel(String allowAppCancel) {
            this.allowAppCancel = allowAppCancel;
        }

        public void setAppAttribute(String appAttribute) {
            this.appAttribute = appAttribute;
        }

        public void setAppCost(String appCost) {
            this.appCost = appCost;
        }

        public void setAppDetailRefID(String appDetailRefID) {
            this.appDetailRefID = appDetailRefID;
        }

        public void setAppQty(String appQty) {
            this.appQty = appQty;
        }

        public void setAppRefID(String appRefID) {
            this.appRefID = appRefID;
        }

        public void setAppStatus(String appStatus) {
            this.appStatus = appStatus;
        }

        public void setAppStatusName(String appStatusName) {
            this.appStatusName = appStatusName;
        }

        public void setCancelDate(String cancelDate) {
            this.cancelDate = cancelDate;
        }

        public void setClientName(String clientName) {
            this.clientName = clientName;
        }

        public void setDepositAmt(String depositAmt) {
            this.depositAmt = depositAmt;
        }

        public void setIpoId(String ipoId) {
            this.ipoId = ipoId;
        }

        public void setIsChargeChanged(String isChargeChanged) {
            this.isChargeChanged = isChargeChanged;
        }

        public void setIsMargin(String isMargin) {
            this.isMargin = isMargin;
        }

        public void setListingDate(String listingDate) {
            this.listingDate = listingDate;
        }

        public void setQtyAlloted(String qtyAlloted) {
            this.qtyAlloted = qtyAlloted;
        }

        public void setRefundAmt(String refundAmt) {
            this.refundAmt = refundAmt;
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

        public void setStockNameCn(String stockNameCn) {
            this.stockNameCn = stockNameCn;
        }

        public void setStockNameEn(String stockNameEn) {
            this.stockNameEn = stockNameEn;
        }

        /**
         * Because getStockName returns stockNameTw for TC and for any unknown language code,
         * setting it here changes the name shown in both cases.
         */
        public void setStockNameTw(String stockNameTw) {
            this.stockNameTw = stockNameTw;
        }

        public void setSubmissionDate(String submissionDate) {
            this.submissionDate = submissionDate;
        }
    }
}
