/*
 * Gson model of an account-information reply. It maps each JSON key named in @SerializedName onto
 * a private String field and exposes that field through a plain getter and setter. The @Expose
 * marks only take effect when the Gson instance excludes fields without that annotation.
 * Gateway-level fields come from GatewayResponse and sit alongside these.
 */
package com.talrotia.android.iq.trade.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Holds no logic: no values are parsed, checked or derived, so the getters return exactly what the
 * JSON held, or what a setter last wrote.
 */
public class AccountInfoResponse extends GatewayResponse{

    /**
     * Every figure is kept as a String, so callers must do any number parsing or formatting
     * themselves. A key missing from the JSON leaves its field null.
     */
    @SerializedName("cashBalance")
    @Expose
    private String cashBalance;
    @SerializedName("holdFund")
    @Expose
    private String holdFund;
    @SerializedName("ledgerBalance")
    @Expose
    private String ledgerBalance;
    @SerializedName("loanLimit")
    @Expose
    private String loanLimit;
    @SerializedName("lockUpCashBalance")
    @Expose
    private String lockUpCashBalance;
    @SerializedName("marginCall")
    @Expose
    private String marginCall;
    @SerializedName("marginVal")
    @Expose
    private String marginVal;
    @SerializedName("purchasingPower")
    @Expose
    private String purchasingPower;
    @SerializedName("securitiesVal")
    @Expose
    private String securitiesVal;
    /**
     * t1Value and t2Value map one-to-one to the JSON keys of the same names, with no
     * transformation.
     */
    @SerializedName("t1Value")
    @Expose
    private String t1Value;
    @SerializedName("t2Value")
    @Expose
    private String t2Value;
    @SerializedName("totalEquities")
    @Expose
    private String totalEquities;
    @SerializedName("tradingLimit")
    @Expose
    private String tradingLimit;

    public String getCashBalance() {
        return cashBalance;
    }

    public String getHoldFund() {
        return holdFund;
    }

    public String getLedgerBalance() {
        return ledgerBalance;
    }

    public String getLoanLimit() {
        return loanLimit;
    }

    public String getLockUpCashBalance() {
        return lockUpCashBalance;
    }

    public String getMarginCall() {
        return marginCall;
    }

    public String getMarginVal() {
        return marginVal;
    }

    public String getPurchasingPower() {
        return purchasingPower;
    }

    public String getSecuritiesVal() {
        return securitiesVal;
    }

    public String getT1Value() {
        return t1Value;
    }

    public String getT2Value() {
        return t2Value;
    }

    public String getTotalEquities() {
        return totalEquities;
    }

    public String getTradingLimit() {
        return tradingLimit;
    }

    /**
     * The setters write the same fields Gson fills, so a value set here is returned by the getter
     * and would be serialised under the same key.
     */
    public void setCashBalance(String cashBalance) {
        this.cashBalance = cashBalance;
    }

    public void setHoldFund(String holdFund) {
        this.holdFund = holdFund;
    }

    public void setLedgerBalance(String ledgerBalance) {
        this.ledgerBalance = ledgerBalance;
    }

    public void setLoanLimit(String loanLimit) {
        this.loanLimit = loanLimit;
    }

    public void setLockUpCashBalance(String lockUpCashBalance) {
        this.lockUpCashBalance = lockUpCashBalance;
    }

    public void setMarginCall(String marginCall) {
        this.marginCall = marginCall;
    }

    public void setMarginVal(String marginVal) {
        this.marginVal = marginVal;
    }

    public void setPurchasingPower(String purchasingPower) {
        this.purchasingPower = purchasingPower;
    }

    public void setSecuritiesVal(String securitiesVal) {
        this.securitiesVal = securitiesVal;
    }

    public void setT1Value(String t1Value) {
        this.t1Value = t1Value;
    }

    public void setT2Value(String t2Value) {
        this.t2Value = t2Value;
    }

    public void setTotalEquities(String totalEquities) {
        this.totalEquities = totalEquities;
    }

    public void setTradingLimit(String tradingLimit) {
        this.tradingLimit = tradingLimit;
    }

}
