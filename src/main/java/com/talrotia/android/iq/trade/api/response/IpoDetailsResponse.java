/*
 * Holds the IPO detail payload that Gson fills from a gateway JSON reply, with every scalar value
 * kept as a raw string and repeated values kept as lists. Callers read the fields through plain
 * getters, or through boolean helpers that turn a "Y" flag into true and any other value, null
 * included, into false. getStockName chooses one of three stored name fields by reading the shared
 * static SettingLibHelper.globalLan on each call, so its result follows the current language
 * setting. Two nested types, LoanData and MarginRatio, hold the object elements of loanDataList
 * and marginRatioObjList and expose getters only.
 */
package com.talrotia.android.iq.trade.api.response;

import com.talrotia.library.external.utils.SettingLibHelper;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson sets fields by reflection through the implicit no-argument constructor, so a key missing
 * from the JSON leaves its field at its initializer value, which is null for every field here.
 */
public class IpoDetailsResponse extends GatewayResponse {
    /**
     * Each SerializedName gives the exact JSON key, so renaming a Java field does not change the
     * wire format; Expose matters only when the Gson instance is built with
     * excludeFieldsWithoutExposeAnnotation, and a new field without it would then be skipped.
     */
    @SerializedName("allotmentDate")
    @Expose
    private String allotmentDate;

    @SerializedName("allowSubscription")
    @Expose
    private String allowSubscription;

    /**
     * Elements stay strings, so callers must parse amounts themselves; the explicit null equals
     * the Java default, so getters return null, not an empty list, when the key is absent.
     */
    @SerializedName("appAmtList")
    @Expose
    private List<String> appAmtList = null;

    @SerializedName("basicIntRate")
    @Expose
    private String basicIntRate;

    @SerializedName("cashCutoffDate")
    @Expose
    private String cashCutoffDate;

    @SerializedName("clientIntDay")
    @Expose
    private String clientIntDay;

    @SerializedName("clientRebateRate")
    @Expose
    private String clientRebateRate;

    @SerializedName("closeTime")
    @Expose
    private String closeTime;

    @SerializedName("fundRaised")
    @Expose
    private String fundRaised;

    @SerializedName("handlingFee")
    @Expose
    private String handlingFee;

    @SerializedName("handlingFeeCcy")
    @Expose
    private String handlingFeeCcy;

    @SerializedName("intAmtList")
    @Expose
    private List<String> intAmtList = null;

    @SerializedName("intRateList")
    @Expose
    private List<String> intRateList = null;

    /**
     * Identifiers, dates and times are kept exactly as the server sent them, with no parsing or
     * format check.
     */
    @SerializedName("ipoId")
    @Expose
    private String ipoId;

    /**
     * The four application flags below each have a raw-string getter and a boolean helper that is
     * true only for the exact value "Y".
     */
    @SerializedName("isAllowCashApp")
    @Expose
    private String isAllowCashApp;

    @SerializedName("isAllowMarginApp")
    @Expose
    private String isAllowMarginApp;

    @SerializedName("isEnableCashApp")
    @Expose
    private String isEnableCashApp;

    @SerializedName("isEnableMarginApp")
    @Expose
    private String isEnableMarginApp;

    /**
     * Only the deprecated getter and setter reach this flag, and it has no boolean helper.
     */
    @SerializedName("isMarginUse")
    @Expose
    private String isMarginUse;

    /**
     * Unlike the other flags, this one has no boolean helper, so callers compare the raw string
     * themselves.
     */
    @SerializedName("isOtherCostCharge")
    @Expose
    private String isOtherCostCharge;

    @SerializedName("isPostponed")
    @Expose
    private String isPostponed;

    @SerializedName("lastUpdateTime")
    @Expose
    private String lastUpdateTime;

    @SerializedName("listingDate")
    @Expose
    private String listingDate;

    /**
     * Unlike the string lists, this list is decoded into LoanData objects, one per JSON object in
     * the array.
     */
    @SerializedName("loanDataList")
    @Expose
    private List<LoanData> loanDataList = null;

    @SerializedName("loanPeriod")
    @Expose
    private String loanPeriod;

    @SerializedName("loanRatioMax")
    @Expose
    private String loanRatioMax;

    @SerializedName("loanSizeMax")
    @Expose
    private String loanSizeMax;

    @SerializedName("loanSizeMin")
    @Expose
    private String loanSizeMin;

    @SerializedName("lotSize")
    @Expose
    private String lotSize;

    @SerializedName("marginCutoffDate")
    @Expose
    private String marginCutoffDate;

