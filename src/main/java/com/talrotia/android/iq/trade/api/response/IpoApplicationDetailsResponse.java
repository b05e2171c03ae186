/*
 * Holds one IPO application's detail record as Gson reads it from a gateway response: each JSON
 * key is bound to a String field by @SerializedName, and plain getters and setters expose the
 * fields. Every value, including amounts, ratios, dates and the is-prefixed flags, is kept as raw
 * text, so any parsing or number formatting happens in the code that reads it. Keys missing from
 * the JSON, or sent as null, leave the matching field null, and nothing here checks, converts or
 * relates values.
 */
package com.talrotia.android.iq.trade.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Extends GatewayResponse, so when Gson parses this type it also fills whatever fields that class
 * declares from the same JSON object as the fields below.
 */
public class IpoApplicationDetailsResponse extends GatewayResponse {

    /**
     * The allotResult, remark and stockName values arrive in separate language variants, and
     * allotResult has only En and Tw keys with no Cn one. Unlike ApplicationEntry.getStockName in
     * IpoApplicationsResponse, this class has no method that picks a variant by the current
     * language, so the caller has to read the variant it wants.
     */
    @SerializedName("allotResultEn")
    @Expose
    private String allotResultEn;
    @SerializedName("allotResultTw")
    @Expose
    private String allotResultTw;
    /**
     * The list entry in IpoApplicationsResponse has no allottedShare key and declares qtyAlloted
     * instead, so code that handles both types reads each value through its own getter.
     */
    @SerializedName("allottedShare")
    @Expose
    private String allottedShare;
    @SerializedName("appAmt")
    @Expose
    private String appAmt;
    @SerializedName("appAttribute")
    @Expose
    private String appAttribute;
    @SerializedName("appCost")
    @Expose
    private String appCost;
    @SerializedName("appDetailRefID")
    @Expose
    private String appDetailRefID;
    /**
     * appQty and the later quantity field are bound to distinct JSON keys and stored
     * independently; nothing in this class derives one from the other or checks that they agree.
     */
    @SerializedName("appQty")
    @Expose
    private String appQty;
    @SerializedName("appRefID")
    @Expose
    private String appRefID;
    @SerializedName("appStatus")
    @Expose
    private String appStatus;
    @SerializedName("cancelDate")
    @Expose
    private String cancelDate;
    @SerializedName("clientIntDay")
    @Expose
    private String clientIntDay;
    @SerializedName("clientName")
    @Expose
    private String clientName;
    @SerializedName("clientRebateRate")
    @Expose
    private String clientRebateRate;
    @SerializedName("creationDate")
    @Expose
    private String creationDate;
    @SerializedName("depositAmt")
    @Expose
    private String depositAmt;
    @SerializedName("estIntAmt")
    @Expose
    private String estIntAmt;
    @SerializedName("handlingChargeWaive")
    @Expose
    private String handlingChargeWaive;
    @SerializedName("handlingFee")
    @Expose
    private String handlingFee;
    @SerializedName("handlingFeeCcy")
    @Expose
    private String handlingFeeCcy;
    @SerializedName("intRate")
    @Expose
    private String intRate;
    @SerializedName("ipoId")
    @Expose
    private String ipoId;
    /**
     * These is-prefixed flags are Strings rather than booleans, so Gson stores whatever token the
     * server sends, and a JSON true becomes the text "true". Tests against them have to compare
     * text and allow for null.
     */
    @SerializedName("isChargeChanged")
    @Expose
    private String isChargeChanged;
    @SerializedName("isChargeOtherCost")
    @Expose
    private String isChargeOtherCost;
    @SerializedName("isMargin")
    @Expose
    private String isMargin;
    @SerializedName("listingDate")
    @Expose
    private String listingDate;
    /**
     * Amounts and ratios stay text, so arithmetic needs parsing first: new
     * BigDecimal(getLoanAmt()) throws NumberFormatException when the server sends "" or
     * non-numeric text, and NullPointerException when the key was absent.
     */
    @SerializedName("loanAmt")
    @Expose
    private String loanAmt;
    @SerializedName("loanRatio")
    @Expose
    private String loanRatio;
    @SerializedName("marginRatio")
    @Expose
    private String marginRatio;
    @SerializedName("nominal")
    @Expose
    private String nominal;
    @SerializedName("offerPriceMax")
    @Expose
    private String offerPriceMax;
    @SerializedName("otherCost")
    @Expose
    private String otherCost;
    /**
     * otherCost, otherCostName and isChargeOtherCost are three independent keys; no code here ties
     * the name to the amount or applies the flag to either.
     */
    @SerializedName("otherCostName")
    @Expose
    private String otherCostName;
    @SerializedName("paymentDate")
    @Expose
    private String paymentDate;
    @SerializedName("penalty")
    @Expose
    private String penalty;
    @SerializedName("quantity")
    @Expose
    private String quantity;
    @SerializedName("refundAmt")
    @Expose
    private String refundAmt;
    @SerializedName("remarkCn")
    @Expose
    private String remarkCn;
    @SerializedName("remarkEn")
    @Expose
    private String remarkEn;
    @SerializedName("remarkTw")
    @Expose
    private String remarkTw;
    @SerializedName("reqId")
    @Expose
    private String reqId;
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
    /**
     * totalAmountPayment and totalAppCost are taken as sent; this class does not compute them from
     * appCost, handlingFee, otherCost or any other field, so no total is recalculated when a
     * setter changes one of those.
     */
    @SerializedName("totalAmountPayment")
    @Expose
    private String totalAmountPayment;
    @SerializedName("totalAppCost")
    @Expose
    private String totalAppCost;

