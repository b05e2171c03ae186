/*
 * Holds the IPO enquiry reply as Gson maps it from JSON: three lists of Ipo records, grouped under
 * the closeIPO, currentIPO and futureIPO keys, each element carrying one listing's names, prices,
 * dates, fees and document values as raw strings. Gson fills the fields by their @SerializedName
 * keys, and the setters let other code build or alter an instance directly. The only logic is
 * Ipo.getStockName, which reads the shared SettingLibHelper.globalLan each time it is called to
 * choose one of three name fields, so the same object can return a different name after that
 * setting changes.
 */
package com.talrotia.android.iq.trade.api.response;

import com.talrotia.library.external.utils.SettingLibHelper;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson also reads any fields declared in GatewayResponse from the same JSON object, so this type
 * adds only the three grouped lists.
 */
public class IpoEnquiryResponse extends GatewayResponse {

    /**
     * Each list stays null, not empty, when the reply has no such key, because the initializer is
     * kept; an empty JSON array gives an empty list instead, so callers must handle both before
     * iterating.
     */
    @SerializedName("closeIPO")
    @Expose
    private List<Ipo> closeIPO = null;
    @SerializedName("currentIPO")
    @Expose
    private List<Ipo> currentIPO = null;
    @SerializedName("futureIPO")
    @Expose
    private List<Ipo> futureIPO = null;

    /**
     * Returns the stored list itself rather than a copy, so changes made through it are seen by
     * every other holder of this response.
     */
    public List<Ipo> getCloseIPO() {
        return closeIPO;
    }

    public List<Ipo> getCurrentIPO() {
        return currentIPO;
    }

    public List<Ipo> getFutureIPO() {
        return futureIPO;
    }

    /**
     * Stores the given reference as is; passing null gives the same state as a reply that lacked
     * the key.
     */
    public void setCloseIPO(List<Ipo> closeIPO) {
        this.closeIPO = closeIPO;
    }

    public void setCurrentIPO(List<Ipo> currentIPO) {
        this.currentIPO = currentIPO;
    }

    public void setFutureIPO(List<Ipo> futureIPO) {
        this.futureIPO = futureIPO;
    }

    /**
     * One IPO entry; every field, including prices, lot sizes, dates and times, is kept as the
     * JSON string, and nothing here parses or validates it, so callers needing numbers or dates
     * must convert them and cope with null or malformed text.
     */
    public static class Ipo {