    /**
     * Two forms of margin data are kept side by side: this list of strings, and marginRatioObjList
     * below whose elements pair a loan ratio with a transaction limit.
     */
    @SerializedName("marginRatioList")
    @Expose
    private List<String> marginRatioList = null;

    @SerializedName("marginRatioObjList")
    @Expose
    private List<MarginRatio> marginRatioObjList = null;

    @SerializedName("maxLoanAmt")
    @Expose
    private String maxLoanAmt;

    @SerializedName("nominalValue")
    @Expose
    private String nominalValue;

    @SerializedName("numOfOfferShares")
    @Expose
    private String numOfOfferShares;

    /**
     * Both price bounds are strings; nothing here checks that the lower bound is not above the
     * higher one.
     */
    @SerializedName("offerPriceHigher")
    @Expose
    private String offerPriceHigher;

    @SerializedName("offerPriceLower")
    @Expose
    private String offerPriceLower;

    @SerializedName("otherCost")
    @Expose
    private String otherCost;

    @SerializedName("paymentDate")
    @Expose
    private String paymentDate;

    @SerializedName("placingShares")
    @Expose
    private String placingShares;

    @SerializedName("publicOfferShares")
    @Expose
    private String publicOfferShares;

    @SerializedName("quantityList")
    @Expose
    private List<String> quantityList = null;

    @SerializedName("refundDate")
    @Expose
    private String refundDate;

    @SerializedName("startTime")
    @Expose
    private String startTime;

    @SerializedName("stockCcy")
    @Expose
    private String stockCcy;

    @SerializedName("stockCode")
    @Expose
    private String stockCode;

    /**
     * Three name variants are stored separately; getStockName picks one of them at read time
     * rather than at parse time.
     */
    @SerializedName("stockNameCn")
    @Expose
    private String stockNameCn;

    @SerializedName("stockNameEn")
    @Expose
    private String stockNameEn;

    @SerializedName("stockNameTw")
    @Expose
    private String stockNameTw;

    /**
     * Each call reads the global language code, so the same object can return different names
     * after the setting changes; it never falls back to another variant when the chosen one is
     * null.
     */
    public String getStockName() {
        int globalLan = SettingLibHelper.globalLan;
        // Example: with globalLan equal to SettingLibHelper.ENG the first test fails and the
        // second returns stockNameEn, even if that field is null.
        if (globalLan == SettingLibHelper.TC) {
            return stockNameTw;
        } else if (globalLan == SettingLibHelper.ENG) {
            return stockNameEn;
        } else if (globalLan == SettingLibHelper.SC) {
            return stockNameCn;
        }
        // Any code that matches none of TC, ENG or SC gets the same field as the TC branch.
        return stockNameTw;
    }

    /**
     * Static, so Gson can build it without an outer IpoDetailsResponse; with no setters, its
     * fields can be filled only by deserialization or reflection.
     */
    public static class LoanData {
        @SerializedName("clientInterestRate")
        @Expose
        private String clientInterestRate;
        @SerializedName("fromLoanAmt")
        @Expose
        private String fromLoanAmt;
        @SerializedName("fundingCost")
        @Expose
        private String fundingCost;
        @SerializedName("interestSpread")
        @Expose
        private String interestSpread;
        @SerializedName("ratio")
        @Expose
        private String ratio;
        @SerializedName("toLoanAmt")
        @Expose
        private String toLoanAmt;

        public String getClientInterestRate() {
            return clientInterestRate;
        }

        public String getFromLoanAmt() {
            return fromLoanAmt;
        }

        public String getFundingCost() {
            return fundingCost;
        }

        public String getInterestSpread() {
            return interestSpread;
        }

        /**
         * The ratio is returned as the raw string, with no numeric parsing or range check.
         */
        public String getRatio() {
            return ratio;
        }

        public String getToLoanAmt() {
            return toLoanAmt;
        }
    }

    /**
     * One element of marginRatioObjList; both values stay as unparsed strings, and a key absent
     * from the element leaves its field null.
     */
    public static class MarginRatio {
        @SerializedName("loanRatio")
        @Expose
        private String loanRatio;
        @SerializedName("transLimit")
        @Expose
        private String transLimit;

        public String getLoanRatio() {
            return loanRatio;
        }

        public String getTransLimit() {
            return transLimit;
        }
    }

    public String getAllotmentDate() {
        return allotmentDate;
    }

    /**
     * The comparison is case-sensitive and safe on null: "Y" gives true, while "y", "N", an empty
     * string or a missing key all give false.
     */
    public boolean allowSubscription() {
        return "Y".equals(allowSubscription);
    }

    /**
     * Returns the raw flag, which lets callers tell a missing key (null) apart from an explicit
     * value other than "Y".
     */
    public String getAllowSubscription() {
        return allowSubscription;
    }

