package com.talrotia.android.iq.trade.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to the max quantity enquiry: the largest quantity the account can buy or sell at the price.
 */
public class MaxQtyResponse extends GatewayResponse {

    @SerializedName("quantity")
    @Expose
    private String quantity;

    public String getQuantity() {
        return quantity;
    }
}
