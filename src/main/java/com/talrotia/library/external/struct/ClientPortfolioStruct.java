/*
 * A serializable record of one portfolio holding, with a getter and setter pair per field and no
 * other logic. Numbers are kept as strings. Several fields start as "0" and the text fields as the
 * empty string. stockUSCode, stockCurrency, marginValueWithCCY, mktValueWithCCY, loanPercent,
 * askPrice, bidPrice and avgCost start as null, so callers reading them on a fresh instance must
 * handle null. Setters store whatever is passed, including null, without parsing or checks.
 */
package com.talrotia.library.external.struct;

import java.io.Serializable;

public class ClientPortfolioStruct implements Serializable {
	/**
	 * recordIndex is the only int field and defaults to 0; every other field is a String.
	 */
	private int recordIndex = 0;
    private String stockCode = "";
    private String stockName = "";
    /**
     * Fields that default to "0" parse as zero on a fresh instance. Those that default to "", such
     * as mktValue, marginValue and nominal, would make Double.parseDouble throw
     * NumberFormatException.
     */
    private String stockOnHand = "0";
    private String currency = "";
    private String lastCloseAvgPrice = "0";
    private String avgPrice = "0";
    private String t1Qty = "0";
    private String lastClosingPrice = "0";
    private String mktValue = "";
    private String profitLoss = "0";
    private String profitLossPct = "0";
    private String marginValue = "";
    private String marginRatio = "0";
    private String queuedQty = "0";
    private String qodChange = "0";
    private String nominal = "";
    private String dtdcStockCode = "";
    private String dtdcStockOnHand = "";
    private String exchangeCode = "";
    /**
     * From here on no default is given, so each of these fields is null until its setter runs.
     */
    private String stockUSCode;
    private String stockCurrency;
    private String marginValueWithCCY;
    private String mktValueWithCCY;
    private String loanPercent;
    private String askPrice;
    private String bidPrice;
    private String avgCost;

    public String getAskPrice() {
        return askPrice;
    }

    /**
     * Setters assign the reference directly, so passing null replaces a default such as "0" with
     * null.
     */
    public void setAskPrice(String askPrice) {
        this.askPrice = askPrice;
    }

    public String getAvgCost() {
        return avgCost;
    }

    public void setAvgCost(String avgCost) {
        this.avgCost = avgCost;
    }

    /**
     * avgPrice defaults to "0", whereas avgCost has no default and returns null on a fresh
     * instance.
     */
    public String getAvgPrice() {
        return avgPrice;
    }

    public void setAvgPrice(String avgPrice) {
        this.avgPrice = avgPrice;
    }

    public String getBidPrice() {
        return bidPrice;
    }

    public void setBidPrice(String bidPrice) {
        this.bidPrice = bidPrice;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getDtdcStockCode() {
        return dtdcStockCode;
    }

    public void setDtdcStockCode(String dtdcStockCode) {
        this.dtdcStockCode = dtdcStockCode;
    }

    /**
     * Starts as the empty string, whereas stockOnHand starts as "0".
     */
    public String getDtdcStockOnHand() {
        return dtdcStockOnHand;
    }

    public void setDtdcStockOnHand(String dtdcStockOnHand) {
        this.dtdcStockOnHand = dtdcStockOnHand;
    }

    public String getExchangeCode() {
        return exchangeCode;
    }

    public void setExchangeCode(String exchangeCode) {
        this.exchangeCode = exchangeCode;
    }

    public String getLastCloseAvgPrice() {
        return lastCloseAvgPrice;
    }

    public void setLastCloseAvgPrice(String lastCloseAvgPrice) {
        this.lastCloseAvgPrice = lastCloseAvgPrice;
    }

    public String getLastClosingPrice() {
        return lastClosingPrice;
    }

    public void setLastClosingPrice(String lastClosingPrice) {
        this.lastClosingPrice = lastClosingPrice;
    }

    /**
     * Returns null until setLoanPercent runs, unlike marginRatio, which starts at "0".
     */
    public String getLoanPercent() {
        return loanPercent;
    }

    public void setLoanPercent(String loanPercent) {
        this.loanPercent = loanPercent;
    }

    public String getMarginRatio() {
        return marginRatio;
    }

    public void setMarginRatio(String marginRatio) {
        this.marginRatio = marginRatio;
    }

    public String getMarginValue() {
        return marginValue;
    }

    public void setMarginValue(String marginValue) {
        this.marginValue = marginValue;
    }

    public String getMarginValueWithCCY() {
        return marginValueWithCCY;
    }

    public void setMarginValueWithCCY(String marginValueWithCCY) {
        this.marginValueWithCCY = marginValueWithCCY;
    }

    /**
     * Returns the empty string on a fresh instance, not "0"; getMktValueWithCCY returns null
     * instead.
     */
    public String getMktValue() {
        return mktValue;
    }

    public void setMktValue(String mktValue) {
        this.mktValue = mktValue;
    }

    public String getMktValueWithCCY() {
        return mktValueWithCCY;
    }

    public void setMktValueWithCCY(String mktValueWithCCY) {
        this.mktValueWithCCY = mktValueWithCCY;
    }

    public String getNominal() {
        return nominal;
    }

    public void setNominal(String nominal) {
        this.nominal = nominal;
    }

    public String getProfitLoss() {
        return profitLoss;
    }

    public void setProfitLoss(String profitLoss) {
        this.profitLoss = profitLoss;
    }

    public String getProfitLossPct() {
        return profitLossPct;
    }

    public void setProfitLossPct(String profitLossPct) {
        this.profitLossPct = profitLossPct;
    }

    public String getQodChange() {
        return qodChange;
    }

    public void setQodChange(String qodChange) {
        this.qodChange = qodChange;
    }

    public String getQueuedQty() {
        return queuedQty;
    }

    public void setQueuedQty(String queuedQty) {
        this.queuedQty = queuedQty;
    }

    /**
     * Returns a primitive, so unlike the String getters it can never be null.
     */
    public int getRecordIndex() {
        return recordIndex;
    }

    public void setRecordIndex(int recordIndex) {
        this.recordIndex = recordIndex;
    }

    public String getStockCode() {
        return stockCode;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public String getStockCurrency() {
        return stockCurrency;
    }

    public void setStockCurrency(String stockCurrency) {
        this.stockCurrency = stockCurrency;
    }

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public String getStockOnHand() {
        return stockOnHand;
    }

    public void setStockOnHand(String stockOnHand) {
        this.stockOnHand = stockOnHand;
    }

    public String getStockUSCode() {
        return stockUSCode;
    }

    public void setStockUSCode(String stockUSCode) {
        this.stockUSCode = stockUSCode;
    }

    public String getT1Qty() {
        return t1Qty;
    }

    /**
     * Like every setter here, it does no validation: t1Qty accepts any string, including
     * non-numeric text.
     */
    public void setT1Qty(String t1Qty) {
        this.t1Qty = t1Qty;
    }

}