        /**
         * Three language variants of the name; getStockName selects among them, while the
         * per-language getters further down ignore the language setting.
         */
        @SerializedName("stockNameEn")
        @Expose
        private String stockNameEn;
        @SerializedName("stockNameCn")
        @Expose
        private String stockNameCn;
        @SerializedName("stockNameTw")
        @Expose
        private String stockNameTw;
        /**
         * Allotment result text comes in two keyed variants with no selector method like
         * getStockName, so callers choose between them themselves.
         */
        @SerializedName("allotResultEn")
        @Expose
        private String allotResultEn;
        @SerializedName("allotResultTw")
        @Expose
        private String allotResultTw;
        /**
         * allowSubscribe, isMarginUse and isPostponed hold flag-like strings, but unlike
         * LoginResponseStruct there is no boolean helper here, so callers compare the raw value
         * themselves.
         */
        @SerializedName("allowSubscribe")
        @Expose
        private String allowSubscribe;
        @SerializedName("announceDate")
        @Expose
        private String announceDate;
        @SerializedName("boardLot")
        @Expose
        private String boardLot;
        /**
         * Cash and margin cutoff times are separate strings; nothing here compares them with
         * startTime, closeTime or the clock, so deciding whether subscription is still open is
         * left to callers.
         */
        @SerializedName("cashCutoffTime")
        @Expose
        private String cashCutoffTime;
        @SerializedName("closeTime")
        @Expose
        private String closeTime;
        @SerializedName("denomination")
        @Expose
        private String denomination;
        @SerializedName("estRefundDate")
        @Expose
        private String estRefundDate;
        @SerializedName("handlingFee")
        @Expose
        private String handlingFee;
        @SerializedName("handlingFeeCcy")
        @Expose
        private String handlingFeeCcy;
        @SerializedName("ipoId")
        @Expose
        private String ipoId;
        @SerializedName("isMarginUse")
        @Expose
        private String isMarginUse;
        @SerializedName("isPostponed")
        @Expose
        private String isPostponed;
        @SerializedName("listingDate")
        @Expose
        private String listingDate;
        @SerializedName("marginCutoffTime")
        @Expose
        private String marginCutoffTime;
        /**
         * The three offer-price fields are independent strings; nothing here checks that the final
         * price lies between the lower and higher ones.
         */
        @SerializedName("offerPriceFinal")
        @Expose
        private String offerPriceFinal;
        @SerializedName("offerPriceHigher")
        @Expose
        private String offerPriceHigher;
        @SerializedName("offerPriceLower")
        @Expose
        private String offerPriceLower;
        @SerializedName("priceFixDate")
        @Expose
        private String priceFixDate;
        /**
         * Prospectus values come in three language-keyed fields, and unlike the stock name no
         * method picks one by the current language.
         */
        @SerializedName("prospectusCn")
        @Expose
        private String prospectusCn;
        @SerializedName("prospectusEn")
        @Expose
        private String prospectusEn;
        @SerializedName("prospectusTw")
        @Expose
        private String prospectusTw;
        @SerializedName("publicShare")
        @Expose
        private String publicShare;
        @SerializedName("researchRpt")
        @Expose
        private String researchRpt;
        @SerializedName("startTime")
        @Expose
        private String startTime;
        @SerializedName("stockCcy")
        @Expose
        private String stockCcy;
        @SerializedName("stockCode")
        @Expose
        private String stockCode;
        @SerializedName("stockPrice")
        @Expose
        private String stockPrice;
        @SerializedName("totalShare")
        @Expose
        private String totalShare;
        @SerializedName("url")
        @Expose
        private String url;

        // 0 = traditional Chinese, 1 = simplified Chinese, 2 = English
        public String getStockName() {
            // Compares globalLan by == against TC, ENG and SC in that order and returns the
            // matching field, with any other value falling through to the TC name. For example,
            // with globalLan equal to ENG the first test fails and the second returns stockNameEn.
            // The chosen field is returned even when it is null, with no fallback to another
            // language.
            if (SettingLibHelper.globalLan == SettingLibHelper.TC)
                return stockNameTw;
            else if (SettingLibHelper.globalLan == SettingLibHelper.ENG)
                return stockNameEn;
            else if (SettingLibHelper.globalLan == SettingLibHelper.SC)
                return stockNameCn;
            else
                return stockNameTw;
        }

        public String getAllotResultEn() {
            return allotResultEn;
        }

        public String getAllotResultTw() {
            return allotResultTw;
        }

        public String getAllowSubscribe() {
            return allowSubscribe;
        }

        public String getAnnounceDate() {
            return announceDate;
        }

        public String getBoardLot() {
            return boardLot;
        }

        public String getCashCutoffTime() {
            return cashCutoffTime;
        }

        public String getCloseTime() {
            return closeTime;
        }

        public String getDenomination() {
            return denomination;
        }

        public String getEstRefundDate() {
            return estRefundDate;
        }

        public String getHandlingFee() {
            return handlingFee;
        }

        public String getHandlingFeeCcy() {
            return handlingFeeCcy;
        }

        public String getIpoId() {
            return ipoId;
        }

        public String getIsMarginUse() {
            return isMarginUse;
        }

        public String getIsPostponed() {
            return isPostponed;
        }

        public String getListingDate() {
            return listingDate;
        }

        public String getMarginCutoffTime() {
            return marginCutoffTime;
        }

        public String getOfferPriceFinal() {
            return offerPriceFinal;
        }

        public String getOfferPriceHigher() {
            return offerPriceHigher;
        }

        public String getOfferPriceLower() {
            return offerPriceLower;
        }

        public String getPriceFixDate() {
            return priceFixDate;
        }