    /**
     * Each getter returns the stored reference with no default: null when the key was absent or
     * null, the empty string when the server sent one.
     */
    public String getAllotResultEn() {
        return allotResultEn;
    }

    public String getAllotResultTw() {
        return allotResultTw;
    }

    public String getAllottedShare() {
        return allottedShare;
    }

    public String getAppAmt() {
        return appAmt;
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

    public String getCancelDate() {
        return cancelDate;
    }

    public String getClientIntDay() {
        return clientIntDay;
    }

    public String getClientName() {
        return clientName;
    }

    public String getClientRebateRate() {
        return clientRebateRate;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public String getDepositAmt() {
        return depositAmt;
    }

    public String getEstIntAmt() {
        return estIntAmt;
    }

    public String getHandlingChargeWaive() {
        return handlingChargeWaive;
    }

    public String getHandlingFee() {
        return handlingFee;
    }

    public String getHandlingFeeCcy() {
        return handlingFeeCcy;
    }

    public String getIntRate() {
        return intRate;
    }

    public String getIpoId() {
        return ipoId;
    }

    public String getIsChargeChanged() {
        return isChargeChanged;
    }

    public String getIsChargeOtherCost() {
        return isChargeOtherCost;
    }

    public String getIsMargin() {
        return isMargin;
    }

    public String getListingDate() {
        return listingDate;
    }

    public String getLoanAmt() {
        return loanAmt;
    }

    public String getLoanRatio() {
        return loanRatio;
    }

    public String getMarginRatio() {
        return marginRatio;
    }

    public String getNominal() {
        return nominal;
    }

    public String getOfferPriceMax() {
        return offerPriceMax;
    }

    public String getOtherCost() {
        return otherCost;
    }

    public String getOtherCostName() {
        return otherCostName;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public String getPenalty() {
        return penalty;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getRefundAmt() {
        return refundAmt;
    }

    public String getRemarkCn() {
        return remarkCn;
    }

    public String getRemarkEn() {
        return remarkEn;
    }

    public String getRemarkTw() {
        return remarkTw;
    }

    public String getReqId() {
        return reqId;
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

    public String getTotalAmountPayment() {
        return totalAmountPayment;
    }

    public String getTotalAppCost() {
        return totalAppCost;
    }

    /**
     * Gson fills the fields by reflection and does not call these setters, so logic added to a
     * setter would not run during parsing; setters only affect instances that app code changes
     * after they are built.
     */
    public void setAllotResultEn(String allotResultEn) {
        this.allotResultEn = allotResultEn;
    }

    public void setAllotResultTw(String allotResultTw) {
        this.allotResultTw = allotResultTw;
    }

    public void setAllottedShare(String allottedShare) {
        this.allottedShare = allottedShare;
    }

    public void setAppAmt(String appAmt) {
        this.appAmt = appAmt;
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

    public void setCancelDate(String cancelDate) {
        this.cancelDate = cancelDate;
    }

    public void setClientIntDay(String clientIntDay) {
        this.clientIntDay = clientIntDay;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setClientRebateRate(String clientRebateRate) {
        this.clientRebateRate = clientRebateRate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public void setDepositAmt(String depositAmt) {
        this.depositAmt = depositAmt;
    }

    public void setEstIntAmt(String estIntAmt) {
        this.estIntAmt = estIntAmt;
    }

    public void setHandlingChargeWaive(String handlingChargeWaive) {
        this.handlingChargeWaive = handlingChargeWaive;
    }

    public void setHandlingFee(String handlingFee) {
        this.handlingFee = handlingFee;
    }

    public void setHandlingFeeCcy(String handlingFeeCcy) {
        this.handlingFeeCcy = handlingFeeCcy;
    }

    public void setIntRate(String intRate) {
        this.intRate = intRate;
    }

    public void setIpoId(String ipoId) {
        this.ipoId = ipoId;
    }

    public void setIsChargeChanged(String isChargeChanged) {
        this.isChargeChanged = isChargeChanged;
    }

    public void setIsChargeOtherCost(String isChargeOtherCost) {
        this.isChargeOtherCost = isChargeOtherCost;
    }

    public void setIsMargin(String isMargin) {
        this.isMargin = isMargin;
    }

    public void setListingDate(String listingDate) {
        this.listingDate = listingDate;
    }

    public void setLoanAmt(String loanAmt) {
        this.loanAmt = loanAmt;
    }

    public void setLoanRatio(String loanRatio) {
        this.loanRatio = loanRatio;
    }

    public void setMarginRatio(String marginRatio) {
        this.marginRatio = marginRatio;
    }

    public void setNominal(String nominal) {
        this.nominal = nominal;
    }

    public void setOfferPriceMax(String offerPriceMax) {
        this.offerPriceMax = offerPriceMax;
    }

    public void setOtherCost(String otherCost) {
        this.otherCost = otherCost;
    }

    public void setOtherCostName(String otherCostName) {
        this.otherCostName = otherCostName;
    }

    public void setPaymentDate(String paymentDate) {
        this.paymentDate = paymentDate;
    }

    public void setPenalty(String penalty) {
        this.penalty = penalty;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setRefundAmt(String refundAmt) {
        this.refundAmt = refundAmt;
    }

    public void setRemarkCn(String remarkCn) {
        this.remarkCn = remarkCn;
    }

    public void setRemarkEn(String remarkEn) {
        this.remarkEn = remarkEn;
    }

    public void setRemarkTw(String remarkTw) {
        this.remarkTw = remarkTw;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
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

    public void setStockNameTw(String stockNameTw) {
        this.stockNameTw = stockNameTw;
    }

    public void setSubmissionDate(String submissionDate) {
        this.submissionDate = submissionDate;
    }

    public void setTotalAmountPayment(String totalAmountPayment) {
        this.totalAmountPayment = totalAmountPayment;
    }

    public void setTotalAppCost(String totalAppCost) {
        this.totalAppCost = totalAppCost;
    }
}
