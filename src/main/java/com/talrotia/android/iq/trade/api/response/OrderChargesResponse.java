/*
 * Holds the fee breakdown for an order as Gson maps it from JSON: commission, levies, fees, duty
 * and tariff, plus net totals and one currency, all kept as strings. Nothing here computes
 * anything, and the setters only store values.
 */
package com.talrotia.android.iq.trade.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Only one currency field is present, so no individual amount carries its own currency code.
 */
public class OrderChargesResponse extends GatewayResponse {


    /**
     * Each amount is a string, so callers must parse it, and handle null for a missing key, before
     * any arithmetic.
     */
    @SerializedName("ccassFee")
    @Expose
    private String ccassFee;
    @SerializedName("commission")
    @Expose
    private String commission;
    @SerializedName("currency")
    @Expose
    private String currency;
    @SerializedName("levy")
    @Expose
    private String levy;
    /**
     * netAmounts and netCharges are taken from the server as given; nothing in this class sums the
     * individual fees into them, so they are not recomputed when a setter changes one fee.
     */
    @SerializedName("netAmounts")
    @Expose
    private String netAmounts;
    @SerializedName("netCharges")
    @Expose
    private String netCharges;
    @SerializedName("serviceCharge")
    @Expose
    private String serviceCharge;
    @SerializedName("specialLevy")
    @Expose
    private String specialLevy;
    @SerializedName("stampDuty")
    @Expose
    private String stampDuty;
    @SerializedName("tradingFee")
    @Expose
    private String tradingFee;
    @SerializedName("tradingTariff")
    @Expose
    private String tradingTariff;

    public String getCcassFee() {
        return ccassFee;
    }

    public String getCommission() {
        return commission;
    }

    public String getCurrency() {
        return currency;
    }

    public String getLevy() {
        return levy;
    }

    public String getNetAmounts() {
        return netAmounts;
    }

    public String getNetCharges() {
        return netCharges;
    }

    public String getServiceCharge() {
        return serviceCharge;
    }

    public String getSpecialLevy() {
        return specialLevy;
    }

    public String getStampDuty() {
        return stampDuty;
    }

    public String getTradingFee() {
        return tradingFee;
    }

    public String getTradingTariff() {
        return tradingTariff;
    }

    public void setCcassFee(String ccassFee) {
        this.ccassFee = ccassFee;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setLevy(String levy) {
        this.levy = levy;
    }

    public void setNetAmounts(String netAmounts) {
        this.netAmounts = netAmounts;
    }

    public void setNetCharges(String netCharges) {
        this.netCharges = netCharges;
    }

    public void setServiceCharge(String serviceCharge) {
        this.serviceCharge = serviceCharge;
    }

    public void setSpecialLevy(String specialLevy) {
        this.specialLevy = specialLevy;
    }

    public void setStampDuty(String stampDuty) {
        this.stampDuty = stampDuty;
    }

    public void setTradingFee(String tradingFee) {
        this.tradingFee = tradingFee;
    }

    public void setTradingTariff(String tradingTariff) {
        this.tradingTariff = tradingTariff;
    }

}