    /**
     * Returns the stored list itself, not a copy, so any change a caller makes to it is seen by
     * every other reader of this response.
     */
    public List<String> getAppAmtList() {
        return appAmtList;
    }

    public String getBasicIntRate() {
        return basicIntRate;
    }

    public String getCashCutoffDate() {
        return cashCutoffDate;
    }

    public String getClientIntDay() {
        return clientIntDay;
    }

    public String getClientRebateRate() {
        return clientRebateRate;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public String getFundRaised() {
        return fundRaised;
    }

    public String getHandlingFee() {
        return handlingFee;
    }

    public String getHandlingFeeCcy() {
        return handlingFeeCcy;
    }

    public List<String> getIntAmtList() {
        return intAmtList;
    }

    public List<String> getIntRateList() {
        return intRateList;
    }

    public String getIpoId() {
        return ipoId;
    }

    /**
     * Gives true only for the exact value "Y"; its raw-string partner follows.
     */
    public boolean isAllowCashApp() {
        return "Y".equals(isAllowCashApp);
    }

    public String getIsAllowCashApp() {
        return isAllowCashApp;
    }

    public boolean isAllowMarginApp() {
        return "Y".equals(isAllowMarginApp);
    }

    public String getIsAllowMarginApp() {
        return isAllowMarginApp;
    }

    /**
     * Reads a separate field from isAllowCashApp; the two cash flags are stored and tested on
     * their own, with no link between them in this class.
     */
    public boolean isEnableCashApp() {
        return "Y".equals(isEnableCashApp);
    }

    public String getIsEnableCashApp() {
        return isEnableCashApp;
    }

    public boolean isEnableMarginApp() {
        return "Y".equals(isEnableMarginApp);
    }

    public String getIsEnableMarginApp() {
        return isEnableMarginApp;
    }

    /**
     * Deprecated, but the field is still deserialized from the JSON, so the value stays readable
     * here.
     */
    @Deprecated
    public String getIsMarginUse() {
        return isMarginUse;
    }

    public String getIsOtherCostCharge() {
        return isOtherCostCharge;
    }

    /**
     * Follows the same "Y"-only rule as the other boolean helpers, so a null or lower-case value
     * counts as not postponed.
     */
    public boolean isPostponed() {
        return "Y".equals(isPostponed);
    }

    public String getIsPostponed() {
        return isPostponed;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getListingDate() {
        return listingDate;
    }

    /**
     * May be null when the key is absent, so callers must check before they iterate.
     */
    public List<LoanData> getLoanDataList() {
        return loanDataList;
    }

    public String getLoanPeriod() {
        return loanPeriod;
    }

    public String getLoanRatioMax() {
        return loanRatioMax;
    }

    public String getLoanSizeMax() {
        return loanSizeMax;
    }

    public String getLoanSizeMin() {
        return loanSizeMin;
    }

    public String getLotSize() {
        return lotSize;
    }

    public String getMarginCutoffDate() {
        return marginCutoffDate;
    }

    public List<String> getMarginRatioList() {
        return marginRatioList;
    }

    /**
     * Same sharing rule as the other list getters: the caller receives the live list held by this
     * object.
     */
    public List<MarginRatio> getMarginRatioObjList() {
        return marginRatioObjList;
    }

    public String getMaxLoanAmt() {
        return maxLoanAmt;
    }

    public String getNominalValue() {
        return nominalValue;
    }

    public String getNumOfOfferShares() {
        return numOfOfferShares;
    }

    public String getOfferPriceHigher() {
        return offerPriceHigher;
    }

    public String getOfferPriceLower() {
        return offerPriceLower;
    }

    public String getOtherCost() {
        return otherCost;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public String getPlacingShares() {
        return placingShares;
    }

    public String getPublicOfferShares() {
        return publicOfferShares;
    }

    public List<String> getQuantityList() {
        return quantityList;
    }

    public String getRefundDate() {
        return refundDate;
    }

    public String getStartTime() {
        return startTime;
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

    /**
     * Setters store values as given with no check, so a caller can set a flag to a value other
     * than "Y" and the matching boolean helper will then return false.
     */
    public void setAllotmentDate(String allotmentDate) {
        this.allotmentDate = allotmentDate;
    }

    public void setAllowSubscription(String allowSubscription) {
        this.allowSubscription = allowSubscription;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show through getAppAmtList.
     */
    public void setAppAmtList(List<String> appAmtList) {
        this.appAmtList = appAmtList;
    }

    public void setBasicIntRate(String basicIntRate) {
        this.basicIntRate = basicIntRate;
    }

    public void setCashCutoffDate(String cashCutoffDate) {
        this.cashCutoffDate = cashCutoffDate;
    }

    public void setClientIntDay(String clientIntDay) {
        this.clientIntDay = clientIntDay;
    }

    public void setClientRebateRate(String clientRebateRate) {
        this.clientRebateRate = clientRebateRate;
    }

    public void setCloseTime(String closeTime) {
        this.closeTime = closeTime;
    }

    public void setFundRaised(String fundRaised) {
        this.fundRaised = fundRaised;
    }

    public void setHandlingFee(String handlingFee) {
        this.handlingFee = handlingFee;
    }

    public void setHandlingFeeCcy(String handlingFeeCcy) {
        this.handlingFeeCcy = handlingFeeCcy;
    }

    public void setIntAmtList(List<String> intAmtList) {
        this.intAmtList = intAmtList;
    }

    public void setIntRateList(List<String> intRateList) {
        this.intRateList = intRateList;
    }

    public void setIpoId(String ipoId) {
        this.ipoId = ipoId;
    }

    public void setIsAllowCashApp(String isAllowCashApp) {
        this.isAllowCashApp = isAllowCashApp;
    }

    public void setIsAllowMarginApp(String isAllowMarginApp) {
        this.isAllowMarginApp = isAllowMarginApp;
    }

    public void setIsEnableCashApp(String isEnableCashApp) {
        this.isEnableCashApp = isEnableCashApp;
    }

    public void setIsEnableMarginApp(String isEnableMarginApp) {
        this.isEnableMarginApp = isEnableMarginApp;
    }

    /**
     * Deprecated together with its getter; it writes only isMarginUse and affects no other
     * accessor.
     */
    @Deprecated
    public void setIsMarginUse(String isMarginUse) {
        this.isMarginUse = isMarginUse;
    }

    public void setIsOtherCostCharge(String isOtherCostCharge) {
        this.isOtherCostCharge = isOtherCostCharge;
    }

    public void setIsPostponed(String isPostponed) {
        this.isPostponed = isPostponed;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setListingDate(String listingDate) {
        this.listingDate = listingDate;
    }

    /**
     * Replaces the whole list reference; passing null makes getLoanDataList return null again.
     */
    public void setLoanDataList(List<LoanData> loanDataList) {
        this.loanDataList = loanDataList;
    }

    public void setLoanPeriod(String loanPeriod) {
        this.loanPeriod = loanPeriod;
    }

    public void setLoanRatioMax(String loanRatioMax) {
        this.loanRatioMax = loanRatioMax;
    }

    public void setLoanSizeMax(String loanSizeMax) {
        this.loanSizeMax = loanSizeMax;
    }

    public void setLoanSizeMin(String loanSizeMin) {
        this.loanSizeMin = loanSizeMin;
    }

    public void setLotSize(String lotSize) {
        this.lotSize = lotSize;
    }

    public void setMarginCutoffDate(String marginCutoffDate) {
        this.marginCutoffDate = marginCutoffDate;
    }

    public void setMarginRatioList(List<String> marginRatioList) {
        this.marginRatioList = marginRatioList;
    }

    public void setMarginRatioObjList(List<MarginRatio> marginRatioObjList) {
        this.marginRatioObjList = marginRatioObjList;
    }

    public void setMaxLoanAmt(String maxLoanAmt) {
        this.maxLoanAmt = maxLoanAmt;
    }

    public void setNominalValue(String nominalValue) {
        this.nominalValue = nominalValue;
    }

    public void setNumOfOfferShares(String numOfOfferShares) {
        this.numOfOfferShares = numOfOfferShares;
    }

    public void setOfferPriceHigher(String offerPriceHigher) {
        this.offerPriceHigher = offerPriceHigher;
    }

    public void setOfferPriceLower(String offerPriceLower) {
        this.offerPriceLower = offerPriceLower;
    }

    public void setOtherCost(String otherCost) {
        this.otherCost = otherCost;
    }

    public void setPaymentDate(String paymentDate) {
        this.paymentDate = paymentDate;
    }

    public void setPlacingShares(String placingShares) {
        this.placingShares = placingShares;
    }

    public void setPublicOfferShares(String publicOfferShares) {
        this.publicOfferShares = publicOfferShares;
    }

    public void setQuantityList(List<String> quantityList) {
        this.quantityList = quantityList;
    }

    public void setRefundDate(String refundDate) {
        this.refundDate = refundDate;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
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
     * The new value shows up in the next getStockName call only while the language setting selects
     * this field, or matches none of TC, ENG and SC.
     */
    public void setStockNameTw(String stockNameTw) {
        this.stockNameTw = stockNameTw;
    }
}
