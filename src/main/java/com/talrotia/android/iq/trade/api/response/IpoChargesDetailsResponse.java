/*
 * Holds a gateway response carrying one charge as two raw Strings, "amount" and "waive", read by
 * Gson with no parsing; either is null when its key is absent.
 */
package com.talrotia.android.iq.trade.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IpoChargesDetailsResponse extends GatewayResponse {

    @SerializedName("amount")
    @Expose
    private String amount;
    @SerializedName("waive")
    @Expose
    private String waive;

    public String getAmount() {
        return amount;
    }

    public String getWaive() {
        return waive;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setWaive(String waive) {
        this.waive = waive;
    }
}