        public String getProspectusCn() {
            return prospectusCn;
        }

        public String getProspectusEn() {
            return prospectusEn;
        }

        public String getProspectusTw() {
            return prospectusTw;
        }

        public String getPublicShare() {
            return publicShare;
        }

        public String getResearchRpt() {
            return researchRpt;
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

        /**
         * These raw name getters bypass globalLan and always return their own field.
         */
        public String getStockNameCn() {
            return stockNameCn;
        }

        public String getStockNameEn() {
            return stockNameEn;
        }

        public String getStockNameTw() {
            return stockNameTw;
        }

        public String getStockPrice() {
            return stockPrice;
        }

        public String getTotalShare() {
            return totalShare;
        }

        public String getUrl() {
            return url;
        }

        public void setAllotResultEn(String allotResultEn) {
            this.allotResultEn = allotResultEn;
        }

        public void setAllotResultTw(String allotResultTw) {
            this.allotResultTw = allotResultTw;
        }

        public void setAllowSubscribe(String allowSubscribe) {
            this.allowSubscribe = allowSubscribe;
        }

        public void setAnnounceDate(String announceDate) {
            this.announceDate = announceDate;
        }

        public void setBoardLot(String boardLot) {
            this.boardLot = boardLot;
        }

        public void setCashCutoffTime(String cashCutoffTime) {
            this.cashCutoffTime = cashCutoffTime;
        }

        public void setCloseTime(String closeTime) {
            this.closeTime = closeTime;
        }

        public void setDenomination(String denomination) {
            this.denomination = denomination;
        }

        public void setEstRefundDate(String estRefundDate) {
            this.estRefundDate = estRefundDate;
        }

        public void setHandlingFee(String handlingFee) {
            this.handlingFee = handlingFee;
        }

        public void setHandlingFeeCcy(String handlingFeeCcy) {
            this.handlingFeeCcy = handlingFeeCcy;
        }

        public void setIpoId(String ipoId) {
            this.ipoId = ipoId;
        }

        public void setIsMarginUse(String isMarginUse) {
            this.isMarginUse = isMarginUse;
        }

        public void setIsPostponed(String isPostponed) {
            this.isPostponed = isPostponed;
        }

        public void setListingDate(String listingDate) {
            this.listingDate = listingDate;
        }

        public void setMarginCutoffTime(String marginCutoffTime) {
            this.marginCutoffTime = marginCutoffTime;
        }

        public void setOfferPriceFinal(String offerPriceFinal) {
            this.offerPriceFinal = offerPriceFinal;
        }

        public void setOfferPriceHigher(String offerPriceHigher) {
            this.offerPriceHigher = offerPriceHigher;
        }

        public void setOfferPriceLower(String offerPriceLower) {
            this.offerPriceLower = offerPriceLower;
        }

        public void setPriceFixDate(String priceFixDate) {
            this.priceFixDate = priceFixDate;
        }

        public void setProspectusCn(String prospectusCn) {
            this.prospectusCn = prospectusCn;
        }

        public void setProspectusEn(String prospectusEn) {
            this.prospectusEn = prospectusEn;
        }

        public void setProspectusTw(String prospectusTw) {
            this.prospectusTw = prospectusTw;
        }

        public void setPublicShare(String publicShare) {
            this.publicShare = publicShare;
        }

        public void setResearchRpt(String researchRpt) {
            this.researchRpt = researchRpt;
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

        /**
         * A change made through a name setter shows up in getStockName only when globalLan selects
         * that language, or falls back to it in the TC case.
         */
        public void setStockNameCn(String stockNameCn) {
            this.stockNameCn = stockNameCn;
        }

        public void setStockNameEn(String stockNameEn) {
            this.stockNameEn = stockNameEn;
        }

        public void setStockNameTw(String stockNameTw) {
            this.stockNameTw = stockNameTw;
        }

        public void setStockPrice(String stockPrice) {
            this.stockPrice = stockPrice;
        }

        public void setTotalShare(String totalShare) {
            this.totalShare = totalShare;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
